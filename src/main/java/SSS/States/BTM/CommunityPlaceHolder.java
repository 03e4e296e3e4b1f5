/*
 * A placeholder menu screen: black backdrop, the "menu01" music, the template frame and corner
 * icons, a large yellow "Ooops" title and a centred multi-line localised message. Return and
 * Select both go to the main menu. update also switches to LauncherState once m_bDone is set
 * through _splashDone.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.Tween.TweenManager;
import SSS.Util.MultipleLinesText;

import org.caltavik.FlxG;
import org.caltavik.FlxText;

public class CommunityPlaceHolder extends TemplateGameMenu
{
	
	FlxText m_Disclamer;
	MultipleLinesText m_DisclamerContent;
	TweenManager m_tweenManager;
	
	boolean m_bDone=false;
	
	static float PercTitleH=0.2f;
	static float PercTextH=0.5f;
	static float Duration=10.0f;
	static String MessageContent="TXT_PLACEHOLDER_COMMUNITY";
	
	@Override public void create()
	{
    	// The back colour is set before _build runs the template's create.
    	FlxG.backColor=Color.Black();
    	
    	_build();
	}
	
	protected void _build()
	{
		super.create();
	
		MusicManager.Instance().playTracks("menu01",null,1.0f,false);
		
        _templateBuildBackground();
        _templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
        _templateBuildCornerIcons(eButtonAction.Return, 
        						  eButtonAction.Select,
        						  eButtonAction.Buy);
        
        TextDataBase tdb = TextDataBase.Instance();
        _templateChangeIconsTexts(tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"), tdb.getText("TXT_BUY"));
        
		//**Build tweener
		m_tweenManager=new TweenManager();
		
		//**Build texts
		m_Disclamer=new FlxText(0,0,FlxG.width);
		m_Disclamer.text("Ooops");
		m_Disclamer.scale(5.0f);
		m_Disclamer.x=(FlxG.width*0.5f)-(m_Disclamer.width*0.5f);
		// The title is centred vertically on 20% of the screen height.
		m_Disclamer.y=(FlxG.height*PercTitleH)-(m_Disclamer.height*0.5f);
		m_Disclamer.color(Color.YellowSub());
		m_Disclamer.alpha(1.0f);
		
		m_DisclamerContent=new MultipleLinesText();
		m_DisclamerContent.Justification(FlxText.FlxJustification.Center);
		// The localised message under the TXT_PLACEHOLDER_COMMUNITY key is anchored at half the
		// screen width and at PercTextH (50%) of the screen height.
		m_DisclamerContent.initAttributes(TextDataBase.Instance().getText(MessageContent),
				  						  Color.White(),
				  						  FlxG.width*0.5f,
				  						  FlxG.height*PercTextH,
				  						  2.0f,
				  						  1.0f,
				  						  6.0f);
		
		//**Add texts to list
		add(m_Disclamer);
		add(m_DisclamerContent);
	}

	protected void _splashDone(Object _sender, Object _e)
	{
		m_bDone=true;
	}
	
	@Override public void destroy()
	{
		super.destroy();
	}


	@Override public void update()
	{
		super.update();
		
		// This class's own tween manager is only advanced here.
		m_tweenManager.update();
		
		if(m_bDone)
		{
	        FlxG.state(new LauncherState());
	        // Cleared right after the switch request so the transition is requested only once.
	        m_bDone=false;
		}
	}

	@Override protected void _onThanks()
	{
	}

	@Override protected void _onReturnPressed()
	{
		FlxG.state(new MenuMainState(false, false, false));
	}

	@Override protected void _onSelectPressed()
	{
		FlxG.state(new MenuMainState(false, false, false));
	}
}
