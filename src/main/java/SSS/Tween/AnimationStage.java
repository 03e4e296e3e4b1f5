/*
 * Plays a cinematic described in an XML file. load builds the stage items (images, solid
 * rectangles and texts), adds them to the main layer and keys them by their "friendly" name. It
 * then turns each timeline event into a delayed tween or trigger on its own TweenManager. update
 * must be called every frame: it advances the tweens and counts the timeline duration down until
 * finished() turns true. When MACRO.CINEMATIC_EDITOR is set, update also allows stepping frame by
 * frame and shows the elapsed time.
 */
package SSS.Tween;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Vector3;

import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.TextDataBase;
import SSS.SssGroup;
import SSS.Util.InputManager;

import java.util.HashMap;
import java.util.Map;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

public class AnimationStage 
{
	protected enum eEventType
	{
		MoveTo,
		ScaleTo,
		AlphaTo,
		AngleTo,
		ColorTo,
		FadeIn,
		FadeOut,
		Flash,
		PlayTracks,
		PlaySound
	}
	
	/**
	 * Keys are the exact "type" strings in the XML. For an unknown type, get returns null, and the
	 * switch on it then throws a NullPointerException, so that event is skipped.
	 */
	protected static HashMap<String, eEventType > EventTypeFromString = new HashMap<String, eEventType>(){{
		put("moveTo", eEventType.MoveTo); 
		put("scaleTo", eEventType.ScaleTo); 
		put("alphaTo", eEventType.AlphaTo); 
		put("angleTo", eEventType.AngleTo); 
		put("colorTo", eEventType.ColorTo);
		put("fadeIn", eEventType.FadeIn);
		put("fadeOut", eEventType.FadeOut);
		put("flash", eEventType.Flash);
		put("playTracks", eEventType.PlayTracks);
		put("playSound", eEventType.PlaySound);
	}};

	/**
	 * Only these three ease names are recognised. Any other non-empty "ease" value maps to null.
	 */
	protected static HashMap<String, TweenManager.EaseType> EaseTypeFromString = new HashMap<String, TweenManager.EaseType>(){{
		put("outbounce", TweenManager.EaseType.EASE_OUTBOUNCE); 
		put("inoutsin", TweenManager.EaseType.EASE_INOUTSIN); 
		put("linear", TweenManager.EaseType.EASE_LINEAR);
	}};

	/**
	 * Editor-only stepping state: when m_bStepByStep is on, time advances only on frames where
	 * m_bTickThisFrame has been set.
	 */
	boolean m_bStepByStep = false;
	boolean m_bTickThisFrame = false;
	
//=================================	
//=================================
	boolean m_bLoaded = false;
	/**
	 * Full-screen sprite used as the target of FadeIn and FadeOut events. It starts transparent
	 * each time load runs.
	 */
	FlxSprite m_fadeInOutItem;
	/**
	 * Stage items by friendly name, used to resolve event targets. A later item with the same
	 * friendly name replaces the earlier one in this map.
	 */
	HashMap<String, SssStageImageItem> m_itemsImg;
	SssGroup m_mainLayer;
	TweenManager m_tweenManager;
	
//=================================	
//=================================
	float m_version=0.0f;
	/**
	 * Seconds left in the timeline, read from the Timeline "duration" attribute. update subtracts
	 * each ticked frame's elapsed time from it.
	 */
	float m_duration=0.0f;
	
//=================================	
//=================================
	float m_elapsedTime=0.0f;
	
	
	FlxText m_time = null;
	String m_timeStr = "t: ";

//=================================	
//=================================
	boolean m_bFinished=false;
	
	public boolean finished(){ return m_bFinished; }
	
//=================================	
//=================================

	public AnimationStage(SssGroup _mainLayer)
	{
		m_mainLayer = _mainLayer;
		m_tweenManager = new TweenManager();
		m_itemsImg = new HashMap<String, SssStageImageItem>(40);		
	}

//=================================
//=================================
	public void load(String _filename)
	{		
		// Reloading first removes the previous items and clears pending tweens.
		if(m_bLoaded)
			_unload();

		m_fadeInOutItem = new FlxSprite();
		// Two pixels larger than the screen, with a zero scroll factor, so the sprite stays fixed
		// to the view.
		m_fadeInOutItem.createGraphic(FlxG.width+2, FlxG.height+2, Color.Black());
		m_fadeInOutItem.scrollFactor = Vector2.Zero();//set scroll factor
		m_fadeInOutItem.UseRounding(false);
		m_fadeInOutItem.alpha(0.0f);
		
		m_bFinished = false;
		
		Document doc = null;
			
		doc = FlxG.Content().LoadXDocument("sss/cinematics/"+_filename);
		// If the document is null, _load does nothing and m_bLoaded stays false, so update will
		// not run the cinematic.
		_load(doc);
		
		// Added after the stage items, so the fade sprite sits later in the layer than they do.
		m_mainLayer.add(m_fadeInOutItem);

		// the editor shows the elapsed time above the cinematic
		if(MACRO.CINEMATIC_EDITOR)
		{
			// On the first load m_time is still null. On later loads this removes the previous
			// timer text before a new one is created.
			m_mainLayer.remove(m_time);
			m_time = new FlxText(20, 20, 400, m_timeStr + m_elapsedTime);
			m_mainLayer.add(m_time);
		}
	}
	
//=================================
//=================================
	protected void _unload()
	{		
		// Undoes load: removes every mapped item and the fade sprite from the layer, then drops
		// all tweens.
		for(Map.Entry<String, SssStageImageItem> kvp : m_itemsImg.entrySet()) 
		{
			m_mainLayer.remove(kvp.getValue());
		}
		
		m_mainLayer.remove(m_fadeInOutItem);

		m_itemsImg.clear();
		
		m_tweenManager.Clear();

		m_bLoaded = false;
	}
	

//=================================
//=================================
	protected void _load(Document _doc)
	{	
		if(_doc != null)
		{
			// Only the first Cinematic element is read. The version is stored but not used
			// elsewhere in this class.
			Element elemCinematic = (Element)_doc.getElementsByTagName("Cinematic").item(0);
			m_version = Float.parseFloat( elemCinematic.getAttribute("version") );
			
			// Items must load before the timeline, because events look up their targets in
			// m_itemsImg.
			_loadStageItems(elemCinematic);
			_loadStageTimeline(elemCinematic);
			
			// Set even when the timeline fails, because _loadStageTimeline catches its own
			// exceptions. A failure while loading items propagates out of load instead.
			m_bLoaded = true;
		}
	}	

	
	protected void _loadStageItems(Element _elemCinematic)
	{		
		Element elemStageItems = (Element)_elemCinematic.getElementsByTagName("StageItems").item(0);
		Element elemStageItem;
		NodeList elemStageItemNodeList = elemStageItems.getElementsByTagName("StageItem");
		
		String type;
		String friendly;

		
		for(int elemStageItemId = 0; 
				elemStageItemId < elemStageItemNodeList.getLength(); 
				elemStageItemId++)
		{			
			elemStageItem = (Element)elemStageItemNodeList.item(elemStageItemId);
			
			type = elemStageItem.getAttribute("type");
			friendly = elemStageItem.getAttribute("friendly");			
			
			// Items whose type is not img, rect or text are ignored.
			if(type.equals("img"))
			{
				_loadImgStageItem(friendly, elemStageItem);
			}
			else if(type.equals("rect"))
			{
				_loadRect(friendly, elemStageItem);
			}
			else if(type.equals("text"))
			{
				_loadTextStageItem(friendly, elemStageItem);
			}
		}		
	}
	
	protected void _loadRect(String _friendly, Element _stageItem)
	{
		// Width and height are fractions of the screen: w="0.5" on an 800-pixel-wide screen gives
		// 400.
		float w = FlxG.width * Float.parseFloat(_stageItem.getAttribute("w"));
		float h = FlxG.height * Float.parseFloat(_stageItem.getAttribute("h"));

		SssStageImageItem imageItem = new SssStageImageItem(w, h, _getColorAttribute(_stageItem, "c"));

		_commonGraphicalItemLoad(imageItem, _friendly, _stageItem);
	}

	protected void _loadImgStageItem(String _friendly, Element _stageItem)
	{
		SssStageImageItem imageItem = new SssStageImageItem(_stageItem.getAttribute("content"));
		
		_commonGraphicalItemLoad(imageItem, _friendly, _stageItem);
	}
	
	protected void _loadTextStageItem(String _friendly, Element _stageItem)
	{
		// The text comes from TextDataBase by "id". The "interline" attribute is required, because
		// parseFloat fails on an empty string.
		SssStageImageItem textItem = new SssStageImageItem(
				TextDataBase.Instance().getText(_stageItem.getAttribute("id")),
				_getColorAttribute(_stageItem, "c"),						
				Float.parseFloat(_stageItem.getAttribute("interline"))
			);
		
		_commonGraphicalItemLoad(textItem, _friendly, _stageItem);
		
		String shadowColor = _stageItem.getAttribute("sc");
		String shadowOffset = _stageItem.getAttribute("soff");
		// An absent DOM attribute comes back as an empty string, so the shadow is applied only
		// when "sc" holds a colour. Its offset defaults to 1.
		if(shadowColor != null && shadowColor.length() >0)
		{
			float offset = 1.0f;
			if(shadowOffset != null && shadowOffset.length() >0)
			{			
				offset = Float.parseFloat(shadowOffset);
			}
			
			textItem.updateShadowColor(_getColorAttribute(shadowColor), offset);
		}		
	}
	
	protected void _commonGraphicalItemLoad(SssStageImageItem imageItem, String _friendly, Element _stageItem)
	{
		float initX, initY;
		float initAlpha=1.0f, initScale=1.0f;

		// Position attributes are screen fractions and default to the centre: x="0.25" on an
		// 800-wide screen gives 200.
		String xInit = _stageItem.getAttribute("x");
		String yInit = _stageItem.getAttribute("y");
		String scaleInit = _stageItem.getAttribute("s");
		String alphaInit = _stageItem.getAttribute("a");

		String colorAttrib = _stageItem.getAttribute("c");
		
		if(xInit != null && xInit.length() >0)
		{
			initX = Float.parseFloat(xInit);
			initX *= FlxG.width;
		}
		else
		{
			initX = FlxG.width * 0.5f;
		}
		if(yInit != null && yInit.length() >0)
		{
			initY = Float.parseFloat(yInit);
			initY *= FlxG.height;
		}
		else
		{
			initY = FlxG.height * 0.5f;
		}
		if(alphaInit != null && alphaInit.length() >0)
		{
			initAlpha = Float.parseFloat(alphaInit);
		}
		
		if(scaleInit != null && scaleInit.length() >0)
		{			
			initScale = Float.parseFloat(scaleInit);
		}
		
		// Channels go from 0–255 to 0–1 for TweenColor: "255,128,0" becomes 1, about 0.502, and 0.
		if(colorAttrib != null && colorAttrib.length() >0)
		{
			Color color = _getColorAttribute(colorAttrib);		
			imageItem.TweenColor(
					(float)color.R/ (float)255,
					(float)color.G/ (float)255,
					(float)color.B/ (float)255
					);			
		}

		// The initial state is set directly through the tweenable setters rather than scheduled as
		// tweens.
		imageItem.TweenPosition(initX, initY);
		imageItem.TweenAlpha(initAlpha);
		imageItem.TweenScale(initScale, initScale);
		
		m_itemsImg.put(_friendly, imageItem );
		
		m_mainLayer.add(imageItem);
	}
	
	protected void _loadStageTimeline(Element _elemCinematic)
	{
		// A missing Timeline element or a bad duration aborts all event loading. Items already
		// loaded stay on stage.
		try
		{
			Element elemTimeline = (Element)_elemCinematic.getElementsByTagName("Timeline").item(0);
			m_duration = Float.parseFloat( elemTimeline.getAttribute("duration") );
		
			String type;			
			// Start time of the last absolute event. Relative events add to it without updating
			// it: absolute start 2, then relative 1 gives 3, then relative 0.5 gives 2.5, not 3.5.
			float previousDelayOffset = 0.0f;
			
			Element elemEvent = null;
			NodeList elemEventNodeList = elemTimeline.getElementsByTagName("Event");

			for(int elemEventId = 0; 
					elemEventId < elemEventNodeList.getLength(); 
					elemEventId++)
			{
				try
				{
				elemEvent = (Element)elemEventNodeList.item(elemEventId);
				
				type = elemEvent.getAttribute("type");
				
				String relativeToPrevious = elemEvent.getAttribute("relative");
				
				String targetAttrib = elemEvent.getAttribute("target");
				String target = (targetAttrib != null && targetAttrib.length() >0)? targetAttrib : null;
				
				float delay = Float.parseFloat( elemEvent.getAttribute("start") );//start
				
				if(relativeToPrevious != null && relativeToPrevious.equals("1"))
				{
					delay += previousDelayOffset;
				}
				else
				{
					previousDelayOffset = delay;
				}

				String durationAttrib = elemEvent.getAttribute("duration");
				
				// Duration is optional and defaults to 0, which trigger-style events need.
				float duration = (durationAttrib != null && durationAttrib.length() >0)? Float.parseFloat( elemEvent.getAttribute("duration") ) : 0.0f;				
				
				
				// A null target resolves to a null item here, and that item is passed straight to
				// the tween manager.
				switch(EventTypeFromString.get(type))
				{
					case MoveTo:
					{
						// Target coordinates are screen fractions, as for initial positions.
						float x = Float.parseFloat( elemEvent.getAttribute("x") ) * FlxG.width;
						float y = Float.parseFloat( elemEvent.getAttribute("y") ) * FlxG.height;
					
						m_tweenManager.ToPosition(
								m_itemsImg.get(target),
								new Vector2(x, y),
								duration, _getEaseType(elemEvent),
								delay,
								null
								);
						break;
					}
					
					case ScaleTo:
					{
						float s = Float.parseFloat( elemEvent.getAttribute("s") );
					
						m_tweenManager.ToScale(
								m_itemsImg.get(target), 
								new Vector2(s, s),
								duration, _getEaseType(elemEvent),
								delay,
								(CallbackSimple)null
								);
					
						break;
					}
					
					case AlphaTo:
					{
						float a = Float.parseFloat( elemEvent.getAttribute("a") );
					
						// AlphaTo and AngleTo pass a loop type where other tweens pass a callback.
						m_tweenManager.ToAlpha(						
								m_itemsImg.get(target), 
								a,
								duration, _getEaseType(elemEvent),
								delay,
								_getLoopType(elemEvent)
								);
					
						break;
					}
					
					case AngleTo:
					{
						float a = Float.parseFloat( elemEvent.getAttribute("a") );
					
						m_tweenManager.ToAngle(						
								m_itemsImg.get(target), 
								a,
								duration, _getEaseType(elemEvent),
								delay,
								_getLoopType(elemEvent)
								);
					
						break;
					}
					
					case ColorTo:
					{
						// ColorTo always uses EASE_INOUTSIN and ignores any "ease" attribute.
						m_tweenManager.ToColor(m_itemsImg.get(target),
								_getColorAttributeVector3(elemEvent, "c"),
								duration,
								TweenManager.EaseType.EASE_INOUTSIN,
								delay,
								null
								);
					
						break;
					}
					
					case FadeIn:
					{
						// FadeIn and FadeOut differ only in the boolean passed to Fade. Both
						// animate m_fadeInOutItem.
						m_tweenManager.Fade(
								m_fadeInOutItem, 
								duration, 
								_getColorAttribute(elemEvent, "color"),
								true, 
								delay
								);
						break;
					}
					
					case FadeOut:
					{
						m_tweenManager.Fade(
								m_fadeInOutItem, 
								duration, 
								_getColorAttribute(elemEvent, "color"),
								false, 
								delay
								);
					
						break;
					}
					
					case Flash:
					{
						m_tweenManager.Flash(
								duration, 
								_getColorAttribute(elemEvent, "color"),
								delay
								);

						break;
					}
					
					case PlayTracks:
					{
						String track1 = elemEvent.getAttribute("track1OrNil");
						String track2 = elemEvent.getAttribute("track2OrNil");
						
						// Empty or absent track attributes become null.
						m_tweenManager.TriggerTracks(
								track1.length()>0? track1: null, 
								track2.length()>0? track2: null, 
								duration, 
								delay);						
						break;
					}
					
					case PlaySound:
					{
						String track1 = elemEvent.getAttribute("soundId");
						
						m_tweenManager.TriggerSound(track1, delay);						
						break;
					}
				}	
				}
				catch(Exception e)
				{
					// A failing event is printed and skipped, and the loop continues with the next
					// one.
					e.printStackTrace();
				}
			}	
		}
		catch(Exception e){ e.printStackTrace(); }

	}

	/**
	 * Absent "ease" defaults to EASE_INOUTSIN.
	 */
	protected TweenManager.EaseType _getEaseType(Element _elem)
	{
		String xattrib = _elem.getAttribute("ease");
		if(xattrib != null && xattrib.length() >0)
		{
			return EaseTypeFromString.get(xattrib);			
		}
		else
		{			
			return TweenManager.EaseType.EASE_INOUTSIN;			
		}
	}
	
	protected TweenManager.LoopType _getLoopType(Element _elem)
	{
		// "l" gives Loop and "p" gives PingPong. An absent or any other value gives None.
		String xattrib = _elem.getAttribute("loop");
		if(xattrib != null && xattrib.length() >0)
		{
			if(xattrib.equals("l"))
				return TweenManager.LoopType.Loop;
			else if(xattrib.equals("p"))
				return TweenManager.LoopType.PingPong;
		}

		return TweenManager.LoopType.None;		
	}
	
	protected Vector3 _getColorAttributeVector3(Element _elem, String _attribName) 
	{
		return _getColorAttributeVector3(_elem.getAttribute(_attribName));
	}
	
	
	protected Vector3 _getColorAttributeVector3(String _attrib) 
	{
		// Expects "r,g,b" as decimal integers. Fewer than three parts throws, and spaces make
		// parseInt fail. "255,0,0" gives (1,0,0).
		String[] color = _attrib.split(",");
		int r = Integer.parseInt(color[0]);
		int g = Integer.parseInt(color[1]);
		int b = Integer.parseInt(color[2]);
		
		return new Vector3((float)r / (float)255, (float)g / (float)255, (float)b / (float)255);
	}
	
	
	protected Color _getColorAttribute(Element _elem, String _attribName) 
	{
		return _getColorAttribute(_elem.getAttribute(_attribName));
	}	
	
	protected Color _getColorAttribute(String _attrib) 
	{
		String[] color = _attrib.split(",");
		int r = Integer.parseInt(color[0]);
		int g = Integer.parseInt(color[1]);
		int b = Integer.parseInt(color[2]);
		
		// Same parsing as the Vector3 form, but keeps the 0–255 integer channels.
		return new Color(r,g,b);
	}
	
//=================================
//=================================
	public void update()
	{
		//=============================
		//=============================
		if(MACRO.CINEMATIC_EDITOR)
		{
			// Space toggles stepping. While stepping, Right advances one frame per press and
			// holding Up advances every frame. The arrow keys are not read on the frame Space is
			// pressed.
			if(InputManager.IsNewKeyPress(Keys.Space))
			{
				m_bStepByStep = !m_bStepByStep;
			}
			else if(m_bStepByStep)
			{
				if(InputManager.IsNewKeyPress(Keys.Right))
				{
					m_bTickThisFrame = true;
				}
				else if(InputManager.IsKeyDown(Keys.Up))
				{
					m_bTickThisFrame = true;
				}
			}			
		}
		
		if(!finished() && m_bLoaded)
		{
			
			// While stepping, unticked frames freeze the tweens and the clock, but the finish
			// check below still runs.
			if(!m_bStepByStep || m_bTickThisFrame)
			{
				m_bTickThisFrame = false;
				
				m_tweenManager.update();
				// A 5-second timeline at 1/60 s per frame ends after about 300 ticked frames.
				m_duration -= FlxG.elapsed;
				
				if(MACRO.CINEMATIC_EDITOR)
				{	
					m_elapsedTime += FlxG.elapsed;
					// m_time exists only in editor mode, where load always creates it.
					m_time.text(m_timeStr    + m_elapsedTime );
				}
			}
			
			// Finishes only once the remaining time goes below zero. After that update does
			// nothing until the next load resets m_bFinished.
			if(m_duration < 0.0f)
			{
				m_bFinished = true;
			}
		}		
	}

}
