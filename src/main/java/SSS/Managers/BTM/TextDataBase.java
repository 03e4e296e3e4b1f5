/*
 * Keeps the game's localized texts in a lazily created singleton map from text id to
 * TextDataBaseItem. A language id is guessed or set, then _load finds its Texts XML: the built-in
 * metainfos file for embedded languages, or a custom folder or .btmlang archive. For a folder or
 * archive, _retrieveFontInfos must parse Font.xml before the font it names is built.
 * _populateDatabase picks each text's language tag, and getText reads the map. Workshop file ids
 * are staged and published by a sync call, and ChangeLangageId saves the choice to
 * config/DisplayOptions and reloads.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Content.XDocument;
import Microsoft.Xna.Framework.Graphics.SpriteFont;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Point;

import SSS.BTM.GameVars;
import SSS.Managers.BTM.Text.TextDataBaseItem;
import SSS.Managers.FileManager;
import SSS.Util.Debug;
import SSS.Util.InputManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.caltavik.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

public class TextDataBase {

    /**
     * Staging map from .btmlang file name to workshop file id. It is filled by
     * AddThreadedWorkshopBtmLangFileIDItem and read only by SyncThreadedWorkshopBtmLangFileID.
     * WorkshopBtmLangFileID is the published copy that lookups use.
     */
    protected static HashMap<String, Long> ThreadedWorkshopBtmLangFileID = new HashMap<String, Long>();
    protected static HashMap<String, Long> WorkshopBtmLangFileID = new HashMap<String, Long>();

    /**
     * Empties only the staging map; the published map keeps its entries until the next sync.
     */
    public static void ClearThreadedWorkshopBtmLangFileID() {
        ThreadedWorkshopBtmLangFileID.clear();
    }

    public static void AddThreadedWorkshopBtmLangFileIDItem(String _btmlang, Long _fileID) {
        ThreadedWorkshopBtmLangFileID.put(_btmlang, _fileID);
    }

    /**
     * Publishes staged entries by replacing WorkshopBtmLangFileID with a shallow clone, then
     * empties the staging map so the next batch starts fresh. Two syncs in a row with nothing
     * added in between leave the published map empty.
     */
    public static void SyncThreadedWorkshopBtmLangFileID() {
        WorkshopBtmLangFileID = (HashMap<String, Long>) ThreadedWorkshopBtmLangFileID.clone();
        ThreadedWorkshopBtmLangFileID.clear();
    }

    /**
     * Returns null both for a name that was never synced and for one synced with a null value,
     * because get then returns the stored null.
     */
    public static Long GetdWorkshopBtmLangFileID(String _btmLang) {
        if (WorkshopBtmLangFileID.containsKey(_btmLang)) return WorkshopBtmLangFileID.get(_btmLang);
        return null;
    }

    /**
     * Font file name inside the language folder or archive. _retrieveFontInfos overwrites it with
     * Font.xml's Name value or resets it to "font.ttf", and _load uses it to locate and register
     * the font.
     */
    static String m_CustomFontName = "font.ttf";
    /**
     * Set from the Debug element of a Font.xml in a folder (a value above zero turns it on) and
     * copied into MACRO.DIALOG_VIEWER, which switches getText to its missing-id message.
     */
    static boolean m_DebugDialogs = false;
    /**
     * When true, _load passes the language's Texts.xml to _cleanFile. Every assignment in this
     * class sets it false, and _retrieveFontInfos resets it whenever Font.xml has a Debug element.
     */
    static boolean m_CleanFile = false;
    /**
     * Extra glyph ranges read from Font.xml as (from, to) points. They are cleared at the start of
     * each _retrieveFontInfos call and again right after a sprite font is built from them.
     */
    static ArrayList<Point> m_AdditionnalGlyphRanges = new ArrayList<Point>();

    /**
     * Languages whose texts come from the built-in sss/metainfos/Texts file; IsCustomLanguageID
     * treats any other id as custom.
     */
    static ArrayList<String> EmbeddedLanguageId = new ArrayList<String>() {
    private static final long serialVersionUID = 1L;

        {
            add("en");
            add("fr");
        }
    };

    /**
     * Ids that LangageId accepts as they are. The list grows as custom language directory names
     * are merged in and whenever an unknown id is set. _isLineCleanable treats every entry as a
     * tag to strip.
     */
    static ArrayList<String> AcceptedLangageId = new ArrayList<String>() {
    private static final long serialVersionUID = 1L;

        {
            add("en");
            add("fr");
            add("de");
            add("da");
            add("es");
            add("it");
            add("ru");
        }
    };

    /**
     * Adds custom language directory names, first with a null root and then with the "." root,
     * skipping names already present.
     */
    protected void _addCustomLanguages() {
        _mergeList(AcceptedLangageId, FileManager.Instance().listDirectoryNames("custom_languages/datas", null));   //read in external filesystem
        _mergeList(AcceptedLangageId, FileManager.Instance().listDirectoryNames("custom_languages/datas", "."));    //read in internal resources
    }
    String m_langageId = "en";

    /**
     * Language that _load falls back to when a custom language yields no Texts document.
     */
    String DefaultLanguage = "en";

    /**
     * Sets the current language without loading anything. With tryToGuess, the system language
     * wins if accepted: it is checked against the current list, then again after custom
     * directories are merged in. Otherwise value is used, and an unknown value is appended to
     * AcceptedLangageId rather than refused. Example: a guess of "pt" with no "pt" directory falls
     * through to value.
     */
    public void LangageId(String value, boolean tryToGuess) {
        if (tryToGuess) {
            String guess = guessLanguage();
            if (AcceptedLangageId.contains(guess)) {
                m_langageId = guess;
                return;
            } else {
                _addCustomLanguages();
                if (AcceptedLangageId.contains(guess)) {
                    m_langageId = guess;
                    return;
                }
            }
        }
        // Both branches select value; the else branch also registers it so later contains checks
        // succeed.
        if (AcceptedLangageId.contains(value)) {
            m_langageId = value;
        } else {
            AcceptedLangageId.add(value);
            m_langageId = value;
        }
    }

    public String LangageId() {
        return m_langageId;
    }

    /**
     * Custom means anything other than "en" and "fr". That includes accepted ids such as "de" and
     * the "@" ids built by BuildLanguageIdArray.
     */
    public boolean IsCustomLanguageID() {
        return !EmbeddedLanguageId.contains(LangageId());
    }

    public String[] BuildLanguageIdArray() {
        String[] res;
        ArrayList<String> languageId = new ArrayList<String>(2);
        languageId.add("fr");
        languageId.add("en");
        _mergeList(languageId, FileManager.Instance().listDirectoryNames("custom_languages/datas", null)); //read in external filesystem
        _mergeList(languageId, FileManager.Instance().listDirectoryNames("languages/datas", ".")); //read in internal resources
        if (MACRO.USE_WORKSHOP) {
            ArrayList<File> btmlangs = FileManager.Instance().listFiles("/custom_languages/datas/", null, ".btmlang");
            if (btmlangs != null && btmlangs.size() > 0) {
                ArrayList<String> btmlangsId = new ArrayList<String>(btmlangs.size());
                for (File f : btmlangs) {
                    String filename = f.getName();
                    String author = "workshop";
                    // The archive's own .fileid item takes priority and the synced map is the
                    // fallback; an empty string means no id is known.
                    String workshopFileID = FileManager.Instance().getZipArchiveStringItem("/custom_languages/datas/" + filename,
                            null, ".fileid");
                    if (workshopFileID == null) {
                        if (WorkshopBtmLangFileID.containsKey(filename)) workshopFileID = WorkshopBtmLangFileID.get(filename).toString();
                        else workshopFileID = "";
                    }
                    String languageID = FileManager.Instance().getZipArchiveStringItem("/custom_languages/datas/" + filename, null, ".name");

                    // An archive without a .name item is skipped with a message instead of being
                    // listed.
                    if (languageID == null) {
                        System.out.println("Error: workshop item " + filename + " seem corrupted.");
                        continue;
                    }
                    // Keeps the last path segment and then drops the last extension, so "a/b.c.d"
                    // becomes "b.c".
                    if (languageID.contains("/")) languageID = languageID.substring(languageID.lastIndexOf("/") + 1);
                    if (workshopFileID.contains("/")) workshopFileID = workshopFileID.substring(workshopFileID.lastIndexOf("/") + 1);

                    if (languageID.contains(".")) languageID = languageID.substring(0, languageID.lastIndexOf("."));
                    if (workshopFileID.contains(".")) workshopFileID = workshopFileID.substring(0, workshopFileID.lastIndexOf("."));

                    // Replacing "@" in the author keeps the separator count of the entry fixed.
                    if (author.contains("@"))
                        author = author.replace("@", "a"); //because @ is the separator
                    // _load reads split[1] of this string as the archive file name and cuts the
                    // display id at the " (" before the author.
                    String name = languageID + " (" + author + ")" + "@" + filename + "@" + workshopFileID;
                    btmlangsId.add(name);
                }
                _mergeList(languageId, btmlangsId);
            }
        }
        res = new String[languageId.size()];
        return languageId.toArray(res);
    }

    /**
     * Appends source items not already in dest, after dest's existing items; a null list on either
     * side makes it a no-op. The contains check makes the cost grow with both list sizes.
     */
    protected void _mergeList(ArrayList<String> _dest, ArrayList<String> _source) {
        if (_dest == null || _source == null) return;
        for (String sourceItem : _source) if (!_dest.contains(sourceItem)) _dest.add(sourceItem);
    }
    /**
     * Maps text id to its localized item. Only _unload clears it, and _populateDatabase overwrites
     * ids that repeat.
     */
    HashMap<String, TextDataBaseItem> m_textDataBase = new HashMap<String, TextDataBaseItem>(200);
    /**
     * Makes load parse the XML once; reload clears the map and parses again.
     */
    boolean m_bLoaded = false;
    /***
     * Singleton data
     */
    protected static TextDataBase m_Instance = null;

    /**
     * Creates the single instance on the first call, with no locking.
     */
    public static TextDataBase Instance() {
        if (m_Instance == null) {
            m_Instance = new TextDataBase();
        }
        return m_Instance;
    }

    protected TextDataBase() {
    }

    /**
     * Returns the JVM's user.language property, e.g. "fr" under a French locale. It is null if the
     * property is unset, and contains(null) then simply returns false.
     */
    private String guessLanguage() {
        String l = System.getProperty("user.language");
        return l;
    }

    /**
     * Unlike getText, returns null for an unknown id, so callers can tell a missing text from one
     * equal to its id.
     */
    public String getTextSafe(String _id) {
        if (m_textDataBase.containsKey(_id)) return m_textDataBase.get(_id).getText();
        return null;
    }

    /**
     * Unknown ids normally come back as the id itself. Only in dialog-viewer or
     * localisation-tester mode outside community mode do they become a "NO ID TEXT FOUND" message,
     * because the community check runs first.
     */
    public String getText(String _id) {
        if (GameVars.GameCommunityMode()) {
            if (m_textDataBase.containsKey(_id)) return m_textDataBase.get(_id).getText();
            return _id;
        } else if (MACRO.DIALOG_VIEWER || MACRO.LOCALISATION_TESTER) {
            if (m_textDataBase.containsKey(_id)) return m_textDataBase.get(_id).getText();
            else return "NO ID TEXT FOUND for: " + _id;
        }
        if (m_textDataBase.containsKey(_id)) return m_textDataBase.get(_id).getText();
        return _id;
    }

    /**
     * Clears the map only if something was loaded, then parses the current language again.
     */
    public void reload() {
        if (m_bLoaded) {
            _unload();
        }

        _load();
        m_bLoaded = true;
    }

    protected void _unload() {
        m_textDataBase.clear();
        m_bLoaded = false;
    }

    /**
     * Does nothing after the first call, even if that call found no document. Use reload or
     * ChangeLangageId to pick up a new language.
     */
    public void load() {
        if (!m_bLoaded) {
            _load();
            m_bLoaded = true;
        }
    }

    /**
     * Resolves and parses the Texts XML for LangageId(). Embedded languages read
     * sss/metainfos/Texts directly. Custom ones look for a Font.xml in the custom_languages
     * folder, the languages folder or a .btmlang archive, load the font it names, then read Texts
     * from the same place. Exceptions go to Debug.Assert and leave the map unchanged.
     */
    protected void _load() {
        Document doc = null;
        // langageID is cut down below for archive ids while LangageId() keeps the full string. The
        // cut id is the tag that _populateDatabase looks for.
        String langageID = LangageId();
        try {
            if (IsCustomLanguageID()) {
                boolean bReadInBtmLangFile = false;
                String btmlangFilename = "";
                langageID = LangageId();
                boolean bCustomUserFileFont = false;
                boolean bCustomSharedFileFont = false;
                String sharedPath = "";
                String customPath = "";
                // Archive ids look like "pt (workshop)@x.btmlang@42": split[1] is the archive
                // name, and the text before " (" becomes the XML tag, here "pt".
                if (langageID.contains("@")) {
                    String[] split = langageID.split("\\@");
                    bReadInBtmLangFile = true;
                    btmlangFilename = split[1];
                    langageID = langageID.substring(0, langageID.indexOf("(") - 1);
                }

                if (bReadInBtmLangFile) {
                    customPath = "custom_languages/datas/" + btmlangFilename;
                    sharedPath = customPath;
                    bCustomUserFileFont = false;
                    // For archives this only records whether Font.xml exists; a few lines below it
                    // is replaced by the result of parsing that file.
                    bCustomSharedFileFont = (FileManager.Instance().getZipArchiveStringItem(customPath, "Font.xml", null) != null);
                } else {
                    sharedPath = "languages/datas/" + langageID;
                    customPath = "custom_languages/datas/" + langageID;
                    // A Font.xml under custom_languages takes precedence; the one under languages
                    // is used only when custom_languages has none.
                    bCustomUserFileFont = FileManager.Instance().fileExists(null, customPath, "Font.xml");   //custom_languages has more importance;
                    bCustomSharedFileFont = FileManager.Instance().fileExists(".", sharedPath, "Font.xml");
                }

                // The parse result is stored in bCustomSharedFileFont. bCustomUserFileFont keeps
                // meaning only that the custom_languages folder has a Font.xml.
                if (bReadInBtmLangFile) {
                    bCustomSharedFileFont = _retrieveFontInfosBtmLang(null, customPath, "Font.xml");
                } else {
                    if (bCustomUserFileFont) {
                        bCustomSharedFileFont = _retrieveFontInfos(null, customPath, "Font.xml");
                    }

                    if (!bCustomUserFileFont && bCustomSharedFileFont) {
                        bCustomSharedFileFont = _retrieveFontInfos(".", sharedPath, "Font.xml");
                    }
                }


                // The font and the texts are read only where a Font.xml was found. Without one,
                // doc stays null and the default language is used below.
                if (bCustomUserFileFont || bCustomSharedFileFont) {
                    //uses a Font.xml
                    File fontFile = null;
                    if (bReadInBtmLangFile) {
                        // An archive font is first copied out to a File, because the font loader
                        // is given a File.
                        ByteArrayInputStream bais = FileManager.Instance().getZipArchiveStreamItem(customPath, m_CustomFontName, null);
                        if (bais != null) {
                            fontFile = FileManager.Instance().ByteArrayInputStreamToFile(bais, m_CustomFontName);
                        }
                    } else if (bCustomUserFileFont) {
                        fontFile = FileManager.Instance().GetFile(null, customPath, m_CustomFontName); //custom_languages has more importance
                    } else {
                        fontFile = FileManager.Instance().GetFile(".", sharedPath, m_CustomFontName);
                    }

                    if (fontFile != null && fontFile.exists()
                            && m_CustomFontName != null) {
                        // Goes on only when the file found carries the name that the just-parsed
                        // Font.xml gave.
                        if (fontFile.getName().equals(m_CustomFontName)) { //found the fontfile specified into the Font.xml
                            SpriteFont prevFont = FlxG.GetFontOrNil(LangageId());

                            // Fonts are cached in FlxG under the full language id, so returning to
                            // a language reuses its font and does not apply newly read glyph
                            // ranges.
                            if (prevFont == null) { //only create the font if no previous font is stored
                                SpriteFont spriteFont = FlxG.Content().LoadSpriteFont(
                                        "custom_languages/datas/" + LangageId() + "/" + m_CustomFontName, fontFile, m_AdditionnalGlyphRanges);
                                // The ranges are used for one font build. The asset name always
                                // uses custom_languages/datas and the full id, even for shared or
                                // archive fonts.
                                if (m_AdditionnalGlyphRanges != null) {
                                    m_AdditionnalGlyphRanges.clear();
                                }
                                if (spriteFont != null) {
                                    FlxG.AddFont(LangageId(), spriteFont);
                                }
                            }
                        }
                    }
                }

                // Texts come from the custom_languages folder when it has a Font.xml, otherwise
                // from the languages folder. Archives read Texts.xml from inside the zip.
                if (bCustomUserFileFont || bCustomSharedFileFont) {
                    String path = null;
                    if (bCustomUserFileFont) {
                        path = customPath;
                    } else {
                        path = sharedPath;
                    }

                    ByteArrayInputStream baisTxt = null;
                    if (bReadInBtmLangFile) {
                        baisTxt = FileManager.Instance().getZipArchiveStreamItem(customPath, "Texts.xml", null);
                    }


                    // The copy made by _cleanFile is written next to its source as out_ plus the
                    // file name.
                    if (m_CleanFile) { //Generic file cleaner tool
                        File file = null;
                        if (bReadInBtmLangFile) {
                            if (baisTxt != null) {
                                file = FileManager.Instance().ByteArrayInputStreamToFile(baisTxt, null);
                            }
                        } else if (bCustomUserFileFont) {
                            file = FileManager.Instance().GetFile(null, customPath, "Texts.xml"); //custom_languages has more importance
                        } else {
                            file = FileManager.Instance().GetFile(".", sharedPath, "Texts.xml");
                        }

                        _cleanFile(file);
                    }


                    // The archive branch parses the in-memory Texts.xml stream; the folder
                    // branches load "Texts" from the chosen folder.
                    if (bReadInBtmLangFile) {
                        doc = FlxG.Content().LoadXDocumentOutOfContent(baisTxt);
                    } else if (bReadInBtmLangFile) {
                        doc = FlxG.Content().LoadXDocumentOutOfContent(path + "/" + "Texts");
                    } else {
                        doc = FlxG.Content().LoadXDocumentOutOfContent(path + "/" + "Texts");
                    }

                }

                // Reached whenever nothing above produced a document, e.g. when there is no
                // Font.xml. LangageId becomes "en", but langageID keeps the custom tag, so
                // _populateDatabase still tries that tag before "univ" and "en".
                if (doc == null) {
                    LangageId(DefaultLanguage, false);
                    doc = FlxG.Content().LoadXDocument("sss/metainfos/Texts");
                }

            } else {
                doc = FlxG.Content().LoadXDocument("sss/metainfos/Texts");
            }

        } catch (Exception e) {
            Debug.Assert(false, String.format("Error Loading textDatabase file: \n%s", e.getMessage()));
        }
        if (doc != null) {
            _populateDatabase(doc, langageID);
        }
    }

    /**
     * Copies a Texts XML line by line to out_<name>. It drops lines carrying another language's
     * tag and prints lines containing characters from HtmlRefDictionnary; written lines are
     * unchanged. A "&" is reported unless the next character is "#", and a "&" at the end of a
     * line is reported as well.
     */
    protected void _cleanFile(File _fileToClean) {

        try {
            FileInputStream fstream = new FileInputStream(_fileToClean);
            // Get the object of DataInputStream
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            String tokenEn = "<en";
            // Lines with the current language's tag or "<en" are always kept, as _isLineCleanable
            // checks them first.
            String tokenCustom = "<" + m_langageId;
            String pathToWrite = _fileToClean.getParent() + "/out_" + _fileToClean.getName();

            File fileToWrite = new File(pathToWrite);
            FileOutputStream fstreamWrite = new FileOutputStream(fileToWrite);
            DataOutputStream outStream = new DataOutputStream(fstreamWrite);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outStream));

            //Read File Line By Line
            while ((strLine = br.readLine()) != null) {
                if (_isLineCleanable(strLine, tokenCustom, tokenEn)) {
                    continue; //don't write on file
                }
                for (int i = 0; i < strLine.length(); ++i) { //for each character in the line
                    char c = strLine.charAt(i);
                    String cstr = String.valueOf(c);
                    // A line is printed once per matching character, so one line can appear
                    // several times.
                    if (HtmlRefDictionnary.containsKey(cstr)) {
                        if (c == '&' && i < strLine.length() - 1) {
                            if (strLine.charAt(i + 1) != '#') { //not already an html reference
                                System.out.println("TO REPLACE IN:");
                                System.out.println(strLine);
                            }
                        } else {
                            System.out.println("TO REPLACE IN:");
                            System.out.println(strLine);
                        }

                    }
                }
                bw.write(strLine);
                bw.newLine();
            }
            bw.flush();
            //Close the input stream
            in.close();
            bw.close();
        } catch (Exception e) {//Catch exception if any
            e.printStackTrace();
        }
    }

    /**
     * True when the line contains the tag of some accepted language but neither of the two kept
     * tags. Matching is a plain substring test. Example: with "fr" current, a line holding "<de
     * value=" returns true and is dropped.
     */
    protected boolean _isLineCleanable(String _line, String _except1, String _escept2) {
        if (_line.contains(_except1) || _line.contains(_escept2)) return false;
        for (String idLang : AcceptedLangageId) {
            String xmlTag = "<" + idLang;
            if (_line.contains(xmlTag)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Archive variant: Font.xml and the font it names are looked up inside the zip at _path, and
     * its Debug value is ignored.
     */
    protected boolean _retrieveFontInfosBtmLang(String _rootOrNil, String _path, String _filename) {
        return _retrieveFontInfos(_rootOrNil, _path, _filename, true);
    }

    /**
     * Folder variant; _load passes a null root for custom_languages and "." for languages.
     */
    protected boolean _retrieveFontInfos(String _rootOrNil, String _path, String _filename) {
        return _retrieveFontInfos(_rootOrNil, _path, _filename, false);
    }

    //Customizable font support
    protected boolean _retrieveFontInfos(String _rootOrNil, String _path, String _filename, boolean _btmlangFile) {
        // Returns true once Font.xml is parsed and either names no font or names one present
        // beside it. Returns false if no stream is obtained, loadDocument yields null, or the
        // named font is missing. It sets m_CustomFontName, m_AdditionnalGlyphRanges,
        // m_DebugDialogs, m_CleanFile and MACRO.DIALOG_VIEWER.
        boolean fileValid = false;
        FileInputStream is = null;

        if (_btmlangFile) {
            ByteArrayInputStream bais = FileManager.Instance().getZipArchiveStreamItem(_path, _filename, null);
            is = FileManager.Instance().ByteArrayInputStreamToFileInputStream(bais);
        } else {
            is = FileManager.Instance().fileStream(_rootOrNil, _path, _filename);
        }
        // Cleared before the stream is checked, so a missing Font.xml also drops ranges left over
        // from an earlier language.
        m_AdditionnalGlyphRanges.clear();

        if (is != null) {
            Document doc = XDocument.Instance().loadDocument(is);
            if (doc != null) {
                // Only the first Name element counts; its value attribute is the font file name
                // looked up in the same folder or archive.
                NodeList fontNodeList = doc.getElementsByTagName("Name");
                String fontName = null;

                if (fontNodeList != null && fontNodeList.getLength() > 0) {
                    Element nameElem = (Element) fontNodeList.item(0);
                    fontName = nameElem.getAttribute("value");

                    if (_btmlangFile) {
                        fileValid = (FileManager.Instance().getZipArchiveStringItem(_path, fontName, null) != null);
                    } else {
                        fileValid = FileManager.Instance().fileExists(_rootOrNil, _path, fontName);
                    }
                    // A Font.xml naming a missing font is refused before any other setting is
                    // read, so m_CustomFontName keeps its previous value.
                    if (!fileValid) {
                        return fileValid; //can not specified a new filename font that is missing
                    }
                }

                // Without a Name element the default "font.ttf" is used, so a name from a previous
                // language never carries over.
                m_CustomFontName = fontName != null ? fontName : "font.ttf";

                // Each AdditionalGlyphRange adds one point, and non-numeric bounds become 0:
                // from="1024" to="abc" gives (1024, 0).
                NodeList rangeNodeList = doc.getElementsByTagName("AdditionalGlyphRange");
                if (rangeNodeList != null && rangeNodeList.getLength() > 0) {
                    String fromRange;
                    String toRange;
                    int from;
                    int to;
                    int numNode = rangeNodeList.getLength();
                    for (int idRange = 0; idRange < numNode; ++idRange) {
                        Element elemRange = (Element) rangeNodeList.item(idRange);
                        fromRange = elemRange.getAttribute("from");
                        toRange = elemRange.getAttribute("to");

                        from = 0;
                        to = 0;

                        // DOM getAttribute returns "" for an absent attribute, and parseInt("")
                        // throws, so an absent bound lands in the catch as 0.
                        if (fromRange != null) {
                            try {
                                from = Integer.parseInt(fromRange);
                            } catch (Exception e) {
                                from = 0;
                            }
                        }
                        if (toRange != null) {
                            try {
                                to = Integer.parseInt(toRange);
                            } catch (Exception e) {
                                to = 0;
                            }
                        }
                        m_AdditionnalGlyphRanges.add(new Point(from, to));
                    }
                }

                // Reset on each parse. MACRO.DIALOG_VIEWER is written only when a Debug element
                // exists, so without one it keeps its previous value.
                m_DebugDialogs = false;
                NodeList debugNodeList = doc.getElementsByTagName("Debug");
                if (debugNodeList != null && debugNodeList.getLength() > 0) {
                    Element debugElem = (Element) debugNodeList.item(0);
                    String debugValue = debugElem.getAttribute("value");

                    try {
                        if (_btmlangFile) {
                            m_DebugDialogs = false; //debug dialogs are not allowed from workshop files
                        } else {
                            // value="1" turns debug dialogs on; a non-numeric value prints the
                            // trace and leaves them off.
                            m_DebugDialogs = Integer.parseInt(debugValue) > 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_CleanFile = false;
                    MACRO.DIALOG_VIEWER = m_DebugDialogs;

                }
                // Reached both with and without a Name element.
                fileValid = true;
            }


            // Closes the stream on every path that gets this far.
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fileValid;
    }

    /**
     * For each Text element under any Texts element, stores the value attribute of its first
     * descendant tagged _languageId, else "univ", else "en". buttonDef is true for any non-empty
     * value other than "0". Example: <Text id="t"><en value="Hi"/><fr value="Salut"/></Text> with
     * "fr" stores "Salut" under "t" with buttonDef false.
     */
    protected void _populateDatabase(Document _doc, String _languageId) {
        String defaultLanguageId = "en";
        String universalLanguageId = "univ";
        Element elemTxts = null;
        NodeList elemTxtsNodeList = null;
        Element elemTxt = null;
        NodeList elemTxtNodeList = null;
        NodeList langNodeList = null;
        Element elemLocalisedText = null;
        elemTxtsNodeList = _doc.getElementsByTagName("Texts");
        String buttonDefAttrib = null;
        for (int elemTxtsId = 0; elemTxtsId < elemTxtsNodeList.getLength(); ++elemTxtsId) {
            elemTxts = (Element) elemTxtsNodeList.item(elemTxtsId);
            elemTxtNodeList = elemTxts.getElementsByTagName("Text");
            for (int elemTxtId = 0; elemTxtId < elemTxtNodeList.getLength(); ++elemTxtId) {
                elemTxt = (Element) elemTxtNodeList.item(elemTxtId);

                langNodeList = elemTxt.getElementsByTagName(_languageId);
                if (langNodeList == null || langNodeList.getLength() == 0) {
                    langNodeList = elemTxt.getElementsByTagName(universalLanguageId);
                }
                if (langNodeList == null || langNodeList.getLength() == 0) {
                    langNodeList = elemTxt.getElementsByTagName(defaultLanguageId);
                }
                elemLocalisedText = (Element) langNodeList.item(0);
                // A later Text with the same id replaces the earlier entry.
                String id = elemTxt.getAttribute("id");
                buttonDefAttrib = elemTxt.getAttribute("buttonDef");
                m_textDataBase.put(id, new TextDataBaseItem(elemLocalisedText.getAttribute("value"), (buttonDefAttrib != null
                        && buttonDefAttrib.length() > 0 ? !buttonDefAttrib.equals("0") : false)));
            }
        }
    }

    /**
     * Maps each character that _cleanFile reports to its numeric character reference. This class
     * only checks membership; it never reads the reference strings.
     */
    public static HashMap<String, String> HtmlRefDictionnary = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            //html text encoding format
            put("&", "&#38;");

            put("Á", "&#193;");
            put("Â", "&#194;");
            put("Ã", "&#195;");
            put("Ä", "&#196;");
            put("Å", "&#197;");
            put("Æ", "&#198;");
            put("Ç", "&#199;");
            put("È", "&#200;");
            put("É", "&#201;");
            put("Ê", "&#202;");
            put("Ë", "&#203;");
            put("Ì", "&#204;");
            put("Í", "&#205;");
            put("Î", "&#206;");
            put("Ï", "&#207;");
            put("Ð", "&#208;");
            put("Ñ", "&#209;");
            put("Ò", "&#210;");
            put("Ó", "&#211;");
            put("Ô", "&#212;");
            put("Õ", "&#213;");
            put("Ö", "&#214;");
            put("×", "&#215;");
            put("Ø", "&#216;");
            put("Ù", "&#217;");
            put("Ú", "&#218;");
            put("Û", "&#219;");
            put("Ü", "&#220;");
            put("Ý", "&#221;");
            put("Þ", "&#222;");
            put("ß", "&#223;");
            put("à", "&#224;");
            put("á", "&#225;");
            put("â", "&#226;");
            put("ã", "&#227;");
            put("ä", "&#228;");
            put("å", "&#229;");
            put("æ", "&#230;");
            put("ç", "&#231;");
            put("è", "&#232;");
            put("é", "&#233;");
            put("ê", "&#234;");
            put("ë", "&#235;");
            put("ì", "&#236;");
            put("í", "&#237;");
            put("î", "&#238;");
            put("ï", "&#239;");
            put("ð", "&#240;");
            put("ñ", "&#241;");
            put("ò", "&#242;");
            put("ó", "&#243;");
            put("ô", "&#244;");
            put("õ", "&#245;");
            put("ö", "&#246;");
            put("÷", "&#247;");
            put("ø", "&#248;");
            put("ù", "&#249;");
            put("ú", "&#250;");
            put("û", "&#251;");
            put("ü", "&#252;");
            put("ý", "&#253;");
            put("þ", "&#254;");
            put("ÿ", "&#255;");
            put("Œ", "&#338;");
            put("œ", "&#339;");
            put("Š", "&#352;");
            put("š", "&#353;");
            put("Ÿ", "&#376;");
            put("ƒ", "&#402;");
        }
    };

    /**
     * Passes straight through to InputManager, with the bracket flag unchanged.
     */
    public String getFriendlyButtonName(Buttons _button, boolean _bUseBracket) {
        return InputManager.GetFriendlyButtonName(_button, _bUseBracket);
    }

    /**
     * Passes straight through to InputManager, with the bracket flag unchanged.
     */
    public String getFriendlyKeyName(Keys _key, boolean _bUseBraket) {
        return InputManager.GetFriendlyKeyName(_key, _bUseBraket);
    }

    /**
     * Returns false and does nothing when the id is already current. Otherwise it sets the id
     * without guessing, writes it to config/DisplayOptions with guess set to "0", and reloads.
     */
    public boolean ChangeLangageId(String _newLanguageId) {
        if (m_langageId.equals(_newLanguageId)) {
            return false;
        }
        // An unknown id is added to AcceptedLangageId by LangageId.
        LangageId(_newLanguageId, false);
        // write it back to the display options
        try {
            // Nothing is written if there is no language element, and every error here is
            // swallowed before the reload.
            Document doc = FlxG.Content().LoadXDocumentOutOfContent("config/DisplayOptions");
            NodeList langNodeList = doc.getElementsByTagName("language");
            if (langNodeList != null && langNodeList.getLength() > 0) {
                Element langElem = (Element) langNodeList.item(0);
                langElem.setAttribute("value", _newLanguageId);
                langElem.setAttribute("guess", "0");
                FlxG.Content().WriteXDocumentOutOfContent("config/DisplayOptions", doc);
            }
        } catch (Exception e) {
        }
        // _load runs without _unload, so ids the new language lacks keep their previous texts, and
        // m_bLoaded is left as it was.
        _load();
        return true;
    }
}
