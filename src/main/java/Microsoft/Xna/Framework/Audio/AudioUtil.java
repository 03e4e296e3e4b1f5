package Microsoft.Xna.Framework.Audio;

public class AudioUtil
{
	// an XACT pitch offset in semitones -> an OpenAL pitch factor
	public static float XactPitchToOalPitch(float _xactPitch)
	{
		return (float)Math.pow(2.0, _xactPitch / 12.0);
	}
}
