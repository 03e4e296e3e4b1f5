package System.Threading;

// Waits for an asynchronous operation to end
public abstract class WaitHandle
{
	/**
	 * Takes no timeout, so it returns only once the operation is over.
	 */
	public abstract void WaitOne();
	public abstract void Close();
}
