/*
 * Prints the message to standard error, and also shows a modal error dialog when a display is
 * available.
 */
package System.Windows.Forms;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

// A modal message to the user
public class MessageBox
{
	public static void Show(String text, String caption)
	{
		System.err.println(caption + ": " + text);
		if (!GraphicsEnvironment.isHeadless())
		{
			JOptionPane.showMessageDialog(null, text, caption, JOptionPane.ERROR_MESSAGE);
		}
	}
}
