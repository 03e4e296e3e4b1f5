/*
 * Wait handle that never blocks: WaitOne and Close return immediately.
 */
package Microsoft.Xna.Framework.Storage;

import System.Threading.WaitHandle;

public class StorageWaitHandle extends WaitHandle {

  @Override
  public void WaitOne()
  {
    
  }

  @Override
  public void Close()
  {
    
  }

}
