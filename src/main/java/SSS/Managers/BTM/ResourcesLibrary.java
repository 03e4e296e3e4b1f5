/*
 * Holds the game's resource library as a lazily created singleton that reads one XML resources
 * document and fills static game variables, bloc sounds, level sequences, editor tabs, sprite
 * templates and actor templates from it. LoadResources runs the loaders in a fixed order: game
 * variables and sounds, sequences, tabs, sprites, then actors, because actors look up sprites by
 * friendly name and tabs by name index. Templates stay in the library; callers get new Sprite or
 * Actor copies through the Instanciate methods. PopulateLayer lays out copies of one tab's actors
 * for the editor and records them, and GetTabActor later reads and shifts that recorded row.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector3;
import Microsoft.Xna.Framework.Vector4;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.BehaviourManager;
import SSS.Level;
import SSS.Util.Debug;
import SSS.editor.Editor;

import java.util.ArrayList;
import java.util.HashMap;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

/**
 * Instance() creates the only instance; the protected constructor keeps other code from making its
 * own.
 */
public class ResourcesLibrary
{


	/**
	 * Describes one editor tab as read from an EditorTab element; its position in m_tabs is the
	 * index used by m_actors and m_tabNameIndex.
	 */
	public class TabInfo
	{
		String m_name;
		boolean m_bVisible;
		String m_linkedLayer;

		public String Name()          { return m_name; }
		public boolean Visible()      { return m_bVisible; }
		public String LinkedLayer()   { return m_linkedLayer; }


		public TabInfo(String _name, boolean _visible, String _linkedLayer)
		{
			m_name = _name;
			m_bVisible = _visible;
			m_linkedLayer = _linkedLayer;
		}
	}

	/**
	 * Returns the live tab list, in document order; it is null until LoadResources has run.
	 */
	public ArrayList <TabInfo> Tabs() { return m_tabs; }


	/**
	 * Maps a sequence id to its ordered level ids; it is null before loading, and every stored
	 * list has at least one entry.
	 */
	HashMap<String, ArrayList<String>> m_levelSequences = null;
    	/**
    	 * Sequence ids in load order; a repeated id is appended again here while the map keeps
    	 * only its last list.
    	 */
    	ArrayList<String> m_levelSequencesName = new ArrayList<String>();
    /**
     * False both before loading (map still null) and when the document held no non-empty
     * LevelSequence.
     */
    public boolean hasLelevelSequences()
    {
        if (m_levelSequences != null && m_levelSequences.size() > 0) return true;

        return false;
    }
    
    public ArrayList<String> getLevelsSequences()
    {
        return m_levelSequencesName;
    }

    
    /**
     * Safe for any id known to hasLevelsSequence, since _loadLevelSequence stores only lists with
     * at least one level.
     */
    public String getFirstLevelInSequence(String _sequenceName) { return m_levelSequences.get(_sequenceName).get(0); }
    /**
     * Returns null when _levelName is not in the sequence; the sequence name itself must be one
     * that hasLevelsSequence accepts, as its list is used without a null check.
     */
    public String getLevelNextToLevel(String _levelName, String _sequenceName, boolean _bPreviousLevel)
    {
    	String res = null;
    	ArrayList<String> refListLevel = m_levelSequences.get(_sequenceName);
        int i = 0;
        // Linear search that stops on the first match, so with a repeated level id the first
        // occurrence decides the neighbour.
        for (i = 0;i < refListLevel.size() && !refListLevel.get(i).equals(_levelName); i++)
    	;
    	
        if (i < refListLevel.size())
    	{
    		// found => return the neighbouring one (wraps around)
    		i += (_bPreviousLevel ? -1 : 1);
    		// Wrap example for [a,b,c]: previous of a gives i = -1, then 3 + -1 = 2 and c; next of
    		// c gives i = 3, then 3 % 3 = 0 and a.
    		if (i < 0) { i = refListLevel.size() + i; }
    		else  i %= refListLevel.size();
    		res = refListLevel.get(i); 
    	}
    	
    	return res;
    }

    public boolean hasLevelsSequence(String _sequenceName)
    {
    	return m_levelSequences != null ? m_levelSequences.containsKey(_sequenceName) : false;
    }    
	
    // ------------------------------------------------------------
	// singleton
	// ------------------------------------------------------------
	protected static ResourcesLibrary m_Instance = null;
	
	/**
	 * The instance is built on the first call; nothing is loaded until LoadResources is called on
	 * it.
	 */
	public static ResourcesLibrary Instance()
	{
		if ( null ==  m_Instance)
		{
			m_Instance = new ResourcesLibrary();
		}
		return m_Instance;
	}

	protected ResourcesLibrary()
	{
		m_bLoaded = false;
	}
	
	/**
	 * Both deferred-loading calls pass straight through to the content manager of FlxG.
	 */
	public boolean DefferedLoadingDone()
	{
		return FlxG.Content().DefferedLoadingDone();
	}
	public void DefferedTextureLoadingActivate()
	{
		FlxG.Content().DefferedTextureLoadingActivate();
	}
	
	/**
	 * m_bLoaded is set only after _loadResources returns, so if loading throws, a later call runs
	 * it again.
	 */
	public void LoadResources()
	{
		if (false == m_bLoaded )
		{
			_loadResources();
			m_bLoaded = true;
		}
	}
		

	// ------------------------------------------------------------
	// xml loading
	// ------------------------------------------------------------
	protected void _loadResources()
	{
		// The file name ends with the TileStep value current at this point, that is, before this
		// document's own GameParams are read.
		final String resFile = "sss/resource/resources" + GameVars.TileStep() ;
		Document doc = null; 
		// A load failure is reported through Debug.Assert and leaves doc null; each loader below
		// checks doc before reading it.
		try 
		{	
			doc = FlxG.Content().LoadXDocument(resFile);
		}
		catch (Exception e)
		{
			Debug.Assert(false, "Error Loading res file: \n{0}", e.getMessage());
		}

		// read resources file
		_loadGameVars(doc);
		_loadBlocSounds(doc);

		// Collections are created here rather than in the constructor, so reloading through
		// _loadResources starts from empty maps and lists.
		m_levelSequences = new HashMap<String, ArrayList<String>>();
		_loadLevelSequences(doc);

		m_tabNameIndex = new HashMap<String, Integer>(10);
		m_tabs = new ArrayList<TabInfo>(10);
		_loadTabs(doc);

		m_sprites = new HashMap<String, FlxSprite>(100);
		_loadSprites(doc);

		m_actorsLib = new HashMap<String, Actor>(100);
		// One actor list per tab, created after _loadTabs so the count matches the tabs just read;
		// _loadActors indexes these lists by tab position.
		m_actors = new ArrayList <ArrayList<Actor> >(m_tabs.size());
		for (int i = 0; i < m_tabs.size(); i++)
		{
			m_actors.add(new ArrayList <Actor> (40) );
		}

		m_displayedActors = new ArrayList<Actor>(100);
		_loadActors(doc);
	}
	/**
	 * Only the first BlocSounds element is read; each BlocSound hands its id and value attributes
	 * to BlocksSoundsManager.
	 */
	protected void _loadBlocSounds(Document doc)
	{
		// Blocs sounds
		if (doc != null) 
		{ 
			// sounds for blocs
			Element elemBlocSoundsParams = (Element)doc.getElementsByTagName("BlocSounds").item(0);
			if (null != elemBlocSoundsParams)
			{
				Element elemBlocSoundParams = null;

				NodeList elemBlocSoundParamsNodeList = elemBlocSoundsParams.getElementsByTagName("BlocSound");
				for (int elemBlocSoundParamsId = 0; elemBlocSoundParamsId < elemBlocSoundParamsNodeList.getLength(); elemBlocSoundParamsId++)
				{
					elemBlocSoundParams = (Element)elemBlocSoundParamsNodeList.item(elemBlocSoundParamsId);
					BlocksSoundsManager.AddSoundToLibrary(elemBlocSoundParams.getAttribute("id"), elemBlocSoundParams.getAttribute("value"));
				}
			}
		}
	}
	protected void _loadGameVars(Document doc)
	{
		// game parameters
		if (doc != null) 
		{ 
			Element elemGameParams = (Element)doc.getElementsByTagName("GameParams").item(0);
			if (null != elemGameParams)
			{
				Element elemGameParam = null;
				String id;
				String[] rgb, rgba, ampliDuration, xy, tblr;
				// Each GameParam is matched by id against the known names; an unknown id is
				// skipped, and a value that fails Integer or Float parsing throws, which nothing
				// here catches.
				NodeList elemGameParamNodeList = elemGameParams.getElementsByTagName("GameParam");
				for (int elemGameParamId = 0; elemGameParamId < elemGameParamNodeList.getLength(); elemGameParamId++)
				{
					elemGameParam = (Element)elemGameParamNodeList.item(elemGameParamId);

					id = elemGameParam.getAttribute("id");

					// Flag parameters such as UseHologramZone use an integer where any value above
					// zero means true, so "1" is true and "0" or "-1" is false.
					if (id.equals("BlocManagerTick")) 
					{ 
						GameVars.BlocManagerTick(Integer.parseInt(elemGameParam.getAttribute("value"))); 
						// The Debug.Assert calls check ranges after storing: BlocManagerTick above
						// 1, TileStep and NumBlocToMakeAPiece above 0, HologramZoneHeight at least
						// 0.
						Debug.Assert(GameVars.BlocManagerTick() > 1); 
					}
					else
					if (id.equals("TileStep"))        
					{ 
						GameVars.TileStep(Integer.parseInt(elemGameParam.getAttribute("value"))); 
						Debug.Assert(GameVars.TileStep() > 0); 
					}
					else
					if (id.equals("UseHologramZone")) GameVars.UseHologramZone(Integer.parseInt(elemGameParam.getAttribute("value")) > 0);	
					else
					if (id.equals("NumBlocToMakeAPiece")) 
					{ 
						GameVars.BlocCountToFormPiece(Integer.parseInt(elemGameParam.getAttribute("value"))); 
						Debug.Assert(GameVars.BlocCountToFormPiece() > 0); 
					}
					else
					if (id.equals("HologramZoneHeight")) 
					{ 
						GameVars.HologramBlocHeight(Integer.parseInt(elemGameParam.getAttribute("value"))); 
						Debug.Assert(GameVars.HologramBlocHeight() >= 0); 
					}
					else
					if (id.equals("PuzzleModeColorStainRGB")) 
					{
						// Colour values are comma separated ("r,g,b" or "r,g,b,a"), while vector
						// values below are separated by semicolons.
						rgb = elemGameParam.getAttribute("value").split(",");
						GameVars.PuzzleColorStain(new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]),Integer.parseInt(rgb[2]))); 
					}
					else
					if (id.equals("PuzzleModeColorLineRGB"))        
					{ 
						rgb = elemGameParam.getAttribute("value").split(",");
						GameVars.PuzzleColorLine(new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]),Integer.parseInt(rgb[2]))); 
					}
					else
					if (id.equals("PuzzleModeColorFullscreenGridRGBA")) 
					{ 
						rgba = elemGameParam.getAttribute("value").split(",");
						GameVars.PuzzleModeColorFullscreenGrid(new Color(Integer.parseInt(rgba[0]),Integer.parseInt(rgba[1]),Integer.parseInt(rgba[2]),Integer.parseInt(rgba[3]))); 
					}
					else
					if (id.equals("PuzzleModeColorAroundCursorGridRGBA")) 
					{ 
						rgba = elemGameParam.getAttribute("value").split(",");
						GameVars.PuzzleModeColorAroundCursorGrid(new Color(Integer.parseInt(rgba[0]),Integer.parseInt(rgba[1]),Integer.parseInt(rgba[2]),Integer.parseInt(rgba[3]))); 	
					}
					else
					if (id.equals("HudAroundCursor"))  GameVars.UseHudAroundCursor(Integer.parseInt(elemGameParam.getAttribute("value")) > 0);
					else
					if (id.equals("HudAroundCursorDistFactorXY"))  
					{
						xy = elemGameParam.getAttribute("value").split(";");
						GameVars.HudAroundCursorDistFactorXY(new Vector2(Float.parseFloat(xy[0]),Float.parseFloat(xy[1]))); 
					}
					else
					if (id.equals("CameraPercOffsetXY")) 
					{
						xy = elemGameParam.getAttribute("value").split(";");
						// Percent values are divided by 200, so "50;20" becomes (0.25, 0.1); the
						// result is then stored a second time as the init value.
						GameVars.CameraPercOffsetXY(new Vector2(Float.parseFloat(xy[0]) / 200.0f,Float.parseFloat(xy[1]) / 200.0f)); 
						GameVars.CameraPercOffsetXYinit(new Vector2(GameVars.CameraPercOffsetXY())); 
					}
					else
					if (id.equals("CameraBoundMarginsTBLR")) 
					{ 
						tblr = elemGameParam.getAttribute("value").split(";");
						GameVars.CameraBoundMarginsTBLR(new Vector4(Float.parseFloat(tblr[0]),Float.parseFloat(tblr[1]), Float.parseFloat(tblr[2]),Float.parseFloat(tblr[3]))); 
					}
					else
					if (id.equals("GreenScanSpeed"))			{ GameVars.GreenScanSpeed(Float.parseFloat(elemGameParam.getAttribute("value"))); }
					else
					if (id.equals("BlueScanShakeAmplitudeDuration"))			{ 
						ampliDuration = elemGameParam.getAttribute("value").split(";");
						 GameVars.BlueScanShakeAmplitudeDuration(new Vector2(Float.parseFloat(ampliDuration[0]),Float.parseFloat(ampliDuration[1]))); 
						}		
					else
					if (id.equals("ChocolateBlockCanBeCollected"))	{ GameVars.ChocolateBlockCanBeCollected(Integer.parseInt(elemGameParam.getAttribute("value")) > 0); }
					else
					if (id.equals("ChocolateBlockCanDoLines"))	    { GameVars.ChocolateBlockCanDoLines(Integer.parseInt(elemGameParam.getAttribute("value")) > 0); }
					else
					if (id.equals("ChocolateDestroyDelay"))			{ GameVars.ChocolateDestroyDelay(Float.parseFloat(elemGameParam.getAttribute("value"))); }
					else
					if (id.equals("ChocolatePinkStick"))			{ GameVars.ChocolatePinkStick(Integer.parseInt(elemGameParam.getAttribute("value")) > 0); }
				}
			}
		}
	}

    /**
     * Only the first LevelSequences element is read, and each LevelSequence is stored under its id
     * attribute.
     */
    protected void _loadLevelSequences(Document doc)
    {
        // level sequences
        if (doc != null)
        {
            Element elemLevelSequences = (Element)doc.getElementsByTagName("LevelSequences").item(0);
            if (null != elemLevelSequences)
            {
                Element elemLevelSequence = null;

    	        NodeList elemLevelSequenceNodeList = elemLevelSequences.getElementsByTagName("LevelSequence");
    	        for (int elemLevelSequenceId = 0; elemLevelSequenceId < elemLevelSequenceNodeList.getLength(); elemLevelSequenceId++)
    	    	{    
    	            elemLevelSequence = (Element)(elemLevelSequenceNodeList.item(elemLevelSequenceId));

                    final String id = elemLevelSequence.getAttribute("id");
    	            _loadLevelSequence(elemLevelSequence, id);
                }
            }
        }
    }
    
    protected void _loadLevelSequence(Element _elemLevelSequence, String _id)
    {
    	if (_elemLevelSequence.hasChildNodes())
		{
    		ArrayList<String> levelSeq = new ArrayList<String>();
    		Element elemLevel = null;
	        // getElementsByTagName searches all descendants, so Level elements are gathered in
	        // document order at any depth below the sequence.
	        NodeList elemLevelNodeList = _elemLevelSequence.getElementsByTagName("Level");
	        for (int elemLevelId = 0; elemLevelId < elemLevelNodeList.getLength(); elemLevelId++)
	        {
	            elemLevel = (Element)(elemLevelNodeList.item(elemLevelId));

	            final String id = elemLevel.getAttribute("id");
	            levelSeq.add(id);
	        }
	        
	        // store valid level sequence
	        if (levelSeq.size() > 0)
	        {
	        	// Sequences with no Level elements are dropped, which keeps the invariant that
	        	// stored lists are non-empty.
	        	m_levelSequencesName.add(_id);
	        	m_levelSequences.put(_id,levelSeq);
	        }
		}
    }
	
	/**
	 * Maps a tab friendly name to its index in m_tabs; with a repeated name the last tab wins here
	 * while m_tabs keeps both.
	 */
	HashMap<String, Integer> m_tabNameIndex;
	protected void _loadTabs(Document doc)
	{
		// tabs
		if (doc != null) 
		{ 
			Element elemEditorTabs = (Element)doc.getElementsByTagName("EditorTabs").item(0);
			if (null != elemEditorTabs)
			{
				// i tracks the position the tab gets in m_tabs, so the index stored in
				// m_tabNameIndex matches that list.
				int i = 0;
				String name, layer = "none";
				boolean visible;
				Element elemEditorTab = null;

				NodeList elemEditorTabNodeList = elemEditorTabs.getElementsByTagName("EditorTab");
				for (int elemEditorTabId = 0; elemEditorTabId < elemEditorTabNodeList.getLength(); elemEditorTabId++)
				{
					elemEditorTab = (Element)elemEditorTabNodeList.item(elemEditorTabId);

					name = elemEditorTab.getAttribute("friendly");
					// Boolean.parseBoolean yields true only for "true" in any letter case; a
					// missing or other value gives a hidden tab.
					visible = Boolean.parseBoolean(elemEditorTab.getAttribute("visible"));
					layer = elemEditorTab.getAttribute("linkedLayer");
					
					m_tabs.add(new TabInfo(name, visible, layer));
					m_tabNameIndex.put(name, i);

					i++;
				}
			}
		}
	}

	/**
	 * Sprite templates keyed by their friendly attribute; actors reference these by the same name.
	 */
	HashMap<String, FlxSprite> m_sprites;
	protected void _loadSprites(Document doc)
	{
		// sprites
		if (doc != null) 
		{ 
			Element elemSprites = (Element)doc.getElementsByTagName("Sprites").item(0);
			FlxSprite sprite;
			String texId = null;
			String spriteId;
			Element elemSprite = null;
			String[] rgb;

			NodeList elemSpriteNodeList = elemSprites.getElementsByTagName("Sprite");
			for (int elemSpriteId = 0; elemSpriteId < elemSpriteNodeList.getLength(); elemSpriteId++)
			{
				elemSprite = (Element)elemSpriteNodeList.item(elemSpriteId);

				spriteId = elemSprite.getAttribute("friendly");

				sprite = new FlxSprite();
		
				// texture file or procedural color ?
				texId = elemSprite.getAttribute("id");
				// A non-empty id attribute names a texture to load with width and height as frame
				// size; without it a plain block is made from width, height and an "r,g,b" color.
				if (texId.length() > 0 )
				{
					sprite.loadGraphic(FlxG.Content().LoadTexture2D(texId),  
							Boolean.parseBoolean(elemSprite.getAttribute("animated")),
							false,
								  
							Integer.parseInt(elemSprite.getAttribute("width")),
							Integer.parseInt(elemSprite.getAttribute("height")));
				}
				else
				{
					rgb = elemSprite.getAttribute("color").split(",");
					sprite.createGraphic(
							Integer.parseInt(elemSprite.getAttribute("width")),
							Integer.parseInt(elemSprite.getAttribute("height")), 
							new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]),Integer.parseInt(rgb[2])));
				}

				// anims
				_loadAnimList(sprite, elemSprite);
				
				// anchors
				_loadAnchorList(sprite, elemSprite);
				
				// Templates get a zero scroll factor; InstanciateSprite resets copies to one.
				sprite.scrollFactor = Vector2.Zero();

				m_sprites.put(spriteId, sprite);
			}
		}
	}

	/**
	 * Copies shown in the editor row by the last PopulateLayer call; GetTabActor indexes this
	 * list.
	 */
	ArrayList <Actor> m_displayedActors;
	/**
	 * Every actor template keyed by friendly name, public or not.
	 */
	HashMap<String, Actor> m_actorsLib;
	/**
	 * Per-tab template lists, indexed like m_tabs; one actor can be in several lists.
	 */
	ArrayList <ArrayList <Actor> >m_actors;
	protected ArrayList<TabInfo> m_tabs;
	
	/**
	 * Needs m_sprites, m_tabs and m_tabNameIndex filled first: each Actor starts from a sprite
	 * template and is filed under tab indexes.
	 */
	protected void _loadActors(Document doc)
	{
		// actors
		if (doc != null) 
		{ 
			Element elemActors = (Element)doc.getElementsByTagName("Actors").item(0);
			Element elemActor = null;

			NodeList elemActorNodeList = elemActors.getElementsByTagName("Actor");
			boolean bPublicActor = true;
			for (int elemActorId = 0; elemActorId < elemActorNodeList.getLength(); elemActorId++)
			{
				elemActor = (Element)elemActorNodeList.item(elemActorId);

				String friendly = elemActor.getAttribute("friendly");
				String tabFriendly = elemActor.getAttribute("friendlyEdittab");
				// friendlyEdittab may name several tabs, as in "Blocks/Items", which files the
				// same template in both lists.
				final String[] tabsFriendlyList = tabFriendly.split("/");
				String friendlySprite = elemActor.getAttribute("friendlySprite");
				String publicAttrib = elemActor.getAttribute("public");
				Actor actor = new Actor(m_sprites.get(friendlySprite));

				// Components and tweaks are applied before the scale fit below, so BBoxScale and
				// bounding box changes take effect before it.
				_loadActorInnerElements(actor, elemActor);

				actor.scrollFactor = Vector2.Zero();
				_scaleActorToFeetLibTab(actor);
				actor.FriendlyName(friendly);
				
				// put it to master library
				m_actorsLib.put(friendly, actor);
				
				// put it to edit library
				if (publicAttrib != null && publicAttrib.length() > 0) bPublicActor = Boolean.parseBoolean(publicAttrib);
				else bPublicActor = true;
				// public defaults to true when missing or empty; an actor with public="false"
				// stays in m_actorsLib but reaches tab lists only in DEBUG builds.
				if (bPublicActor || MACRO.DEBUG)
				{
					for (String tab : tabsFriendlyList)
					{
						// Every tab name listed must match an EditorTab friendly name, since its
						// index comes from m_tabNameIndex.
						m_actors.get(m_tabNameIndex.get(tab)).add(actor); 
					}
				}
			}
		}
	}

	/**
	 * Shrinks only actors larger than one tile, using the larger ratio: with TileStep 32 and a 64
	 * by 96 actor the ratios are 2 and 3, so the scale is 1/3; actors that fit are left as they
	 * are.
	 */
	protected void _scaleActorToFeetLibTab(Actor _actor)
	{
		float scalew = _actor.width / GameVars.TileStep();
		float scaleh = _actor.height / GameVars.TileStep();

		if (scalew > 1 || scaleh > 1)
		{
			final float maxScale = Math.max(scalew, scaleh);
			_actor.scale(1 / maxScale);
		}
	}

	/**
	 * Runs in a fixed order: behaviours, then the BBoxTweak, then the BBoxScale.
	 */
	protected void _loadActorInnerElements(Actor actor, Element _elemActor)
	{
		if (_elemActor.hasChildNodes())
		{
			_loadActorComponents(actor, _elemActor);
			_loadActorBBoxTweak(actor, _elemActor);
			_loadActorScaleTweak(actor, _elemActor);
		}	    
	}
	/**
	 * Only the first BBoxTweak is used, and all four of its attributes must parse as integers.
	 */
	protected void _loadActorBBoxTweak(Actor actor, Element _elemActor)
	{
		NodeList elems = _elemActor.getElementsByTagName("BBoxTweak");
		
		if (elems.getLength()  > 0)
		{
			Element elemBBoxTweak = (Element)elems.item(0);
			
		    final int width = Integer.parseInt(elemBBoxTweak.getAttribute("width"));
		    final int height = Integer.parseInt(elemBBoxTweak.getAttribute("height"));
		    final int offsetx = Integer.parseInt(elemBBoxTweak.getAttribute("offsetx"));
		    final int offsety = Integer.parseInt(elemBBoxTweak.getAttribute("offsety"));

		    actor.tweakBoundingBox(width, height, offsetx, offsety);
		}	    
	}
	/**
	 * Reads the scale attribute of the first BBoxScale element, despite the method name.
	 */
	protected void _loadActorScaleTweak(Actor actor, Element _elemActor)
	{
		NodeList elems = _elemActor.getElementsByTagName("BBoxScale");
		
		if (elems.getLength()  > 0)
		{
			Element elemBBoxTweak = (Element)elems.item(0);
			
		    actor.tweakScale(Float.parseFloat(elemBBoxTweak.getAttribute("scale")));
		}	    
	}
	/**
	 * Each Component value is a behaviour name; BehaviourManager builds it for this actor, and its
	 * Params are then added to that behaviour.
	 */
	protected void _loadActorComponents(Actor actor, Element _elemActor)
	{
		Element elemComponents, elemComponent = null;
		
	    NodeList elems = _elemActor.getElementsByTagName("Components");
	    if (elems.getLength()  > 0)
	    {
	    	elemComponents = (Element)elems.item(0);
	    	NodeList elemComponentNodeList = elemComponents.getElementsByTagName("Component");
	        for (int elemComponentId = 0; elemComponentId < elemComponentNodeList.getLength(); elemComponentId++)
	    	{
	            elemComponent = (Element)(elemComponentNodeList.item(elemComponentId));

	            final String value = elemComponent.getAttribute("value");
	            Behaviour behaviour = BehaviourManager.InstanciateBehaviour(value, actor);

	            _loadBehaviourInnerElements(behaviour, elemComponent);
	    	}
	    }
	}
	
	/**
	 * Only the first Params element below the component is read.
	 */
	protected void _loadBehaviourInnerElements(Behaviour _behaviour, Element _elemComponent)
	{
		Element elemParams, elemParam = null;
		
	    NodeList elems = _elemComponent.getElementsByTagName("Params");
	    if (elems.getLength()  > 0)
	    {
	    	elemParams = (Element)elems.item(0);
	    	String attribDesc = null;
	    	
	    	NodeList elemParamsNodeList = elemParams.getElementsByTagName("Param");
	        for (int elemParamId = 0; elemParamId < elemParamsNodeList.getLength(); elemParamId++)
	    	{
	            elemParam = (Element)(elemParamsNodeList.item(elemParamId));

	            final String id = elemParam.getAttribute("id");
	            final String type = elemParam.getAttribute("type");
	            final String value = elemParam.getAttribute("value");
	            // desc
	            attribDesc = elemParam.getAttribute("desc");
	            // editable
	            String editableAttrib = elemParam.getAttribute("edit");
	            // edit defaults to editable when missing; when present only "1" makes the
	            // parameter editable, so "0" or "true" both turn editing off.
	            final boolean editable = editableAttrib.length() > 0 ? (editableAttrib.equals("1")) : true;
	            // store it
	            _behaviour.addParameter(id, type, value, attribDesc != null ? attribDesc : null, editable);
	    	}
	    }
	}
	
	/**
	 * Each Anchor becomes one anchor animation on the sprite, keyed by its id, with one offset and
	 * rotation per frame.
	 */
	protected void _loadAnchorList(FlxSprite _sprite, Element _elemSprite)
	{
		Element elemAnchors, elemAnchor = null;
	    NodeList elems = _elemSprite.getElementsByTagName("Anchors");
	    if (elems.getLength() > 0)
	    {
	    	elemAnchors = (Element)elems.item(0);
	    	if (elemAnchors != null) 
	    	{
	    		
	    		NodeList elemAnchorNodeList = elemAnchors.getElementsByTagName("Anchor");
	            for (int elemAnchorId = 0; elemAnchorId < elemAnchorNodeList.getLength(); elemAnchorId++)
	    	    {
	                elemAnchor = (Element)(elemAnchorNodeList.item(elemAnchorId));

	                final Vector3[] anchorFrames = _loadAnchorFramesArray(elemAnchor);
	            
					_sprite.addAnchorAnimation(elemAnchor.getAttribute("id"), anchorFrames);
	    	    }
	    	}
	    }
	}
		
	/**
	 * Animations are registered in document order; the default one is played only after the loop,
	 * once its id has been added.
	 */
	protected void _loadAnimList(FlxSprite _sprite, Element _elemSprite)
	{
		Element elemAnims, elemAnim = null;
		
		if (_elemSprite.hasChildNodes())
		{
			elemAnims = (Element) _elemSprite.getElementsByTagName("Anims").item(0);
			if (elemAnims != null) 
			{
	            final String defaultAnimId = elemAnims.getAttribute("default");
	            
	    		NodeList elemAnimNodeList = elemAnims.getElementsByTagName("Anim");
	            for (int elemAnimId = 0; elemAnimId < elemAnimNodeList.getLength(); elemAnimId++)
				{    
					elemAnim = (Element)elemAnimNodeList.item(elemAnimId);

	                // With no Frames the result is a single frame 0, so such an animation is
	                // treated as static.
	                int frames[] = _loadFramesArray(elemAnim);
	                // Defaults: several frames loop at the editor frame rate, one frame has rate 0
	                // and no loop; 3 frames without attributes loop at Editor.FrameRate(), and
	                // loop="0" frate="10" plays once at 10.
	                int frameRate = frames.length > 1 ? Editor.FrameRate() : 0;
	                boolean looped = frames.length > 1;
	                // loop
	                String attribLoop = elemAnim.getAttribute("loop");
	                // Any non-empty loop value other than "1" turns looping off.
	                if (attribLoop != null && attribLoop.length() > 0)
	                {
	                    looped = (attribLoop.equals("1"));
	                }
	                // framerate
	                String attribFramerate = elemAnim.getAttribute("frate");
	                if (attribFramerate != null && attribFramerate.length() > 0)
	                {
	                    frameRate = Integer.parseInt(attribFramerate);
	                }
	                // register anim
					_sprite.addAnimation(elemAnim.getAttribute("id"),
							frames, frameRate, looped);
				}
				_sprite.play(defaultAnimId);
	        }
		}
	}

	/**
	 * Collects the id of each Frame under the first Frames element as a frame index, in document
	 * order.
	 */
	protected int[] _loadFramesArray(Element _elemAnim)
	{
		Element elemFrames, elemFrame = null;
		
		if (_elemAnim.hasChildNodes())
		{
			elemFrames = (Element) _elemAnim.getElementsByTagName("Frames").item(0);
			if (elemFrames != null) 
			{
				ArrayList<Integer> list = new ArrayList<Integer>();
				
				NodeList elemFrameNodeList = elemFrames.getElementsByTagName("Frame");
		        for (int elemFrameId = 0; elemFrameId < elemFrameNodeList.getLength(); elemFrameId++)
				{
	        		elemFrame = (Element)elemFrameNodeList.item(elemFrameId);

					list.add(Integer.parseInt(elemFrame.getAttribute("id")));
				}

				if (list.size() > 0)
				{
					return buildIntArray(list);
				}
			}
		}
		// Fallback is an array with the single value 0, used when there are no children, no Frames
		// or no Frame entries.
		return new int[1];
	}
	
    /**
     * Unboxes the list in order into a plain int array of the same size.
     */
    private int[] buildIntArray(ArrayList<Integer> integers) {
        int[] ints = new int[integers.size()];
        int i = 0;
        for (Integer n : integers) {
            ints[i++] = n;
        }
        return ints;
    }
	
	/**
	 * Each Frame yields (xoff, yoff, rot) as X, Y, Z of one Vector3.
	 */
	protected Vector3[] _loadAnchorFramesArray(Element _elemAnchor)
	{
		Element elemAnchorFrames, elemFrame = null;
		
		if (_elemAnchor.hasChildNodes())
		{
			elemAnchorFrames = (Element)_elemAnchor.getElementsByTagName("AnchorFrames").item(0);
			if (elemAnchorFrames != null) 
			{
				// Frame ids must run 0, 1, 2 in document order; the counter is asserted against
				// each id.
				int cptErrorCheck = 0;
				int id;
				Vector3 anchorProps = Vector3.Zero();
				ArrayList<Vector3> list = new ArrayList<Vector3>();
	
				NodeList elemFrameNodeList = elemAnchorFrames.getElementsByTagName("Frame");
		        for (int elemFrameId = 0; elemFrameId < elemFrameNodeList.getLength(); elemFrameId++)
				{
	        		elemFrame = (Element)elemFrameNodeList.item(elemFrameId);
					
					id = Integer.parseInt(elemFrame.getAttribute("id")) ;
					Debug.Assert(id == cptErrorCheck);
					cptErrorCheck++;
					anchorProps.X = Float.parseFloat(elemFrame.getAttribute("xoff"));
					anchorProps.Y = Float.parseFloat(elemFrame.getAttribute("yoff"));
					anchorProps.Z = Float.parseFloat(elemFrame.getAttribute("rot"));
					// anchorProps is reused across the loop, so each entry must be a clone or all
					// entries would be the same object.
					list.add(anchorProps.clone()); // clone => new instance, will not modify list values each time
				}
				// An AnchorFrames element with no Frame gives an empty array here, unlike the one
				// zero vector returned below.
				return buildVector3Array(list);
			}
		}
		return new Vector3[] {Vector3.Zero()};
	}
	
    /**
     * Copies the list in order into an array of the same length.
     */
    private Vector3[] buildVector3Array(ArrayList<Vector3> vectors) {
    	Vector3[] vecs = new Vector3[vectors.size()];
        int i = 0;
        for (Vector3 n : vectors) {
            vecs[i++] = n;
        }
        return vecs;
    }
	
	// ------------------------------------------------------------
	// public interface
	// ------------------------------------------------------------
	public FlxSprite InstanciateSprite(String _friendly) // does not deep copy textures
	{
		// Builds a new FlxSprite from the template; the template itself stays in m_sprites.
		FlxSprite res = new FlxSprite(m_sprites.get(_friendly));
		// Copies scroll with the camera, while templates keep zero.
		res.scrollFactor = Vector2.One();
		return res;
	}
	
	/**
	 * Returns null for an unknown friendly name; otherwise a new Actor from the template, bound to
	 * the given level.
	 */
	public Actor InstanciateActor(String _friendly, Level _level)// does not deep copy textures
	{
		Actor res = null;
		
		Actor refActor = m_actorsLib.get(_friendly);
		if (refActor != null)
		{
			res = new Actor(refActor, _level);
			res.scrollFactor = Vector2.One();
			res.FriendlyName(_friendly);
		}
		
		return res;
	}
	
	/**
	 * Checks the key first, then defers to InstanciateActor.
	 */
	public Actor InstanciateActorSafe(String _friendly, Level _level)// does not deep copy textures
	{
		if (false == m_actorsLib.containsKey(_friendly))
		{
			return null;
		}
		
		return InstanciateActor(_friendly, _level);
	}
	
	/**
	 * Returns the template held in the library itself, not a new Actor, or null for an unknown
	 * name.
	 */
	public Actor GetLibraryActor(String _friendlyName)
	{
		return m_actorsLib.get(_friendlyName);
	}
	/**
	 * Both indexes must be in range for m_tabs and that tab's list; the copy keeps a zero scroll
	 * factor like editor row items.
	 */
	public Actor InstanciateLibActor(Level _level, int _indexTab, int _indexCursorPos)
	{
		Actor res = new Actor(m_actors.get(_indexTab).get(_indexCursorPos), _level);
		res.scrollFactor = Vector2.Zero();
		return res;
	}
	
	public int GetTabActorNum(int _tabIndex)
	{
		return m_actors.get(_tabIndex).size();
	}
	
	/**
	 * Reads the row built by the last PopulateLayer call, so the cursor index is a position in
	 * that row; the tab index is not used to pick the actor.
	 */
	public Actor GetTabActor(int _indexTab, int _indexCursorPos)
	{
		// return cursor actor
		Actor act = m_displayedActors.get(_indexCursorPos);
		
		if (act != null)
		{
			// check screen bounds
			float offset = 0;
			// Shifts the whole row so the selected copy lies within the screen width: with width
			// 320, x = 300 and actor width 40, offset is 320 - 300 - 40 = -20 and every copy moves
			// 20 left; x = -15 gives +15.
			if (act.x < 0) offset = -act.x;
			else if (act.x + act.width >= FlxG.width) offset = FlxG.width - act.x - act.width; 

			// Both branches return the same actor; the branch only adds the row shift.
			if (offset != 0)
			{
				for (Actor actor : m_displayedActors) { actor.x += offset; }
				return act;
			}
		}

		// return the unmovable actor
		return act;
	}
	
	/**
	 * Lays out one tab's templates from (_startx, _starty), stepping by (_stepx, _stepy) per
	 * actor, and adds a copy of each to _group.
	 */
	public void PopulateLayer(FlxGroup _group, int _tabIndex,  
			float _startx, float _stepx, 
			float _starty, float _stepy)
	{
		float x = _startx;
		float y = _starty;
		
		// The row is rebuilt from scratch, so earlier copies are no longer reachable through
		// GetTabActor, though they stay in any group they were added to.
		m_displayedActors.clear();
		final float scaleCorrection = 1;
		
		for (Actor actor : m_actors.get(_tabIndex))
		{
			// reference actor in group
			Actor copy = new Actor(actor, null);
			
			// The template's own position is moved too, so library actors keep the last row
			// position.
			actor.x = x; 
			// Offsets the copy by half the size lost to scaling: width 64 at scale 0.5 gives 32 -
			// 16 = 16, so the copy sits 16 left of x.
			copy.x = x - (actor.width * 0.5f - actor.width * actor.scale() * 0.5f); // correct the scaled content, which is not centered (visually speaking)
			
			actor.y = y;
			copy.y = y - (actor.height * 0.5f - actor.height * actor.scale() * 0.5f);
			
			copy.AlwaysVisible(true);
			
			// The copy gets the template's scale so it looks like the library entry.
			copy.scale(actor.scale()); // correct all actor scaling issues
			copy.scrollFactor = Vector2.Zero();
			// Called after the scale and position are set, so values tied to the bounding box
			// tweak are reset for the copy.
			copy.reinitValueBBoxTweakRelated();
			_group.add(copy);

			// The row order matches the tab list order, so cursor positions index both lists
			// alike.
			m_displayedActors.add(copy);
			
			x+= _stepx;
			y+= _stepy;
		}
	}

	/**
	 * Starts false in the constructor and turns true only through LoadResources.
	 */
	boolean m_bLoaded;
}
