package System.IO;

// A sequence of bytes that can be read and written
public abstract class Stream
{
	public abstract int length();
	public abstract void Write(byte[] byteArray, int off, int length);
	public abstract void Read(byte[] byteArray, int off, int length);
	public abstract void Close();
}
