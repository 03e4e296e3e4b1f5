/*
 * Tracks the game's achievements against an external game API. buildAchievements registers every
 * achievement ID, copies the API's unlocked state into local records and zeroes the raster
 * counters; it must run before the query, unlock and raster methods, which read maps that start
 * null. Gameplay code bumps rasters and queues achievements either as deferred or for the next
 * frame. gatherAchievementDeferred unlocks the deferred ones after a session and checks
 * level-specific conditions, while update unlocks the next-frame queue.
 * saveLoadTimeCheckSaveBasedAchievments re-derives progress-based achievements from saved level
 * group counts.
 */
package SSS.Managers.BTM;

import SSS.API.GameAPI;
import SSS.API.GameAPIManager;
import SSS.Actor;
import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.Level;
import SSS.Managers.LoginManager;
import SSS.Stats.Achievement;

import java.util.ArrayList;
import java.util.HashMap;

import precompiler.MACRO;

public class AchievementManager
{
	/**
	 * IDs of the three BTMs that must all be done in the main group for ACH_FRENCH_TOUCH. The list
	 * is filled by an instance initializer of an anonymous ArrayList subclass, which is why it
	 * carries a serialVersionUID.
	 */
	public static ArrayList<String>ACH_FrenchConnexionBTM = new ArrayList<String>()
	{
		private static final long serialVersionUID = 1L;
	{
		add("pixel");
		add("oneeye");
		add("rayman");
	}};
	
	/**
	 * Same pattern, listing the three BTMs checked for ACH_B_T_M.
	 */
	public static ArrayList<String>ACH_B_T_M = new ArrayList<String>()
	{
		private static final long serialVersionUID = 1L;
	{
		add("boulderdash");
		add("tetris");
		add("minecraft");
	}};
	
	/**
	 * Local records keyed by achievement ID. The map is null until _buildBTMAchievements runs, and
	 * unlockAchievement never sends an ID that is absent from it to the API.
	 */
	HashMap<String, Achievement> m_achievements = null;
	/**
	 * IDs earned during a gameplay session, with duplicates skipped on insert.
	 * resetAchievementDeferred empties this list whether or not gatherAchievementDeferred has
	 * unlocked them.
	 */
	ArrayList<String> m_deferredAchievements = new ArrayList<String>(20);
	/**
	 * IDs to unlock at the start of the next update call; duplicates are also skipped on insert.
	 */
	ArrayList<String> m_nextFrameAchievements = new ArrayList<String>(20);
	
	// actual rasters values
	HashMap<String, Integer> m_rasters = null;
	
	GameAPI m_api = null;	
	
	/**
	 * Friendly names of main-adventure levels still needed for ACH_80s. The list is built lazily
	 * on the first check and shrinks as levels finish.
	 */
	ArrayList<String> m_the80sLevelList = null;
	/**
	 * Set only when ACH_80s was still locked at build time, and cleared once the pending list
	 * empties.
	 */
	boolean m_bCheck80sAch = false;
	
	////////////////////////////////////////////////////////////////////////////////////////
	// static instance handling
	////////////////////////////////////////////////////////////////////////////////////////	
	static AchievementManager m_Instance = null;
	
	/**
	 * Creates the single instance on the first call. Construction fetches the API, so the API
	 * manager must be ready by then.
	 */
	public static AchievementManager Instance()
	{
		if(m_Instance == null)
		{
			m_Instance = new AchievementManager();
		}		
		
		return m_Instance;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	// constructor 
	////////////////////////////////////////////////////////////////////////////////////////
	
	AchievementManager()
	{
		m_api = GameAPIManager.GameAPI();
	}
	
	/**
	 * Called once per frame: it unlocks the queued next-frame IDs before the API processes its
	 * frame. The queue is then emptied, so each ID is sent once.
	 */
	public void update()
	{
		// validate achievement unlocked on next frame
		if(m_nextFrameAchievements.size() > 0)
		{
			for(String ach : m_nextFrameAchievements)
			{
				unlockAchievement(ach);
			}
			
			m_nextFrameAchievements.clear();
		}
		
		m_api.UpdateFrame();
	}
	
	/**
	 * Returns the cached Validated flag, or false for unknown IDs. m_achievements must already be
	 * built.
	 */
	public boolean isAchievementUnlocked(String _ID)
	{
		if(m_achievements.containsKey(_ID))
		{
			return m_achievements.get(_ID).Validated();
		}
		
		return false;
	}
	
	/**
	 * Queues an ID for the next update; a repeated request before then is ignored.
	 */
	public void unlockAchievementNextFrame(String _ID)
	{
		if(!m_nextFrameAchievements.contains(_ID))
		{
			m_nextFrameAchievements.add(_ID);
		}
	}
	
	/**
	 * Forwards the ID to the API only when it is a registered achievement whose local record is
	 * not yet validated. Before buildAchievements runs, nothing happens.
	 */
	public void unlockAchievement(String _ID)
	{
		if(m_achievements != null)
		{
			if(m_achievements.containsKey(_ID))
			{
				Achievement ach = m_achievements.get(_ID);
				if(!ach.Validated())
				{
					m_api.SetAchievement(_ID);
				}
			}
		}
	}
	
	public void buildAchievements()
	{		
		_buildBTMAchievements();
	}
	
	/**
	 * Registers each achievement with both flags false, then marks the ones the API already
	 * reports as achieved. Later checks therefore skip IDs the player already owns.
	 */
	protected void _buildBTMAchievements()
	{		
		ArrayList<Achievement> achievements = new ArrayList<Achievement>(20);
		m_achievements = new HashMap<String, Achievement>(20);

		// ACH_ONE_HUNDRED
		achievements.add(new Achievement("ACH_ONE_HUNDRED", false, false));
		
		// tetrobot 1.0
		achievements.add(new Achievement("ACH_TETROBOT_1_0", false, false));
		
		// tetrobot 1.1
		achievements.add(new Achievement("ACH_TETROBOT_1_1", false, false));
		
		// tetrobot 1.2
		achievements.add(new Achievement("ACH_TETROBOT_1_2", false, false));
		
		// first BTM
		achievements.add(new Achievement("ACH_FIRST_BTM", false, false));
		
		// 10 BTM
		achievements.add(new Achievement("ACH_10_BTM", false, false));
		
		// 20 BTM
		achievements.add(new Achievement("ACH_20_BTM", false, false));
		
		// 40 BTM
		achievements.add(new Achievement("ACH_40_BTM", false, false));
		
		// green star
		achievements.add(new Achievement("ACH_GREEN_STAR", false, false));
		
		// 10 stars
		achievements.add(new Achievement("ACH_10_STARS", false, false));
		
		// 20 stars
		achievements.add(new Achievement("ACH_20_STARS", false, false));
		
		// 40 Stars
		achievements.add(new Achievement("ACH_40_STARS", false, false));
		
		// firework
		achievements.add(new Achievement("ACH_FIREWORK", false, false));
		
		// thesandman
		achievements.add(new Achievement("ACH_SANDMAN", false, false));
		
		// collateral damage
		achievements.add(new Achievement("ACH_COLLATERAL_DAMAGE", false, false));
		
		// credits
		achievements.add(new Achievement("ACH_CREDITS", false, false));
		
		// tetris
		achievements.add(new Achievement("ACH_TETRIS", false, false));
		
		// nanoreset
		achievements.add(new Achievement("ACH_NANORESET", false, false));
		
		// 10 bonus
		achievements.add(new Achievement("ACH_10_BONUS", false, false));
		
		// 20 bonus (Real)
		achievements.add(new Achievement("ACH_20_BONUS_REAL", false, false));
		
		// kiss a slime
		achievements.add(new Achievement("ACH_KISS_A_SLIME", false, false));
		
		// squash Slime
		achievements.add(new Achievement("ACH_SQUASH_SLIME", false, false));
				
		// AAAAAAAA
		achievements.add(new Achievement("ACH_AAAAAA", false, false));
		
		// B.T.M.
		achievements.add(new Achievement("ACH_B_T_M", false, false));
		
		// French Touch
		achievements.add(new Achievement("ACH_FRENCH_TOUCH", false, false));
		
		// IJLOSTZ
		achievements.add(new Achievement("ACH_IJLOSTZ", false, false));
		
		// Finish the Game
		achievements.add(new Achievement("ACH_FINISH_GAME", false, false));
		
		// 80s
		achievements.add(new Achievement("ACH_80s", false, false));
		
		// CITIZEN
		achievements.add(new Achievement("ACH_CITIZEN", false, false));
		
		// PLAY TEST
		achievements.add(new Achievement("ACH_PLAYTEST", false, false));
		
		// GROUP
		achievements.add(new Achievement("ACH_GROUP", false, false));
		
		// CHOCOLATE
		achievements.add(new Achievement("ACH_CHOCOLATE", false, false));
		
		
		for(Achievement ach : achievements)
		{
			if(m_api.IsAchievementAchevied(ach.ID()))
			{
				ach.Validated(true);
			}
			
			m_achievements.put(ach.ID(), ach);
		}
		
		// build rasters
		m_rasters = new HashMap<String, Integer>(10);
		
		// Every known counter starts at zero; incrementRaster ignores any key not put here.
		_initRasters();
		
		// track the 80s achievement only while it is still locked
		if(!isAchievementUnlocked("ACH_80s"))
		{
			m_bCheck80sAch = true;
		}
	}
	
	/**
	 * Re-derives achievements that depend on saved progress rather than a single session:
	 * completion percentage, drill and line abilities, BTM and PAR counts, bonus levels done and
	 * the Chocolate group. Each check is guarded by isAchievementUnlocked, so repeated calls only
	 * send newly met ones.
	 */
	public void saveLoadTimeCheckSaveBasedAchievments()
	{
		// one hundred
		if(!isAchievementUnlocked("ACH_ONE_HUNDRED"))
		{
			// Completion is recomputed before it is read so the slot value is current; a value of
			// at least 100 unlocks.
			LoginManager.Instance().computeCurrentMainCompletion();
			
			float mainCompletion = LoginManager.Instance().getCurrentSlotMainCompletionValue();
			if(mainCompletion >= 100.0F)
			{
				Instance().unlockAchievement("ACH_ONE_HUNDRED");
			}

		}
		
		// tetrobot tier 0
		if(GameVars.PlayerCanDoLines() > 0)
		{			
			if(!isAchievementUnlocked("ACH_TETROBOT_1_0"))
			{
				Instance().unlockAchievement("ACH_TETROBOT_1_0");
			}
		}
		
		// tetrobot tier 1 & 2
		if(GameVars.MaxDrillableMatId() >= Actor.eActorMaterial.eActorMaterial_Iron.ordinal())
		{
			// tetrobot tier 1
			if(!isAchievementUnlocked("ACH_TETROBOT_1_1"))
			{
				// Tier 1 is queued rather than unlocked. It is only sent when
				// gatherAchievementDeferred runs, and it is dropped if resetAchievementDeferred
				// runs first. The test compares material ordinals against Iron's ordinal.
				Instance().unlockAchievementDeferred("ACH_TETROBOT_1_1");
			}
		}
	
		// This is a separate if rather than an else, so a save meeting both thresholds queues both
		// tiers.
		if(GameVars.MaxDrillableMatId() >= Actor.eActorMaterial.eActorMaterial_Jade.ordinal())
		{
			// tetrobot tier 2
			if(!isAchievementUnlocked("ACH_TETROBOT_1_2"))
			{
				Instance().unlockAchievementDeferred("ACH_TETROBOT_1_2");
			}
		}
		
		// MAIN AVENTURE			
		LevelGroup mainGroup = LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_AVENTURE_NAME);
		// Group lookups can return null; in that case every main-group achievement is skipped.
		if(mainGroup != null)
		{			
			// finish game
			if(!isAchievementUnlocked("ACH_FINISH_GAME"))
			{
				if(mainGroup.isLevelDone("THE LOCK"))
				{
					unlockAchievement("ACH_FINISH_GAME");
				}
			}
			
			// BTMs based achievements
			int numBTM = mainGroup.getBTMFoundNumber();
			
			// Thresholds are cumulative. With 25 BTMs found, ACH_FIRST_BTM, ACH_10_BTM and
			// ACH_20_BTM unlock while ACH_40_BTM stays locked.
			if(numBTM >= 1 && !isAchievementUnlocked("ACH_FIRST_BTM"))
			{
				unlockAchievement("ACH_FIRST_BTM");
			}
			
			if(numBTM >= 10 && !isAchievementUnlocked("ACH_10_BTM"))
			{
				unlockAchievement("ACH_10_BTM");
			}
			
			if(numBTM >= 20 && !isAchievementUnlocked("ACH_20_BTM"))
			{
				unlockAchievement("ACH_20_BTM");
			}
			
			if(numBTM >= 40 && !isAchievementUnlocked("ACH_40_BTM"))
			{
				unlockAchievement("ACH_40_BTM");
			}
			
			// "French Connexion" & "BTM"
			if(numBTM >= 3)
			{								
				// Both sets hold three BTMs, so fewer than three found can never complete either
				// one; hasBTMdone then checks the specific IDs.
				if(!isAchievementUnlocked("ACH_FRENCH_TOUCH"))
				{
					if(mainGroup.hasBTMdone(ACH_FrenchConnexionBTM))
					{
						unlockAchievement("ACH_FRENCH_TOUCH");
					}
				}
								
				if(!isAchievementUnlocked("ACH_B_T_M"))
				{
					if(mainGroup.hasBTMdone(ACH_B_T_M))
					{
						unlockAchievement("ACH_B_T_M");
					}
				}
			}
						
			// PAR, Golden Stars and Green Star Achievements
			int numPAR = mainGroup.getPARFoundNumber();
			
			// Star counts come from PAR results and follow the same cumulative thresholds, e.g. 15
			// unlocks only ACH_10_STARS.
			if(numPAR >= 10 && !isAchievementUnlocked("ACH_10_STARS"))
			{
				unlockAchievement("ACH_10_STARS");
			}
			
			if(numPAR >= 20 && !isAchievementUnlocked("ACH_20_STARS"))
			{
				unlockAchievement("ACH_20_STARS");
			}
			
			if(numPAR >= 40 && !isAchievementUnlocked("ACH_40_STARS"))
			{
				unlockAchievement("ACH_40_STARS");
			}
			
			if(!isAchievementUnlocked("ACH_GREEN_STAR"))
			{
				if(mainGroup.isAnyLevelGreenStared())
				{
					unlockAchievement("ACH_GREEN_STAR");
				}
			}
		}
		
		// MAIN Bonus Chapter
		LevelGroup bonusGroup = LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_BONUS_CHAPTER_NAME);
		if(bonusGroup != null)
		{
			int numBonusDone = bonusGroup.getLevelDoneNumber();
			
			// With 20 or more bonus levels done, both bonus achievements unlock in the same pass.
			if(numBonusDone >= 10 && !isAchievementUnlocked("ACH_10_BONUS"))
			{
				unlockAchievement("ACH_10_BONUS");
			}
			
			if(numBonusDone >= 20 && !isAchievementUnlocked("ACH_20_BONUS_REAL"))
			{
				unlockAchievement("ACH_20_BONUS_REAL");
			}
		}
		
		// Chocolate 
		LevelGroup chocolateGroup = LevelDataBase.Instance().getLevelGroup("Chocolate");
		if(chocolateGroup != null && !isAchievementUnlocked("ACH_CHOCOLATE"))
		{
			// Unlocks when the done count reaches the group's level count, as returned for a false
			// argument; for example, 6 done out of 6 qualifies.
			if(chocolateGroup.getLevelDoneNumber() >= chocolateGroup.getLevelNumber(false))
			{
				unlockAchievement("ACH_CHOCOLATE");
			}
		}
	}
	
	/**
	 * Removes each finished main-adventure level's friendly name from the pending list. When the
	 * last one is removed, ACH_80s unlocks and checking stops. Finishing a level whose name is
	 * already removed changes nothing.
	 */
	protected void _check80sAch(LevelInfo lvlInfo)
	{
		if(m_bCheck80sAch)
		{
			if(m_the80sLevelList == null)
			{
				// init level list
				LevelGroup lvlGroup = LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_AVENTURE_NAME);
				// The main group must exist on the first check, since the list is built from it.
				m_the80sLevelList = lvlGroup.buildLevelFriendlyNamesList();
			}

			if(m_the80sLevelList.contains(lvlInfo.FriendlyName()))
			{
				m_the80sLevelList.remove(lvlInfo.FriendlyName());
				
				if(m_the80sLevelList.size() == 0)
				{
					unlockAchievement("ACH_80s");
					m_bCheck80sAch = false;
				}
			}
		}
	}
	
	// ********* RASTERS **********
	
	protected void _initRasters()
	{
		m_rasters.put("RAS_BURNED_BLOCKS", 0);
		m_rasters.put("RAS_SLIME_DIED", 0);
		m_rasters.put("RAS_LINES", 0);
	}
	
	/**
	 * Adds _value to a known counter; for example, RAS_LINES at 2 incremented by 3 becomes 5.
	 * Unknown IDs are ignored rather than created.
	 */
	public void incrementRaster(String _ID, int _value)
	{
		if(m_rasters.containsKey(_ID))
		{
			m_rasters.put(_ID, m_rasters.get(_ID) + _value); 
		}
	}
	
	/**
	 * Returns 0 both for unknown IDs and for counters not incremented since the last reset.
	 */
	public int getRasterValue(String _ID)
	{
		if(m_rasters.containsKey(_ID))
		{
			return m_rasters.get(_ID); 
		}
		
		return 0;
	}
	
	// ********** DEFERRED FUNCTIONS **********
	
	public void unlockAchievementDeferred(String _ID)
	{
		if(!m_deferredAchievements.contains(_ID))
		{
			m_deferredAchievements.add(_ID);
		}
	}
	
	/**
	 * reset deferred rasters and achivements list you should call this method once a gameplay session has been ended
	 */
	public void resetAchievementDeferred()
	{
		// Overwriting the same keys sets every counter back to zero.
		_initRasters();
		
		m_deferredAchievements.clear();
	}
	
	/**
	 * unlock collected achievements and reset deferred rasters and achievements list.
	 * should be work out after each gameplay session. 
	 * 
	 * @param _levelOrNil : is either the level that was being played. Can be null if the gameplay didn't involve a level.
	 */
	public void gatherAchievementDeferred(Level _levelOrNil)
	{	
		// Deferred IDs are sent first, regardless of the level or game mode.
		for(String ID : m_deferredAchievements)
		{
			unlockAchievement(ID);
		}
		
		if(_levelOrNil != null)
		{
			// check custom achievements 
			if(GameVars.GameMode() == GameMode.GameMode_Bonus)
			{
				// get current level friendly name
				LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(_levelOrNil);
				
				// Firework & Sandman
				if(lvlInfo != null)
				{
					// Firework needs zero RAS_BURNED_BLOCKS in THE INVADER. The counters only
					// cover the session since the last reset.
					if(lvlInfo.FriendlyName().equals("THE INVADER"))
					{
						int numWoodBurned = m_rasters.get("RAS_BURNED_BLOCKS");
						if(numWoodBurned == 0)
						{
							unlockAchievement("ACH_FIREWORK");
						}
					}
					else if(lvlInfo.FriendlyName().equals("AN ICE GLITCH"))
					{
						// Sandman reads the player's remaining sand at the end of the session; 4
						// or more unlocks it, while 3 does not.
						int numSandLeft = _levelOrNil.MainPlayerBehaviour().getCollectableAmount(Actor.eActorMaterial.eActorMaterial_Sand);
						if(numSandLeft >= 4)
						{
							unlockAchievement("ACH_SANDMAN");
						}
					}
				}
				
				// check bonus achievements
				checkBonusAchievements();
			}
			else if(GameVars.GameMode() == GameMode.GameMode_Main)
			{
				// get current level friendly name
				LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(_levelOrNil);
				
				// A finished level counts toward ACH_80s only in main mode.
				_check80sAch(lvlInfo);
				
				// Collateral Damage
				if(lvlInfo.FriendlyName().equals("COLLATERAL DAMAGE"))
				{
					int numSlimeKilled = m_rasters.get("RAS_SLIME_DIED");
					if(numSlimeKilled == 0)
					{
						unlockAchievement("ACH_COLLATERAL_DAMAGE");
					}
				}
				
				// Finish Game achievement
				else if(lvlInfo.FriendlyName().equals("THE LOCK"))
				{
					unlockAchievement("ACH_FINISH_GAME");
				}
			}
			// chocolate !
			else if(GameVars.GameMode() == GameMode.GameMode_Unknown)
			{
				// Chocolate unlocks here only in the unknown game mode, for a level whose group
				// carries the FeaturesLevels flag and whose name is CHOCOLATE CASTLE.
				if(_levelOrNil.Group() != null && _levelOrNil.Group().Flag() == LevelGroup.eSpecialFlag.FeaturesLevels)
				{
					LevelInfo lvlInfo = LevelDataBase.Instance().getLevelInfo(_levelOrNil);
					if(lvlInfo.FriendlyName().equals("CHOCOLATE CASTLE"))
					{
						unlockAchievement("ACH_CHOCOLATE");
					}	
				}				
			}			
		}
		
		// The queue and counters are cleared at the end, so the next session starts from zero.
		resetAchievementDeferred();
	}
	
	// ********** MISC. ACHIEVEMENTS HANDLING ********* //
	
	public void checkBonusAchievements()
	{
		// The group lookup is skipped only when both achievements are unlocked. If one is already
		// validated, unlockAchievement ignores it.
		if(!isAchievementUnlocked("ACH_10_BONUS") || !isAchievementUnlocked("ACH_20_BONUS_REAL"))
		{
			LevelGroup lvlGroup = LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_BONUS_CHAPTER_NAME);
			if(lvlGroup != null)
			{
				int numLevelDone = lvlGroup.getLevelDoneNumber();
				if(numLevelDone >= 10)
				{
					unlockAchievement("ACH_10_BONUS");
				}
				
				if(numLevelDone >= 20)
				{
					unlockAchievement("ACH_20_BONUS_REAL");
				}
			}
		}
	}
	
	/**
	 * Runs the same completion check as the save-load pass, for callers that need only this one.
	 */
	public void checkOneHundredAchievement()
	{
		if(!Instance().isAchievementUnlocked("ACH_ONE_HUNDRED"))
		{
			LoginManager.Instance().computeCurrentMainCompletion();
			
			float mainCompletion = LoginManager.Instance().getCurrentSlotMainCompletionValue();
			
			if(mainCompletion >= 100.0F)
			{
				Instance().unlockAchievement("ACH_ONE_HUNDRED");
			}			
		}
	}
}
