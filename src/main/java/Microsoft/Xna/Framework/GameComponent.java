/*
 * Base component that holds its owning Game; Draw, LoadContent, Initialize and Update do nothing
 * unless overridden.
 */
package Microsoft.Xna.Framework;

public class GameComponent
{
	protected Game m_game = null;

	public GameComponent(Game game)
	{
		m_game = game;
	}

	public Game Game()
	{
		return m_game;
	}

	public void Draw(GameTime gameTime)
	{

	}

	protected void LoadContent()
	{

	}

	protected void Initialize()
	{

	}

	public void Update(GameTime gameTime)
	{

	}
}
