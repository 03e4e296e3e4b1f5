/*
 * Ways to open a file: create, open, truncate or append.
 */
package System.IO;

public enum FileMode
{
	CreateNew,
	Create,
	Open,
	OpenOrCreate,
	Truncate,
	Append
}
