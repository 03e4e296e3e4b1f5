package SSS.Managers.BTM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import SSS.Managers.FileManager;
import SSS.States.BTM.DialogViewerState;
import SSS.States.BTM.MenuMainStateTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.caltavik.FlxG;
import org.caltavik.GameHarness;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

import precompiler.MACRO;

// F5: the dialog viewer packages custom_languages/datas/<lang> into a .btmlang archive; put where Workshop
// downloads go (custom_languages/datas/), TextDataBase lists it and reads its texts and font from it
public class TextDataBaseTest
{
	static final String Datas = "custom_languages/datas/";

	@Test
	public void languageArchiveWrittenThenReadBack() throws Exception
	{
		GameHarness game = MenuMainStateTest._booted();
		File folder = new File(Datas + "xx");
		folder.mkdirs();
		Files.write(new File(folder, "Texts.xml").toPath(), "<Texts><Text id=\"TXT_PLAY_THE_GAME\"><xx value=\"Jouer xx\"/></Text></Texts>".getBytes("UTF-8"));
		Files.write(new File(folder, "Font.xml").toPath(), "<Font><Name value=\"font.ttf\"/></Font>".getBytes("UTF-8"));
		Files.copy(new File("Content/caltavik/deffont.ttf").toPath(), new File(folder, "font.ttf").toPath());
		TextDataBase texts = TextDataBase.Instance();
		FileManager files = FileManager.Instance();
		File archive = null;
		MACRO.DIALOG_VIEWER = true;
		try
		{
			texts.LangageId("xx", false);
			FlxG.state(new DialogViewerState());
			assertTrue(game.until(DialogViewerState.class, 60));
			game.frames(5);
			game.tap(Keyboard.KEY_F5);
			ArrayList<File> packaged = null;
			for (int i = 0; i < 600 && (packaged == null || packaged.isEmpty()); i++)
			{
				game.frames(1);
				packaged = files.listFiles(Datas, null, ".btmlang");
			}
			// without the Workshop nothing is uploaded: the archive goes beside the languages, @packaging is cleaned
			game.frames(60);
			assertEquals(1, packaged.size());
			assertFalse(new File(Datas + "@packaging").exists());

			// only the archive is left
			files.deleteFolder(Datas + "xx");
			archive = packaged.get(0);
			String id = null;
			for (String lang : texts.BuildLanguageIdArray())
			{
				if (lang.startsWith("xx (workshop)@" + archive.getName()))
					id = lang;
			}
			assertNotNull(id);
			texts.LangageId("en", false);
			texts.reload();
			texts.LangageId(id, false);
			texts.reload();
			assertEquals("Jouer xx", texts.getText("TXT_PLAY_THE_GAME"));
			// each reload replaces the table: what the archive lacks is gone
			assertTrue(texts.getText("TXT_BONUS").startsWith("NO ID TEXT FOUND"));
		}
		finally
		{
			MACRO.DIALOG_VIEWER = false;
			texts.LangageId("en", false);
			texts.reload();
			files.deleteFolder(Datas + "xx");
			files.deleteFolder(Datas + "@packaging");
			if (archive != null)
				archive.delete();
		}
	}
}
