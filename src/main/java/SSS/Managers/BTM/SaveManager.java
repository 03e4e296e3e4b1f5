/*
 * Keeps one shared manager that writes game progress and small session records to files in a
 * storage container and reads them back, also copying writes to cloud storage through the game
 * API. A load first makes sure a device is connected (through the selector if needed), opens the
 * container and builds a file name that depends on the slot. It then reads the bytes, decrypts
 * them if needed, and hands the text to the Save object. A save goes the other way: the Save is
 * rebuilt from the level database, encoded, written over the old file and copied to the cloud. The
 * threaded variants run this on a new Thread and fire a one-shot callback when done.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Storage.StorageContainer;
import Microsoft.Xna.Framework.Storage.StorageDevice;

import SSS.API.GameAPIManager;
import SSS.BTM.GameVars;
import SSS.Events.CallbackSimple;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.Managers.MusicManager;
import SSS.Util.Utility;

import System.IAsyncResult;
import System.IO.FileMode;
import System.IO.Stream;

import java.util.UUID;

import org.caltavik.FlxG;

import precompiler.MACRO;

public class SaveManager {

	StorageDevice m_storageDevice = null;
	

	/**
	 * Set only around _saveGameData; while it is set, resetGameData returns at once and
	 * threadDelegateSave skips the write but still fires its callback.
	 */
	boolean m_bSavingInProgress = false;
	
	/**
	 * Holds the progress data: filled by createFromData after a load and by
	 * createFromLevelDataBase just before each write.
	 */
	Save m_save;
	
	/**
	 * The thread most recently started by either threaded method; _endsThread joins it and clears
	 * it.
	 */
	Thread m_thread = null;
	IAsyncResult m_result = null;
	
	/**
	 * Assigned only when encrypted saves are enabled, and used only when ConvertStringToBytes or
	 * ConvertBytesToString is asked to encrypt or decrypt.
	 */
	FileManager m_encryptMgr = null;
	
	/**
	 * One-shot callbacks: each is cleared before it is invoked, so a callback that starts a new
	 * operation can register a fresh one without it being dropped.
	 */
	CallbackSimple m_callBackSaveDone = null;
	CallbackSimple m_callBackLoadDone = null;
	
	boolean m_bSaveSession = false;
	
	protected static SaveManager m_Instance = null;
	/**
	 * Created on the first call and returned on every later call.
	 */
	public static SaveManager Instance() {
		if ( m_Instance == null ) {
			m_Instance = new SaveManager(); 
		}
		return m_Instance;
	}

	protected SaveManager() {
		m_save = new Save();
		if ( MACRO.USE_ENCRYPTED_SAVE ) {
			m_encryptMgr = FileManager.Instance();
		}
	}

	public void loadGameDataNotThreaded() 
	{
		_loadGameData();	
	}
	
	/**
	 * Starts a thread that can first store the last session info, then loads, then fires the load
	 * callback.
	 */
	public void loadGameDataThreaded( CallbackSimple loadComplete, boolean saveSession )
	{
		m_callBackLoadDone = loadComplete;
		m_bSaveSession = saveSession;
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {

				if ( m_bSaveSession ) {
					saveLastUserName();
				}
				
				loadGameDataNotThreaded();
				
				if ( m_callBackLoadDone != null ) {
					CallbackSimple toCall = m_callBackLoadDone;
					m_callBackLoadDone = null;
					// Inside the anonymous class, this is the Runnable, so the callback receives
					// the Runnable as sender and not the manager.
					toCall.onCallback(this, null);
				}
			}
		};
		
		m_thread = new Thread(r);
		m_thread.start();
	}
	
	/**
	 * Only asks for a device again when there is none or it is disconnected; each of the 3 tries
	 * reopens the selector, and if all of them return null the field stays null.
	 */
	protected void _checkStorageDevice() 
	{
		int maxTry = 3;
		if ( m_storageDevice == null || ( !m_storageDevice.IsConnected() ) ) {
			for ( int i = 0; i < maxTry; ++i ) {
				m_storageDevice = _getStorageDevice();
				if ( m_storageDevice != null ) {
					return;
				}
			}
		}
	}

	public void deleteGameData() 
	{
		_checkStorageDevice(); 
		if ( m_storageDevice == null || ( !m_storageDevice.IsConnected() ) ) {
		} else {
			// Removes only the progress file of the current slot; raw files such as the user id
			// are kept.
			_deleteData( "Blocks That Matter Save", m_storageDevice, "BTMsave");
		}
	}

	public boolean isStorageModeExists() {
		if ( m_storageDevice == null || ( !m_storageDevice.IsConnected() ) ) {
			return false;
		} else {
			return true; 
		}
	}

	static final float Gigabyte = 1000000000;

	/**
	 * True only when the connected device reports more than 10^9 bytes of total space (for example
	 * 2e9 gives true and 5e8 gives false); an exception from TotalSpace counts as false.
	 */
	public boolean isStorageModeLookLikeHDD() {
		if ( m_storageDevice == null || ( !m_storageDevice.IsConnected() ) ) {
			return false;
		} else {
			try {
				if ( m_storageDevice.TotalSpace() > Gigabyte ) {
					return true;
				}
			} catch (Exception e) {
			}
			return false; 
		}
	}

	/**
	 * Restores the level data, player variables, rendering settings and volume to defaults, then
	 * writes them at once on the calling thread.
	 */
	public void resetGameData() {
		if ( m_bSavingInProgress ) {
			return;
		}
		LevelDataBase.Instance().reloadLevelUniverse();
		GameVars.ResetPlayerGameVars();
		FlxG.ResetRenderingParams();
		MusicManager.Instance().defaultVolume(); 
		threadDelegateSave();
	}

	public void saveGameDataThreaded( CallbackSimple saveComplete ) {

		m_callBackSaveDone = saveComplete;
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				threadDelegateSave();
			}
		};

		m_thread = new Thread(r);
		m_thread.start();
	}

	protected void threadDelegateSave() {
		if ( !m_bSavingInProgress ) {
			m_bSavingInProgress = true;
			_saveGameData();
			m_bSavingInProgress = false;
		}
		// Runs even when the save was skipped because another one was in progress, so the caller
		// is always notified.
		if ( m_callBackSaveDone != null ) {
			CallbackSimple toCall = m_callBackSaveDone;
			m_callBackSaveDone = null;
			toCall.onCallback(this, null);
		}
	}

	/**
	 * Needs m_thread to have been set by a threaded call; it blocks the caller until that work
	 * ends.
	 */
	protected void _endsThread() {

		try {
			m_thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		m_thread = null;
	}

	protected void _loadGameData() 
	{
		_checkStorageDevice();

		if ( m_storageDevice != null && m_storageDevice.IsConnected() ) {
			// load the data file
			String value = _loadData( "Blocks That Matter Save", m_storageDevice, "BTMsave", -1 );
			if ( value != null ) {
				m_save.createFromData( value );
			} else {
				// When the device is connected but the file is missing or cannot be read, default
				// data is created and saved at once.
				resetGameData();
			}
		}
		
		// The message box is shown only when no device was obtained at all, not when the device is
		// merely disconnected.
		if ( m_storageDevice == null ) {
			_showNoLoadMessageBox();
		}
	}
	
	/**
	 * A negative slot means the current login slot. No device check is done here, so it relies on
	 * an earlier call having set m_storageDevice.
	 */
	public String getSaveContent( int _slotOrNegForCurrentSlot ) {
		return _loadData( "Blocks That Matter Save", m_storageDevice, "BTMsave", _slotOrNegForCurrentSlot );
	}

	public void recoverLastUserName() {
		_checkStorageDevice();
		String content = _loadDataRaw( "Blocks That Matter Save", m_storageDevice, "LastSession" );
		if ( content != null ) {
			LoginManager.Instance().setLastSessionInfos(content);
		}
	}

	// the id of this install: made once, then read back at each start
	public String recoverUserID() {
		// On first start there is no file yet, so a random UUID is created and stored raw; later
		// calls read that same value back.
		_checkStorageDevice();
		String id = _loadDataRaw( "Blocks That Matter Save", m_storageDevice, "UserID" );
		if ( id == null ) {
			id = UUID.randomUUID().toString();
			_saveDataRaw( "Blocks That Matter Save", id, m_storageDevice, "UserID" );
		}
		return id;
	}

	public void saveLastUserName() {
		_checkStorageDevice();
		_saveDataRaw( "Blocks That Matter Save", LoginManager.Instance().getLastSessionInfos(), m_storageDevice, "LastSession" );
		// The same session text also goes to the cloud under the bare name, unencrypted.
		GameAPIManager.GameAPI().CloudFileWrite("LastSession", LoginManager.Instance().getLastSessionInfos().getBytes());
	}

	protected void _showNoLoadMessageBox() {
	}

	protected void _showSignInGuide() {
		Utility.ShowSignInGuideIfneeded();
	}

	protected void _saveGameData() 
	{	
		// The save is skipped while the guide overlay is visible.
		if ( Utility.GuideIsVisible() ) {
			return;
		}
		_checkStorageDevice();

		if ( m_storageDevice == null || ( !m_storageDevice.IsConnected() ) ) {
			return;
		}
		m_save.createFromLevelDataBase();
		String content = m_save.getSaveContent();
		_saveData( "Blocks That Matter Save", content, m_storageDevice, "BTMsave" );
	}

	// pick a storage device from the device selecter
	protected StorageDevice _getStorageDevice() 
	{

		StorageDevice device = null;
		try {
			m_result = StorageDevice.BeginShowSelector( null, null );
			// The selector is started with no callback, so this loop polls until the user has
			// picked a device; any exception leaves the device null.
			while ( !m_result.IsCompleted() ) { } // Blocking code
			device = StorageDevice.EndShowSelector( m_result );
		} catch (Exception e) {
		}
		return device;
	}

	// save a string to the given file on the given device
	protected void _saveData( String _friendlyName, String _saveContent, StorageDevice device, String _saveName ) 
	{
		StorageContainer container = _getStorageContainer( _friendlyName, device );
		if ( container == null ) {
			return;
		}

		try {
			// -1 selects the current slot, so saves always go to the active slot's folder.
			String filename = _buildSavefileName( _saveName, container, -1 ); 
			// delete savegame if there is one
			if ( container.FileExists( filename ) ) {
				container.DeleteFile( filename );
			}

			// create the file
			Stream file = container.CreateFile( filename );

			byte[] byteArray = ConvertStringToBytes( _saveContent, MACRO.USE_ENCRYPTED_SAVE );		
			file.Write( byteArray, 0, byteArray.length );			
			file.Close(); 
			
			// The cloud copy uses the same relative name and the already encoded bytes; a failure
			// is only logged, and the free space is compared to explain it.
			if ( ! GameAPIManager.GameAPI().CloudFileWrite(filename, byteArray) ) {
				System.out.println( "Cloud save writting failed" );
				int availableInCloud = GameAPIManager.GameAPI().GetCloudAvailableSpace();
				int currentSaveLen = byteArray.length;
				if ( availableInCloud < currentSaveLen ) { 
					System.out.println( "Not enough space available in Cloud! (available: "+availableInCloud+", requested: "+currentSaveLen+")" );
				}
			}
			
			container.Dispose();

		} catch (Exception e) {
		}
	}

	// save a string to the given file on the given device
	protected void _saveDataRaw( String _friendlyName, String _saveContent, StorageDevice device, String _saveName ) 
	{
		StorageContainer container = _getStorageContainer( _friendlyName, device );
		if ( container == null ) {
			return;
		}
		try {
			// Raw files use the bare name: no slot folder, no extension, no encryption, so every
			// slot shares them.
			String filename =  _saveName; 
			// delete savegame if there is one
			if ( container.FileExists( filename ) ) {
				container.DeleteFile( filename );
			}

			// create the file
			Stream file = container.CreateFile( filename );

			byte[] byteArray = ConvertStringToBytes( _saveContent, false );		
			file.Write( byteArray, 0, byteArray.length );			
			file.Close(); 

			container.Dispose();
		} catch (Exception e) {
		}
	}

	/**
	 * Example: with slots on and current slot "S", "BTMsave" becomes "S/BTMsave.sav", or
	 * "S/BTMsave.sav.dat" with encryption; the slot folder is created even when only loading.
	 */
	protected String _buildSavefileName( String _loadName, StorageContainer container, int _slotOrNegForCurrentSlot ) {
		String filename = _loadName+".sav"; 
		if ( MACRO.USE_LOGIN_AND_SLOT ) {
			String slotName =  _slotOrNegForCurrentSlot < 0 ? LoginManager.Instance().currentSlotName() : LoginManager.Instance().getSlotName(_slotOrNegForCurrentSlot);
			container.CreateDirectory( slotName ); 
			filename = slotName+"/"+filename;	
		}
		if ( MACRO.USE_ENCRYPTED_SAVE ) {
			filename += ".dat";
		}
		return filename;
	}
	
	/**
	 * Opens the container and blocks on the wait handle; a failure to begin or end the open gives
	 * null, while wait failures are ignored.
	 */
	StorageContainer _getStorageContainer( String _friendlyName, StorageDevice device ) {

		IAsyncResult result = null;
		try {
			result = device.BeginOpenContainer(_friendlyName, null, null);	
		} catch (Exception e) {			
			return null;
		}

		try {
			result.AsyncWaitHandle().WaitOne();
		} catch (Exception e) {			
		}

		StorageContainer container = null;
		try{	
			container = device.EndOpenContainer(result); 
		} catch (Exception e) {			
			return null;
		}
		if(result!=null)
			result.AsyncWaitHandle().Close(); 
		return container;
	}
	
	String _loadDataRaw( String _friendlyName, StorageDevice device, String _loadName )
	{
		String loadContent = null;

		StorageContainer container = _getStorageContainer(_friendlyName, device);
		if ( container == null ) {
			return null;
		}

		// Open the file
		String filename = _loadName;
		if ( container.FileExists( filename ) ) {
			Stream file = container.OpenFile( filename, FileMode.Open );

			// read the file
			byte[] byteArray = new byte[ file.length() ];
			// The whole file is read in one Read call sized to the stream length.
			file.Read(byteArray, 0, byteArray.length);
			file.Close(); 

			// convert the file to a string
			loadContent = ConvertBytesToString( byteArray, false ); 

		}

		container.Dispose();

		return loadContent;
	}

	// load a string from the given file on the given device
	String _loadData( String _friendlyName, StorageDevice device, String _loadName, int _slotOrNegForCurrentSlot )
	{
		String loadContent = null;

		StorageContainer container = _getStorageContainer(_friendlyName, device);
		if ( container == null ) {
			return null;
		}

		// Open the file
		String filename = _buildSavefileName( _loadName, container, _slotOrNegForCurrentSlot );
		if ( container.FileExists( filename ) ) {
			Stream file = container.OpenFile( filename, FileMode.Open );

			// read the file
			byte[] byteArray = new byte[ file.length() ];
			file.Read(byteArray, 0, byteArray.length);
			file.Close(); 

			// convert the file to a string
			loadContent = ConvertBytesToString( byteArray, MACRO.USE_ENCRYPTED_SAVE );			

		}

		container.Dispose();

		return loadContent;
	}

	// delete game data
	protected void _deleteData( String _friendlyName, StorageDevice device, String _loadName) {
		StorageContainer container = _getStorageContainer(_friendlyName, device);
		if ( container == null ) {
			return;
		}

		String filename = _buildSavefileName( _loadName, container, -1 );
		if ( container.FileExists( filename ) ) {
			container.DeleteFile(filename);
		}
	}
	
	// bytes stuff
	protected byte[] ConvertStringToBytes(String input, boolean encrypt) {
		if ( encrypt ) {
			return (m_encryptMgr.encrypt(input)); 
		} else {
			return ( input.getBytes() );
		}
	}
	
	protected String ConvertBytesToString(byte[] bytes, boolean decrypt) {
		if( decrypt ) {
			return (m_encryptMgr.decrypt(bytes));
		} else {
			return new String(bytes);
		}
	}
}
