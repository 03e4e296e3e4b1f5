/*
 * Works out the base directory for storage when constructed. It takes the canonical current
 * directory, matches it against the file-system roots to find its drive, and logs that drive's
 * details to standard output. When MACRO.USE_EXTERNAL_GAMEDATA_FOLDER is set, the path is replaced
 * by a folder named MACRO.ROOT_DATA_GAME_DIR_NAME inside the platform's default user directory,
 * created if absent. StorageContainer reads the result through executionPath.
 */
package Microsoft.Xna.Framework.Storage;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

import precompiler.MACRO;

public class StorageHelper {

  String   m_executionPath = null;
  
  protected String executionPath(){
    return m_executionPath; 
  }
  
  File     m_harddrive = null;
  
  public StorageHelper()
  {
    String           currentPath = null;
    String           name = null;
    File[]           f = null;
    File             dir1 = new File(".");

    try
    {
      currentPath = dir1.getCanonicalPath();
      System.out.println("Current dir : " + dir1.getCanonicalPath());
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    
    // Roots are matched by string prefix, so "C:\" matches "C:\games\x", and the first match wins;
    // if no root matches, m_executionPath stays null unless the external-folder branch below sets
    // it.
    f = File.listRoots();
    for( int i = 0; i < f.length; i++)
    {
      name = f[i].toString();
      if( currentPath.startsWith(name) )
      {
        m_executionPath = currentPath;
        m_harddrive = f[i];
        
        System.out.println("-------------------------------------------------");
        System.out.println(" Harddrive Infos ");
        System.out.println("-------------------------------------------------");
        System.out.println("Drive: " + f[i]);
        System.out.println("Readable: " + f[i].canRead());
        System.out.println("Writable: " + f[i].canWrite());
        System.out.println("Total space: " + f[i].getTotalSpace());
        System.out.println("Usable space: " + f[i].getUsableSpace());
        System.out.println("-------------------------------------------------");
        break;
      }
    }
    
    if(precompiler.MACRO.USE_EXTERNAL_GAMEDATA_FOLDER )
    {
      FileSystemView fsv = FileSystemView.getFileSystemView();
      File homeDir = fsv.getDefaultDirectory();
      
        if (homeDir.exists() && homeDir.isDirectory()) {
          try
          {
            // The canonical path is preferred, with the absolute path as the fallback when
            // resolving it throws.
            m_executionPath = homeDir.getCanonicalPath();
          }
          catch (IOException e)
          {
            m_executionPath = homeDir.getAbsolutePath();
          }
          
          m_executionPath += "/"+MACRO.ROOT_DATA_GAME_DIR_NAME;
          File dir = new File(m_executionPath);
          if( dir.exists() == false )
          {
            // mkdir creates only this one folder, which works because the default directory was
            // just checked to exist.
            dir.mkdir();
          }
        }
    }
  }

  public int TotalSpace()
  {
    int result = 0;
    if( m_harddrive != null )
    {
      m_harddrive.getTotalSpace();
    }
    return result;
  }
}
