package SSS.Managers;

import SSS.editor.DefaultLevel;

import community.CommunityServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

// The community stand-in on a free local port with its own temporary folder, the game's client pointed at it
// (community.url) until close; levels are sent to it the way the game packages and uploads them
public class CommunityFixture implements AutoCloseable
{
	public final File m_folder;
	CommunityServer m_server;
	String m_url;
	String m_oldUrl;

	public CommunityFixture() throws Exception
	{
		m_folder = Files.createTempDirectory("community").toFile();
		m_server = new CommunityServer(0, m_folder);
		m_url = "http://localhost:" + m_server.start() + "/";
		m_oldUrl = System.setProperty("community.url", m_url);
	}

	// the client talks to a closed local port, as to a server that is down, until online()
	public void offline() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			System.setProperty("community.url", "http://localhost:" + socket.getLocalPort() + "/");
		}
	}

	public void online()
	{
		System.setProperty("community.url", m_url);
	}

	@Override
	public void close() throws Exception
	{
		m_server.stop();
		if (m_oldUrl != null)
			System.setProperty("community.url", m_oldUrl);
		else
			System.clearProperty("community.url");
		try (Stream<Path> files = Files.walk(m_folder.toPath()))
		{
			files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	// the default level of the editor, named
	public static String level(String _name)
	{
		return DefaultLevel.GetDefaultContent().replace("[n]", _name);
	}

	// "<name>#<user id>@<author>" zipped with its "<name>.xml.dat" (compressed, as packaged levels are), then uploaded
	public static void upload(String _archive, String _content) throws Exception
	{
		FileManager fm = FileManager.Instance();
		String folder = "Community/@Sent/" + _archive;
		fm.writeTextFileContentByte(folder + "/" + _archive.substring(0, _archive.indexOf('#')) + ".xml.dat", false, fm.compressData(_content.getBytes("UTF-8")));
		fm.zipFolder(folder);
		if (!fm.uploadFileToFTP(folder + ".btm", false))
			throw new IllegalStateException("upload of " + _archive + " refused");
		fm.deleteFolder("Community/@Sent");
		// listed newest first: one date each
		Thread.sleep(5);
	}

	// a file the stand-in keeps, "" when absent
	public String read(String _file) throws Exception
	{
		File file = new File(m_folder, _file);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}
}
