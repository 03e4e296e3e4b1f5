package Microsoft.Xna.Framework.Audio;

import Microsoft.Xna.Framework.Game;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// The cues of a sound bank file: <SoundBank><Cue name>...</Cue></SoundBank>
public class SoundBank
{
	AudioEngine m_audioEngine;
	HashMap<String, Element> m_cues = new HashMap<String, Element>();

	public AudioEngine audioEngine()
	{
		return m_audioEngine;
	}

	// _assetName: a content xml without its extension, e.g. "sss/sounds/SoundBank"
	public SoundBank(AudioEngine _audioEngine, String _assetName)
	{
		m_audioEngine = _audioEngine;
		Document doc = Game.Instance().Content().LoadXDocument(_assetName);
		if (doc == null)
			throw new IllegalArgumentException("no sound bank " + _assetName);
		NodeList cueList = doc.getElementsByTagName("Cue");
		for (int i = 0; i < cueList.getLength(); i++)
		{
			Element cueElem = (Element)cueList.item(i);
			m_cues.put(cueElem.getAttribute("name"), cueElem);
		}
	}

	// a new Sound of this cue (each player owns its own), null with a warning if the cue is unknown or broken
	public Sound GetSound(String _cueName)
	{
		Element cueElem = m_cues.get(_cueName);
		if (cueElem == null)
		{
			System.out.println("SoundBank: unknown cue '" + _cueName + "'");
			return null;
		}
		try
		{
			return new Sound(this, cueElem);
		}
		catch (Exception e)
		{
			System.out.println("SoundBank: cue '" + _cueName + "' is broken: " + e.getMessage());
			return null;
		}
	}
}
