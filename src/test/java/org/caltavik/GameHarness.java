package org.caltavik;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.lwjgl.input.Keyboard;

// The game as BlocksThatMatter starts it (window 1280x720 under Xvfb), stepped frame by frame by the tests, with
// keys pressed where LWJGL's keyboard keeps them. What the game writes (saves, community, config) is put aside
// first and given back when the test JVM ends.
public class GameHarness extends FlxFactory
{
	/**
	 * Folders the game writes into; they are moved aside before the game starts, and what the run
	 * leaves is deleted at exit.
	 */
	static final String[] RunTimeFolders = { "Blocks That Matter Save", "Community", "custom_languages" };
	/**
	 * Only the contents of these files are kept; they must exist, or reading them throws before
	 * the game starts.
	 */
	static final String[] ConfigFiles = { "config/DisplayOptions.xml", "config/KeyMapping.xml" };
	static GameHarness m_instance = null;

	ByteBuffer m_keyDown;

	public static GameHarness Start() throws Exception
	{
		// One game per JVM; every test shares it and its state.
		if (m_instance == null)
		{
			_sandbox();
			m_instance = new GameHarness();
			m_instance.Initialize();
			// Writing into this private LWJGL buffer makes the keys read as pressed without a real
			// keyboard.
			Field buffer = Keyboard.class.getDeclaredField("keyDownBuffer");
			buffer.setAccessible(true);
			m_instance.m_keyDown = (ByteBuffer)buffer.get(null);
		}
		return m_instance;
	}

	GameHarness()
	{
		super(new String[] { "-w", "1280", "-h", "720", "-f", "0", "-v", "0", "-l", "en" });
	}

	static void _sandbox() throws Exception
	{
		final File aside = Files.createTempDirectory("btm-aside").toFile();
		final HashMap<String, byte[]> configs = new HashMap<String, byte[]>();
		for (String config : ConfigFiles)
			configs.put(config, Files.readAllBytes(new File(config).toPath()));
		for (String folder : RunTimeFolders)
		{
			if (new File(folder).exists())
				Files.move(new File(folder).toPath(), new File(aside, folder).toPath());
		}
		// Restores when the JVM ends, even after failed tests; the hook does not run if the
		// process is killed outright.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try
			{
				for (String config : ConfigFiles)
					Files.write(new File(config).toPath(), configs.get(config));
				for (String folder : RunTimeFolders)
				{
					// The folder the game made is deleted first, because a move with
					// REPLACE_EXISTING cannot replace a non-empty directory.
					_delete(new File(folder));
					if (new File(aside, folder).exists())
						Files.move(new File(aside, folder).toPath(), new File(folder).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				// Deleting a directory only succeeds if it is empty, so anything not moved back is
				// kept.
				aside.delete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}));
	}

	static void _delete(File _file)
	{
		// listFiles gives null for a plain file or a path that does not exist, which ends the
		// recursion.
		File[] children = _file.listFiles();
		if (children != null)
		{
			for (File child : children)
				_delete(child);
		}
		_file.delete();
	}

	// _count frames of 1/60 s, as Game.Run runs them
	public void frames(int _count)
	{
		for (int i = 0; i < _count; i++)
		{
			// Each frame is a fixed 1/60 s, so a run does not depend on how long the frames really
			// take.
			m_gameTime.ElapsedGameTime.TotalSeconds = 1.0f / 60.0f;
			Update(m_gameTime);
			Draw(m_gameTime);
		}
	}

	// runs frames until the current state is of that class; false after _maxFrames
	public boolean until(Class<?> _stateClass, int _maxFrames)
	{
		// The state is checked before each frame, so no frame runs if it is already of that class.
		for (int i = 0; i < _maxFrames && !_stateClass.isInstance(FlxG.m_state); i++)
			frames(1);
		return _stateClass.isInstance(FlxG.m_state);
	}

	public FlxState state()
	{
		return FlxG.m_state;
	}

	public void key(int _lwjglKey, boolean _bDown)
	{
		m_keyDown.put(_lwjglKey, (byte)(_bDown ? 1 : 0));
	}

	// each key pressed for one frame, released for the next, in turn
	public void tap(int... _lwjglKeys)
	{
		for (int lwjglKey : _lwjglKeys)
		{
			key(lwjglKey, true);
			frames(1);
			// The release gets a frame of its own, so the next key, or the same key again, reads
			// as a new press.
			key(lwjglKey, false);
			frames(1);
		}
	}

	// _lwjglKey held down for _frames frames
	public void hold(int _lwjglKey, int _frames)
	{
		key(_lwjglKey, true);
		frames(_frames);
		key(_lwjglKey, false);
		// One frame with the key up, so the release is seen before the caller goes on.
		frames(1);
	}
}
