/*
 * Runs a game's main loop on LWJGL. The constructor creates the graphics device and content
 * manager and records the first instance as the global one. Run calls Initialize, which
 * initializes and then loads each registered component. It then repeats update, clear, draw and
 * display update until Exit or a window close request. Each frame's delta comes from an LWJGL
 * timer, clamped when a frame-rate limit is on, and is written into one shared GameTime passed to
 * every component. After the loop it deinitializes any audio engine, unloads content, raises
 * OnExiting and destroys the display.
 */
package Microsoft.Xna.Framework;

import Microsoft.Xna.Framework.Audio.AudioEngine;
import Microsoft.Xna.Framework.Content.ContentManager;
import Microsoft.Xna.Framework.Graphics.GraphicsDevice;

import java.util.ArrayList;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Timer;

public class Game
{
    /**
     * Checked by Run's loop once per frame and set by Exit or a window close request, so the loop
     * stops only after the current frame finishes.
     */
    protected boolean m_bExit = false;
    
    protected GameTime m_gameTime = new GameTime();

    protected Timer m_timer = new Timer();
	/**
	 * m_time and m_lastTime hold seconds read from m_timer on this frame and the previous one, and
	 * m_deltaTime is their difference.
	 */
	protected float m_lastTime = 0;
	protected float m_time = 0;
	protected float m_deltaTime = 0;
    
    /**
     * When true, Run clamps each frame's delta to m_maxFrameTime and syncs the display to
     * m_maxFrameRate.
     */
    protected boolean m_bLimitFrameRate = false;
	protected int m_maxFrameRate = 60;
    protected float m_maxFrameTime = 1.f / 60.f;

    /**
     * Also recomputes the per-frame time cap, e.g. a limit of 30 gives 1/30, about 0.033 s.
     */
    public void FrameRateLimit(boolean _bLimitFramerate, int _maxFramerate)
    {
        m_bLimitFrameRate = _bLimitFramerate;
        m_maxFrameRate = _maxFramerate;
        m_maxFrameTime = 1.f / m_maxFrameRate;
    }
    
    /**
     * Set by the constructor only for the first Game created, so later instances leave it pointing
     * at the first.
     */
    protected static Game m_Instance = null;
    
    public static Game Instance() { return m_Instance; }
    
    protected AudioEngine m_audioEngine = null;
    
    public Game()
    {
    	MyGraphicsDevice = new GraphicsDevice();
        MyContent = new ContentManager(MyGraphicsDevice);	
        
        if(m_Instance == null)
        {
            m_Instance = this;
        }
    }

    protected ArrayList<GameComponent> m_components = new ArrayList<GameComponent>();
    
    public ArrayList<GameComponent> Components()
    {
    	return m_components;
    }

    protected ContentManager MyContent;

    public ContentManager Content()
    {
    	return MyContent;
    }

    public void Content(ContentManager value)
    {
    	MyContent = value;
    }

    protected GraphicsDevice MyGraphicsDevice;

    public GraphicsDevice GraphicsDevice()
    {
    	return MyGraphicsDevice;
    }


    public void addAudioEngine(AudioEngine engine)
    {
    	m_audioEngine = engine;
    }
    
    protected boolean BeginDraw()
    {
    	return true;
    }

    protected void BeginRun()
    {
    	
    }

    public void Dispose()
    {

    }

    protected void Dispose(boolean disposing)
    {

    }

    protected void Draw(GameTime gameTime)
    {        
        for (GameComponent gcomp : m_components)
        {
           gcomp.Draw(gameTime);
        }      
    }

    protected void EndDraw()
    {

    }

    protected void EndRun()
    {

    }

    public void Exit()
    {
    	m_bExit = true;
    }

    /**
     * Every component is initialized before any component loads content, and LoadContent then runs
     * once.
     */
    protected void Initialize()
    {
    	for (GameComponent gcomp : m_components)
    	{
    		gcomp.Initialize();
    	}
    	LoadContent();
    }

    protected void LoadContent()
    {
    	for (GameComponent gcomp : m_components)
    	{
    		gcomp.LoadContent();
    	}
    }

    protected void OnActivated(Object sender, Object args)
    {

    }

    protected void OnDeactivated(Object sender, Object args)
    {

    }

    protected void OnExiting(Object sender, Object args)
    {

    }

    public void ResetElapsedTime()
    {

    }

    public void Run()
    {
    	Initialize();
    	while(!m_bExit)
    	{
            // Timer.tick advances all LWJGL timers; without it getTime keeps returning the same
            // value and the delta stays zero.
            Timer.tick();
            
            m_lastTime = m_time;
    		m_time = m_timer.getTime();
            
    		m_deltaTime = m_time - m_lastTime;
			
            // Clamping makes a slow frame advance game time less than real time: with a 60 limit a
            // 0.05 s frame counts as about 0.0167 s.
            if(m_bLimitFrameRate && m_deltaTime > m_maxFrameTime)
            {
				m_deltaTime = m_maxFrameTime;
            }
            
            // Total time accumulates the clamped delta in milliseconds, and elapsed time holds
            // this frame's delta in seconds, on a GameTime reused every frame.
            m_gameTime.TotalGameTime.TotalMilliseconds += m_deltaTime * 1000.f;
            m_gameTime.ElapsedGameTime.TotalSeconds = m_deltaTime;
                
            Update(m_gameTime);
            
            // The colour buffer is cleared before Draw, so each frame starts blank.
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            Draw(m_gameTime);
            
            Display.update();
        	
			if(m_bLimitFrameRate)
				Display.sync(m_maxFrameRate);

            if(Display.isCloseRequested())
            {
                m_bExit = true;
            }
    	}
    	
    	// Shutdown order is audio deinit, content unload, the exiting hook, and finally display
    	// destruction.
    	if(m_audioEngine != null)
    	{
    		m_audioEngine.Deinit();
    	}
    	UnloadContent();
    	OnExiting(null, null);
        Display.destroy();
        Exit();
    }

    public void RunOneFrame()
    {

    }

    protected boolean ShowMissingRequirementMessage(Exception exception)
    {
    	return true;
    }

    public void SuppressDraw()
    {

    }

    public void Tick()
    {

    }

    protected void UnloadContent()
    {

    }

    protected void Update(GameTime gameTime)
    {        
    	for (GameComponent gcomp : m_components)
    	{
    		gcomp.Update(gameTime);
    	}

    }
          
    GraphicsDeviceManager m_graphicsDeviceManager = null;

	protected void setGraphicDeviceManager(GraphicsDeviceManager graphicsDeviceManager)
    {
        m_graphicsDeviceManager = graphicsDeviceManager;
    }
    
	public GraphicsDeviceManager getGraphicDeviceManager()
    {
        return m_graphicsDeviceManager;
    }

}
