/*
 * Builds the community menu: one block for online creations and one for local creations, plus a
 * description bar, a title and a news feed. The constructor creates the NewsFeedManager; create
 * runs the template setup and then _build, which lays out the blocks, selects block 0 and builds
 * the feed. The feed is updated every frame, even after a block is confirmed, and is destroyed
 * after the template. Selection by stick, d-pad or mouse wraps around and rewrites the description
 * bar, and m_bValidating stops navigation once a block is confirmed.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;

import SSS.Managers.BTM.NewsFeedManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;

import org.caltavik.FlxG;
import org.caltavik.FlxText;

import precompiler.MACRO;

public class MenuCommunityState extends TemplateGameMenu
{   
	static float		DistBetweenChpaterBlocks	= 300		;
	static float		ChapterBlocksPercY			= 0.45f		;
	static float		BarMainPercX				= 0.5f		;
	static float		BarMainPercY				= 0.8f		;
	static float		TitlePercY					= 0.1f		;
	static float		TitleScale					= 3.0f		;
	static float		SecretTextPercY				= 0.95f		;
	static float		SecretTextScale				= 1.5f		;
	
	/**
	 * Parallel arrays: index i gives block i its entry type, flag, animation and description text
	 * id, so each array needs at least as many elements as m_menuEntriesFlags.
	 */
	static 	MainMenuEntry.eType[]	m_menuEntriesType	=	{  MainMenuEntry.eType.GameModeOnlineLevel,MainMenuEntry.eType.GameModeLocalLevel       }; 
	static 	String[]		m_menuEntriesFlags			=	{ "CommunityContent","UserContent"                        };
	static 	String[]		m_menuEntriesAnim			=	{ "big2"			,"big1" 		                      };
	static 	String[]		m_menuEntriesTextsId		= { "TXT_ONLINE_CREATIONS"  ,"TXT_MY_CREATIONS"               };
	
	NewsFeedManager			m_newsFeed					;
	
	SssGroup				m_layer						;
	MainMenuEntry[]			m_menuEntries				;	
	MainMenuEntry			m_barMain					;
	FlxText					m_txtTitle					;

	int						m_menuEntrySelectedOld 		= 0	;
	/**
	 * Starts at -1 so the initial _selectEntry(false, 0) passes the change check and selects block
	 * 0.
	 */
	int						m_menuEntrySelected 		= -1 ;
	boolean					m_bValidating				= false ;	
	
	
	public MenuCommunityState( ) 
	{
		m_newsFeed = new NewsFeedManager() ;
	}
	

	@Override
	public void create()
    {
		super.create() ;		

		_build( ) ;
    }
    
    
    protected void _build()
    {    		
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

        m_layer = new SssGroup(  ) 		;
        this.add( m_layer )							;
    	
    	m_menuEntries = new MainMenuEntry[m_menuEntriesFlags.length] 				;
    	// Centres the row for any block count: with 2 blocks, (2 - 1) / 2.0 * 300 = 150, so the
    	// blocks sit at width/2 - 150 and width/2 + 150.
    	float centerx = FlxG.width * 0.5f - (m_menuEntries.length - 1 ) / 2.0f * DistBetweenChpaterBlocks ;
    	float centery = FlxG.height * ChapterBlocksPercY ;
        for( int i = 0 ; i < m_menuEntriesFlags.length ; ++i  )
        {
        	m_menuEntries[i] = new MainMenuEntry( i,m_layer, m_tweenManager, m_menuEntriesType[i], null, m_menuEntriesFlags[i], m_menuEntriesAnim[i] ) ;
        	m_menuEntries[i].positionateAt( centerx,centery ) ;    
        	
        	centerx += DistBetweenChpaterBlocks ;
        }
    	_templateWatchEntries(m_menuEntries ) ;
    	
        //Description of the game mode.
        m_barMain = new MainMenuEntry( 0, m_layer, m_tweenManager, MainMenuEntry.eType.GameModeDesc, null, null, null ) ;
        // Built before _selectEntry is called, because selection writes into this bar.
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
        
        //Build the news feed.
        m_newsFeed.build( defaultGroup ) ;
    }
    
    @Override
    public void destroy()
    {
    	super.destroy() ;        
    	// The feed is torn down after the template's own cleanup.
    	m_newsFeed.destroy() ;
    }

    @Override
    public void update()
    {
    	super.update() ;

    	// Updated before the m_bValidating check, so the feed keeps running after a confirm.
    	m_newsFeed.update() ;  	
    	
    	if( !m_bValidating )
    	{
	        //handling
    		_leftStickHandling( ) ;
	    	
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
    	//Just pretend select has been pressed.
    	_onSelectPressed() ;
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
    	// Ignores presses until MinTimeInState has passed; the latch stops confirm() from running
    	// a second time.
    	if( !m_bValidating && m_timeInState > MinTimeInState )
    	{
    		m_bValidating = true ;
    		m_menuEntries[m_menuEntrySelected].confirm( ) ;
    	}
    }
    
    protected void  _leftStickHandling()
    {
		if( InputManager.IsNewButtonPress( Buttons.LeftThumbstickRight ) ||
	    	 InputManager.IsNewButtonPress( Buttons.DPadRight ) )
		{
			// Wraps around: with two blocks, right from 1 goes to 0 and left from 0 goes to 1.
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
     * When _slot differs from the current selection, selects the new block, writes its
     * description, and then unselects the previous block if that index is valid.
     */
    protected void  _selectEntry( boolean _tween, int _slot )
    {
    	//Change the entry selected by calling select and unselect callbacks for both entries.
    	if( m_menuEntrySelected != _slot  )
    	{
	    	m_menuEntrySelectedOld = m_menuEntrySelected ;
	    	m_menuEntrySelected    = _slot ;
	    	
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
