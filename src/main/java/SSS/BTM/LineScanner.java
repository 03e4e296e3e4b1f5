/*
 * Sweeps a full-height scan sprite across the screen and uses its position to act on the part of
 * the bloc grid that is visible in the camera. A green line scan first flags every horizontal run
 * of adjacent blocs that is at least GameVars.BlocManagerTick() long. As the sweep crosses each
 * column, flagged actors blink and a text showing the run length pops up; at the end of the sweep
 * the line count is published and the registered callbacks run. A destroy scan can start only
 * after a green scan has found lines: it sweeps again and explodes the flagged actors, pausing
 * after each hit with ever shorter pauses, and plays a sound panned by the sweep position. Callers
 * call update() once per frame, and the state machine there and the actors' special flags link all
 * the steps.
 */
package SSS.BTM;

import Java.Tricks.ref;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Actor.eActorMaterial;
import SSS.Actor.eGenericMessage;
import SSS.Actor.eSpecialFlag;
import SSS.Events.CallbackSimple;
import SSS.Level;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.BlocManager;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelInfo;
import SSS.Tween.TweenManager;
import SSS.Tween.TweenManager.EaseType;
import SSS.Tween.TweenManager.LoopType;
import SSS.Tween.Tweenable;
import SSS.Tween.Tweener;
import SSS.Util.Utility;

import java.util.ArrayList;
import java.util.Stack;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSound;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import org.caltavik.FlxText.FlxJustification;

public class LineScanner 
{
	/**
	 * Invoked with this scanner as sender and a null argument, on the frame the green sweep ends
	 * and after NumLineScanned() has been updated.
	 */
	ArrayList<CallbackSimple> LineScanDone = new ArrayList<>();
	
	public void addLineScanDone(CallbackSimple _LineScanDone)
	{
		LineScanDone.add(_LineScanDone);
	}
	
	
			eScanSense m_scanLineSense 		= eScanSense.eScanSense_LeftRight,
							m_destroyLineSense 	= eScanSense.eScanSense_LeftRight;
	/**
	 * m_stateOld holds the state from the start of the latest update(), so comparing it with
	 * m_state shows whether a transition happened during that frame.
	 */
	protected eScanState m_state = eScanState.eScanState_Off,
											 m_stateOld = eScanState.eScanState_Off;
	
	protected double 		m_blinkTimeElapsed 					= 0;
	protected float 		m_alphaBlink 								= 1.0f;
	protected final static float 	m_minAlphaBlink 	= 0.3f,
							   									m_maxAlphaBlink 	= 1.0f;
	protected 				double				m_blinkSpeed									= 10;
	/**
	 * The pause after each destroyed bloc starts at m_timePausingMaxBegin, is multiplied by
	 * m_timePausingAccelFactor after each pause and never drops below m_timePausingMaxEnd: with
	 * the defaults 0.2 becomes 0.17, then about 0.1445, down to 0.02. _build replaces the factor
	 * with DestroyScanPauseAccel when a player behaviour exists.
	 */
	protected float 		m_timePausingElapsed 				= 0,
											m_timePausingMax 						= 0.2f,
											m_timePausingMaxBegin 			= m_timePausingMax,
											m_timePausingMaxEnd 				= 0.02f,
											m_timePausingAccelFactor		= 0.85f;
	
	protected FlxGroup m_layer = null;
	protected Level m_level = null;
	FlxSprite m_DBG_min, m_DBG_max;
	
	final static float 			Margin  								= 256.0f,
															RightMargin 						= 256.0f;
	
	/**
	 * Sweep endpoints are in screen space because the scan sprites have a zero scroll factor. On a
	 * screen 1280 wide the left-to-right sweep lerps from -256 to 1792 and then subtracts the
	 * sprite width, so the sprite enters and leaves fully off screen.
	 */
	float 					m_positionRight 				= FlxG.width+Margin+RightMargin,
									m_positionLeft 					= -Margin,
									m_positionTop 					= -Margin,
									m_positionBot 					= FlxG.height+Margin,
									m_LineScanTimeMax				= 1.0f,
									m_timeElapsed						= 0,
									m_percentageProgression = 0.f;
	int m_indexPanSound = 0;
	
	/**
	 * These are the inclusive grid bounds seen when the green scan launched. The destroy scan
	 * reuses them, so it acts on the same area even if the camera has moved since. The minimum
	 * line comes from the screen's bottom edge.
	 */
	int m_blocMgrLineIdMin	= 0,
			m_blocMgrLineIdMax	= 0,
			m_blocMgrColIdMin		= 0,
			m_blocMgrColIdMax		= 0;	
	FlxSprite 	m_dbgVisualLineScan, m_dbgVisualDestroyScan;
	/**
	 * Out-parameter holder through which _buildSprite hands each new sprite back to _build.
	 */
	ref<FlxSprite> m_refSprite = new ref<>(null);
	
	
	/**
	 * m_numLine counts the runs flagged at the start of a green scan. m_numLineScanned copies it
	 * only when that sweep finishes, and cancelDestroyScanner zeroes both.
	 */
	int m_numLine = 0, m_numLineScanned = 0;
	
	public int NumLineScanned()
	{
		return m_numLineScanned;
	}
	
	/**
	 * When true, a destroy scan that ends with exactly four scanned lines unlocks the achievement
	 * and clears this flag, so the unlock happens once.
	 */
	boolean m_bCheck4LinesAchievement = false;
	
	public void check4LinesAchievement(boolean value)
	{
		m_bCheck4LinesAchievement = value;
	}
	
	
	/**
	 * Hold the grid column and line under the sweep this frame and on the previous frame. Every
	 * column from the old id to the current id is processed, so a fast sweep that skips columns
	 * still reaches every bloc.
	 */
	int m_scanColId = -1, m_scanColOld = -1;
	int m_scanLineId = -1, m_scanLineOld = -1;
	
	FlxSound m_sndLineFound = null, m_sndGreenScan = null;
	FlxSound[] m_sndDestroyPans = null, m_sndNoDestroyPans = null;
	
	
	
	static float TweenTextMaxScale = 5.0f, 
							TweenTextTweenTotalDuration = 0.5f,
							TextOffsetX = 10.0f, TextOffsetY = -15.0f,
							TextHalfWidthScale = 0.25f;
	/**
	 * A text is popped from the pool into m_toTween by _prepareTweenText and moves to m_inTween
	 * when the sweep reaches its actor; _refillPool pushes it back. The pool holds the 30 texts
	 * made in _build, so at most 30 runs get a text.
	 */
	Stack<FlxText> m_poolText = new Stack<>();
	ArrayList<FlxText> 	m_toTween = new ArrayList<>(30),
											m_inTween = new ArrayList<>(30);
	
	
	public eScanState ScanState()
	{
		return m_state;
	}
	
	public eScanState ScanStateOld()
	{
		return m_stateOld;
	}
	
	
	//
	// Ctor
	//
	public LineScanner(FlxGroup _layer, Level _level)
	{
		// The achievement check is armed only in bonus mode, while the achievement is still
		// locked, and only for the level whose database name matches. A missing level entry leaves
		// the check off.
		m_layer = _layer;
		m_level = _level;
		
		// achievement
		if(GameVars.GameMode() == GameMode.GameMode_Bonus && !AchievementManager.Instance().isAchievementUnlocked("ACH_TETRIS"))
		{
			LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(_level);
			if(lvlInfo != null && lvlInfo.FriendlyName().equals("MANUAL TETRIS"))
				m_bCheck4LinesAchievement = true;
		}
				
		
		_build();
	}
	
	
	protected void _build()
	{
		// The ref holder is reused, so its value must be read right after each _buildSprite call,
		// before the next call replaces it.
		_buildSprite(m_refSprite, m_scanLineSense, Color.Green());
		m_dbgVisualLineScan = m_refSprite.get();
		_buildSprite(m_refSprite, m_destroyLineSense, GameVars.PuzzleColorLine());
		m_dbgVisualDestroyScan = m_refSprite.get();
		
		// Tween Char pool
		
		FlxText txt = null;
		// All pooled texts are added to the layer now and only shown or hidden later, so no text
		// is created during play.
		for(int i = 0; i < 30; ++i)
		{
			txt = new FlxText(0,0,20.0f);
			txt.UseShadow(false);
			txt.visible = false;
			m_poolText.push(txt);
			m_layer.add(txt, true);
		}
		
		
		_setVisible(false);
		
		// SOUND
		if(m_level.MainPlayerBehaviour() != null)
		{
			// Sounds load only when the level has a main player behaviour; otherwise the sound
			// fields stay null and each place that plays them checks for null.
			m_sndLineFound = new FlxSound();
			m_sndLineFound.loadEmbedded(m_level.MainPlayerBehaviour().getStringParameter("SndLinesFound"), false, true, true);
			
			m_sndGreenScan = new FlxSound();
			m_sndGreenScan.loadEmbedded(m_level.MainPlayerBehaviour().getStringParameter("SndGreenScan"),false,true,true);
			
			int num = m_level.MainPlayerBehaviour().getIntParameter("NumPanSound");
			m_sndNoDestroyPans = new FlxSound[num];
			m_sndDestroyPans = new FlxSound[num];
			
			FlxSound snd = null;
			String destroySndBase = m_level.MainPlayerBehaviour().getStringParameter("SndColDestroyBasePan");
			String noDestroySndBase = m_level.MainPlayerBehaviour().getStringParameter("SndColIntactBasePan");	
			
			for(int i = 0; i < num; ++i)
			{
				// Pan sound names are the base plus a two-digit index; index 3, for example, loads
				// base + "03".
				String formatNum = String.format("%02d", i);
				
				snd = new FlxSound();
				snd.loadEmbedded(destroySndBase+formatNum,false,true,true);
				m_sndDestroyPans[i] = snd;
				
				snd = new FlxSound();
				snd.loadEmbedded(noDestroySndBase+formatNum,false,true,true);
				m_sndNoDestroyPans[i] = snd;
			}
			m_timePausingAccelFactor = m_level.MainPlayerBehaviour().getFloatParameter("DestroyScanPauseAccel");
		}
	}

	
	protected void _buildSprite(ref<FlxSprite> _spriteRef, eScanSense _sense, Color _color)
	{
		final FlxSprite _sprite = m_level.instanciateSprite("scan");
		
		if(_sense == eScanSense.eScanSense_LeftRight || _sense == eScanSense.eScanSense_RightLeft)
		{
			// Scales the sprite to the screen height, centres it vertically and puts its right
			// edge on the left start limit.
			_sprite.scale(FlxG.height / _sprite.height);
			_sprite.scrollFactor = Vector2.Zero();
			_sprite.y = FlxG.height*0.5f - _sprite.height*0.5f;
			_sprite.x = m_positionLeft-_sprite.width;
		}
		else
		{
			_sprite.angle(90);
			_sprite.scrollFactor = Vector2.Zero();
			_sprite.x = 0;
			_sprite.y = m_positionTop;
		}
		
		_sprite.color(_color);
		m_layer.add(_sprite);
		
		// DBG VISUAL
		int size = 100;
		m_DBG_min = new FlxSprite();
		m_DBG_min.createGraphic(size, size, Color.Red());
		m_DBG_max = new FlxSprite();
		m_DBG_max.createGraphic(size, size, Color.Yellow());
		
		
		_spriteRef.set(_sprite);
	}
	
	
	public void launchDestroyScanner()
	{
		// Launches only from Off and only when the last green scan flagged at least one run;
		// otherwise only the text pool is reset.
		if(m_state == eScanState.eScanState_Off)
		{
			_reinitTweenTextPool();
			
			if(m_numLine > 0)
			{
				m_state = eScanState.eScanState_DestroyingLine;
				_initPositionning();
				_setVisible(true);
			}
		}
	}
	
	public void cancelDestroyScanner()
	{
		// Works in any state and does not change m_state.
		_reinitTweenTextPool();
		
		if(m_numLine > 0)
		{
			// force the blinking actors back to opaque and clear their line flags
			_updateBlinking(true);
			m_numLine = 0;
			m_numLineScanned = 0;
		}
	}

	public void launchLineScanner(boolean _bFirstOne)
	{
		// A running green scan can be restarted; it then starts again from the left with fresh
		// bounds and flags.
		if(m_state == eScanState.eScanState_Off || m_state == eScanState.eScanState_ScanningLine)
		{
			_reinitTweenTextPool();
			
			m_state = eScanState.eScanState_ScanningLine;
			_initPositionning();
			_setVisible(true);
			// Bounds must be computed before flagging, because _flagActorsInALine and the later
			// sweeps read them.
			_buildBlocManagerCornersIds(_bFirstOne);
			_flagActorsInALine();
			
			if(m_sndGreenScan != null)
				m_sndGreenScan.play();
			
		}	
	}
	
	protected void _reinitTweenTextPool()
	{
		// Tweens are removed before texts return to the pool, so no tween keeps changing a hidden
		// text that will be reused.
		if(m_inTween.size() > 0)
		{
			for(int i = 0; i < m_inTween.size(); ++i)
			{
				m_level.TweenManager().RemoveTweenable(m_inTween.get(i));
				_refillPool(m_inTween.get(i));
			}
			
			m_inTween.clear();
		}
		
		// Prepared texts that never launched also go back, so each scan starts with the full pool.
		if(m_toTween.size() > 0)
		{
			for(int i =0; i < m_toTween.size(); ++i)
				_refillPool(m_toTween.get(i));
							
			m_toTween.clear();
		}
	}
	
	
	protected void _buildBlocManagerCornersIds(boolean _bFirstTime)
	{
		final float  margin = 0;
				
		// Negating the camera scroll turns the screen edges into world coordinates.
		float left = -FlxG.scroll.X + margin, 
		right = left + FlxG.width - 2*margin, 
		top = -FlxG.scroll.Y + margin, 
		bot = top + FlxG.height - 2*margin;
		
		{
		
		// The bottom-left corner gives the minimum column and line, and the top-right corner gives
		// the maximum. idCo and idLi are shared static holders, so each result is read right after
		// its call.
		m_level.BlocManager().getPointGridLocationClamped(left, bot, BlocManager.idCo, BlocManager.idLi);
		m_blocMgrColIdMin = BlocManager.idCo.get();
		m_blocMgrLineIdMin = BlocManager.idLi.get();
		
		m_level.BlocManager().getPointGridLocationClamped(right, top, BlocManager.idCo, BlocManager.idLi);
		m_blocMgrColIdMax = BlocManager.idCo.get();
		m_blocMgrLineIdMax = BlocManager.idLi.get();
		
		m_DBG_min.x = m_blocMgrColIdMin * GameVars.TileStep();
		m_DBG_min.y = -m_blocMgrLineIdMin * GameVars.TileStep();
		m_DBG_max.x = m_blocMgrColIdMax * GameVars.TileStep();
		m_DBG_max.y = -m_blocMgrLineIdMax * GameVars.TileStep();
		
		m_DBG_min.x -= m_DBG_min.width*0.5f;
		m_DBG_min.y -= m_DBG_min.height*0.5f;
		m_DBG_max.x -= m_DBG_max.width*0.5f;
		m_DBG_max.y -= m_DBG_max.height*0.5f;
		
		// clear the line flags of all actors in the scan range
		Actor actor = null;
		// Clearing old flags first keeps runs from an earlier scan from counting again.
		for(int li = m_blocMgrLineIdMin; li <= m_blocMgrLineIdMax; ++li)
			for(int co = m_blocMgrColIdMin; co <= m_blocMgrColIdMax; ++co)
			{
				actor = m_level.BlocManager().getActorInBlocSlot(li, co, true);
				if(actor != null)
				{
					actor.removeFlag(eSpecialFlag.eSpecialFlag_InALine);
					actor.removeFlag(eSpecialFlag.eSpecialFlag_LastActorInALine);
				}
			}
		}
	}
	
	public void beginUse()
	{
		// Both sprites become opaque, then start endless ping-pong alpha tweens; the destroy
		// sprite uses a bounce ease and four times maxIn.
		m_dbgVisualLineScan.alpha(1.0f);
		final float 
			delta2 = 0.5f,
			maxIn = 0.1f;
		
		m_level.TweenManager().ToAlpha(m_dbgVisualLineScan, delta2, maxIn, TweenManager.EaseType.EASE_INOUTSIN, 0, LoopType.PingPong);
	
		m_dbgVisualDestroyScan.alpha(1.0f);
		m_level.TweenManager().ToAlpha(m_dbgVisualDestroyScan, delta2, maxIn*4, TweenManager.EaseType.EASE_INOUTBOUNCE, 0, LoopType.PingPong);
	}
	
	public void endUse()
	{
		m_level.TweenManager().RemoveTweenable(m_dbgVisualLineScan);
		m_level.TweenManager().RemoveTweenable(m_dbgVisualDestroyScan);
	}
	
	
	protected void _updateBlinking(boolean _bForceOpaque)
	{
		// update blinking
		m_blinkTimeElapsed += FlxG.elapsed*m_blinkSpeed;
		// The cosine maps the phase into 0..1 and the lerp maps that into 0.3..1, so a blinking
		// actor never vanishes: cos -1 gives 0.3, cos 0 gives 0.65 and cos 1 gives 1.0.
		m_alphaBlink = _bForceOpaque ? 1.f : (float)(Math.cos(m_blinkTimeElapsed)*0.5f+0.5f);
			if(!_bForceOpaque)
				m_alphaBlink = MathHelper.Lerp(m_minAlphaBlink, m_maxAlphaBlink, m_alphaBlink);
		
		// Only actors flagged MustBlink are touched, and the grid is not walked at all when no run
		// was found.
		if(m_numLine > 0)
		{
			Actor actor = null;
			for(int li = m_blocMgrLineIdMin; li <= m_blocMgrLineIdMax; ++li)
			{
				for(int co = m_blocMgrColIdMin; co <= m_blocMgrColIdMax; ++co)
				{
					actor = m_level.BlocManager().getActorInBlocSlot(li, co, true);
					if(actor != null && actor.hasFlag(eSpecialFlag.eSpecialFlag_MustBlink))
					{
						actor.alpha(m_alphaBlink);
						// Forcing opaque ends the blink: the line flags are dropped and
						// _stainColor restores the colour.
						if(_bForceOpaque)
						{
							actor.removeFlag(eSpecialFlag.eSpecialFlag_MustBlink);
							actor.removeFlag(eSpecialFlag.eSpecialFlag_InALine);
							actor.removeFlag(eSpecialFlag.eSpecialFlag_LastActorInALine);
								_stainColor(actor);
						}
						else
						{
							actor.color(GameVars.PuzzleColorLine());
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Paint actors without AvoidStainColor have their current colour multiplied by the stain
	 * colour, and other actors are set to it. With AvoidStainColor, paint actors are sent a
	 * message to reinit their default colour and other actors turn white.
	 */
	protected void _stainColor(Actor _actor)
	{
		if(!_actor.hasFlag(eSpecialFlag.eSpecialFlag_AvoidStainColor))
		{
			if(_actor.Material() == eActorMaterial.eActorMaterial_Paint)
			{
				_actor.color().multiply(GameVars.PuzzleColorStain());
			}
			else
			{
				_actor.color(GameVars.PuzzleColorStain());
			}
		}
		else
		{
			if(_actor.Material() == eActorMaterial.eActorMaterial_Paint)
			{
				_actor.handleGenericMessage(eGenericMessage.eGenericMessage_ActorInitDefaultColor, null);
			}
			else
			{
				_actor.color(Color.White());
			}
		}
	}
	

	protected void _flagActorsInALine()
	{
		// Returns before the counts are reset, so the previous counts remain.
		if(GameVars.PlayerCanDoLines() == 0)
			return;
		
		Actor lastActorInLine = null, actor = null;
		int 	idBeg = 0, numSuccessiveBloc = 0,
			idCo = 0;
		
		m_numLine = 0;	
		m_numLineScanned = 0;	
		
		for(int li = m_blocMgrLineIdMin; li <= m_blocMgrLineIdMax; ++li)
		{
			for(int co = m_blocMgrColIdMin; co <= m_blocMgrColIdMax; ++co)
			{
				// Each row is walked once: the while loop moves co past a run, and the for loop's
				// ++co skips the empty slot that ended it.
				actor = m_level.BlocManager().getActorInBlocSlot(li, co, true);
				idBeg = co;
				numSuccessiveBloc = 0;
				
				// Only the first bloc of a run is tested for this material; once a run has
				// started, every following occupied slot counts.
				if(actor != null && Actor.IsRemovableNotLineParticipating(actor.Material()))
					actor = null;
				
				// The first pass re-reads slot co, so a non-null start always counts; the loop
				// stops at the first empty slot or past the right bound.
				while(actor != null && co <= m_blocMgrColIdMax)
				{
					actor = m_level.BlocManager().getActorInBlocSlot(li, co, true);
					if(actor != null)
					{
						++numSuccessiveBloc;
						++co;
					}
				}
				
				// Example with a tick of 10: a run from column 3 to column 14 has 12 blocs. It
				// adds one to m_numLine, flags columns 3 to 14 InALine and gives the column-14
				// actor LastActorInALine and a text for 12.
				if(numSuccessiveBloc >= GameVars.BlocManagerTick())
				{
					++m_numLine;
					lastActorInLine = null;
					for(idCo = idBeg; idCo < idBeg+numSuccessiveBloc; ++idCo)
					{
						// flag every actor of the run as being in a line
						actor = m_level.BlocManager().getActorInBlocSlot(li, idCo, true);
						if(actor != null)
						{
							lastActorInLine = actor;
							actor.addFlag(eSpecialFlag.eSpecialFlag_InALine);
						}
					}
					if(lastActorInLine != null && !actor.hasFlag(eSpecialFlag.eSpecialFlag_LastActorInALine))
					{
						actor.addFlag(eSpecialFlag.eSpecialFlag_LastActorInALine);
						_prepareTweenText(actor, numSuccessiveBloc);
					}
				}
			}
		}
	}
	
	
	protected void _updateBlocDependingScanTypeAndSense(FlxSprite _visual, boolean _bDestroying, eScanSense _sense)
	{
		// The grid is probed at the sprite's right edge and top, converted from screen to world
		// coordinates by subtracting the camera scroll.
		float left = -FlxG.scroll.X + _visual.x + _visual.width ,
			  top = -FlxG.scroll.Y +_visual.y ;

		m_level.BlocManager().getPointGridLocationNoCheck(left, top, BlocManager.idCol, BlocManager.idLine);
		int idLine = BlocManager.idLine.get();
		int idCol = BlocManager.idCol.get();

		++idLine;
		m_scanColOld = m_scanColId; m_scanColId = idCol;
		m_scanLineOld = m_scanLineId; m_scanLineId = idLine;
		// Clamping sends an off-grid position, including the initial -1, to the nearest bound, so
		// processing starts only once the column actually changes inside the bounds.
		m_scanColOld = Utility.Clamp(m_scanColOld, m_blocMgrColIdMin, m_blocMgrColIdMax);
		m_scanColId = Utility.Clamp(m_scanColId, m_blocMgrColIdMin, m_blocMgrColIdMax);
					
		
		boolean bDestroySound = false, 
							bNoDestroySound = false;

		if(_sense == eScanSense.eScanSense_LeftRight || _sense == eScanSense.eScanSense_RightLeft)
		{
			if(m_scanColOld >= m_blocMgrColIdMin && m_scanColOld <= m_blocMgrColIdMax
				&& m_scanColId >= m_blocMgrColIdMin && m_scanColId <= m_blocMgrColIdMax
					&& m_scanColId != m_scanColOld)
			{
				Actor actor = null;
				// The old column is visited again on every step.
				for(int co = m_scanColOld; co <= m_scanColId; ++co)
				{
					for(int li = m_blocMgrLineIdMin; li <= m_blocMgrLineIdMax; ++li)
					{
						actor = m_level.BlocManager().getActorInBlocSlot(li, co, true);
						if(actor != null)
						{
							if(actor.hasFlag(eSpecialFlag.eSpecialFlag_InALine))
							{
								if(_bDestroying)
								{
									// destroy
									if(!actor.hasFlag(eSpecialFlag.eSpecialFlag_MarkAsDestroyed))
									{
										// Each explosion switches to the pausing state, but the
										// loop continues, so every flagged actor in the columns
										// crossed this frame explodes on the same frame; update()
										// then holds the sweep.
										_goToPause();
										
										bDestroySound = true;
										
										// The screen shakes only when both the X and Y components
										// are positive.
										if(GameVars.BlueScanShakeAmplitudeDuration().X > 0 && GameVars.BlueScanShakeAmplitudeDuration().Y > 0)
											FlxG.quake.start(GameVars.BlueScanShakeAmplitudeDuration().X, GameVars.BlueScanShakeAmplitudeDuration().Y);
										
										actor.addFlag(eSpecialFlag.eSpecialFlag_MarkAsDestroyed);
										actor.handleGenericMessage(eGenericMessage.eGenericMessage_PuzzleModeExplode, null);
									}
								}
								else
								{
									// blink
									actor.addFlag(eSpecialFlag.eSpecialFlag_MustBlink);
									if(actor.hasFlag(eSpecialFlag.eSpecialFlag_LastActorInALine))
									{
										_launchTweenText(actor);
										actor.removeFlag(eSpecialFlag.eSpecialFlag_LastActorInALine);
									}
										
								}
							}
							else
							{
								// Actors outside any line that the sweep passes stop blinking,
								// become opaque and get their colour restored.
								actor.removeFlag(eSpecialFlag.eSpecialFlag_MustBlink);
								actor.alpha(1);
								_stainColor(actor);
							}
						}
					}
				}
			}
		}
		else
		{
			if(m_scanLineOld >= m_blocMgrLineIdMin && m_scanLineOld <= m_blocMgrLineIdMax
				&& m_scanLineId >= m_blocMgrLineIdMin && m_scanLineId <= m_blocMgrLineIdMax
					&& m_scanLineId != m_scanLineOld)
			{
				Actor actor = null;
				{
					// Vertical senses process only the current grid line, and destroying there
					// removes the actor from physics instead of exploding it.
					final int li = m_scanLineId;
					for(int co = m_blocMgrColIdMin; co <= m_blocMgrColIdMax; ++co)
					{
						actor = m_level.BlocManager().getActorInBlocSlot(li, co, true);
						if(actor != null && actor.hasFlag(eSpecialFlag.eSpecialFlag_InALine))
						{
							if(actor.hasFlag(eSpecialFlag.eSpecialFlag_InALine))
							{
								if(_bDestroying)
								{
									// destroy
									actor.Level().removeActorsToPhysic(actor);
								}
								else
								{
									// blink
									actor.addFlag(eSpecialFlag.eSpecialFlag_MustBlink);
								}
							}
							else
							{
								actor.removeFlag(eSpecialFlag.eSpecialFlag_MustBlink);
								actor.alpha(1);
								_stainColor(actor);
							}
						}
					}
				}
			}
		}	
		
		// One pan sound plays per column step of the destroy sweep: from the destroy set if
		// anything exploded, otherwise from the intact set.
		if(_bDestroying && m_scanColOld != m_scanColId)
		{
			if(!bDestroySound)
				bNoDestroySound = true;
			
			if(bDestroySound)
				_playSoundDependingProgression(m_dbgVisualDestroyScan, m_sndDestroyPans);
			if(bNoDestroySound)
				_playSoundDependingProgression(m_dbgVisualDestroyScan, m_sndNoDestroyPans);
		}

	}
	
	protected void _launchTweenText(Actor _actor)
	{
		m_level.BlocManager().getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
		final int idCol = BlocManager.idCol.get(), idLine = BlocManager.idLine.get();
		boolean bFound = false;
		final float rightScreenX = -FlxG.scroll.X + FlxG.width;
		float textx = 0;
		FlxText txt = null;
		// Matches the stored grid column and line, which _prepareTweenText keeps in the text's x
		// and y, and launches only the first match.
		for(int i = 0; !bFound && i < m_toTween.size(); ++i)
		{
			txt = m_toTween.get(i);
			final int	c = (int)txt.x, 
							l = (int)txt.y;
			
			if(c == idCol && l == idLine)
			{
				txt.x = _actor.x + _actor.width*0.5f - txt.width*0.5f + TextOffsetX;
				txt.y = _actor.y + _actor.height*0.5f - txt.height*0.5f + TextOffsetY;

				txt.alignment = FlxJustification.Center;
				
				txt.alpha(0.f);
				txt.visible = true;
				txt.scale(TweenTextMaxScale);
				
				m_level.TweenManager().ToAlpha((Tweenable) txt, 0.7f, TweenTextTweenTotalDuration, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
				m_level.TweenManager().ToAlpha(txt, 0.2f, TweenTextTweenTotalDuration*2.5f, EaseType.EASE_INOUTSIN, TweenTextTweenTotalDuration, LoopType.PingPong);
				
				// if outside
				textx = txt.x+txt.width - TextHalfWidthScale*txt.width;
				if(textx > rightScreenX)
				{
					txt.x -= (textx-rightScreenX + txt.width);
				}
				
				bFound = true;
			}	
		}
		
		// The text changes lists only after the loop, so m_toTween is not modified while it is
		// being iterated.
		if(bFound && txt != null)
		{
			m_toTween.remove(txt);
			m_inTween.add(txt);
		}
	}
	
	
	
	
	protected void _refillPool(FlxText _tweenerText)
	{
		_tweenerText.visible = false;
		m_poolText.push(_tweenerText);
	}
	
	protected void _prepareTweenText(Actor _actor, int _value)
	{
		// With the pool empty, the run gets no text.
		if(m_poolText.size() > 0)
		{
			m_level.BlocManager().getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
			final int idCol = BlocManager.idCol.get(), idLine = BlocManager.idLine.get();
			
			final FlxText txt = m_poolText.pop();
			
			m_toTween.add(txt);
			
			// the grid location is stored in the position until the text is launched
			txt.x = idCol;
			txt.y = idLine;
			
			// The run length indexes Utility.ArrayStringDigit, so it must be within that array.
			txt.text(Utility.ArrayStringDigit[_value]);
		}
	}
	
	/**
	 * Expects the sender to be a Tweener whose tweenable is an FlxText.
	 */
	protected void _tweenTextDone(Object _sender, Object _e)
	{
		Tweener tweener = (Tweener)_sender;
		FlxText txt = (FlxText) tweener.Tweenable();
		
		_refillPool(txt);
		
		m_inTween.remove(txt);
	}
	
	protected void _playSoundDependingProgression(FlxSprite _visual, FlxSound[] _arrSoundPans)
	{
		if(_arrSoundPans == null)
			return;
		// The sprite's centre as a fraction of the screen width picks the slot. With 10 sounds on
		// a screen 1280 wide, a centre at 700 gives 0.546 and slot 5; centres off screen clamp to
		// the first or last slot.
		float percentage = _visual.x + _visual.width*.5f;
		percentage /= FlxG.width;
		int id = (int)(percentage*_arrSoundPans.length);
		if(id < 0)
			id = 0;
		else if(id >= _arrSoundPans.length)
			id = _arrSoundPans.length-1;
		
		_arrSoundPans[id].play();
	}
	
	protected void _goToPause()
	{
		// m_timeElapsed is left unchanged, so the sweep resumes where it stopped.
		m_timePausingElapsed = 0;
		m_state = eScanState.eScanState_DestroyingLinePausing;
	}
	
	protected void _updateDestroyLineId()
	{
		
	}
	
	
	protected void _initPositionning()
	{
		m_indexPanSound = 0;
		// Each launch restarts the pause sequence from its longest value.
		m_timePausingMax = m_timePausingMaxBegin;
		
		switch(m_state)
		{
			case eScanState_ScanningLine:
				_initPositionning(m_dbgVisualLineScan, m_scanLineSense);
				break;
			case eScanState_DestroyingLine:
				_initPositionning(m_dbgVisualDestroyScan, m_destroyLineSense);
				break;
		}	
	}
	
	protected void _initPositionning(FlxSprite _sprite, eScanSense _scanSense)
	{
		switch(_scanSense)
		{	
			case eScanSense_LeftRight:
				_sprite.x = m_positionLeft-_sprite.width;
			break;
			case eScanSense_RightLeft:
				_sprite.x = m_positionRight;
			break;
			case eScanSense_TopBottom:
				_sprite.y = m_positionTop-_sprite.width;
			break;
			case eScanSense_BottomTop:
				_sprite.y = m_positionBot;
			break;
		}	
		
		m_timeElapsed = 0;
	}
	
	protected void _setVisible(boolean _bVisible)
	{
		m_dbgVisualLineScan.visible = _bVisible;
		m_dbgVisualDestroyScan.visible = _bVisible;
	}

	
	public void update()
	{
		// Set before any transition, so ScanStateOld() reports the state this frame started in.
		m_stateOld = m_state;
		
		// update visuals control
		// + blinking
		switch(m_state)
		{
			case eScanState_ScanningLine:
				// The green sweep lasts m_LineScanTimeMax times GreenScanSpeed(), so a larger
				// value means a slower sweep: 1.0 times 2 gives 2.
				_updateVisual(m_dbgVisualLineScan, m_scanLineSense, false, eScanState.eScanState_ScanningLineShowResult, m_LineScanTimeMax*GameVars.GreenScanSpeed());
				// The result state is seen on the frame the sweep finishes, so the count is
				// published and the callbacks run once per completed sweep.
				if(m_state == eScanState.eScanState_ScanningLineShowResult)
				{
					m_numLineScanned = m_numLine;
					if(LineScanDone != null)
					{
						for(int i = 0; i < LineScanDone.size(); ++i)
							LineScanDone.get(i).onCallback(this, null);
					}
				}
			break;
			case eScanState_DestroyingLine:
				_updateVisual(m_dbgVisualDestroyScan, m_destroyLineSense, true, eScanState.eScanState_DestroyingLineShowResult, m_LineScanTimeMax);
			break;
			case eScanState_DestroyingLinePausing:
			{
				m_timePausingElapsed += FlxG.elapsed;
				if(m_timePausingElapsed > m_timePausingMax)
				{
					m_timePausingMax *= m_timePausingAccelFactor;
					if(m_timePausingMax < m_timePausingMaxEnd)
						m_timePausingMax = m_timePausingMaxEnd;
					m_timePausingElapsed = 0;
					m_state = eScanState.eScanState_DestroyingLine;
				}
			}
			break;
			// Result states last one frame; the next update sets Off, first playing the found
			// sound if any line was counted.
			case eScanState_ScanningLineShowResult:
				if(m_numLineScanned > 0 && m_sndLineFound != null)
						m_sndLineFound.play();
				
				m_state = eScanState.eScanState_Off;
				
			break;
			case eScanState_DestroyingLineShowResult:
				m_state = eScanState.eScanState_Off;
				
				// m_numLineScanned still holds the count from the last green scan, because the
				// destroy scan never changes it.
				if(m_bCheck4LinesAchievement)
				{
					if(m_numLineScanned == 4)
					{
						AchievementManager.Instance().unlockAchievement("ACH_TETRIS");
						m_bCheck4LinesAchievement = false;
					}
				}
			break;
		}
		
		
		// Blinking runs every frame in every state, so flagged actors keep pulsing after the green
		// sweep has ended.
		_updateBlinking(false);
	}
	
	protected void _updateVisual(FlxSprite _visual, eScanSense _sense, boolean _bDestroying, eScanState _nextState, float _lineScanTime)
	{
		// update position...
		m_timeElapsed += FlxG.elapsed;
		// Clamping the time keeps the final frame at the end position, where the last columns are
		// still processed. A pause started on that frame replaces the result state, and the next
		// destroying frame overruns the duration again and finishes.
		if(m_timeElapsed > _lineScanTime)
		{
			m_state = _nextState;
			m_timeElapsed = _lineScanTime;
		}
		// Example: duration 2 and elapsed 0.5 give 0.25; on a screen 1280 wide, x = -256 + 0.25 *
		// 2048 = 256, minus the sprite width.
		m_percentageProgression = m_timeElapsed / _lineScanTime;
		
		// Both sweeps move according to the green-scan sense.
		switch(m_scanLineSense)
		{	
			case eScanSense_LeftRight:
				_visual.x = MathHelper.Lerp(m_positionLeft, m_positionRight, m_percentageProgression);
				_visual.x -= _visual.width;
			break;
			case eScanSense_RightLeft:
				_visual.x = MathHelper.Lerp(m_positionRight, m_positionLeft, m_percentageProgression);
			break;
			case eScanSense_TopBottom:
				_visual.y = MathHelper.Lerp(m_positionTop, m_positionBot, m_percentageProgression);
			break;
			case eScanSense_BottomTop:
				_visual.y = MathHelper.Lerp(m_positionBot, m_positionTop, m_percentageProgression);
			break;
		}
		
		_updateBlocDependingScanTypeAndSense(_visual, _bDestroying, _sense);
	}
	
	
	
	/**
	 * The green scan runs Off, ScanningLine, ScanningLineShowResult, Off. The destroy scan runs
	 * Off, then DestroyingLine alternating with DestroyingLinePausing, then
	 * DestroyingLineShowResult, Off.
	 */
	public enum eScanState
	{
		eScanState_Off,
		eScanState_ScanningLine,
		eScanState_DestroyingLine,
		eScanState_DestroyingLinePausing,
		eScanState_ScanningLineShowResult,
		eScanState_DestroyingLineShowResult,
	}
	
	protected enum eScanSense
	{
		eScanSense_LeftRight,
		eScanSense_RightLeft,
		eScanSense_TopBottom,
    eScanSense_BottomTop
	}

}
