/*
 * Animates up to four small block actors flying from an emitter's owner toward the main player,
 * and credits the player's material stock as each one arrives. The constructor creates the pooled
 * actors once and hides them. init must run before update: it places one actor for each unit of
 * each known material in the emitter's integer parameters, at a corner around the owner's center,
 * and adds the placed actors to the group. Each update moves every unfinished actor; once all have
 * finished, it asks the manager to stop this effect and, in community mode, credits the units that
 * did not fit in the four actors. deinit removes the placed actors from the group.
 */
package SSS.Managers.BTM.Particle;

import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.BehaviourParameter;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.SssGroup;

import java.util.Arrays;
import java.util.Map;

import org.caltavik.FlxG;

public class RetreiveMaterialParticleEffect
{
	ParticleManager m_manager;
	
	/**
	 * One sign pair per actor slot, so the four actors sit at the four diagonal corners around the
	 * center; it is indexed by slot, so its length must match MaxActors.
	 */
	static Vector2[] InitPosOffsetsFactor = {new Vector2 (-1,-1),
											 new Vector2 ( 1,-1),
											 new Vector2 (-1, 1),
											 new Vector2 ( 1, 1)};
	
	/**
	 * Seconds an actor takes to reach the player; the interpolation factor elapsed/TimeMoveMax
	 * reaches 1 at this time.
	 */
	static float TimeMoveMax = 0.25f;

	static final int MaxActors = 4;
	Actor[] m_actors = new Actor[MaxActors];
	boolean[] m_finished = new boolean [MaxActors];
	float[] m_elapsed = new float[MaxActors];
	float[] m_speed = new float[MaxActors];
	float[] m_initx = new float[MaxActors];
	float[] m_inity = new float[MaxActors];
	
	int m_numActor=0;
	
	/**
	 * Counts per collectable material of the units beyond the four shown actors; allocated only in
	 * community mode.
	 */
	int[] m_hiddenActorMaterialExraCount = null;
	boolean m_bClampNumMaterial = true;
	
	
	
	public RetreiveMaterialParticleEffect(ParticleManager _manager, boolean _bClampNumMaterial)
	{			
		m_manager = _manager;		
		for(int i=0; i < MaxActors; i++)
		{
			m_actors[i] = ResourcesLibrary.Instance().InstanciateActor("allblocks", m_manager.Level());
			m_actors [i]. reinitValueBBoxTweakRelated(); // default value for bbox tweaking...
			m_actors [i]. scale(0.45f);
			m_actors [i]. visible = false;
		}
		
		m_bClampNumMaterial = _bClampNumMaterial;
		
		// Outside community mode the overflow array stays null, so clamping is forced on to keep
		// _init from writing to it.
		if(GameVars.GameCommunityMode())
		{
			m_hiddenActorMaterialExraCount = new int [ Actor.NumCollectableMat() ];
		}
		else
			m_bClampNumMaterial = true;
		
	}

	
	
	
	
	public void init(Behaviour _emitter, SssGroup _group)
	{
		_init(_emitter, _group);		
	}
	
	protected void _init(Behaviour _emitter, SssGroup _group)
	{		
		Actor.eActorMaterial material = Actor.eActorMaterial.eActorMaterial_Unknown;
		Arrays.fill(m_finished, false);		
		Arrays.fill(m_elapsed, 0);		
		Arrays.fill(m_speed, 0);
		// Resetting the count makes each init reuse the pooled actors from slot 0.
		m_numActor = 0;
				
		int amount = 0;
				
		float cx = _emitter.Owner().getCenterX();
		float cy = _emitter.Owner().getCenterY();
		
		//HACK!!!
		if(!m_bClampNumMaterial)
			Arrays.fill(m_hiddenActorMaterialExraCount, 0);
		
		for( Map.Entry<String, BehaviourParameter<Integer>> matAmount : _emitter.IntParamsDictionary().entrySet())
		{			
			amount = matAmount.getValue().getValue();			
			String matName = matAmount.getKey();			
			if( matName!=null && matName.length()>0 && Actor.MaterialNameEnumDictionnary.containsKey(matName) )
				material = Actor.MaterialNameEnumDictionnary.get(matName);
			else
				material = Actor.eActorMaterial.eActorMaterial_Unknown;
			
			// Each unit takes the next free slot: with amounts 3 and 2, the entry visited first
			// fills slots 0 to 2, the other fills slot 3, and its last unit overflows.
			if ( amount > 0 && material != Actor.eActorMaterial.eActorMaterial_Unknown)
			for(int i=0; i < amount; i++)
			{
				if(m_numActor<MaxActors)
				{
					Actor act = m_actors [m_numActor];
					act.Material(material);
					act.play(matAmount.getKey());
						
					// trick to make position blocs like "magnifying glass"...
					act.x = (cx+InitPosOffsetsFactor[m_numActor].X*act.width*act.scale()*0.5f)-act.width*0.5f;
					act.y = (cy+InitPosOffsetsFactor[m_numActor].Y*act.height*act.scale()*0.5f)-act.height*0.5f;					

					m_initx[m_numActor] = act.getCenterX();
					m_inity[m_numActor] = act.getCenterY();					
					act.visible = true;
					m_numActor++;
				}
				//HACK!!!
				else if (!m_bClampNumMaterial && material!= Actor.eActorMaterial.eActorMaterial_Unknown)
				{ // we don't display theses blocs but counting them arrives to player
					try
					{
						// The ordinal is shifted so that the first collectable material maps to
						// index 0; the catch ignores any index outside the array.
						m_hiddenActorMaterialExraCount [material.ordinal() - Actor.FirstCollectableMatIdHACK()]++;
					}
					catch(Exception e)
					{
					}
				}
			}
		}
		
		for(int i=0; i < m_numActor; i++)
		{
			_group.add(m_actors[i]);
		}
	}
	
	public void deinit(SssGroup _group)
	{
		for(int i=0; i < m_numActor; i++)
		{
			_group.remove(m_actors[i]);
		}
	}
	
	void _updateSingleBloc(int _id)
	{
		if ( !m_finished[_id] )
		{
			Actor act = m_actors[_id];
			// The player's position is read again on every frame, so the block follows a moving
			// player.
			float playerx = m_manager.Level().MainPlayer().getCenterX();
			float playery =  m_manager.Level().MainPlayer().getCenterY();

			float elapsed = m_elapsed[_id];
			
			float cx = MathHelper.Lerp(m_initx[_id], playerx, elapsed/TimeMoveMax);
			float cy = MathHelper.Lerp(m_inity[_id], playery, elapsed/TimeMoveMax);
			
			act.x = cx - act.width*0.5f; 
			act.y = cy - act.height*0.5f;
			
			// The stock is incremented once per actor, because m_finished stops any later update
			// of it; a null or unknown material gives no credit.
			if ( elapsed > TimeMoveMax )
			{
				m_finished[_id] = true;
				act.visible = false;
				if(act.Material()!=null && act.Material()!=Actor.eActorMaterial.eActorMaterial_Unknown)
					m_manager.Level().MainPlayerBehaviour().handleGenericMessage( Actor.eGenericMessage.eGenericMessage_IncrementMaterialStock,  act);
			}

			elapsed += FlxG.elapsed;
			m_elapsed[_id] = elapsed; 
		}		
	}
	
		
	protected boolean _allFinished()
	{
		// With no placed actors this returns true, so the next update stops the effect at once.
		for(int i=0; i < m_numActor; i++)
		{
			if (!m_finished[i])
				return false;
		}
		return true;
	}

	
	
	
	public void update()
	{
		// In puzzle mode the effect is frozen: actors neither move nor finish.
		if(m_manager.Level().PuzzleMode())
			return;
		
		if( !_allFinished() ) 
		{
			for(int i=0; i < m_numActor; i++)
			{
				_updateSingleBloc(i);
			}
		}
		else
		{
			m_manager.stopMPartEmitter(this);
			
			if( GameVars.GameCommunityMode()  )
			{
				for(int i=0; i < m_hiddenActorMaterialExraCount.length; i++)
				{
					if(m_hiddenActorMaterialExraCount[i]>0)
					{
						// Each overflow count is reset after it is credited, so it is added only
						// once.
						m_manager.Level().MainPlayerBehaviour().increaseDecreaseCollectableIndex(i, true, m_hiddenActorMaterialExraCount[i]);
						m_hiddenActorMaterialExraCount[i] = 0;
					}
				}
			}
		}		
	}
	
}
