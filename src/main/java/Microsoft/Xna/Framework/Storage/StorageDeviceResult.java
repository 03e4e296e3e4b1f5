/*
 * Completion result shared by StorageDevice. IsCompleted reports the flag set through complete,
 * the wait handle is a StorageWaitHandle, and no async state is carried.
 */
package Microsoft.Xna.Framework.Storage;

import System.IAsyncResult;
import System.Threading.WaitHandle;

public class StorageDeviceResult implements IAsyncResult {

  boolean             m_complete = true;
  StorageWaitHandle   m_waitHandle = new StorageWaitHandle();

  protected void complete( boolean value)
  {
    m_complete = value;
  }
  
  @Override
  public Object AsyncState()
  {
    return null;
  }

  @Override
  public WaitHandle AsyncWaitHandle()
  {
    return m_waitHandle;
  }

  @Override
  public boolean CompletedSynchronously()
  {
    return false;
  }

  @Override
  public boolean IsCompleted()
  {
    return m_complete;
  }

}
