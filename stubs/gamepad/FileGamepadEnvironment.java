package gamepad;

import java.io.File;
import java.nio.file.Files;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

// STAND-IN for a gamepad, a device this machine lacks: a jinput plugin (-Djinput.plugins=gamepad.FileGamepadEnvironment)
// offering one gamepad, "Stand-in Gamepad", whose buttons and axes are read from a text file at each poll
// (-Dgamepad.file=<path>, default gamepad.txt in the working directory). One "<component> <value>" per line:
// button0 .. button11 (0 or 1), x y z rx ry rz (-1..1), pov (0 centred, 0.25 up, 0.5 right, 0.75 down, 1 left).
// A missing file or line reads as released / centred.
public class FileGamepadEnvironment extends ControllerEnvironment
{
	static final String[] Names = { "button0", "button1", "button2", "button3", "button4", "button5", "button6", "button7",
		"button8", "button9", "button10", "button11", "x", "y", "z", "rx", "ry", "rz", "pov" };
	static final Component.Identifier[] Ids = { Component.Identifier.Button._0, Component.Identifier.Button._1,
		Component.Identifier.Button._2, Component.Identifier.Button._3, Component.Identifier.Button._4,
		Component.Identifier.Button._5, Component.Identifier.Button._6, Component.Identifier.Button._7,
		Component.Identifier.Button._8, Component.Identifier.Button._9, Component.Identifier.Button._10,
		Component.Identifier.Button._11, Component.Identifier.Axis.X, Component.Identifier.Axis.Y,
		Component.Identifier.Axis.Z, Component.Identifier.Axis.RX, Component.Identifier.Axis.RY,
		Component.Identifier.Axis.RZ, Component.Identifier.Axis.POV };

	Controller[] m_controllers = { new FileGamepad() };

	@Override
	public Controller[] getControllers()
	{
		return m_controllers;
	}

	@Override
	public boolean isSupported()
	{
		return true;
	}

	static class FileComponent extends AbstractComponent
	{
		float m_value = 0;

		FileComponent(String _name, Component.Identifier _id)
		{
			super(_name, _id);
		}

		@Override
		protected float poll()
		{
			return m_value;
		}

		@Override
		public boolean isRelative()
		{
			return false;
		}
	}

	static class FileGamepad extends AbstractController
	{
		float[] m_reported = new float[Names.length];

		FileGamepad()
		{
			super("Stand-in Gamepad", _components(), new Controller[0], new Rumbler[0]);
		}

		static Component[] _components()
		{
			Component[] components = new Component[Names.length];
			for (int i = 0; i < Names.length; i++)
				components[i] = new FileComponent(Names[i], Ids[i]);
			return components;
		}

		@Override
		public Type getType()
		{
			return Type.GAMEPAD;
		}

		// reads the file: each listed component takes its value, the others rest
		@Override
		protected void pollDevice()
		{
			float[] values = new float[Names.length];
			File file = new File(System.getProperty("gamepad.file", "gamepad.txt"));
			try
			{
				for (String line : Files.readAllLines(file.toPath()))
				{
					String[] words = line.trim().split("\\s+");
					for (int i = 0; words.length == 2 && i < Names.length; i++)
					{
						if (Names[i].equals(words[0]))
							values[i] = Float.parseFloat(words[1]);
					}
				}
			}
			catch (Exception e)
			{
				// no file (or a bad line): everything at rest
			}
			Component[] components = getComponents();
			for (int i = 0; i < components.length; i++)
				((FileComponent)components[i]).m_value = values[i];
		}

		// one event per component whose value changed since it was last reported
		@Override
		protected boolean getNextDeviceEvent(Event _event)
		{
			Component[] components = getComponents();
			for (int i = 0; i < components.length; i++)
			{
				float value = ((FileComponent)components[i]).m_value;
				if (value != m_reported[i])
				{
					m_reported[i] = value;
					_event.set(components[i], value, System.nanoTime());
					return true;
				}
			}
			return false;
		}
	}
}
