/*
 * Maps storage paths onto one directory on disk. openContainer sets the root to the helper's
 * execution path plus "/" plus the container name, creating it if absent. Every file and directory
 * call then builds its path as the root's absolute path plus "/" plus the argument. openContainer
 * must run first: while the root is null, the exists and delete calls do nothing or return false,
 * and CreateDirectory throws AssertionError. The OpenFile overloads all funnel into the
 * four-argument form, which passes only the path and mode to FileStream.
 */
package Microsoft.Xna.Framework.Storage;

import System.IO.FileAccess;
import System.IO.FileMode;
import System.IO.FileShare;
import System.IO.Stream;

import java.io.File;

public class StorageContainer {

  File         m_directoryRoot = null;
  String       m_containerName = null;

  protected void openContainer( String _friendlyName )
  {
    m_containerName = _friendlyName;
    
    // For example, with execution path "/home/u/data" and name "Saves", the root becomes
    // "/home/u/data/Saves"; mkdir creates only that last level, so the execution path must already
    // exist.
    m_directoryRoot = new File( StorageDevice.StorageHelper().executionPath() + "/" + _friendlyName );
    
    if( m_directoryRoot.exists() == false )
    {
      m_directoryRoot.mkdir();
    }
  }
  
  String         m_displayName = "HDD";
  StorageDevice  m_storageDevice = null;

  protected StorageContainer( StorageDevice _storageDevice)
  {
    m_storageDevice = _storageDevice;
  }

  public String DisplayName()
  {
    return m_displayName;
  }

  public boolean IsDisposed()
  {
    return true;
  }

  public StorageDevice StorageDevice()
  {
    return m_storageDevice;
  }

  public void CreateDirectory(String directory)
  {
    if( m_directoryRoot != null )
    {
      File dir = new File( m_directoryRoot.getAbsolutePath() + "/" + directory);
      // mkdir creates only the final element, so a nested name such as "a/b" needs "a" created
      // first.
      if( dir.exists() == false || dir.isFile() )
      {
        dir.mkdir();
      }
    }
    else
    {
      throw new AssertionError();
    }
  }

  public Stream CreateFile(String file)
  {
    return new FileStream( m_directoryRoot.getAbsolutePath() + "/" + file, FileMode.Create);
  }

  public void DeleteDirectory(String directory)
  {
    if( m_directoryRoot != null )
    {
      File dir = new File( m_directoryRoot.getAbsolutePath() + "/" + directory);
      // File.delete removes a directory only when it is empty; otherwise the call leaves it in
      // place.
      if( dir.exists() && dir.isFile() == false)
      {
        dir.delete();
      }
    }
  }

  public void DeleteFile(String file)
  {
    if( m_directoryRoot != null )
    {
      File f = new File( m_directoryRoot.getAbsolutePath() + "/" + file );
      if( f.exists() && f.isFile())
      {
        f.delete();
      }
    }
  }

  public boolean DirectoryExists(String directory)
  {
    if( m_directoryRoot != null )
    {
      File dir = new File( m_directoryRoot.getAbsolutePath() + "/" + directory);
      if( dir.exists() && dir.isFile() == false)
      {
        return true;
      }
    }
    return false;
  }

  public void Dispose()
  {
    
  }

  public boolean FileExists(String file)
  {
    if( m_directoryRoot != null )
    {
      File fileToTest = new File( m_directoryRoot.getAbsolutePath() + "/" + file );
      if( fileToTest.exists() && fileToTest.isFile())
      {
        return true;
      }
    }
    return false;
  }

  public String[] GetDirectoryNames()
  {
    throw new AssertionError();
  }

  public String[] GetDirectoryNames(String searchPattern)
  {
    throw new AssertionError();
  }

  public String[] GetFileNames()
  {
    throw new AssertionError();
  }

  public String[] GetFileNames(String searchPattern)
  {
    throw new AssertionError();
  }

  public Stream OpenFile(String file, FileMode fileMode)
  {
    // Access and share default to Read here, but the four-argument form uses only the path and
    // mode, so neither affects the stream.
    return this.OpenFile(file, fileMode, FileAccess.Read, FileShare.Read);
  }

  public Stream OpenFile(String file, FileMode fileMode, FileAccess fileAccess)
  {
    return this.OpenFile(file, fileMode, fileAccess, FileShare.Read);
  }

  public Stream OpenFile(String file, FileMode fileMode, FileAccess fileAccess, FileShare fileShare)
  {
    return new FileStream( m_directoryRoot.getAbsolutePath() + "/" + file, fileMode);
  }
}
