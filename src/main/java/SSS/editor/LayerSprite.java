/*
 * A 128x32 editor button that stands for one layer type and shows a text label for that type over
 * a two-frame texture. selfInit loads the texture, registers frame 0 as the not-selected animation
 * and frame 1 as the selected one, builds the label and starts in the not-selected look. The
 * select, unselect and unvisible methods switch frame and tint. containsActor checks the group
 * that was assigned with Layer(value).
 */
package SSS.editor;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.SssGroup;

import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;

public class LayerSprite extends FlxSprite
{
	String m_textString = "";

	String m_animSelected = "selected";
	String m_animNotSelected = "nselected";

	public String TextString()
	{
		return m_textString;
	}
	
	protected SssGroup m_refLayer = null;

	public SssGroup Layer()
	{
		return m_refLayer;
	}
	
	public void Layer(SssGroup value)
	{
		m_refLayer = value;
	}
	
	public ArrayList<SssGroup> LayerList()
	{
		return m_refList;
	}
	
	public void LayerList(ArrayList<SssGroup> value)
	{
		m_refList= value;
	}
	
	public LayerSprite(eLayerType _type)
	{
		super();
		m_type = _type;
	}
	
	/**
	 * Must run before the first render, since the label m_text is only created here, in
	 * _buildName.
	 */
	public void selfInit()
	{
		loadGraphic(FlxG.Content().LoadTexture2D("sss/editor/layer"), false, false, 128, 32);
		scrollFactor = Vector2.Zero();
		
		// new int[1] holds a single zero, so the not-selected animation shows frame 0.
		addAnimation(m_animNotSelected, new int[1], 0, false);
		addAnimation(m_animSelected, new int[]{1}, 0, false);
		
		_buildName();
		
		unselectAnim();
	}
	
	protected void _buildName()
	{
		// "none" is kept as the label if m_type matches none of the cases below.
		m_textString = "none";
		switch (m_type)
		{
		case eLayerType_Player:
			m_textString = "player";
			break;
			case eLayerType_Physics:
				m_textString = "physics";
				break;
			case eLayerType_Background:
				m_textString = "background";
				break;
			case eLayerType_Foreground:
				m_textString = "foreground";
				break;
		}

		m_text = new FlxText(0,0, 50, m_textString);
		m_text.color(Color.White());
		m_text.alignment = FlxText.FlxJustification.Center;
		m_text.scrollFactor = Vector2.Zero();
	}
	
	@Override
	public void render(SpriteBatch spriteBatch)
	{
		super.render(spriteBatch);
		
		// The label's position is set each frame from the sprite's current x, y and size, so it
		// follows the sprite when it moves.
		m_text.x = x + width * 0.5f;
		m_text.y = y + height * 0.5f;
		m_text.render(spriteBatch);
	}

	public void unselectAnim()
	{
		play(m_animNotSelected);
		color(Color.LightPink());
	}
	
	public void selectedAnim()
	{
		play(m_animSelected);
		color(Color.Blue());
	}
	
	/**
	 * Uses the not-selected frame like unselectAnim and differs only in the dark gray tint.
	 */
	public void unvisibleAnim()
	{
		play(m_animNotSelected);
		color(Color.DarkGray());
	}
	
	public boolean containsActor(Actor _actor)
	{
		// With no layer assigned, no actor is treated as a member.
		if (m_refLayer != null)
		{
			return m_refLayer.members.contains(_actor);
		}
		return false;
	}
	
	public enum eLayerType
	{
	    eLayerType_Player,
	    eLayerType_Physics,
	    eLayerType_Background,
	    eLayerType_Foreground
	}
	
	protected FlxText m_text = null;
	eLayerType m_type;
	ArrayList<SssGroup> m_refList = null;
	
	
	
}
