/*
 * Three hooks for a test scene: Test01 builds objects in Init, moves them in Update, draws them in
 * Render.
 */
package test.textureExample;

public interface Test
{
	public void Init();
	public void Update();
	public void Render();
}
