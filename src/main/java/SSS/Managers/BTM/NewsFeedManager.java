/*
 * Shows a rotating news ticker near the bottom of the screen. build creates two headline slots and
 * two counter slots, then starts a background thread that fetches the news list through
 * FileManager.phpCall. When the fetch ends, the thread raises m_bDoTextInit, and the next update
 * call shows the first item and starts the timed rotation. Each rotation cross-fades from the
 * visible slot to the other one. update must run every frame because it counts the delay and also
 * drives the fade tweens.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.Events.CallbackSimple;
import SSS.Managers.FileManager;
import SSS.Tween.TweenManager;
import SSS.Util.MultipleLinesText;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;

public class NewsFeedManager {

	ArrayList<String> m_news;
	/**
	 * Static, so the position in the list is shared by all instances and survives a rebuild.
	 */
	static int m_currentNewsId = 0;
	
	/**
	 * Kept so destroy can reach the fetch thread.
	 */
	Thread m_phpInvoker = null;
	
	/**
	 * Two slots let one text fade out while the other fades in; index i of both arrays forms a
	 * headline and counter pair.
	 */
	MultipleLinesText[] m_newsTexts;
	MultipleLinesText[] m_newsTextsCounter;
	
	
	int m_currentTextId = 0;
	TweenManager m_tween;
	
	float FadeTime = 0.5f;
	/**
	 * Seconds each item stays on screen; a positive value in the fetched response replaces it.
	 */
	float m_delayBetweenNews = 4.0f;
	float m_timeElapsed = 0.0f;
	
	/**
	 * Raised by the fetch thread once m_news is built, and consumed by update on the game thread.
	 */
	boolean    m_bDoTextInit = false;
	boolean m_bReadyToDisplay = false;
	
	public void build(FlxGroup _layer) {
		// Create text sprites
		m_newsTexts = new MultipleLinesText[2];
    	m_newsTextsCounter = new MultipleLinesText[m_newsTexts.length];
        for (int i = 0; i < m_newsTexts.length; i++) {
            MultipleLinesText text = new MultipleLinesText();
            // The headline is centered at 95% of screen height and its counter at 98%, just below
            // it.
            text.initAttributes("", Color.White(),FlxG.width * 0.5f, FlxG.height* 0.95f, 1.1f,1f, 1.2f);
            m_newsTexts[i] = text;
            _layer.add(text);
            
            MultipleLinesText textSub = new MultipleLinesText();
            textSub.initAttributes("", Color.White(),FlxG.width * 0.5f, FlxG.height* 0.98f, 1.0f, 1f, 1.2f);
            m_newsTextsCounter[i] = textSub;
            _layer.add(textSub);
        	
        }
    	// Set up tweens
    	m_tween = new TweenManager();
        // The fetch runs off the game thread so the network call does not stall frames.
        _initializeThreaded();
	}

	protected void _initializeThreaded() {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				_buildInfoList();	
				m_bDoTextInit = true;
			}
		};
		m_phpInvoker = new Thread(r);
		m_phpInvoker.start();
	}
	
	protected void _initializeNextText() {
		// The list is still unfetched, or the response held no items.
		if (m_news == null)
			return;
			
		// Hide previous text and show new text
    	int previousId = m_currentTextId;
    	m_currentTextId++;
    	// With two slots the index toggles 0, 1, 0, so previousId always differs from the new slot
    	// and the cross-fade runs on every call.
    	if (m_currentTextId >= m_newsTexts.length)
    		m_currentTextId = 0;
    	// Keeps the static index in range when a new list is shorter than the previous one.
    	if (m_currentNewsId >= m_news.size())
    		m_currentNewsId = 0;

    	if (previousId != m_currentTextId){
	    	// Stops any unfinished fade before the start alphas are forced.
	    	m_tween.Clear();
	    	m_newsTexts[previousId].alpha(1.0f);
	    	m_newsTexts[m_currentTextId].alpha(0.0f);
	    	m_newsTexts[m_currentTextId].changeText(m_news.get(m_currentNewsId));
	    	m_tween.ToAlpha(m_newsTexts[previousId], 0.0f, FadeTime, TweenManager.EaseType.EASE_INSIN, 0.0f, (CallbackSimple) null);
	    	m_tween.ToAlpha(m_newsTexts[m_currentTextId], 1.0f, FadeTime, TweenManager.EaseType.EASE_INSIN, 0.0f, (CallbackSimple) null);
	    	
	    	m_newsTextsCounter[previousId].alpha(1.0f);
	    	m_newsTextsCounter[m_currentTextId].alpha(0.0f);
	    	// The counter is one-based: with three items and m_currentNewsId at 0 it reads
	    	// "(1/3)".
	    	m_newsTextsCounter[m_currentTextId].changeText("(" + (m_currentNewsId + 1) + "/" + m_news.size() + ")");
	    	m_tween.ToAlpha(m_newsTextsCounter[previousId], 0.0f, FadeTime, TweenManager.EaseType.EASE_INSIN, 0.0f, (CallbackSimple) null);
	    	m_tween.ToAlpha(m_newsTextsCounter[m_currentTextId], 1.0f, FadeTime, TweenManager.EaseType.EASE_INSIN, 0.0f, (CallbackSimple) null);
    	}
    	
    	// Moves to the item shown next time; with three items the index goes 0, 1, 2 and then back
    	// to 0.
    	m_currentNewsId++;
    	if (m_currentNewsId >= m_news.size())
    		m_currentNewsId = 0;
		
	}
	
	protected void _buildInfoList() {

		String languageId = TextDataBase.Instance().LangageId();
        // Expected reply is an optional delay, a '#', then items separated by '|'.
        String phpRestult = FileManager.Instance().phpCall("getBTM_News", "?lang=" + languageId);
        
        // Reset infos
        m_news = null;
        // Then interpret the result
        if (phpRestult != null && phpRestult.length() > 0) {
        	// Construct the news by searching for delimiters
        	String[] tweakAndInfos = phpRestult.split("\\#");
        	if (tweakAndInfos != null && tweakAndInfos.length > 0){
        		// With a single part the whole reply is the item list; with two or more parts, for
        		// example "6.5#A|B", the delay is 6.5 and the items are A and B, and any further
        		// parts are ignored.
        		String tweak = tweakAndInfos.length == 1 ? null : tweakAndInfos[0];
        		String info = tweakAndInfos.length == 1 ? tweakAndInfos[0] : tweakAndInfos[1];
        		
        		// Get the news
        		String[] infos = info.split("\\|");
        		if (infos != null && infos.length > 0) {
        			m_news = new ArrayList<String>(infos.length);
        			for (int i = 0; i < infos.length; i++) {
        				// Empty entries, such as the middle one in "A||B", are skipped.
        				if (infos[i] != null && infos[i].length() > 0) {
        					m_news.add(infos[i]);
        				}
        			}
        		}
        		// Get the tweaks
        		if (tweak != null && tweak.length() > 0) {
        			// A delay that fails to parse or is not positive leaves the current delay in
        			// place.
        			try {
						float delay = Float.parseFloat(tweak);
						if (delay > 0.0f)
							m_delayBetweenNews = delay;
					} catch (Exception e) {
					}
        		}
        	}
        }
        // Protect from a 0 sized array
        if (m_news != null && m_news.size() == 0)
        	m_news = null;
	}
	
	public void update() {
		// The first pass after the fetch shows an item at once, without waiting for the delay.
		if (m_bDoTextInit) {
			_initializeNextText();
			m_bDoTextInit = false;
			m_bReadyToDisplay = true;
		}else if (m_bReadyToDisplay) {
	    	m_timeElapsed += FlxG.elapsed; 
	    	// Elapsed time resets to zero rather than carrying over the excess, so each item shows
	    	// at least the full delay.
	    	if (m_timeElapsed > m_delayBetweenNews){
	    		m_timeElapsed = 0.0f;
	    		_initializeNextText();
	    	}
	    	m_tween.update();
		}
	}

	public void destroy() {
		// Requests interruption of the fetch thread and drops the reference.
		if (m_phpInvoker != null) {
			m_phpInvoker.interrupt();
			m_phpInvoker = null;
		}
	}

}
