package Microsoft.Xna.Framework.Audio;

import org.lwjgl.openal.AL;
import org.newdawn.slick.openal.SoundStore;

// The root of the XACT objects: owns the wave bank, feeds the streamed waves, releases OpenAL
public class AudioEngine
{
	WaveBank m_waveBank = null;

	public void addWaveBank(WaveBank _waveBank)
	{
		m_waveBank = _waveBank;
	}

	public WaveBank waveBank()
	{
		return m_waveBank;
	}

	// once a frame: refills the buffers of the streamed wave playing
	public void Update()
	{
		SoundStore.get().poll(0);
	}

	public void Deinit()
	{
		SoundStore.get().clear();
		AL.destroy();
	}
}
