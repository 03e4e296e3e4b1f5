/*
 * Runs the save path on the local file system: device selection completes at once, the named
 * container maps to a folder under the execution path, and a file written there reads back byte
 * for byte before it is deleted.
 */
package Microsoft.Xna.Framework.Storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import System.IAsyncResult;
import System.IO.FileMode;
import System.IO.Stream;

import java.io.File;

import org.junit.Test;

public class StorageTest
{
	// the SaveManager path: select the device, open the container, write a slot file, read it back
	@Test
	public void fileWrittenInAContainerReadsBack()
	{
		IAsyncResult result = StorageDevice.BeginShowSelector(null, null);
		// The selector has already completed, so EndShowSelector can be called right away with no
		// wait.
		assertTrue(result.IsCompleted());
		StorageDevice device = StorageDevice.EndShowSelector(result);
		StorageContainer container = device.EndOpenContainer(device.BeginOpenContainer("xna-storage-test", null, null));
		File root = new File(StorageDevice.StorageHelper().executionPath(), "xna-storage-test");
		try
		{
			container.CreateDirectory("Slot01");
			byte[] content = "<Save saveVersion=\"2\"/>".getBytes();
			Stream file = container.CreateFile("Slot01/BTMsave.sav");
			file.Write(content, 0, content.length);
			file.Close();
			assertTrue(container.FileExists("Slot01/BTMsave.sav"));

			Stream read = container.OpenFile("Slot01/BTMsave.sav", FileMode.Open);
			// The buffer is sized to the whole file, and the single Read is expected to fill it
			// for the comparison below.
			byte[] back = new byte[read.length()];
			read.Read(back, 0, back.length);
			read.Close();
			assertArrayEquals(content, back);

			container.DeleteFile("Slot01/BTMsave.sav");
			assertFalse(container.FileExists("Slot01/BTMsave.sav"));
		}
		finally
		{
			// Cleanup runs even when an assertion fails and goes file, folder, then container
			// root, since File.delete does not remove a non-empty directory.
			new File(root, "Slot01/BTMsave.sav").delete();
			new File(root, "Slot01").delete();
			root.delete();
		}
	}
}
