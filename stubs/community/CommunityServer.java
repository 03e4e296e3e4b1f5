package community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

// STAND-IN for the game's community server (a game's server that cannot be had here): a small HTTP server on this
// machine that keeps the level archives it is sent in a folder, with their votes, attributes and reports beside them,
// and answers the game's calls from what it holds. Start: java community.CommunityServer [port [folder]]
// (defaults 8642 and community-server/); the game finds it through -Dcommunity.url (default http://localhost:8642/).
// Calls (names are those of SSS.Managers.FileManager's requests):
//   GET  /getBTM_News.php?lang=xx                   "<delay>#<line>|<line>..." about the levels held
//   GET  /getBTM_Community_FileList*.php             "<name>\t<date ms>" per level (Featured*: those listed in featured.txt)
//   GET  /listLevelAttribs.php                       "<name>|<chest 0/1>|<par>" per level
//   GET  /updateLevelAttribs.php?name=&chest=&par=
//   GET  /listThumbs.php                             "<name>|<up>|<down>" per level
//   GET  /thumbsLevel.php?name=&up=1|0
//   GET  /deleteLevel.php?name=
//   POST /reportLevel.php                            the report, appended to reports.txt
//   PUT  /levels/<name>   GET /levels/<name>         store / fetch a level archive
public class CommunityServer
{
	File m_folder;
	File m_levels;
	HttpServer m_server;

	public CommunityServer(int _port, File _folder) throws IOException
	{
		m_folder = _folder;
		m_levels = new File(_folder, "levels");
		m_levels.mkdirs();
		m_server = HttpServer.create(new InetSocketAddress("localhost", _port), 0);
		m_server.createContext("/", this::_handle);
	}

	public int start()
	{
		m_server.start();
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	public static void main(String[] _args) throws IOException
	{
		int port = _args.length > 0 ? Integer.parseInt(_args[0]) : 8642;
		File folder = new File(_args.length > 1 ? _args[1] : "community-server");
		System.out.println("Community server on http://localhost:" + new CommunityServer(port, folder).start() + "/, levels in " + folder);
	}

	static String _levelKey(String _name)
	{
		return _name.endsWith(".btm") ? _name.substring(0, _name.length() - 4) : _name;
	}

	// a per-level value file (thumbs.properties, attribs.properties): level name without .btm -> value
	synchronized Properties _load(String _file) throws IOException
	{
		Properties props = new Properties();
		File file = new File(m_folder, _file);
		if (file.exists())
		{
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
			{
				props.load(reader);
			}
		}
		return props;
	}

	synchronized void _save(String _file, Properties _props) throws IOException
	{
		try (Writer writer = Files.newBufferedWriter(new File(m_folder, _file).toPath(), StandardCharsets.UTF_8))
		{
			_props.store(writer, null);
		}
	}

	File[] _levelFiles()
	{
		File[] files = m_levels.listFiles((dir, name) -> name.endsWith(".btm"));
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		return files;
	}

	void _handle(HttpExchange _exchange) throws IOException
	{
		String path = _exchange.getRequestURI().getPath();
		HashMap<String, String> query = new HashMap<String, String>();
		String rawQuery = _exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
		{
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		StringBuilder out = new StringBuilder();
		int status = 200;
		byte[] body = null;

		if (path.startsWith("/levels/"))
		{
			File level = new File(m_levels, new File(path.substring("/levels/".length())).getName());
			if (_exchange.getRequestMethod().equals("PUT"))
				Files.write(level.toPath(), _exchange.getRequestBody().readAllBytes());
			else if (level.exists())
				body = Files.readAllBytes(level.toPath());
			else
				status = 404;
		}
		else if (path.startsWith("/getBTM_Community_FileList"))
		{
			File featuredList = new File(m_folder, "featured.txt");
			List<String> featured = featuredList.exists() ? Files.readAllLines(featuredList.toPath()) : null;
			for (File level : _levelFiles())
			{
				if (!path.contains("Featured") || (featured != null && featured.contains(level.getName())))
					out.append(level.getName()).append('\t').append(level.lastModified()).append('\n');
			}
		}
		else if (path.equals("/getBTM_News.php"))
		{
			File[] levels = _levelFiles();
			out.append("4#").append(levels.length).append(levels.length == 1 ? " level" : " levels").append(" shared by the community");
			for (int i = 0; i < levels.length && i < 3; i++)
				out.append("|New: ").append(_levelKey(levels[i].getName()).replaceAll("#.*@", " by "));
		}
		else if (path.equals("/listLevelAttribs.php") || path.equals("/listThumbs.php"))
		{
			Properties props = _load(path.equals("/listThumbs.php") ? "thumbs.properties" : "attribs.properties");
			for (String name : props.stringPropertyNames())
				out.append(name).append('|').append(props.getProperty(name)).append('\n');
		}
		else if (path.equals("/updateLevelAttribs.php"))
		{
			Properties props = _load("attribs.properties");
			props.setProperty(_levelKey(query.get("name")), query.get("chest") + "|" + query.get("par"));
			_save("attribs.properties", props);
		}
		else if (path.equals("/thumbsLevel.php"))
		{
			Properties props = _load("thumbs.properties");
			String key = _levelKey(query.get("name"));
			String[] votes = props.getProperty(key, "0|0").split("\\|");
			int up = Integer.parseInt(votes[0]) + (query.get("up").equals("1") ? 1 : 0);
			int down = Integer.parseInt(votes[1]) + (query.get("up").equals("1") ? 0 : 1);
			props.setProperty(key, up + "|" + down);
			_save("thumbs.properties", props);
		}
		else if (path.equals("/deleteLevel.php"))
		{
			new File(m_levels, new File(query.get("name")).getName()).delete();
		}
		else if (path.equals("/reportLevel.php"))
		{
			Files.write(new File(m_folder, "reports.txt").toPath(), _exchange.getRequestBody().readAllBytes(),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		else
		{
			status = 404;
		}

		if (body == null)
			body = out.toString().getBytes(StandardCharsets.UTF_8);
		_exchange.sendResponseHeaders(status, status == 404 ? -1 : body.length);
		if (status != 404)
		{
			try (OutputStream os = _exchange.getResponseBody())
			{
				os.write(body);
			}
		}
		_exchange.close();
	}
}
