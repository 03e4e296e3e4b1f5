package SSS.Managers.BTM;

import Java.Tricks.ref;

import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Point;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Level;
import SSS.Util.Debug;
import SSS.Util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxU;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class BlocManager {
	/**
	 * Static out-parameter holders shared by every instance and every call; methods write grid
	 * indices into them and read them back at once, so a value is only meaningful until the next
	 * call that fills the same holder.
	 */
	public static ref<Integer> idCol = new ref<Integer>(0);
	public static ref<Integer> idLine = new ref<Integer>(0);
	public static ref<Integer> idCol2 = new ref<Integer>(0);
	public static ref<Integer> idLine2 = new ref<Integer>(0);
	public static ref<Integer> li = new ref<Integer>(0);
	public static ref<Integer> co = new ref<Integer>(0);
	
	/**
	 * Separate holders used by collideFast, overlapFastWithScale and computeLandingMaterial
	 * (colId, lineId), by diffuseRecomputeAutoAnimFlag (idCo, idLi) and, above, by
	 * computeAutoAnimForActor (li, co), so those scans do not overwrite idCol and idLine.
	 */
	public static ref<Integer> colId = new ref<Integer>(0);
	public static ref<Integer> lineId = new ref<Integer>(0);
	public static ref<Integer> idCo = new ref<Integer>(0);
	public static ref<Integer> idLi = new ref<Integer>(0);
	
	public static ref<Integer> m_idColLast = new ref<Integer>(0);
	public static ref<Integer> m_idLineLast = new ref<Integer>(0);
	public static ref<Integer> m_colCheckId = new ref<Integer>(0);
	public static ref<Integer> m_lineCheckId = new ref<Integer>(0);
	public static ref<Integer> baseIdCol = new ref<Integer>(0);
	public static ref<Integer> baseIdLine = new ref<Integer>(0);
	
	public static ref<Float> leftx = new ref<Float>(0.0f); 
	public static ref<Float> rightx = new ref<Float>(0.0f); 
	public static ref<Integer> zoneDelimiterUsed = new ref<Integer>(0); 
	
	public static ref<Actor> up = new ref<Actor>(null); 
	public static ref<Actor> down = new ref<Actor>(null); 
	public static ref<Actor> left = new ref<Actor>(null); 
	public static ref<Actor> right = new ref<Actor>(null); 
	
	
	public static ref<Actor.eActorMaterial> m_landingMaterial = new ref<Actor.eActorMaterial>(null);
	
	/**
	 * _idCol and _idLine receive the hologram rectangle's left column and top line from
	 * getLeftRightPointGridLocationHologramZone; the actor fields below keep the last results of
	 * getNeighbourActors and getNeighbourActorsDiagonals and are overwritten by each call.
	 */
	public int _idCol = 0;
	public int _idLine = 0;
	public Actor _upActor = null;
	public Actor _downActor = null;
	public Actor _leftActor = null;
	public Actor _rightActor = null;
	
	public Actor _leftTopActor = null;
	public Actor _leftDownActor = null;
	public Actor _rightTopActor = null;
	public Actor _rightDownActor = null;
	
	/**
	 * One event object is reused for every collision and overlap hit, so its two slots only ever
	 * hold the latest pair.
	 */
	FlxSpriteCollisionEvent m_collisionEvent = new FlxSpriteCollisionEvent(null, null);
	
	/**
	 * A completed zone run on one line: it holds the member blocks, blinks them until
	 * GameVars.LineBlinkingTime() worth of elapsed time is used up, then takes them out of physics
	 * once and reports Done().
	 */
	protected class Line
	{
		protected float m_timeBlinkLeft = GameVars.LineBlinkingTime();
		/**
		 * Initial capacity equals the zone width in columns, the number of members a full run has.
		 */
		protected ArrayList<Actor> m_members = new ArrayList<Actor>(GameVars.BlocManagerTick());
		
		protected boolean m_bDone = false;
		public boolean Done() { return m_bDone; }

		public void addActorToLine(Actor _actor)
		{
			m_members.add(_actor);
		}
		
		public void unhilight()
		{
			for(Actor a : m_members)
			{
				a.alpha(1F);
			}
		}
		
		public void updateHilight(float _alpha)
		{
			for(Actor a : m_members)
			{
				a.alpha(_alpha);
			}
		}
		
		/**
		 * Each call while time remains flips every member's visibility, so the blink rate follows
		 * the frame rate; once the time is below zero the members go to their level's
		 * removeActorsToPhysic a single time, guarded by m_bDone.
		 */
		public void update()
		{
			if(m_timeBlinkLeft >= 0F)
			{
				for(Actor a : m_members)
				{
					a.visible = !a.visible;
				}
				m_timeBlinkLeft -= FlxG.elapsed;
			}
			else
			{
				if(!m_bDone)
				{
					for(Actor a : m_members)
					{
						a.Level().removeActorsToPhysic(a);
					}
					
					m_bDone = true;
				}
			}
		}
	}
	
	/**
	 * Inclusive index bounds of the grid; the column count has already been rounded up to whole
	 * zones by the constructor.
	 */
	public int MaxValidColId() {
		return m_gridWidthInBloc-1;
	}

	public int MinValidColId() {
		return 0;
	}

	public int MaxValidLineId() {
		return m_gridHeightInBloc-1;
	}

	public int MinValidLineId() {
		return 0;
	}
	
	Level m_level;
	/**
	 * One zone's width in pixels: BlocManagerTick columns times TileStep.
	 */
	float m_gridTick;
	int m_gridWidthInBloc;
	int m_gridHeightInBloc;
	/**
	 * Two parallel grids, [line][column]; a cell can hold a removable and an unremovable actor at
	 * the same time, and most lookups return the removable one first.
	 */
	Actor[][] m_2dGridRemovable = null;
	Actor[][] m_2dGridUnremovable = null;
	/**
	 * m_lines blink towards removal, m_linesDone collects finished lines during update so they can
	 * be removed after the loop, and m_linesHilight holds lines pulsing for the hologram preview.
	 */
	ArrayList<Line> m_lines = new ArrayList<Line>(20);
	ArrayList<Line> m_linesDone = new ArrayList<Line>(20);
	ArrayList<Line> m_linesHilight = new ArrayList<Line>(20);
	
	/**
	 * The timer only grows while highlighted lines exist; the value is the alpha last applied to
	 * them.
	 */
	float m_hilightTimer = 0f;
	float m_hilightValue = 0f;
	
	final float HilightSpeed = 10F;
	final float MinAlphaHilight = 0.2F;
	
	public BlocManager(Level _ownerLevel)
	{
		m_level = _ownerLevel;
		
		float lvlw = m_level.getWidth();
		float lvlh = m_level.getHeight();
		Debug.Assert(lvlh > 0 && lvlw > 0);
		
		m_gridTick = GameVars.BlocManagerTick() * GameVars.TileStep();
		// Line and column counts round the level size in tiles to the nearest integer: a width of
		// 1000 with TileStep 32 gives 31.25 + 0.5, truncated to 31.
		m_gridWidthInBloc = (int) ((lvlw / GameVars.TileStep()) + 0.5f);
		m_gridHeightInBloc = (int) ((lvlh / GameVars.TileStep()) + 0.5f);
		
		// Pads the column count up to a multiple of BlocManagerTick so every zone is complete:
		// with tick 8, 31 % 8 is 7, so the grid becomes 24 + 8 = 32 columns.
		int modulo = m_gridWidthInBloc % GameVars.BlocManagerTick();
		if(modulo > 0)
			m_gridWidthInBloc = (m_gridWidthInBloc - modulo) + GameVars.BlocManagerTick();
		
		Debug.Assert(m_gridWidthInBloc > 0 && m_gridHeightInBloc > 0);
		
		m_2dGridRemovable = new Actor[m_gridHeightInBloc][m_gridWidthInBloc];
		m_2dGridUnremovable = new Actor[m_gridHeightInBloc][m_gridWidthInBloc];
	}
	
	/**
	 * Finds the cell from the actor's top-left point (y, not bottom), then checks up to two lines
	 * below it, nearest first, returning the first block, removable before unremovable, whose top
	 * is at or above the actor's bottom plus the margin, or null. Indices are not clamped, so the
	 * actor must lie inside the grid.
	 */
	public Actor isCollidingWithBlocBelow(Actor _actor, float _bottomMarginOffset)
	{
		Actor aRes = null;
		int idCol = 0;
		int idLine = 0;
		_getPointGridLocationNoCheck(_actor.x, _actor.y, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
		
		int maxIterLine = 2;
		int iterLine = 0;
		idLine--;
		float actorBottom = _actor.getBottom() + _bottomMarginOffset;
		while(aRes == null && idLine >= 0 && iterLine < maxIterLine)
		{
			Actor gridActor = m_2dGridRemovable[idLine][idCol];
			if(gridActor != null && gridActor.getTop() <= actorBottom)
			{
				aRes = gridActor;
			}
			else
			{
				gridActor = m_2dGridUnremovable[idLine][idCol];
				if(gridActor != null && gridActor.getTop() <= actorBottom)
				{
					aRes = gridActor;					
				}
			}
			++iterLine;
			--idLine;
		}
		
		return aRes;
	}
	
	/**
	 * A slot counts as occupied only through an actor that is not equals to
	 * _dontConsiderThisActor, in either layer; out-of-grid indices give false.
	 */
	public boolean isBlocSlotOccupied(int _idLine, int _idCol, Actor _dontConsiderThisActor)
	{
		boolean bRes = false;
		if(_idLine >=0 && _idCol >= 0 && _idLine < m_gridHeightInBloc && _idCol < m_gridWidthInBloc)
		{
			Actor a = m_2dGridRemovable[_idLine][_idCol];
			if(a != null && !a.equals(_dontConsiderThisActor))
				bRes = true;
			
			if(!bRes)
			{
				a = m_2dGridUnremovable[_idLine][_idCol];
				if(a != null && !a.equals(_dontConsiderThisActor))
					bRes = true;
			}
		}
		
		return bRes;
	}
	

	
	/**
	 * Out-of-grid indices count as free here, unlike isOverlappingExistingBlocs, which treats them
	 * as occupied.
	 */
	public boolean isBlocSlotOccupied(int _idLine, int _idCol)
	{
		boolean bRes = false;
		if(_idLine >=0 && _idCol >= 0 && _idLine < m_gridHeightInBloc && _idCol < m_gridWidthInBloc)
		{
			bRes = m_2dGridRemovable[_idLine][_idCol] != null || m_2dGridUnremovable[_idLine][_idCol] != null;
		}
		
		return bRes;
	}
	
	public void positionateActorOnGrid(Actor _actor, int _idLine, int _idCol)
	{
		_actor.x = _idCol * GameVars.TileStep();
		_actor.y = -(_idLine + 1) * GameVars.TileStep();
	}
	
	/**
	 * The unremovable actor is returned only when the removable slot is empty and
	 * _onlyRemovableActor is false; out-of-grid indices give null.
	 */
	public Actor getActorInBlocSlot(int _idLine, int _idCol, boolean _onlyRemovableActor)
	{
		Actor res = null;
		if(_idLine >= 0 && _idCol >= 0 && _idLine < m_gridHeightInBloc && _idCol < m_gridWidthInBloc)
		{
			res = m_2dGridRemovable[_idLine][_idCol];
			if(res == null && !_onlyRemovableActor)
			{
				res = m_2dGridUnremovable[_idLine][_idCol];
			}
		}
		return res;
	}
	
	public Actor getGroundActorInBlocSlot(int _idLine, int _idCol)
	{
		Actor res =  null;
		if(_idLine >= 0 && _idCol >=0 && _idLine < m_gridHeightInBloc && _idCol < m_gridWidthInBloc)
			res = m_2dGridUnremovable[_idLine][_idCol];
		
		return res;
	}
	
	/**
	 * Queues ground animation recomputation for the 3 by 3 cells around the actor, centre
	 * included, clamped to the grid; only live UnbreakableAutoAnim ground not flagged for removal
	 * is queued, because its neighbour mask can change with this cell.
	 */
	public void diffuseRecomputeAutoAnimFlag(Actor _actor)
	{
		getActorGridLocation(_actor, idCo,idLi);
		int idLi = BlocManager.idLi.get();
		int idCo = BlocManager.idCo.get();
		int coBeg = Math.max(idCo - 1, MinValidColId());
		int coEnd = Math.min(idCo + 1, MaxValidColId());
		int liBeg = Math.max(idLi - 1, MinValidLineId());
		int liEnd = Math.min(idLi + 1, MaxValidLineId());
		Actor act = null;
		for(int li = liBeg; li<=liEnd;++li)
		{
			for(int co=coBeg;co<=coEnd;++co)
			{
				act = m_2dGridUnremovable[li][co];
				if(act != null && act.Material() == Actor.eActorMaterial.eActorMaterial_UnbreakableAutoAnim && !act.Dying() && 
						!act.hasFlag(Actor.eSpecialFlag.eSpecialFlag_GroundToBeRemoved))
					act.Level().addToRecomputeGroundAnimActor(act);
			}
		}
	}
	
	
	/**
	 * Only the removable layer receives messages; empty cells, dying actors and out-of-grid
	 * indices are skipped.
	 */
	public void sendMessageToBlocId(int _idLine, int _idCol, Actor.eGenericMessage _message, Actor _sender)
	{
		if(_idLine >= 0 && _idCol >=0 && _idLine < m_gridHeightInBloc && _idCol < m_gridWidthInBloc)
		{
			Actor act = m_2dGridRemovable[_idLine][_idCol];
			if(act != null && !act.Dying())
				act.handleGenericMessage(_message, _sender);
		}
	}
	
	public boolean isBlocSlotBelowOccupied(Actor _actor)
	{
		int idCol = 0;
		int idLine = 0;
		_getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
	
		if(idLine > 0)
		{
			if(m_2dGridRemovable[idLine-1][idCol] == null && m_2dGridUnremovable[idLine-1][idCol] == null)
				return false;
			else
				return true;
		}
		else
			return true;
	}
	
	/**
	 * With _bExcludingActor the actor itself in the slot below does not count, compared with
	 * equals, in either layer.
	 */
	public boolean isBlocSlotBelowOccupied(Actor _actor, boolean _bExcludingActor)
	{
		if(_bExcludingActor)
		{
			int idCol = 0;
			int idLine = 0;
			_getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
			idCol = BlocManager.idCol.get();
			idLine = BlocManager.idLine.get();
		
			if(idLine > 0)
			{
				Actor act1 = m_2dGridRemovable[idLine-1][idCol];
				Actor act2 = m_2dGridUnremovable[idLine-1][idCol];
				if(act1 != null && _actor.equals(act1))
					act1 = null;
				if(act2 != null && _actor.equals(act2))
					act2 = null;
				
				if(act1 == null && act2 == null)
					return false;
				else
					return true;
			}
			else
				return true;
		}
		else
		{
			return isBlocSlotBelowOccupied(_actor);			
		}
	}
	
	public boolean isBottomGridBloc(Actor _actor)
	{
		int idCol = 0;
		int idLine = 0;
		_getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
	
		if(idLine == 0)
		{
			return true;
		}
		else
		{
			return false;
		}				
	}
	
	/**
	 * Fills the four refs with the orthogonal neighbours of the actor's cell, removable preferred,
	 * and null wherever the neighbour would be off the grid.
	 */
	public void getNeighbourActors(Actor _centralActor, ref<Actor> _upActorRef, ref<Actor> _downActorRef, ref<Actor> _leftActorRef, ref<Actor> _rightActorRef)
	{
		int idCol = 0;
		int idLine = 0;
		_getActorGridLocation(_centralActor, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
		if(idLine < m_gridHeightInBloc-1)
		{			
			_upActor = m_2dGridRemovable[idLine+1][idCol];
			if(_upActor == null)
			{
				_upActor = m_2dGridUnremovable[idLine+1][idCol];
			}
		}
		else
			_upActor = null;
		
		if(idLine > 0)
		{
			_downActor = m_2dGridRemovable[idLine-1][idCol];
			if(_downActor == null)
			{
				_downActor = m_2dGridUnremovable[idLine-1][idCol];
			}		
		}
		else
			_downActor = null;
		
		if(idCol > 0)
		{
			_leftActor = m_2dGridRemovable[idLine][idCol-1];
			if(_leftActor == null)
			{
				_leftActor = m_2dGridUnremovable[idLine][idCol-1];
			}
		}
		else
			_leftActor = null;
		
		if(idCol < m_gridWidthInBloc-1)
		{
			_rightActor = m_2dGridRemovable[idLine][idCol+1];
			if(_rightActor == null)
			{
				_rightActor = m_2dGridUnremovable[idLine][idCol+1];
			}
		}
		else 
			_rightActor = null;
		
		_upActorRef.set(_upActor);
		_downActorRef.set(_downActor);
		_leftActorRef.set(_leftActor);
		_rightActorRef.set(_rightActor);
	}

	/**
	 * Reusable holders so isAnyNeighbourActorsDiagonalsSameMaterial does not allocate on each
	 * call.
	 */
	ref<Actor> m_upActorRef = new ref<Actor>(null);
	ref<Actor> m_downActorRef = new ref<Actor>(null);
	ref<Actor> m_leftActorRef = new ref<Actor>(null);
	ref<Actor> m_rightActorRef = new ref<Actor>(null);
	
	/**
	 * Inspects the four orthogonal neighbours from getNeighbourActors in up, down, left, right
	 * order and returns true at the first whose material matches the centre's.
	 */
	public boolean isAnyNeighbourActorsDiagonalsSameMaterial(Actor _centralActor)
	{
		m_upActorRef.set(null); m_downActorRef.set(null); m_leftActorRef.set(null); m_rightActorRef.set(null);
		getNeighbourActors(_centralActor, m_upActorRef, m_downActorRef, m_leftActorRef, m_rightActorRef);
		
		Actor act = m_upActorRef.get();
		if(act != null && act.Material() == _centralActor.Material())
			return true;
		
		act = m_downActorRef.get();
		if(act != null && act.Material() == _centralActor.Material())
			return true;
		
		act = m_leftActorRef.get();
		if(act != null && act.Material() == _centralActor.Material())
			return true;
		
		act = m_rightActorRef.get();
		if(act != null && act.Material() == _centralActor.Material())
			return true;
		
		return false;
	}
	
	/**
	 * Same pattern for the four diagonal cells; each is null whenever either its line or its
	 * column would leave the grid.
	 */
	public void getNeighbourActorsDiagonals(Actor _centralActor, ref<Actor> _leftTopActorRef, ref<Actor> _leftDownActorRef, ref<Actor> _rightTopActorRef, ref<Actor> _rightDownActorRef)
	{
		int idCol = 0;
		int idLine = 0;
		_getActorGridLocation(_centralActor, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
		
		if(idLine < m_gridHeightInBloc-1 && idCol > 0)
		{			
			_leftTopActor = m_2dGridRemovable[idLine+1][idCol-1];
			if(_leftTopActor == null)
			{
				_leftTopActor = m_2dGridUnremovable[idLine+1][idCol-1];
			}
		}
		else
			_leftTopActor = null;
		
		if(idLine > 0 && idCol > 0)
		{
			_leftDownActor = m_2dGridRemovable[idLine-1][idCol-1];
			if(_leftDownActor == null)
			{
				_leftDownActor = m_2dGridUnremovable[idLine-1][idCol-1];
			}		
		}
		else
			_leftDownActor = null;
		
		if(idCol < m_gridWidthInBloc-1 && idLine < m_gridHeightInBloc-1)
		{
			_rightTopActor = m_2dGridRemovable[idLine+1][idCol+1];
			if(_rightTopActor == null)
			{
				_rightTopActor = m_2dGridUnremovable[idLine+1][idCol+1];
			}
		}
		else 
			_rightTopActor = null;
		
		if(idLine > 0 && idCol < m_gridWidthInBloc-1)
		{
			_rightDownActor = m_2dGridRemovable[idLine-1][idCol+1];
			if(_rightDownActor == null)
			{
				_rightDownActor = m_2dGridUnremovable[idLine-1][idCol+1];
			}
		}
		else 
			_rightDownActor = null;
		
		_leftTopActorRef.set(_leftTopActor);
		_leftDownActorRef.set(_leftDownActor);
		_rightTopActorRef.set(_rightTopActor);
		_rightDownActorRef.set(_rightDownActor);
	}
	
	public Actor getActorInBlocSlotBelow(Actor _actor)
	{
		Actor act = null;
		int idCol = 0;
		int idLine = 0;
		_getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
	
		if(idLine > 0)
		{
			act = m_2dGridRemovable[idLine-1][idCol];
			if(act == null)
				act = m_2dGridUnremovable[idLine-1][idCol];
		}
		return act;
	}
	
	/**
	 * Exact float remainder test: x and y must both be whole multiples of TileStep, so even a
	 * drift such as x = 64.001 fails.
	 */
	public boolean isAlignedWithGrid(Actor _actor)
	{
		return (_actor.x % GameVars.TileStep() == 0F) && (_actor.y % GameVars.TileStep() == 0F);
	}
	
	/**
	 * Writes the actor's cell into the caller's refs, then registers; the inner call computes the
	 * cell again into the static holders.
	 */
	public void registerRemovableBloc(Actor _actor, ref<Integer> _idCol, ref<Integer> _idLine, boolean _bSafe)
	{
		_getActorGridLocation(_actor, _idCol, _idLine);
		registerRemovableBloc(_actor, _bSafe);
	}
	
	/**
	 * With _bSafe false the removable slot is asserted empty; either way it is overwritten. When
	 * hologram zones are off, each registration checks whether it completed its zone's run on that
	 * line.
	 */
	public void registerRemovableBloc(Actor _actor, boolean _bSafe)
	{
		int idCol = 0;
		int idLine = 0;
		_getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
		if(!_bSafe)
			Debug.Assert(m_2dGridRemovable[idLine][idCol] == null);
		m_2dGridRemovable[idLine][idCol] = _actor;
		
		if(!GameVars.UseHologramZone())
			_checkLine(idCol, idLine);
	}
	
	public void registerRemovableBloc(Actor _actor)
	{
		registerRemovableBloc(_actor, false);
	}
	
	
	public void hilightLineHologramArea(int _leftTopLineId, int _leftTopColId)
	{
		unhilightLines();
		
		int start = GameVars.HologramBlocHeight() > 0  ? _leftTopLineId-1 : m_gridHeightInBloc - 1;
		int end = GameVars.HologramBlocHeight() > 0  ? _leftTopLineId - GameVars.HologramBlocHeight() : 0;
		
		for(int idLine=start; idLine>=end;--idLine)
		{
			// Lines outside the grid are skipped but columns are not, so _leftTopColId plus
			// BlocManagerTick must stay within the width.
			if(idLine>=0 && idLine < m_gridHeightInBloc)
			{
				_checkLineGeneric(_leftTopColId, idLine, true);
			}
		}
	}
	
	
	/**
	 * Restores full alpha on every highlighted member and forgets the lines.
	 */
	public void unhilightLines()
	{
		if(m_linesHilight.size() > 0)
		{
			for(Line line : m_linesHilight)
			{
				line.unhilight();
			}
			m_linesHilight.clear();
		}
	}
	
	
	/**
	 * Same line range as hilightLineHologramArea, but complete runs join m_lines and so start
	 * blinking towards removal; current highlights are left as they are.
	 */
	public void checkHologramArea(int _leftTopLineId, int _leftTopColId)
	{
		int start = GameVars.HologramBlocHeight() > 0  ? _leftTopLineId-1 : m_gridHeightInBloc - 1;
		int end = GameVars.HologramBlocHeight() > 0  ? _leftTopLineId - GameVars.HologramBlocHeight() : 0;
		
		for(int idLine=start; idLine>=end;--idLine)
		{
			if(idLine>=0 && idLine < m_gridHeightInBloc)
			{
				_checkLineGeneric(_leftTopColId, idLine, false);
			}
		}
	}

	
	/**
	 * Asserts the unremovable slot is empty before storing; no line check follows, since only the
	 * removable layer forms lines.
	 */
	public void registerUnremovableBloc(Actor _actor)
	{
		int idCol = 0;
		int idLine = 0;
		_getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
		Debug.Assert(m_2dGridUnremovable[idLine][idCol] == null);
		m_2dGridUnremovable[idLine][idCol] = _actor;
	}


	/**
	 * Snaps the column down to its zone's first column: column 13 with tick 8 gives 13 - 5 = 8, so
	 * columns 8 to 15 are checked.
	 */
	protected void _checkLine(int _idCol, int _idLine)
	{
		int idColBegin = _idCol - (_idCol % GameVars.BlocManagerTick());

		_checkLineGeneric(idColBegin, _idLine, false);
	}
	
		
	/**
	 * A run is complete only if every removable cell from _idColBegin across BlocManagerTick
	 * columns is filled and not dying; the first gap stops the scan. A new Line is built on every
	 * call that finds the run complete.
	 */
	protected void _checkLineGeneric(int _idColBegin, int _idLine, boolean _bCheckHilightLine)
	{
		int idColEnd = _idColBegin + GameVars.BlocManagerTick();		
		boolean bLineComplete = true;
		Actor actor = null;
		for(int iCol=_idColBegin;iCol<idColEnd;++iCol)
		{
			actor = m_2dGridRemovable[_idLine][iCol];
			if(actor == null || actor.Dying())
			{
				bLineComplete = false;
				break;
			}
		}

		if(bLineComplete)
		{
			Line line = new Line();
			for(int iCol=_idColBegin;iCol<idColEnd;++iCol)
			{
				line.addActorToLine(m_2dGridRemovable[_idLine][iCol]);
			}
			
			if(_bCheckHilightLine)
				m_linesHilight.add(line);
			else
				m_lines.add(line);
		}
	}
	
	/**
	 * Clears the given cell directly; the slot must hold the actor, because the assertion calls
	 * equals on what it contains.
	 */
	public void unregisterRemovableBlocAt(Actor _actor, int _idCol, int _idLine)
	{
		Debug.Assert(m_2dGridRemovable[_idLine][_idCol].equals(_actor));
		m_2dGridRemovable[_idLine][_idCol] = null;
	}
	
	/**
	 * Clears the cell only when it holds this actor, so any other occupant stays in place.
	 */
	public void unregisterRemovableBlocAtSafe(Actor _actor, int _idCol, int _idLine)
	{
		Actor actor = m_2dGridRemovable[_idLine][_idCol];
		if(actor != null && _actor.equals(actor))
			m_2dGridRemovable[_idLine][_idCol] = null;
	}
	
	/**
	 * Clears the cell at the actor's current position; the assertion only checks that the cell is
	 * filled, not that it holds this actor, so the actor must still be in the cell it registered
	 * in.
	 */
	public void unregisterRemovableBloc(Actor _actor)
	{
		int idCol = 0;
		int idLine = 0;
		_getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
		Debug.Assert(m_2dGridRemovable[idLine][idCol] != null);
		m_2dGridRemovable[idLine][idCol] = null;
	}
	
	/**
	 * Clears the cell at the actor's current position only when it holds this actor; otherwise
	 * nothing changes.
	 */
	public void unregisterRemovableBlocSafe(Actor _actor)
	{
		int idCol = 0;
		int idLine = 0;
		_getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
		Actor actor = m_2dGridRemovable[idLine][idCol];
		if(actor != null && _actor.equals(actor))
			m_2dGridRemovable[idLine][idCol] = null;
	}
	
	/**
	 * Unremovable counterpart of unregisterRemovableBloc, with the same requirement that the actor
	 * has not moved.
	 */
	public void unregisterUnremovableBloc(Actor _actor)
	{
		int idCol = 0;
		int idLine = 0;
		_getActorGridLocation(_actor, BlocManager.idCol, BlocManager.idLine);
		idCol = BlocManager.idCol.get();
		idLine = BlocManager.idLine.get();
		Debug.Assert(m_2dGridUnremovable[idLine][idCol] != null);
		m_2dGridUnremovable[idLine][idCol] = null;
	}
	
	public void init()
	{
		
	}
	
	public void deinit()
	{
		
	}	
	
	/**
	 * Spans the zones touched by the actors' x positions. With tick 8 and TileStep 32 a zone is
	 * 256 pixels: actors at x 300 and 700 fall in zones 1 and 2, giving leftx 256, rightx 768 and
	 * 2 zones. The array must not be empty.
	 */
	public void getZoneDelimiter(Actor[] _actors, ref<Float> _leftx, ref<Float> _rigthx, ref<Integer> _numZone)
	{
		Debug.Assert(_actors.length > 0);
		
		int minId = _getActorZoneId(_actors[0]);
		int maxId = minId;
		int tmp = 0;
		for(int i=1;i<_actors.length;++i)
		{
			tmp = _getActorZoneId(_actors[i]);
			// The first element seeds both bounds, so a later value can beat at most one of them
			// and else-if is enough.
			if(tmp<minId) {minId = tmp;}
			else if(tmp>maxId) {maxId = tmp;}
		}
		
		_numZone.set(maxId - minId +1);
		_leftx.set(1F * minId * GameVars.BlocManagerTick() * GameVars.TileStep());
		_rigthx.set(1F * (maxId+1) * GameVars.BlocManagerTick() * GameVars.TileStep());
	}
	
	/**
	 * Single-actor form: always one zone, bounded by the actor's zone start and the next zone's
	 * start.
	 */
	public void getZoneDelimiter(Actor _actor, ref<Float> _leftx, ref<Float> _rigthx, ref<Integer> _numZone)
	{
		int minId = _getActorZoneId(_actor);
		_numZone.set(1);
		_leftx.set(1F * minId * GameVars.BlocManagerTick() * GameVars.TileStep());
		_rigthx.set(1F * (minId+1) * GameVars.BlocManagerTick() * GameVars.TileStep());
	}
	
	/**
	 * Truncation toward zero places x from -255 to 255 in zone 0 when a zone is 256 pixels wide.
	 */
	protected int _getActorZoneId(Actor _actor)
	{
		int id  = (int) (_actor.x / m_gridTick);
		return id;
	}
	
	
	/**
	 * Uses the actor's left edge and bottom edge (y + height); getPointGridLocation does not
	 * clamp, so results can lie outside the grid.
	 */
	protected void _getActorGridLocation(Actor _actor, ref<Integer> _idCol, ref<Integer> _idLine)
	{
		getPointGridLocation(_actor.x, _actor.y + _actor.height, _idCol, _idLine);
	}
	
	public void getLeftRightPointGridLocationHologramZone(float _camerax, float _cameray, ref<Integer> _idColRef, ref<Integer> _idLineRef)
	{
		_getPointGridLocationNoCheck(_camerax,  _cameray, _idColRef, _idLineRef);
		
		_idCol = _idColRef.get() - GameVars.HologramBlocWidth()  / 2;
		_idLine = _idLineRef.get() + GameVars.HologramBlocHeight() / 2;
		if(GameVars.HologramBlocHeight() % 2 == 0)
			_idLine += 1;
		
		if(_idCol < 0)
			_idCol = 0;
		else if(_idCol + GameVars.HologramBlocWidth() >= m_gridWidthInBloc)
			_idCol = m_gridWidthInBloc - GameVars.HologramBlocWidth() - 1;
		
		if(_idLine - GameVars.HologramBlocHeight() < 0)
			_idLine = GameVars.HologramBlocHeight();
		else if(_idLine > m_gridHeightInBloc)
			_idLine = m_gridHeightInBloc;
	}
	
	/**
	 * Cells outside the grid count as overlapping; inside, a filled slot in either layer does.
	 */
	public boolean isOverlappingExistingBlocs(Actor _actor)
	{
		boolean bOverlap = true;	
		
		_getPointGridLocationNoCheck(_actor.x, _actor.y + _actor.height, BlocManager.idCol, BlocManager.idLine);
		int idCol = BlocManager.idCol.get();
		int idLine = BlocManager.idLine.get();
		if(!(idCol >= 0  && idCol < m_gridWidthInBloc && idLine >= 0 && idLine < m_gridHeightInBloc))
		{
			bOverlap = true;
		}
		else
		{
			bOverlap = (m_2dGridRemovable[idLine][idCol] != null) || (m_2dGridUnremovable[idLine][idCol] != null);
		}
		
		return bOverlap;
	}


	/**
	 * Offsets as (column, line) pairs: right, left, up, down; isLinkedToExistingBlocs adds X to
	 * the column and Y to the line.
	 */
	protected static Point[] LinkedOffsets = new Point[] {new Point(1,0), new Point(-1, 0), new Point(0,1), new Point(0,-1)};
	
	/**
	 * Power-of-two flags from 1 to 128, each a distinct bit.
	 */
	static final int mNone = 0;
	static final int mTL = 1;
	static final int mTM = 2;
	static final int mTR = 4;
	static final int mML = 8;
	static final int mMR = 16;
	static final int mBL = 32;
	static final int mBM = 64;
	static final int mBR = 128;
	
	/**
	 * A cell outside the grid is never linked; inside, it is linked when any orthogonal neighbour
	 * in either layer is filled, with off-grid neighbours counting as free.
	 */
	public boolean isLinkedToExistingBlocs(Actor _actor)
	{
		boolean bLinked = false;
		_getPointGridLocationNoCheck(_actor.x, _actor.y + _actor.height, BlocManager.idCol, BlocManager.idLine);
		int idCol = BlocManager.idCol.get();
		int idLine = BlocManager.idLine.get();
		if(!(idCol >= 0  && idCol < m_gridWidthInBloc && idLine >= 0 && idLine < m_gridHeightInBloc))
		{
			bLinked = false;
		}
		else
		{
			int i=0;
			Point off;
			while(!bLinked && i<LinkedOffsets.length)
			{
				off = LinkedOffsets[i];
				bLinked = isBlocSlotOccupied(idLine + off.Y, idCol + off.X);
				
				++i;
			}
		}
		
		return bLinked;
	}

	/**
	 * Both public point conversions delegate to the same unchecked conversion, so neither clamps.
	 */
	public void getPointGridLocation(float _x, float _boty, ref<Integer> _idCol, ref<Integer> _idLine)
	{
		_getPointGridLocationNoCheck(_x, _boty, _idCol, _idLine);
	}
	
	public void getPointGridLocationNoCheck(float _x, float _boty, ref<Integer> _idCol, ref<Integer> _idLine)
	{
		_getPointGridLocationNoCheck(_x, _boty, _idCol, _idLine);
	}
	
	
	/**
	 * Subtracts the offsets from the left edge and bottom edge before the clamped lookup.
	 */
	public void getActorOffsetedGridLocationClamped(Actor _actor, float _offsetx, float _offsety, ref<Integer> _idCol, ref<Integer> _idLine)
	{	
		getPointGridLocationClamped(_actor.x - _offsetx, _actor.y + _actor.height - _offsety, _idCol, _idLine);
	}
	
	public void getActorGridLocationClamped(Actor _actor, ref<Integer> _idCol, ref<Integer> _idLine)
	{
		getPointGridLocationClamped(_actor.x, _actor.y + _actor.height, _idCol, _idLine);
	}
	
	public void getActorGridLocation(Actor _actor, ref<Integer> _idCol, ref<Integer> _idLine)
	{
		_getPointGridLocationNoCheck(_actor.x, _actor.y + _actor.height, _idCol, _idLine);
	}
	
	/**
	 * Clamps each index into the grid independently, so a point far outside still yields a border
	 * cell.
	 */
	public void getPointGridLocationClamped(float _x, float _boty, ref<Integer> _idColRef, ref<Integer> _idLineRef)
	{
		_getPointGridLocationNoCheck(_x, _boty,  _idColRef, _idLineRef);		
		
		if(_idColRef.get() < 0)
			_idColRef.set(0);
		else if(_idColRef.get() >= m_gridWidthInBloc)
			_idColRef.set(m_gridWidthInBloc - 1);
		
		if(_idLineRef.get() < 0)
			_idLineRef.set(0);
		else if(_idLineRef.get() >= m_gridHeightInBloc)
			_idLineRef.set(m_gridHeightInBloc - 1);
		
	}
	
	protected void _getPointGridLocationNoCheck(float _x, float _boty, ref<Integer> _idCol, ref<Integer> _idLine)
	{
		_idCol.set((int) (_x / GameVars.TileStep()));
		_idLine.set((int) (-_boty / GameVars.TileStep()));
	}
	

	/**
	 * Advances every blinking line and removes the finished ones only after the loop, since
	 * removing from m_lines while iterating it would throw ConcurrentModificationException.
	 */
	public void update()
	{
		if(m_lines.size() > 0)
		{
			for(Line line : m_lines)
			{
				line.update();
				if(line.Done())
					m_linesDone.add(line);
			}
			
			if(m_linesDone.size() > 0)
			{
				for(Line lineDone : m_linesDone)
					m_lines.remove(lineDone);
				m_linesDone.clear();
			}
			
		}
		
		if(m_linesHilight.size() > 0)
		{
			m_hilightTimer += FlxG.elapsed;
			// The cosine term is mapped to 0..1, so alpha swings between MinAlphaHilight and 1: at
			// timer 0 it is 1, at about 0.314 (pi over 10) it is 0.2, and the cycle repeats every
			// 0.63 or so of elapsed time.
			m_hilightValue = MathHelper.Lerp(MinAlphaHilight, 1F, ((float)Math.cos(m_hilightTimer * HilightSpeed)) * 0.5F + 0.5F);
			for(Line line : m_linesHilight)
			{
				line.updateHilight(m_hilightValue);
			}
		}
		
	}

	/**
	 * Scans a square of cells around the actor's bottom cell, reaching width / TileStep + 1
	 * columns and height / TileStep + 1 lines each way; a 32-pixel actor with TileStep 32 scans 5
	 * by 5 cells. Each overlapping block is resolved on X then Y at once, so later cells are
	 * tested against the moved actor.
	 */
	public void collideFast(Actor _actorToCollide)
	{
		if(_actorToCollide == null)
			return;
		
		int offsetKernelX = (int) (_actorToCollide.width * GameVars.OneOverTileStep()) + 1;
		int offsetKernelY = (int) (_actorToCollide.height * GameVars.OneOverTileStep()) + 1;
		
		// The factors flip the scan order by velocity sign: with negative X velocity columns run
		// from colId - k up to colId + k, otherwise from colId + k down; lines follow the Y
		// velocity the same way.
		int idLineFactor = _actorToCollide.velocity.Y < 0 ? 1 : -1;
		int idColFactor = _actorToCollide.velocity.X < 0 ? 1 : -1;
		
		getActorGridLocation(_actorToCollide, BlocManager.colId, BlocManager.lineId);
		int colId = BlocManager.colId.get();
		int lineId = BlocManager.lineId.get();
		for (int iColOffset = -offsetKernelX; iColOffset <= offsetKernelX; ++iColOffset) 
		{
			for (int iLineOffset = -offsetKernelY; iLineOffset <= offsetKernelY; ++iLineOffset) 
			{
				Actor actor = getActorInBlocSlot(lineId + iLineOffset * idLineFactor, colId + iColOffset * idColFactor, false);
				if (actor != null && !actor.equals(_actorToCollide) && !actor.hasFlag(Actor.eSpecialFlag.eSpecialFlag_NoCollidePhysic)) 
				{
					if(Utility.IsActorsPhysicsOverlappingFast(_actorToCollide, actor))
					{
						m_collisionEvent.Object1(actor);
						m_collisionEvent.Object2(_actorToCollide);
						FlxU.solveXCollision(this, m_collisionEvent); 
						FlxU.solveYCollision(this, m_collisionEvent);
					}
				}
			}
		}
	}
	
	
	/**
	 * Checks three columns on the actor's line and the line below and takes the material of the
	 * block whose centre is nearest horizontally; ties keep the first found, scanning the actor's
	 * line first and left to right. When no block is found the ref keeps whatever it already held.
	 */
	public void computeLandingMaterial(Actor _actor, ref<Actor.eActorMaterial> _landingMaterial)
	{
		getActorGridLocation(_actor, BlocManager.colId, BlocManager.lineId);
		int colId = BlocManager.colId.get();
		int lineId = BlocManager.lineId.get();
		
		float mindist = Float.MAX_VALUE;
		float dist = 0F;
		Actor other = null;
		for(int l=lineId;l>=lineId-1;--l)
		{
			for(int c=colId-1;c<=colId+1;++c)
			{
				other = getActorInBlocSlot(l,c,false);
				if(other != null)
				{
					dist = other.getCenterX() - _actor.getCenterX();
					dist *= dist;
					
					if(dist < mindist)
					{
						mindist = dist;
						_landingMaterial.set(other.Material());
					}
					
				}
			}
		}
	}
	
	public void overlapFast(Actor _actorToOverlap, Behaviour _callbackBehaviour, int _callbackId)
	{
		overlapFastWithScale(_actorToOverlap, _callbackBehaviour, 1f, _callbackId);
	}
	
	/**
	 * Same cell square as collideFast but in fixed order and without the NoCollidePhysic filter;
	 * each overlapping block triggers the behaviour's callback with _callbackId. The actor must
	 * not be null, and the shared event is refilled for each hit, so a callback must copy what it
	 * needs.
	 */
	public void overlapFastWithScale(Actor _actorToOverlap, Behaviour _callbackBehaviour, float _scale, int _callbackId)
	{
		int offsetKernelX = (int) (_actorToOverlap.width * GameVars.OneOverTileStep()) + 1;
		int offsetKernelY = (int) (_actorToOverlap.height * GameVars.OneOverTileStep()) + 1;
		
		getActorGridLocation(_actorToOverlap, BlocManager.colId, BlocManager.lineId);
		int colId = BlocManager.colId.get();
		int lineId = BlocManager.lineId.get();
		for (int iColOffset = -offsetKernelX; iColOffset <= offsetKernelX; ++iColOffset) 
		{
			for (int iLineOffset = -offsetKernelY; iLineOffset <= offsetKernelY; ++iLineOffset) 
			{
				Actor actor = getActorInBlocSlot(lineId + iLineOffset, colId + iColOffset, false);
				if (actor != null && !actor.equals(_actorToOverlap)) 
				{
					if(Utility.IsActorsOverlappingFastWithScale(_actorToOverlap, actor, _scale))
					{
						m_collisionEvent.Object1(actor);
						m_collisionEvent.Object2(_actorToOverlap);
						_callbackBehaviour.onOverlapsCallback(m_collisionEvent, _callbackId);
					}
				}
			}
		}
	}
	
	/**
	 * Here X is the line offset and Y the column offset, the reverse of LinkedOffsets: up,
	 * up-right, left, right, down-left and down, setting bits 1 to 6 through OffsetsMasks; bits 0
	 * and 7 are never set by them.
	 */
	static Point[] Offsets = { new Point(1,0), new Point(1,1), new Point(0,-1), new Point(0,1), new Point(-1,-1), new Point(-1,0)};
	static int[] OffsetsMasks = new int[]{1<<1, 1<<2, 1<<3, 1<<4, 1<<5, 1<<6};
	
	/**
	 * Mask values that have an animation name in MasksAnim; any other mask falls back to the m0
	 * entry.
	 */
	static final int m0 = 0;
	static final int m1 = 96;
	static final int m2 = 64;
	static final int m3 = 8;
	static final int m4 = 16;
	static final int m5 = 20;
	static final int m6 = 2;
	static final int m7 = 80;
	static final int m8 = 112;
	static final int m9 = 116;
	static final int m10 = 84;
	static final int m11 = 72;
	static final int m12 = 10;
	static final int m13 = 18;
	static final int m14 = 24;
	static final int m15 = 28;
	static final int m16 = 66;
	static final int m17 = 98;
	static final int m18 = 82;
	static final int m19 = 114;
	static final int m20 = 88;
	static final int m21 = 92;
	static final int m22 = 74;
	static final int m23 = 26;
	static final int m24 = 90;
	
	/**
	 * Anonymous HashMap subclass filled in an instance initializer; the serialVersionUID goes with
	 * it because HashMap is Serializable.
	 */
	static HashMap<Integer,String> MasksAnim = new HashMap<Integer, String>()
	{	
		private static final long serialVersionUID = 1L;

		{
			put(m0, "0");
			put(m1, "1");
			put(m2, "2");
			put(m3, "3");
			put(m4, "4");
			put(m5, "5");
			put(m6, "6");
			put(m7, "7");
			put(m8, "8");
			put(m9, "9");
			put(m10, "10");
			put(m11, "11");
			put(m12, "12");
			put(m13, "13");
			put(m14, "14");
			put(m15, "15");
			put(m16, "16");
			put(m17, "17");
			put(m18, "18");
			put(m19, "19");
			put(m20, "20");
			put(m21, "21");
			put(m22, "22");
			put(m23, "23");
			put(m24, "24");
		}
	};
	
	/**
	 * Static pass over a whole layer: first the bounding box in cells of all non-null actors
	 * except _actorToAvoid, taken from x and top y, then a local grid holding only
	 * UnbreakableAutoAnim actors, then a mask and animation for each. Every member must be an
	 * Actor or null, as each is cast.
	 */
	public static void RecomputeGround(FlxGroup _layer, Actor _actorToAvoid)
	{
		
		int minColId = Integer.MAX_VALUE;
		int minLineId = Integer.MAX_VALUE;
		int maxColId = Integer.MIN_VALUE;
		int maxLineId = Integer.MIN_VALUE;
		
		int idCol = 0;
		int idLine = 0;
		Actor actor;
		Actor cursor = _actorToAvoid;
		
		for(Object o : _layer.members) {
			actor = (Actor)o;
			if(actor != null && !actor.equals(cursor))
			{
				idCol = (int) (actor.x * GameVars.OneOverTileStep());
				idLine = (int) (-actor.y * GameVars.OneOverTileStep());
				minColId = Math.min(idCol, minColId);
				minLineId = Math.min(idLine, minLineId);
				maxColId = Math.max(idCol, maxColId);
				maxLineId = Math.max(idLine, maxLineId);
			}
		}
		
		int shiftColId = -minColId;
		int shiftLineId = -minLineId;
		int numCol = maxColId - minColId + 1;
		int numLine = maxLineId - minLineId + 1;
		
		// With no counted actor the bounds stay at MAX_VALUE and MIN_VALUE and the subtraction
		// wraps to 1, so numCol and numLine are 2; the grid stays empty and nothing is played.
		if(numCol > 0 && numLine > 0)
		{
			Actor[][] grid = new Actor[numLine][numCol];
			for(Object o : _layer.members) {
				actor = (Actor)o;
				if(actor != null && !actor.equals(cursor) && actor.Material() == Actor.eActorMaterial.eActorMaterial_UnbreakableAutoAnim)
				{
					idCol = (int) (actor.x * GameVars.OneOverTileStep()) + shiftColId;
					idLine = (int) (-actor.y * GameVars.OneOverTileStep()) + shiftLineId;
					grid[idLine][idCol] = actor;
				}
			}
			
			int kLi, kCo;
			int mask = 0;
			Actor a = null;
			for(int li = 0; li<numLine; ++li)
			{
				for(int co = 0;co<numCol;++co)
				{
					a = grid[li][co];
					mask = 0;
					if(a != null)
					{
						for(int k=0; k<Offsets.length;++k)
						{
							kLi = li + Offsets[k].X;
							kCo = co + Offsets[k].Y;
							
							if(kLi >= 0 && kLi < numLine && kCo >= 0 && kCo < numCol)
							{
								if(grid[kLi][kCo] != null)
									 mask |= OffsetsMasks[k];
							}
							else if(kLi >= numLine)
							{
								// Cells above the box's top line count as filled, so the topmost
								// blocks see up and up-right as present; other cells off the box
								// stay empty.
								mask |= OffsetsMasks[k];
							}
						}
						
						// The three helpers only clear diagonal bits and only read orthogonal
						// ones, so their order does not change the result. Example: up, up-right
						// and right filled give 2 + 4 + 16 = 22; the corner step keeps bit 2
						// because right is set, the top step clears it, leaving 18, which is m13
						// and plays "13".
						mask = _removeSingleCornersFromMask(mask);
						mask = _removeTopNeighbourFromMask(mask);
						mask = _removeLeftNeighbourFromMask(mask);
						
						// The name is both played and stored as the "animId" string parameter of
						// the actor's "physicsAuto" behaviour; masks without an entry use the m0
						// name.
						if(MasksAnim.containsKey(mask))
						{
							a.play(MasksAnim.get(mask));
							a.getBehaviour("physicsAuto").setStringParameter("animId", MasksAnim.get(mask));
						}
						else
						{
							a.play(MasksAnim.get(m0));
							a.getBehaviour("physicsAuto").setStringParameter("animId", MasksAnim.get(m0));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Single-actor form against the unremovable layer at the actor's bottom cell; unlike
	 * RecomputeGround it counts any unremovable actor as a neighbour and treats every off-grid
	 * cell as empty.
	 */
	public void computeAutoAnimForActor(Actor a)
	{
		getActorGridLocation(a, BlocManager.co, BlocManager.li);
		int li = BlocManager.li.get();
		int co = BlocManager.co.get();
		_computeAutoAnimForActor(a, li, co, m_2dGridUnremovable, m_gridHeightInBloc, m_gridWidthInBloc);
	}
	
	protected static void _computeAutoAnimForActor(Actor a, int li, int co, Actor[][] grid, int numLine, int numCol)
	{
		int kLi, kCo;
		int mask = 0;
		if(a != null)
		{
			for(int k=0; k<Offsets.length;++k)
			{
				kLi = li + Offsets[k].X;
				kCo = co + Offsets[k].Y;
				
				if(kLi >= 0 && kLi < numLine && kCo >= 0 && kCo < numCol && grid[kLi][kCo] != null)
				{
					mask |= OffsetsMasks[k];
				}
			}
			
			mask = _removeSingleCornersFromMask(mask);
			mask = _removeTopNeighbourFromMask(mask);
			mask = _removeLeftNeighbourFromMask(mask);
			
			
			
			if(MasksAnim.containsKey(mask))
			{
				a.play(MasksAnim.get(mask));
				a.getBehaviour("physicsAuto").setStringParameter("animId", MasksAnim.get(mask));
			}
			else
			{
				a.play(MasksAnim.get(m0));
				a.getBehaviour("physicsAuto").setStringParameter("animId", MasksAnim.get(m0));
			}
		}
	}

	/**
	 * When the left neighbour (bit 3) is set, the down-left corner (bit 5) and bit 0 are dropped.
	 */
	static int _removeLeftNeighbourFromMask(int _mask)
	{
		if((_mask & 1<<3) > 0)
		{
			_mask &= ~(1<<0); //remove top left single
			_mask &= ~(1<<5); //remove bottom left single
		}
		
		return _mask;
	}
	
	/**
	 * When the up neighbour (bit 1) is set, the up-right corner (bit 2) and bit 0 are dropped, so
	 * after all three helpers up-right survives only with right set and up clear.
	 */
	static int _removeTopNeighbourFromMask(int _mask)
	{
		if((_mask & 1<<1) > 0)
		{
			_mask &= ~(1<<0); //remove top left single
			_mask &= ~(1<<2); //remove top right single
		}
		
		return _mask;
	}
	
	/**
	 * Drops a diagonal bit when neither orthogonal bit beside it is set: bit 2 needs bit 4 or 1,
	 * bit 5 needs bit 3 or 6, and bit 7 needs bit 4 or 6.
	 */
	static int _removeSingleCornersFromMask(int _mask)
	{		
		if((_mask & 1<<0) > 0 && (_mask & 1<<3) == 0 && (_mask & 1<<1) == 0)
			_mask &= ~(1<<0); //remove top left single
		
		if((_mask & 1<<2) > 0 && (_mask & 1<<4) == 0 && (_mask & 1<<1) == 0)
			_mask &= ~(1<<2); //remove top right single
		
		if((_mask & 1<<5) > 0 && (_mask & 1<<3) == 0 && (_mask & 1<<6) == 0)
			_mask &= ~(1<<5); //remove bottom left single
		
		if((_mask & 1<<7) > 0 && (_mask & 1<<4) == 0 && (_mask & 1<<6) == 0)
			_mask &= ~(1<<7); //remove bottom right single
		
		return _mask;
	}

}
