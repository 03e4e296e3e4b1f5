package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.FileManager;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.Util.LevelItem;
import SSS.Util.LevelItemAttribs;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class OnlineLevelBrowsingState extends TemplateGameMenu
{
	public enum eLoadAction
	{
		None,
		Upload,
		SaveFinishedLevelContentDat,
		CommunityLevelDone,
		AutoLaunchLevel,
		ErrorTryToLoadLevelFromFuture,
		UploadAfterScreenshot,
	}
	// FINISHED LEVELS
	static ArrayList<String> m_finishedLevels = new ArrayList<String>(20);
	static HashMap<String, LevelItemAttribs> m_finishedLevelsAttribs = new HashMap<String, LevelItemAttribs>(20);

	eLoadAction m_action = eLoadAction.None;
	
	protected void _saveDoneLevelAttribs()
	{
		if(m_action == eLoadAction.CommunityLevelDone) 
		{
			String lastPlayedLevelName = GameVars.LastCommunityPlayedLevelArchiveName();
			if(false == m_finishedLevels.contains(lastPlayedLevelName))
			{
				m_finishedLevels.add(GameVars.LastCommunityPlayedLevelArchiveName());
				FileManager.Instance().writeCommaSeparatedValue("Community/CommunityLevels/_Done", m_finishedLevels);
			}
			
			if(null != lastPlayedLevelName)
			{
				LevelItemAttribs levelAttribs = m_finishedLevelsAttribs.get(lastPlayedLevelName);
				LevelItem levelItem = _linearSearchLevelItem(lastPlayedLevelName);
				if((null != levelItem) && (levelItem.LevelFileName().startsWith(lastPlayedLevelName)))
				{	
					boolean bRefreshAttribs = false;
					
					if((levelItem.hasCustomChest()) && (true == GameVars.LastCommunityPlayedLevelBTMChestFound()))
					{
						if(( null == levelAttribs ) || ( false == levelAttribs.customChest() ) )
						{
							bRefreshAttribs = true;
							levelItem.customChestFound(true);
						}
					}
					// Workshop levels take the par value that was requested
					
					if (levelItem.IsWorkshop()) 
					{
						if(levelItem.par() != GameVars.LastCommunityPlayedParRequestedValue())
						{
							if (GameVars.LastCommunityPlayedParRequestedValue() >= 0) {
								levelItem.par(GameVars.LastCommunityPlayedParRequestedValue());
							}
						}
					}
					
					if(levelItem.par() != 0)
					{
						// PAR - BEST PAR update
						if ((GameVars.LastCommunityPlayedLevelParValue() >= levelItem.par()) && (GameVars.LastCommunityPlayedLevelParValue() > levelItem.bestPar()))
						{
							if(null == levelAttribs || levelAttribs.par() <= GameVars.LastCommunityPlayedLevelParValue())
							{
								bRefreshAttribs = true;
								levelItem.bestPar(GameVars.LastCommunityPlayedLevelParValue());
							}
						}
					}

					if(bRefreshAttribs)
					{
						levelAttribs = m_finishedLevelsAttribs.get(lastPlayedLevelName);
						if(null == levelAttribs)
						{
							levelAttribs = new LevelItemAttribs(
									GameVars.LastCommunityPlayedLevelParValue(),
									GameVars.LastCommunityPlayedLevelBTMChestFound(),
									GameVars.LastCommunityPlayedParRequestedValue()); 
							m_finishedLevelsAttribs.put(lastPlayedLevelName, levelAttribs);
						}
						else
						{
							if(false == levelAttribs.customChest())
							{
								levelAttribs.customChest( GameVars.LastCommunityPlayedLevelBTMChestFound() );
							}
							if(levelAttribs.par() < GameVars.LastCommunityPlayedLevelParValue())
							{
								levelAttribs.par( GameVars.LastCommunityPlayedLevelParValue() );
							}
							levelAttribs.parRequested( GameVars.LastCommunityPlayedParRequestedValue() );
						}
						_writeDoneLevelAttribs();
					}
	 
					GameVars.LastCommunityPlayedParRequestedValue(-1);
					GameVars.LastCommunityPlayedLevelParValue(0);
					GameVars.LastCommunityPlayedLevelBTMChestFound(false);
				} 
			}
		}
		else
		{
			FileManager.Instance().readCommaSeparatedValue("Community/CommunityLevels/_Done", m_finishedLevels, true);
			_recoverDoneLevelAttribs();
		}
	}
	
	protected void _cleanLevelSavedLocally()
	{
		if ((null == m_levelSaveLocally) ||
			(m_levelSaveLocally.size() <= 0) ||
			(null == m_levelNames) ||
			(m_levelNames.size() <= 0)) return;

		for (int i = 0; i < m_levelSaveLocally.size(); i++)
		{
			LevelItem levelItem = (LevelItem)m_levelSaveLocally.get(i);
			if (!m_levelNames.contains(levelItem))
			{
				if (!FileManager.Instance().deleteFile("/Community/CommunityLevels/" + levelItem.LevelFileName()))
				{
					System.out.println("Suppressing level fail: " + levelItem.LevelFileName());
				}
				m_levelSaveLocally.remove(levelItem);
				--i;
			}
		}
	}

	protected boolean _dirtyContains(ArrayList<LevelItem> _listToSearch, LevelItem _levelItem)
	{
		_levelItem.LevelFileName().contains("100 TNT");
		for (int i = 0; i < _listToSearch.size(); i++)
		{
			LevelItem levelItem = (LevelItem)_listToSearch.get(i);
			levelItem.LevelFileName().contains("100 TNT");

			if (_levelItem.compareTo(levelItem) == 0)
			{
				return true;
			}
		}
		return false;
	}

	protected void _writeDoneLevelAttribs()
	{
		ArrayList<String> listToFill = new ArrayList<String>(20);
		   for (Map.Entry<String, LevelItemAttribs> entry: m_finishedLevelsAttribs.entrySet() ){
			   String key = (String)entry.getKey();
			   LevelItemAttribs itemAttribs = (LevelItemAttribs)entry.getValue();
		   
			key += "|" + (itemAttribs.customChest() ? "1" : "0");
			key += "|" + itemAttribs.par();
			key += "|" + itemAttribs.parRequested();
			listToFill.add( key );
		}
		FileManager.Instance().writeCommaSeparatedValue("Community/CommunityLevels/_DoneAttribs", listToFill);
	}

	protected void _recoverDoneLevelAttribs()
	{
		if ( m_finishedLevelsAttribs.size() == 0 )
		{
			ArrayList<String> listToFill = new ArrayList<String>(20);
			FileManager.Instance().readCommaSeparatedValue("Community/CommunityLevels/_DoneAttribs", listToFill, true);
					
			for ( int i = 0; i < listToFill.size(); ++i )
			{
				String data = listToFill.get(i);
				String[] arrayDatas = data.split("\\|");
				// levelName|customChestfound?|parvalue
				// levelName|customChestfound?|parvalue|parRequestedvalue
				if ( ( null != arrayDatas ) && ( arrayDatas.length > 2 ) )
				{
					String levelName = arrayDatas[0];
					String customChestFound = arrayDatas[1];
					String bestParStr = arrayDatas[2];
					String parRequestedStr = "-1";
					if ( arrayDatas.length > 3 )
					{
						parRequestedStr = arrayDatas[3];
					}
					
					m_finishedLevelsAttribs.put( levelName, 
							new LevelItemAttribs(
									Integer.parseInt( bestParStr ), 
									Integer.parseInt( customChestFound ) > 0 ? true : false,
									Integer.parseInt(parRequestedStr) ) );
				}
			}
		}
	}

	protected void _buildAskUI()
	{
		float offsety = -60;
		float percYAnswer = 0.55f;
		m_backgroundQuestion = new FlxSprite();
		m_backgroundQuestion.createGraphic(FlxG.width, FlxG.height,
				Color.Black());
		m_backgroundQuestion.scrollFactor = Vector2.Zero();
		m_backgroundQuestion.alpha(0.8f);
		m_backgroundQuestion.visible = false;
		add(m_backgroundQuestion);

		m_txtAskQuestion = new FlxText(0, 0, FlxG.width);
		m_txtAskQuestion.alignment = FlxText.FlxJustification.Center;
		m_txtAskQuestion.color(Color.YellowSub());
		m_txtAskQuestion.scale(3f);
		m_txtAskQuestion.y = FlxG.height * 0.5f + offsety;
		m_txtAskQuestion.text("Sample question?");
		m_txtAskQuestion.visible = false;
		add(m_txtAskQuestion);

		m_backgroundAnwser = new FlxSprite();
		m_backgroundAnwser.createGraphic((int) (FlxG.width * 0.5f), 30,
				Color.Gray());
		m_backgroundAnwser.scrollFactor = Vector2.Zero();
		m_backgroundAnwser.x = FlxG.width * 0.5f - m_backgroundAnwser.width * 0.5f;
		m_backgroundAnwser.y = FlxG.height * percYAnswer + offsety;
		m_backgroundAnwser.visible = false;
		add(m_backgroundAnwser);

		m_txtAnwser = new FlxText(0, 0, FlxG.width);
		m_txtAnwser.alignment = FlxText.FlxJustification.Center;
		m_txtAnwser.color(Color.White());
		m_txtAnwser.scale(2f);
		m_txtAnwser.y = FlxG.height * percYAnswer + offsety;
		m_txtAnwser.text("Sample answer");
		m_txtAnwser.visible = false;
		add(m_txtAnwser);

		_buildIcons();
	}

	boolean m_bAskThingTriggered = false;
	boolean m_bAskThing = false;
	eAskStuffType m_askedType;
	FlxSprite m_backgroundQuestion;
	FlxSprite m_backgroundAnwser;
	FlxText m_txtAskQuestion;
	FlxText m_txtAnwser;
	enum eAskStuffType
	{
		eAskStuffType_None,
		eAskStuffType_LevelName,
		eAskStuffType_Search,
		eAskStuffType_RequirePlay,
		eAskStuffType_Report,
		eAskStuffType_LevelSubmitted,
		eAskStuffType_LevelSubmittedFailed,
		eAskStuffType_Rate,
		eAskStuffType_UserNameBeforeUpload,
		eAskStuffType_LevelFromTheFuture, // error message
		eAskStuffType_DeleteCreation,
		eAskStuffType_DuplicateCreation,
		eAskStuffType_ShowLevelInWorkshop,
		eAskStuffType_ShowGameWorkshop,
		eAskStuffType_RequireScreenshot,
	}

	protected void _makeQuestionAppear(String _question, boolean _bTweenApparition, String _subFakeAwnserOrNil)
	{
		m_txtAskQuestion.text(_question);
		m_backgroundQuestion.visible = true;
		m_txtAskQuestion.visible = true;

		if (null != _subFakeAwnserOrNil && _subFakeAwnserOrNil.length() > 0)
		{
			// a given answer is shown as plain text, without the answer field
			m_backgroundAnwser.visible = false;
			m_txtAnwser.text(_subFakeAwnserOrNil);
		}
		else
		{
			m_backgroundAnwser.visible = true;
			m_txtAnwser.text("");
		}
		m_txtAnwser.visible = true;

		float alpha = _bTweenApparition ? 0.0f : 1.0f;
		m_backgroundQuestion.alpha(alpha);
		m_txtAskQuestion.alpha(alpha);
		m_backgroundAnwser.alpha(alpha);
		m_txtAnwser.alpha(alpha);

		if (_bTweenApparition)
		{
			m_tweenManager.RemoveTweenable(m_backgroundQuestion);
			m_tweenManager.RemoveTweenable(m_txtAskQuestion);
			m_tweenManager.RemoveTweenable(m_backgroundAnwser);
			m_tweenManager.RemoveTweenable(m_txtAnwser);

			float timeFade = 0.25f;

			// backgrounds fading in
			m_tweenManager.ToAlpha((Tweenable) m_backgroundQuestion, 0.8f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
			m_tweenManager.ToAlpha((Tweenable) m_txtAskQuestion, 1.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);

			m_tweenManager.ToAlpha((Tweenable) m_backgroundAnwser, 1.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
			m_tweenManager.ToAlpha((Tweenable) m_txtAnwser, 1.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
		}
	}

	protected void _reEnableMenuInputs()
	{
		m_askedType = eAskStuffType.eAskStuffType_None;
		m_bAskThing = false;
		m_bAskThingTriggered = false;
		_templateAllowIconListening(true);
	}

	protected void _makeQuestionDisappear(boolean _bTween)
	{
		m_askedType = eAskStuffType.eAskStuffType_None;
		m_bAskThing = false;
		m_bAskThingTriggered = false;

		float alpha = _bTween ? 1.0f : 0.0f;

		if (_bTween == true)
		{
			m_tweenManager.RemoveTweenable(m_backgroundQuestion);
			m_tweenManager.RemoveTweenable(m_txtAskQuestion);
			m_tweenManager.RemoveTweenable(m_backgroundAnwser);
			m_tweenManager.RemoveTweenable(m_txtAnwser);

			float timeFade = 0.25f;

			// backgrounds fading out
			m_tweenManager.ToAlpha((Tweenable) m_backgroundQuestion, 0.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
			m_tweenManager.ToAlpha((Tweenable) m_txtAskQuestion, 0.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);

			m_tweenManager.ToAlpha((Tweenable) m_backgroundAnwser, 0.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
			m_tweenManager.ToAlpha((Tweenable) m_txtAnwser, 0.0f, timeFade, TweenManager.EaseType.EASE_INOUTSIN, 0.0f, (CallbackSimple) null);
		}
		else
		{
			m_backgroundQuestion.alpha(alpha);
			m_txtAskQuestion.alpha(alpha);
			m_backgroundAnwser.alpha(alpha);
			m_txtAnwser.alpha(alpha);
		}
	}

	
	static int NumEntriesMaxPerPage = 5;
	int m_idPage = 0;
	ArrayList<LevelItem> m_levelNames;
	ArrayList<LevelItem> m_levelSaveLocally;
	static ArrayList<LevelItem> m_levelWorkshop;
	boolean m_bOnlineBrowsing = false;
	boolean m_bLoadingStuff = false;
	
	protected void _initInfos(int _idPageOrZero, int _idEntryOrZero)
	{
		m_idPage = _idPageOrZero > 0 ? _idPageOrZero : 1;
		_computeNumPage();
		_updateEntriesInfoAndVisibility();
		_updatePageInfo();

		_selectEntry(_idEntryOrZero > 0 ? _idEntryOrZero : 0);
	}
	
	protected void _repositionnateCursorOnlastKnownEntry(boolean _bRepositionnateOnLastKnown)
	{
		ArrayList<LevelItem> listToSearch = null;
		if (_isWorkshopTabSelected())
		{
			listToSearch = m_levelWorkshop;
		}
		else
		{
			listToSearch = m_levelNames;
		}
		if (null == listToSearch)
		{
			return;
		}
		if (listToSearch.size() == 0) return;

		{
			LevelItem curLI = null;
			String curName = null;
			int index = 0;
			int page = 0;
			if (_bRepositionnateOnLastKnown)
			{
				if (m_bOnlineBrowsing)
				{
					curName = GameVars.LastCommunityPlayedLevelArchiveName() + ".btm";
				}
				else
				{
					curName = GameVars.LastCommunityEditLevelFolderName();
				}

				if (null != curName && curName.length() > 0)
				{
					for(LevelItem levelItem : listToSearch)
					{
						if (levelItem.LevelFileName().equals(curName))
						{
							curLI = levelItem;
							break;
						}
						++index;
					}
				}
			}
			if (null == curLI) index = 0;
			if (index >= 0)
			{
				page = index / NumEntriesMaxPerPage +1;
				index = index % NumEntriesMaxPerPage;
			}
			// hard reset
			_initInfos(page, index);
			_updateEntriesInfoAndVisibility();
			_updateCursorPos();
		}
	}

	protected void _onUploadDone()
	{
		m_bLoadingStuff = false;
		_repositionnateCursorOnlastKnownEntry(true);
		
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_LevelSubmitted);
	}
	protected void _onUploadFailed()
	{
		m_bLoadingStuff = false;

		_repositionnateCursorOnlastKnownEntry(true);
		
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_LevelSubmittedFailed);
	}
	protected void _onUploadFail()
	{
		m_bLoadingStuff = false;
		_tweenLogoOff();
	}
	protected void _onUploadLevelNeedToBePlayed()
	{
		m_bLoadingStuff = false;
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_RequirePlay);
	}
	protected void _onUploadLevelNeedToBeScreenshoted()
	{
		m_bLoadingStuff = false;
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_RequireScreenshot);
	}

	protected void _checkLevelErrorMessage()
	{
		if (m_action == eLoadAction.ErrorTryToLoadLevelFromFuture)
		{
			_triggerAsk(eAskStuffType.eAskStuffType_LevelFromTheFuture);
		}
	}
};
