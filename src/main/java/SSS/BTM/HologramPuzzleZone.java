/*
 * Keeps a translucent white rectangle on a grid-aligned zone around a follow target, keeps that
 * target horizontally inside the level, and has the level's BlocManager highlight and check the
 * blocs under the zone. updateMiddleScreenPosition turns the target's centre and the screen's
 * vertical middle into a grid column and line. It then places the cursor and re-highlights rows
 * when asked to or when its x changed. validateCurrentPosition runs the area check only for a
 * position not yet validated. show forces a placement, and endMoveMode hides the cursor and clears
 * highlights.
 */
package SSS.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;

import SSS.Level;
import SSS.Managers.BTM.BlocManager;

import org.caltavik.FlxG;
import org.caltavik.FlxGroup;
import org.caltavik.FlxSprite;

public class HologramPuzzleZone
{

    FlxSprite m_followTarget;
    FlxSprite m_hologramZoneVisualCursor;
    /**
     * Starts at zero, so a first validation at pixel position (0,0) triggers no flash and no
     * check.
     */
    Vector2 m_hologramLastValidePosition = Vector2.Zero();
    Vector2 m_hologramPosition = Vector2.Zero();
    Vector2 m_hologramPositionOffset = Vector2.Zero();
    FlxGroup m_layer;
    boolean m_bVisible = false;
    Level m_level;

    int m_idCol;
    int m_idLine;
    
    boolean m_bFullscreen = false;

    public HologramPuzzleZone(FlxGroup _layer,Level  _level, FlxSprite _followTarget)
    {
        m_followTarget = _followTarget;
        m_layer = _layer;
        m_level = _level;
        _build();
    }

    protected void _build()
    {
        // a height of 0 means the zone covers the whole screen height
        m_bFullscreen = (GameVars.HologramBlocHeight() == 0);
        // Pixel height is bloc count times tile step, e.g. 3 blocs at step 32 gives 96, or the
        // whole screen height when fullscreen.
        float height = m_bFullscreen ? FlxG.height: GameVars.HologramBlocHeight() * GameVars.TileStep();
        m_hologramZoneVisualCursor = new FlxSprite();
        m_hologramZoneVisualCursor.createGraphic(GameVars.HologramBlocWidth() * GameVars.TileStep(),(int)height, Color.White());
        m_hologramZoneVisualCursor.height = height;
        m_hologramZoneVisualCursor.alpha(0.2f);
        m_hologramZoneVisualCursor.visible = m_bVisible;


        // take care of empty space around picture
        m_hologramPositionOffset.X = 9;
        m_hologramPositionOffset.Y = m_bFullscreen?0:9;
        m_layer.add(m_hologramZoneVisualCursor);

    }

    public void update()
    {
        // update hologram zone placement
        float minx = m_level.LeftBottom().X + GameVars.HologramBlocWidth() * GameVars.TileStep() * 0.5f;
        // Bounds keep half the zone width inside the level on each side; the right bound gets one
        // extra tile step. With a zone 4 blocs wide and step 32, minx is the level's left edge
        // plus 64.
        float maxx = m_level.RightTop().X - (GameVars.HologramBlocWidth() ) * GameVars.TileStep() * 0.5f + GameVars.TileStep();
        if (m_followTarget.x < minx)
            m_followTarget.x = minx;
        else if (m_followTarget.x + m_followTarget.width> maxx)
            m_followTarget.x = maxx  - m_followTarget.width;
    }

    public void updateMiddleScreenPosition(boolean _bForce)
    {

        float middleX = m_followTarget.x + m_followTarget.width * 0.5f;
        float middleY =-FlxG.scroll.Y + FlxG.height * 0.5f;

        // The grid position is written into BlocManager's idCol and idLine holders and must be
        // read back right after this call.
        m_level.BlocManager().getLeftRightPointGridLocationHologramZone(middleX, middleY, BlocManager.idCol, BlocManager.idLine);

        m_idCol=BlocManager.idCol.get();
        m_idLine=BlocManager.idLine.get();
        
        m_hologramPosition.X = m_idCol * GameVars.TileStep();
        
        
        // y coming from the line of the grid ( relative to the level no negative values bottom-up ) 
        // need to reverse it
        if (m_bFullscreen)
        	m_hologramPosition.Y = middleY - m_hologramZoneVisualCursor.height * 0.5f;
        else
        	m_hologramPosition.Y = -m_idLine * GameVars.TileStep();

        _positionateHologramCursor(_bForce);
    }

    protected void _positionateHologramCursor(boolean _bForce)
    {
        float oldx = m_hologramZoneVisualCursor.x;
        m_hologramZoneVisualCursor.x=m_hologramPositionOffset.X + m_hologramPosition.X;
        m_hologramZoneVisualCursor.y=m_hologramPositionOffset.Y + m_hologramPosition.Y;
        
        // A purely vertical move does not re-highlight unless forced.
        if (_bForce || oldx != m_hologramZoneVisualCursor.x)
        	_hilightLines();

    }


    protected void _hilightLines()
    {
       	m_level.BlocManager().hilightLineHologramArea(m_idLine,m_idCol);

    }


    public void endMoveMode()
    {
        m_hologramZoneVisualCursor.visible = false;
        m_level.BlocManager().unhilightLines();

    }

    public void validateCurrentPosition()
    {
        // do requests to open the blocs
        if (m_hologramLastValidePosition.X != m_hologramPosition.X ||
            m_hologramLastValidePosition.Y != m_hologramPosition.Y )
        {
            FlxG.flash.start(Color.White());
            m_hologramLastValidePosition.X = m_hologramPosition.X;
            m_hologramLastValidePosition.Y = m_hologramPosition.Y;

            // now read matrix to get info
             m_level.BlocManager().checkHologramArea(m_idLine,m_idCol);

        }
    }

    public void show()
    {
        m_hologramZoneVisualCursor.visible = true;
        // Forcing makes the rows highlight even when x matches the cursor's last x.
        updateMiddleScreenPosition(true);



    }


}
