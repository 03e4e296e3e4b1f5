/*
 * Draws one frame of a texture sheet on each render and advances the current animation by
 * FlxG.elapsed in update, before the base object's update. loadGraphic sets the frame size and the
 * sheet layout that _sheetFrame, render and the anchor lookup all rely on, so it has to run before
 * play or render. render turns the frame index into a source rectangle, tints it by colour and
 * alpha, and draws it about the frame centre. When the two scales differ it draws through the GL
 * matrix instead. The Tweenable methods map tweens onto the box centre, the scale pair, colour,
 * alpha and angle.
 */
package org.caltavik;

import static org.lwjgl.opengl.GL11.*;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Rectangle;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector3;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Graphics.SpriteEffects;
import Microsoft.Xna.Framework.Graphics.Texture2D;

import SSS.Tween.Tweenable;

import java.util.ArrayList;
import java.util.HashMap;

import org.caltavik.data.SssAnchorAnimation;

// An object drawn with a frame of a texture sheet (or a solid colour): animations, anchors, colour, alpha,
// scale and rotation about the frame centre, horizontal flip when facing left
public class FlxSprite extends FlxObject implements Tweenable
{
	public enum Flx2DFacing { Left, Right }

	// frames: indices in the sheet; a delay of 0 holds the frame
	public static class FlxAnim
	{
		public String name;
		public int[] frames;
		public float originalDelay;
		/**
		 * Seconds per frame (1 / frame rate); changeDelay alters only this running pace, and
		 * originalDelay keeps the creation value so restaureOriginalDelay can bring it back.
		 */
		float m_delay;
		boolean m_bLooped;

		/**
		 * The frames array is stored as given, so the copying FlxSprite constructor shares it
		 * between the two sprites.
		 */
		FlxAnim(String _name, int[] _frames, float _delay, boolean _bLooped)
		{
			name = _name;
			frames = _frames;
			originalDelay = _delay;
			m_delay = _delay;
			m_bLooped = _bLooped;
		}

		public void changeDelay(float _delay)
		{
			m_delay = _delay;
		}

		public void restaureOriginalDelay()
		{
			m_delay = originalDelay;
		}
	}

	public Vector2 offset = new Vector2();
	// finished: the current animation has played to its end (or does not move)
	public boolean finished = false, antialiasing = false;
	/**
	 * Kept in 0..1 by alpha(); render multiplies it by the colour's own A.
	 */
	protected float _alpha = 1.0f;
	protected Color _color = Color.White();

	Texture2D m_sheet = null; // null: solid colour (the XNA sheet's white)
	/**
	 * Sheet layout derived in loadGraphic; render wraps the frame index modulo m_sheetFrames so it
	 * stays inside the sheet.
	 */
	int m_frameWidth, m_frameHeight, m_sheetColumns = 1, m_sheetFrames = 1;
	float m_scaleX = 1.0f, m_scaleY = 1.0f, m_angle = 0.0f;
	Flx2DFacing m_facing = Flx2DFacing.Right;
	boolean m_bUseRounding = true;

	ArrayList<FlxAnim> m_anims = new ArrayList<FlxAnim>();
	FlxAnim m_anim = null;
	/**
	 * Index into m_anim.frames, or the sheet frame itself while no animation is set.
	 */
	int m_animFrame = 0;
	float m_frameTimer = 0;
	boolean m_bFrameJustChanged = false;
	HashMap<String, SssAnchorAnimation> m_anchors = new HashMap<String, SssAnchorAnimation>();
	/**
	 * One vector reused by every getAnchorSyncWithAnim call, so a caller that keeps the result
	 * must copy it before the next call.
	 */
	Vector3 m_anchorHelper = new Vector3();

	/**
	 * Scratch values overwritten by render and _renderBounds on each draw, so drawing allocates
	 * nothing.
	 */
	Rectangle m_drawSource = new Rectangle();
	Vector2 m_drawPosition = new Vector2();
	Vector2 m_drawOrigin = new Vector2();
	Color m_drawColor = Color.White();

	public FlxSprite()
	{
	}

	public FlxSprite(float _x, float _y)
	{
		x = _x;
		y = _y;
	}

	// shares the texture and anchors; copies frames, box, colour and animations (each sprite times its own)
	public FlxSprite(FlxSprite _source)
	{
		m_sheet = _source.m_sheet;
		m_frameWidth = _source.m_frameWidth;
		m_frameHeight = _source.m_frameHeight;
		m_sheetColumns = _source.m_sheetColumns;
		m_sheetFrames = _source.m_sheetFrames;
		width = _source.width;
		height = _source.height;
		offset.copy(_source.offset);
		_color.copy(_source._color);
		_alpha = _source._alpha;
		m_scaleX = _source.m_scaleX;
		m_scaleY = _source.m_scaleY;
		m_bUseRounding = _source.m_bUseRounding;
		for (FlxAnim anim : _source.m_anims)
		{
			FlxAnim copy = new FlxAnim(anim.name, anim.frames, anim.originalDelay, anim.m_bLooped);
			copy.m_delay = anim.m_delay;
			m_anims.add(copy);
		}
		// The anchor map is shared, not copied: an anchor added to either sprite is seen by both.
		m_anchors = _source.m_anchors;
		// Forced so the copy shows the source's frame at once, but its frame timer starts again
		// from 0.
		if (_source.m_anim != null)
			play(_source.m_anim.name, true, _source.m_animFrame);
	}

	// ------------------------------------------------------------
	// graphic
	// ------------------------------------------------------------
	public void createGraphic(int _width, int _height, Color _fillColor)
	{
		// A null texture makes a white quad of the given size, which the fill colour then tints.
		loadGraphic(null, false, false, _width, _height);
		_color.copy(_fillColor);
	}

	public void loadGraphic(Texture2D _texture)
	{
		loadGraphic(_texture, false, false, 0, 0);
	}

	public void loadGraphic(Texture2D _texture, boolean _bAnimated)
	{
		loadGraphic(_texture, _bAnimated, false, 0, 0);
	}

	public void loadGraphic(Texture2D _texture, boolean _bAnimated, boolean _bReverse, int _frameWidth)
	{
		loadGraphic(_texture, _bAnimated, _bReverse, _frameWidth, 0);
	}

	// A null texture gives a white frameWidth x frameHeight quad. Frame sizes of 0: the whole texture, or square
	// frames of its height along a strip when animated. _bReverse: flipped frames come from facing(), not the sheet.
	public void loadGraphic(Texture2D _texture, boolean _bAnimated, boolean _bReverse, int _frameWidth, int _frameHeight)
	{
		m_sheet = _texture;
		// Example: a 64x16 strip loaded animated with sizes 0 gives frameWidth 16 and frameHeight
		// min(16, 16) = 16, then 4 columns and 4 * 1 = 4 frames; loaded not animated, it is one
		// 64x16 frame.
		int texWidth = _texture != null ? _texture.Width() : _frameWidth;
		int texHeight = _texture != null ? _texture.Height() : _frameHeight;
		if (_frameWidth <= 0)
			_frameWidth = _bAnimated ? texHeight : texWidth;
		if (_frameHeight <= 0)
			_frameHeight = _bAnimated ? Math.min(_frameWidth, texHeight) : texHeight;
		m_frameWidth = _frameWidth;
		m_frameHeight = _frameHeight;
		m_sheetColumns = Math.max(1, _frameWidth > 0 ? texWidth / _frameWidth : 1);
		m_sheetFrames = m_sheetColumns * Math.max(1, _frameHeight > 0 ? texHeight / _frameHeight : 1);
		width = _frameWidth;
		height = _frameHeight;
		// The current animation is kept; only its frame index goes back to 0.
		m_animFrame = 0;
	}

	// ------------------------------------------------------------
	// animations
	// ------------------------------------------------------------
	public void addAnimation(String _name, int[] _frames)
	{
		addAnimation(_name, _frames, 0, true);
	}

	public void addAnimation(String _name, int[] _frames, int _frameRate, boolean _bLooped)
	{
		// 10 fps gives a delay of 0.1 s; a rate of 0 or less gives delay 0, which holds the first
		// frame.
		m_anims.add(new FlxAnim(_name, _frames, _frameRate > 0 ? 1.0f / _frameRate : 0.0f, _bLooped));
	}

	public void play(String _name)
	{
		play(_name, false, 0);
	}

	public void play(String _name, boolean _bForce)
	{
		play(_name, _bForce, 0);
	}

	// an animation already playing goes on unless forced (or ended and not looped); unknown names are ignored
	public void play(String _name, boolean _bForce, int _startFrame)
	{
		FlxAnim anim = null;
		for (FlxAnim a : m_anims)
		{
			if (a.name.equals(_name))
			{
				anim = a;
				break;
			}
		}
		// Calling play again for the running animation does not restart it while it loops or is
		// still running; a non-looped one that has finished restarts.
		if (anim == null || (!_bForce && anim == m_anim && (anim.m_bLooped || !finished)))
			return;
		m_anim = anim;
		// Clamped into the frames array; with an empty array the result is 0, and _sheetFrame then
		// falls back to that index.
		m_animFrame = Math.max(0, Math.min(_startFrame, anim.frames.length - 1));
		m_frameTimer = 0;
		// A held animation (delay 0) counts as finished straight away.
		finished = anim.m_delay <= 0;
	}

	public FlxAnim CurAnim()
	{
		return m_anim;
	}

	public int CurFrame()
	{
		return m_animFrame;
	}

	public boolean CurFrameJustChanged()
	{
		return m_bFrameJustChanged;
	}

	public ArrayList<FlxAnim> animations()
	{
		return m_anims;
	}

	public String getAnimName(int _index)
	{
		return m_anims.get(_index).name;
	}

	// index in the sheet of the frame shown
	int _sheetFrame()
	{
		// Example: frames {4, 5, 9} at index 2 shows sheet frame 9.
		return m_anim != null && m_anim.frames.length > 0 ? m_anim.frames[m_animFrame] : m_animFrame;
	}

	public void addAnchorAnimation(String _id, Vector3[] _frames)
	{
		m_anchors.put(_id, new SssAnchorAnimation(_id, _frames));
	}

	public SssAnchorAnimation getAnchor(String _id)
	{
		return m_anchors.get(_id);
	}

	// (x, y, angle) of the anchor for the frame shown, from the frame's top-left
	public Vector3 getAnchorSyncWithAnim(SssAnchorAnimation _anchor)
	{
		// Looked up by sheet frame, not by animation index, so anchors follow the picture shown
		// whatever animation shows it.
		m_anchorHelper.copy(_anchor.Frame(_sheetFrame()));
		return m_anchorHelper;
	}

	@Override
	public void update()
	{
		_updateAnimation();
		super.update();
	}

	void _updateAnimation()
	{
		// Cleared first so CurFrameJustChanged is true only for the update in which the frame
		// moved.
		m_bFrameJustChanged = false;
		if (m_anim == null || m_anim.m_delay <= 0 || (finished && !m_anim.m_bLooped))
			return;
		m_frameTimer += FlxG.elapsed;
		// A loop rather than an if, so a long update can step several frames: delay 0.1 and
		// elapsed 0.25 step twice and leave 0.05.
		while (m_frameTimer >= m_anim.m_delay)
		{
			m_frameTimer -= m_anim.m_delay;
			if (m_animFrame < m_anim.frames.length - 1)
			{
				m_animFrame++;
				m_bFrameJustChanged = true;
			}
			else if (m_anim.m_bLooped)
			{
				// A one-frame looped animation wraps from 0 to 0 and reports no change.
				m_bFrameJustChanged = m_animFrame != 0;
				m_animFrame = 0;
			}
			else
			{
				// A non-looped animation stays on its last frame; the cleared timer keeps leftover
				// time from carrying into a later play.
				finished = true;
				m_frameTimer = 0;
				break;
			}
		}
	}

	// ------------------------------------------------------------
	// look
	// ------------------------------------------------------------
	// the live colour: callers change it in place
	public Color color()
	{
		return _color;
	}

	public void color(Color _value)
	{
		_color.copy(_value);
	}

	public float alpha()
	{
		return _alpha;
	}

	public void alpha(float _value)
	{
		_alpha = Math.max(0.0f, Math.min(1.0f, _value));
	}

	// scale and rotation apply about the frame centre; width and height stay unscaled
	public float scale()
	{
		return m_scaleX;
	}

	public void scale(float _value)
	{
		m_scaleX = _value;
		m_scaleY = _value;
	}

	public float scaleX()
	{
		return m_scaleX;
	}

	public void scaleX(float _value)
	{
		m_scaleX = _value;
	}

	public float scaleY()
	{
		return m_scaleY;
	}

	public void scaleY(float _value)
	{
		m_scaleY = _value;
	}

	// degrees
	public float angle()
	{
		return m_angle;
	}

	public void angle(float _degrees)
	{
		m_angle = _degrees;
	}

	public Flx2DFacing facing()
	{
		return m_facing;
	}

	public void facing(Flx2DFacing _value)
	{
		m_facing = _value;
	}

	// snap the drawing to whole pixels
	public boolean UseRounding()
	{
		return m_bUseRounding;
	}

	public void UseRounding(boolean _value)
	{
		m_bUseRounding = _value;
	}

	// ------------------------------------------------------------
	// screen
	// ------------------------------------------------------------
	float _frameScreenX()
	{
		float sx = x - offset.X + FlxG.scroll.X * scrollFactor.X;
		// Math.floor rounds down, not toward zero: -0.5 becomes -1.
		return m_bUseRounding ? (float)Math.floor(sx) : sx;
	}

	float _frameScreenY()
	{
		float sy = y - offset.Y + FlxG.scroll.Y * scrollFactor.Y;
		return m_bUseRounding ? (float)Math.floor(sy) : sy;
	}

	public boolean isVisibleOnScreen()
	{
		return isVisibleOnScreen(1.0f);
	}

	// the drawn frame, scaled about its centre by _scale too, touches the screen
	public boolean isVisibleOnScreen(float _scale)
	{
		// Uses the frame size, not the box: a 32-pixel frame at scale 2 has halfW 32 around sx +
		// 16, so it shows while sx + 48 > 0.
		float halfW = m_frameWidth * Math.abs(m_scaleX) * _scale * 0.5f;
		float halfH = m_frameHeight * Math.abs(m_scaleY) * _scale * 0.5f;
		float cx = _frameScreenX() + m_frameWidth * 0.5f;
		float cy = _frameScreenY() + m_frameHeight * 0.5f;
		return cx + halfW > 0 && cx - halfW < FlxG.width && cy + halfH > 0 && cy - halfH < FlxG.height;
	}

	// a screen point in the box scaled about its centre
	public boolean overlapsPointWithScale(float _x, float _y, float _scaleX, float _scaleY)
	{
		// Uses the collision box and ignores offset and the sprite's own scale; only the passed
		// scales count.
		float halfW = width * _scaleX * 0.5f;
		float halfH = height * _scaleY * 0.5f;
		float cx = x + FlxG.scroll.X * scrollFactor.X + width * 0.5f;
		float cy = y + FlxG.scroll.Y * scrollFactor.Y + height * 0.5f;
		// Half-open on each axis, so a point on the right or bottom edge misses.
		return _x >= cx - halfW && _x < cx + halfW && _y >= cy - halfH && _y < cy + halfH;
	}

	// ------------------------------------------------------------
	// render
	// ------------------------------------------------------------
	@Override
	public void render(SpriteBatch _spriteBatch)
	{
		Texture2D texture = m_sheet != null ? m_sheet : FlxG.GetXnaSheet();
		// Example: alpha 0.5 with colour A 255 gives 0.5, drawn as A 127; either one at 0 skips
		// the frame.
		float drawAlpha = _alpha * _color.A / 255.0f;
		if (texture != null && texture.TexImpl() != null && drawAlpha > 0)
		{
			// Example: frame 5 on a 4-column sheet of 16-pixel frames reads from (16, 16).
			int frame = _sheetFrame() % Math.max(1, m_sheetFrames);
			m_drawSource.X = m_sheet != null ? (frame % m_sheetColumns) * m_frameWidth : 0;
			m_drawSource.Y = m_sheet != null ? (frame / m_sheetColumns) * m_frameHeight : 0;
			m_drawSource.Width = m_frameWidth;
			m_drawSource.Height = m_frameHeight;
			m_drawOrigin.X = m_frameWidth * 0.5f;
			m_drawOrigin.Y = m_frameHeight * 0.5f;
			m_drawColor.copy(_color);
			// The combined alpha goes into the scratch colour, so _color itself is left unchanged.
			m_drawColor.A = (int)(drawAlpha * 255);
			SpriteEffects effects = m_facing == Flx2DFacing.Left ? SpriteEffects.FlipHorizontally : SpriteEffects.None;
			// The origin is the frame centre, so the position passed to the batch is that centre
			// on screen; rotation, scale and flip then pivot there.
			float pivotX = _frameScreenX() + m_drawOrigin.X;
			float pivotY = _frameScreenY() + m_drawOrigin.Y;
			if (m_scaleX == m_scaleY)
			{
				m_drawPosition.X = pivotX;
				m_drawPosition.Y = pivotY;
				_spriteBatch.Draw(texture, m_drawPosition, m_drawSource, m_drawColor, (float)Math.toRadians(m_angle), m_drawOrigin, m_scaleX, effects, 0);
			}
			else
			{
				// the batch scales both axes alike: other scales go through the matrix
				glPushMatrix();
				// Translate to the pivot, rotate, then scale, so the frame drawn at 0 with a
				// centre origin scales along its own rotated axes.
				glTranslatef(pivotX, pivotY, 0);
				glRotatef(m_angle, 0, 0, 1);
				glScalef(m_scaleX, m_scaleY, 1);
				m_drawPosition.X = 0;
				m_drawPosition.Y = 0;
				_spriteBatch.Draw(texture, m_drawPosition, m_drawSource, m_drawColor, 0, m_drawOrigin, 1.0f, effects, 0);
				glPopMatrix();
			}
		}
		// Drawn after the frame so the outline stays on top of it.
		if (FlxG.showBounds)
			_renderBounds(_spriteBatch);
	}

	// debug: the collision box, outlined
	void _renderBounds(SpriteBatch _spriteBatch)
	{
		Texture2D sheet = FlxG.GetXnaSheet();
		if (sheet == null)
			return;
		// Starts from x and y without offset, so it outlines the collision box rather than the
		// drawn frame.
		float left = x + FlxG.scroll.X * scrollFactor.X;
		float top = y + FlxG.scroll.Y * scrollFactor.Y;
		m_drawColor.copy(Color._Green);
		m_drawOrigin.X = 0;
		m_drawOrigin.Y = 0;
		for (int side = 0; side < 4; side++)
		{
			m_drawPosition.X = side == 1 ? left + width - 1 : left;
			m_drawPosition.Y = side == 3 ? top + height - 1 : top;
			m_drawSource.X = 0;
			m_drawSource.Y = 0;
			m_drawSource.Width = side % 2 == 0 ? (int)width : 1;
			m_drawSource.Height = side % 2 == 0 ? 1 : (int)height;
			_spriteBatch.Draw(sheet, m_drawPosition, m_drawSource, m_drawColor, 0, m_drawOrigin, 1.0f, SpriteEffects.None, 0);
		}
	}

	// ------------------------------------------------------------
	// Tweenable: position is the centre of the box, colour in 0..1
	// ------------------------------------------------------------
	public void TweenPosition(float _x, float _y)
	{
		// Example: width 20 and a centre of 100 put x at 90.
		x = _x - width * 0.5f;
		y = _y - height * 0.5f;
	}

	public void TweenColor(float _r, float _g, float _b)
	{
		_color.change(_r, _g, _b);
	}

	public void TweenAlpha(float _alphaValue)
	{
		// Goes through alpha() so the 0..1 clamp applies to tweens too.
		alpha(_alphaValue);
	}

	public void TweenAngle(float _angleValue)
	{
		angle(_angleValue);
	}

	public void TweenScale(float _scaleX, float _scaleY)
	{
		// Unequal values send render down the GL matrix path.
		m_scaleX = _scaleX;
		m_scaleY = _scaleY;
	}

	// no sound in a sprite
	public void TweenVolume(float _volume)
	{
	}

	public Vector2 GetTweenPosition()
	{
		// A new vector on each call, so the tween may keep it.
		return new Vector2(x + width * 0.5f, y + height * 0.5f);
	}

	public Vector2 GetTweenScale()
	{
		return new Vector2(m_scaleX, m_scaleY);
	}

	public Vector3 GetTweenColor()
	{
		// Colour bytes 0..255 become 0..1; a colour of 255, 128, 0 gives (1, about 0.5, 0).
		return new Vector3(_color.R / 255.0f, _color.G / 255.0f, _color.B / 255.0f);
	}

	public float GetTweenAlpha()
	{
		return _alpha;
	}

	public float GetTweenAngle()
	{
		return m_angle;
	}

	public float GetTweenVolume()
	{
		return 0.0f;
	}
}
