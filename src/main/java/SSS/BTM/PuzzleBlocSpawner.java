/*
 * Runs a grid-based block placement mode. The player steers a cursor one tile at a time with the
 * stick or d-pad and poses blocks from their collectable stock, GameVars.BlocCountToFormPiece()
 * blocks to a piece. Posed blocks first collect in m_currentPieceGroup. When a piece is complete
 * they move, half transparent and registered as removable, into m_actorToMaterialize, and a
 * LineScanner pass starts. Those blocks become real level blocks only in endActivation. A kernel
 * grid of helper sprites around the cursor shows where the next block may stick, and the
 * fullscreen grid's visible id range bounds every real cursor move. update depends on
 * beginActivation having created the preview bloc, and a leave must finish (scanner Off) before
 * the leave listeners run.
 */
package SSS.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.MathHelper;
import Microsoft.Xna.Framework.Point;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Behaviours.BTM.PlayerBehaviour;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.BlocManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager;
import SSS.Tween.Tweenable;
import SSS.Util.Debug;
import SSS.Util.InputManager;
import SSS.Util.Utility;

import java.util.ArrayList;
import java.util.Arrays;

import org.caltavik.FlxG;
import org.caltavik.FlxSound;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class PuzzleBlocSpawner
{
	/**
	 * Listeners called from update once a requested leave has finished, meaning the line scanner
	 * reports Off; each gets this as sender and null args.
	 */
	ArrayList<CallbackSimple> PuzzleBlocSpawnerJustLeave = new ArrayList<CallbackSimple>();
	public void addPuzzleBlocSpawnerJustLeave( CallbackSimple _callback) {
		PuzzleBlocSpawnerJustLeave.add(_callback); }
    
    /**
     * Listeners called at the end of _move, but only when the cursor position or the result of
     * cursorPoseAvailable changed during that call.
     */
    ArrayList<CallbackSimple> CursorMoved = new ArrayList<CallbackSimple>();
    public void addCursorMoved( CallbackSimple _callback) {
    	CursorMoved.add(_callback); }
    
    ArrayList<CallbackSimple> ScanLineLaunched = new ArrayList<CallbackSimple>();
    public void addScanLineLaunched( CallbackSimple _callback) {
    	ScanLineLaunched.add(_callback); }
    
    /**
     * Listeners called from LineScanDone after the line scanner signals the end of a scan, once
     * the cursor HUD has been refreshed.
     */
    ArrayList<CallbackSimple> ScanLineDone = new ArrayList<CallbackSimple>();
    public void addScanLineDone( CallbackSimple _callback) {
    	ScanLineDone.add(_callback); }
    
    ArrayList<CallbackSimple> DestroyLineLaunched = new ArrayList<CallbackSimple>();
    public void addDestroyLineLaunched( CallbackSimple _callback ) {
    	DestroyLineLaunched.add(_callback); }
    
    ArrayList<CallbackSimple> DestroyLineDone = new ArrayList<CallbackSimple>();
    public void addDestroyLineDone( CallbackSimple _callback ) {
    	DestroyLineDone.add(_callback); }
      
	/**
	 * Owning player behaviour; it supplies the level, the bloc manager, the collectable stock and
	 * the sound parameters used throughout.
	 */
	PlayerBehaviour             m_playerComponent = null;
	/**
	 * Layer holding the preview bloc and every posed bloc; blocs are added and removed through the
	 * level so its bookkeeping stays in step.
	 */
	SssGroup 					m_blocLayer = null;
	/**
	 * Layer holding every helper sprite: fullscreen grid cells, kernel cells, the cursor and the
	 * count texts. The line scanner is built on it too.
	 */
	SssGroup 					m_delimiterLayer = null;
	
	/**
	 * Preview bloc that follows the cursor. syncMaterial recreates it after each pose or undo; it
	 * is null only between a kill and the next syncMaterial.
	 */
	Actor   					m_currentBloc = null;

	/**
	 * Grid column and line the cursor would reach on the current real move, computed in _move and
	 * checked against the fullscreen grid bounds.
	 */
	int         				m_currentBlocColId;
	int         				m_currentBlocLineId;

    /**
     * Set by _checkOverlaps; a pose needs it false.
     */
    boolean     				m_bOverlap = false;
    /**
     * Set by _checkLinking; a pose needs it true, so every block must touch an anchor.
     */
    boolean     				m_bLinkedToExitingBloc = false;
    
    /**
     * Blocks posed so far in the piece under construction. Zero means the next pose starts a new
     * piece, and the counter goes back to zero when it reaches BlocCountToFormPiece.
     */
    int         	   		    m_blocCounter = 0;
    
    /**
     * Blocks of completed pieces, waiting for _realMaterializeBlocs; undo and the overlap and
     * anchor checks also read it.
     */
    SssGroup 					m_actorToMaterialize = new SssGroup();
    /**
     * Blocks of the piece being built, in pose order; undo pops from its end.
     */
    SssGroup 					m_currentPieceGroup = new SssGroup();
    
    /**
     * Top-left where syncMaterial places a new preview bloc; it is overwritten with the old bloc's
     * position whenever one exists.
     */
    float       				m_spawnx;
    float       				m_spawny;
    
    final static float          AlphaBlocNotMaterialized = 0.5f;

    /**
     * One floating count text per block of a piece, indexed by counter minus one; it stays null
     * when a piece is a single block.
     */
    FlxText[]					m_arrBlocCountDownTexts  = null;
    
    /**
     * Cursor sprite, always drawn at the preview bloc position plus these offsets; grid lookups on
     * the cursor pass the same offsets back to find its cell.
     */
    Actor       				m_cursor = null;
    float       				m_cursorOffsetx = 10.0f;
    float       				m_cursorOffsety = 10.0f;
    
    /**
     * Shake offsets given to the preview bloc while it hovers; _tweenPoseBloc and _undoActorHack
     * reset the shake to zero.
     */
    static float       			CurrentBlocOffsetx = -5f;
    static float       			CurrentBlocOffsety = -5f;
    																			 
    /**
     * One sprite per screen tile plus an extra row and column. The min/max id fields below hold
     * the range of level grid ids whose cells are visible on screen, and _move refuses real moves
     * outside that range.
     */
    Actor[][]   				m_fullscreenGrid = null;
    int         				m_fullscreenGridSizeX = 0;
    int         				m_fullscreenGridSizeY = 0;
    int						   	m_fullscreenGridColIdMin;
    int						   	m_fullscreenGridLineIdMin;
    int						    m_fullscreenGridColIdMax;
    int						    m_fullscreenGridLineIdMax;
    
    static Color       			AroundGridCusor_Color = new Color(1.0f, 1.0f, 1.0f);
    static float       			AroundGridCusor_Alpha = .8f;
    
    static Color       			GridCusor_Color = new Color(1.0f, 1.0f, 1.0f);
    static float       			GridCusor_Alpha = .8f;
    
    /**
     * Scale handed to isVisibleOnScreen when deciding which fullscreen cells count toward the
     * movable range.
     */
    static float       			GridCellVisibleOnScreenScale = .4f;
    
    /**
     * Grid cell of the first block of the current piece. The kernel grid is anchored there, so
     * kernel index = centre + (grid id - origin); with centre 3 and origin column 10, grid column
     * 12 maps to kernel column 5.
     */
    int			        		m_cursorIdLineOrigin;
    int			        		m_cursorIdColOrigin;
    /**
     * Square of helper sprites sized 2n-1 for n blocks per piece, so n = 4 gives a 7x7 kernel with
     * centre index 3.
     */
    Actor[][]       			m_cursorKernelGrid = null;
    int         				m_cursorKernelGridSize = 0;
    int         				m_cursorCenterKernelId = 0;
	
    /**
     * Raised by leave and cleared by update once the scanner is Off. While raised, leave ignores
     * repeat calls and update only drives the scanner.
     */
    boolean 					m_bLeaverequested = false;
    
    /**
     * Helper sprites are built before the scanner, and the cursor grid is hidden straight away.
     * IJLOSTZ tracking is enabled only while the achievement is still locked; otherwise the
     * counter array stays null and _checkAchievementIJLOSTZ returns before touching it.
     */
    public PuzzleBlocSpawner(PlayerBehaviour _playerComponent, SssGroup _blocLayer, SssGroup _delimiterLayer)
    {
    	m_playerComponent = _playerComponent;
    	m_blocLayer = _blocLayer;
    	m_delimiterLayer = _delimiterLayer;
    	
     	_buildFullscreenGrid();
     	_buildCursorGrid();
        _showHideCursorGrid(false);
    	_buildTexts();
    	_buildSounds();
        
        m_lineScanner = new LineScanner(_delimiterLayer, m_playerComponent.Level());   
        m_lineScanner.addLineScanDone( m_LineScanDone ); 
        
        m_bCheckIJLOSTZ = !AchievementManager.Instance().isAchievementUnlocked("ACH_IJLOSTZ");
        
        if(m_bCheckIJLOSTZ)
        {
	        m_numPiecesIJLOSTZ = new int[7];
	        Arrays.fill(m_numPiecesIJLOSTZ,0);
        }
    }
    
    /**
     * True only while the scanner is actively scanning or destroying lines.
     */
    public boolean isScanningOrDestoring()
    {
    	if( m_lineScanner.ScanState() == LineScanner.eScanState.eScanState_ScanningLine || m_lineScanner.ScanState() == LineScanner.eScanState.eScanState_DestroyingLine)
    		return true;
    	return false;
    }
    
    /**
     * A destroy pass is offered only when the last scan found at least one line and the scanner is
     * either showing that result or idle.
     */
    public boolean isDestroyScanAvailable()
    {
    	if( m_lineScanner.NumLineScanned() > 0 && (m_lineScanner.ScanState() == LineScanner.eScanState.eScanState_ScanningLineShowResult || m_lineScanner.ScanState() == LineScanner.eScanState.eScanState_Off) )
    		return true;
    	return false;
    }
    
    /**
     * Sound file paths come from the player's string parameters, so each key must be defined for
     * this behaviour.
     */
    protected void _buildSounds()
    {
        m_sndPoseBloc = new FlxSound();
        m_sndPoseBloc.loadEmbedded(m_playerComponent.getStringParameter("SndBlocPose"), false, true, true);
        
        m_sndMoveBloc = new FlxSound();
        m_sndMoveBloc.loadEmbedded(m_playerComponent.getStringParameter("SndCursorMove"), false, true, true);
        
        m_sndCancelBloc = new FlxSound();
        m_sndCancelBloc.loadEmbedded(m_playerComponent.getStringParameter("SndCursorCancel"), false, true, true);
    }
    
    /**
     * Returns early when the level is not playable, leaving the grid null and both sizes 0;
     * _showHideFullscreenGrid checks the same flag, so it never indexes the missing array. Worked
     * size: an 800-pixel width with OneOverTileStep 1/32 gives 25 + 1 = 26 columns, and the extra
     * one covers a partly scrolled tile.
     */
    protected void _buildFullscreenGrid()
    {
        if (!m_playerComponent.Level().PlayableMode())
        {
            return;
	    }
	    Actor gridCell;
	    m_fullscreenGridSizeX = (int)((float)FlxG.width * GameVars.OneOverTileStep()) + 1;
	    m_fullscreenGridSizeY = (int)((float)FlxG.height * GameVars.OneOverTileStep()) + 1;
	    Debug.Assert(m_fullscreenGridSizeX > 0 && m_fullscreenGridSizeY > 0);
	    m_fullscreenGrid = new Actor[m_fullscreenGridSizeY][m_fullscreenGridSizeX];
	    for (int li = 0;li < m_fullscreenGridSizeY;li++)
	    { 
		    for (int co = 0;co < m_fullscreenGridSizeX;co++)
		    {
			    // Each cell starts hidden; its alpha comes from the colour's A byte divided by
			    // 255, so an A of 255 gives fully opaque cells.
			    gridCell = m_playerComponent.Level().instanciateActor("puzzleCursorNew");
                gridCell.play("grid");
		        gridCell.visible = false;
		        gridCell.color(GameVars.PuzzleModeColorFullscreenGrid());
		        gridCell.alpha(GameVars.PuzzleModeColorFullscreenGrid().A / 255.0f);
                 
			
			    m_fullscreenGrid[li][co] = gridCell;
        
			
			    m_delimiterLayer.add(gridCell);
            }
	    }
    }
    
    
    /**
     * Lays the fullscreen cells over the view starting from the tile holding the view's top-left
     * corner (scroll negated). It records the smallest and largest grid column and line ids among
     * cells that are on screen, and those ids become the bounds for cursor moves. If no cell
     * counts as visible, the mins stay at MAX_VALUE and the maxes at MIN_VALUE, and _move rejects
     * every real move.
     */
    protected void _positionnateFullscreenGrid()
    {
        float left = -FlxG.scroll.X;
	    float top = -FlxG.scroll.Y;

	    // The bloc manager writes its answer into shared static holders, so each value must be
	    // read right after the call, before another lookup reuses them.
	    m_playerComponent.Level().BlocManager().getPointGridLocationClamped(left, top, BlocManager.idCol, BlocManager.idLine);

	    int idCol = BlocManager.idCol.get();
	    int idLine = BlocManager.idLine.get();
	
	    // The line id is bumped and then negated for y, so the first row is computed on the
	    // inverted line axis used by the grid, one line past the corner tile.
	    idLine++;
	
	    m_fullscreenGridColIdMin = Integer.MAX_VALUE;
	    m_fullscreenGridLineIdMin = Integer.MAX_VALUE;
	    m_fullscreenGridColIdMax = Integer.MIN_VALUE;
	    m_fullscreenGridLineIdMax = Integer.MIN_VALUE;
	
	    float x = (float)GameVars.TileStep() * (float)idCol + (float)m_cursorOffsetx;
	    float y = -(float)GameVars.TileStep() * (float)idLine + (float)m_cursorOffsety;
	    FlxSprite gridCell = null;
	    for (int li = 0;li < m_fullscreenGridSizeY;li++)
	    {
		    // x restarts at the left column for each row, while y keeps growing by one tile per
		    // row.
		    x = (float)GameVars.TileStep() * (float)idCol + (float)m_cursorOffsetx;
		    for (int co = 0;co < m_fullscreenGridSizeX;co++)
		    {
			    gridCell = m_fullscreenGrid[li][co];
			
			    gridCell.x = x;
			    gridCell.y = y;
			
    			
			    // Colour and alpha are reapplied on every pass because off-screen cells are forced
			    // to alpha 1 below and must get their normal look back once on screen.
			    gridCell.color(GameVars.PuzzleModeColorFullscreenGrid());
			    gridCell.alpha(GameVars.PuzzleModeColorFullscreenGrid().A / 255.0f);
    			
    			
			    if (gridCell.isVisibleOnScreen(GridCellVisibleOnScreenScale))
			    {
				    m_playerComponent.Level().BlocManager().getPointGridLocationClamped(x, y, BlocManager.idCo, BlocManager.idLi);

				    int cellIdCol = BlocManager.idCo.get();
                    int cellIdLine = BlocManager.idLi.get();
    				
				
				    if (cellIdCol > m_fullscreenGridColIdMax)
				    {
					    m_fullscreenGridColIdMax = cellIdCol;
				    }
				    if (cellIdCol < m_fullscreenGridColIdMin)
				    {
					    m_fullscreenGridColIdMin = cellIdCol;
				    }
				    if (cellIdLine > m_fullscreenGridLineIdMax)
				    {
					    m_fullscreenGridLineIdMax = cellIdLine;
				    }
				    if (cellIdLine < m_fullscreenGridLineIdMin)
				    {
					    m_fullscreenGridLineIdMin = cellIdLine;
				    }
			    }
			    else
			    {
                    gridCell.alpha(1.0f);
                    
			    }
			    x += (float)GameVars.TileStep();
            }
		    y += (float)GameVars.TileStep();
	    }
    }
    
    
    /**
     * Toggles every fullscreen cell; it does nothing in non-playable levels, whose grid was never
     * built.
     */
    protected void _showHideFullscreenGrid(boolean _bShow)
    {
    	if (!m_playerComponent.Level().PlayableMode())
	    {
		    return;
	    }
	
	    for (int li = 0; li < m_fullscreenGridSizeY;li++)
	    { 
		    for (int co = 0;co < m_fullscreenGridSizeX;co++)
		    {
			    m_fullscreenGrid[li][co].visible = _bShow;
            }
	    }
    }

    
    /**
     * Builds the kernel cells on the L2 HUD material and the cursor on L1, all hidden and added to
     * the delimiter layer. For n = 4 this creates 49 kernel sprites plus the cursor, once per
     * spawner.
     */
    protected void _buildCursorGrid()
    {
        m_cursorKernelGridSize = GameVars.BlocCountToFormPiece() * 2 - 1;
	    m_cursorCenterKernelId = m_cursorKernelGridSize / 2;
	    m_cursorKernelGrid = new Actor[m_cursorKernelGridSize][m_cursorKernelGridSize];
	    for (int i = 0;i < m_cursorKernelGridSize;i++)
	    { 
		    for (int j = 0;j < m_cursorKernelGridSize;j++)
		    {
			    Actor newAct = m_playerComponent.Level().instanciateActor("puzzleCursorNew");
			    newAct.Material(Actor.eActorMaterial.eActorMaterial_Hud_L2);
                newAct.play("c");
			
			    newAct.color(GameVars.PuzzleModeColorAroundCursorGrid());
			    newAct.alpha(GameVars.PuzzleModeColorAroundCursorGrid().A / 255.0f);
			
			    newAct.visible = false;
			    m_delimiterLayer.add(newAct);
			
			    m_cursorKernelGrid[i][j] = newAct;
	      }
    }
    
	m_cursorKernelGrid[m_cursorCenterKernelId][m_cursorCenterKernelId].visible = false;
	
	m_cursor = m_playerComponent.Level().instanciateActor("puzzleCursorNew");
	m_cursor.Material(Actor.eActorMaterial.eActorMaterial_Hud_L1);
	m_cursor.visible = false;
	m_delimiterLayer.add(m_cursor);
    }

    
    protected void _sortCursorKernelGrid()
    {
        m_playerComponent.Level().sortIsoLayer(m_delimiterLayer);
    }
    
        
    /**
     * A show request is refused while the cursor is hidden and the stock cannot fill a whole
     * piece. A hide clears every kernel cell and the cursor. A show recomputes the one-bloc cross
     * before revealing the cursor, so the cross is correct on the first visible frame.
     */
    protected void _showHideCursorGrid(boolean _bShow)
    {
        if (_bShow &&
		    (m_cursor.visible != _bShow) &&
		    (m_playerComponent.NumCollectableLeft() < GameVars.BlocCountToFormPiece()))
	    {
		    return;		//can't place blocs anymore, so can't show cursor grid
	    }
    	
    	if( !_bShow  )
    	{
    	    for (int i = 0;i < m_cursorKernelGridSize;i++)
    		{
    		    for (int j = 0;j < m_cursorKernelGridSize;j++)
    		    {
    			    m_cursorKernelGrid[i][j].visible = false;
    		    }	
    		}
    		m_cursor.visible = false;		
    	}
    	    	
    	if( _bShow  )
    	{
    		_updateCursorKernenGridVisibility_OneBloc();
    		m_cursor.visible = true;
    	}
    }
    
    /**
     * Adds or removes the given flag on every kernel cell, whatever its visibility.
     */
    protected void _flagGridCells(Actor.eSpecialFlag _flag, boolean _addFlag)
    {
    	for (int i = 0;i < m_cursorKernelGridSize;i++)
    	{
    	    for (int j = 0;j < m_cursorKernelGridSize;j++)
    		{
    		    if(_addFlag)
            		m_cursorKernelGrid[i][j].addFlag(_flag);
    		    else
    		    	m_cursorKernelGrid[i][j].removeFlag(_flag);
    		}
    	}	
    }
    
    protected void _flagGridCellUnderActor(Actor _actor, Actor.eSpecialFlag _flag, boolean _addFlag)
    {
        m_playerComponent.Level().BlocManager().getActorGridLocation(_actor, BlocManager.idCo, BlocManager.idLi);
        
        int idKernelCol = BlocManager.idCo.get();
        int idKernelLine = BlocManager.idLi.get();
        
        idKernelLine = m_cursorCenterKernelId + idKernelLine - m_cursorIdLineOrigin;
        idKernelCol = m_cursorCenterKernelId + idKernelCol - m_cursorIdColOrigin;

    	if (idKernelLine >= 0 && idKernelLine < m_cursorKernelGridSize && idKernelCol >= 0 && idKernelCol < m_cursorKernelGridSize)
        {
            if( _addFlag )
            	m_cursorKernelGrid[idKernelLine][idKernelCol].addFlag(_flag);
            else
            	m_cursorKernelGrid[idKernelLine][idKernelCol].removeFlag(_flag);        	
        }
    }
    
    /**
     * Repositions only when forced or when no piece is in progress, so while a piece is being
     * built the kernel stays fixed around its first block. Cell (li, co) goes to cx + (co -
     * centre) * step, cy - (li - centre) * step; a higher line index sits higher on screen.
     */
    protected void _positionateCursorKernenGrid(Actor _centerActor, boolean _bForce, boolean _bOffset)
    {	
        if( _bForce || m_blocCounter == 0 )
        {
        	float cx = _centerActor.x + (_bOffset ? (float)m_cursorOffsetx : 0.0f);
        	float cy = _centerActor.y + (_bOffset ? (float)m_cursorOffsety : 0.0f);
        	
	        int liOffset = -m_cursorKernelGridSize / 2;
	        int coOffset;
	        for (int li = 0; li < m_cursorKernelGridSize; li++)
	        {
	            coOffset = -m_cursorKernelGridSize / 2;
	            for (int co = 0; co < m_cursorKernelGridSize; co++)
	            {
	                FlxSprite cell = m_cursorKernelGrid[li][co];
	                cell.x = cx + (float)coOffset * (float)GameVars.TileStep();
	                cell.y = cy - (float)liOffset * (float)GameVars.TileStep();
	
	                coOffset++;
	            }
	            liOffset++;
	        }	 
        }
    }
        
    /**
     * Multi-bloc mode: everything is hidden and the occupied flags are cleared, then each piece
     * block's cell is flagged occupied. The free cells at every piece block and at its four link
     * offsets are revealed. Both return paths yield true, so the caller always snaps the bloc back
     * under the cursor afterwards.
     */
    protected boolean _updateCursorKernenGridVisibility_MultiBloc(float _lastMoveDx, float _lastMoveDy)
    {
		_showHideCursorGrid(false);

		// -1. clean up occupied slots
		_flagGridCells(Actor.eSpecialFlag.eSpecialFlag_Occupied,false);
		
		for (int b = 0; b < m_currentPieceGroup.members.size(); b++)
		{
			Actor currentPieces = (Actor)m_currentPieceGroup.members.get(b);
			_flagGridCellUnderActor(currentPieces, Actor.eSpecialFlag.eSpecialFlag_Occupied, true);
		}
		
		m_cursor.visible = true;
		
        Point offset = Point.Zero();
		
		offset.Y = offset.X = 0;
		// Offset zero first tests the piece blocks' own cells, then each of the four link offsets
		// from PieceDefVars.
		_updateKernelGrid(offset.X,offset.Y);
		for (int offsetId = 0; offsetId < 4; offsetId++)
		{
			offset.copy(PieceDefVars.PieceLinkOffets[offsetId]);
			_updateKernelGrid(offset.X,offset.Y);
		}
		
		if (_lastMoveDx == 0 && _lastMoveDy == 0)
		{
			return true;
		}
		return _computeNextCursorPosition(_lastMoveDx, _lastMoveDy);
    }  
    
    /**
     * For each piece block shifted by the offset, the matching kernel cell is shown only if that
     * level slot is free, not taken by a pending bloc and not the player's own cell. The kernel
     * array is indexed directly, so every shifted cell must fall inside the kernel.
     */
    protected void _updateKernelGrid(int _offsetX, int _offsetY)
    {
        m_playerComponent.Level().BlocManager().getActorGridLocation(m_playerComponent.Owner(), BlocManager.idCo, BlocManager.idLi);
        int idPlayerCol = BlocManager.idCo.get();
        int idPlayerLine = BlocManager.idLi.get();
    	
    	for (int i = 0;i < m_currentPieceGroup.members.size();i++)
        {
            Actor currentPieces = (Actor)m_currentPieceGroup.members.get(i);
            m_playerComponent.Level().BlocManager().getActorGridLocation(currentPieces, BlocManager.idCol, BlocManager.idLine);
            
            int idCol = BlocManager.idCol.get();
            int idLine = BlocManager.idLine.get();
            
            idCol += _offsetX;
            idLine += _offsetY;
            
            int idKernelLine = m_cursorCenterKernelId + idLine - m_cursorIdLineOrigin;
            int idKernelCol = m_cursorCenterKernelId + idCol - m_cursorIdColOrigin;
            
            Actor curKernelBloc = m_cursorKernelGrid[idKernelLine][idKernelCol];        

			if (m_playerComponent.Level().BlocManager().isBlocSlotOccupied(idLine, idCol) ||
					    _isBlocNotMaterializedYetAt(idLine, idCol) ||		//if blocId already registered in actorToMaterialize
					    (idPlayerCol == idCol && idPlayerLine == idLine) )		//can't stick on player
			{
			    curKernelBloc.visible = false;
			}
        		
			else
			{
				curKernelBloc.visible = true;
                curKernelBloc.play("c");
				curKernelBloc.color(AroundGridCusor_Color);
				curKernelBloc.alpha(AroundGridCusor_Alpha);
			}
        }    	
    }
    
    /**
     * The cursor first steps back by the last move, returning to its previous cell. It then
     * advances one tile horizontally and/or vertically only where the neighbouring kernel cell in
     * that direction is visible, so in multi-bloc mode the cursor can only land on highlighted
     * cells. Both axes are tested from the pre-move cell.
     */
    protected boolean _computeNextCursorPosition(float _lastMoveDx, float _lastMoveDy)
    {
        
    	// -1. move the cursor
    	m_cursor.x -= _lastMoveDx;
    	m_cursor.y -= _lastMoveDy;

    	// -2. check if we have a valid kernel pos to stick our cursor on
    	m_playerComponent.Level().BlocManager().getActorOffsetedGridLocationClamped(m_cursor, m_cursorOffsetx, m_cursorOffsety, BlocManager.idCo, BlocManager.idLi);
    	int cursorIdCol = BlocManager.idCo.get();
    	int cursorIdLine = BlocManager.idLi.get();
        
    	//get the location on the grid
    	int idLine = cursorIdLine - m_cursorIdLineOrigin + m_cursorCenterKernelId;
     	int idCol  = cursorIdCol  - m_cursorIdColOrigin + m_cursorCenterKernelId;
        
     	int stepCol = 0;
     	int stepLine = 0;
     	
     	// Positive dx means moving right, so the candidate is the next kernel column.
     	if( _lastMoveDx > 0 )
     		stepCol = 1;
     	else if ( _lastMoveDx < 0 )
     		stepCol = -1;

     	int idNewLine = idLine;
     	int findNewIdLineStep = 0;

     	if ( stepCol != 0 )
     	{
     		int idNewCol = idCol;
     		idNewCol += stepCol;
     		
     		if(idNewCol >= 0 && idNewCol < m_cursorKernelGridSize && m_cursorKernelGrid[idLine][idNewCol].visible)
     		{
     			//we can move horizontally
     			findNewIdLineStep = idNewCol - idCol;
    			m_cursor.x += findNewIdLineStep * GameVars.TileStep();
     		}     		
     	}
     	
     	// Positive dy moves down the screen, which is a lower line id, hence step -1. If that cell
     	// is visible, idLine - idNewLine = 1 and y gains one tile, redoing the downward move.
     	if( _lastMoveDy > 0 )
     		stepLine = -1;
     	else if ( _lastMoveDy < 0 )
     		stepLine = 1;
     	
     	int findNewIdColStep = 0;
     	
     	if ( stepLine != 0 )
     	{
     		idNewLine += stepLine;
     		
      		if(idNewLine >= 0 && idNewLine < m_cursorKernelGridSize && m_cursorKernelGrid[idNewLine][idCol].visible)
     		{
     			//we can move vertically
     			findNewIdColStep = idLine - idNewLine;
    			m_cursor.y += findNewIdColStep * GameVars.TileStep();
     		}     		
     	}
     	
    	return true;
    }
    
    /**
     * Accepts the column bounds in either order and scans the range inclusively, returning true at
     * the first usable kernel cell.
     */
    protected boolean _isValidGridLineSlotForCursor(int _idLine, int _idColBeg, int _idColEnd)
    {
    	int start = _idColBeg;
    	int end = _idColEnd;
    	
    	if( _idColBeg > _idColEnd )
    	{
    		start = _idColEnd;
    		end = _idColBeg;    		
    	}
    	
    	for(int co = start ; co <= end ; ++co )
    		if(_isValidGridSlotForCursor(_idLine, co))
    			return true;
    	return false;
    }
    
    /**
     * A kernel cell is usable when it is visible and not flagged as occupied by a piece block.
     */
    protected boolean _isValidGridSlotForCursor(int _idLine, int _idCol)
    {
    	if(  m_cursorKernelGrid[_idLine][_idCol].visible && !m_cursorKernelGrid[_idLine][_idCol].hasFlag(Actor.eSpecialFlag.eSpecialFlag_Occupied))
    		return true;
    	return false;       	
    }
    
    /**
     * Adapter handed to the line scanner so its completion event reaches LineScanDone on this
     * instance.
     */
    CallbackSimple m_LineScanDone = new CallbackSimple(){
    	public void onCallback( Object _sender, Object _args)
    	{
    		LineScanDone( _sender,  _args);
    	}
    };

    /**
     * Refreshes the cursor HUD before notifying listeners, so they see the updated state.
     */
    protected void LineScanDone(Object sender, Object args)
    {
    	_updateCursorHudVisibility();
    	if( ScanLineDone != null)
    	{
			for(int i = 0; i <  ScanLineDone.size(); ++i )
			{
				 ScanLineDone.get(i).onCallback(this, null );
			}
		}
    }
   
    protected void _updateCursorHudVisibility() {}
    
    /**
     * One-bloc mode only (counter 0): the four cells orthogonally next to the centre are shown
     * with an animation chosen by side, and every other kernel cell is hidden. Neighbours whose
     * level slot holds an existing or pending bloc are counted as anchors. With at least one
     * anchor, each neighbour turns red on overlap, white if its slot is free and green if filled;
     * with none, all four turn red. With a piece in progress nothing changes.
     */
    protected void _updateCursorKernenGridVisibility_OneBloc()
    {
        boolean canPose;
        int     numAnchorValid = 0;
        int     cursorLineId, cursorColId;
        int     lineId, colId;
        
        Point offset = Point.Zero();
        
        // Level grid ids walk in step with kernel indices, starting at the cursor cell minus the
        // centre, so lineId and colId always name the level cell under kernel cell (li, co).
        m_playerComponent.Level().BlocManager().getActorOffsetedGridLocationClamped(m_cursor, m_cursorOffsetx, m_cursorOffsety, BlocManager.colId, BlocManager.lineId);
        cursorColId = BlocManager.colId.get();
        cursorLineId = BlocManager.lineId.get();
        lineId = cursorLineId - m_cursorCenterKernelId;
        for (int li = 0;li < m_cursorKernelGridSize;li++)
		{
		    colId = cursorColId - m_cursorCenterKernelId;

		    for (int co = 0;co < m_cursorKernelGridSize;co++)
		    {
			    Actor act = m_cursorKernelGrid[li][co];
			    if (m_blocCounter == 0)
			    {
            	
            		if(_isCrossCursorNeighbour(li,co))
				    {
					    act.visible = true;
					
					    if (li == m_cursorCenterKernelId - 1)
					    {
						    act.play("b");
					    }
					    else if (li == m_cursorCenterKernelId + 1)
					    {
						    act.play("t");							
					    }

					    else if (co == m_cursorCenterKernelId + 1)
					    {
						    act.play("r");
					    }
					    else if (co == m_cursorCenterKernelId - 1)
					    {
						    act.play("l");
					    }
					    // True here when the neighbour slot already holds a bloc, existing or
					    // pending, so the value counts anchors rather than free spots.
					    canPose = m_playerComponent.Level().BlocManager().isBlocSlotOccupied(lineId, colId) || _isBlocNotMaterializedYetAt(lineId, colId);
					    if ( canPose )
					    {
						    numAnchorValid++;
					   }
				    }
				    else
				    {
					    act.visible = false;
				    }
            	}
            	colId++;
		    }
		    lineId++;
		}
		if (m_blocCounter == 0)
		{
		    if (numAnchorValid > 0)
		    {

    			
		        for (int anchorOffId = 0;anchorOffId < 4;anchorOffId++)
		        {
		            offset.copy(PieceDefVars.PieceLinkOffets[anchorOffId]);
    		    
		            // In this loop the offset's X is applied to the line and Y to the column.
		            int anchorLi = offset.X + cursorLineId;		//tranform pieceOffetPos to it id on grid
		            int anchorCo = offset.Y + cursorColId;

		            int kernelLineId = offset.X + m_cursorCenterKernelId;		//tranform pieceOffetPos to it id on KernelGrid
		            int kernelColId = offset.Y + m_cursorCenterKernelId;

		            Actor curKernelActor;
		            curKernelActor = m_cursorKernelGrid[kernelLineId][kernelColId];
		            curKernelActor.alpha(GridCusor_Alpha);
		            if (m_bOverlap)
		            {
		                curKernelActor.color(Color.Red());
		            }
		            else
		            {
		                if (!m_playerComponent.Level().BlocManager().isBlocSlotOccupied(anchorLi, anchorCo) &&
		                    !_isBlocNotMaterializedYetAt(anchorLi, anchorCo))
		                {
		                    curKernelActor.color(Color.White());
		                }
		                else
		                {
		                    curKernelActor.color(Color.Green());
		                }
		                    
		            }
    		    
		        }
		    }
		    else
		    {
			    m_cursorKernelGrid[ m_cursorCenterKernelId - 1][m_cursorCenterKernelId ].color(Color.Red());
			    m_cursorKernelGrid[ m_cursorCenterKernelId + 1][m_cursorCenterKernelId ].color(Color.Red());
			    m_cursorKernelGrid[ m_cursorCenterKernelId ][m_cursorCenterKernelId - 1].color(Color.Red());
			    m_cursorKernelGrid[ m_cursorCenterKernelId ][m_cursorCenterKernelId + 1].color(Color.Red());
		    }
		}
    }
    
    /**
     * Linear scan of the pending blocs comparing grid cells; returns false at once when none are
     * pending.
     */
    protected boolean _isBlocNotMaterializedYetAt(int _lineId, int _colId)
    {
        if (m_actorToMaterialize.members.size() == 0)
        {
            return false;
        }
        
        for (int i = 0; i < m_actorToMaterialize.members.size(); i++)
        {
        	Actor act = (Actor)m_actorToMaterialize.members.get(i);
        	m_playerComponent.Level().BlocManager().getActorGridLocation(act, BlocManager.idCol, BlocManager.idLine);
            
            int idCol = BlocManager.idCol.get();
            int idLine = BlocManager.idLine.get();
            
            if (idCol == _colId &&
                idLine == _lineId)
            {
                return true;
            }
        }
        return false;
    }

    protected boolean _overlapingPlayerOrEnnemies(int _idLine, int _idCol)
    {
    	return false;
    }
    
    /**
     * True only for the four cells directly left, right, above and below the kernel centre.
     */
    protected boolean _isCrossCursorNeighbour( int li, int co)
    {
	return ( li == m_cursorCenterKernelId && (co == m_cursorCenterKernelId - 1 || co == m_cursorCenterKernelId + 1) ) ||
			( co == m_cursorCenterKernelId && (li == m_cursorCenterKernelId - 1 || li == m_cursorCenterKernelId + 1) );
    }
    
    /**
     * No texts are built when a piece is a single block, leaving the array null; the texts use a
     * world scroll factor of 1 so they stay over their blocs.
     */
    protected void _buildTexts()
    {
	    if( GameVars.BlocCountToFormPiece() <= 1 )
	    	return;
	    
        m_arrBlocCountDownTexts = new FlxText[GameVars.BlocCountToFormPiece()];
        for (int i = 0; i < m_arrBlocCountDownTexts.length; i++)
        {
        	FlxText text = new FlxText(0, 0, 100);
        	text.alignment = FlxText.FlxJustification.Center;
            text.visible = false;
            text.scrollFactor.X = 1.0f;
            text.scrollFactor.Y = 1.0f;

            m_delimiterLayer.add(text);

            m_arrBlocCountDownTexts[i] = text;
        }
    }
    
    /**
     * _counter is 1-based and indexes the text at _counter - 1, so it must be at least 1. With a
     * bloc, the text is centred on it using the bloc's offset and size; with null, the text is
     * only hidden.
     */
    protected void _positionateInfoText(int _counter, Actor _actor)
    {
        if( m_arrBlocCountDownTexts != null && _counter <= m_arrBlocCountDownTexts.length )
        {
        	FlxText txt = m_arrBlocCountDownTexts[_counter - 1];
        	
        	if ( _actor != null )
    		{
                txt.text(String.format("{0}/{1}", _counter, GameVars.BlocCountToFormPiece()));

    		    txt.x = _actor.x + (float)_actor.offset.X + (float)_actor.width * 0.5f - (float)txt.width * 0.5f;
    		    txt.y = _actor.y + (float)_actor.offset.Y + (float)_actor.height * 0.5f - (float)txt.height * 0.5f;
    		    txt.visible = false;
    		}
    		else
    		{
    		    txt.visible = false;
	    	}
		}
    }

    /**
     * The fullscreen grid is positioned before any move so that _move has bounds to check. The
     * preview bloc is spawned at the snapped point above the player's centre and then moved one
     * tile up through the full checks, which sets its colour and the cursor. Enemies are frozen
     * for the session and a first line scan runs immediately.
     */
    public void beginActivation()
    {
    	if( !GameVars.UseHologramZone() )
    		_showDelimiterZones();
        
        _showHideCursorGrid(true);
        _showHideFullscreenGrid(true);
        
    	_positionnateFullscreenGrid();
        
    	m_blocCounter = 0;
        
        _addBlocNearPoint(m_playerComponent.Owner().x + (float)( m_playerComponent.Owner().width * 0.5f  ) , m_playerComponent.Owner().y  - m_playerComponent.Owner().height);
        _move(0,-GameVars.TileStep(),true,true);
        
        m_playerComponent.Owner().Level().AllowEnnemiesMove(false); 
        
        //let begin the scan when entering puzzle Mode
        m_lineScanner.beginUse();
        m_lineScanner.launchLineScanner(true);
        
    }
        
    /**
     * Leaving is allowed only when the scanner is fully idle.
     */
    public boolean canLeave()
    {
    	if( m_lineScanner.ScanState() == LineScanner.eScanState.eScanState_Off )
    		return true;
    	return false;
    }
        
    /**
     * Runs once per request. It tears down the visuals, refunds any unfinished piece, then either
     * starts the destroy pass or cancels it. update finishes the leave once the scanner reaches
     * Off.
     */
    public void leave(boolean _leaveWithDestroy)
    {
    	if( !m_bLeaverequested )
    	{
    		m_bLeaverequested = true;
    		
	    	_endActivationBegin();
	    	
	    	if(_leaveWithDestroy)
	    		m_lineScanner.launchDestroyScanner();
	    	else
	    		m_lineScanner.cancelDestroyScanner();
    	}
    }
    
    /**
     * Second half of leaving, called after the leave listeners: pending blocs are materialized and
     * enemies move again.
     */
    public void endActivation()
    {
    	_endActicvationEnd();
    }
    
    /**
     * Blocs of an unfinished piece go back into the player's stock and are removed and killed.
     * Blocs of completed pieces stay in m_actorToMaterialize for endActivation.
     */
    protected void _endActivationBegin()
    {
    	if( !GameVars.UseHologramZone() )
    		_hideDelimiterZones();
    	_showHideCursorGrid(false);
    	_showHideFullscreenGrid(false);
    	_killCurrentBloc();
    	
    	//return current piece in the bank
    	if( m_currentPieceGroup.members.size() > 0  )
    	{
        	for(int i = 0; i <m_currentPieceGroup.members.size(); ++i)
        	{
        		Actor act = (Actor)m_currentPieceGroup.members.get(i);
        		m_playerComponent.increaseCollectableStock(act.Material());
        		m_playerComponent.Level().removeActorFromLayer(m_blocLayer, act, false);
        		act.kill();        		
        	}
        	m_currentPieceGroup.members.clear();
    	}           
        
        _hideTextInfo();
    }
    
    /**
     * Materializes before unfreezing enemies, so they resume with the new blocs already in the
     * level.
     */
    protected void _endActicvationEnd()
    {
    	_realMaterializeBlocs();
    	
    	m_playerComponent.Owner().Level().AllowEnnemiesMove(true); 
    }
    
    /**
     * Hides every count text; does nothing when the array was never built.
     */
    protected void _hideTextInfo()
    {
    	if( m_arrBlocCountDownTexts != null )
    	{
        	for(int i = 0; i < m_arrBlocCountDownTexts.length; ++i)
        	{
        		m_arrBlocCountDownTexts[i].visible = false;
        	}    		
    	}
    }
    
    /**
     * Each pending bloc loses its stain-proof flag and scan registration. Blocs not flagged
     * InALine become opaque white and are materialized in the bloc manager, while blocs flagged
     * InALine are only unregistered, not materialized. Shake and forced visibility are undone on
     * all of them and the list is emptied.
     */
    protected void _realMaterializeBlocs()
    {
        //materialize all blocs!!!!
        if (m_actorToMaterialize.members.size() > 0)
        {
            for (int i = 0; i < m_actorToMaterialize.members.size(); i++)
            {
            	Actor act = (Actor)m_actorToMaterialize.members.get(i);
            	act.removeFlag(Actor.eSpecialFlag.eSpecialFlag_AvoidStainColor);
            		
            	if(!act.hasFlag(Actor.eSpecialFlag.eSpecialFlag_InALine))
            	{
            		act.color(Color.White());
            		act.alpha(1);
             	    _unregisterActorForScan(act);
    		        m_playerComponent.Level().materializeActorsInBlocManager(act);
            	}
            	else
            		_unregisterActorForScan(act);
            		
                _undoActorHack(act);
            }
            m_actorToMaterialize.members.clear();
        }
    }
    
    /**
     * The snapped spawn point matters only when m_currentBloc is null, because syncMaterial
     * otherwise overwrites it with the old bloc's position. The blink timer restarts so each new
     * preview begins fully opaque.
     */
    protected void _addBlocNearPoint(float _nearx, float _neary)
    {
    	_computeSpawnPointPivotNear(_nearx, _neary);
        m_timeElapsed = 0;
        syncMaterial();
    }

    /**
     * Integer casts truncate toward zero: x = 70 with a 32-pixel step gives tile 2 and 64, while x
     * = -10 gives tile 0, not -1.
     */
    protected void _computeSpawnPointPivotNear(float _x, float _y)
    {
        int tmpx = (int)(_x / GameVars.TileStep());
        int tmpy = (int)(_y / GameVars.TileStep());
        
        m_spawnx = ((float)tmpx) * GameVars.TileStep();
        m_spawny = ((float)tmpy) * GameVars.TileStep() ;
    }
    
    /**
     * Removes the bloc through the level before killing it, then clears the reference so
     * syncMaterial and later checks see no preview.
     */
    protected void _killCurrentBloc()
    {
    	if( m_currentBloc != null )
    	{
    		m_playerComponent.Level().removeActorFromLayer(m_blocLayer, m_currentBloc, false);
            m_currentBloc.kill();
            m_currentBloc = null;
    	}
    }
    
    /**
     * With a preview bloc the zones are shown and placed at the left and right limits the bloc
     * manager computes for it; without one they are hidden.
     */
    protected void _updateDelimiterZone()
    {
    	if( m_currentBloc != null )
    	{
            int zoneDelimiterUsed;
            
    		m_playerComponent.Level().BlocManager().getZoneDelimiter(m_currentBloc, BlocManager.leftx, BlocManager.rightx, BlocManager.zoneDelimiterUsed);
    		
    		float leftx = BlocManager.leftx.get();
    		float rightx = BlocManager.rightx.get();
            zoneDelimiterUsed = BlocManager.zoneDelimiterUsed.get();
            
    		_showDelimiterZones();
    		_positionnateDelimiterZones(leftx,rightx);
    	}
    	else
    	{
    		_hideDelimiterZones();
    	}    	
    }

    protected void _showDelimiterZones() {}
    protected void _hideDelimiterZones() {}
    
    protected void _positionnateDelimiterZones(float _leftx, float _rightx) {}
    
  
    
    /**
     * True when the stock plus the blocs already in the current piece can complete a piece; for n
     * = 4, two left in stock plus two posed gives true.
     */
    public boolean canDoFullPiece()
    {
    	if( m_playerComponent.NumCollectableLeft() +  m_currentPieceGroup.members.size()  >= GameVars.BlocCountToFormPiece())
		{
    		return true;
		}
	    return false;
    	
    }

     
    /**
     * Per-shape counters for the IJLOSTZ achievement, seven slots filled in test order by
     * _checkAchievementGridIJLOSTZ.
     */
    boolean m_bCheckIJLOSTZ = false;
    int[] m_numPiecesIJLOSTZ = null;
       
	LineScanner                 m_lineScanner;

	boolean m_bLineScan = true;
	
	public boolean UseLineScan() { return  m_bLineScan; }

	/**
	 * Auto-repeat timing for a held direction: the repeat interval is interpolated from
	 * m_timeAutoStickMaxBeg toward m_timeAutoStickMaxEnd as total hold time approaches
	 * m_timeFromBegToEnd.
	 */
	float	 m_timeStickDownElapsed = 0.0f;
	float	 m_timeStickDownElapsedTotal = 0.0f;
	float 	 m_timeFromBegToEnd = 1.0f;
	float    m_timeAutoStickMaxInterpol;
	float    m_timeAutoStickMaxBeg = 0.25f;
	float    m_timeAutoStickMaxEnd = 0.1f;
	
    /**
     * Per-frame driver. While a leave is pending it only advances the scanner until Off, then
     * notifies and ends scanner use. Otherwise it reads input, moves or poses, blinks the preview
     * and updates the scanner, the achievement and cursor visibility.
     */
    public void update()
    {
    	if( m_bLeaverequested )
    	{
			if( m_lineScanner.ScanState() == LineScanner.eScanState.eScanState_Off )
			{
				if( PuzzleBlocSpawnerJustLeave != null)
				{
					m_bLeaverequested = false;
					
					for(int i = 0; i <  PuzzleBlocSpawnerJustLeave.size(); ++i )
					{
				        PuzzleBlocSpawnerJustLeave.get(i).onCallback(this, null );
					}
				}

		        m_lineScanner.endUse();
			}
			else
			{
				m_lineScanner.update();
			}    		
    		return;
    	}
    	
        // The cursor position is captured so that any move this frame, from any of the four
        // directions, sets m_bJustMove.
        m_bJustMove = false;
        float oldx = m_cursor.x;
        float oldy = m_cursor.y;
        
        
        boolean bStickLeft = InputManager.IsButtonDown(Buttons.LeftThumbstickLeft) || InputManager.IsButtonDown(Buttons.DPadLeft);
        boolean bStickRight = InputManager.IsButtonDown(Buttons.LeftThumbstickRight) || InputManager.IsButtonDown(Buttons.DPadRight);
        boolean bStickUp = InputManager.IsButtonDown(Buttons.LeftThumbstickUp) || InputManager.IsButtonDown(Buttons.DPadUp);
        boolean bStickDown = InputManager.IsButtonDown(Buttons.LeftThumbstickDown) || InputManager.IsButtonDown(Buttons.DPadDown);
        boolean bAutoStick = false;
        // Holding any direction accumulates time, and bAutoStick fires once each time the interval
        // elapses. At 0.5 s held the interval is 0.25 + (0.1 - 0.25) * 0.5 = 0.175 s. Releasing
        // all directions resets both timers.
        if (bStickLeft || bStickRight || bStickUp || bStickDown)
        {
        	m_timeStickDownElapsed += FlxG.elapsed;
        	m_timeStickDownElapsedTotal += FlxG.elapsed;
        	
        	m_timeAutoStickMaxInterpol = MathHelper.Lerp(m_timeAutoStickMaxBeg, m_timeAutoStickMaxEnd, m_timeStickDownElapsedTotal / m_timeFromBegToEnd);
        	
            if (m_timeStickDownElapsed > m_timeAutoStickMaxInterpol)
            {
            	m_timeStickDownElapsed = 0.0f;
            	bAutoStick = true;
            }
        }
        else
        {
            m_timeStickDownElapsedTotal = m_timeStickDownElapsed = 0.0f;
        }
        
        // Held directions count only on repeat frames, while new presses below move at once.
        bStickLeft &= bAutoStick;
        bStickRight &= bAutoStick;
        bStickUp &= bAutoStick;
        bStickDown &= bAutoStick;
        
        // Horizontal and vertical are separate else-if chains, so one move on each axis can happen
        // in the same frame.
        if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft) || InputManager.IsNewButtonPress(Buttons.DPadLeft) || (bStickLeft))
        {
            _move(-GameVars.TileStep(), 0,true,true);
        }
        else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight) || InputManager.IsNewButtonPress(Buttons.DPadRight) || bStickRight)
        {
            _move(GameVars.TileStep(), 0,true,true);
        }
        if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp) || InputManager.IsNewButtonPress(Buttons.DPadUp) || bStickUp)
        {
            _move(0, -GameVars.TileStep(),true,true);
        }
        else if (InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown) || InputManager.IsNewButtonPress(Buttons.DPadDown) || bStickDown)
        {
            _move(0, GameVars.TileStep(),true,true);
        }
        if (oldx != m_cursor.x || oldy != m_cursor.y)
        {
            m_bJustMove = true;
        }

        
        // A pose happens on a new A press with the cursor shown, or while A is held on a frame
        // where the cursor moved, so holding A and moving paints blocs along the path.
        if ((m_cursor.visible && InputManager.IsNewButtonPress(Buttons.A)) ||
            (m_bJustMove && InputManager.IsButtonDown(Buttons.A)))
        {
            // A pose needs a preview bloc, no overlap, an anchor and stock; failing any of these
            // shakes the screen instead.
            if (m_currentBloc != null && !m_bOverlap && m_bLinkedToExitingBloc && m_playerComponent.NumCollectableLeft() > 0)
            {
                // The first bloc of a piece fixes the kernel origin at the cursor cell; later
                // blocs of the piece are measured from it.
                if (m_blocCounter == 0)
                {
                    m_playerComponent.Level().BlocManager().getActorOffsetedGridLocationClamped(m_cursor, m_cursorOffsetx, m_cursorOffsety, BlocManager.idCo, BlocManager.idLi);
                    m_cursorIdColOrigin = BlocManager.idCo.get();
                    m_cursorIdLineOrigin = BlocManager.idLi.get();
                }

                m_blocCounter++;

                _positionateInfoText(m_blocCounter, m_currentBloc);
                
         
                _positionnateBlocUnderCursor();
                
                _tweenPoseBloc(m_currentBloc);
                
                           
                m_currentPieceGroup.members.add(m_currentBloc);

                //sound
                m_sndPoseBloc.play();

                // On the nth bloc the piece is complete: the counter resets, its blocs become
                // half-transparent pending blocs registered as removable, the piece list empties
                // and a line scan starts.
                if (m_blocCounter == GameVars.BlocCountToFormPiece() )
                {
                	_hideTextInfo();
                    m_blocCounter = 0;
                    
                 	//materialize
                    for(int i = 0; i < m_currentPieceGroup.members.size(); ++i)
                    {
                    	Actor act = (Actor)m_currentPieceGroup.members.get(i);
	                    act.color(Color.White());
	                    act.alpha(.5f);
                    	act.addFlag(Actor.eSpecialFlag.eSpecialFlag_AvoidStainColor);
                    	m_actorToMaterialize.members.add(act);
                    	m_playerComponent.Level().BlocManager().registerRemovableBloc(act);
                    }

                	m_currentPieceGroup.members.clear();

                	m_lineScanner.launchLineScanner(false);
                }
                else
                {
                    m_currentBloc.alpha(.5f);
                }

                // The preview is rebuilt at the same spot: nulling m_currentBloc first keeps
                // syncMaterial from reusing the posed bloc's position, and the new bloc is then
                // set to the exact coordinates.
                float nextx = m_currentBloc.x;
                float nexty = m_currentBloc.y;
                m_currentBloc = null;

                m_playerComponent.decreaseCurrentCollectableStock();

               _addBlocNearPoint(nextx, nexty);

                m_currentBloc.x = nextx;
                m_currentBloc.y = nexty;
                
                
                // With single-bloc pieces there is nothing to group, so each pose is materialized
                // immediately.
                if (GameVars.BlocCountToFormPiece() == 1)
                {
                    _realMaterializeBlocs();
                }
                // A zero move re-runs overlap, linking, colour and kernel updates for the new
                // preview without moving it or checking bounds.
                _move(0,0,true,false);
            }
            else
            {
                FlxG.quake.start(.01f, .25f);
            }

            // When the stock is empty the new preview is hidden, since nothing more can be posed.
            if (m_playerComponent.NumCollectableLeft() == 0)
            {
                m_currentBloc.visible = false;
            }
        }
        else if (InputManager. IsNewButtonPress(Buttons.B))
        {
            _removeLastBloc();
        }
        else if (m_bJustMove)
        {
            m_sndMoveBloc.play();
        }


        // Blink: t = 0.5 + 0.5 * cos(7 * time) stays within 0..1, so alpha swings between 0.5 and
        // 1; at time 0, t = 1 and alpha = 1.
        float t = (float)(.5 + Math.cos(m_timeElapsed * 7.0f) * .5);
        m_alphaBloc = MathHelper.Lerp(0.5f, 1.0f, t);
        m_timeElapsed += FlxG.elapsed;
        m_currentBloc.alpha(m_alphaBloc);
        
        if( !GameVars.UseHologramZone() )
        	_updateDelimiterZone();

    	m_lineScanner.update();
    	
       // After the scanner update, the achievement can see the frame where the scan ended; a
       // hidden cursor then also hides the preview.
       _checkAchievementIJLOSTZ();
       _checkCursorVisibility();
       
       if(m_currentBloc != null && !m_cursor.visible)
	       	m_currentBloc.visible = false;
    }
    
	/**
	 * Shared 4x4 scratch grid of occupied cells, rebuilt for every achievement check.
	 */
	static boolean[][] IJLOSTZ = {new boolean[4], new boolean[4], new boolean[4], new boolean[4]};
	static int[] DetermineTetrominoIdX = new int[4];
	static int[] DetermineTetrominoIdY = new int[4];
    
    /**
     * Runs only on the frame the scanner goes from showing a result to Off, with at least one
     * complete piece pending. Every pending bloc is shifted so the smallest index becomes (0,0)
     * and marked in the 4x4 grid; blocs beyond it are ignored. Example: blocs at x 5..8, y 2 give
     * row 0, columns 0 to 3.
     */
    protected void _checkAchievementIJLOSTZ()
    {
    	if( !m_bCheckIJLOSTZ )
    		return;
    	
    	//1. wait end of scan
    	
    	if( m_lineScanner.ScanStateOld()   != LineScanner.eScanState.eScanState_ScanningLineShowResult ||
     	    m_lineScanner.ScanState()      != LineScanner.eScanState.eScanState_Off ||
    		m_actorToMaterialize.members.size() < GameVars.BlocCountToFormPiece() )
    		return;

    	
    	//2. find map coords for each actor
    	
    	int minXoffset = Integer.MAX_VALUE;
    	int minYoffset = Integer.MAX_VALUE;
    	
    	for(int i = 0; i < m_actorToMaterialize.members.size(); ++i )
    	{
    		Actor act = (Actor)m_actorToMaterialize.members.get(i);
    		
    		if( act == null )
    				continue;
    		
    		int idX = act.IndexPosX();
    		int idY = act.IndexPosY();
    		
    		if( minXoffset > idX )
    			minXoffset = idX;
    		if( minYoffset > idY )
    			minYoffset = idY;    			
    	}   	

    	//2. (re) find map coords id for each actor
    	
    	for(int i = 0; i < IJLOSTZ.length; ++i )
    		for(int j = 0; j < IJLOSTZ[i].length; ++j )
    			IJLOSTZ[i][j] = false;

    	
    	for(int i = 0; i < m_actorToMaterialize.members.size(); ++i )
    	{
    		Actor act = (Actor)m_actorToMaterialize.members.get(i);
    		
    		if( act == null )
    				continue;
    		
    		int idX = act.IndexPosX() - minXoffset;
    		int idY = act.IndexPosY() - minYoffset;
    		
    		if( idX >= 0 && idX < 4 && idY >= 0 && idY < 4 )
    			IJLOSTZ[idY][idX] = true;  
    	}
    	

    	_checkAchievementGridIJLOSTZ();
    }
    

    /**
     * The patterns are tested in order and the first match increments that counter, so each check
     * credits at most one shape. The achievement unlocks once all seven counters are non-zero, and
     * checking stops from then on.
     */
    protected void _checkAchievementGridIJLOSTZ()
    {
    	boolean achDone = true;
    	
    	boolean found = false;
    	
    	if( !found )
    		if( ( IJLOSTZ[0][0] && IJLOSTZ[0][1] && IJLOSTZ[0][2] && IJLOSTZ[0][3] ) ||
    			( IJLOSTZ[0][0] && IJLOSTZ[1][0] && IJLOSTZ[2][0] && IJLOSTZ[3][0] ) )
        	{
        		m_numPiecesIJLOSTZ[0]++;
        		found=true;
        	}

    	if( !found )
        	if( ( IJLOSTZ[0][1] && IJLOSTZ[1][1] && IJLOSTZ[2][1] && IJLOSTZ[2][0] ) ||   //L=gauche-droite+ au dessus premier
    		    ( IJLOSTZ[0][0] && IJLOSTZ[1][0] && IJLOSTZ[1][1] && IJLOSTZ[1][2] )  ||  // L=haut/bas+sur la droite premier
        		( IJLOSTZ[0][0] && IJLOSTZ[0][1] && IJLOSTZ[1][0] && IJLOSTZ[2][0] )  ||  //L=gauche-droite+ au dessous premier
        		( IJLOSTZ[0][0] && IJLOSTZ[0][1] && IJLOSTZ[0][2] && IJLOSTZ[1][2] ) )   // L=haut/bas + sur la gauche premier
        	{
        		m_numPiecesIJLOSTZ[1]++;
        		found = true;
        	}
        	

    	if( !found)
        	if( ( IJLOSTZ[0][0] && IJLOSTZ[1][0] && IJLOSTZ[2][0] && IJLOSTZ[2][1] ) || //J=gauche-droite+ au dessus dernier
        		( IJLOSTZ[0][0] && IJLOSTZ[0][1] && IJLOSTZ[0][2] && IJLOSTZ[1][0] ) || // J=haut/bas+sur la droite dernier
        		( IJLOSTZ[0][0] && IJLOSTZ[0][1] && IJLOSTZ[1][1] && IJLOSTZ[2][1] ) || //J=gauche-droite+ au dessous dernier
            	( IJLOSTZ[1][0] && IJLOSTZ[1][1] && IJLOSTZ[1][2] && IJLOSTZ[0][2] ) ) //J=haut/bas + sur la gauche dernier
        	{
        		m_numPiecesIJLOSTZ[2]++;
        		found = true;
        	}
        	
    	
    	if( !found )
    		if( ( IJLOSTZ[0][0] && IJLOSTZ[0][1] && IJLOSTZ[1][0] && IJLOSTZ[1][1] ) ) //O
        	{
        		m_numPiecesIJLOSTZ[3]++;
        		found=true;
        	}


    	if( !found )
        	if( ( IJLOSTZ[1][0] && IJLOSTZ[1][1] && IJLOSTZ[0][1] && IJLOSTZ[0][2] ) || //S // 2 bloc gauche + 2 bloc droite en haut
            	( IJLOSTZ[0][0] && IJLOSTZ[1][0] && IJLOSTZ[1][1] && IJLOSTZ[2][1] )  ) // 2 blocs en haut et 2 en bas droite
        	{
        		m_numPiecesIJLOSTZ[4]++;
        		found = true;
        	}
        	
    	if( !found )
			if( ( IJLOSTZ[0][0] && IJLOSTZ[0][1] && IJLOSTZ[0][2] && IJLOSTZ[1][1] )  || // 3 blocs en haut et un au milieu en bas
					( IJLOSTZ[1][0] && IJLOSTZ[0][1] && IJLOSTZ[1][1] && IJLOSTZ[2][1] )  || //T // un seul en haut et droite + 2 bas
					( IJLOSTZ[0][1] && IJLOSTZ[1][0] && IJLOSTZ[1][1] && IJLOSTZ[1][2] )  || // 3 blocs droit et 1 milieu gauche
					( IJLOSTZ[0][0] && IJLOSTZ[1][0] && IJLOSTZ[2][0] && IJLOSTZ[1][1] ) )// 3 blocs gauche et 1 milieu droit
			{
				m_numPiecesIJLOSTZ[5]++;
				found = true;
			}
        	
    	if( !found )
			if( ( IJLOSTZ[0][0] && IJLOSTZ[0][1] && IJLOSTZ[1][1] && IJLOSTZ[1][2] )  || // 2 blocs gauche + 2 blocs droite bas
					( IJLOSTZ[0][1] && IJLOSTZ[1][1] && IJLOSTZ[1][0] && IJLOSTZ[2][0]) ) // 2 blocs droite + 2 blocs gauche bas
			{
				m_numPiecesIJLOSTZ[6]++;
				found = true;
			}
        	
        for( int i = 0; i < m_numPiecesIJLOSTZ.length; ++i)
        {
        	if( m_numPiecesIJLOSTZ[i] == 0 )
        	{
        		achDone=false;
        		break;
        	}
        }
        	
        if( achDone )
        {
        	AchievementManager.Instance().unlockAchievement("ACH_IJLOSTZ");
        	m_bCheckIJLOSTZ = false;
        }
    }
    
	/**
	 * Stops the preview's shake and tweens its scale from the 0.5 set in syncMaterial back to 1
	 * over 0.5 s with an out-bounce ease.
	 */
	protected void _tweenPoseBloc(Actor _bloc)
    {
        m_currentBloc.Shake(false);
        m_currentBloc.ShakeX( 0 );
        m_currentBloc.ShakeY( 0 );
    	
    	m_playerComponent.Level().TweenManager().ToScale((Tweenable)m_currentBloc, Vector2.One(), 0.5f, TweenManager.EaseType.EASE_OUTBOUNCE, 0.0f, (CallbackSimple)null);
    }
	
	 /**
	  * Reverts the hover effects syncMaterial applied (shake and forced visibility) on a bloc that
	  * is leaving the pending list.
	  */
	 protected void _undoActorHack(Actor _bloc)
	    {
	        _bloc.Shake(false);
	        _bloc.ShakeX( 0 );
	        _bloc.ShakeY( 0 );
	        _bloc.AlwaysVisible(false);    	
	    }
    
  
    /**
     * Hides the cursor when stock plus posed blocs can no longer finish a piece, and shows it
     * again once they can; for n = 4, one posed plus two in stock gives 3 < 4, so the cursor is
     * hidden.
     */
    protected void _checkCursorVisibility()
    {
		if( m_cursor.visible && m_playerComponent.NumCollectableLeft() + m_blocCounter < GameVars.BlocCountToFormPiece() )
		{
			_showHideCursorGrid(false);
		}
		else if( !m_cursor.visible && m_playerComponent.NumCollectableLeft() + m_blocCounter >= GameVars.BlocCountToFormPiece() )
		{
			_showHideCursorGrid(true);
		}    	
    }
    
    /**
     * Places the preview so the cursor offset relation holds again after the cursor was snapped.
     */
    protected void _positionnateBlocUnderCursor()
    {
        m_currentBloc.x = m_cursor.x - m_cursorOffsetx;
        m_currentBloc.y = m_cursor.y - m_cursorOffsety;	
    }
    
    
    /**
     * Undo is possible while a piece is in progress or while completed pieces are still pending.
     */
    public boolean canUndo()
    {
    	if(  m_blocCounter <= 0 && m_actorToMaterialize.members.size() <= 0 )
    		return false;
    	return true;
    }
    
    /**
     * With a piece in progress, the last posed bloc is cancelled. Otherwise the last pending bloc
     * is cancelled and the previous n-1 pending blocs return to the current piece: inserting each
     * at the front keeps their pose order, for example #5, #6, #7 when n = 4. The kernel is
     * re-anchored on the first of them and the lines are rescanned. The cancelled bloc is
     * refunded, its material reselected, and the cursor and preview move onto its cell.
     */
    protected void _removeLastBloc()
    {
        Actor toCancel = null;
        Actor toMove = null;

        if (m_blocCounter > 0)
        {
            if (m_currentPieceGroup.members.size() > 0 )
            {
            	toCancel = (Actor)m_currentPieceGroup.members.get(m_currentPieceGroup.members.size() - 1);
            	m_currentPieceGroup.members.remove(toCancel);
            	             
            	m_blocCounter--;
                m_arrBlocCountDownTexts[m_blocCounter].visible = false;
            }
        }
        
        else if( m_actorToMaterialize.members.size() >= GameVars.BlocCountToFormPiece()  )
        {
            toCancel = (Actor)m_actorToMaterialize.members.get(m_actorToMaterialize.members.size() - 1);

            m_actorToMaterialize.members.remove(toCancel);

            _unregisterActorForScan(toCancel);
            
            // The moved blocs must be unregistered too, or the scanner would still count them as
            // parts of a line.
            for (int i = 0; i < GameVars.BlocCountToFormPiece() - 1; i++)
            {
                toMove = (Actor)m_actorToMaterialize.members.get(m_actorToMaterialize.members.size() - 1);
                m_actorToMaterialize.members.remove(toMove);
                _unregisterActorForScan(toMove);
                
                m_currentPieceGroup.members.add(0, toMove);
            }
            m_blocCounter = GameVars.BlocCountToFormPiece() - 1;
            
            _updateCurrentPieceGroupTextAndColor();
            //update cursor info system!
            
            Actor firstActor = (Actor)m_currentPieceGroup.members.get( 0);
            m_playerComponent.Level().BlocManager().getActorGridLocation(firstActor, BlocManager.idCo, BlocManager.idLi);
            
            m_cursorIdColOrigin = BlocManager.idCo.get();
            m_cursorIdLineOrigin = BlocManager.idLi.get();
            
            // Forced, because the counter is now non-zero and an unforced call would keep the
            // kernel where it was.
            _positionateCursorKernenGrid(firstActor, true, true);
            _updateCursorKernenGridVisibility_MultiBloc(0, 0);
            
           	m_lineScanner.launchLineScanner(false);

        }
        if (toCancel != null)
        {
            m_currentBloc.x = toCancel.x;
            m_currentBloc.y = toCancel.y;

            m_cursor.x = toCancel.x + m_cursorOffsetx;
            m_cursor.y = toCancel.y + m_cursorOffsety;

            m_playerComponent.increaseCollectableStock(toCancel.Material());
            m_playerComponent.changeCollectableIndex(toCancel.Material());

            m_playerComponent.Level().removeActorFromLayer(m_blocLayer, toCancel, false);
            toCancel.kill();

            // The zero move refreshes checks and colours at the restored spot before syncMaterial
            // rebuilds the preview in the refunded material.
            _move(0,0,true,false);
            syncMaterial();
            m_sndCancelBloc.play();
        }
    }

    
    /**
     * Clears both scan flags and drops the bloc from the bloc manager's removable set, so scans no
     * longer see it.
     */
    protected void _unregisterActorForScan(Actor _actor)
    {
       	_actor.removeFlag(Actor.eSpecialFlag.eSpecialFlag_MustBlink);
       	_actor.removeFlag(Actor.eSpecialFlag.eSpecialFlag_InALine);
       	m_playerComponent.Level().BlocManager().unregisterRemovableBloc(_actor);
    }
    
    /**
     * For each piece slot, existing blocs are tinted half-transparent white and their text
     * positioned; slots past the current size pass null, which only hides their text.
     */
    protected void _updateCurrentPieceGroupTextAndColor()
    {
    	int numBloc = m_currentPieceGroup.members.size();
    	Actor bloc = null;
    	
        for(int i = 0; i < GameVars.BlocCountToFormPiece(); ++i)
        {
        	if( i < numBloc )
        	{
        		bloc = (Actor)m_currentPieceGroup.members.get(i);
        		bloc.color(Color.White());
        		bloc.alpha(.5f);
        	}
        	else		//blocks removed!!
        		bloc = null;

        	_positionateInfoText(i+1, bloc);
        }

    }
    
    /**
     * Does nothing while the cursor is hidden. A real non-zero move is refused when its target
     * cell lies outside the visible fullscreen range. Line ids drop as dy grows: with a 32-pixel
     * step, dy = +32 gives line -1. After moving, the checks and kernel updates run, and
     * CursorMoved fires only if position or pose availability changed. The probe calls from
     * _checkLinking also pass through here.
     */
    protected void _move(float dx, float dy, boolean _bCheckOverlapsAndLink, boolean _bRealMove)
    {
    	if( !m_cursor.visible ) //cursor not active
    		return;
    	
        // The cursor is resynchronized from the bloc first, so any earlier drift between them
        // cannot carry into the move.
        m_cursor.x = m_currentBloc.x + m_cursorOffsetx;
        m_cursor.y = m_currentBloc.y + m_cursorOffsety;

        
         if ((dx != 0 || dy != 0) && _bRealMove)
         {
             m_playerComponent.Level().BlocManager().getPointGridLocationClamped(m_cursor.getCenterX(), m_cursor.getCenterY(), BlocManager.colId, BlocManager.lineId);

             m_currentBlocColId = BlocManager.colId.get();
             m_currentBlocLineId = BlocManager.lineId.get();
             
             m_currentBlocLineId -= (int)(dy / (float)GameVars.TileStep());
             m_currentBlocColId += (int)(dx / (float)GameVars.TileStep());

             if (m_currentBlocLineId < m_fullscreenGridLineIdMin ||
                 m_currentBlocLineId > m_fullscreenGridLineIdMax ||
                 m_currentBlocColId < m_fullscreenGridColIdMin ||
                 m_currentBlocColId > m_fullscreenGridColIdMax)
             {
                 return; //we can't move bloc there
             }
         }


        
        
        float savex = m_cursor.x;
        float savey = m_cursor.y;
        
        
        // Pose availability is sampled before the move so that a change caused by this move can
        // trigger CursorMoved even when the position ends the same.
        boolean bLinkAndOverlap = cursorPoseAvailable();
        
        m_currentBloc.x += dx;
        m_currentBloc.y += dy;
        
        m_cursor.x = m_currentBloc.x + m_cursorOffsetx;
        m_cursor.y = m_currentBloc.y + m_cursorOffsety;
       
        //if multibloc action, we show all possible grid sticking points!
        if( _bCheckOverlapsAndLink && m_blocCounter != 0 )
        {
        	if(_updateCursorKernenGridVisibility_MultiBloc(dx, dy))
                _positionnateBlocUnderCursor();
        }
        
        if(_bCheckOverlapsAndLink)
        {
            _checkOverlaps();
	        if (!m_bOverlap)
	        {
	            _checkLinking();
	        }
	        _updateColor();
        }
        
        if( _bCheckOverlapsAndLink )
        {
        	_positionateCursorKernenGrid(m_cursor, false, false);

            //only in one bloc mode
            if(m_blocCounter == 0)
                _updateCursorKernenGridVisibility_OneBloc();
        } 
        
        if (CursorMoved != null)
        {
        	 if( savex ==m_cursor.x && savey == m_cursor.y  && bLinkAndOverlap == cursorPoseAvailable())
        		 return;
        	
			for(int i = 0; i <  CursorMoved.size(); ++i )
			{
				 CursorMoved.get(i).onCallback(this, null );
			}
        }
    }
    
    /**
     * The first hit wins. For single-bloc pieces only existing blocs are tested; otherwise pending
     * blocs and the current piece also count. Then the player, enemies tested at 0.9 scale, and
     * the level bounds are checked.
     */
    protected void _checkOverlaps()
    {
        m_bOverlap = false;

        if (GameVars.BlocCountToFormPiece() == 1)
        {
            m_bOverlap = m_playerComponent.Level().BlocManager().isOverlappingExistingBlocs(m_currentBloc);
        }
        else
        {
            if (m_playerComponent.Level().BlocManager().isOverlappingExistingBlocs(m_currentBloc))
            {
                m_bOverlap = true;
            }
            if (!m_bOverlap)
            {
                if (m_actorToMaterialize.members.size() > 0)
                {
                    m_bOverlap = Utility.SssU_overlapSomething(m_actorToMaterialize, m_currentBloc);
                }
            }
            if (!m_bOverlap)
            {
                if (m_currentPieceGroup.members.size() > 0)
                {
                    m_bOverlap = Utility.SssU_overlapSomething(m_currentPieceGroup, m_currentBloc);
                }
            }
        }        
        if (!m_bOverlap && m_playerComponent.Owner().overlaps(m_currentBloc))
        {
            m_bOverlap = true;
        }
        
        if (!m_bOverlap)
        {
            m_bOverlap = Utility.SssU_overlapSomethingWithScale(m_playerComponent.Owner().Level().Ennemies(), m_currentBloc, 0.9f);
        }

        if (!m_bOverlap)
        {
            m_bOverlap = _outsideLevelBounds();
        }
    }

    /**
     * Bounds are treated with y growing downward: right-top gives the smallest y and left-bottom
     * the largest, and the bloc must fit fully inside.
     */
    protected boolean _outsideLevelBounds()
    {
		Vector2 lb = m_playerComponent.Level().LeftBottom();
    	Vector2 rt = m_playerComponent.Level().RightTop();

    	if( m_currentBloc.x < lb.X ||
    		 m_currentBloc.x + m_currentBloc.width > rt.X ||
    		 m_currentBloc.y < rt.Y ||
    		 m_currentBloc.y + m_currentBloc.height > lb.Y )
    		 return true;
    	
    	return false;    	
    }
    
    /**
     * An empty stock always shows a red cursor and hides the preview. Otherwise a posable spot
     * shows green and white, while an unposable one turns red and hides the preview only when it
     * overlaps.
     */
    protected void _updateColor()
    {       
        if (m_playerComponent.NumCollectableLeft() == 0)
        {
            m_cursor.color( Color.Red());
            m_cursor.play("cursorKo");
            m_currentBloc.visible = false;
        }
        else
        {
        	
        	if (!m_bOverlap && m_bLinkedToExitingBloc)
	        {
	            m_currentBloc.color(Color.White());
	            m_cursor.color(Color.Green());
	            m_cursor.play("cursorOk");
                m_currentBloc.visible = true;
	        }
	        else
	        {
	            m_currentBloc.color(Color.Red());
	            m_currentBloc.visible = !m_bOverlap;
	            m_cursor.color(Color.Red());
	            m_cursor.play("cursorKo");
	        }
        }
    }

    /**
     * For single-bloc pieces the bloc manager decides linking. Otherwise the bloc is shifted to
     * each of the four link offsets, converted from tiles to pixels, and tested there before being
     * shifted back. The first bloc of a piece may link to existing or pending blocs; later blocs
     * only to blocs of their own piece. The loop stops at the first link.
     */
    protected void _checkLinking()
    {
        m_bLinkedToExitingBloc = false;
        if (GameVars.BlocCountToFormPiece() == 1)
        {
            m_bLinkedToExitingBloc = m_playerComponent.Level().BlocManager().isLinkedToExistingBlocs(m_currentBloc);
        }
        else
        {
            Point offset = Point.Zero();
            
            for (int iOff = 0;!m_bLinkedToExitingBloc && iOff < 4;iOff++)
            {
                offset.copy(PieceDefVars.PieceLinkOffets[iOff]);
                //flip offset from gridPosition to map position
                offset.X *= GameVars.TileStep();
                offset.Y *= GameVars.TileStep();
                
                // Probe moves skip checks and bounds, so they cannot recurse into _checkLinking;
                // the matching negative move below restores the position.
                _move(offset.X, offset.Y,false,false);

                if (m_blocCounter == 0)
                {
                    if (m_playerComponent.Level().BlocManager().isOverlappingExistingBlocs(m_currentBloc))
                    {
                        m_bLinkedToExitingBloc = true;
                    }
                    if (!m_bLinkedToExitingBloc)
                    {
                        if (m_actorToMaterialize.members.size() > 0)
                        {
                            m_bLinkedToExitingBloc = Utility.SssU_overlapSomething(m_actorToMaterialize, m_currentBloc);
                        }
                    }
                }

                if (!m_bLinkedToExitingBloc)
                {
                    if (m_currentPieceGroup.members.size() > 0)
                    {
                        m_bLinkedToExitingBloc = Utility.SssU_overlapSomething(m_currentPieceGroup, m_currentBloc);
                    }
                }


                _move(-offset.X, -offset.Y,false,false);
            }
        }
    }

    /**
     * Same three conditions update uses before a pose.
     */
    public boolean cursorPoseAvailable()
    {
    	if( !m_bOverlap && m_bLinkedToExitingBloc && m_playerComponent.NumCollectableLeft() > 0 )
    		return true;
    	return false;
    }
    
    /**
     * The old preview's position is kept as the spawn point, then the preview is replaced with a
     * fresh actor for the selected collectable. It is drawn at half scale, shaking and always
     * visible until posed, and recoloured at once. The selection is validated first so the bloc id
     * lookup gets a usable index.
     */
    public void syncMaterial()
    {
        if (m_currentBloc != null)
        {
            //serve as last position to spawn the pivot
            m_spawnx = m_currentBloc.x;
            m_spawny = m_currentBloc.y;
        }

        _killCurrentBloc();

        m_playerComponent.checkCollectableSelectedIndex();

        m_currentBloc = m_playerComponent.Level().instanciateActor(m_playerComponent.getBlocActorId(m_playerComponent.getCollectableSelectedIndex()));
       
        m_playerComponent.Level().addActorToLayer(m_blocLayer, m_currentBloc);
        m_currentBloc.scale(.5f);
        m_currentBloc.Shake(true);
        m_currentBloc.ShakeX(CurrentBlocOffsetx);
        m_currentBloc.ShakeY(CurrentBlocOffsety);
        m_currentBloc.AlwaysVisible(true);//Force bloc to appear 
        
        

        m_currentBloc.x = m_spawnx;
        m_currentBloc.y = m_spawny;

        _updateColor();
    }
    

    
    
    /**
     * m_timeElapsed drives the blink and restarts with each new preview; m_alphaBloc is the alpha
     * from the last frame.
     */
    float m_alphaBloc = 1;
    float m_timeElapsed= 0;
    
    FlxSound m_sndPoseBloc = null;
    FlxSound m_sndMoveBloc = null;
    FlxSound m_sndCancelBloc = null;
    
    /**
     * True on frames where the cursor actually moved; it enables the held-A pose and the move
     * sound.
     */
    boolean m_bJustMove = false;
}
