/*
 * The access other openers of the same file may share.
 */
package System.IO;

public enum FileShare
{
	None,
	Read,
	Write,
	ReadWrite,
	Delete
}
