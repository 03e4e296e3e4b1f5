/*
 * Drives an on-screen dialog box on the level's HUD: the bubble, portrait, input prompts and text
 * are built once, hidden, and then shown or hidden for each dialog. startDialog only loads the
 * dialog and picks its sounds; the per-frame update call then walks a state machine Starting,
 * Appearing, Dialoging, Disappearing, Ending, Inactive. While Dialoging, steps advance on an A
 * press or when a per-step timer runs out, and a B press skips to the end. When the dialog needs
 * validation, the main player gets a control-begin message on start and a matching control-end
 * message on exit.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Level;
import SSS.Managers.BTM.Dialog.Dialog;
import SSS.Managers.BTM.Dialog.DialogStep;
import SSS.Tween.TweenManager;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import org.caltavik.FlxG;
import org.caltavik.FlxSound;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class DialogManager 
{
	public static boolean ForceDisplayDialogs = false;
	
	/**
	 * True only in the Inactive state; a dialog in Ending still counts as active until the next
	 * update call.
	 */
	public boolean isManagerInactive()
	{
		if(m_dialogState==eDialogState.eDialogState_Inactive)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * update moves through these in declared order; Starting, Appearing, Disappearing and Ending
	 * each last exactly one update call.
	 */
	public enum eDialogState
	{
		eDialogState_Inactive,
		eDialogState_Starting,
		eDialogState_Appearing,		
		eDialogState_Dialoging,
		eDialogState_Disappearing,
		eDialogState_Ending
	}
	protected eDialogState m_dialogState = eDialogState.eDialogState_Inactive;
	
	protected Level m_level = null;	
	protected FlxSprite m_bubble = null;
	protected FlxText m_txt = null;
	protected FlxSprite m_portrait = null;	
	protected FlxSprite m_button = null;
	protected FlxText m_txtSkip = null;
	/**
	 * Localized skip label, prefixed with the B button name each time the dialog appears.
	 */
	protected String m_txtSkipStr = "";
	protected TweenManager m_tweenManager = null;
	
	protected FlxText m_buttonKeyText = null;
	protected FlxSprite m_iconKeyText = null;
	float m_buttonKeyTextOffsetX = 0;
	float m_buttonKeyTextOffsetY = 0;
	
	/**
	 * Set by startDialog; update in Starting and _initStep dereference it, so update must not
	 * reach Starting before a dialog was started.
	 */
	protected Dialog m_dialog = null;
	
	/**
	 * Sounds for the running dialog; they are null in the dialog viewer build, so every play call
	 * is guarded.
	 */
	protected FlxSound m_sndEntrance = null;
	protected FlxSound m_sndExit = null;
	protected FlxSound m_sndValid = null;
	
	protected FlxSound m_sndEntranceDefault = null;
	protected FlxSound m_sndExitDefault = null;
	protected FlxSound m_sndValidDefault = null;
	
	/**
	 * Used only for dialogs without validation: step duration and time spent on it, in the units
	 * of FlxG.elapsed.
	 */
	float m_timeMaxElapsed = 0.0f;
	float m_timeElapsed = 0.0f;
	
	public int getNumDialogStep()
	{
		return m_numDialogStep;
	}
	
	public int getDialogStep()
	{
		return m_dialogStep;
	}
	
	protected int m_numDialogStep = 0;
	protected int m_dialogStep = 0;
	
	/**
	 * Copied from the dialog's NeedValidation: true means A/B input, prompts and player control
	 * messages, false means timer-driven steps.
	 */
	protected boolean m_bWaitForKey = true;
	
	static float TextOffsetY = -10;
	
	public DialogManager(Level _level)
	{
		m_level = _level;
        _build();
	}

	protected void _build()
	{
		m_sndEntranceDefault = new FlxSound();
		m_sndEntranceDefault.loadEmbedded("appel entrant", false, true, true);
		m_sndExitDefault = new FlxSound();
		m_sndExitDefault.loadEmbedded("appel sortant", false, true, true);
		m_sndValidDefault = new FlxSound();
		m_sndValidDefault.loadEmbedded("affiche txt", false, true, true);
		
		m_bubble = m_level.instanciateSprite("bialog_bubble");		
		m_portrait = m_level.instanciateSprite("portraits");		
		m_button = m_level.instanciateSprite("buttons_plalette");
		
		m_buttonKeyText = new FlxText(0, 0, 150);
		m_buttonKeyText.alignment = FlxText.FlxJustification.Center;
		m_buttonKeyText.text(InputManager.GetFriendlyButtonName(Buttons.A, false));
		m_buttonKeyText.scrollFactor = Vector2.Zero();
		m_buttonKeyText.color(Color.Black());
		
		m_iconKeyText = new FlxSprite();
		m_iconKeyText.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/keyboard_key"));
		m_iconKeyText.scrollFactor = Vector2.Zero();
		
		m_bubble.scrollFactor = Vector2.Zero();
		m_portrait.scrollFactor =  Vector2.Zero();
		m_button.scrollFactor = Vector2.Zero();
		
		// Centres the bubble horizontally, e.g. a screen 640 wide and a bubble 500 wide give x =
		// 70, so the portrait sits at 110.
		m_bubble.x = FlxG.width*0.5f-m_bubble.width*0.5f;
		
		m_portrait.x = m_bubble.x + 40;
		m_portrait.y = m_bubble.y - 2.0f;
		
		// Puts the button 65 px left of the bubble's right edge and 85 px above its bottom; the
		// key icon is centred on it, 20 px lower.
		m_button.x = m_bubble.x + m_bubble.width - m_button.width -5 - 60;
		m_button.y = m_bubble.y + m_bubble.height - m_button.height -5 - 80;
		
		m_iconKeyText.x = m_button.x + m_button.width*0.5f - m_iconKeyText.width*0.5f;
		m_iconKeyText.y = m_button.y + m_button.height*0.5f - m_iconKeyText.height*0.5f + 20;
		
		m_buttonKeyText.x = m_iconKeyText.x + m_iconKeyText.width*0.5f - m_buttonKeyText.width*0.5f;
		m_buttonKeyText.y = m_iconKeyText.y + m_iconKeyText.height*0.5f - m_buttonKeyText.height*0.5f;
		
		// Scales the key label to fit inside the key icon, then lifts it by half of 16 scaled,
		// e.g. scale 0.5 raises it by 4.
		float scale = Utility.GetTextButtonScale(m_iconKeyText, m_buttonKeyText);
		m_buttonKeyText.scale(scale);
		m_buttonKeyText.y = m_buttonKeyText.y - 16 * scale * 0.5f;
		
		// Text runs from 5 px right of the portrait to the button's centre, which sets its wrap
		// width.
		float posLeft = m_portrait.x + m_portrait.width + 5;
		float posRight = m_button.x + m_button.width * 0.5f;
		m_txt = new FlxText(posLeft, m_bubble.y + m_bubble.height*0.5f+this.TextOffsetY, posRight - posLeft);
		m_txt.UseSpecialBalises = true;
		m_txt.setFormat(null, 2.f, m_txt.color(), FlxText.FlxJustification.Left, m_txt.backColor);
		
		m_bubble.visible = false;
		m_portrait.visible = false;
		m_button.visible = false;
		m_buttonKeyText.visible = false;
		m_iconKeyText.visible = false;
		m_txt.visible = false;
				
		m_txtSkip = new FlxText(m_bubble.x + m_bubble.width*0.5f-150,  m_bubble.y + m_bubble.height*0.75f, 300);
		m_txtSkip.text("");
		m_txtSkip.color(Color.YellowSub());
		m_txtSkipStr = TextDataBase.Instance().getText("TXT_SKIP_ALL");
		m_txtSkip.setFormat(null, 1.1f, Color.White(), FlxText.FlxJustification.Center, Color.White());
		m_txtSkip.visible = false;
		
		// Flixel groups draw members in insertion order, so later entries draw over earlier ones.
		m_level.LayerHud().add(m_bubble);
		m_level.LayerHud().add(m_portrait);		
		m_level.LayerHud().add(m_button);
		m_level.LayerHud().add(m_iconKeyText);
		m_level.LayerHud().add(m_buttonKeyText);
		m_level.LayerHud().add(m_txt);
		m_level.LayerHud().add(m_txtSkip);
		
		m_tweenManager = new TweenManager();
		
	}
	
	/**
	 * Null sound arguments fall back to the defaults built in _build. Nothing becomes visible
	 * here; the next update call does it, and calling this while a dialog runs restarts it from
	 * its first step.
	 */
	public void startDialog(String _dialogId, FlxSound _sndEntranceOrNil, FlxSound _sndExitOrNil, FlxSound _sndValidOrNil)
	{		
		m_dialog = DialogDataBase.Instance().getDialog(_dialogId);	
		
		m_sndEntrance = (_sndEntranceOrNil!=null)?_sndEntranceOrNil:m_sndEntranceDefault;
		m_sndExit = (_sndExitOrNil!=null)?_sndExitOrNil:m_sndExitDefault;
		m_sndValid = (_sndValidOrNil!=null)?_sndValidOrNil:m_sndValidDefault;
		
		if(MACRO.DIALOG_VIEWER)
		{
			m_sndEntrance = null;
			m_sndExit = null;
			m_sndValid = null;
		}		
		
		m_numDialogStep = m_dialog.DialogSteps().size();
		m_dialogStep = 0;
		m_bWaitForKey = m_dialog.NeedValidation();
		
		m_dialogState = eDialogState.eDialogState_Starting;
	}
	
	/**
	 * While shown, forces Disappearing and runs update twice: the first call sends the control-end
	 * message, the second hides everything and goes Inactive. From Starting, nothing is shown and
	 * control was not taken, so one update from Ending is enough. The exit sound is not played on
	 * this path.
	 */
	public void stopDialog()
	{
		if(m_dialogState!=eDialogState.eDialogState_Inactive && m_dialogState!=eDialogState.eDialogState_Ending )
		{
			if(m_dialogState!=eDialogState.eDialogState_Starting)
			{
				m_dialogState = eDialogState.eDialogState_Disappearing;
				update();
			}
			else
			{
				m_dialogState = eDialogState.eDialogState_Ending;
			}
			update();
		}
	}
	
	/**
	 * Requires m_dialogStep to be a valid index into the dialog's steps; the timer restarts only
	 * in timed mode.
	 */
	protected void _initStep()
	{					
			m_portrait.play(((DialogStep) m_dialog.DialogSteps().get(m_dialogStep)).PortraitAnimId());
			m_txt.text(TextDataBase.Instance().getText(((DialogStep) m_dialog.DialogSteps().get(m_dialogStep)).TextId()));	
			if(!m_bWaitForKey)
			{
				m_timeMaxElapsed = ((DialogStep) m_dialog.DialogSteps().get(m_dialogStep)).Timer();
				m_timeElapsed = 0;
			}
			
	}
	
	/**
	 * Always returns false. Tweens advance only while a dialog is active.
	 */
	public boolean update()
	{
		if(m_dialogState != eDialogState.eDialogState_Inactive)
		{
			m_tweenManager.update();
		}
		
		switch(m_dialogState)
		{
			case eDialogState_Inactive:
				break;
				
			case eDialogState_Starting:
				m_bubble.visible = false;
				m_portrait.visible = false;
				m_button.visible = false;
				m_buttonKeyText.visible = false;
				m_iconKeyText.visible = false;
				m_txt.visible = false;
				m_txtSkip.visible = false;		
				
				// Recomputed here so the step count and mode match m_dialog even if it changed
				// since startDialog.
				m_numDialogStep = m_dialog.DialogSteps().size();
				m_dialogStep = 0;
				m_bWaitForKey = m_dialog.NeedValidation();
				if(m_bWaitForKey)
				{
					// Paired with the control-end message sent in Disappearing, both only when
					// validation is needed.
					m_level.MainPlayer().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DialogControlPlayerBegin, null);
				}
					
				if(m_sndEntrance!=null)
					m_sndEntrance.play();
				
				_initStep();
								
				m_dialogState = eDialogState.eDialogState_Appearing;					
				break;
			case eDialogState_Appearing:
				m_bubble.visible = true;
				m_portrait.visible = true;
				// With a gamepad only the button sprite prompts and the button name is wrapped in
				// parentheses; otherwise the key icon and label prompt and it uses brackets.
				if(InputManager.IsAnyGamepadConnected())
				{					
					m_buttonKeyText.visible = false;
					m_iconKeyText.visible = false;
					m_button.visible = m_bWaitForKey;
					m_txtSkip.text("(" + InputManager.GetFriendlyButtonName(Buttons.B, false)+ ")" + m_txtSkipStr);
				}
				else
				{
					m_buttonKeyText.visible = m_bWaitForKey;
					m_iconKeyText.visible = m_bWaitForKey;
					m_button.visible = false;
					m_txtSkip.text("[" + InputManager.GetFriendlyButtonName(Buttons.B, false)+ "]" + m_txtSkipStr);
				}
				m_txt.visible = true;
				if(m_bWaitForKey)
				{
					m_txtSkip.visible = true;
					// Removes any earlier tween first, so restarting does not stack pulses; the
					// hint then fades between 0 and 1 alpha over 1.5, back and forth.
					m_tweenManager.RemoveTweenable(m_txtSkip);					
					m_txtSkip.alpha(0.f);
					m_tweenManager.ToAlpha(m_txtSkip, 1.f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, 0.f, TweenManager.LoopType.PingPong);
				}
				m_dialogState = eDialogState.eDialogState_Dialoging;						
				break;
			case eDialogState_Dialoging:
				if(m_bWaitForKey)
				{
					// A is checked before B, so if both are newly pressed on the same frame the
					// step simply advances.
					if(InputManager.IsNewButtonPress(Buttons.A))
					{
						_nextDialogStep(false);
					}		
					else if(InputManager.IsNewButtonPress(Buttons.B))
					{
						_nextDialogStep(true);
					}
				}
				else
				{
					m_timeElapsed+=FlxG.elapsed;					
					// Strictly greater: with a timer of 2 and 0.5 per frame, totals 0.5 to 2.0 do
					// not trigger, and the step advances when the total reaches 2.5.
					if(m_timeElapsed > m_timeMaxElapsed)
					{
						m_timeElapsed = 0;
						_nextDialogStep(false);
					}					
				}				
				break;
			case eDialogState_Disappearing:
				{
					if(m_bWaitForKey)
					{
						m_level.MainPlayer().handleGenericMessage(Actor.eGenericMessage.eGenericMessage_DialogControlPlayerEnd, null);
					}
					m_dialogState = eDialogState.eDialogState_Ending;					
				}				
				break;
			case eDialogState_Ending:
				// Stops the pulsing skip hint so it does not keep tweening while hidden.
				if(m_bWaitForKey)
				{
					m_tweenManager.RemoveTweenable(m_txtSkip);
					m_txtSkip.alpha(0.f);	
				}
				m_txtSkip.visible = false;
				m_bubble.visible = false;
				m_portrait.visible = false;
				m_button.visible = false;				
				m_buttonKeyText.visible = false;				
				m_iconKeyText.visible = false;				
				m_txt.visible = false;				
				m_dialogState = eDialogState.eDialogState_Inactive; 
				break;
		}
		
		return false;
	}
	
	/**
	 * Increments first, e.g. with 3 steps leaving step 2 makes it 3, which is not below 3, so the
	 * dialog exits with the exit sound. A forced finish exits even if steps remain, and the
	 * validation sound plays only when moving to another step.
	 */
	protected void _nextDialogStep(boolean _bForceFinish)
	{
		m_dialogStep++;
		if(m_dialogStep<m_dialog.DialogSteps().size() && !_bForceFinish)
		{
			if(m_sndValid!=null)
				m_sndValid.play();
			_initStep();
		}
		else
		{
		
			m_dialogState = eDialogState.eDialogState_Disappearing;			

			if(m_sndExit!=null)
				m_sndExit.play();
		}
	}
	
	/**
	 * Re-applies the current step's portrait and text and, in timed mode, restarts its timer; the
	 * bound check skips it once the index has passed the last step.
	 */
	public void forceRefresh()
	{
		if((m_dialog!=null) && (m_dialogStep<m_dialog.DialogSteps().size()))
		{
			_initStep();
		}
	}
}
