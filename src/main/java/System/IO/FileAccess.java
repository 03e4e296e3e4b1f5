/*
 * The kinds of access asked for when opening a file.
 */
package System.IO;

public enum FileAccess
{
	Read,
	Write,
	ReadWrite
}
