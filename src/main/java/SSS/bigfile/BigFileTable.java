/*
 * Builds, writes and parses the archive header. Layout, with all ints big-endian: the entry count,
 * then for each entry the name length, the name bytes (deflated in compressed mode), the data
 * offset and the data length. createTableFromBigFileItem must run before writeTableToStream, since
 * it sizes the header and assigns each item's absolute data offset. readTableFromStream rebuilds
 * the arrays plus a name-to-index map that the lookup getters use.
 */
package SSS.bigfile;

import SSS.Managers.FileManager;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.Deflater;

public class BigFileTable {
	
	Integer m_tableLen;
	Integer m_numEntry;
	
	Integer[] m_nameLenght;
	String[] m_name;
	ByteBuffer[] m_nameCompressed;
	Integer[] m_dataOffset;
	Integer[] m_dataLenght;
	/**
	 * Filled only by readTableFromStream, so getEntryId works only on a table read from a stream.
	 */
	HashMap<String, Integer> m_resourceNameToEntryId = null;
	
	boolean m_bCompressed = false;
	Deflater m_compresser;
	public BigFileTable(boolean _bCompressed){
		m_bCompressed = _bCompressed;
		if(_bCompressed)
			m_compresser = new Deflater();
	}
	
	public void createTableFromBigFileItem(ArrayList<BigFileItem> _items){
		m_numEntry = _items.size();
		m_nameLenght = new Integer[m_numEntry];
		if(m_bCompressed){
			m_nameCompressed = new ByteBuffer[m_numEntry];
			m_dataOffset = new Integer[m_numEntry];
			m_dataLenght = new Integer[m_numEntry];
		}
		else{
			m_name = new String[m_numEntry];
			m_dataOffset = new Integer[m_numEntry];
			m_dataLenght = new Integer[m_numEntry];
		}
		
		// Header size is 4 for the count plus 12 + name bytes per entry (length int, name, offset
		// int, data length int). Example: names of 5 and 7 bytes give 4 + 8 + 13 + 15 = 40, so the
		// first data starts at offset 40.
		int IntegerLength=4;
		int offset = 0 ;
		//- NumEntries
		offset+= IntegerLength;
		//- Lenght of each entry
		offset += m_nameLenght.length * IntegerLength;
		int i = 0;
		//CALCULATE THE OFFSET TO DATA DATA WE NEED TO ALLOC TABLE
		for(BigFileItem bfItem:_items){
			if(m_bCompressed){				
				//- NAME OF FILE
				String stuffToCompress = bfItem.EntryName();				
				// Output is sized to twice the name's char count; deflate returns how many bytes
				// it wrote, and only that count is recorded.
				byte[] output = new byte[stuffToCompress.length()*2];
				Deflater compresser = new Deflater();
				compresser.setInput(stuffToCompress.getBytes());
				compresser.finish();
				int compressedDataLength = compresser.deflate(output);
				
				m_nameCompressed[i] = ByteBuffer.wrap(output);
				m_nameLenght[i] = compressedDataLength;				
				offset+=m_nameLenght[i]+IntegerLength;	//- BYTE NAME
				
				//- DATA LENGTH
				m_dataLenght[i] = bfItem.Length();	
				
			}
			else{
				//- NAME OF FILE
				m_name[i] = bfItem.EntryName();
				// Uses the same default-charset encoding that writeTableToStream writes, so the
				// computed header size matches the bytes written.
				m_nameLenght[i] = m_name[i].getBytes().length;
				offset+=m_nameLenght[i]+IntegerLength; //- BYTE NAME
				
				//- DATA LENGTH
				m_dataLenght[i] = bfItem.Length();	
			}
			//- DATA OFFSET
			offset += IntegerLength;
			
			
			i++;
		}
		
		//STORE THE OFFSET OF START OF EACH ITEM
		i=0;
		// Offsets are absolute from the start of the file; each item begins where the previous one
		// ends, for example 40, then 40 plus the first length.
		for(BigFileItem bfItem:_items){
			if(m_bCompressed){
				m_dataOffset[i] = offset;				
			}
			else{
				m_dataOffset[i] = offset;				
			}
			bfItem.Offset(offset);
			offset+= bfItem.Length();
			i++;
		}
		
	}
	
	public void writeTableToStream(DataOutputStream os) throws IOException{
		
		os.writeInt(m_numEntry);
		//Write the lenght of entry name
		
		for(int i=0;i<m_numEntry;i++){
			if(m_bCompressed){		
				os.writeInt(m_nameLenght[i]);
				byte[] nameCompressed = m_nameCompressed[i].array();
				// Only the first m_nameLenght bytes of the larger deflate output are written.
				os.write(nameCompressed, 0, m_nameLenght[i]);						
				os.writeInt(m_dataOffset[i]);	
				os.writeInt(m_dataLenght[i]);	
				if(m_dataLenght[i]<=0){
					System.out.println("ERROR SIZE on entry "+i);
				}
			}
			else{								
				os.writeInt(m_nameLenght[i]);
				os.write(m_name[i].getBytes());
							
				os.writeInt(m_dataOffset[i]);
				os.writeInt(m_dataLenght[i]);
			}
		}		
	}
	
	/**
	 * Splits value into four bytes, most significant first, the same order
	 * DataOutputStream.writeInt uses.
	 */
	protected void intToByteArray(int value, byte[] array) {
	    array[0] = (byte) (value >>> 24);
	    array[1] = (byte) (value >>> 16);
	    array[2] = (byte) (value >>> 8);
	    array[3] = (byte) (value >>> 0);
	}
	
	/**
	 * b[0] is left unmasked so its sign becomes the sign of the result, while the other bytes are
	 * masked to stop sign extension; for example, 00 00 01 2C gives 300.
	 */
	int byteArrayToInt(byte [] b) {
	    return (b[0] << 24)
	            + ((b[1] & 0xFF) << 16)
	            + ((b[2] & 0xFF) << 8)
	            + (b[3] & 0xFF);
	}
	
	public void readTableFromStream(BufferedInputStream is) throws IOException{
		byte[] intArray = new byte[4];
		int offset = 0;
		offset+= is.read(intArray);
		m_numEntry = byteArrayToInt(intArray);
		m_nameLenght = new Integer[m_numEntry];
		if(m_bCompressed){
			m_name = new String[m_numEntry];
			m_dataOffset = new Integer[m_numEntry];
			m_dataLenght = new Integer[m_numEntry];
		}
		else{
			m_name = new String[m_numEntry];
			m_dataOffset = new Integer[m_numEntry];
			m_dataLenght = new Integer[m_numEntry];
		}
		
		m_resourceNameToEntryId = new HashMap<String, Integer>(m_numEntry);
		for(int i=0;i<m_numEntry;i++){
			offset+= is.read(intArray);
			m_nameLenght[i] = byteArrayToInt(intArray);
			byte[] stringByte = new byte[m_nameLenght[i]];
			offset+= is.read(stringByte);
			if(m_bCompressed){
				// Compressed names are inflated through FileManager before decoding with the
				// default charset.
				byte[] nameBytes = FileManager.Instance().decompressData(stringByte);			
				m_name[i] =new String(nameBytes);
				
				offset+= is.read(intArray);
				m_dataOffset[i] = byteArrayToInt(intArray);
				offset+= is.read(intArray);
				m_dataLenght[i] = byteArrayToInt(intArray);
			}
			else{			
				m_name[i] = new String(stringByte);
				offset+= is.read(intArray);
				m_dataOffset[i] = byteArrayToInt(intArray);
				offset+= is.read(intArray);
				m_dataLenght[i] = byteArrayToInt(intArray);
			}
			// A repeated name maps to its last index.
			m_resourceNameToEntryId.put(m_name[i], i);
			
		}
	}	
	
	public int getEntryId(String _resourceName){
		if(m_resourceNameToEntryId.containsKey(_resourceName)){
			return m_resourceNameToEntryId.get(_resourceName).intValue();
		}
		// -1 marks an unknown name; BigFile checks for it before indexing the offset and length
		// arrays.
		return -1;
	}
	
	public int getOffset(int entryId){
		return m_dataOffset[entryId];
	}
	
	public int getLenght(int entryId){
		return m_dataLenght[entryId];
	}
	
}
