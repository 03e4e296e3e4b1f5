/*
 * Shares one container and one async result across all devices through static fields. The static
 * Instance builds the first StorageContainer during class initialisation. BeginShowSelector marks
 * the shared result complete, and EndShowSelector returns the device that container holds.
 * BeginOpenContainer opens the named directory, and EndOpenContainer returns that same container.
 */
package Microsoft.Xna.Framework.Storage;

import System.IAsyncResult;

public class StorageDevice {

  static StorageDeviceResult   m_result = new StorageDeviceResult();
  static StorageContainer      m_storageContainer = null;
  static StorageHelper         m_storageHelper = new StorageHelper();

  protected static StorageHelper StorageHelper()
  {
    return m_storageHelper;
  }

  static StorageDevice Instance = new StorageDevice();

  protected StorageDevice() {
    // Only the first device constructed owns the container, so later devices reuse it and
    // EndShowSelector returns that first device.
    if( m_storageContainer == null )
    {
      m_storageContainer = new StorageContainer(this);
    }
  }
  
  public boolean IsConnected() { 
    return true; 
  }
  
  public float TotalSpace() { 
    return m_storageHelper.TotalSpace(); 
  }

  public static IAsyncResult BeginShowSelector(Object object, Object object2)
  {
    m_result.complete(true);
    return m_result;
  }

  public static StorageDevice EndShowSelector(IAsyncResult m_result)
  {
    return m_storageContainer.StorageDevice();
  }

  public IAsyncResult BeginOpenContainer(String _friendlyName, Object object, Object object2)
  {
    m_storageContainer.openContainer(_friendlyName);
    return m_result;
  }

  public StorageContainer EndOpenContainer(IAsyncResult result)
  {
    return m_storageContainer;
  }
  
}
