/*
 * A cheat-code menu screen that listens for gamepad button sequences and applies the matching
 * unlock when one is completed. create builds the template frame, a pulsing "Cheat" title and the
 * list of sequences. Every frame, update polls each sequence. A sequence that reports validation
 * marks the save as cheated, flashes and shakes the screen, applies its effect through
 * _unlockDependingType and stacks a confirmation line under the title. Return starts a white flash
 * only once, and the flash callback then switches to the main menu.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;

import SSS.API.GameAPIManager;
import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.TextDataBase;
import SSS.Tween.TweenManager;
import SSS.Util.CheatSequence;
import SSS.Util.CheatSequence.eCheatId;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxText;

public class CheatCodeState extends TemplateGameMenu 
{
	static float TxtCheatPercY=0.2f;
	static float TxtCheatScale=3.0f;
	
    FlxText m_txtCheat;
    /**
     * Serves as the row index for confirmation texts, so each new one lands a row lower. It is
     * never reset while this screen lives, so completing a cheat again adds another row.
     */
    int m_numCheatDisplayed=0;
    /**
     * Set on the first Return press so that later presses cannot start a second flash and a second
     * state switch.
     */
    boolean m_bReturnToMainRequest=false;
    
    
    
    /**
     * Capacity 10; _buildCheatSequences adds seven sequences.
     */
    ArrayList<CheatSequence> m_cheatSequences=new ArrayList<CheatSequence>(10);
    

	@Override public void create()
	{
		super.create();
        
        
        _templateBuildBackground();
        _templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
        _templateBuildCornerIcons(eButtonAction.Quit, 
        						  eButtonAction.NoAction,
        						  eButtonAction.NoAction);
        
        TextDataBase tdb = TextDataBase.Instance();
        // Only the first corner icon has an action (Quit), so the other two get empty labels.
        _templateChangeIconsTexts(tdb.getText("TXT_RETURN"), "", "");
        
        
        m_txtCheat=new FlxText(0,0,FlxG.width);
        m_txtCheat.alignment=FlxText.FlxJustification.Center;
        m_txtCheat.scale(TxtCheatScale);
        m_txtCheat.text("Cheat");
        m_txtCheat.color(Color.Black());
        m_txtCheat.UseRounding(false);
        m_txtCheat.x=0;
        // The title starts at 20% opacity and is centred on TxtCheatPercY: for example, 144 - 30 =
        // 114 for a 60-pixel-tall text at height 720.
        m_txtCheat.y = (FlxG.height*TxtCheatPercY)-(m_txtCheat.height*0.5f);
        m_txtCheat.alpha(0.2f);
        // Pulses alpha between 0.2 and 1.0 over 1.5 seconds, back and forth with no end.
        m_tweenManager.ToAlpha(m_txtCheat, 1.0f, 1.5f, TweenManager.EaseType.EASE_INOUTSIN, 0, TweenManager.LoopType.PingPong);
        
        add(m_txtCheat);
        
        
        // update iterates this list, so sequences must be built here, before the first update.
        _buildCheatSequences();
        
	}
	
	/**
	 * Each sequence pairs a confirmation message with an eCheatId that _unlockDependingType
	 * switches on; the order of the added buttons is the order the player must press them in.
	 * Every sequence is updated on every frame, so a single press is offered to all of them, and
	 * sequences that share a prefix advance together.
	 */
	protected void  _buildCheatSequences()
	{
		CheatSequence flyMode=new CheatSequence("Right stick button fly Mode unlocked!", eCheatId.CanUseFlyMode);
		
		flyMode.addButtonToSequence(Buttons.DPadUp);
		flyMode.addButtonToSequence(Buttons.Y);
		flyMode.addButtonToSequence(Buttons.DPadDown);
		flyMode.addButtonToSequence(Buttons.A);
		flyMode.addButtonToSequence(Buttons.DPadLeft);
		flyMode.addButtonToSequence(Buttons.X);
		flyMode.addButtonToSequence(Buttons.DPadRight);
		flyMode.addButtonToSequence(Buttons.B);
		
		m_cheatSequences.add(flyMode);
		
		// Eight presses: Y A X B, twice.
		CheatSequence unlockAll=new CheatSequence("All levels unlocked!", eCheatId.UnlockAllLevel);
		
		unlockAll.addButtonToSequence(Buttons.Y);
		unlockAll.addButtonToSequence(Buttons.A);
		unlockAll.addButtonToSequence(Buttons.X);
		unlockAll.addButtonToSequence(Buttons.B);
		unlockAll.addButtonToSequence(Buttons.Y);
		unlockAll.addButtonToSequence(Buttons.A);
		unlockAll.addButtonToSequence(Buttons.X);
		unlockAll.addButtonToSequence(Buttons.B);
		
		
		m_cheatSequences.add(unlockAll);
		
		CheatSequence selectTheUnlockable=new CheatSequence("All BTMs unlocked!", eCheatId.UnlockAllMainBTM);
		
		selectTheUnlockable.addButtonToSequence(Buttons.DPadUp);
		selectTheUnlockable.addButtonToSequence(Buttons.DPadDown);
		selectTheUnlockable.addButtonToSequence(Buttons.DPadLeft);
		selectTheUnlockable.addButtonToSequence(Buttons.DPadRight);
		selectTheUnlockable.addButtonToSequence(Buttons.DPadUp);
		selectTheUnlockable.addButtonToSequence(Buttons.DPadDown);
		selectTheUnlockable.addButtonToSequence(Buttons.DPadLeft);
		selectTheUnlockable.addButtonToSequence(Buttons.DPadRight);
		
		m_cheatSequences.add(selectTheUnlockable);

		// Ten presses whose first four (Y A X B) match the start of unlockAll.
		CheatSequence allStars=new CheatSequence("All Stars!", eCheatId.UnlockAllMainPar);
		
		allStars.addButtonToSequence(Buttons.Y);
		allStars.addButtonToSequence(Buttons.A);
		allStars.addButtonToSequence(Buttons.X);
		allStars.addButtonToSequence(Buttons.B);
		allStars.addButtonToSequence(Buttons.B);
		allStars.addButtonToSequence(Buttons.A);
		allStars.addButtonToSequence(Buttons.X);
		allStars.addButtonToSequence(Buttons.Y);
		allStars.addButtonToSequence(Buttons.LeftShoulder);
		allStars.addButtonToSequence(Buttons.RightShoulder);
		
		m_cheatSequences.add(allStars);

		CheatSequence allTetrobotsUpdates=new CheatSequence("All Tetrobots updates!", eCheatId.AllTetrobotUpdgrade);
		
		allTetrobotsUpdates.addButtonToSequence(Buttons.A);
		allTetrobotsUpdates.addButtonToSequence(Buttons.B);
		allTetrobotsUpdates.addButtonToSequence(Buttons.X);
		allTetrobotsUpdates.addButtonToSequence(Buttons.Y);
		allTetrobotsUpdates.addButtonToSequence(Buttons.A);
		allTetrobotsUpdates.addButtonToSequence(Buttons.B);
		allTetrobotsUpdates.addButtonToSequence(Buttons.X);
		allTetrobotsUpdates.addButtonToSequence(Buttons.Y);
		
		m_cheatSequences.add(allTetrobotsUpdates);

		// Eight A presses followed by RightShoulder.
		CheatSequence resetGAmeAPI=new CheatSequence("Game API reset!", eCheatId.GameAPIReset);
		
		resetGAmeAPI.addButtonToSequence(Buttons.A);
		resetGAmeAPI.addButtonToSequence(Buttons.A);
		resetGAmeAPI.addButtonToSequence(Buttons.A);
		resetGAmeAPI.addButtonToSequence(Buttons.A);
		resetGAmeAPI.addButtonToSequence(Buttons.A);
		resetGAmeAPI.addButtonToSequence(Buttons.A);
		resetGAmeAPI.addButtonToSequence(Buttons.A);
		resetGAmeAPI.addButtonToSequence(Buttons.A);
		resetGAmeAPI.addButtonToSequence(Buttons.RightShoulder);
		
		m_cheatSequences.add(resetGAmeAPI);

		// Its effect combines several of the other cheats; see the Ultimate case below.
		CheatSequence ultimate=new CheatSequence("Ultimate, all levels/BTM/Par!", eCheatId.Ultimate);
		
		ultimate.addButtonToSequence(Buttons.A);
		ultimate.addButtonToSequence(Buttons.B);
		ultimate.addButtonToSequence(Buttons.B);
		ultimate.addButtonToSequence(Buttons.A);
		ultimate.addButtonToSequence(Buttons.A);
		ultimate.addButtonToSequence(Buttons.B);
		ultimate.addButtonToSequence(Buttons.B);
		ultimate.addButtonToSequence(Buttons.A);
		ultimate.addButtonToSequence(Buttons.LeftShoulder);
		ultimate.addButtonToSequence(Buttons.RightShoulder);
		
		m_cheatSequences.add(ultimate);
		
	}

	@Override public void update()
	{
		super.update();
		
		CheatSequence cs=null;
        for(int i=0; i<m_cheatSequences.size(); i++)
        {
        	cs=m_cheatSequences.get(i);
        	cs.update();
        	// Validation is checked right after that sequence's own update, so a completion is
        	// handled on the same frame.
        	if(cs.JustValidated())
        	{
        		// The save is flagged as cheated before any unlock is applied.
        		GameVars.CheatedSave(1);
    	        // A green flash of 0.25 s plus a quake of intensity 0.01 for 0.25 s give feedback
    	        // for each completed cheat.
    	        FlxG.flash.start(Color.Green(), 0.25f, null, true);
    	        FlxG.quake.start(.01f,.25f);
    	        _unlockDependingType(cs.CheatId());
    	        m_numCheatDisplayed++;
    	        
    	        FlxText text=new FlxText(0,0,FlxG.width);
    	        text.text(cs.ValidationText());
    	        text.alignment=FlxText.FlxJustification.Center;
    	        text.scale(2.0f);
    	        // The counter is incremented before this line, so the first confirmation sits one
    	        // row below the title's bottom. With a text height of 20, a title y of 114 and a
    	        // title height of 60, that is 1*(20+20)+114+60 = 214; the second goes to 254.
    	        text.y=m_numCheatDisplayed*(text.height+20)+m_txtCheat.y+m_txtCheat.height;
    	        
    	        add(text);
        	}
        }
        
	}
	
	/**
	 * Maps a cheat id to its effect on the level database, game variables or stats. An id without
	 * a case changes nothing.
	 */
	protected void  _unlockDependingType(eCheatId _cheatId)
	{
	    LevelDataBase lvlDB=null;

		switch(_cheatId)
		{
			// Unlocks the levels of the four named level groups.
			case UnlockAllLevel:
			{
		        lvlDB=LevelDataBase.Instance();
		        lvlDB.cheatUnlockAllLevel("Main");
		        lvlDB.cheatUnlockAllLevel("Bonus01");
		        lvlDB.cheatUnlockAllLevel("Tracks");
		        lvlDB.cheatUnlockAllLevel("Chocolate");
			}
			break;
			case UnlockAllMainBTM:
			{
		        lvlDB=LevelDataBase.Instance();
		        lvlDB.cheatUnlockAllBtm("Main");
			}
			break;
			case UnlockAllMainPar:
			{
		        lvlDB=LevelDataBase.Instance();
		        lvlDB.cheatUnlockAllPar("Main", null);
			}
			break;
			case AllTetrobotUpdgrade:
			{
				GameVars.PlayerCanDoLines(1);
				GameVars.PlayerCanDoPuzzle(1);
				// Same three upgrade grants as the Ultimate case: lines, puzzle and drill step 03.
				Actor.SetCanBeDrilled(Actor.UpdateDrillStep03, true);
			}
			break;
			
			case CanUseFlyMode:
			{
				GameVars.CheatCanFly(true);
			}
			break;
			
			case GameAPIReset:
			{
				GameAPIManager.GameAPI().ResetAllStats(true);
			}
			break;
			// Unlocks and then completes every level of the four groups, then unlocks BTM and par
			// for Main and grants the Tetrobot upgrades. It does not enable fly mode or reset the
			// game API.
			case Ultimate:
			{
		        lvlDB=LevelDataBase.Instance();
		        lvlDB.cheatUnlockAllLevel("Main");
		        lvlDB.cheatUnlockAllLevel("Bonus01");
		        lvlDB.cheatUnlockAllLevel("Tracks");
		        lvlDB.cheatUnlockAllLevel("Chocolate");
		        
		        lvlDB.cheatDoAllLevel("Main");
		        lvlDB.cheatDoAllLevel("Bonus01");
		        lvlDB.cheatDoAllLevel("Tracks");
		        lvlDB.cheatDoAllLevel("Chocolate");
		        
		        lvlDB.cheatUnlockAllBtm("Main");
		        lvlDB.cheatUnlockAllPar("Main", null);
		        
				GameVars.PlayerCanDoLines(1);
				GameVars.PlayerCanDoPuzzle(1);
				Actor.SetCanBeDrilled(Actor.UpdateDrillStep03, true);
			}
			break;
		}

	}

	

	/**
	 * No action on this screen.
	 */
	@Override protected void _onThanks()
	{
	}

	@Override protected void _onReturnPressed()
	{
		m_bLastEventProcessed=false;
		// Only the first press acts; the flash callback performs the switch.
		if(!m_bReturnToMainRequest)
		{
			m_bReturnToMainRequest=true;
	        // A white flash of 0.5 s whose completion invokes m_onGoToMain.
	        FlxG.flash.start(Color.White(), 0.5f, m_onGoToMain, true);
		}
	}

	@Override protected void _onSelectPressed()
	{
	}
    
	/**
	 * Adapts the flash callback interface to _onGoToMain so the destination can be changed by
	 * overriding that method.
	 */
	CallbackSimple m_onGoToMain=new CallbackSimple()
    {
		@Override public void onCallback(Object _sender, Object _args)
		{
			_onGoToMain(_sender,_args);
		}
    };
	protected void _onGoToMain(Object _sender,Object _e)
	{
        FlxG.state(new MenuMainState(false, false, false));

	}
	

}
