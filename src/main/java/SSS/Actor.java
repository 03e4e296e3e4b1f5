/*
 * Defines the base game object: a sprite that carries a material, a set of bit flags, an
 * adjustable bounding box and a list of behaviours to which it forwards its init, update, render,
 * message and teardown calls. The static part maps materials to editor names and particle colours
 * and back. It also answers material rules such as breakable, fall, slide, ground and drillable,
 * mostly by comparing enum ordinals, so the declaration order of eActorMaterial matters. A shared
 * drill table, filled by SetCanBeDrilled and read by CanBeDrilled, records which collectable
 * materials are unlocked. An actor copied from a template recreates its behaviours and tweaks;
 * createComponents must run once before update drives those behaviours, and kill or destroyEdit
 * tears them down.
 */
package SSS;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector4;

import SSS.BTM.GameVars;
import SSS.Util.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.caltavik.FlxSprite;

public class Actor extends FlxSprite
{
	/**
	 * Ordinals of this enum drive the range checks below, so moving or inserting a constant
	 * changes their results. Sand is ordinal 4, Wood 13, Jade 19 and Clay 27. That gives a
	 * drillable range of 4..19 and a collectable range of 4..27, which is 24 materials.
	 */
	public enum eActorMaterial {
		eActorMaterial_Hud_L1,eActorMaterial_Hud_L2,
		eActorMaterial_Chest,eActorMaterial_ChestBTM,
		
		eActorMaterial_Sand,		
		eActorMaterial_Stone,eActorMaterial_Ice,
		
		eActorMaterial_IronOre,eActorMaterial_DiamondOre, eActorMaterial_ObsidianOre, eActorMaterial_GoldOre, eActorMaterial_RubyOre, eActorMaterial_JadeOre, 
		
		eActorMaterial_Wood, eActorMaterial_Dirt, 
		
		eActorMaterial_Iron, eActorMaterial_Gold, eActorMaterial_Diamond, eActorMaterial_Ruby, eActorMaterial_Jade,
		
		eActorMaterial_Tnt,						
		eActorMaterial_Obsidian,
		eActorMaterial_WhiteChocolate,eActorMaterial_BrownChocolate,eActorMaterial_BlackChocolate,eActorMaterial_PinkChocolate,eActorMaterial_BlueChocolate,
		eActorMaterial_Clay,
		
		eActorMaterial_Unknown,												
		
		eActorMaterial_Workshop,eActorMaterial_SpawnWorkshop,
		
		eActorMaterial_Switch,eActorMaterial_Door,eActorMaterial_Lava,

		eActorMaterial_Player,eActorMaterial_Ennemy,eActorMaterial_Spawnpoint,eActorMaterial_TriggerDialog,eActorMaterial_SpawnBackground,eActorMaterial_Spawnsound,
		
		eActorMaterial_Unbreakable,eActorMaterial_UnbreakableAutoAnim,eActorMaterial_UnbreakableSlimeSpawn,
		
		eActorMaterial_SlimeDrop,eActorMaterial_Threshold,	
		
		eActorMaterial_LevelEnd,
		
		eActorMaterial_AnimNoiser,
		eActorMaterial_Portal,eActorMaterial_Text,
		eActorMaterial_Paint,
		
		eActorMaterial_COUNT
	}
			
	/**
	 * Cached values() array: indexing it with an ordinal turns a stored int back into its
	 * material, e.g. IntToeActorMaterial[13] is Wood; an index outside the enum throws.
	 */
	public static eActorMaterial[] IntToeActorMaterial = eActorMaterial.values();
	
	public enum eGenericMessage {
		eGenericMessage_SlimeDropContact,
		eGenericMessage_SlimeDropBorn,
		eGenericMessage_SlimeDropDie,
		
		eGenericMessage_BurningBlocContact,
		
		eGenericMessage_EnnemyWalkContact,
		
		eGenericMessage_PushToSlide,
		
		eGenericMessage_Drill,
		eGenericMessage_DrillFake,
		
		eGenericMessage_TntBlow,
		
		eGenericMessage_IncrementMaterialStock,
		eGenericMessage_DecrementMaterialStock,
		eGenericMessage_IncrementMaterialStockNeeded,
		eGenericMessage_ResetCollectableNeededCounters,
		
		eGenericMessage_PlayerRun,
		eGenericMessage_PlayerHitByJump,
		eGenericMessage_BlocStopJump,
		eGenericMessage_BlocRepulsion,
		eGenericMessage_BlocCrush,
		eGenericMessage_BlocRepulsionForced,
		eGenericMessage_EnnemyHitPlayer,
		
		eGenericMessage_PortalControlPlayerBegin,
		eGenericMessage_PortalControlPlayerEnd,
		
		eGenericMessage_DialogControlPlayerBegin,
		eGenericMessage_DialogControlPlayerEnd,
		
		eGenericMessage_OnEditSpawn,
		
		eGenericMessage_FreezeEnnemy,
		eGenericMessage_UnFreezeEnnemy,
		
		eGenericMessage_SwitchActivated,
		eGenericMessage_SwitchDeactivated,
		eGenericMessage_SwitchCountIncrease,
		
		eGenericMessage_DoorBaseInit,
		eGenericMessage_DoorBlocShow,
		eGenericMessage_DoorBlocHide,
		eGenericMessage_BigSlimeDestroy,

		eGenericMessage_PutToSleep,
		eGenericMessage_UpdateLevelStats,
		eGenericMessage_GoToNextLevelGeneric,
		eGenericMessage_GoToNextLevelInUniverse,
		eGenericMessage_GoToPreviousLevelInUniverse,
		eGenericMessage_RestartLevel,
		eGenericMessage_BTMGrabed,
		eGenericMessage_DrillBreakStep1,
		eGenericMessage_DrillBreakStep2,
		eGenericMessage_DrillBreakStep3,
		eGenericMessage_DisplayLevelResults,
		eGenericMessage_Kaboom,
		eGenericMessage_UpdateUpgrade,
		eGenericMessage_ValidateUpgrade,
		eGenericMessage_PuzzleModeEnter,
		eGenericMessage_PuzzleModeLeave,
		eGenericMessage_PuzzleModeExplode,
		eGenericMessage_DoorObstructed,
		
		eGenericMessage_RequestLookAtWithCallback,
		eGenericMessage_LookAtCallback,
		eGenericMessage_LookAtGiveBack,
		eGenericMessage_WorkshopShowOpeningEnd,
		eGenericMessage_BigJump,
		
		eGenericMessage_ActorInitDefaultColor,
		
		eGenericMessage_EatingBlocContact,
	}
	
	/**
	 * Each constant carries a distinct power of two so several can be OR-ed into one int
	 * (m_specialFlags); None is 0 and can therefore never test as set.
	 */
	public enum eSpecialFlag
	{
		eSpecialFlag_None(0),
		eSpecialFlag_PassiveIso(1),
		eSpecialFlag_InALine(2),
		eSpecialFlag_MustBlink(4),
		eSpecialFlag_Occupied(8),
		eSpecialFlag_AvoidStainColor(16),	
		eSpecialFlag_NotRenderedYet(32),
		eSpecialFlag_AlignedWithGrid(64),
		eSpecialFlag_RenderOverall(128),
		eSpecialFlag_GroundToBeRemoved(256),
		eSpecialFlag_GroundToBeRecomputed(512),
	
		eSpecialFlag_MarkAsDestroyed(1024),
		
		eSpecialFlag_NoCollidePhysic(2048),
		eSpecialFlag_Falling(4096),
		eSpecialFlag_LastActorInALine(8192),
		eSpecialFlag_FallBlockedByPlayer(16384),
		;
		
		private final int id;
		
		private eSpecialFlag(int id) {
			this.id = id;
		}
		
		public int getValue() {
			return this.id;
		}
	}
	
	/**
	 * Each name here also appears as a key of MaterialNameEnumDictionnary, which is what turns it
	 * into a material; this array only answers membership through
	 * DoesFriendlyMaterialNamesContain.
	 */
	protected static String[] FriendlyMaterialNames = {
		"ennemy",
		"spawnpoint",
		"text",
		"triggerdialog",
		"spawnbackground",
		"spawnsound",
		"player",
		"physics",
		"physicsAuto",
		"slimespawner",
		"slimedrop",
		
		"breakable",
		"wood","stone","iron","diamond","ruby","jade","obsidian","sand","dirt",
		"gold",
		"tnt",
		"chest",
		"chestBTM",
		
		"paint",
		
		"workshop",
		"spawnWorkshop",
		"threshold",
		"ironOre","goldOre","rubyOre","jadeOre","diamondOre","obsidianOre",
		"clay",
		"levelEnd",
		"animNoiser",
		"ice","portal","switch","door",
		"whiteChocolate","brownChocolate","blackChocolate","pinkChocolate","blueChocolate"};
		
	/**
	 * Built with double-brace initialisation, an anonymous HashMap subclass, hence the
	 * serialVersionUID. Both "breakable" and "wood" map to Wood, so this map is not the exact
	 * inverse of MaterialEnumNameDictionnary, which turns Wood back into "wood". Unknown strings
	 * give null from get.
	 */
	public static HashMap<String,eActorMaterial>MaterialNameEnumDictionnary = new HashMap<String, eActorMaterial>(){
		private static final long serialVersionUID = 8839697874568018620L;
        { 
        	put("ennemy", eActorMaterial.eActorMaterial_Ennemy ); 
        	put("spawnpoint", eActorMaterial.eActorMaterial_Spawnpoint );
        	put("text", eActorMaterial.eActorMaterial_Text );
        	put("triggerdialog", eActorMaterial.eActorMaterial_TriggerDialog );
        	put("spawnbackground", eActorMaterial.eActorMaterial_SpawnBackground );
        	put("spawnsound", eActorMaterial.eActorMaterial_Spawnsound );
        	
        	put("player", eActorMaterial.eActorMaterial_Player );
        	put("physics", eActorMaterial.eActorMaterial_Unbreakable );
        	put("physicsAuto", eActorMaterial.eActorMaterial_UnbreakableAutoAnim );
        	
        	put("slimespawner", eActorMaterial.eActorMaterial_UnbreakableSlimeSpawn );
        	put("slimedrop", eActorMaterial.eActorMaterial_SlimeDrop );
        	
        	put("breakable", eActorMaterial.eActorMaterial_Wood );
        	put("wood", eActorMaterial.eActorMaterial_Wood );
        	put("stone", eActorMaterial.eActorMaterial_Stone );
        	put("iron", eActorMaterial.eActorMaterial_Iron );
        	put("diamond", eActorMaterial.eActorMaterial_Diamond );
        	put("ruby", eActorMaterial.eActorMaterial_Ruby );
        	put("jade", eActorMaterial.eActorMaterial_Jade );
        	put("obsidian", eActorMaterial.eActorMaterial_Obsidian );
        	put("sand", eActorMaterial.eActorMaterial_Sand );
        	put("dirt", eActorMaterial.eActorMaterial_Dirt );
        	put("gold", eActorMaterial.eActorMaterial_Gold );
        	put("tnt", eActorMaterial.eActorMaterial_Tnt );
        	
        	put("chest", eActorMaterial.eActorMaterial_Chest );
        	put("chestBTM", eActorMaterial.eActorMaterial_ChestBTM );
        	
        	put("paint", eActorMaterial.eActorMaterial_Paint );
        	
        	put("workshop", eActorMaterial.eActorMaterial_Workshop );
        	put("spawnWorkshop", eActorMaterial.eActorMaterial_SpawnWorkshop );
        	
        	put("threshold", eActorMaterial.eActorMaterial_Threshold );
        	put("ironOre", eActorMaterial.eActorMaterial_IronOre );
        	put("goldOre", eActorMaterial.eActorMaterial_GoldOre );
        	put("rubyOre", eActorMaterial.eActorMaterial_RubyOre );
        	put("jadeOre", eActorMaterial.eActorMaterial_JadeOre );
        	put("diamondOre", eActorMaterial.eActorMaterial_DiamondOre );
        	put("obsidianOre", eActorMaterial.eActorMaterial_ObsidianOre );
        	
        	put("clay", eActorMaterial.eActorMaterial_Clay );
        	put("levelEnd", eActorMaterial.eActorMaterial_LevelEnd );
        	put("animNoiser", eActorMaterial.eActorMaterial_AnimNoiser );
        	put("ice", eActorMaterial.eActorMaterial_Ice );
        	put("portal", eActorMaterial.eActorMaterial_Portal );
        	put("switch", eActorMaterial.eActorMaterial_Switch );
        	put("door", eActorMaterial.eActorMaterial_Door );
        	
        	put("whiteChocolate", eActorMaterial.eActorMaterial_WhiteChocolate );
        	put("brownChocolate", eActorMaterial.eActorMaterial_BrownChocolate );
        	put("blackChocolate", eActorMaterial.eActorMaterial_BlackChocolate );
        	put("pinkChocolate", eActorMaterial.eActorMaterial_PinkChocolate );
        	put("blueChocolate", eActorMaterial.eActorMaterial_BlueChocolate );
        }
    };
	
	/**
	 * Per-material particle colour read by getEmitterParticuleColor. Non-block materials use
	 * white, and all six ores share Stone's grey (85,85,85). Materials that have no entry here,
	 * such as Unknown, Lava or the HUD entries, yield null from get.
	 */
	public static HashMap<eActorMaterial,Color> MaterialEnumParticleColorDictionnary = new HashMap<eActorMaterial, Color>(){
		private static final long serialVersionUID = -8868358712009576480L;
		{
			put(eActorMaterial.eActorMaterial_Ennemy,Color.White());
			put(eActorMaterial.eActorMaterial_Spawnpoint,Color.White());
			put(eActorMaterial.eActorMaterial_Text, Color.White());
			put(eActorMaterial.eActorMaterial_TriggerDialog,Color.White());
			put(eActorMaterial.eActorMaterial_SpawnBackground,Color.White());
			put(eActorMaterial.eActorMaterial_Spawnsound,Color.White());
			
			put(eActorMaterial.eActorMaterial_Player,Color.White());
			put(eActorMaterial.eActorMaterial_Unbreakable, Color.White());
			put(eActorMaterial.eActorMaterial_UnbreakableAutoAnim, Color.White());
			put(eActorMaterial.eActorMaterial_UnbreakableSlimeSpawn,Color.White());
			put(eActorMaterial.eActorMaterial_SlimeDrop,Color.White());
			
			put(eActorMaterial.eActorMaterial_Wood,new Color(98,72,32));
			put(eActorMaterial.eActorMaterial_Stone,new Color(85,85,85));
			put(eActorMaterial.eActorMaterial_Iron,new Color(147,147,147));
			put(eActorMaterial.eActorMaterial_Diamond,new Color(109,180,229));
			put(eActorMaterial.eActorMaterial_Ruby,new Color(229,75,89));
			put(eActorMaterial.eActorMaterial_Jade,new Color(84,255,126));
			put(eActorMaterial.eActorMaterial_Obsidian,new Color(10,10,10));
			put(eActorMaterial.eActorMaterial_Sand,new Color(185,186,29));
			put(eActorMaterial.eActorMaterial_Dirt,Color.White());
			put(eActorMaterial.eActorMaterial_Gold,new Color(151,118,25));
			put(eActorMaterial.eActorMaterial_Tnt,new Color(124,36,37));
			put(eActorMaterial.eActorMaterial_Chest,new Color(158,130,92));
			put(eActorMaterial.eActorMaterial_ChestBTM,new Color(98,67,32));
			
			put(eActorMaterial.eActorMaterial_Paint,Color.White());
			put(eActorMaterial.eActorMaterial_Workshop,Color.White());
			put(eActorMaterial.eActorMaterial_SpawnWorkshop, Color.White());
			put(eActorMaterial.eActorMaterial_Threshold, Color.White());
			put(eActorMaterial.eActorMaterial_IronOre, new Color(85,85,85));
			put(eActorMaterial.eActorMaterial_DiamondOre, new Color(85,85,85));
			put(eActorMaterial.eActorMaterial_ObsidianOre, new Color(85,85,85));
			put(eActorMaterial.eActorMaterial_GoldOre, new Color(85,85,85));
			put(eActorMaterial.eActorMaterial_RubyOre, new Color(85,85,85));
			put(eActorMaterial.eActorMaterial_JadeOre, new Color(85,85,85));
			put(eActorMaterial.eActorMaterial_Clay, Color.White());
			put(eActorMaterial.eActorMaterial_LevelEnd, Color.White());
			put(eActorMaterial.eActorMaterial_AnimNoiser, Color.White());
			put(eActorMaterial.eActorMaterial_Ice,new Color(184,236,239));
			put(eActorMaterial.eActorMaterial_Portal,Color.White());
			put(eActorMaterial.eActorMaterial_Switch,Color.White());
			put(eActorMaterial.eActorMaterial_Door,Color.White());
			
			put(eActorMaterial.eActorMaterial_WhiteChocolate,new Color(230,193,159));
			put(eActorMaterial.eActorMaterial_BrownChocolate,new Color(146,67,26));
			put(eActorMaterial.eActorMaterial_BlackChocolate,new Color(64,25,7));
			put(eActorMaterial.eActorMaterial_PinkChocolate,new Color(249,119,109));
			put(eActorMaterial.eActorMaterial_BlueChocolate,new Color(89,134,185));
		}
	};

	/**
	 * Reverse of the name map, used to turn a material back into its editor name; each material
	 * listed here has exactly one name.
	 */
	public static HashMap<eActorMaterial,String> MaterialEnumNameDictionnary = new HashMap<eActorMaterial, String>(){
		private static final long serialVersionUID = 8704650630444000535L;
	{
			put(eActorMaterial.eActorMaterial_Ennemy,"ennemy");
			put(eActorMaterial.eActorMaterial_Spawnpoint,"spawnpoint");
			put(eActorMaterial.eActorMaterial_Text,"text");
			put(eActorMaterial.eActorMaterial_TriggerDialog,"triggerdialog");
			put(eActorMaterial.eActorMaterial_SpawnBackground,"spawnbackground");
			put(eActorMaterial.eActorMaterial_Spawnsound,"spawnsound");
			
			put(eActorMaterial.eActorMaterial_Player,"player");
			put(eActorMaterial.eActorMaterial_Unbreakable,"physics");
			put(eActorMaterial.eActorMaterial_UnbreakableAutoAnim,"physicsAuto");
			put(eActorMaterial.eActorMaterial_UnbreakableSlimeSpawn,"slimespawner");
			put(eActorMaterial.eActorMaterial_SlimeDrop,"slimedrop");
			
			put(eActorMaterial.eActorMaterial_Wood,"wood");
			put(eActorMaterial.eActorMaterial_Stone,"stone");
			put(eActorMaterial.eActorMaterial_Iron,"iron");
			put(eActorMaterial.eActorMaterial_Diamond,"diamond");
			put(eActorMaterial.eActorMaterial_Ruby,"ruby");
			put(eActorMaterial.eActorMaterial_Jade,"jade");
			put(eActorMaterial.eActorMaterial_Obsidian,"obsidian");
			put(eActorMaterial.eActorMaterial_Sand,"sand");
			put(eActorMaterial.eActorMaterial_Dirt,"dirt");
			put(eActorMaterial.eActorMaterial_Gold,"gold");
			put(eActorMaterial.eActorMaterial_Tnt,"tnt");
			put(eActorMaterial.eActorMaterial_Chest,"chest");
			put(eActorMaterial.eActorMaterial_ChestBTM,"chestBTM");
			
			put(eActorMaterial.eActorMaterial_Paint,"paint");
			put(eActorMaterial.eActorMaterial_Workshop,"workshop");
			put(eActorMaterial.eActorMaterial_SpawnWorkshop,"spawnWorkshop");
			put(eActorMaterial.eActorMaterial_Threshold,"threshold");
			put(eActorMaterial.eActorMaterial_IronOre,"ironOre");
			put(eActorMaterial.eActorMaterial_DiamondOre,"diamondOre");
			put(eActorMaterial.eActorMaterial_ObsidianOre,"obsidianOre");
			put(eActorMaterial.eActorMaterial_GoldOre,"goldOre");
			put(eActorMaterial.eActorMaterial_RubyOre,"rubyOre");
			put(eActorMaterial.eActorMaterial_JadeOre,"jadeOre");
			put(eActorMaterial.eActorMaterial_Clay,"clay");
			put(eActorMaterial.eActorMaterial_LevelEnd,"levelEnd");
			put(eActorMaterial.eActorMaterial_AnimNoiser,"animNoiser");
			put(eActorMaterial.eActorMaterial_Ice,"ice");
			put(eActorMaterial.eActorMaterial_Portal,"portal");
			put(eActorMaterial.eActorMaterial_Switch,"switch");
			put(eActorMaterial.eActorMaterial_Door,"door");
			
			put(eActorMaterial.eActorMaterial_WhiteChocolate,"whiteChocolate");
			put(eActorMaterial.eActorMaterial_BrownChocolate,"brownChocolate");
			put(eActorMaterial.eActorMaterial_BlackChocolate,"blackChocolate");
			put(eActorMaterial.eActorMaterial_PinkChocolate,"pinkChocolate");
			put(eActorMaterial.eActorMaterial_BlueChocolate,"blueChocolate");
		}
	};
	
	/**
	 * Linear, case-sensitive scan; a null search finds nothing, because String.equals(null) is
	 * false.
	 */
	public static boolean DoesFriendlyMaterialNamesContain(String search) {
		for(int i = 0 ; i < FriendlyMaterialNames.length ; i++) {
			if(FriendlyMaterialNames[i].equals(search)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The explicit cases add Tnt (20), Clay (27) and LevelEnd, which lie above Jade. The default
	 * accepts any ordinal up to Jade (19) with no lower bound, so the HUD entries, Chest and
	 * ChestBTM (0..3) also count as breakable. Anything after Jade that is not listed, such as the
	 * chocolates or Unbreakable, does not.
	 */
	public static boolean IsBreakable( eActorMaterial _material )
	{
		boolean bRes = false;	
		switch( _material )
		{				
			case eActorMaterial_Tnt:
				bRes = true;
				break;
			case eActorMaterial_Obsidian:
				bRes = false;
				break;
			case eActorMaterial_Clay:
				bRes = true;
				break;			
			case eActorMaterial_LevelEnd:
				bRes = true;
				break;			
			default:
				bRes = _material.ordinal() <= Actor.LastDrillableMatId();			
				break;		
		}
		return bRes;	
	};
	
	public static boolean CanExplodeMaterial(eActorMaterial _material)
	{
		if( _material == eActorMaterial.eActorMaterial_Tnt )
		{
			return true;
		}	
		return false;	
	};
	
	/**
	 * PinkChocolate is the only material that both falls here and slides in
	 * CanSlideDependingMaterial.
	 */
	public static boolean CanFallDependingMaterial(eActorMaterial _material)
	{	
		if ( (_material == eActorMaterial.eActorMaterial_Sand) ||
			  (_material == eActorMaterial.eActorMaterial_Obsidian) || (_material == eActorMaterial.eActorMaterial_PinkChocolate) )
		{
			return true;
		}	
		return false;	
	};
	
	public static boolean CanSlideDependingMaterial(eActorMaterial _material)
	{	
		if ( (_material == eActorMaterial.eActorMaterial_Ice) ||
			 (_material == eActorMaterial.eActorMaterial_PinkChocolate))
		{
			return true;
		}	
		return false;	
	};
	
	/**
	 * Only the three Unbreakable variants count as ground; ordinary blocks such as Stone return
	 * false.
	 */
	public static boolean IsConsirededAsGround(eActorMaterial _material)
	{
		if ( (_material == eActorMaterial.eActorMaterial_Unbreakable) ||
			 (_material == eActorMaterial.eActorMaterial_UnbreakableSlimeSpawn) ||
			 (_material == eActorMaterial.eActorMaterial_UnbreakableAutoAnim)
			)
		{
			return true;
		}	
		return false;	
	};
	
	/**
	 * Depends on a game setting: while chocolate blocks may form lines this is false for every
	 * material. Otherwise it is true only for White, Brown, Black and Pink chocolate; Blue is not
	 * included.
	 */
	public static boolean IsRemovableNotLineParticipating(eActorMaterial _material)
	{
		if( (GameVars.ChocolateBlockCanDoLines() == false) 
			&& (	_material == eActorMaterial.eActorMaterial_BlackChocolate
				 || _material == eActorMaterial.eActorMaterial_BrownChocolate
				 || _material == eActorMaterial.eActorMaterial_WhiteChocolate
				 || _material == eActorMaterial.eActorMaterial_PinkChocolate
				 ))
		{
			return true;
		}	
		return false;	
	};
	
	/**
	 * Inclusive ordinal range Sand..Jade (4..19). It takes in Stone, Ice, every ore, Wood, Dirt
	 * and the refined metals and gems.
	 */
	public static boolean IsInDrillableRange(eActorMaterial _material)
	{
		if( _material.ordinal() >= m_firstDrillableMatId && _material.ordinal() <= m_lastDrillableMatId)
		{
			return true;
		}	
		return false;		
	}
	
	/**
	 * Both ends are inclusive and are computed once from the enum order.
	 */
	static int m_firstDrillableMatId = eActorMaterial.eActorMaterial_Sand.ordinal();
	static int m_lastDrillableMatId  = eActorMaterial.eActorMaterial_Jade.ordinal();
	public static int FirstDrillableMatId()
	{
		return m_firstDrillableMatId;
	}
	public static int LastDrillableMatId()
	{
		return m_lastDrillableMatId;
	}
	
	/**
	 * The collectable bounds Sand..Clay (4..27) set the size of DrillTable and its indexing: slot
	 * = ordinal - 4.
	 */
	static int m_firstCollectableMatId = eActorMaterial.eActorMaterial_Sand.ordinal();
	static int m_lastCollectableMatId = eActorMaterial.eActorMaterial_Clay.ordinal();
	public static boolean IsInCollectableRangeHACK(eActorMaterial _material)
	{
		if( _material.ordinal() >= m_firstCollectableMatId && _material.ordinal() <= m_lastCollectableMatId)
		{
			return true;
		}	
		return false;		
	}
	
	public static int FirstCollectableMatIdHACK(){return m_firstCollectableMatId;}
	public static int LastCollectableMatIdHACK(){return m_lastCollectableMatId;}
	
	/**
	 * Reference materials for the drill upgrade steps; of these, only UpdateDrillStep01 is read in
	 * this class, by SetCanBeDrilled.
	 */
	public static eActorMaterial NothingToDrillStep = eActorMaterial.eActorMaterial_Sand;
	public static eActorMaterial UpdateDrillStep01 = eActorMaterial.eActorMaterial_Wood;
	public static eActorMaterial UpdateDrillStep02 = eActorMaterial.eActorMaterial_Gold;
	public static eActorMaterial UpdateDrillStep03 = eActorMaterial.eActorMaterial_Jade;
	
	/**
	 * 27 - 4 + 1 = 24 collectable materials.
	 */
	static int m_numCollectableMat = (m_lastCollectableMatId - m_firstCollectableMatId) + 1;
	public static int NumCollectableMat()
	{
		return m_numCollectableMat;
	}
	
	/**
	 * Shared by every actor: slot i says whether the collectable material with ordinal i + 4 is
	 * unlocked for drilling. All slots are false until SetCanBeDrilled runs, and
	 * bCanDrillAlmostOneThing is likewise maintained only there.
	 */
	protected static boolean[] DrillTable = new boolean[m_numCollectableMat];
	protected static boolean bCanDrillAlmostOneThing = false; 	
	public static boolean CanDrillAlmostOneThing(){return bCanDrillAlmostOneThing;}

	/**
	 * None.ordinal() is 0, the same as None's bit value, so the mask starts empty.
	 */
	protected int m_specialFlags = (int)eSpecialFlag.eSpecialFlag_None.ordinal();
	/**
	 * True when the flag's bit is set; every value is positive and below 2^31, so testing "> 0" is
	 * the same as testing "!= 0".
	 */
	public boolean hasFlag(eSpecialFlag _flag)
	{
		if( (_flag.getValue() & m_specialFlags) > 0 )
		{
			return true;
		}
		return false;
	}
	
	public void addFlag(eSpecialFlag _flag)
	{
		// OR-ing makes adding an already present flag a no-op.
		m_specialFlags |= _flag.getValue();		
	}
	
	public void removeFlag(eSpecialFlag _flag)
	{
		// Clears only this flag's bit; removing a flag that is absent changes nothing.
		m_specialFlags &= ~(_flag.getValue());
	}
	
	/**
	 * When set, render skips the on-screen test.
	 */
	protected boolean m_bAlwaysVisible = false;
	public boolean AlwaysVisible(){return m_bAlwaysVisible;}
	public void AlwaysVisible(boolean value){m_bAlwaysVisible = value;}
	
	/**
	 * This gate and m_bCanUpdateBehaviour gate the two halves of update independently: the
	 * sprite's own update and the behaviour updates.
	 */
	protected boolean m_bCanUpdateOwnerBase = true;
	public boolean CanUpdateOwnerBase(){return m_bCanUpdateOwnerBase;}
	public void CanUpdateOwnerBase(boolean value){m_bCanUpdateOwnerBase = value;}
	protected boolean m_bCanUpdateBehaviour = true;
	public boolean CanUpdateBehaviour(){return m_bCanUpdateBehaviour;}
	public void CanUpdateBehaviour(boolean value){m_bCanUpdateBehaviour = value;}
	
	protected boolean m_bDying = false;
	public boolean Dying(){return m_bDying;}
	public void Dying(boolean value){m_bDying = value;}
	
	/**
	 * Switches getLeftRounded and getTopRounded from raw edges to positions snapped to 64.
	 */
	boolean m_bNeedRoundedSorting = false;
	public boolean NeedRoundedSorting(){return m_bNeedRoundedSorting;}
	public void NeedRoundedSorting(boolean value){m_bNeedRoundedSorting = value;}
	
	/**
	 * Set once by createComponents; update runs behaviours only after that.
	 */
	boolean m_bInitialized = false;
	
	boolean m_bShake = false;
	public boolean Shake(){ return m_bShake; };		
	/**
	 * Turning shake off also zeroes the offset, so re-enabling it starts with no displacement
	 * until ShakeX or ShakeY are set again.
	 */
	public void Shake(boolean value)
	{
		m_bShake = value;
		if(!m_bShake)
		{
			this.m_shakeOffset = Vector2.Zero();
		}			
	};
	/**
	 * Added to x and y only for the duration of render.
	 */
	Vector2 m_shakeOffset =  Vector2.Zero();	
	public float ShakeX(){return m_shakeOffset.X;}
	public void ShakeX(float value){m_shakeOffset.X = value;}
	public float ShakeY(){return m_shakeOffset.Y;}
	public void ShakeY(float value){m_shakeOffset.Y = value;}
	
	/**
	 * Hold the unshaken position while render draws with the offset.
	 */
	float m_savex;
	float m_savey;
	
	/**
	 * Stays Unknown until assigned through Material(value).
	 */
	eActorMaterial m_material = eActorMaterial.eActorMaterial_Unknown;
	public eActorMaterial Material(){return m_material;}
	public void Material(eActorMaterial value) {m_material = value;}
	
	/**
	 * Owning level: set only by the copy constructor here and null for actors built from a bare
	 * sprite; kill uses null to skip behaviour teardown.
	 */
	protected Level m_level = null;
	public Level Level(){return m_level;}
	
    /**
     * Behaviours that also draw, kept apart from m_behaviours and filled through
     * addRendererBehaviour. Both lists are created lazily, so null means none.
     */
    protected ArrayList<Behaviour> m_rendererBehaviours = null;
    protected ArrayList<Behaviour> m_behaviours = null;
    public ArrayList<Behaviour> Behaviours() {return m_behaviours;}
	
    public boolean HasBehaviours()
    {
    	if( m_behaviours != null && m_behaviours.size() > 0)
		{
    		return true;
		}    	
    	return false;
    }
    
    /**
     * True as soon as one behaviour reports a parameter; false when there are no behaviours.
     * HasBehavioursParamsOverride below works the same way for overrides.
     */
    public boolean HasBehavioursParams()
    {
    	if(HasBehaviours())  
    	{
	    	for(Behaviour b : m_behaviours)
	    	{
	    		if(b.HasParam())
	    		{
	    			return true;
	    		}
	    	}    	
    	}   	 
    	return false;
    }
    
    public boolean HasBehavioursParamsOverride()
    {
    	if(HasBehaviours())  
    	{
	    	for(Behaviour b : m_behaviours)
	    	{
	    		if(b.HasParamOverride())
	    		{
	    			return true;
	    		}
	    	}    	
    	}   	 
    	return false;
    }
    
    /**
     * Column index is x divided by the tile step, truncated toward zero by the int cast. With a
     * tile step of 64, x = 130 gives 2 and x = -10 gives 0.
     */
    public int IndexPosX()
    {
    	return (int)((x/GameVars.TileStep()));
    }
    public void IndexPosX(int value)
    {
		x = value * GameVars.TileStep();
    }
    
	/**
	 * Row index comes from the bottom edge: with a tile step of 64, y = 40 and height = 24 give
	 * (40 + 24) / 64 = 1. The setter inverts this by putting the bottom edge on the row line,
	 * giving y = 1 * 64 - 24 = 40.
	 */
	public int IndexPosY()
	{
		return (int)( (y+this.height) /GameVars.TileStep());
	}
	
	public void IndexPosY(int value)
	{
		y = (value * GameVars.TileStep()) - this.height;
	}
	
	protected SssGroup m_tmpDeleteLayer = null;
	public SssGroup TmpDeleteLayer(){return m_tmpDeleteLayer;}
	public void TmpDeleteLayer(SssGroup value){m_tmpDeleteLayer = value;}
	
	/**
	 * X and Y hold width and height, Z and W hold the offset x and y. m_bboxInit keeps the box the
	 * actor had when _bboxTweakInit ran, while m_bboxTweak holds what
	 * restaureValueBBoxTweakRelated applies.
	 */
	protected Vector4 m_bboxInit = Vector4.Zero();
	protected Vector4 m_bboxTweak = Vector4.Zero();//may be edited through tweakBoundingBox
	/**
	 * Recorded by tweakScale and applied through scale() only when another actor is built from
	 * this one.
	 */
	protected float m_scaleTweak = 1f;
	
	public Vector4 BBoxInit(){return m_bboxInit;}
	public Vector4 BBoxTweak(){return m_bboxTweak;}
	public float ScaleTweak(){return m_scaleTweak;}
	
	protected String m_friendlyName;
	public String FriendlyName(){return m_friendlyName;}
	public void FriendlyName(String value){m_friendlyName = value;}
	
	
	
	
	
	/**
	 * Does no property, bounding-box or animation setup, unlike the other two constructors.
	 */
	public Actor(){
		super();
	}
	
	/**
	 * Order: the defaults come first. The bounding box is then recorded from the sprite's own
	 * width, height and offset, so the initial and tweaked boxes start equal. Finally the sprite's
	 * current animation and colour are taken over.
	 */
	public Actor(FlxSprite _visual)
	{
		super(_visual);
		_defaultActorPropertiesInit();
		_bboxTweakInit();
		_defaultAnimInit(_visual);
		this.color(_visual.color());
	}
	
	/**
	 * Copies a template actor into _owner. Behaviours are recreated through BehaviourManager for
	 * this actor instead of reusing the template's objects, then given the template's parameters.
	 * The flag passed is true when there is no owner or the owner is not in playable mode. The
	 * returned behaviour is not added to m_behaviours by this method.
	 */
	public Actor(Actor _actor,Level _owner)
	{
		super(_actor);
		m_level = _owner;
		
		_defaultActorPropertiesInit();
		
		
		if ( _actor.HasBehaviours() )
		{		
			for (Behaviour behaviour : _actor.Behaviours())
			{
					Behaviour b = BehaviourManager.InstanciateBehaviour(behaviour.Id(),behaviour.Material(),this);
					b.copyParameters(behaviour,_owner != null ? ! _owner.PlayableMode() : true);
			}
		}
		
		m_friendlyName = _actor.FriendlyName();
		// _bboxTweakInit must come before _bboxTweak: it fixes the copied sprite size as
		// m_bboxInit, and _bboxTweak then replaces only the tweak with the template's and applies
		// it.
		_bboxTweakInit();
		_bboxTweak(_actor);
		_scaleTweakInit(_actor);
		_defaultAnimInit(_actor);
	}
	
	@Override
	public void kill()
	{
		// The dead check means behaviours are deinitialised only once, even when kill is reached
		// again through destroy.
		if(dead)
		{
			return;
		}
		// the copies the editor's library shows belong to no level: their behaviours never started
		if(Behaviours() != null && m_level != null)
		{
			for (Behaviour behaviour : Behaviours())
			{
				behaviour.deinit();
			}
		}
		super.kill();
	}
	
	@Override
	public void destroy()
	{
		kill();
	}
	
	/**
	 * Editor-side teardown: calls deinitEdit on each behaviour and, unlike kill, does not depend
	 * on a level being set.
	 */
	public void destroyEdit()
	{
		if(dead)
		{
			return;
		}
		if(Behaviours() != null)
		{
			for (Behaviour behaviour : Behaviours())
			{
				behaviour.deinitEdit();
			}
		}
		super.kill();
	}
	
	/**
	 * Resumes the source's current animation by name; nothing plays when the source has no
	 * animations or none is current.
	 */
	protected void _defaultAnimInit(FlxSprite _source)
	{		
		if(_source.animations().size() > 0 && _source.CurAnim() != null)
		{
			play(_source.CurAnim().name);
		}
	}
	
	/**
	 * Every drillable material except Tnt gives drill particles.
	 */
	public static boolean CanMakeDrillParticle(eActorMaterial _material)
	{	
		if(CanBeDrilled(_material))
		{
			if(_material != eActorMaterial.eActorMaterial_Tnt)
			{
				return true;
			}
			else
			{
				return false;
			}
		}			
		return false;
		
	}
	
	/**
	 * Checked in order. Chocolate counts only when the game setting allows collecting it. Six
	 * listed materials are always drillable, and so is the ordinal span Sand..Wood (4..13).
	 * Anything else consults DrillTable: Gold (16) reads slot 12, and materials from Unknown (28)
	 * on map to slot 24 or more, past the 24 slots, so they return false.
	 */
	public static boolean CanBeDrilled(eActorMaterial _material)
	{	
		if(GameVars.ChocolateBlockCanBeCollected() && 
			(_material == eActorMaterial.eActorMaterial_WhiteChocolate
			|| _material == eActorMaterial.eActorMaterial_BrownChocolate
			|| _material == eActorMaterial.eActorMaterial_BlackChocolate))
		{
			return true;
		}
		
		if((_material == eActorMaterial.eActorMaterial_Chest
			|| _material == eActorMaterial.eActorMaterial_Workshop
			|| _material == eActorMaterial.eActorMaterial_ChestBTM
			|| _material == eActorMaterial.eActorMaterial_Paint
			|| _material == eActorMaterial.eActorMaterial_PinkChocolate
			|| _material == eActorMaterial.eActorMaterial_BlueChocolate
			))
		{
			return true;
		}
		
		if(_material.ordinal() >= eActorMaterial.eActorMaterial_Sand.ordinal() 
			&& _material.ordinal() <= eActorMaterial.eActorMaterial_Wood.ordinal())
		{
			return true;
		}
		
		int id = _material.ordinal() - m_firstCollectableMatId;
		if(Actor.DrillTable.length > id)
		{
			return Actor.DrillTable[id];
		}
		
		return false;		
	}
	
	// Unlocks every collectable material below _material (and _material itself when _value is true)
	public static void SetCanBeDrilled(eActorMaterial _material,boolean _value)
	{	
		// Materials ordered before Sand are clamped to slot 0.
		int id = _material.ordinal() - m_firstCollectableMatId;
		if(id < 0)
		{
			id = 0;
		}
		// Example for Gold (ordinal 16, slot 12). With _value true, slots 0..12 (Sand through
		// Gold) become true, 13..23 false, and the max drillable id becomes 16. With false, only
		// slots 0..11 are true and the max id is recorded as -1.
		if(_value ==  false)
		{
			for(int i = 0; i < id;i++)
			{
				DrillTable[i] = true;
			}
			for(int i = id; i < DrillTable.length;i++)
			{
				DrillTable[i] = false;
			}
			GameVars.MaxDrillableMatId(-1);
		}
		else
		{
			for(int i = 0 ; i <= id;i++)
			{
				DrillTable[i] = true;
			}
			for(int i = id+1; i < DrillTable.length;i++)
			{
				DrillTable[i] = false;
			}
			GameVars.MaxDrillableMatId(_material.ordinal());
		}

		// An unlock always sets the flag. A lock clears it only for materials before Wood (ordinal
		// 13); otherwise the flag keeps its previous value.
		if(_value)
		{
			bCanDrillAlmostOneThing = true;
		}
		else if(_material.ordinal() < UpdateDrillStep01.ordinal())
		{
			bCanDrillAlmostOneThing = false;
		}
	}

	protected void _defaultActorPropertiesInit()
	{
		// Every constructor except the no-argument one starts the actor with moves off and fixed
		// on.
		this.moves = false;
        this.fixed = true;
	}
		
	/**
	 * Squared distance between centres, with no square root: centres 3 apart horizontally and 4
	 * vertically give 25.
	 */
	public float distanceSquared(Actor _other)
	{
		float dx = _other.getCenterX()- this.getCenterX();
		float dy = _other.getCenterY()- this.getCenterY();
		
		return dx*dx + dy*dy;		
	}
	
	
	
	/**
	 * Puts back the size and offset recorded at creation; the offsets are truncated to int.
	 */
	public void reinitValueBBoxTweakRelated(){
		this.width = this.m_bboxInit.X;
		this.height = this.m_bboxInit.Y;
		this.offset.X = (int)m_bboxInit.Z;
		this.offset.Y = (int)m_bboxInit.W;
	}
	/**
	 * Applies the tweaked box; values from tweakBoundingBox only take effect here or when a new
	 * actor is copied from this one.
	 */
	public void restaureValueBBoxTweakRelated(){
		this.width = this.m_bboxTweak.X;
		this.height = this.m_bboxTweak.Y;
		this.offset.X = (int)m_bboxTweak.Z;
		this.offset.Y = (int)m_bboxTweak.W;
	}
	
	/**
	 * Seeds both boxes from the current width, height and offset.
	 */
	protected void _bboxTweakInit(){
		m_bboxTweak.X = this.width;
		m_bboxTweak.Y = this.height;
		m_bboxTweak.Z = this.offset.X;
		m_bboxTweak.W = this.offset.Y;
		
		m_bboxInit.copy(m_bboxTweak);
	}

	protected void _bboxTweak(Actor _otherActor){//takes over the tweaked bounding box of the source actor
		this.m_bboxTweak.copy(_otherActor.BBoxTweak());
		
		this.width = this.m_bboxTweak.X;
		this.height = this.m_bboxTweak.Y;
		this.offset.X = (int)m_bboxTweak.Z;
		this.offset.Y = (int)m_bboxTweak.W;
	}
	
	/**
	 * Takes the template's recorded scale and applies it at once.
	 */
	protected void _scaleTweakInit(Actor _otherActor){
		m_scaleTweak = _otherActor.ScaleTweak();
		this.scale(m_scaleTweak);
	}
	
	/**
	 * Only records the value; nothing is rescaled until an actor is copied from this one.
	 */
	public void tweakScale(float _scale){
		m_scaleTweak = _scale;
	}
	
	/**
	 * Only stores the box; it is applied by restaureValueBBoxTweakRelated or when copied to a new
	 * actor.
	 */
	public void tweakBoundingBox(int _width,int _height,int _offsetx,int _offsety){
		this.m_bboxTweak.X = _width;
		this.m_bboxTweak.Y = _height;
		this.m_bboxTweak.Z = _offsetx;
		this.m_bboxTweak.W = _offsety;
	}	
	
	
	/**
	 * Runs at most once per actor: later calls do nothing, even with a different _bEdit, so an
	 * actor initialised for editing keeps its edit-mode setup. The owner passed must equal the
	 * level the actor was copied into, and behaviours initialise in list order.
	 */
	public void createComponents(Level _levelOwner,boolean _bEdit)
	{		
		if (!m_bInitialized )
		{
			Debug.Assert(_levelOwner.equals(this.m_level));
			
			if ( m_behaviours != null )
			{
				for (Behaviour b : m_behaviours)
				{
					if(_bEdit)
					{
						b.initEdit();
					}
					else
					{
						b.init();
					}
				}
			}
			m_bInitialized = true;
		}
	}
	
	
	/**
	 * Returns the first behaviour whose Id matches exactly, or null; with duplicate ids the later
	 * ones cannot be reached through this lookup.
	 */
	public Behaviour getBehaviour(String _idBehaviour)
	{
		Behaviour res = null;		
		if ( m_behaviours != null )
		{
			for (Behaviour b : m_behaviours)
			{
				if( b.Id().equals(_idBehaviour))
				{
					res = b;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns null for an index past the end or when there is no behaviour list.
	 */
	public Behaviour getBehaviour(int _idBehaviourIndex)
	{
		if ( m_behaviours != null && (m_behaviours.size() > _idBehaviourIndex))
		{
			return m_behaviours.get(_idBehaviourIndex);
		}
		return null;
	}
	
	/**
	 * Behaviours update before the sprite's own update, and only after createComponents has run.
	 */
	@Override
	public void update() 
	{
		if(m_bCanUpdateBehaviour && m_bInitialized)
		{		
			if ( (m_behaviours != null) && (m_behaviours.size() > 0) )
			{
				for (Behaviour b : m_behaviours)
				{
					b.update();
				}
			}
		}
		
		if(m_bCanUpdateOwnerBase)
		{
			super.update();			
		}
	}
	
	/**
	 * The shake offset is added only while drawing and undone at the end, so the stored position
	 * is unchanged afterwards. Off-screen actors draw nothing unless AlwaysVisible is set. A fully
	 * transparent sprite skips its own draw, but its renderer behaviours still draw.
	 */
	@Override
	public void render(SpriteBatch spriteBatch)
	{
		if(m_bShake)
		{
			m_savex = this.x;
			m_savey = this.y;
			this.x += m_shakeOffset.X;
			this.y += m_shakeOffset.Y;
		}
		
		if(m_bAlwaysVisible == true || this.isVisibleOnScreen())
		{
			if(this.alpha() > 0.0f)
			{
				super.render(spriteBatch);	
			}
			if ((m_rendererBehaviours != null))
			{
				for (Behaviour behaviour : m_rendererBehaviours)
				{
					behaviour.render(spriteBatch);
				}
			}			
		}	
		if(m_bShake)
		{
			this.x = m_savex;
			this.y = m_savey;
		}
	}
	
	/**
	 * Draws only the sprite, without the shake offset, the visibility test or the renderer
	 * behaviours.
	 */
	public void renderBase(SpriteBatch spriteBatch)
	{
		super.render(spriteBatch);
	}
	
	/**
	 * Expects the behaviour list to exist; each behaviour is notified in list order.
	 */
	public void notifyBehavioursParameterChanges()
	{
		for(Behaviour behaviour : m_behaviours)
		{
			behaviour.onParamsChanged();
		}
	}
	
	/**
	 * The list is created on first add. Adding the same behaviour twice makes it draw twice, and
	 * remove takes out only its first occurrence.
	 */
	public void addRendererBehaviour(Behaviour _behaviour) 
	{
		if ((m_rendererBehaviours == null))
		{
			m_rendererBehaviours = new ArrayList<Behaviour>();
		}			
		m_rendererBehaviours.add(_behaviour);		
	}
	
	public void removeRendererBehaviour(Behaviour _behaviour)
	{
		if ((m_rendererBehaviours != null))
		{
			m_rendererBehaviours.remove(_behaviour);
		}								
	}
	
	/**
	 * Creates the list lazily and does not check for duplicates.
	 */
	public void addBehaviourObject(Behaviour _behaviour) 
	{
		if (m_behaviours == null)
		{
			m_behaviours = new ArrayList<Behaviour>();
		}			
		m_behaviours.add(_behaviour);		
	}
	
					
	public float getTop() { return this.y;}
	public float getBottom() {return this.y + this.height;}
	public float getLeft() {return this.x;}
	public float getRight() {return this.x + this.width;}
	/**
	 * The Offseted variants add the draw offset to the right and bottom edges.
	 */
	public float getRightOffseted() {return this.x + this.width + this.offset.X;}
	public float getBottomOffseted() {return this.y + this.height + this.offset.Y;}
	public float getCenterX() { return (this.x + this.width * 0.5f);}
	public float getCenterY() {return (this.y + this.height * 0.5f);}
	/**
	 * Half the sum of the squared sides: a 64 by 64 box gives (4096 + 4096) * 0.5 = 4096.
	 */
	public float getRadiusSquared() {
		
		return (this.width*this.width + this.height*this.height)*0.5f;
	}	
	
	/**
	 * Expects the behaviour list to exist, as notifyBehavioursParameterChanges does.
	 */
	public void checkCollisions() 
	{
		if ( (m_behaviours.size() > 0) )
		{
			for (Behaviour b : m_behaviours)
			{
				b.checkCollisions();
			}
		}
	}

	protected float _getNormalizedSortIndex()
	{
		float ix = (this.x + this.offset.X) * GameVars.OneOverTileStep();
		float iy = (this.y + this.offset.Y) * GameVars.OneOverTileStep();
		
		return 0;
	}
	
	/**
	 * Returns -1 when _other's right edge is at or left of this left edge and its top is at or
	 * above this bottom edge; otherwise 1, never 0. Example: this has left 64 and bottom 128,
	 * other has right 64 and top 100, so dx = 0 and dy = -28, giving -1.
	 */
	public int IsoCompare(Actor _other) 
	{
		int res = 1;
		float dx = _other.getRight() - this.getLeft();
		float dy = _other.getTop() - this.getBottom();
		if(dx <= 0 && dy <= 0 ) 
		{
			res = -1;
		}
		return res;
	};

	/**
	 * Snaps to a multiple of 64 by adding the remainder before dividing. l = 20 gives (20 + 20) /
	 * 64, hence 0; l = 40 gives (40 + 40) / 64, hence 64; l = 96 gives 128, so a remainder of 32
	 * rounds up.
	 */
	public float getLeftRounded()
	{
		if(NeedRoundedSorting())
		{
			float l = getLeft();
			float modulo = l%64.f;
			int div = (int)((l + modulo)/64.f);
			return div*64.f;
		}
		else
		{	
			return getLeft();
		}
	}
	
	/**
	 * Same snapping after moving the top up by 32: a top of 100 becomes 68, then (68 + 4) / 64
	 * truncates to 1, giving 64.
	 */
	public float getTopRounded()
	{
		if(NeedRoundedSorting())
		{
			float t = getTop() - 32.f;
			float modulo = t%64.f;
			int div = (int)((t + modulo)/64.f);
			return div*64.f;
		}
		else
		{	
			return getTop();
		}
	}
	
	/**
	 * Broadcast: every behaviour receives each message in list order; with no behaviours the
	 * message is dropped.
	 */
	public void handleGenericMessage(eGenericMessage _message, Actor _sender)
	{
		if ( (m_behaviours != null))
		{
			for (Behaviour b : m_behaviours)
			{
				b.handleGenericMessage(_message,_sender);
			}
		}
	}
	
	/**
	 * Chests read "chestType" from their first behaviour, and type 1 gets a fixed colour. Every
	 * other case comes from the particle map, which gives null for materials it lacks.
	 */
	public Color getEmitterParticuleColor(){
		if(m_material == eActorMaterial.eActorMaterial_Chest && this.HasBehaviours())
		{
			int type = m_behaviours.get(0).getIntParameter("chestType");	
			if(type == 1)
			{				
				return new Color(135,25,78);
			}
		}
		return Actor.MaterialEnumParticleColorDictionnary.get(this.m_material);
	}
	
	/**
	 * Appends, for each behaviour, " [id key:value ...]", listing only editable int, then float,
	 * then string parameters. For example, friendly name "box" with behaviour "B" holding an
	 * editable int n = 3 gives "box [B n:3]". An actor without behaviours gets " [No Component]".
	 */
	public String getEditorDescription(){
		String desc = m_friendlyName;
		if ( (this.HasBehaviours()))
		{
			for (Behaviour b : m_behaviours)
			{
				desc += (" [" + b.Id());
				
				if( b.IntParamsDictionary() != null)
				{
					for (Map.Entry<String, BehaviourParameter<Integer>> paramInt : b.IntParamsDictionary().entrySet())
                	{
						BehaviourParameter<Integer> param = paramInt.getValue();
						if(param.isEditable()){
                			desc += (" " + paramInt.getKey() + ":" + param.getValue());
						}
                	}
				}	

				
			if( b.FloatParamsDictionary() != null)
				{
					for (Map.Entry<String, BehaviourParameter<Float>> paramFloat : b.FloatParamsDictionary().entrySet()){
						BehaviourParameter<Float> param = paramFloat.getValue();
						if(param.isEditable())
                		{
                			desc += (" " + paramFloat.getKey() + ":" + param.getValue());
                		}
					}
				}	

				
			if( b.StringParamsDictionary() != null)
				{
					for (Map.Entry<String, BehaviourParameter<String>> paramString : b.StringParamsDictionary().entrySet()){
						BehaviourParameter<String> param = paramString.getValue();
						if(param.isEditable())
                		{
                			desc += (" " + paramString.getKey() + ":" + param.getValue());
                		}
					}					
				}	

			desc += "]";
			}
		}
		else
		{
			desc += (" [No Component]");
		}	
		
		return desc;
	}	
}
