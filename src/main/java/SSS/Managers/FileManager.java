/*
 * Resolves the game's relative paths against a data root and does all disk, archive and network
 * input/output on top of that one rule. Every path goes through _file, then through _read/_write
 * or the listing helper _children, which turn I/O failures into null, false or an empty array
 * instead of exceptions. Archives, compression and encryption stack on each other: encrypt runs
 * compressData and then _xorKeyStream, and decrypt undoes them in reverse order. Community calls
 * all go through _request, and Workshop calls go through the game API. The single instance holds
 * no state of its own beyond constants.
 */
package SSS.Managers;

import SSS.API.GameAPI;
import SSS.API.GameAPIManager;
import SSS.Util.LevelItem;
import SSS.Util.Utility;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileSystemView;

import precompiler.MACRO;

// Files of the game data root: text and bytes (optionally encrypted), folders, listings, .btm/.btmlang zip archives
// Paths like "/Community/x", "Community/x" or "config/x" are relative to the data root: the working directory,
// or the home data folder when MACRO.USE_EXTERNAL_GAMEDATA_FOLDER; a root "." means the working directory (files shipped with the game)
public class FileManager
{
	/**
	 * Used for every text conversion in both directions, so plain and encrypted files round-trip
	 * to the same characters.
	 */
	static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Resolved once against the working directory and once against the home data root when the
	 * saves are moved.
	 */
	static final String SaveFolderName = "Blocks That Matter Save";

	protected static FileManager m_Instance = null;

	/**
	 * Created on the first call; each later call returns the same object.
	 */
	public static FileManager Instance()
	{
		if (m_Instance == null)
			m_Instance = new FileManager();
		return m_Instance;
	}

	/**
	 * Protected so code outside the package gets the object only through Instance(), while
	 * subclasses can still build one.
	 */
	protected FileManager()
	{
	}

	// ------------------------------------------------------------
	// paths and home folder
	// ------------------------------------------------------------
	protected File _file(String _rootOrNull, String _path)
	{
		// Dropping one leading slash makes "/Community/x" and "Community/x" the same path;
		// otherwise new File("/Community/x") would be absolute on Unix and skip the root.
		String path = _path.startsWith("/") ? _path.substring(1) : _path;
		File file = new File(path);
		// Absolute paths, such as temp files or user-picked files, are used as given and ignore
		// any root.
		if (file.isAbsolute())
			return file;
		// An explicit root wins over the MACRO setting, so "." reaches the shipped files even when
		// the data lives in the home folder.
		if (_rootOrNull != null)
			return new File(_rootOrNull, path);
		return MACRO.USE_EXTERNAL_GAMEDATA_FOLDER ? new File(getRootHomePath(), path) : file;
	}

	protected File _file(String _path)
	{
		return _file(null, _path);
	}

	// the user's documents folder (as StorageHelper finds it) + the game data folder name
	public String getRootHomePath()
	{
		// Java's File accepts "/" as a separator on every platform, so the plain concatenation
		// also works on Windows.
		return FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath() + "/" + MACRO.ROOT_DATA_GAME_DIR_NAME;
	}

	public void checkHomeFolderPresence(String _folderName)
	{
		// mkdirs also creates the data root itself if needed, and does nothing when the folder
		// already exists.
		new File(getRootHomePath(), _folderName).mkdirs();
	}

	// the data folder of an older version takes the new name, unless that one exists already
	public void renameHome(String _oldName, String _newName)
	{
		File home = FileSystemView.getFileSystemView().getDefaultDirectory();
		File oldDir = new File(home, _oldName);
		File newDir = new File(home, _newName);
		// An existing new folder is left alone, so data already there is never overwritten; a
		// failed rename is not reported.
		if (oldDir.isDirectory() && !newDir.exists())
			oldDir.renameTo(newDir);
	}

	// the saves of the working directory go along to the home data folder the first time it is used
	public void changeSaveFileFromLocalToHomeDir()
	{
		File localSave = new File(SaveFolderName);
		File homeSave = new File(getRootHomePath(), SaveFolderName);
		// The folder is copied, not moved, so the local saves stay. Once the home copy exists this
		// never runs again.
		if (localSave.isDirectory() && !homeSave.exists())
			_copyDirectory(localSave, homeSave);
	}

	// ------------------------------------------------------------
	// file content
	// ------------------------------------------------------------
	protected byte[] _read(File _file)
	{
		// isFile is false for a missing path and for a directory, so both give null instead of an
		// exception.
		if (!_file.isFile())
			return null;
		try
		{
			return Files.readAllBytes(_file.toPath());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	protected boolean _write(File _file, byte[] _data)
	{
		// Refusing null means a failed conversion writes nothing rather than creating an empty
		// file.
		if (_data == null)
			return false;
		try
		{
			File parent = _file.getParentFile();
			// A bare relative name has no parent, so there is nothing to create.
			if (parent != null)
				parent.mkdirs();
			// Creates or truncates the file; a directory standing at that path throws, and the
			// method returns false.
			Files.write(_file.toPath(), _data);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// null when the file is missing (or does not decrypt)
	public String getTextFileContent(String _path, boolean _bDecrypt)
	{
		byte[] data = _read(_file(_path));
		if (data == null)
			return null;
		// Without decryption, the bytes are read as UTF-8 as they are.
		return _bDecrypt ? decrypt(data) : new String(data, UTF8);
	}

	public byte[] getTextFileContentByte(String _path, boolean _bDecrypt)
	{
		return getFileContentByte(_file(_path), _bDecrypt);
	}

	public byte[] getFileContentByte(File _file, boolean _bDecrypt)
	{
		byte[] data = _read(_file);
		if (data == null || !_bDecrypt)
			return data;
		// Re-encodes the decrypted text so callers get the plain UTF-8 bytes, never the stored
		// ones.
		String text = decrypt(data);
		return text != null ? text.getBytes(UTF8) : null;
	}

	// creates the missing folders of the path
	public boolean writeTextFileContent(String _path, boolean _bEncrypt, String _content)
	{
		return _write(_file(_path), _bEncrypt ? encrypt(_content) : _content.getBytes(UTF8));
	}

	public void writeTextFileContentByte(String _path, boolean _bEncrypt, byte[] _content)
	{
		// _content is decoded as UTF-8 before encryption, so it must be UTF-8 text; other bytes
		// would not survive the round trip.
		_write(_file(_path), _bEncrypt ? encrypt(new String(_content, UTF8)) : _content);
	}

	public ByteArrayInputStream getStreamItem(String _path)
	{
		byte[] data = _read(_file(_path));
		// The whole file is held in memory.
		return data != null ? new ByteArrayInputStream(data) : null;
	}

	// a temporary copy of the stream; named _nameOrNull when given, callers check that name
	public File ByteArrayInputStreamToFile(ByteArrayInputStream _stream, String _nameOrNull)
	{
		if (_stream == null)
			return null;
		try
		{
			File file = null;
			// A named copy gets its own fresh temp folder, so the exact name can be used without
			// clashing with other copies.
			if (_nameOrNull != null)
			{
				File dir = Files.createTempDirectory("btm").toFile();
				// Files are deleted at exit in the reverse order they were registered, so the file
				// registered below goes first and the then-empty folder can be removed.
				dir.deleteOnExit();
				file = new File(dir, _nameOrNull);
			}
			else
			{
				// With a null suffix the temp file gets ".tmp" and a random name.
				file = File.createTempFile("btm", null);
			}
			file.deleteOnExit();
			// Consumes the stream, so it is left at its end.
			Files.write(file.toPath(), _stream.readAllBytes());
			return file;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public FileInputStream ByteArrayInputStreamToFileInputStream(ByteArrayInputStream _stream)
	{
		File file = ByteArrayInputStreamToFile(_stream, null);
		try
		{
			// The temp copy stays on disk until the program exits, even after this stream is
			// closed.
			return file != null ? new FileInputStream(file) : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public File GetFile(String _rootOrNull, String _dir, String _name)
	{
		// Only _dir is resolved against the root; _name is appended as given.
		return new File(_file(_rootOrNull, _dir), _name);
	}

	// null when the file is missing
	public FileInputStream fileStream(String _rootOrNull, String _dir, String _name)
	{
		File file = GetFile(_rootOrNull, _dir, _name);
		try
		{
			return file.isFile() ? new FileInputStream(file) : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public boolean fileExists(String _path)
	{
		return _file(_path).exists();
	}

	public boolean fileExists(String _dir, String _name)
	{
		// With no root, the home or working-directory rule of _file applies.
		return GetFile(null, _dir, _name).exists();
	}

	public boolean fileExists(String _rootOrNull, String _dir, String _name)
	{
		return GetFile(_rootOrNull, _dir, _name).exists();
	}

	public boolean isImageSizeValid(String _png, int _width, int _height)
	{
		try
		{
			// A missing file throws and gives false; an unknown format makes ImageIO return null,
			// which also gives false.
			BufferedImage image = ImageIO.read(_file(_png));
			return image != null && image.getWidth() == _width && image.getHeight() == _height;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	// ------------------------------------------------------------
	// listings
	// ------------------------------------------------------------
	protected File[] _children(File _folder)
	{
		// listFiles gives null for a missing path, a non-folder or an I/O error; the empty array
		// lets callers loop over nothing.
		File[] files = _folder.listFiles();
		if (files == null)
			return new File[0];
		// Sorting by path makes listings and zip entry order repeatable; it is case-sensitive on
		// Unix and case-insensitive on Windows.
		Arrays.sort(files);
		return files;
	}

	public ArrayList<String> listDirectoryNames(String _dir, String _rootOrNull)
	{
		ArrayList<String> names = new ArrayList<String>();
		// Only direct child folders are listed, without recursion.
		for (File f : _children(_file(_rootOrNull, _dir)))
		{
			if (f.isDirectory())
				names.add(f.getName());
		}
		return names;
	}

	public ArrayList<File> listFiles(String _dir, String _rootOrNull, String _extOrNull)
	{
		return listFiles(_dir, null, _extOrNull, _rootOrNull);
	}

	// the files of _absoluteDirOrNull when given, else of _dir in the root
	public ArrayList<File> listFiles(String _dirOrNull, String _absoluteDirOrNull, String _extOrNull, String _rootOrNull)
	{
		File folder = _absoluteDirOrNull != null ? new File(_absoluteDirOrNull) : _file(_rootOrNull, _dirOrNull);
		ArrayList<File> files = new ArrayList<File>();
		for (File f : _children(folder))
		{
			// The extension test is case-sensitive: ".BTM" does not match ".btm".
			if (f.isFile() && (_extOrNull == null || f.getName().endsWith(_extOrNull)))
				files.add(f);
		}
		return files;
	}

	// level archives "<name><sep>...<ext>" with their date
	public ArrayList<LevelItem> listFilesLevelItem(String _dir, String _separator, String _ext)
	{
		ArrayList<LevelItem> items = new ArrayList<LevelItem>();
		for (File f : listFiles(_dir, null, _ext))
		{
			if (f.getName().contains(_separator))
				items.add(new LevelItem(f.getName(), f.lastModified()));
		}
		return items;
	}

	// level folders "<name><sep>..." with their date
	public ArrayList<LevelItem> listDirectoriesLevelItem(String _dir, String _separator)
	{
		ArrayList<LevelItem> items = new ArrayList<LevelItem>();
		// Resolved with no root, so the MACRO setting decides the folder.
		for (File f : _children(_file(_dir)))
		{
			if (f.isDirectory() && f.getName().contains(_separator))
				items.add(new LevelItem(f.getName(), f.lastModified()));
		}
		return items;
	}

	// ------------------------------------------------------------
	// folders
	// ------------------------------------------------------------
	public void createFolder(String _folder)
	{
		_file(_folder).mkdirs();
	}

	public void createLevelEditDir(String _folder)
	{
		createFolder(_folder);
	}

	public void deleteFolder(String _folder)
	{
		_delete(_file(_folder));
	}

	protected void _delete(File _file)
	{
		// Children go first because File.delete fails on a non-empty directory. A missing path is
		// skipped silently.
		if (_file.isDirectory())
		{
			for (File f : _children(_file))
				_delete(f);
		}
		_file.delete();
	}

	public boolean deleteFile(String _path)
	{
		return deleteFile(_file(_path));
	}

	public boolean deleteFile(File _file)
	{
		// A folder or a missing path gives false without deleting anything.
		return _file.isFile() && _file.delete();
	}

	// copies the content of _src into _dst
	public boolean copyDirectory(String _src, String _dst)
	{
		return _copyDirectory(_file(_src), _file(_dst));
	}

	protected boolean _copyDirectory(File _src, File _dst)
	{
		if (!_src.isDirectory())
			return false;
		// Created before the loop, so an empty source still gives an empty destination.
		_dst.mkdirs();
		try
		{
			for (File f : _children(_src))
			{
				File target = new File(_dst, f.getName());
				if (f.isDirectory())
				{
					// The first failure stops the copy and leaves the files copied so far.
					if (!_copyDirectory(f, target))
						return false;
				}
				else
				{
					// Files with the same name are replaced; other files already in the
					// destination stay, so copying into an existing folder merges the two.
					Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	// a byte copy: an encrypted file stays encrypted
	public void copyFile(String _name, String _srcDir, String _dstDir, boolean _bEncrypted)
	{
		File dst = GetFile(null, _dstDir, _name);
		// GetFile always builds the file under a parent, so getParentFile is not null here.
		dst.getParentFile().mkdirs();
		try
		{
			// Failures are only printed; the caller gets no result.
			Files.copy(GetFile(null, _srcDir, _name).toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// false when _dst exists and may not be overwritten
	public boolean duplicateDirectory(String _src, String _dst, boolean _bFailIfExists)
	{
		// Without the flag, an existing destination is merged into, not replaced.
		if (_bFailIfExists && _file(_dst).exists())
			return false;
		return copyDirectory(_src, _dst);
	}

	public void renameFileOrFolder(String _old, String _new)
	{
		// The rename result is ignored, so a failed rename passes unnoticed.
		_file(_old).renameTo(_file(_new));
	}

	// ------------------------------------------------------------
	// zip archives (.btm levels, .btmlang languages): entries are the paths inside the zipped folder
	// ------------------------------------------------------------
	public boolean zipFolder(String _folder)
	{
		return zipFolder(_folder, ".btm");
	}

	// writes <folder><ext> beside the folder
	public boolean zipFolder(String _folder, String _ext)
	{
		File folder = _file(_folder);
		if (!folder.isDirectory())
			return false;
		// Example: "Levels/abc/" becomes "Levels/abc", so the archive is "Levels/abc.btm" beside
		// the folder and not "Levels/abc/.btm" inside it.
		String path = _folder.endsWith("/") ? _folder.substring(0, _folder.length() - 1) : _folder;
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(_file(path + _ext))))
		{
			// The empty prefix makes entry names start below the folder, without the folder's own
			// name. Folders get no entries of their own, so an empty folder is not kept.
			_zip(zip, folder, "");
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	protected void _zip(ZipOutputStream _zip, File _folder, String _prefix) throws IOException
	{
		for (File f : _children(_folder))
		{
			if (f.isDirectory())
			{
				_zip(_zip, f, _prefix + f.getName() + "/");
			}
			else
			{
				// Entry names always use "/" between parts, whatever the platform's separator.
				_zip.putNextEntry(new ZipEntry(_prefix + f.getName()));
				_zip.write(Files.readAllBytes(f.toPath()));
				_zip.closeEntry();
			}
		}
	}

	protected byte[] _readZipEntry(String _archive, String _entry)
	{
		// Gives null for a missing archive, a missing entry or any read error.
		File file = _file(_archive);
		if (!file.isFile())
			return null;
		try (ZipFile zip = new ZipFile(file))
		{
			// The name must match exactly, with "/" separators.
			ZipEntry entry = zip.getEntry(_entry);
			if (entry == null)
				return null;
			try (InputStream is = zip.getInputStream(entry))
			{
				return is.readAllBytes();
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}

	// the entry, else the compressed entry (a packaged level's "<name>.xml.dat", see compressData) uncompressed; null if neither
	public ByteArrayInputStream getZipArchiveStreamItem(String _archive, String _entry, String _compressedEntryOrNull)
	{
		byte[] data = _readZipEntry(_archive, _entry);
		// The compressed entry is tried only when the plain one is absent.
		if (data == null && _compressedEntryOrNull != null)
		{
			byte[] compressed = _readZipEntry(_archive, _compressedEntryOrNull);
			// A corrupt compressed entry gives null, the same as a missing one.
			data = compressed != null ? decompressData(compressed) : null;
		}
		return data != null ? new ByteArrayInputStream(data) : null;
	}

	// with an entry: its text (null if absent); without: the name of the first entry ending with _extOrNull
	public String getZipArchiveStringItem(String _archive, String _entryOrNull, String _extOrNull)
	{
		if (_entryOrNull != null)
		{
			byte[] data = _readZipEntry(_archive, _entryOrNull);
			return data != null ? new String(data, UTF8) : null;
		}
		File file = _file(_archive);
		if (!file.isFile())
			return null;
		try (ZipFile zip = new ZipFile(file))
		{
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements())
			{
				String name = entries.nextElement().getName();
				// Entries come in archive order; for archives written by zipFolder that is the
				// sorted file order.
				if (name.endsWith(_extOrNull))
					return name;
			}
		}
		catch (IOException e)
		{
		}
		return null;
	}

	// reads every entry, so a truncated or corrupted download fails its CRC check
	public boolean checkArchiveOpens(String _dir, String _name)
	{
		// Resolved without a root.
		try (ZipFile zip = new ZipFile(GetFile(null, _dir, _name)))
		{
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements())
			{
				try (InputStream is = zip.getInputStream(entries.nextElement()))
				{
					// Reading each entry to its end makes an unreadable entry throw, so the method
					// returns false.
					is.readAllBytes();
				}
			}
			// An archive with no entries also counts as failed.
			return zip.size() > 0;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	// ------------------------------------------------------------
	// compression and encryption
	// ------------------------------------------------------------
	public byte[] compressData(byte[] _data)
	{
		// Default level, zlib format with header, which is what decompressData's Inflater expects.
		Deflater deflater = new Deflater();
		deflater.setInput(_data);
		deflater.finish();
		// Only a starting capacity; the stream grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(_data.length / 2 + 16);
		byte[] buffer = new byte[4096];
		while (!deflater.finished())
		{
			// finish() marks the end of input; deflate may fill less than a whole buffer, so only
			// the returned count is copied.
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		// Frees the native memory at once instead of waiting for the garbage collector.
		deflater.end();
		return out.toByteArray();
	}

	// null when the data is not a complete zlib stream
	public byte[] decompressData(byte[] _data)
	{
		Inflater inflater = new Inflater();
		inflater.setInput(_data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(_data.length * 3 + 16);
		byte[] buffer = new byte[4096];
		try
		{
			while (!inflater.finished())
			{
				int count = inflater.inflate(buffer);
				// No output while the inflater wants more input or a preset dictionary means the
				// stream ended early or cannot be read; returning null avoids looping forever on
				// truncated data.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					return null;
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
		catch (DataFormatException e)
		{
			return null;
		}
		finally
		{
			// Runs on every exit path, including the early null returns.
			inflater.end();
		}
	}

	// this port's own reversible scheme (saves, level editor files): the UTF-8 text deflated, then XORed with a fixed key stream
	public byte[] encrypt(String _text)
	{
		// Compresses first, then XORs, so decrypt must XOR first and inflate second.
		byte[] data = compressData(_text.getBytes(UTF8));
		_xorKeyStream(data);
		return data;
	}

	// null when the data was not written by encrypt
	public String decrypt(byte[] _data)
	{
		if (_data == null)
			return null;
		// Cloned because _xorKeyStream works in place and the caller's array must stay as read.
		byte[] data = _data.clone();
		_xorKeyStream(data);
		// Data not made by encrypt normally fails the zlib check here and gives null.
		byte[] text = decompressData(data);
		return text != null ? new String(text, UTF8) : null;
	}

	protected void _xorKeyStream(byte[] _data)
	{
		// The stream always starts from the same key, so each byte's mask depends only on its
		// position; XORing twice restores the data, and encrypt and decrypt share this one method.
		int key = 0x42544D31;
		for (int i = 0; i < _data.length; i++)
		{
			// int overflow wraps modulo 2^32, which Java defines, so the sequence is the same on
			// every machine.
			key = key * 1103515245 + 12345;
			// The unsigned shift and the byte cast keep bits 16 to 23 of the key as the mask.
			_data[i] ^= (byte)(key >>> 16);
		}
	}

	// ------------------------------------------------------------
	// comma separated values (the local lists of finished community levels)
	// ------------------------------------------------------------
	public void readCommaSeparatedValue(String _path, ArrayList<String> _out, boolean _bClearFirst)
	{
		// Without clearing, values are appended and duplicates are kept.
		if (_bClearFirst)
			_out.clear();
		// A missing file leaves the list as it is.
		String content = getTextFileContent(_path, false);
		if (content == null)
			return;
		// Values cannot contain commas. Blank items, such as from ",a,,b," or an empty file, are
		// skipped.
		for (String value : content.split(","))
		{
			value = value.trim();
			if (value.length() > 0)
				_out.add(value);
		}
	}

	public void writeCommaSeparatedValue(String _path, ArrayList<String> _values)
	{
		// Example: ["a","b"] is written as "a,b"; an empty list writes an empty file.
		writeTextFileContent(_path, false, String.join(",", _values));
	}

	// ------------------------------------------------------------
	// network
	// ------------------------------------------------------------
	public void openUrl(String _url)
	{
		System.out.println("Open URL: " + _url);
		try
		{
			// With no desktop or no browser action, nothing opens and only the line above is
			// printed.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(_url));
		}
		catch (Exception e)
		{
			System.out.println("Cannot open " + _url + ": " + e.getMessage());
		}
	}

	// ------------------------------------------------------------
	// community server: each call is an HTTP request to the base address of the setting community.url
	// (default this machine); an unreachable server answers as a missing one: null, false, nothing done
	// ------------------------------------------------------------
	public static String CommunityUrl()
	{
		String url = System.getProperty("community.url", "http://localhost:8642/");
		return url.endsWith("/") ? url : url + "/";
	}

	// the answer's bytes, null on any failure; _body is sent with _method when given
	protected byte[] _request(String _url, String _method, byte[] _body)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(_url).openConnection();
			// Milliseconds: 3 s to connect, 10 s to read.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod(_method);
			// Output is switched on only for a body; without one, the request has no body.
			if (_body != null)
			{
				connection.setDoOutput(true);
				try (OutputStream os = connection.getOutputStream())
				{
					os.write(_body);
				}
			}
			// Any status other than 200 gives null; error statuses do not throw here.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			try (InputStream is = connection.getInputStream())
			{
				return is.readAllBytes();
			}
		}
		catch (IOException e)
		{
			System.out.println("Community server: " + _url + " failed (" + e.getMessage() + ")");
			return null;
		}
	}

	protected String _get(String _url)
	{
		byte[] answer = _request(_url, "GET", null);
		return answer == null ? null : new String(answer, UTF8);
	}

	protected static String _encode(String _value)
	{
		// URLEncoder uses "+" for spaces, which in a path is a literal plus, so spaces become %20
		// instead. Example: "My Level.btm" becomes "My%20Level.btm". A literal "+" was already
		// turned into %2B, so only spaces change.
		return URLEncoder.encode(_value, UTF8).replace("+", "%20");
	}

	public String phpCall(String _script, String _query)
	{
		// _query must already be encoded and be empty or start with "?". Example: ("thumbsLevel",
		// "?name=x") gives base + "thumbsLevel.php?name=x".
		return _get(CommunityUrl() + _script + ".php" + _query);
	}

	public String listGroupMember(String _url)
	{
		// _url is a full address, not a path relative to the community base.
		return _get(_url);
	}

	public boolean downloadFileFromURL(String _file, String _destDir, boolean _bApproval)
	{
		// Only a bare file name passes: "a/b.btm" has the name "b.btm" and is refused, as are "."
		// and "..", so the file lands directly in _destDir.
		if (!new File(_file).getName().equals(_file) || _file.equals("..") || _file.equals("."))
			return false;
		byte[] data = _request(CommunityUrl() + "levels/" + _encode(_file), "GET", null);
		if (data == null)
			return false;
		_write(_file(_destDir + "/" + _file), data);
		return true;
	}

	public boolean uploadFileToFTP(String _file, boolean _bApproval)
	{
		File file = _file(_file);
		byte[] data = _read(file);
		// Uploaded under its bare file name, whatever folder it came from.
		return data != null && _request(CommunityUrl() + "levels/" + _encode(file.getName()), "PUT", data) != null;
	}

	// the server's "<name>\t<date>" lines: the level archives "<name><sep>...<ext>" become online LevelItems,
	// not up to date when the downloaded copy is older than the server's
	public boolean listPHPFiles(String _script, String _separator, String _ext, ArrayList<LevelItem> _out, Object _unused, boolean _bFeatured, boolean _bAll)
	{
		String listing = phpCall(_script, "");
		if (listing == null)
			return false;
		for (String line : listing.split("\n"))
		{
			String[] fields = line.split("\t");
			// Lines without exactly two tab-separated fields, or with the wrong name shape, are
			// skipped.
			if (fields.length == 2 && fields[0].contains(_separator) && fields[0].endsWith(_ext))
			{
				// The date is compared directly with File.lastModified, so the server must send
				// milliseconds since the epoch.
				LevelItem item = new LevelItem(fields[0], Long.parseLong(fields[1]));
				File local = GetFile(null, "Community/CommunityLevels", fields[0]);
				item.online(true);
				// Example: with no local copy the item is up to date; a local copy modified before
				// the server date makes it not up to date.
				item.upToDate(!local.isFile() || local.lastModified() >= item.Date());
				_out.add(item);
			}
		}
		return true;
	}

	// "<name>|<a>|<b>" lines by level name (without .btm)
	protected HashMap<String, String[]> _levelValues(String _lines)
	{
		HashMap<String, String[]> values = new HashMap<String, String[]>();
		for (String line : _lines.split("\n"))
		{
			// The bar is escaped because split takes a regular expression. A later line with the
			// same name replaces an earlier one.
			String[] fields = line.split("\\|");
			if (fields.length == 3)
				values.put(fields[0], fields);
		}
		return values;
	}

	protected static String _levelKey(LevelItem _item)
	{
		String name = _item.LevelFileName();
		// Example: "abc.btm" gives "abc", the key the server lines use.
		return name.endsWith(".btm") ? name.substring(0, name.length() - 4) : name;
	}

	// custom chest and par of each level, from the server (kept in the local data base) or, offline, from the local data base
	public void listPHPLevelAttribs(ArrayList<LevelItem> _items, String _localDataBase, boolean _bOffline)
	{
		// A successful fetch overwrites the local data base, so later offline calls see the last
		// server answer.
		String lines = _bOffline ? null : phpCall("listLevelAttribs", "");
		if (lines != null)
			writeTextFileContent(_localDataBase, false, lines);
		else
			lines = getTextFileContent(_localDataBase, false);
		if (lines == null)
			return;
		HashMap<String, String[]> attribs = _levelValues(lines);
		for (LevelItem item : _items)
		{
			String[] fields = attribs.get(_levelKey(item));
			if (fields != null)
			{
				// Only "1" or "true" mean a custom chest; any other value means none.
				item.hasCustomChest(fields[1].equals("1") || fields[1].equals("true"));
				item.par(Integer.parseInt(fields[2]));
			}
		}
	}

	public boolean listPHPThumbs(ArrayList<LevelItem> _items)
	{
		String lines = phpCall("listThumbs", "");
		if (lines == null)
			return false;
		HashMap<String, String[]> thumbs = _levelValues(lines);
		for (LevelItem item : _items)
		{
			String[] fields = thumbs.get(_levelKey(item));
			if (fields != null)
			{
				item.thumbUp(Integer.parseInt(fields[1]));
				item.thumbDown(Integer.parseInt(fields[2]));
			}
		}
		return true;
	}

	public void thumbsPHPLevel(String _level, boolean _bUp)
	{
		// The vote is sent as up=1 or up=0; the answer is ignored.
		phpCall("thumbsLevel", "?name=" + _encode(_level) + "&up=" + (_bUp ? 1 : 0));
	}

	public void updateAttribsPHPLevel(String _levelId, boolean _bCustomChest, int _par)
	{
		phpCall("updateLevelAttribs", "?name=" + _encode(_levelId) + "&chest=" + (_bCustomChest ? 1 : 0) + "&par=" + _par);
	}

	public void deletePHPLevel(String _level)
	{
		phpCall("deleteLevel", "?name=" + _encode(_level));
	}

	public void reportLevelByMail(String _userId, String _userName, String _level, String _message)
	{
		String report = "From " + _userName + " (" + _userId + ") about " + _level + ":\n" + _message + "\n";
		// Sent as a plain UTF-8 text body; the answer is ignored.
		_request(CommunityUrl() + "reportLevel.php", "POST", report.getBytes(UTF8));
	}

	// ------------------------------------------------------------
	// Workshop (behind MACRO.CanUseWorkshop(), false in this flavour): through the game API
	// ------------------------------------------------------------
	public String[][] GetWorkshopFileSuscribedDescs(String _tag)
	{
		return GameAPIManager.GameAPI().GetWorkshopFileSuscribedDescs(_tag);
	}

	// the game API lists the subscribed files only, not the published ones: they cannot be enumerated
	public boolean GetWorkshopPublishedFileIDs(ArrayList<Long> _out, boolean _bRefresh)
	{
		// _out is left untouched.
		return false;
	}

	public boolean downloadFileFromWorkshop(long _fileId, String _destDir, String _name)
	{
		byte[] data = GameAPIManager.GameAPI().DownloadFileFromWorkshop(_fileId);
		if (data == null)
			return false;
		// The file is written under _destDir with the given name, not a name from the Workshop.
		_write(_file(_destDir + "/" + _name), data);
		return true;
	}

	// the file and its preview go to the cloud, then are published; 0 when it failed
	public long uploadFileToWorkshop(long _itemId, String _file, String _cloudDir, String _cloudName, String _title, String _desc, String[] _tags, String _defaultPreview, String _preview)
	{
		GameAPI api = GameAPIManager.GameAPI();
		byte[] data = _read(_file(_file));
		// The default preview is used when _preview is missing; when both are missing, the preview
		// is null and the file is published without one.
		byte[] preview = _read(_file(fileExists(_preview) ? _preview : _defaultPreview));
		String cloudFile = _cloudDir + "/" + _cloudName;
		// Example: cloud file "dir/lvl" gives the preview name "dir/lvl.jpg".
		String cloudPreview = cloudFile + ".jpg";
		// Checks run in order: file read, file written, then preview written. Any failure returns
		// 0 before publishing.
		if (data == null || !api.CloudFileWrite(cloudFile, data) || (preview != null && !api.CloudFileWrite(cloudPreview, preview)))
			return 0;
		// The last argument says whether a preview was uploaded.
		return api.PublishWorkshopFile(_itemId, cloudFile, preview != null ? cloudPreview : null, _title, _desc, Utility.WorkshopAppId, 0, _tags, preview != null);
	}
}
