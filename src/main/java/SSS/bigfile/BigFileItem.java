/*
 * Describes one archive entry: its name, its stored length and the bytes to write. Compressible
 * files are read and deflated once in the constructor, so Length reports the compressed size the
 * table needs; other files keep their on-disk size and are read again only when written.
 */
package SSS.bigfile;

import SSS.Managers.FileManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class BigFileItem {
		
	String m_entryName;
	int m_offset;
	int m_lenght;
	File m_file;
		
	public String EntryName(){ return m_entryName;}
	
	public void Offset(int value){m_offset=value;}
	
	public int Length(){ return m_lenght;}
	
	//If null than we wirte all file
	byte[] m_fileCompressedData= null;
	
	public BigFileItem(String path, String entryName, boolean _bCompress) {
		m_entryName=entryName;
		m_file = new File(path);
		
		if(_bCompress && BigFile.IsFilenameCompressible(path)){
			m_fileCompressedData = FileManager.Instance().compressData(FileManager.Instance().getFileContentByte(m_file, false));
			m_lenght = m_fileCompressedData.length;
			if(m_lenght<=0){
				System.out.println("ERROR SIZE on "+path);
			}
		}
		else{
			m_lenght =(int)( m_file.length());
		}
		
		m_offset=0;
	}
	
	/**
	 * Returns false instead of throwing, so BigFile only prints the failure and keeps writing the
	 * other items.
	 */
	public boolean writeToStream(DataOutputStream os) {
		if(m_fileCompressedData!=null){
			try {
				os.write(m_fileCompressedData);
			} catch (IOException e) {
				return false;
			}
			
			return true;
		}
		
		byte[] content = FileManager.Instance().getFileContentByte(m_file, false);
		try {
			os.write(content);
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}
}
