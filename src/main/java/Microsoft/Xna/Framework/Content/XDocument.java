/*
 * Reads XML from a stream, a file path or a string, turns a document back into indented text, and
 * creates empty documents. Each entry point builds a new parser through _builder, so no parser
 * state is shared between calls. Every failure is caught and returned as null, with a console
 * message or a stack trace. File paths follow the same data-root rule as FileManager, which
 * supplies the home path whenever the external data folder is in use.
 */
package Microsoft.Xna.Framework.Content;

import SSS.Managers.FileManager;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import precompiler.MACRO;

// DOM helper standing in for .NET XDocument: load, parse, save; null when it fails
public class XDocument
{
	protected static XDocument m_Instance = null;

	/**
	 * The single instance is created on the first call and returned afterwards; the parsing
	 * methods keep no state in it.
	 */
	public static XDocument Instance()
	{
		if (m_Instance == null)
			m_Instance = new XDocument();
		return m_Instance;
	}

	// errors are thrown (and reported by the caller), not printed by the parser
	protected static DocumentBuilder _builder() throws Exception
	{
		// A new factory and builder are made on each call, so every parse starts from the same
		// settings.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities and external DTDs are never fetched
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		return builder;
	}

	public Document loadDocument(InputStream _stream)
	{
		if (_stream == null)
			return null;
		try
		{
			return _builder().parse(_stream);
		}
		catch (Exception e)
		{
			System.out.println("XDocument: cannot parse stream: " + e.getMessage());
			return null;
		}
	}

	// a file of the data root ("/Community/x" or "Community/x"), else of the working directory
	public Document loadDocument(String _filePath)
	{
		// Only one leading slash is removed, so "/Community/a.xml" and "Community/a.xml" name the
		// same file.
		String path = _filePath.startsWith("/") ? _filePath.substring(1) : _filePath;
		File file = new File(path);
		if (MACRO.USE_EXTERNAL_GAMEDATA_FOLDER && !file.isAbsolute())
		{
			File homeFile = new File(FileManager.Instance().getRootHomePath(), path);
			// The home copy wins when it exists. The working-directory copy is used only when it
			// exists and the home one does not. When neither exists, the home file is kept and the
			// check below returns null.
			if (homeFile.exists() || !file.exists())
				file = homeFile;
		}
		if (!file.isFile())
			return null;
		try
		{
			return _builder().parse(file);
		}
		catch (Exception e)
		{
			System.out.println("XDocument: cannot parse " + file + ": " + e.getMessage());
			return null;
		}
	}

	public String getStringContentFromDoc(Document _doc)
	{
		if (_doc == null)
			return null;
		try
		{
			// indent a copy without the whitespace text of the source, else blank lines pile up on each save
			Node copy = _doc.cloneNode(true);
			// Only the clone is stripped, so the caller's document keeps its whitespace nodes.
			_removeBlankText(copy);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The indent width goes through the transformer's own extension key, as OutputKeys has
			// no entry for it.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(copy), new StreamResult(writer));
			return writer.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	protected void _removeBlankText(Node _node)
	{
		Node child = _node.getFirstChild();
		while (child != null)
		{
			// The next sibling is read before any removal, because a removed node no longer links
			// to its siblings and the walk would stop early.
			Node next = child.getNextSibling();
			// Any node other than blank text is walked in turn, so blank text is removed at every
			// depth.
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
				_node.removeChild(child);
			else
				_removeBlankText(child);
			child = next;
		}
	}

	public Document createEmptyDocument()
	{
		try
		{
			return _builder().newDocument();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static Document Parse(String _xml)
	{
		if (_xml == null)
			return null;
		try
		{
			// Static, unlike loadDocument, so text can be parsed without the instance.
			return _builder().parse(new InputSource(new StringReader(_xml)));
		}
		catch (Exception e)
		{
			System.out.println("XDocument: cannot parse text: " + e.getMessage());
			return null;
		}
	}
}
