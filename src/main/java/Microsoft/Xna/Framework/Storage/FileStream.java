/*
 * Adapts a java.io.File to the Stream interface: the constructor creates the file if it is
 * missing, and each Write or Read opens a new Java stream, does its work and closes it again. Two
 * counters carry position between calls: m_writePos decides whether a write replaces or appends,
 * and m_readPos is where the next read resumes.
 */
package Microsoft.Xna.Framework.Storage;

import System.IO.FileMode;
import System.IO.Stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStream extends Stream {

  File m_file = null;
  private long m_writePos = 0;
  private long m_readPos = 0;
  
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
          // The first write (m_writePos 0) opens without append and truncates any existing
          // content; later writes append, so two 4-byte writes leave an 8-byte file.
          FileOutputStream fos = new FileOutputStream(m_file, m_writePos > 0);
          fos.write(byteArray, off, length);
          fos.close();
          m_writePos += length;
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
        fis.getChannel().position(m_readPos);
        int total = 0;
        // One read call may return fewer bytes than asked, so this loops until length bytes arrive
        // or end of file; m_readPos then advances only by what was actually read.
        while (total < length)
        {
          int n = fis.read(byteArray, off + total, length - total);
          if (n < 0)
          {
            break;
          }
          total += n;
        }
        m_readPos += total;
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
