/*
 * Opens a level built from an inline XML string in the editor and turns every actor into one text
 * line. The overridden values must appear in that text, and it must come out the same after the
 * level is saved under "keep" and loaded again. The saved folder is deleted at the end.
 */
package SSS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SSS.Managers.FileManager;
import SSS.editor.EditorDriver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

// rule: a level saved by the editor then loaded again has the same actors in the same cells and layers, with the
// parameters the level file overrode
public class LevelSaveTest
{
	/**
	 * Each ParamsOverride names a behaviour id and sets typed values on it; these are the values
	 * the contains checks in the test look for after loading.
	 */
	static final String Content = "<Level name=\"keep\" lbx=\"0\" lby=\"0\" rtx=\"1280\" rty=\"-768\">\n"
		+ "<Layer type=\"SSSLayerType_Background\" id=\"0\"><Actor x=\"10\" y=\"-9\" friendly=\"spawn_background\">"
		+ "<ParamsOverride id=\"spawnbackground\"><Param id=\"image\" type=\"string\" value=\"background_grass\"/></ParamsOverride></Actor></Layer>\n"
		+ "<Layer type=\"SSSLayerType_Physics\" id=\"0\"><Actor x=\"0\" y=\"0\" friendly=\"laboBloc\"/><Actor x=\"1\" y=\"0\" friendly=\"stoneBloc\"/>"
		+ "<Actor x=\"1\" y=\"-1\" friendly=\"chestBloc\"><ParamsOverride id=\"chest\"><Param id=\"stone\" type=\"int\" value=\"9\"/></ParamsOverride></Actor>"
		+ "<Actor x=\"19\" y=\"-11\" friendly=\"laboBloc\"/></Layer>\n"
		+ "<Layer type=\"SSSLayerType_Player\" id=\"0\"><Actor x=\"2\" y=\"-1\" friendly=\"player\"/><Actor x=\"3\" y=\"-1\" friendly=\"spawn_player\"/>"
		+ "<Actor x=\"16\" y=\"-1\" friendly=\"spawn_exit\"><ParamsOverride id=\"spawnpoint\"><Param id=\"Par\" type=\"int\" value=\"7\"/></ParamsOverride></Actor>"
		+ "<Actor x=\"8\" y=\"-1\" friendly=\"spawn_slime_little\"><ParamsOverride id=\"spawnpoint\"><Param id=\"WalkSpeed\" type=\"float\" value=\"90.5\"/>"
		+ "</ParamsOverride></Actor></Layer>\n"
		+ "<Layer type=\"SSSLayerType_Foreground\" id=\"1\"><Actor x=\"10\" y=\"-4\" friendly=\"text\"><ParamsOverride id=\"text\">"
		+ "<Param id=\"TextIdOrNil\" type=\"string\" value=\"Hi there\"/><Param id=\"Scale\" type=\"float\" value=\"2.5\"/></ParamsOverride></Actor></Layer>\n"
		+ "</Level>\n";

	// one line per actor: layer, cell, name and the values of all its parameters
	static String _describe(Level _level)
	{
		// The layers go in a fixed order: background list, physics, player, foreground list. The
		// list index becomes each line's prefix, so an actor that changes layer changes its line.
		ArrayList<SssGroup> layers = new ArrayList<SssGroup>(_level.LayerBackGround());
		layers.add(_level.LayerPhysics());
		layers.add(_level.LayerPlayer());
		layers.addAll(_level.LayerForeGround());
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i < layers.size(); i++)
		{
			for (Object o : layers.get(i).members)
			{
				Actor actor = (Actor)o;
				// The actor returned by getActorCursor is left out of the description.
				if (actor == _level.Editor().getActorCursor())
					continue;
				// A TreeMap keeps the keys sorted, so its text form does not depend on the order
				// the behaviour maps iterate in.
				TreeMap<String, Object> values = new TreeMap<String, Object>();
				for (Behaviour b : actor.Behaviours())
				{
					// A dictionary is null for a behaviour with none of that type and is skipped;
					// the raw Map array lets the three value types share one loop.
					for (Map<String, ? extends BehaviourParameter<?>> params : new Map[] { b.IntParamsDictionary(), b.FloatParamsDictionary(), b.StringParamsDictionary() })
					{
						if (params != null)
						{
							for (Map.Entry<String, ? extends BehaviourParameter<?>> param : params.entrySet())
								values.put(b.Id() + "." + param.getKey(), param.getValue().getValue());
						}
					}
				}
				lines.add(i + " " + actor.IndexPosX() + "," + actor.IndexPosY() + " " + actor.FriendlyName() + " " + values);
			}
		}
		// Sorting makes the comparison independent of the order of members within each layer after
		// reloading.
		Collections.sort(lines);
		return String.join("\n", lines);
	}

	@Test
	public void savedThenLoadedKeepsActorsAndParameterOverrides() throws Exception
	{
		Level level = EditorDriver.open("keep", Content);
		String loaded = _describe(level);
		// Most checks match the parameter name only, such as "Par=7"; "chest.stone=9" also pins
		// the behaviour id.
		for (String value : new String[] { "image=background_grass", "chest.stone=9", "Par=7", "WalkSpeed=90.5", "TextIdOrNil=Hi there", "Scale=2.5" })
			assertTrue(value, loaded.contains(value));
		level.save("keep");
		level.LoadLevel("keep", true);
		assertEquals(loaded, _describe(level));
		FileManager.Instance().deleteFolder(EditorDriver.Folder("keep"));
	}
}
