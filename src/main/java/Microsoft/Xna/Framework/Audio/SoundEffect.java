package Microsoft.Xna.Framework.Audio;

// XNA's SoundEffect: only the return type of ContentManager.LoadSoundEffect (sounds are played through cues)
public class SoundEffect
{
}
