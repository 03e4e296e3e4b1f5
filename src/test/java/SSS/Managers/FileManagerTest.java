package SSS.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileManagerTest
{
	// FileManager paths are relative to the data root (the working directory): the temp folder is a relative one
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder(_targetFolder());

	static File _targetFolder()
	{
		File target = new File("target");
		target.mkdirs();
		return target;
	}

	FileManager m_fm = FileManager.Instance();

	String _text(java.io.InputStream _stream) throws Exception
	{
		return new String(_stream.readAllBytes(), StandardCharsets.UTF_8);
	}

	// a level package as OnlineLevelBrowsingState builds it, read back as Level and TextDataBase read it
	@Test
	public void zippedFolderReadsBack() throws Exception
	{
		String root = m_tmp.getRoot().getPath();
		String pkg = root + "/Level#0000@Jane";
		m_fm.writeTextFileContent(pkg + "/Dialogs.xml", false, "<Dialogs/>");
		m_fm.writeTextFileContentByte(pkg + "/Level.xml.dat", false, m_fm.compressData("<Level/>".getBytes(StandardCharsets.UTF_8)));
		m_fm.writeTextFileContent(pkg + "/workshop_donotdelete/123.fileid", false, "");

		assertTrue(m_fm.zipFolder(pkg));
		String archive = pkg + ".btm";
		assertTrue(m_fm.checkArchiveOpens(root, "Level#0000@Jane.btm"));
		assertEquals("<Dialogs/>", _text(m_fm.getZipArchiveStreamItem(archive, "Dialogs.xml", null)));
		assertNull(m_fm.getZipArchiveStreamItem(archive, "Missing.xml", null));
		// no plain .xml in the package: its compressed .xml.dat is read instead
		assertEquals("<Level/>", _text(m_fm.getZipArchiveStreamItem(archive, "Level.xml", "Level.xml.dat")));
		assertEquals("<Dialogs/>", m_fm.getZipArchiveStringItem(archive, "Dialogs.xml", null));
		// no entry given: the name of the entry with that extension
		assertEquals("workshop_donotdelete/123.fileid", m_fm.getZipArchiveStringItem(archive, null, ".fileid"));
	}

	@Test
	public void encryptThenDecryptGivesTheInputBack()
	{
		String save = "<Save saveVersion=\"2\"><Level id=\"L01\" done=\"1\"/></Save> \u00e9t\u00e9";
		byte[] encrypted = m_fm.encrypt(save);
		assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("Save"));
		assertEquals(save, m_fm.decrypt(encrypted));
		assertNull(m_fm.decrypt("plain text".getBytes(StandardCharsets.UTF_8)));

		// the encrypt / decrypt flags of the text files
		String path = m_tmp.getRoot().getPath() + "/MyWorkspace/L#0/L.xml.dat";
		m_fm.writeTextFileContent(path, true, save);
		assertEquals(save, m_fm.getTextFileContent(path, true));
		assertNotEquals(save, m_fm.getTextFileContent(path, false));
	}
}
