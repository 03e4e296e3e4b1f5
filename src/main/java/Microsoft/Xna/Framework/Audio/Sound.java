/*
 * Builds the tracks of one cue from its XML element, checking each wave id against the audio
 * engine's wave bank, then plays, stops, loops and sets the volume of all tracks together. Loop
 * and volume are kept on the sound so that each play hands them to every track.
 */
package Microsoft.Xna.Framework.Audio;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// An XACT sound: the tracks of one cue, played together
public class Sound
{
	SoundBank m_soundBank;
	ArrayList<Track> m_tracks = new ArrayList<Track>();
	float m_volume = 1.0f;
	boolean m_bLoop = false;
	/**
	 * Set by the first play; until then stop and isPlaying never touch the tracks.
	 */
	boolean m_bPlayed = false;

	public SoundBank soundBank()
	{
		return m_soundBank;
	}

	// <Cue><Track [variation] [pitchMin pitchMax]><Wave id/>...</Track>...</Cue>
	protected Sound(SoundBank _soundBank, Element _cueElem)
	{
		m_soundBank = _soundBank;
		NodeList trackList = _cueElem.getElementsByTagName("Track");
		for (int i = 0; i < trackList.getLength(); i++)
		{
			Element trackElem = (Element)trackList.item(i);
			NodeList waveList = trackElem.getElementsByTagName("Wave");
			Track track = new Track(this);
			track.setTrackLen(waveList.getLength());
			for (int w = 0; w < waveList.getLength(); w++)
			{
				// A missing or non-numeric id throws NumberFormatException, an unloaded wave the
				// exception below; either aborts the whole sound, which GetSound turns into null.
				int waveId = Integer.parseInt(((Element)waveList.item(w)).getAttribute("id"));
				if (m_soundBank.audioEngine().waveBank().bankAudio(waveId) == null)
					throw new IllegalArgumentException("wave " + waveId + " is not loaded");
				track.setTrackSoundId(w, waveId);
			}
			if (trackElem.hasAttribute("variation"))
				track.setVarType(trackElem.getAttribute("variation"));
			if (trackElem.hasAttribute("pitchMin"))
				track.setVarPitchMinMax(trackElem.getAttribute("pitchMin"), trackElem.getAttribute("pitchMax"));
			// A track without any Wave element is dropped.
			if (waveList.getLength() > 0)
				m_tracks.add(track);
		}
	}

	public void loop(boolean _bLoop)
	{
		m_bLoop = _bLoop;
		for (Track track : m_tracks)
		{
			track.loop(_bLoop);
		}
	}

	// each track picks its wave and pitch, then plays (a streamed wave takes its volume once playing)
	public void play()
	{
		m_bPlayed = true;
		for (Track track : m_tracks)
		{
			track.updateVariables();
			track.play(m_volume, m_bLoop);
			if (track.isPlaying())
				track.changeVolume(m_volume);
		}
	}

	public void stop()
	{
		if (m_bPlayed)
		{
			for (Track track : m_tracks)
			{
				track.stop();
			}
		}
	}

	public boolean isPlaying()
	{
		if (m_bPlayed)
		{
			for (Track track : m_tracks)
			{
				if (track.isPlaying())
					return true;
			}
		}
		return false;
	}

	public float volume()
	{
		return m_volume;
	}

	public void volume(float _volume)
	{
		m_volume = _volume;
		// While nothing plays only the stored volume changes; the next play applies it.
		if (isPlaying())
		{
			for (Track track : m_tracks)
			{
				track.changeVolume(_volume);
			}
		}
	}
}
