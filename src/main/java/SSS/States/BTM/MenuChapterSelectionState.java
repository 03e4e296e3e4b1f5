/*
 * Builds a game-mode menu with three side-by-side blocks, a description bar and a title, and
 * tracks which block is selected. create runs the template setup and then _build, which lays out
 * the blocks, writes each block's completion percentage for the current save slot, and selects
 * block 0. Left/right stick, d-pad or mouse hover move the selection, and each move rewrites the
 * description bar from the text id at the same index. Confirming sets m_bValidating, which stops
 * further navigation and confirmation; nothing in this class clears it.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;

import SSS.BTM.GameVars;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.LoginManager;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;

import org.caltavik.FlxG;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class MenuChapterSelectionState extends TemplateGameMenu
{   
	/**
	 * Horizontal spacing in pixels between neighbouring block centres.
	 */
	static float		DistBetweenChpaterBlocks	= 300		;
	static float		ChapterBlocksPercY			= 0.45f		;
	static float		BarMainPercX				= 0.5f		;
	static float		BarMainPercY				= 0.8f		;
	static float		TitlePercY					= 0.1f		;
	static float		TitleScale					= 3.0f		;
	static float		SecretTextPercY				= 0.95f		;
	static float		SecretTextScale				= 1.5f		;
	
		/**
		 * The three arrays below are parallel: index i gives block i its flag, its animation name
		 * and its description text id.
		 */
		static 	String[]		m_menuEntriesFlags			=	{ "Main","Bonus01","Tracks" };
		static 	String[]		m_menuEntriesAnim			=	{ "big1","big2"	  ,"big3"   };
		static 	String[]		m_menuEntriesTextsId		= { "TXT_THE_UNDERGROUND_RESCUE", "TXT_BONUS", "TXT_TRACKS"};
		
	SssGroup				m_layer						;
	MainMenuEntry[]			m_menuEntries				;	
	MainMenuEntry			m_barMain					;
	FlxText					m_txtTitle					;
	
	int						m_menuEntrySelectedOld 		= 0	;
	/**
	 * Starts at -1 so the first _selectEntry(false, 0) differs from it and really selects block 0;
	 * the stale -1 then fails the range check and nothing is unselected.
	 */
	int						m_menuEntrySelected 		= -1 ;
	boolean					m_bValidating				= false ;	
	
	
	public MenuChapterSelectionState( ) 
	{

	}
	

	@Override
	public void create()
    {
		super.create() ;		

		_build( ) ;
    }		
	
	
    protected void _build()
    {    		
    	// Overwrites the shared static array before the blocks read it, so the first two flags
    	// come from MACRO.
    	m_menuEntriesFlags[0] = MACRO.MAIN_AVENTURE_NAME ;
    	m_menuEntriesFlags[1] = MACRO.MAIN_BONUS_CHAPTER_NAME ;
    	
    	MusicManager.Instance().playTracks( "menu01", null, 1.0f, false ) ;
    	
    	//Build template graphics
        _templateBuildBackground() 				;
        _templateBuildFrameAndLogo( eLogoPosition.LeftTiny ) 	;
        _templateBuildCornerIcons( eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy )
        ;
        //Update the button text according to the expected behaviour
        TextDataBase tdb = TextDataBase.Instance() ;
        _templateChangeIconsTexts(  tdb.getText( "TXT_RETURN" ),
		    		                tdb.getText( "TXT_SELECT" ), 
		    		                tdb.getText( "TXT_BUY" ) );

        m_layer = new SssGroup( ) 		;
        this.add( m_layer )							;
    	
    	m_menuEntries = new MainMenuEntry[3] 				;
    	// (length / 2) is integer division: 3 / 2 = 1, so the first centre is width/2 - 300 and
    	// the blocks land at -300, 0 and +300 around screen centre.
    	float centerx = FlxG.width * 0.5f - (m_menuEntries.length / 2 ) * DistBetweenChpaterBlocks ;
    	float centery = FlxG.height * ChapterBlocksPercY ;
        for( int i = 0 ; i < 3 ; ++i  )
        {
        	m_menuEntries[i] = new MainMenuEntry( i,m_layer, m_tweenManager, MainMenuEntry.eType.GameMode, null, m_menuEntriesFlags[i], m_menuEntriesAnim[i] ) ;
        	m_menuEntries[i].positionateAt( centerx,centery ) ;    
        	
        	centerx += DistBetweenChpaterBlocks ;
        }
    	// Hands the blocks to the template; the slot the mouse callbacks receive is then used as
    	// an index into m_menuEntries.
    	_templateWatchEntries(m_menuEntries ) ;
    	
    	//Compute the % completion of the game and give it back to each block
    	_computeCompletion( ) ;

        //Description of the game mode.
        m_barMain = new MainMenuEntry( 0, m_layer, m_tweenManager, MainMenuEntry.eType.GameModeDesc, null, null, null ) ;
        // The bar must exist before _selectEntry runs, because selecting a block writes its
        // description into m_barMain.
        m_barMain.positionateAt( FlxG.width * BarMainPercX, FlxG.height * BarMainPercY ) ;

        //Build the title
        m_txtTitle = new FlxText( 0, 0, FlxG.width ) ;		
        m_txtTitle.UseShadow(false)			; 
		m_txtTitle.color(Color.Black())		;
		m_txtTitle.text( TextDataBase.Instance().getText( "TXT_SELECT_GAME_MODE" ) ) 		;
		m_txtTitle.scale( TitleScale )					;
		m_txtTitle.y = FlxG.height * TitlePercY		;
        add( m_txtTitle ) ;
        
        //Initialize the entry selected
        _selectEntry( false, 0 ) ;
    }
    
    
    
    /**
     * Replaces each block's text with its completion percentage and, at 100% main completion, adds
     * a pulsing message near the bottom of the screen.
     */
    protected void _computeCompletion()
    {
    	float mainCompletion  = 0.0f ;
    	float bonusCompletion = 0.0f ;
    	float soundCompletion = 0.0f ;
    	
    	String mainCompletionStr  = "0%" ;
    	String bonusCompletionStr = "0%" ;
    	String soundCompletionStr = "0%" ;
    	
    	//Refresh the completion values before reading them.
    	LoginManager.Instance().computeCurrentCompletion() ;
    	
    	// Read only after computeCurrentCompletion, so the values reflect the current slot.
    	mainCompletion = LoginManager.Instance().getCurrentSlotMainCompletionValue () ;
    	bonusCompletion= LoginManager.Instance().getCurrentSlotBonusCompletionValue() ;
    	soundCompletion= LoginManager.Instance().getCurrentSlotTrackCompletionValue() ;    	
    	
    	// The cast truncates, so 99.7 is shown as "99%", not "100%".
    	mainCompletionStr  = "" + (int)mainCompletion +"%" ;
    	bonusCompletionStr = "" + (int)bonusCompletion+"%" ;
    	soundCompletionStr = "" + (int)soundCompletion+"%" ;
    	
    	m_menuEntries[0].setText( mainCompletionStr ) ;
    	m_menuEntries[1].setText( bonusCompletionStr) ;
    	m_menuEntries[2].setText( soundCompletionStr) ;
    	
    	//Special show up for the 100% completion
    	//But depending the way we cheated ( buster or not ) we're not going to show
    	//the same text.
    	if( mainCompletion >= 100.0f )
    	{
    		//Add the * to the main completion
    		m_menuEntries[0].setText( mainCompletionStr+"*" ) ;
    		  	
    		FlxText text =  new FlxText( 0, 0, FlxG.width ) ;
    		
    		// Which of the two texts appears depends on whether the build's main adventure name is
    		// "Main".
    		if( MACRO.MAIN_AVENTURE_NAME.equals( "Main" ) )
    		{
    			// A save whose CheatedSave() is 0 gets the normal 100% text with "Buster"
    			// appended; any other value gets the cheated text.
    			if( GameVars.CheatedSave() == 0 ) 
    			{
    	    		text.text( TextDataBase.Instance().getText( "TXT_ONE_HUNDRED" ) + "Buster" )		;
    			}
    			else
    			{
    	    		text.text( TextDataBase.Instance().getText( "TXT_ONE_HUNDRED_CHEATED" ) )		;
    			}
    		}
    		else
    		{
    			text.text( "* Yayz! You completed the tech demo!" ) ;
    		}
    		text.scale( SecretTextScale ) ;
    		// Subtracting the text height puts the text's bottom edge, not its top, at 95% of
    		// screen height.
    		text.y = FlxG.height * SecretTextPercY - text.height ;
    		
    		// Starts almost transparent; the ping-pong tween then fades alpha toward 1.0 and back,
    		// so the message pulses.
    		text.alpha( 0.1f ) ;    		
    		
    		m_tweenManager.ToAlpha( text, 1.0f, 0.2f, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, TweenManager.LoopType.PingPong ) ;
    		
    		add( text ) ;
    	}
    }
    
    @Override
    public void destroy()
    {
    	super.destroy() ;        
    }

    @Override
    public void update()
    {
    	super.update() ;
    	
    	
    	// Once a block is confirmed, stick and d-pad input are ignored.
    	if( !m_bValidating )
    	{
	        //handling
    		_leftStickHandling( ) ;
	    	
    	}
    }

    @Override
    protected void _onThanks()
    {
    	_launchThanksMap() ;
    }    
    
    
    @Override
    protected void _onReturnPressed()
    {
    	//Issue a return to MenuMainState.
    	FlxG.state( new MenuMainState(false,false,false ) ) ;
    }
    
    @Override
    protected void _onSelectPressed()
    {
    	// Ignores presses until the state has been open longer than MinTimeInState, and the
    	// m_bValidating latch makes sure confirm() runs once.
    	if( !m_bValidating && m_timeInState > MinTimeInState )
    	{
    		m_bValidating = true ;
    		m_menuEntries[m_menuEntrySelected].confirm( ) ;
    	}
    }
    
    @Override
    protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int slot, int groupId )
    {
    	_selectEntry( false /*no tween*/, slot ) ;
    }
    
    @Override
    protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int slot, int groupId )
    {
    	//Just pretend select has been pressed
    	_onSelectPressed() ;
    }    
    
    protected void  _leftStickHandling()
    {
		// Navigation wraps: with three blocks, right from 2 goes to 0 and left from 0 goes to 2;
		// right takes priority if both are pressed.
		if( InputManager.IsNewButtonPress( Buttons.LeftThumbstickRight ) ||
	    	 InputManager.IsNewButtonPress( Buttons.DPadRight ) )
		{
			if( m_menuEntrySelected < m_menuEntries.length - 1 )
				_selectEntry( false ,m_menuEntrySelected + 1 ) ;
			else
				_selectEntry( false, 0 ) ;
		}
		else if( InputManager.IsNewButtonPress( Buttons.LeftThumbstickLeft ) ||
	    	 InputManager.IsNewButtonPress( Buttons.DPadLeft ) )
		{	    	
			if( m_menuEntrySelected == 0 )
				_selectEntry( false , m_menuEntries.length - 1 ) ;
			else
				_selectEntry( false , m_menuEntrySelected - 1 ) ;
		} 
    } 
    
    /**
     * Selects the new block before unselecting the old one, and does nothing when _slot is already
     * selected, so repeated hover events cause no extra callbacks.
     */
    protected void  _selectEntry( boolean _tween, int _slot )
    {
    	//Change the entry selected by calling select and unselect callbacks for both entries.
    	if( m_menuEntrySelected != _slot  )
    	{
	    	m_menuEntrySelectedOld = m_menuEntrySelected ;
	    	m_menuEntrySelected    = _slot ;
	    	
	    	// Guards the array index, so an out-of-range slot still becomes the stored selection
	    	// but calls no select().
	    	if( m_menuEntrySelected >= 0 && m_menuEntrySelected < m_menuEntries.length )
	    	{
	    		m_menuEntries[m_menuEntrySelected].select() ;
	    		m_barMain.setText( TextDataBase.Instance().getText( m_menuEntriesTextsId[m_menuEntrySelected]) ) ;
	    	}
	    	
	    	if( m_menuEntrySelectedOld != m_menuEntrySelected )
	    	{
	    		if( m_menuEntrySelectedOld >= 0 && m_menuEntrySelectedOld < m_menuEntries.length )
	    			m_menuEntries[m_menuEntrySelectedOld].unselect() ;
	    	}
    	}
    }    
}
