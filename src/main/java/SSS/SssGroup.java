package SSS;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Actor.eSpecialFlag;
import SSS.BTM.GameVars;
import SSS.Util.Utility;

import java.util.ArrayList;
import java.util.Arrays;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class SssGroup extends FlxGroup {

	public enum SSSLayerType
	{
		SSSLayerType_None				,
		SSSLayerType_Portal				,
		SSSLayerType_Player 			,
		SSSLayerType_Background 		,
		SSSLayerType_Foreground 		,
		SSSLayerType_PieceProjection 	,
		SSSLayerType_BlocDelimiter		,
		SSSLayerType_PassiveIsoRendering,
		SSSLayerType_ActiveIsoRendering ,
		SSSLayerType_Physics, 
		SSSLayerType_ParticleEffects,
		SSSLayerType_PostProcess,
		SSSLayerType_Vignettage,
		SSSLayerType_Hud,
		SSSLayerType_TiledBackground
	}
	
	
	FlxSprite m_fullScreenAlignedQuad = null;
	float m_fullscreenQuadMargin = GameVars.TileStep() * 0.5f;
	ArrayList<Actor> m_renderingOverAllList = null;
	int m_idColResBeg, m_idColResEnd;
	int m_idLineResBeg, m_idLineResEnd;
	Actor[][][] m_renderingGrid = null;
	int [][] m_renderingGridLayerCount = null;
	int m_renderingGridColNum ;
	int m_renderingGridLineNum ;
	int m_renderingGridLayerNum ;
	int m_topMargin ;
	int m_leftMargin;
	
	int m_numActorToRender;
	int m_numActorRendered;
	
	
	SSSLayerType m_sssLayerType = SSSLayerType.SSSLayerType_None;
	public SSSLayerType LayerType(){ return m_sssLayerType;}
	public void LayerType( SSSLayerType value ){ m_sssLayerType = value; }
	
	protected boolean m_bSpecialSortedRendering = false;
	public void SpecialSortRendering( boolean value ){ 
		m_bSpecialSortedRendering=value ;
		if( m_bSpecialSortedRendering )
		{
			m_fullScreenAlignedQuad = new FlxSprite();
			int margin = GameVars.TileStep();
			m_fullScreenAlignedQuad.createGraphic( FlxG.width + margin, FlxG.height + margin, Color.Yellow() ); 
			m_fullScreenAlignedQuad.alpha( 0.5f );
			
			m_renderingOverAllList = new ArrayList<Actor>(20);
			
			m_renderingGridColNum = (int) (FlxG.width * GameVars.OneOverTileStep()) + 8;
			m_renderingGridLineNum = (int) (FlxG.height * GameVars.OneOverTileStep()) + 8;
			m_renderingGridLayerNum = 5;
			m_renderingGrid = new Actor[ m_renderingGridLineNum ][ m_renderingGridColNum ][ m_renderingGridLayerNum ];
			m_renderingGridLayerCount = new int[ m_renderingGridLineNum ][ m_renderingGridColNum ];
		}
	}
	public boolean SpecialSortRendering(){ return m_bSpecialSortedRendering; }
	
	protected void updateMembers()
	{
		if( m_bSpecialSortedRendering ){
			super.updateMembers();
		}
		else
			super.updateMembers();
	}
	
	
	public void render( SpriteBatch spriteBatch )
	{
		if( m_bSpecialSortedRendering ){
			
			m_numActorToRender =0;
			m_numActorRendered =0;
			
			// INIT THE FRAME RENDERING GRID:
			for( int li=0; li<m_renderingGridLineNum; li++) {
				for( int co=0; co < m_renderingGridColNum; co++ ) {
					Arrays.fill( m_renderingGrid[li][co], null);
				}
			}
			// re-init rendering layer count
			for( int li=0; li<m_renderingGridLineNum; li++) 
				Arrays.fill( m_renderingGridLayerCount[li], 0 );
						
			// Precompute aligned actor per grid for faster overall rendering.
			_computeRenderingList();
		
			// rendering those ordered grid cells.
			_renderRenderingList( spriteBatch );
		}else{
			super.render( spriteBatch );
		}
	}
	
	protected void _computeRenderingList(){
		// update the position of the fullscreen aligned quad
		m_fullScreenAlignedQuad.x = (float)-FlxG.scroll.X - m_fullscreenQuadMargin;
		m_fullScreenAlignedQuad.y = (float)-FlxG.scroll.Y - m_fullscreenQuadMargin;

		m_renderingOverAllList.clear();
		
		// compute the rendering grid margins
		
		m_topMargin = (int)(-FlxG.scroll.Y * GameVars.OneOverTileStep()) - 4;
		m_topMargin *= GameVars.TileStep();
		
		m_leftMargin = (int)(-FlxG.scroll.X * GameVars.OneOverTileStep()) - 4;
		m_leftMargin *= GameVars.TileStep();
		
		_myOverlapOldSchool();
		
	}
	
	protected boolean _addRenderingElement(Object _fo,  FlxSpriteCollisionEvent _sce) {
		this._addRenderingElement( (Actor) _sce.Object1());
		return false;
	}
	
	// Rework the getOverlap method.	
	protected void _myOverlapOldSchool()
	{
		Actor actor = null;
		for( int i=0 ; i < members.size(); i++ ){
			actor = (Actor) members.get(i);
			
			// only visible actors overlapping the screen quad (or always visible) are rendered
			if( actor != null && 
					actor.exists && 
					actor.visible && 
					(actor.AlwaysVisible() || Utility.IsActorsVisualOverlappingFast( actor, m_fullScreenAlignedQuad )) ){
				_addRenderingElement( actor );
			}
		}
	}
	
	protected void _addRenderingElement(Actor _actor){
		float approx = 0.5f;
		if( _actor!= null && _actor.exists && _actor.visible )
		{
			_actor.addFlag( eSpecialFlag.eSpecialFlag_NotRenderedYet );
			
			// if not overall, then need to go down to the rendering grid.
			if( !_actor.hasFlag( eSpecialFlag.eSpecialFlag_RenderOverall ) )
			{
				// second index for rendering Grid
				m_idLineResBeg = (int)( ( _actor.y + approx - m_topMargin ) * GameVars.OneOverTileStep());
				m_idLineResEnd = (int)( ( _actor.y + _actor.height - approx - m_topMargin ) * GameVars.OneOverTileStep());
				m_idColResBeg = (int)( ( _actor.x + approx - m_leftMargin) * GameVars.OneOverTileStep());
				m_idColResEnd = (int)( ( _actor.x + _actor.width - approx - m_leftMargin) * GameVars.OneOverTileStep());
				
				// TAG ALIGNED OBJECTS:
				if( m_idLineResBeg == m_idLineResEnd ){
					_actor.addFlag( eSpecialFlag.eSpecialFlag_AlignedWithGrid );
				}else{
					_actor.removeFlag( eSpecialFlag.eSpecialFlag_AlignedWithGrid );
				}
				boolean inc = false;
				for( int li = m_idLineResBeg; li <= m_idLineResEnd; li++ )
				{
					for( int co = m_idColResBeg ; co <= m_idColResEnd ; co++)
					{
						if( li >= 0 && li < m_renderingGridLineNum && co >= 0 && co < m_renderingGridColNum )
						{
							int count = m_renderingGridLayerCount[li][co];
							
							if( count < m_renderingGridLayerNum )
							{
								m_renderingGrid[li][co][count] = _actor;
								count++;
								inc = true;
								m_renderingGridLayerCount[li][co] = count;
							}
						}
					}
				}
				
				if( inc ) m_numActorToRender++;
			}
			else
			{
				// add object to the overall rendering list:
				m_renderingOverAllList.add( _actor );
			}
		}
	}
	
	protected boolean _isAlignedWithGrid( Actor _actor )
	{
		// return true if the object is aligned with the grid, so if it's bottom [y + height] is aligned with grid height
		return ((_actor.y + _actor.height) % GameVars.TileStep() == 0 );
	}
	
	protected boolean _isNotAlignedActorPresentOnTopOfCell( Actor _actor, int _cellLi, int _cellCo )
	{
		if( --_cellLi >= 0 )
		{
			int layCount = m_renderingGridLayerCount[_cellLi][_cellCo];
			
			for( int lay=0; lay<layCount; lay++ )
			{
				Actor actor = m_renderingGrid[_cellLi][_cellCo][lay];
				
				if( actor != null && actor.equals(_actor)  )
				{
					return true;
				}
			}
			return false;
		}
		else return false;
	}
	
	protected void _renderRenderingList( SpriteBatch spriteBatch )
	{
		int lastLi = m_renderingGridLineNum - 1;
		int lastCo = m_renderingGridColNum - 1;
		
		int li = lastLi;
		int co = lastCo;
		
		boolean bInterupt = false;
		boolean bLineIterupt = false;
		boolean bResetGridRendering = false;
		
		// Iterate through the grid:
		for( li=lastLi; li >= 0 ; ){
			
			// init iteration on a line
			co= lastCo;
			bInterupt = false;
			bLineIterupt = false;
			bResetGridRendering = false;
			
			for( ; !bInterupt && co >=0 ;co-- ) 	// we start from the bottom right corner of the screen.
			{
				int layCount = m_renderingGridLayerCount[ li ][ co ];
				
				if( layCount > 0)
				{
					// iterate through the layer list of this cell:
					for( int lay=0; lay < layCount; lay++ )
					{
						Actor actor = m_renderingGrid[ li ][ co ][lay];
						
						if( actor.hasFlag( eSpecialFlag.eSpecialFlag_AlignedWithGrid ) )
						{
							_renderActor( actor, spriteBatch);
						}
						else if( actor.hasFlag( eSpecialFlag.eSpecialFlag_NotRenderedYet ) )
						{
								// check if the cell on top holds the same not aligned object
								if( _isNotAlignedActorPresentOnTopOfCell( actor, li, co ) )
								{
									bLineIterupt = true;
									bInterupt = true;
								}
								else 
								{
									if( _renderActor( actor, spriteBatch ) ){
										
										// case: check every other cell again in the grid.
										bResetGridRendering = true;
										bInterupt = true;
									}
								}
						}
					}
				}
			}
			if( bLineIterupt )
			{
				co = lastCo;
				li--;
			}
			else if( bResetGridRendering )
			{
				li = lastLi;
				co = lastCo;
			}
			else
				li--;	// go to next line down
		}
		
		{
			// RENDER OVER ALL ACTORS
			if( m_renderingOverAllList.size() > 0 ){
				for( Actor overallActor : m_renderingOverAllList )
				{
					if( overallActor.hasFlag(eSpecialFlag.eSpecialFlag_NotRenderedYet) )
					{
						overallActor.render( spriteBatch );
						overallActor.removeFlag(eSpecialFlag.eSpecialFlag_NotRenderedYet);
					}
				}
			}
		}
	}
	
	// return true if we tried to render the actor. Return false if the actor was already rendered.
	protected boolean _renderActor( Actor _actor, SpriteBatch spriteBatch )
	{
		// CHECK IF ACTOR ALREADY RENDERED
		if( _actor.hasFlag( eSpecialFlag.eSpecialFlag_NotRenderedYet ) )
		{
			_actor.render( spriteBatch );
			_actor.removeFlag( eSpecialFlag.eSpecialFlag_NotRenderedYet );
			m_numActorRendered++;
			
			return true;
		}
		
		return false;
	}
}
