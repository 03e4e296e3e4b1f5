package Microsoft.Xna.Framework.Content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XDocumentTest
{
	// a document saved as text parses back to the same elements and attributes, and saves again to the same text
	@Test
	public void savedTextParsesBackToTheSameDocument()
	{
		XDocument xdoc = XDocument.Instance();
		Document doc = xdoc.createEmptyDocument();
		Element save = doc.createElement("Save");
		save.setAttribute("saveVersion", "2");
		Element level = doc.createElement("Level");
		// The accented character checks that the encoding survives saving and parsing.
		level.setAttribute("id", "l01 é");
		save.appendChild(level);
		doc.appendChild(save);

		String text = xdoc.getStringContentFromDoc(doc);
		Document parsed = XDocument.Parse(text);
		assertEquals("2", parsed.getDocumentElement().getAttribute("saveVersion"));
		assertEquals(1, parsed.getElementsByTagName("Level").getLength());
		assertEquals("l01 é", ((Element)parsed.getElementsByTagName("Level").item(0)).getAttribute("id"));
		// Saving the parsed document gives the same text again, so the output is stable.
		assertEquals(text, xdoc.getStringContentFromDoc(parsed));
	}

	// callers null-check: a missing file or bad text gives null; "/x" is a file of the data root (the working directory)
	@Test
	public void loadsFromTheDataRootAndGivesNullOnFailure() throws Exception
	{
		assertNull(XDocument.Instance().loadDocument("/no/such/file.xml"));
		// The unclosed <b> makes the text malformed; Parse gives null instead of throwing.
		assertNull(XDocument.Parse("<a><b></a>"));

		// Made under the working directory so a path starting with "/" reaches it.
		Path dir = Files.createTempDirectory(Paths.get("."), "xdoc");
		File file = new File(dir.toFile(), "x.xml");
		try
		{
			Files.write(file.toPath(), "<Root><Name value=\"pad\"/></Root>".getBytes("UTF-8"));
			Document doc = XDocument.Instance().loadDocument("/" + dir.getFileName() + "/x.xml");
			assertNotNull(doc);
			assertEquals("pad", ((Element)doc.getElementsByTagName("Name").item(0)).getAttribute("value"));
		}
		finally
		{
			// The file goes first, because File.delete leaves a non-empty directory in place.
			file.delete();
			dir.toFile().delete();
		}
	}
}
