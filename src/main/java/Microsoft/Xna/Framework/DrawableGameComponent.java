/*
 * Extends GameComponent with access to the owning game's graphics device through m_game.
 */
package Microsoft.Xna.Framework;

import Microsoft.Xna.Framework.Graphics.GraphicsDevice;

public class DrawableGameComponent extends GameComponent
{
	public DrawableGameComponent(Game game)
	{
		super(game);
	}

	public GraphicsDevice GraphicsDevice()
	{
		return m_game.GraphicsDevice();
	}
}
