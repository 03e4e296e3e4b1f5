package org.caltavik;

import static org.lwjgl.opengl.GL11.*;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.DrawableGameComponent;
import Microsoft.Xna.Framework.GameTime;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Managers.MusicManager;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.ResolutionManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.States.BTM.SplashScreenState;
import SSS.Util.InputManager;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL14;

// The engine in the XNA game: runs the current state each frame and draws it, in FlxG.width x FlxG.height
// game pixels, in the window as FlxG's display settings say
public class FlxGame extends DrawableGameComponent
{
	// set by the main menu in trial mode; the code names no trial time-out, so none is applied
	public static boolean CanCheckForTrialTimeOut = false;

	// longer frames run slower rather than jump
	static final float MaxElapsed = 1.0f / 30.0f;

	SpriteBatch m_spriteBatch = null;
	FlxSprite m_screenQuad = null; // flash, fade, colour corrections
	Color m_quadColor = Color.White();
	FlxText m_consoleText = null;
	float m_fpsTimer = 0.0f;
	int m_fpsFrames = 0;

	public FlxGame()
	{
		super(FlxG.Game);
	}

	@Override
	protected void Initialize()
	{
		m_spriteBatch = new SpriteBatch(GraphicsDevice());
	}

	// the white sheet and default font, audio, the language, then the first state
	@Override
	protected void LoadContent()
	{
		FlxG.LoadContent(GraphicsDevice());
		FlxSoundManager.Init();
		TextDataBase.Instance().LangageId(FlxG.Langage, FlxG.GuessLangage);

		m_screenQuad = new FlxSprite();
		m_screenQuad.createGraphic(FlxG.width, FlxG.height, Color.White());
		m_screenQuad.scrollFactor = Vector2.Zero();
		m_consoleText = new FlxText(4, 4, 300);
		m_consoleText.scrollFactor = Vector2.Zero();

		// the splash leads to the LauncherState, which loads the data and opens the menu (or the dialog viewer)
		FlxG.state(new SplashScreenState());
	}

	@Override
	public void Update(GameTime _gameTime)
	{
		FlxG.elapsed = Math.max(0.0f, Math.min(MaxElapsed, _gameTime.ElapsedGameTime.TotalSeconds));
		FlxG.FrameId++;
		FlxG._updateFocus(!Display.isCreated() || Display.isActive());
		InputManager.Update();
		FlxSoundManager.Update();

		// a state that asks for another in its create (a level that fails to load) is replaced at once
		while (FlxG.m_requestedState != null)
			FlxG._switchState();
		if (FlxG.m_state != null)
			FlxG.m_state.update();
		FlxG._updateEffects();

		MusicManager.Instance().update();
		AchievementManager.Instance().update();
		ResolutionManager.DeferredFullscreenCheck();

		m_fpsFrames++;
		m_fpsTimer += _gameTime.ElapsedGameTime.TotalSeconds;
		if (m_fpsTimer >= 1.0f)
		{
			m_consoleText.text("FPS " + m_fpsFrames);
			m_fpsFrames = 0;
			m_fpsTimer = 0.0f;
		}
	}

	// the window is already cleared in black: the game area gets FlxG.backColor, then the state
	// (shaken by the quake), then flash, fade, colour corrections and the console on top
	@Override
	public void Draw(GameTime _gameTime)
	{
		int windowH = Display.getHeight();
		FlxG._computeScreenRect(Display.getWidth(), windowH);
		int w = Math.round(FlxG.m_screenW);
		int h = Math.round(FlxG.m_screenH);
		int left = Math.round(FlxG.m_screenX);
		int bottom = windowH - Math.round(FlxG.m_screenY) - h;

		glEnable(GL_SCISSOR_TEST);
		glScissor(left, bottom, w, h);
		glClearColor(FlxG.backColor.R / 255.0f, FlxG.backColor.G / 255.0f, FlxG.backColor.B / 255.0f, 1.0f);
		glClear(GL_COLOR_BUFFER_BIT);
		glDisable(GL_SCISSOR_TEST);
		glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		glViewport(left, bottom, w, h);
		glLoadIdentity();

		m_spriteBatch.Begin();
		GraphicsDevice().OrthogonalProjection(-FlxG.quake.m_x, -FlxG.quake.m_y, FlxG.width, FlxG.height);
		if (FlxG.m_state != null)
			FlxG.m_state.render(m_spriteBatch);
		GraphicsDevice().OrthogonalProjection(0, 0, FlxG.width, FlxG.height);
		_renderScreenQuad(FlxG.flash.m_color, FlxG.flash.m_alpha);
		_renderScreenQuad(FlxG.fade.m_color, FlxG.fade.m_alpha);
		_renderCorrections();
		if (FlxG.m_console.m_bVisible)
			m_consoleText.render(m_spriteBatch);
		m_spriteBatch.End();
	}

	void _renderScreenQuad(Color _color, float _alpha)
	{
		if (_alpha <= 0)
			return;
		m_screenQuad.color(_color);
		m_screenQuad.alpha(_alpha);
		m_screenQuad.render(m_spriteBatch);
	}

	void _renderScreenQuad(float _r, float _g, float _b)
	{
		m_quadColor.change(Math.min(1.0f, _r), Math.min(1.0f, _g), Math.min(1.0f, _b));
		_renderScreenQuad(m_quadColor, 1.0f);
	}

	// Brightness, RGB balance (gain 1 + balance) and contrast (about mid grey) through blending passes over
	// the image; the saturation is kept and saved but not applied (it needs a shader)
	void _renderCorrections()
	{
		float contrast = FlxG.RenderingContrast();
		float gain = contrast * FlxG.RenderingBrightness();
		float r = gain * (1 + FlxG.RenderingRedBalance());
		float g = gain * (1 + FlxG.RenderingGreenBalance());
		float b = gain * (1 + FlxG.RenderingBlueBalance());
		if (r != 1 || g != 1 || b != 1)
		{
			// image x colour
			glBlendFunc(GL_DST_COLOR, GL_ZERO);
			_renderScreenQuad(r, g, b);
			if (r > 1 || g > 1 || b > 1)
			{
				// image + image x colour
				glBlendFunc(GL_DST_COLOR, GL_ONE);
				_renderScreenQuad(Math.max(0, r - 1), Math.max(0, g - 1), Math.max(0, b - 1));
			}
		}
		float shift = 0.5f * (1 - contrast);
		if (shift != 0)
		{
			glBlendFunc(GL_ONE, GL_ONE);
			if (shift < 0)
				GL14.glBlendEquation(GL14.GL_FUNC_REVERSE_SUBTRACT);
			_renderScreenQuad(Math.abs(shift), Math.abs(shift), Math.abs(shift));
			GL14.glBlendEquation(GL14.GL_FUNC_ADD);
		}
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	}
}
