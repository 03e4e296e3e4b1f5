/*
 * Holds one playable part of a Sound: a list of wave-bank audio ids, set by setTrackLen and then
 * setTrackSoundId, plus the index of the one to play next. updateVariables picks that index from
 * the variation mode and can draw a random pitch. It must run before play, because m_idPlay starts
 * at -1 and play indexes m_sounds with it. play keeps the OpenAL source it gets back, and the
 * change and stop methods act on that source.
 */
package Microsoft.Xna.Framework.Audio;

import java.util.Random;

import org.lwjgl.openal.AL10;
import org.newdawn.slick.openal.Audio;

public class Track {
	Sound m_ownerSound;
	static final int MaxRandom = 10;
	static Random m_RandomGenerator = new Random();
	
	VariationPlaylist m_variation = null; 
	boolean m_pitchVar = false;
	float m_pitchVarMin = 1.0f;
	float m_pitchVarMax = 1.0f;
	float m_pitch = 1.0f;
	boolean m_bLoop = false;
	/**
	 * Stays -1 until the first updateVariables call, so idPlay() returns -1 before then.
	 */
	int m_idPlay = -1;
	int m_source = -1; // the OpenAL source of the last play
	int[] m_soundIds = null;
	
	Audio[] m_sounds = null;
	
	protected float pitch() {
		return m_pitch;
	}
	
	protected void loop(boolean value) {
		m_bLoop = value;
	}

	protected int idPlay() {

		if (m_idPlay < 0) {
			return -1;
		}

		return m_soundIds[m_idPlay];
	}

	protected void setTrackLen(int _len) {
		m_soundIds = new int[_len];
		m_sounds = new Audio[_len];
	}

	protected void setTrackSoundId(int _slot, int _id) {
		m_soundIds[_slot] = _id;
		m_sounds[_slot] = m_ownerSound.soundBank().audioEngine().waveBank().bankAudio(_id);
	}

	protected Track(Sound owner) {
		m_ownerSound = owner;		
	}

	protected boolean isPlaying() {
		return m_source >= 0 && AL10.alGetSourcei(m_source, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
	}
	
	protected void play(float _volume, boolean _bLoop) {
		// The source loops only if both the caller's flag and this track's flag are true.
		m_source = m_sounds[m_idPlay].playAsSoundEffect(pitch(), _volume, _bLoop && m_bLoop);
	}
	
	public void changeVolume(float _volume) {
		AL10.alSourcef(m_source, AL10.AL_GAIN, _volume);
	}
	
	public void changePitch(float _pitch) {
		AL10.alSourcef(m_source, AL10.AL_PITCH, _pitch);
	}
	
	public void stop() {
		AL10.alSourceStop(m_source);
	}
	
	public void changeLoop(boolean _loop) {
		AL10.alSourcei(m_source, AL10.AL_LOOPING, _loop ? AL10.AL_TRUE : AL10.AL_FALSE);
	}
	
	protected void updateVariables() {
		
		if (m_variation != null) {
			switch (m_variation) {
			case Ordered:
				// The first call moves from -1 to 0; with 3 sounds the calls then give 0, 1, 2, 0.
				m_idPlay = (m_idPlay + 1) % m_soundIds.length;
				break;

			case OrderedFromRandom:
				m_idPlay = (m_idPlay + 1) % m_soundIds.length;
				break;

			case Random:
				m_idPlay = m_RandomGenerator.nextInt(m_soundIds.length);
				break;

			case RandomNoImmediateRepeats:
				// Redraws at most MaxRandom times to avoid repeating the last index, then accepts
				// whatever was drawn; with a single sound the result is always 0 after 10 draws.
				int count = 0;
				int idPlay;	
				do {
					idPlay = m_RandomGenerator.nextInt(m_soundIds.length);
					++count;
				} while (idPlay == m_idPlay && count != MaxRandom);
				m_idPlay = idPlay;
				break;

			case Shuffle:
				m_idPlay = m_RandomGenerator.nextInt(m_soundIds.length);
				break;
			}
		} else {
			m_idPlay = 0;
		}
		
		if (m_pitchVar) {
			float t = m_RandomGenerator.nextFloat();
			// Linear mix between the limits: with t = 0.25, min 0.8 and max 1.2, the pitch is
			// 0.75*0.8 + 0.25*1.2 = 0.9.
			m_pitch = (1.0f - t) * m_pitchVarMin + (t) * m_pitchVarMax;
			
		}
		
	}
	
	public void setVarType(String varType) {

		// The string is the enum's ordinal, so "2" selects Random; an index out of range throws
		// ArrayIndexOutOfBoundsException.
		int index = Integer.parseInt(varType);
		m_variation = VariationPlaylist.values()[index];		
	}
	
	public void setVarPitchMinMax(String min, String max) {
		// Both limits are converted from XACT pitch units to the OpenAL scale before being stored.
		m_pitchVarMin = AudioUtil.XactPitchToOalPitch(Float.parseFloat(min));
		m_pitchVarMax = AudioUtil.XactPitchToOalPitch(Float.parseFloat(max));
		m_pitchVar = true;
	}	
	
}
