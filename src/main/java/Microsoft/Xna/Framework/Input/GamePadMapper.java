/*
 * Holds one GamePadItemState per Buttons value and only rewrites their types, never replaces them,
 * so a state handed out by getGamePadItemState sees later changes. The first Instance call loads
 * config/KeyMapping.xml with no pad name; GamePad reloads with its first pad's name after each
 * scan.
 */
package Microsoft.Xna.Framework.Input;

import Microsoft.Xna.Framework.Content.XDocument;

import SSS.Util.Utility;

import java.util.EnumMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Binds each logical button to a physical button, axis or POV of the pad (config/KeyMapping.xml)
public class GamePadMapper
{
	protected static GamePadMapper m_Instance = null;

	public static GamePadMapper Instance()
	{
		if (m_Instance == null)
		{
			m_Instance = new GamePadMapper();
			m_Instance.loadMappings(XDocument.Instance().loadDocument("config/KeyMapping.xml"), null);
		}
		return m_Instance;
	}

	EnumMap<Buttons, GamePadItemState> m_mapping = new EnumMap<Buttons, GamePadItemState>(Buttons.class);

	protected GamePadMapper()
	{
		for (Buttons b : Buttons.values())
		{
			m_mapping.put(b, new GamePadItemState(GamePadItemState.GamePadItemType.None));
		}
	}

	public GamePadItemState getGamePadItemState(Buttons _button)
	{
		return m_mapping.get(_button);
	}

	public void changeMapping(Buttons _button, GamePadItemState.GamePadItemType _type)
	{
		m_mapping.get(_button).changeItemType(_type);
	}

	// the defaults of this OS, then the custom mapping saved for the pad of that name (if any)
	void loadMappings(Document _doc, String _padNameOrNull)
	{
		// Every button goes back to None first, so with no document, or a button absent from both
		// lists, it ends unmapped.
		for (GamePadItemState state : m_mapping.values())
		{
			state.changeItemType(GamePadItemState.GamePadItemType.None);
		}
		if (_doc == null)
			return;
		// The OS enum name (Windows, OSX or Linux) must equal the os attribute of a mappings
		// element.
		String os = String.valueOf(Utility.GetOsType());
		NodeList lists = _doc.getElementsByTagName("DefaultGamepadMappings");
		if (lists.getLength() > 0)
		{
			NodeList mappings = ((Element)lists.item(0)).getElementsByTagName("GamepadMappings");
			for (int i = 0; i < mappings.getLength(); i++)
			{
				Element elem = (Element)mappings.item(i);
				if (elem.getAttribute("os").equals(os))
				{
					_apply(elem);
					break;
				}
			}
		}
		lists = _doc.getElementsByTagName("CustomGamepadMappings");
		// Applied after the defaults, so its entries override them button by button while unlisted
		// buttons keep their default; only the first element matching both name and OS counts.
		if (_padNameOrNull != null && lists.getLength() > 0)
		{
			NodeList mappings = ((Element)lists.item(0)).getElementsByTagName("GamepadMappings");
			for (int i = 0; i < mappings.getLength(); i++)
			{
				Element elem = (Element)mappings.item(i);
				if (elem.getAttribute("name").equals(_padNameOrNull) && elem.getAttribute("os").equals(os))
				{
					_apply(elem);
					break;
				}
			}
		}
	}

	protected void _apply(Element _mappings)
	{
		NodeList list = _mappings.getElementsByTagName("GamepadMapping");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element elem = (Element)list.item(i);
			try
			{
				// valueOf throws for an unknown or empty id or value, so a bad entry is logged and
				// skipped without stopping the rest.
				changeMapping(Buttons.valueOf(elem.getAttribute("id")), GamePadItemState.GamePadItemType.valueOf(elem.getAttribute("value")));
			}
			catch (IllegalArgumentException e)
			{
				System.out.println("GamePadMapper: bad mapping " + elem.getAttribute("id") + "=" + elem.getAttribute("value"));
			}
		}
	}
}
