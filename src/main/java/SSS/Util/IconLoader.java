/*
 * Decodes two PNG files into direct RGBA byte buffers, rows from the top, returned in the order
 * given.
 */
package SSS.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;

// The window icons: each PNG decoded to the RGBA pixels Display.setIcon takes
public class IconLoader
{
	public static ByteBuffer[] LoadIcon(String _png16, String _png32) throws IOException
	{
		return new ByteBuffer[] { _loadRGBA(_png16), _loadRGBA(_png32) };
	}

	protected static ByteBuffer _loadRGBA(String _png) throws IOException
	{
		BufferedImage image = ImageIO.read(new File(_png));
		if (image == null)
			throw new IOException("not an image: " + _png);
		int w = image.getWidth();
		int h = image.getHeight();
		ByteBuffer buffer = BufferUtils.createByteBuffer(w * h * 4);
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				int argb = image.getRGB(x, y);
				// getRGB packs ARGB in an int; the shifts take red, green, blue, then alpha last.
				buffer.put((byte)(argb >> 16)).put((byte)(argb >> 8)).put((byte)argb).put((byte)(argb >> 24));
			}
		}
		// Resets the position to zero and the limit to the bytes written, for reading.
		buffer.flip();
		return buffer;
	}
}
