/*
 * Shows a text label centred on its owner, configured from behaviour parameters. init looks up the
 * text through TextDataBase, then applies scale, colour, alpha and an optional shadow, and
 * registers for rendering only when a label was created. The owner is fully transparent in
 * playable mode and half transparent otherwise. onParamsChanged re-runs init, so edited parameters
 * rebuild the label.
 */
package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Actor;
import SSS.BTM.GameVars;
import SSS.Behaviour;
import SSS.Managers.BTM.TextDataBase;

import org.caltavik.FlxText;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class SpawnText extends Behaviour
{
	public SpawnText(String _id, Actor _owner, Actor.eActorMaterial _material) {
		super(_id, _owner, _material);
	}

	/* override */ protected void initOwnerCaltavikProperties() {
	}

	FlxText m_text = null;	
	
	/* override */ public void init() {
		
		// A null or empty id leaves m_text null, so nothing is registered or rendered.
		String textId = getStringParameter("TextIdOrNil");
		if(textId!=null && textId.length()>0)
		{
			// In community mode, when getTextSafe returns null, the raw id itself is shown.
			if(GameVars.GameCommunityMode()) {
				String text = TextDataBase.Instance().getTextSafe(textId);
				if(text==null) text = textId;
				m_text = new FlxText(0.f, 0.f, 500.f, text);
			} else {
				m_text = new FlxText(0.f, 0.f, 500.f, TextDataBase.Instance().getText(textId));
			}
			  
			m_text.alignment = FlxText.FlxJustification.Center;
			
			float scale = getFloatParameter("Scale");
			m_text.scale(scale);
			m_text.scrollFactor = m_owner.scrollFactor;
			  
			// Expects "r;g;b;a" floats. With "1;0;0", red is set and then splits[3] throws, so the
			// catch resets the label to opaque black.
			String[] splits = getStringParameter("Color").split(";");
			try
			{
				Color colorText = new Color(Float.parseFloat(splits[0]), Float.parseFloat(splits[1]), Float.parseFloat(splits[2]));
				m_text.color(colorText);
				m_text.alpha(Float.parseFloat(splits[3]));
			}
			catch(Exception e) {
				m_text.color(new Color(0.f, 0.f, 0.f));
				m_text.alpha(1.f);	
			}
			  
			float textShadowOffset = getFloatParameter("ShadowOffset");		    	 
			if(textShadowOffset > 0.f) {
				// ShadowColor is parsed without a fallback and needs all four parts.
				splits = getStringParameter("ShadowColor").split(";");
				m_text.shadow(new Color(Float.parseFloat(splits[0]), Float.parseFloat(splits[1]), Float.parseFloat(splits[2]), Float.parseFloat(splits[3])));	        		  
				m_text.UseShadow(true);
			}
			else
			{
				m_text.UseShadow(false);
			}		    	        
		}
		
		if(m_text != null)
		{
			_registerRendererBehaviour();
			m_owner.AlwaysVisible(true);
		}
		
		if(m_owner.Level().PlayableMode())
		{
			// Only the owner is faded; the label is drawn by this behaviour with its own alpha.
			m_owner.alpha(0.f);
		}
		else
		{
			m_owner.alpha(0.5f);	
		}
	}

	/* override */ public void deinit()
	{
		
	}
	/* override */ public void update() 
	{		
	}


	/* override */ public void checkCollisions() 
	{
		
	}

	/* override */ public void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _callbackId)
	{
		
	}		
	
	/* override */ public void render(SpriteBatch spriteBatch)
	{
		if(m_text!=null)
		{
			// Re-centred at every render, so the label follows the owner when it moves.
			m_text.x = m_owner.x + m_owner.width*0.5f - m_text.width*0.5f;
			m_text.y = m_owner.y + m_owner.height*0.5f - m_text.height*0.5f;
			m_text.render(spriteBatch);
		}
	}

	/* override */ public void onParamsChanged()
	{
		init();
	}
}
