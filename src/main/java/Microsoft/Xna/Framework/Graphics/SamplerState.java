package Microsoft.Xna.Framework.Graphics;

// How textures are sampled; SpriteBatch takes it and leaves the filtering to the textures
public class SamplerState
{
}
