package System;

import System.Threading.WaitHandle;

// The state of an asynchronous operation
public interface IAsyncResult
{
	Object AsyncState();
	WaitHandle AsyncWaitHandle();
	boolean CompletedSynchronously();
	boolean IsCompleted();
}
