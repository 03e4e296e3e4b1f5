package org.caltavik;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Game;
import Microsoft.Xna.Framework.GraphicsDeviceManager;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Content.ContentManager;
import Microsoft.Xna.Framework.Graphics.GraphicsDevice;
import Microsoft.Xna.Framework.Graphics.SpriteFont;
import Microsoft.Xna.Framework.Graphics.Texture2D;

import SSS.Events.CallbackSimple;
import SSS.Util.InputManager;

import java.util.HashMap;
import java.util.Random;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Mouse;
import org.newdawn.slick.Image;
import org.newdawn.slick.ImageBuffer;

// The engine's globals: screen and frame, current state, camera, screen effects, fonts, display settings
public class FlxG
{
	public enum eScreenCorrection { Scale, Saturation, Contrast, Brightness, RedBalance, GreenBalance, BlueBalance }

	// the screen in a colour that fades out in `duration` seconds
	public static class FlxFlash
	{
		Color m_color = Color.White();
		float m_duration = 1.0f;
		float m_alpha = 0.0f;
		CallbackSimple m_onDone = null;

		public void start(Color _color)
		{
			start(_color, 1.0f, null, false);
		}

		public void start(Color _color, float _duration)
		{
			start(_color, _duration, null, false);
		}

		// a flash already on goes on unless forced
		public void start(Color _color, float _duration, CallbackSimple _onDone, boolean _bForce)
		{
			if (!_bForce && m_alpha > 0)
				return;
			m_color.copy(_color);
			m_duration = _duration;
			m_alpha = 1.0f;
			m_onDone = _onDone;
		}

		void stop()
		{
			m_alpha = 0.0f;
			m_onDone = null;
		}

		void update()
		{
			if (m_alpha <= 0)
				return;
			m_alpha -= m_duration > 0 ? elapsed / m_duration : 1.0f;
			if (m_alpha <= 0)
			{
				m_alpha = 0.0f;
				CallbackSimple onDone = m_onDone;
				m_onDone = null;
				if (onDone != null)
					onDone.onCallback(this, null);
			}
		}
	}

	// Fade out: the screen goes to the colour and stays so (until stop() or the next state). Fade in: it comes
	// back from the colour. The listener hears the end once.
	public static class FlxFade
	{
		Color m_color = Color.Black();
		float m_duration = 1.0f, m_timer = 0.0f, m_alpha = 0.0f;
		boolean m_bActive = false, m_bDone = false, m_bFadeOut = true;
		FlxFadeListener m_onDone = null;

		public void start(Color _color)
		{
			start(_color, 1.0f, null, false, true);
		}

		// a fade already on goes on unless forced
		public void start(Color _color, float _duration, FlxFadeListener _onDone, boolean _bForce, boolean _bFadeOut)
		{
			if (!_bForce && m_bActive)
				return;
			m_color.copy(_color);
			m_duration = _duration;
			m_timer = 0.0f;
			m_bFadeOut = _bFadeOut;
			m_alpha = _bFadeOut ? 0.0f : 1.0f;
			m_onDone = _onDone;
			m_bActive = true;
			m_bDone = false;
		}

		public void stop()
		{
			m_bActive = false;
			m_alpha = 0.0f;
			m_onDone = null;
		}

		void update()
		{
			if (!m_bActive || m_bDone)
				return;
			m_timer += elapsed;
			float progress = m_duration > 0 ? Math.min(1.0f, m_timer / m_duration) : 1.0f;
			m_alpha = m_bFadeOut ? progress : 1.0f - progress;
			if (progress >= 1.0f)
			{
				m_bDone = true;
				if (!m_bFadeOut)
					m_bActive = false;
				FlxFadeListener onDone = m_onDone;
				m_onDone = null;
				if (onDone != null)
					onDone.fadeComplete(this, null);
			}
		}
	}

	// the screen shakes by up to intensity x its size
	public static class FlxQuake
	{
		float m_intensity = 0.0f, m_timer = 0.0f;
		float m_x = 0.0f, m_y = 0.0f;

		public void start(float _intensity, float _duration)
		{
			m_intensity = _intensity;
			m_timer = _duration;
		}

		public void stop()
		{
			m_timer = 0.0f;
			m_x = 0.0f;
			m_y = 0.0f;
		}

		public void changeIntensity(float _intensity)
		{
			m_intensity = _intensity;
		}

		void update()
		{
			if (m_timer <= 0)
				return;
			m_timer -= elapsed;
			if (m_timer <= 0)
			{
				stop();
				return;
			}
			m_x = (Rand.nextFloat() * 2 - 1) * m_intensity * width;
			m_y = (Rand.nextFloat() * 2 - 1) * m_intensity * height;
		}
	}

	// the system cursor: shown, or blanked where the system allows it
	public static class FlxMouse
	{
		Cursor m_blankCursor = null;

		public void testBuildMouse()
		{
			try
			{
				if ((Cursor.getCapabilities() & Cursor.CURSOR_ONE_BIT_TRANSPARENCY) != 0)
					m_blankCursor = new Cursor(1, 1, 0, 0, 1, BufferUtils.createIntBuffer(1), null);
			}
			catch (LWJGLException | RuntimeException | UnsatisfiedLinkError e)
			{
				System.out.println("FlxMouse: no blank cursor (" + e + ")");
				m_blankCursor = null;
			}
		}

		public void useBlankCursor()
		{
			if (m_blankCursor != null)
				_setCursor(m_blankCursor);
		}

		public void useNativeCursor()
		{
			_setCursor(null);
		}

		void _setCursor(Cursor _cursor)
		{
			try
			{
				if (Mouse.isCreated())
					Mouse.setNativeCursor(_cursor);
			}
			catch (LWJGLException e)
			{
				System.out.println("FlxMouse: " + e.getMessage());
			}
		}
	}

	public static class FlxGamepads
	{
		// reads the pads (and the other inputs) for this frame
		public void update()
		{
			InputManager.Update();
		}
	}

	// debug console: the frame rate, drawn by FlxGame while shown
	public static class FlxConsole
	{
		boolean m_bVisible = false;

		public void toggle()
		{
			m_bVisible = !m_bVisible;
		}
	}

	static Random Rand = new Random();

	public static int width = 1280, height = 720, FrameId = 0;
	// seconds since the last frame
	public static float elapsed = 0.0f;
	public static Game Game = null;
	public static GraphicsDeviceManager GraphicDeviceManager = null;
	public static String Langage = "en";
	// showBounds: sprites outline their box; SSSUseNearTextureFiltering: point filtering when true, else
	// linear (Slick's default, the only value the game sets)
	public static boolean GuessLangage = false, showBounds = false, SSSUseNearTextureFiltering = false;
	public static Color backColor = Color.Black();
	// camera: the world x of the screen's left edge is -scroll.X
	public static Vector2 scroll = new Vector2();

	public static final FlxFlash flash = new FlxFlash();
	public static final FlxFade fade = new FlxFade();
	public static final FlxQuake quake = new FlxQuake();
	public static final FlxMouse mouse = new FlxMouse();
	public static FlxGamepads gamepads = new FlxGamepads();
	static FlxConsole m_console = new FlxConsole();

	// by eScreenCorrection ordinal
	public static float[] ArrayScreenCorrections = { 1, 1, 1, 1, 0, 0, 0 };
	public static float[] DefaultArrayScreenCorrections = { 1, 1, 1, 1, 0, 0, 0 };
	static boolean m_bRenderingStreched = false;

	static FlxState m_state = null;
	static FlxState m_requestedState = null;

	static Texture2D m_xnaSheet = null;
	static SpriteFont m_defaultFont = null;
	static HashMap<String, SpriteFont> m_fonts = new HashMap<String, SpriteFont>();

	static boolean m_bHasFocus = true, m_bJustLostFocus = false, m_bJustGainedFocus = false, m_bFocusSampled = false;

	// where the game image is in the window (origin top-left), see _computeScreenRect
	static float m_screenX = 0, m_screenY = 0, m_screenW = 1280, m_screenH = 720;
	static int m_windowH = 720;

	public static ContentManager Content()
	{
		return Game.Content();
	}

	// ------------------------------------------------------------
	// states
	// ------------------------------------------------------------
	// the switch waits for the safe point of the next frame (callers switch from updates and callbacks)
	public static void state(FlxState _state)
	{
		m_requestedState = _state;
	}

	// the old state's destroy, then the new one's create, on a clean camera and screen
	static void _switchState()
	{
		if (m_requestedState == null)
			return;
		FlxState newState = m_requestedState;
		m_requestedState = null;
		if (m_state != null)
			m_state.destroy();
		follow(null, 0);
		m_bDoFollowAvailable = true;
		scroll.X = 0;
		scroll.Y = 0;
		flash.stop();
		fade.stop();
		quake.stop();
		m_state = newState;
		newState.create();
	}

	// once a frame, after the state's update
	static void _updateEffects()
	{
		flash.update();
		fade.update();
		quake.update();
		if (m_bDoFollowAvailable)
			doFollow();
	}

	// ------------------------------------------------------------
	// camera
	// ------------------------------------------------------------
	static FlxObject m_followTarget = null;
	static float m_followLerp = 1.0f;
	static Vector2 m_followLead = new Vector2();
	static float m_followMinX = -Float.MAX_VALUE, m_followMinY = -Float.MAX_VALUE, m_followMaxX = Float.MAX_VALUE, m_followMaxY = Float.MAX_VALUE;
	static boolean m_bDoFollowAvailable = true;
	static float m_followMoveX = 0, m_followMoveY = 0;

	// the camera goes towards the target at _lerp per second; null stops following
	public static void follow(FlxSprite _target, float _lerp)
	{
		m_followTarget = _target;
		m_followLerp = _lerp;
		m_followMoveX = 0;
		m_followMoveY = 0;
	}

	// look ahead of the target by its velocity times these
	public static void followAdjust(float _leadX, float _leadY)
	{
		m_followLead.X = _leadX;
		m_followLead.Y = _leadY;
	}

	// the world box the camera stays in
	public static void followBounds(int _minX, int _minY, int _maxX, int _maxY)
	{
		m_followMinX = _minX;
		m_followMinY = _minY;
		m_followMaxX = _maxX;
		m_followMaxY = _maxY;
	}

	public static void doFollow()
	{
		_follow(m_followLerp * elapsed);
	}

	public static void doInstantFollow()
	{
		_follow(1.0f);
	}

	// the camera has not moved on its last follow step
	public static boolean isFollowNotMove(float _epsilon)
	{
		return Math.abs(m_followMoveX) <= _epsilon && Math.abs(m_followMoveY) <= _epsilon;
	}

	public static void DoFollowAvailable(boolean _bAvailable)
	{
		m_bDoFollowAvailable = _bAvailable;
	}

	static void _follow(float _step)
	{
		if (m_followTarget == null)
			return;
		_step = Math.min(1.0f, _step);
		float targetX = width * 0.5f - m_followTarget.x - m_followTarget.width * 0.5f - m_followTarget.velocity.X * m_followLead.X;
		float targetY = height * 0.5f - m_followTarget.y - m_followTarget.height * 0.5f - m_followTarget.velocity.Y * m_followLead.Y;
		float oldX = scroll.X, oldY = scroll.Y;
		scroll.X += (targetX - scroll.X) * _step;
		scroll.Y += (targetY - scroll.Y) * _step;
		// the minimum side wins when the box is smaller than the screen
		scroll.X = Math.max(scroll.X, width - m_followMaxX);
		scroll.X = Math.min(scroll.X, -m_followMinX);
		scroll.Y = Math.max(scroll.Y, height - m_followMaxY);
		scroll.Y = Math.min(scroll.Y, -m_followMinY);
		m_followMoveX = scroll.X - oldX;
		m_followMoveY = scroll.Y - oldY;
	}

	// ------------------------------------------------------------
	// window focus, sampled once a frame by FlxGame
	// ------------------------------------------------------------
	public static boolean hasFocus()
	{
		return m_bHasFocus;
	}

	public static boolean justLostFocus()
	{
		return m_bJustLostFocus;
	}

	public static boolean justGainedFocus()
	{
		return m_bJustGainedFocus;
	}

	// no edge on the first sample
	static void _updateFocus(boolean _bHasFocus)
	{
		m_bJustLostFocus = m_bFocusSampled && m_bHasFocus && !_bHasFocus;
		m_bJustGainedFocus = m_bFocusSampled && !m_bHasFocus && _bHasFocus;
		m_bHasFocus = _bHasFocus;
		m_bFocusSampled = true;
	}

	// ------------------------------------------------------------
	// display settings: scale of the image in the window, stretch, colour corrections (FlxGame applies them)
	// ------------------------------------------------------------
	public static float RenderingScale() { return ArrayScreenCorrections[eScreenCorrection.Scale.ordinal()]; }
	public static void RenderingScale(float _value) { ArrayScreenCorrections[eScreenCorrection.Scale.ordinal()] = _value; }
	public static float RenderingSaturation() { return ArrayScreenCorrections[eScreenCorrection.Saturation.ordinal()]; }
	public static void RenderingSaturation(float _value) { ArrayScreenCorrections[eScreenCorrection.Saturation.ordinal()] = _value; }
	public static float RenderingContrast() { return ArrayScreenCorrections[eScreenCorrection.Contrast.ordinal()]; }
	public static void RenderingContrast(float _value) { ArrayScreenCorrections[eScreenCorrection.Contrast.ordinal()] = _value; }
	public static float RenderingBrightness() { return ArrayScreenCorrections[eScreenCorrection.Brightness.ordinal()]; }
	public static void RenderingBrightness(float _value) { ArrayScreenCorrections[eScreenCorrection.Brightness.ordinal()] = _value; }
	public static float RenderingRedBalance() { return ArrayScreenCorrections[eScreenCorrection.RedBalance.ordinal()]; }
	public static void RenderingRedBalance(float _value) { ArrayScreenCorrections[eScreenCorrection.RedBalance.ordinal()] = _value; }
	public static float RenderingGreenBalance() { return ArrayScreenCorrections[eScreenCorrection.GreenBalance.ordinal()]; }
	public static void RenderingGreenBalance(float _value) { ArrayScreenCorrections[eScreenCorrection.GreenBalance.ordinal()] = _value; }
	public static float RenderingBlueBalance() { return ArrayScreenCorrections[eScreenCorrection.BlueBalance.ordinal()]; }
	public static void RenderingBlueBalance(float _value) { ArrayScreenCorrections[eScreenCorrection.BlueBalance.ordinal()] = _value; }

	public static boolean RenderingStreched()
	{
		return m_bRenderingStreched;
	}

	public static void RenderingStreched(boolean _value)
	{
		m_bRenderingStreched = _value;
	}

	public static void ResetRenderingParams()
	{
		System.arraycopy(DefaultArrayScreenCorrections, 0, ArrayScreenCorrections, 0, ArrayScreenCorrections.length);
	}

	// the window's mode lives in FlxFactory; it writes config/DisplayOptions.xml
	public static void SaveDisplaySettings()
	{
		if (Game instanceof FlxFactory)
			((FlxFactory)Game).saveDisplaySettings();
	}

	public static void ChangeResolution(boolean _bFullscreen, int _width, int _height, boolean _bVSync)
	{
		if (Game instanceof FlxFactory)
			((FlxFactory)Game).changeResolution(_bFullscreen, _width, _height, _bVSync, false);
	}

	// Contract 3: the game image fills the window when stretched, else fits it keeping its ratio, times
	// RenderingScale, centred
	static void _computeScreenRect(int _windowW, int _windowH)
	{
		float scaleX = (float)_windowW / width;
		float scaleY = (float)_windowH / height;
		if (!m_bRenderingStreched)
		{
			scaleX = Math.min(scaleX, scaleY) * RenderingScale();
			scaleY = scaleX;
		}
		m_screenW = width * scaleX;
		m_screenH = height * scaleY;
		m_screenX = (_windowW - m_screenW) * 0.5f;
		m_screenY = (_windowH - m_screenH) * 0.5f;
		m_windowH = _windowH;
	}

	// LWJGL window coordinates (origin bottom-left) to game coordinates (origin top-left), in the image FlxGame last drew
	public static Vector2 WindowToGame(float _windowX, float _windowY)
	{
		return new Vector2((_windowX - m_screenX) * width / m_screenW, (m_windowH - _windowY - m_screenY) * height / m_screenH);
	}

	// ------------------------------------------------------------
	// sounds, fonts, sheets
	// ------------------------------------------------------------
	// a cue played at once
	public static FlxSound play(String _id, float _volume, boolean _bLooped, boolean _bAllowMultiplePlay)
	{
		FlxSound sound = new FlxSound();
		sound.loadEmbedded(_id, _bLooped, true, _bAllowMultiplePlay);
		sound.volume(_volume);
		sound.play();
		return sound;
	}

	public static SpriteFont GetFontOrNil(String _languageId)
	{
		return m_fonts.get(_languageId);
	}

	public static void AddFont(String _languageId, SpriteFont _font)
	{
		m_fonts.put(_languageId, _font);
	}

	static SpriteFont DefaultFont()
	{
		return m_defaultFont;
	}

	// white: solid quads are drawn with it
	public static Texture2D GetXnaSheet()
	{
		return m_xnaSheet;
	}

	public static FlxConsole Console()
	{
		return m_console;
	}

	// _game: the FlxGame of these sizes (there is one)
	public static void setGameData(FlxGame _game, int _width, int _height)
	{
		width = _width;
		height = _height;
	}

	// the white sheet and the default font (Content/caltavik/deffont.ttf); needs the GL context
	public static void LoadContent(GraphicsDevice _graphicsDevice)
	{
		ImageBuffer white = new ImageBuffer(4, 4);
		for (int i = 0; i < 16; i++)
			white.setRGBA(i % 4, i / 4, 255, 255, 255, 255);
		Image image = white.getImage(Image.FILTER_NEAREST);
		m_xnaSheet = new Texture2D(_graphicsDevice, 4, 4);
		m_xnaSheet.setData(image.getTexture(), "caltavik/xnasheet");
		m_defaultFont = Content().LoadSpriteFont("caltavik/deffont");
	}
}
