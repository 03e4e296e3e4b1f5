/*
 * Keeps four save slots, each with a slot name and a user name, plus the current slot index,
 * behind a singleton whose slot arrays are static. The whole set is written to and read from one
 * delimited string. Switching slots is a callback chain: the current game is saved through
 * SaveManager, the index changes, the new slot is loaded, and then the caller's callback runs.
 * Per-slot completion percentages come from the live LevelDataBase for the current slot or from
 * parsing other slots' saved XML. They are cached in per-slot arrays that the getters read.
 */
package SSS.Managers;

import Microsoft.Xna.Framework.Content.XDocument;

import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.LevelDataBase;
import SSS.Managers.BTM.LevelGroup;
import SSS.Managers.BTM.LevelInfo;
import SSS.Managers.BTM.SaveManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

public class LoginManager
{
	/**
	 * Created on the first Instance() call and reused after that.
	 */
	static LoginManager m_Instance;
	
	protected static String _DefaultUserName = "Anonymous Sailor";
	
	/**
	 * Getters index the slot arrays with this value directly, so it must stay within 0..3.
	 */
	protected int m_slotId = 0; // We have 4 slots.
	
	public int currentSlotId(){
		return m_slotId;
	}
	
	public String currentSlotName(){
		return m_slotsNames[m_slotId];
	}
	
	/**
	 * Selects the first slot whose name matches. If no slot matches, the index falls back to slot
	 * 0.
	 */
	public void currentSlotName(String name){
		m_slotId = 0;
		for(int i = 0; i < m_slotsNames.length;i++){
			if( m_slotsNames[i].equals(name))
			{
				m_slotId = i;
				break;
			}
		}
	}
	
	/**
	 * An out-of-range id returns the first slot's name instead of throwing.
	 */
	public String getSlotName(int slotId){
		if( slotId > -1 && slotId < m_slotsNames.length)
			return m_slotsNames[slotId];
		return m_slotsNames[0];
	}
	
	public String DefaultUserName(){ 
		return _DefaultUserName;
	}
	
	public String currentUserName(){
		return m_usersNames[m_slotId];
	}
	
	/**
	 * Nothing is stored or saved when the name is unchanged, even if _bSaveChange is true. A null
	 * userName throws on equals.
	 */
	public void currentUserName( String userName, boolean _bSaveChange){
		
		if( userName.equals(m_usersNames[m_slotId]) == false )
		{
			m_usersNames[m_slotId] = userName;
			
			if( _bSaveChange){
				SaveManager.Instance().saveLastUserName();
			}
		}
	}
	
	
	// SingleTon
	public static LoginManager Instance(){
		if(m_Instance == null){
			m_Instance = new LoginManager();
		}
		return m_Instance;
	}
	
	protected LoginManager(){}
	
	/**
	 * 
	 * @return true --> DefaultUserName
	 */
	public boolean isDefaultUserName(){
		return _DefaultUserName.equals(currentUserName());
	}

	/**
	 * Will set the slots info as :
	 * curSlot$UserName1@slot1#UserName2@slot2#UserName3@slot3#UserName4@slot4
	 * 
	 * @param content
	 */
	public void setLastSessionInfos(String content){
		content = content.trim();
		if( content.length() > 0 &&
			content.contains("#")&&
			content.contains("@") && 
			content.contains("$")){
					// The '$' is escaped because split takes a regular expression.
					String[] curSlotAndUserSlots = content.split("\\$");
					if( curSlotAndUserSlots != null && curSlotAndUserSlots.length > 1 ){
						// Get current slot
						m_slotId = Integer.parseInt(curSlotAndUserSlots[0]);
						String[] usersSlots = curSlotAndUserSlots[1].split("\\#");
						if( usersSlots != null && usersSlots.length > 0 ){
							for(int i = 0; i < usersSlots.length; i++){
								String[] userAndSlot = usersSlots[i].split("@");
								if( userAndSlot != null && userAndSlot.length > 1 ){
									if( i < m_slotsNames.length ) m_usersNames[i] = userAndSlot[0]; 
									if( i < m_slotsNames.length ) m_slotsNames[i] = userAndSlot[1];
								}								
							}
						}
					}
		}
	}
	
	/**
	 * Builds the format parsed by setLastSessionInfos. With the defaults it returns "0$Anonymous
	 * Sailor@Slot01#Anonymous Sailor@Slot02#...". Four entries always include '#', so the result
	 * reads back unless a name contains a delimiter.
	 */
	public String getLastSessionInfos(){
		String content = String.valueOf(m_slotId)+"$";;
		String user = "";
		
		for(int i = 0; i < m_usersNames.length; i ++){
			user = m_usersNames[i];
			content+= user +"@"+m_slotsNames[i];
			if( i < m_usersNames.length-1){
				content+= "#";
			}
		} 
		
		return content;
	}
	
	// One slot name and one user name per slot.
	protected static String[]  m_slotsNames = {"Slot01","Slot02","Slot03","Slot04"};
	/**
	 * User names run parallel to m_slotsNames by index. Both arrays are static, so every instance
	 * shares them, and their length sets the slot count of four.
	 */
	protected static String[]  m_usersNames = {_DefaultUserName,_DefaultUserName,_DefaultUserName,_DefaultUserName};		
	
	/**
	 * Kept as a field so the same callback object goes to SaveManager on every slot change. It
	 * forwards to _saveComplete.
	 */
	CallbackSimple m_saveComplete = new CallbackSimple()
			{
				public void onCallback(Object _sender, Object _args) {
					LoginManager.this._saveComplete(_sender, _args);
				}
			};
	
	/**
	 * The index switches only after the save finishes, so the save still wrote the old slot. Then
	 * the new slot is loaded on a thread.
	 */
	protected void _saveComplete(Object sender , Object e){
		m_slotId = m_slotIdNext;
		SaveManager.Instance().loadGameDataThreaded(m_loadComplete, true);
	}
	
	
	CallbackSimple m_loadComplete = new CallbackSimple()
			{
				public void onCallback(Object _sender, Object _args) {
					LoginManager.this._loadComplete(_sender, _args);
				}
			};
	
	/**
	 * Calls the callback that changeSlot stored before it started the save/load chain.
	 */
	protected void _loadComplete(Object sender, Object e){
		m_changeSlotDone.onCallback(this, null);		
	}
	
	protected int m_slotIdNext = 0;
	CallbackSimple m_changeSlotDone = null;
	
	/**
	 * The order is save, then _saveComplete, then load, then _loadComplete, then _done. If the
	 * slot is unchanged, _done runs at once on the calling thread. Starting a second change before
	 * the first completes overwrites m_slotIdNext and m_changeSlotDone.
	 */
	public void changeSlot(int _nextSlot, CallbackSimple _done){
		if( m_slotId != _nextSlot){
			m_slotIdNext = _nextSlot;
			m_changeSlotDone = _done;
			SaveManager.Instance().saveGameDataThreaded(m_saveComplete);
		}else {
			_done.onCallback(this, null);
		}
	}
	
	
	/**
	 * The current slot is measured from the live level data. Every other slot is measured from its
	 * save file.
	 */
	public void computeCompletions(){
		
		for(int slotId = 0; slotId < m_slotsNames.length;slotId++){
			if(m_slotId == slotId){
				_computeCompletionFromCurrentLevelGroups(slotId);
			}else{
				_computeCompletionFromSaveFile(slotId);
			}
		}
	}
	
	
	public void computeCurrentCompletion(){
		_computeCompletionFromCurrentLevelGroups( m_slotId);
	}
	
	/**
	 * Does the same work as computeCurrentCompletion and fills all three values, not only the main
	 * one.
	 */
	public void computeCurrentMainCompletion(){
		_computeCompletionFromCurrentLevelGroups( m_slotId);
	}
	
	/**
	 * Cached per-slot percentages, indexed 0..3. The getters return 0 or "" until a compute method
	 * has filled the slot.
	 */
	private float[] m_mainCompletion = {0f,0f,0f,0f};
	private float[] m_bonusCompletion = {0f,0f,0f,0f};
	private float[] m_soundCompletion = {0f,0f,0f,0f};
	private String[] m_completionString = {"","","",""};
	
	/**
	 * Has no bounds check, so a slot outside 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	public String getCompletionString(int slot)
	{
		return m_completionString[slot];
	}
	
	public float getCurrentSlotMainCompletionValue(){
		return m_mainCompletion[m_slotId];
	}
	
	public float getCurrentSlotBonusCompletionValue(){
		return m_bonusCompletion[m_slotId];
	}
	
	public float getCurrentSlotTrackCompletionValue(){
		return m_soundCompletion[m_slotId];
	}
	
	private void _computeCompletionFromCurrentLevelGroups( int _idSlot)
	{
		float mainCompletion = 0;
		float bonusCompletion = 0;
		float soundCompletion = 0;
		
		mainCompletion = _mainCompletion();
		bonusCompletion = _bonusCompletion();
		soundCompletion = _tracksCompletion();
		
		m_mainCompletion[_idSlot] = mainCompletion;
		m_bonusCompletion[_idSlot] = bonusCompletion;
		m_soundCompletion[_idSlot] = soundCompletion;
		
		// The int casts truncate. Example: 66.7, 50 and 100 become "66%|50%|100%".
		m_completionString[_idSlot] = String.valueOf((int)mainCompletion)+"%|"+
		 		 					  String.valueOf((int)bonusCompletion) +"%|"+
		 		 					  String.valueOf((int)soundCompletion)+"%";
	}
	/**
	 * Averages three ratios over the non-cinematic levels of the main group. Example: 10 levels
	 * with 10 done, 5 BTM and 6 par give (0.5+0.6+1.0)*100/3 = 70. If there are no such levels,
	 * the float division 0/0 yields NaN, and NaN casts to 0 in the string.
	 */
	protected float _mainCompletion() {
		//Main Level Group
		LevelGroup _mainGroup = LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_AVENTURE_NAME);
		LevelInfo lvlInfo = null;

		int numLevelFinished= 0, numPARDone = 0,numBTMFound = 0, numLevel = 0 ;
		if( _mainGroup != null){
			for(int i = 0; i < _mainGroup.LevelInfos().size();i++){
				lvlInfo = _mainGroup.LevelInfos().get(i);
				if( lvlInfo != null && lvlInfo.Cinematic() == false)
				{
					numLevel++;
					
					if( lvlInfo.Done())
						numLevelFinished++;
					if( lvlInfo.BTMFound())
						numBTMFound++;
					if( lvlInfo.ParDone())
						numPARDone++;
				}
			}
		}
		
		return  ((1f*numBTMFound/(1f*numLevel) +
			 	1f*numPARDone/(1f*numLevel) + 
			 	1f*numLevelFinished/(1f*numLevel))*100f)	/ 3f; 
	}

	/**
	 * Gives the percentage of non-cinematic bonus levels that are done. Example: 3 done out of 4
	 * gives 75.
	 */
	protected float _bonusCompletion()
	{
		int numLevelFinished= 0,  numLevel = 0 ;
		LevelInfo lvlInfo = null;
		LevelGroup bonuses01Group = LevelDataBase.Instance().getLevelGroup(MACRO.MAIN_BONUS_CHAPTER_NAME);
		if( bonuses01Group != null){
			for(int i =0; i < bonuses01Group.LevelInfos().size();i++){
				lvlInfo = bonuses01Group.LevelInfos().get(i);
				
				if( lvlInfo != null && lvlInfo.Cinematic() == false )
				{
					numLevel++;
					if( lvlInfo.Done())
						numLevelFinished++;
				}
			}
		}
		
		return 1f*numLevelFinished/(1f*numLevel) * 100f;
	}

	
	/**
	 * Counts unlocked tracks rather than finished ones. It gives NaN when the group is missing or
	 * empty.
	 */
	protected float _tracksCompletion(){
		int numLevelFinished= 0,  numLevel = 0 ;
		LevelInfo lvlInfo = null;
		LevelGroup tracksGroup = LevelDataBase.Instance().getLevelGroup("Tracks");
		if( tracksGroup != null){
			for(int i = 0; i < tracksGroup.LevelInfos().size() ; i++){
				lvlInfo = tracksGroup.LevelInfos().get(i);
				
				if( lvlInfo != null && lvlInfo.Cinematic() == false){
					numLevel++;
					
					if( lvlInfo.Unlocked())
						numLevelFinished++;
					
				}
			}
		}
		return 1f*numLevelFinished/(1f*numLevel)	* 100f;
	}
	
	
	
	/**
	 * A null save leaves all three values at 0, giving "0%|0%|0%". Saved levels are matched by id
	 * against LevelDataBase, and unknown or cinematic ids are skipped.
	 */
	private void _computeCompletionFromSaveFile(int _idSlot)
	{
		
		String saveContent = SaveManager.Instance().getSaveContent(_idSlot);

		float mainCompletion = 0;
		float bonusCompletion = 0;
		float soundCompletion = 0;
		if( saveContent != null){
			Document doc = XDocument.Parse(saveContent);
			if( doc != null){
				NodeList levelGroupsList = doc.getElementsByTagName("LevelsGroup");
				Element levelElem = null;
				Element groupElem = null;
				LevelGroup levelGroup = null;
				LevelInfo lvlInfo = null;
				LevelDataBase lvlDB = LevelDataBase.Instance();
				for(int group = 0; group < levelGroupsList.getLength(); group++){
					int numLevelFinished= 0, numBTMFound = 0, numPARDone = 0,  numLevel = 0 ;
					
					groupElem = (Element)levelGroupsList.item(group);
					String groupId = groupElem.getAttribute("id");
					
					// DOM getAttribute returns "" for a missing attribute, so elements without an
					// id match no branch.
					if( groupId != null){
						if( groupId.equals(MACRO.MAIN_AVENTURE_NAME)){
							levelGroup = lvlDB.getLevelGroup(MACRO.MAIN_AVENTURE_NAME);
							NodeList levelList = groupElem.getElementsByTagName("Level");
							
							// Rules 100% BTM + 100% PAR + 100% FIN
							for(int lvl =0;lvl < levelList.getLength();lvl++){
								
								levelElem = (Element)levelList.item(lvl);
								lvlInfo = levelGroup.getLevelInfoOrNil(levelElem.getAttribute("id"));
								
								if( lvlInfo != null && lvlInfo.Cinematic() == false)
								{
									if( levelElem.getAttribute("done").equals("1") )
										numLevelFinished++;
									if( levelElem.getAttribute("btm").equals("1"))
										numBTMFound++;
									// An empty par attribute counts nothing. A par at or above the
									// level's required value counts, so 3 against 3 counts.
									String parStr = levelElem.getAttribute("par");
									if( parStr != null && parStr.length() > 0){
										int par = Integer.parseInt(parStr);
										if( par >= lvlInfo.ParToReachValue())
											numPARDone++;
									}
								}
							}
							
							// The denominator comes from the database, not from the save, so
							// levels missing from the save lower the percentage.
							numLevel = levelGroup.getLevelNumber(false /*ignore Cinematic*/);
							
							//Main Level Group
							mainCompletion = (
									(
										1f*numBTMFound/(1f*numLevel) +
										1f*numPARDone/(1f*numLevel) + 
										1f*numLevelFinished/(1f*numLevel)
									)*100f
							) / 3f; 
						}
						else if( groupId.equals(MACRO.MAIN_BONUS_CHAPTER_NAME)){
							
							levelGroup = lvlDB.getLevelGroup(MACRO.MAIN_BONUS_CHAPTER_NAME);
							NodeList levelList = groupElem.getElementsByTagName("Level");

							for(int lvl =0;lvl < levelList.getLength();lvl++){
								levelElem = (Element)levelList.item(lvl);
								lvlInfo = levelGroup.getLevelInfoOrNil(levelElem.getAttribute("id"));
								
								if( lvlInfo != null && lvlInfo.Cinematic() == false){
									if( levelElem.getAttribute("done").equals("1") )
										numLevelFinished++;
								}
							}
							
							numLevel = levelGroup.getLevelNumber(false /*ignore Cinematic*/);
				
							bonusCompletion = (1f*numLevelFinished/(1f*numLevel))* 100f;
						}
						else if( groupId.equals("Tracks")){
							levelGroup = LevelDataBase.Instance().getLevelGroup("Tracks");
							NodeList levelList = groupElem.getElementsByTagName("Level");

							for(int lvl =0;lvl < levelList.getLength();lvl++){
								levelElem = (Element)levelList.item(lvl);
								numLevelFinished++;
							}
							
							numLevel = levelGroup.getLevelNumber(false /*ignore Cinematic*/);
				
							soundCompletion = (1f*numLevelFinished/(1f*numLevel))* 100f;
						}
					}

				}
				
			}
		}
		
		m_mainCompletion[_idSlot] = mainCompletion;
		m_bonusCompletion[_idSlot] = bonusCompletion;
		m_soundCompletion[_idSlot] = soundCompletion;
		m_completionString[_idSlot] = String.valueOf((int)mainCompletion)+"%|"+
		 		 					  String.valueOf((int)bonusCompletion) +"%|"+
		 		 					  String.valueOf((int)soundCompletion)+"%";
	}

}
