package Microsoft.Xna.Framework.Storage;

import System.IO.FileMode;
import System.IO.Stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStream extends Stream {

  File m_file = null;
  
  public FileStream(String file, FileMode fileMode)
  {
    m_file = new File(file);
    if( m_file.exists() == false)
    {
      try
      {
        m_file.createNewFile();
      } 
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  public int length()
  {
    if( m_file != null )
    {
      return (int) m_file.length();
    }
    
    return 0;
  }

  @Override
  public void Write(byte[] byteArray, int off, int length)
  {
    if( m_file != null )
    {
      try
      {
        if( m_file.canWrite())
        {
          FileOutputStream fos = new FileOutputStream(m_file);
          fos.write(byteArray, off, length);
          fos.close();
        }
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  public void Close()
  {
    
  }

  @Override
  public void Read(byte[] byteArray, int off, int length)
  {
    if( m_file != null && m_file.exists())
    {
      try
      {
        FileInputStream fis = new FileInputStream(m_file);
        fis.read(byteArray, off, length);
        fis.close();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      throw new AssertionError();
    }
  }

}
