/*
 * Packs a directory tree into one archive file and later serves single entries from it as
 * in-memory streams. build walks the tree through fillItems and the two filters, has BigFileTable
 * lay out a header of names, offsets and lengths, then appends each BigFileItem's bytes in that
 * same order. load must run before getResourceStream: it buffers the whole archive, parses the
 * header and rewinds to byte 0, so each lookup can reset and skip to the entry's absolute offset.
 * In compressed mode, names and some entry types are deflated, and the archive name gets a "tm"
 * suffix.
 */
package SSS.bigfile;

import SSS.Managers.FileManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.Deflater;

public class BigFile {
	
	String m_path;
	String m_name;
	BigFileTable m_bfTable;
	
	BufferedInputStream m_buffer;

	/**
	 * Set only after load has parsed the table; until then getResourceStream returns null.
	 */
	boolean m_bLoaded = false;

	boolean m_bCompressed = false;

	// BUFFER TEMPORAIRE AFIN D'EVITER DES ALOCATIONS MEMOIRES
	byte[] m_tmpBuffer = null;
	int m_tmpBufferSize = 0; // UTILISE POUR COMPARER LA TAILLE DU BUFFER SI BESOIN
	Deflater m_compresser = new Deflater();
	
	/**
	 * When non-null, files in directories named level are kept only if their file name is listed;
	 * null keeps them all.
	 */
	ArrayList<String> m_levelsAutorizedList = null;

	public BigFile(String path, String name, boolean _bCompressed) {
		m_path = path;
		m_name = name;
		m_bCompressed = _bCompressed;
		if(m_bCompressed)
			m_name += "tm";
		m_bfTable = new BigFileTable(m_bCompressed);
	}

	public void load() throws IOException {

		File file = new File(m_path + m_name);
		// The buffer is sized to the whole file and marked with the largest read limit, so reset
		// can always return to byte 0.
		m_buffer = new BufferedInputStream(new FileInputStream(m_path + m_name), (int) file.length());
		m_buffer.mark(Integer.MAX_VALUE);
		m_bfTable.readTableFromStream(m_buffer);
		// Rewinds because stored offsets count from the first byte of the file, header included.
		m_buffer.reset();

		m_bLoaded = true;

	}

	public ByteArrayInputStream getResourceStream(String resourceName) {

		if (m_bLoaded) {
			int entryId = m_bfTable.getEntryId(resourceName);
			if (entryId > -1) {
				try {
					int offset = m_bfTable.getOffset(entryId);
					int length = m_bfTable.getLenght(entryId);

					// Grows the shared buffer when needed; the uncompressed result wraps this
					// buffer directly, so its bytes last only until the next call overwrites them.
					_checkTmpBuffer(length);

					m_buffer.reset(); // TODO probably can be avoid
					int actuallySkiped = 0;
					// skip may move fewer bytes than asked, so it loops until the whole offset is
					// consumed.
					while (offset > 0) {
						actuallySkiped = (int) m_buffer.skip(offset);
						offset -= actuallySkiped; // actuallySkiped can't be
													// negative
					}

					m_buffer.read(m_tmpBuffer, 0, length);
					m_buffer.reset();
					if (m_bCompressed && IsFilenameCompressible(resourceName)){
						byte[] uncompressed = FileManager.Instance().decompressData(m_tmpBuffer);
												
						
						return new ByteArrayInputStream(uncompressed, 0, uncompressed.length );								
					}
					else
						return new ByteArrayInputStream(m_tmpBuffer, 0, length);
				} catch (Exception e) {
					// A read or decompression failure is printed and reported as null, the same
					// result as an unknown name.
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Reallocates only when length exceeds the current size, so the buffer never shrinks; for
	 * example, 100 then 40 keeps the 100-byte array.
	 */
	void _checkTmpBuffer(int length) {
		if (length > m_tmpBufferSize) {
			m_tmpBuffer = new byte[length];
			m_tmpBufferSize = length;
		}
	}

	// ============================
	// ===========BUILD============
	// ============================

	public void setLevelsAutorizedList(ArrayList<String> _list){
		m_levelsAutorizedList = _list;		
	}
	
	public void build(String rootPath, String rootDir) {
		String originalRootPath = rootPath;
		// Example: rootPath "C:/data/" and rootDir "res" scan C:/data/res/, and a file at
		// level/a.xml under it becomes entry "res/level/a.xml", since only originalRootPath is
		// stripped.
		rootPath += rootDir + "/";
		
		ArrayList<BigFileItem> m_items = new ArrayList<BigFileItem>(200);
		File root = new File(rootPath);

		fillItems(root, m_items, originalRootPath);
		m_bfTable.createTableFromBigFileItem(m_items);

		try {
			// Writes to m_name alone, resolved against the working directory; table first, then
			// item data in list order, so the precomputed offsets line up.
			DataOutputStream os = new DataOutputStream(new FileOutputStream(m_name));
			m_bfTable.writeTableToStream(os);
			for (BigFileItem bfItem : m_items) {
				_writeBfItemToStream(os, bfItem);
			}
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	void _writeBfItemToStream(DataOutputStream os, BigFileItem bfItem) throws IOException {
		if (!bfItem.writeToStream(os)) {
			System.out.println("ERROR PARSING BF ITEM " + bfItem.EntryName());
		}

	}

	FileFilter fileFilter = new FileFilter() {
		public boolean accept(File file) {
			if (!file.isFile())
				return false;
			String name=file.getName();
			int dotPos = name.lastIndexOf(".");
			String extension = dotPos >= 0 ? name.substring(dotPos) : "";
			boolean valid = 	(!name.startsWith("-")) &&
								(!name.contains("--")) &&
								(!name.startsWith("Copie")) &&
								(!name.startsWith("Copy")) &&
								(!extension.equals(".db")) &&
								(!extension.equals(".bak"));
			
			// Ogg files above 153600 bytes (150 KiB) are rejected.
			if(file.length() >153600 && extension.equals(".ogg"))valid=false;
			
			if(m_levelsAutorizedList!=null){
				File dir=file.getParentFile();
				if(dir.isDirectory()){
					if(dir.getName().equals("level")){
						if(!m_levelsAutorizedList.contains(name)) valid = false;
					}
				}
			}
			if(!valid)System.out.println("@@ Discared file: "+name);
			
			return valid;
		}
	};

	FileFilter directoryFilter = new FileFilter() {
		public boolean accept(File file) {
			if (!file.isDirectory())
				return false;
			String name=file.getName();
			boolean valid = (!name.contains("backup")) && (!name.startsWith("_"));
			if(!valid)System.out.println("## Discared DIR: "+name);
			return valid;
		}
	};

	void fillItems(File rootdir, ArrayList<BigFileItem> _items, String rootPath) {
		
		for (File file : rootdir.listFiles(fileFilter)) {
			// Backslashes become slashes so removing rootPath matches, which requires rootPath to
			// use forward slashes too.
			String name = file.getAbsolutePath().replace('\\', '/');
			String entryName = name.replace(rootPath, "");
			System.out.println("++ " + entryName);
			_items.add(new BigFileItem(name, entryName, m_bCompressed));
		}
		// A directory's files come before its subdirectories, giving a depth-first order that both
		// the table and the data section follow.
		for (File dir : rootdir.listFiles(directoryFilter)) {
			fillItems(dir, _items, rootPath);
		}

	}

	/**
	 * The compression flag alone is not enough: only these four extensions are deflated, both when
	 * building and when reading.
	 */
	public static boolean IsFilenameCompressible(String filename) {
		if (filename.endsWith(".xml") || filename.endsWith(".jsb") || filename.endsWith(".jgs") || filename.endsWith(".spritefont")){
			return true;
		}		
		return false;
	}

}
