/*
 * Loads the Ogg files listed as "Entry" elements of a "BankIndex" XML document in a directory.
 * Each file is kept by entry position, which Track looks up through bankAudio, and by its name
 * attribute. The constructor adds "/" to the path, strips the content root to get the XML path,
 * loads the bank, and then registers it with the audio engine. If the index document is missing,
 * or the path is not treated as a directory, _init throws AssertionError.
 */
package Microsoft.Xna.Framework.Audio;

import Microsoft.Xna.Framework.Content.ContentManager;
import Microsoft.Xna.Framework.Game;

import java.util.HashMap;

import org.newdawn.slick.openal.Audio;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WaveBank {

	boolean m_bFilenameIsDir = true;
	String m_filenameOrPath;	
	String m_xmlFilename;
	AudioEngine m_audioEngine;	
	/**
	 * Entries whose size attribute is greater than this value are loaded with the streaming flag
	 * set.
	 */
	public static final int StreamSizeThreshold = 150;
	
	HashMap<String, Audio> m_bankByName;
	
	Audio[] m_bankById;
	protected Audio bankAudio(int id) {
		return m_bankById[id];
	}
	
	public WaveBank(AudioEngine audioEngine, String filename)
	{		
		m_audioEngine = audioEngine;		
		m_filenameOrPath = filename;
	
		if (m_bFilenameIsDir) {
			m_filenameOrPath += "/";
		}
		
		m_xmlFilename = m_filenameOrPath;
		// For example, if the root is "Content", the path "Content/Sfx/" becomes "Sfx/".
		m_xmlFilename = m_xmlFilename.replace(ContentManager.RootDirectory() + "/", "");
		
		_init();
		
		audioEngine.addWaveBank(this);
	}

	protected void _init() {	

		if (m_bFilenameIsDir) {

			Document xmlDoc = Game.Instance().Content().LoadXDocument(m_xmlFilename + "BankIndex");
			if (xmlDoc != null) {
				
				NodeList entryNodeList = xmlDoc.getElementsByTagName("Entry");
				
				int entryNum = entryNodeList.getLength();						
				m_bankByName = new HashMap<String, Audio>(entryNum);
				// An Audio's index here is its entry's position in the document, so the ids given
				// to Track.setTrackSoundId must follow that order.
				m_bankById = new Audio[entryNum];
				
				ContentManager contentMgr = Game.Instance().Content();
				
			    Element entryElem;
			    for ( int id = 0; id < entryNum; id++) {
			    	
			    	entryElem = (Element)entryNodeList.item(id);
			    			    	
			    	String oggId = entryElem.getAttribute("name");
					String oggFilename = m_filenameOrPath + oggId + ".ogg";
					
					// This parse sits outside the try, so a non-numeric size propagates out of the
					// constructor.
					int size = Integer.parseInt(entryElem.getAttribute("size"));
					// A load that throws is ignored, which leaves the id slot null and the name
					// unmapped.
					try {
						Audio ogg;
						
						// A size of 151 loads with streaming; a size of 150 loads without it.
						if (size > StreamSizeThreshold)
							ogg = contentMgr.LoadAudio(oggFilename, true);
						else
							ogg = contentMgr.LoadAudio(oggFilename, false);
											
						m_bankByName.put(oggId, ogg);
						m_bankById[id] = ogg;
					} catch(Exception e) {}
					
				}
			}
			else {
				throw new AssertionError();
			}
		}
		else {
			throw new AssertionError();
		}		
		
	}
}
