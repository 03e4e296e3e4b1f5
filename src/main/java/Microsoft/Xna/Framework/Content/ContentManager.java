/*
 * Loads game assets (TrueType fonts, OGG audio, PNG textures and XML documents) from a content
 * root folder. It reads from a packed BigFile archive when MACRO.USE_BF is set, and otherwise from
 * the classpath through ResourceLoader. Textures are cached by asset name with a reference count,
 * and user textures from ".btm" archives are cached separately by archive name. With deferred
 * loading switched on, texture and font loads create sized placeholders and queue the pixel or
 * glyph work, which the caller drains by calling DefferedLoadingDone repeatedly until it returns
 * true. XML documents can also be read and written outside the content root, with an optional
 * cloud copy.
 */
package Microsoft.Xna.Framework.Content;

import Microsoft.Xna.Framework.Audio.SoundEffect;
import Microsoft.Xna.Framework.Graphics.Effect;
import Microsoft.Xna.Framework.Graphics.GraphicsDevice;
import Microsoft.Xna.Framework.Graphics.SpriteFont;
import Microsoft.Xna.Framework.Graphics.Texture2D;
import Microsoft.Xna.Framework.Point;

import SSS.API.GameAPIManager;
import SSS.Managers.FileManager;
import SSS.bigfile.BigFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.openal.AudioLoader;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;
import org.newdawn.slick.util.ResourceLoader;
import org.w3c.dom.Document;

import precompiler.MACRO;

public class ContentManager {

	/**
	 * Static, so setting it through any instance changes the folder for every ContentManager;
	 * in-content paths are built as RootDirectory + "/" + assetName + extension.
	 */
	protected static String RootDirectory = "Content";

	public static String RootDirectory() {
		return RootDirectory;
	}

	/**
	 * Instance method that writes the static field, so the change is shared by all instances.
	 */
	public void RootDirectory(String value) {
		ContentManager.RootDirectory = value;
	}

	
	/**
	 * Stays true from DefferedTextureLoadingActivate until DefferedLoadingDone empties both
	 * queues.
	 */
	boolean m_textureDeferredLoading = false;	
	/**
	 * Stacks are popped last-in first-out, so queued assets are finished in reverse order of
	 * request.
	 */
	Stack<String> m_deferredTextureAssetList = new Stack<String>();	
	Stack<SpriteFont> m_deferredSpriteFontTextureAssetList = new Stack<SpriteFont>();	
	
	/**
	 * Stays null when the archive is disabled or failed to load; every archive branch depends on
	 * MACRO.USE_BF being false in that case.
	 */
	BigFile	m_bigFile = null;
	
	/**
	 * Keyed by the bare asset name, without root folder or ".png", so "ui/button" and
	 * "Content/ui/button.png" refer to the same entry.
	 */
	HashMap<String, Texture2D> m_textures = new HashMap<String, Texture2D>(20);
	HashMap<String, Texture2D> m_userTextures = new HashMap<String, Texture2D>(20); //used to load user provided texture
		
	GraphicsDevice m_graphicDevice;
	
	public ContentManager(GraphicsDevice gd) {
		
		m_graphicDevice = gd;

		
		// On a load failure the shared MACRO.USE_BF flag is cleared, so later loads fall back to
		// ResourceLoader paths instead of using the null archive.
		if(MACRO.USE_BF) {
			m_bigFile = new BigFile("", MACRO.BF_NAME, MACRO.USE_BF_COMPRESSED);
			try {
				m_bigFile.load();
			} catch (Exception e) {
				e.printStackTrace();
				MACRO.USE_BF = false;
				m_bigFile = null;
			}
		}
		
	}
	
	public SpriteFont LoadSpriteFont(String assetName) {	
		// For example, "Fonts/Main" becomes "Content/Fonts/Main.ttf".
		String filename = RootDirectory + "/" + assetName + ".ttf";		
		if (MACRO.USE_BF)
		{	
			ByteArrayInputStream bis = m_bigFile.getResourceStream(filename);
			SpriteFont res = new SpriteFont(filename, bis);
			
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return res;
		}
		else
			return new SpriteFont(filename, null);
	}
	
	public SpriteFont LoadSpriteFont(String _assetName, File _ttfFile) {
		return LoadSpriteFont(_assetName, _ttfFile, null);
	}

	/**
	 * In deferred mode the font is built from the file reference and queued, and
	 * DefferedLoadingDone reads its bytes later through GetDeferredFile. Otherwise the file bytes
	 * are read through FileManager at once, and a construction failure is printed and returns
	 * null.
	 */
	public SpriteFont LoadSpriteFont(String _assetName, File _ttfFile, ArrayList<Point> _additionnalGlyphRanges) {
		SpriteFont res = null;

		if (m_textureDeferredLoading) {
			res = new SpriteFont(_assetName, _ttfFile, true, _additionnalGlyphRanges);
			m_deferredSpriteFontTextureAssetList.push(res);
		}
		else {
			
			ByteArrayInputStream bis = new ByteArrayInputStream(FileManager.Instance().getFileContentByte(_ttfFile, false));
			try {
				res = new SpriteFont(_assetName, bis, _additionnalGlyphRanges);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
				
		return res;
	}

	/**
	 * The filename is used as given, without RootDirectory. Streamed audio never uses the archive.
	 * Any exception is printed and yields null.
	 */
	public Audio LoadAudio(String filename, boolean streamed)
	{
		Audio ogg = null;
		
		if (streamed)
		{
			//No BF for streamed files
			try {
				ogg = AudioLoader.getStreamingAudio("OGG", ResourceLoader.getResource(filename));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				
				if(MACRO.USE_BF) {
					ByteArrayInputStream bis = m_bigFile.getResourceStream(filename);
					ogg = AudioLoader.getAudio("OGG", bis);
				}
				else
					ogg = AudioLoader.getAudio("OGG", ResourceLoader.getResourceAsStream(filename));
				
			} catch (Exception e) {								
				e.printStackTrace();				
			}	
		}		
		
		return ogg;
		
	}	
	
	/**
	 * Must run before the LoadTexture2D and LoadSpriteFont calls that should be deferred.
	 */
	public void DefferedTextureLoadingActivate() {
		m_textureDeferredLoading = true;
	}
		
	/**
	 * Each call finishes at most one queued texture and one queued font. For example, with 3
	 * textures and 1 font queued, the first call leaves 2 and 0 and returns false, the second
	 * leaves 1 and returns false, and the third empties both, clears the flag and returns true.
	 * When deferral is off it returns true immediately.
	 */
	public boolean DefferedLoadingDone() {
					
		if (m_textureDeferredLoading) {
					
			if(m_deferredTextureAssetList.size() > 0) {
				String assetName = m_deferredTextureAssetList.pop();
				// The placeholder was created and cached by LoadTexture2D with the header's size,
				// so filling it here gives pixels to references already handed out.
				Texture2D tex2d = m_textures.get(assetName);
				Texture texture = null;
				
				try {
					
					if(MACRO.USE_BF) {
						ByteArrayInputStream bis = m_bigFile.getResourceStream(RootDirectory + "/" + assetName + ".png");
						texture = TextureLoader.getTexture("PNG", bis);
						bis.close();
					}
					else
						texture = TextureLoader.getTexture("PNG", ResourceLoader.getResourceAsStream(RootDirectory + "/" + assetName + ".png"));
					
					// If reading fails, the placeholder keeps no data and the name is not queued
					// again.
					tex2d.setData(texture, assetName);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}		
						
			}
			
			if(m_deferredSpriteFontTextureAssetList.size() > 0) {
				SpriteFont spriteFont = m_deferredSpriteFontTextureAssetList.pop();
				
				ByteArrayInputStream bis = new ByteArrayInputStream(FileManager.Instance().getFileContentByte(spriteFont.GetDeferredFile(), false));

				try {
					spriteFont.DeferedLoading(bis);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
				
			if (m_deferredTextureAssetList.size() == 0 && m_deferredSpriteFontTextureAssetList.size() == 0) {
				m_textureDeferredLoading = false;
				return true;
			}
			
			return false;
		}
		
		return true;

	}
	
	
	/**
	 * A cache hit returns the existing instance, and every successful call, hit or miss, raises
	 * its reference count by one.
	 */
	public Texture2D LoadTexture2D(String assetName)
	{		
		Texture2D tex2d = null;
		
		if (m_textures.containsKey(assetName) == false) {
			
			try {
				
				String filename = RootDirectory + "/" + assetName + ".png";		
							
				int width = 0;
				int height = 0;		
				Texture texture = null;
				
				// Only the image header is read here to learn width and height; texture stays
				// null, so the placeholder is queued below. If ImageIO finds no reader, the size
				// stays 0 by 0.
				if (m_textureDeferredLoading)
				{
					
					ImageInputStream in = null;
					
					if(MACRO.USE_BF) {
						ByteArrayInputStream bis = m_bigFile.getResourceStream(filename);
						in = ImageIO.createImageInputStream(bis);
						bis.close();
					}
					else
						in = ImageIO.createImageInputStream(ResourceLoader.getResourceAsStream(filename));
					
					try {
					    final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
					    if (readers.hasNext()) {

					        ImageReader reader = readers.next();
					        try {
					            reader.setInput(in);
					            width = reader.getWidth(0);
					            height = reader.getHeight(0);					            
					        } finally {
					            reader.dispose();
					        }
					    }
					} finally {
					    if (in != null) in.close();
					}					
				}
				else
				{
									
					if(MACRO.USE_BF) {
						
						ByteArrayInputStream bis = m_bigFile.getResourceStream(filename);
						
						// For a missing archive entry, any cached texture is returned under the
						// requested name with its count raised; which one depends on HashMap
						// iteration order, and nothing is cached for this name. With an empty
						// cache, a 2 by 2 placeholder is built instead.
						if(bis == null)
						{
							System.out.println("ERROR LOADING TEXTURE: " + filename);
							
							if(m_textures.size() > 0) {				
								Map.Entry<String, Texture2D> element = m_textures.entrySet().iterator().next();
								
								tex2d = element.getValue();
								tex2d.increaseRefCount();
								return tex2d;
							}
							else {
								texture = null;
							}
						}
						else {
							texture = TextureLoader.getTexture("PNG", bis);
							bis.close();
						}
						
					}
					else
						texture = TextureLoader.getTexture("PNG",ResourceLoader.getResourceAsStream(filename));
					
					if (texture != null) {
						width = texture.getImageWidth();
						height = texture.getImageHeight();
					}
					else {
						width = 2;
						height = 2;
					}
						
				}
				
				// The Texture2D is created before pixels exist so that deferred mode can hand out
				// a correctly sized object.
				tex2d = new Texture2D(m_graphicDevice, width, height);
								
				// A null texture puts the name on the deferred queue, which DefferedLoadingDone
				// only processes while deferral is active.
				if(texture != null)
					tex2d.setData(texture, assetName);
				else
					m_deferredTextureAssetList.push(assetName);
					
				m_textures.put(assetName, tex2d);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
			
		}		
		else {
			tex2d = m_textures.get(assetName);			
		}
		
		tex2d.increaseRefCount();
		
		return tex2d;
	}
	
	/**
	 * Loads a PNG from a user folder, or from a ".btm" zip archive, through FileManager, outside
	 * RootDirectory. Only ".btm" results are cached, keyed by archive name, so a later call with
	 * the same archive returns that texture whatever assetName is. A missing stream or any
	 * exception gives null.
	 */
	public Texture2D LoadTexture2D(String assetName, String folderOrArchiveName) {

		ByteArrayInputStream bis = null;		
		int width = 0;
		int height = 0;		
		Texture texture = null;
		Texture2D tex2d = null;
		
		boolean storeInLibrary = false;

		if(folderOrArchiveName.endsWith(".btm")) {
			
			storeInLibrary = true;			
			if (m_userTextures.containsKey(folderOrArchiveName)) {
				tex2d = m_userTextures.get(folderOrArchiveName);		
				
				if (tex2d != null) {
					tex2d.increaseRefCount();
					return tex2d;
				}
			}
			
			
			bis = FileManager.Instance().getZipArchiveStreamItem(folderOrArchiveName, assetName + ".png", null);
		}
		else {
			bis = FileManager.Instance().getStreamItem(folderOrArchiveName + "/" + assetName + ".png");			
		}	

		if(bis == null)
			return null;
		
		try {

			texture = TextureLoader.getTexture("PNG", bis);
		
			width = texture.getImageWidth();
			height = texture.getImageHeight();
			tex2d = new Texture2D(m_graphicDevice, width, height);
							
			if(texture != null)
				tex2d.setData(texture, assetName);
			
			tex2d = new Texture2D(m_graphicDevice, width, height);					
			tex2d.setData(texture, assetName);		
			
			tex2d.increaseRefCount();
			
		} catch (Exception e) {
			tex2d = null;
		}
		finally {
			// The stream is closed whether decoding succeeded or failed.
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {}
			}
		}
		
		if (tex2d != null && storeInLibrary)
			m_userTextures.put(folderOrArchiveName, tex2d);
		
		return tex2d;
	
	}
	
	public Effect LoadEffect(String assetName)
	{
		return null;
	}
	
	public SoundEffect LoadSoundEffect(String assetName)
	{
		return null;
	}
	
	/**
	 * For example, "Levels/L1" with addExtension true reads "Content/Levels/L1.xml". On the
	 * archive path exceptions are printed and give null; the classpath path has no catch here.
	 */
	public Document LoadXDocument(String assetName, boolean addExtension)
	{
		String asset = RootDirectory + "/" + assetName;
		if(addExtension)
			asset += ".xml";
		
		if (MACRO.USE_BF) {

			try {
				ByteArrayInputStream bis = m_bigFile.getResourceStream(asset);
				Document res = XDocument.Instance().loadDocument(bis);
				bis.close();
				return res;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		else {			
			return XDocument.Instance().loadDocument(ResourceLoader.getResourceAsStream(asset));
		}
		
	}
	
	public Document LoadXDocument(String assetName)
	{
		return LoadXDocument(assetName, true);		
		
	}	
	
	public Document LoadXDocumentOutOfContent(InputStream is)
	{
		return XDocument.Instance().loadDocument(is);
	}
	
	/**
	 * Resolved on the classpath without RootDirectory; ".xml" is always appended.
	 */
	public Document LoadXDocumentOutOfContent(String assetName)
	{
		return XDocument.Instance().loadDocument(ResourceLoader.getResourceAsStream(assetName + ".xml"));
	}
	
	/**
	 * Serializes the document and writes it to the file ResourceLoader resolves for assetName +
	 * ".xml", so that resource must already exist and resolve to a file URI. Null or empty content
	 * writes nothing.
	 */
	public void WriteXDocumentOutOfContent(String assetName, Document document, boolean _cloudBackup) {
		OutputStream os = null;
		String content = XDocument.Instance().getStringContentFromDoc(document);
		try {
			if(content != null && content.length() > 0)
				os = new FileOutputStream(new File(ResourceLoader.getResource(assetName +  ".xml").toURI()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (os != null) {
			
			if(content != null && content.length() > 0) {
				
				try {					
					os.write(content.getBytes());
					os.close();
					
					if(_cloudBackup) {						
						// The cloud copy keeps only the last path segment, so "saves/slot1" is
						// stored as "slot1.xml". It is sent only after the local write succeeded.
						String filenameCloud = assetName.substring(assetName.lastIndexOf('/') + 1, assetName.length()) + ".xml";
						GameAPIManager.GameAPI().CloudFileWrite(filenameCloud, content.getBytes());
					}			
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						os.close();
					} catch (IOException e) {}
				}
				
			}
		}
	}
	
	public void WriteXDocumentOutOfContent(String assetName, Document document) {
		WriteXDocumentOutOfContent(assetName, document, false);
	}
	
	
	/**
	 * Parses XML text directly, without touching any file or the archive.
	 */
	public Document CreateXDocument(String _xmlContent) {		
		return XDocument.Parse(_xmlContent);
	}

	
	
}
