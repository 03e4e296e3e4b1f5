/*
 * A lazily created singleton that, on first use or on recomputeGamePad, reads the valid name
 * fragments from config/KeyMapping.xml, creates the LWJGL controllers, keeps those whose name
 * matches, then reloads the GamePadMapper for the first kept pad. GetState wraps the pad at the
 * player's index in a GamePadState, or a null pad (not connected) when there are fewer pads.
 */
package Microsoft.Xna.Framework.Input;

import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.PlayerIndex;

import java.util.ArrayList;

import org.lwjgl.input.Controller;
import org.lwjgl.input.Controllers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// The LWJGL controllers whose name is listed in config/KeyMapping.xml <GamepadValidNames>
public class GamePad
{
	protected static GamePad m_Instance = null;

	// safe during Keyboard's class init: the controllers are scanned on first use
	public static GamePad Instance()
	{
		if (m_Instance == null)
			m_Instance = new GamePad();
		return m_Instance;
	}

	boolean m_bScanned = false;
	ArrayList<String> m_validNames = new ArrayList<String>();
	ArrayList<Controller> m_pads = new ArrayList<Controller>();

	protected GamePad()
	{
	}

	protected void _scanOnce()
	{
		if (!m_bScanned)
			recomputeGamePad();
	}

	public void recomputeGamePad()
	{
		// Set first because isValidPartialGamepadName below calls _scanOnce, which must not start
		// a second scan.
		m_bScanned = true;
		m_validNames.clear();
		m_pads.clear();
		Document doc = XDocument.Instance().loadDocument("config/KeyMapping.xml");
		if (doc != null)
		{
			NodeList names = doc.getElementsByTagName("GamepadValidNames");
			if (names.getLength() > 0)
			{
				names = ((Element)names.item(0)).getElementsByTagName("Name");
				for (int i = 0; i < names.getLength(); i++)
				{
					// Both sides are lowercased, so matching ignores case; empty values are
					// skipped because they would match every name.
					String name = ((Element)names.item(i)).getAttribute("value").toLowerCase();
					if (name.length() > 0)
						m_validNames.add(name);
				}
			}
		}
		try
		{
			if (!Controllers.isCreated())
				Controllers.create();
		}
		catch (Exception | LinkageError e)
		{
			System.out.println("GamePad: no controllers (" + e + ")");
		}
		for (int i = 0; i < Controllers.getControllerCount(); i++)
		{
			Controller ctrl = Controllers.getController(i);
			if (isValidPartialGamepadName(ctrl.getName()))
				m_pads.add(ctrl);
		}
		GamePadMapper.Instance().loadMappings(doc, m_pads.isEmpty() ? null : m_pads.get(0).getName());
	}

	public boolean isValidPartialGamepadName(String _controllerName)
	{
		_scanOnce();
		String name = _controllerName.toLowerCase();
		// Rejected even when a fragment matches, e.g. "virtual pad" against the fragment "pad".
		if (name.contains("virtual"))
			return false;
		for (String valid : m_validNames)
		{
			if (name.contains(valid))
				return true;
		}
		return false;
	}

	// polls the controllers and reads the pad of this player (the first valid pad for player One)
	public static GamePadState GetState(PlayerIndex _playerIndex)
	{
		GamePad gamePad = Instance();
		gamePad._scanOnce();
		Controller pad = null;
		// With one kept pad only player One gets it; the controllers are polled only then.
		if (_playerIndex.ordinal() < gamePad.m_pads.size())
		{
			pad = gamePad.m_pads.get(_playerIndex.ordinal());
			if (Controllers.isCreated())
				Controllers.poll();
		}
		return new GamePadState(pad);
	}
}
