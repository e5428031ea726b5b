package com.lanrozo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.globalmacros.GlobalMacros;
import com.lanrozo.data.images.Images;
import com.lanrozo.data.panels.Panel;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.datamanager.ImageManager;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.metadata.DeviceMetaDataManager;
import com.lanrozo.minion.MinionServer;
import com.lanrozo.oauth.OAuthClientFactory;
import com.lanrozo.operations.ButtonThreadOperations;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.Features;
import com.lanrozo.utils.PinDialog;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Timeout;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.ModuleRepository;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InitApplication extends IruleActivity{
	public static String sourceApp;
	public static double size;
	public static int soundID;
	public static SoundPool soundPool;
	public static FileManager fileMgr=null;
	public static boolean appRunStatus=false;
	public static ButtonThreadOperations buttonThreadOperations = new ButtonThreadOperations();
	public static ButtonThreadOperations backgroundThreadOperations = new ButtonThreadOperations();
	public static HashMap<String,Integer>pageNavigationHistory = new HashMap<String, Integer>();
	private static final String LOG_TAG = InitApplication.class.getSimpleName();
	public static int statusBarHeight;
	public static int titileBarHeight;
	public static AudioManager audioManager;
	public static Locale locale = Locale.US;
	private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().hide();
		setContentView(R.layout.splashscreen);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Cleared on every start so a sourceApp from an earlier launch URI is not reused.
		sourceApp=null;
		GlobalApplication.ENABLE_ACTIONBAR = GlobalApplication.getAppResources().getBoolean(R.bool.enable_actionbar);

		/**
		 * Initiate the Wifi multicast lock so the CommandExecutor can be discovered
		 */
		GlobalApplication.getApplication().wifiMulticastInit();
		
		//Init FileManager
		GlobalApplication.fileManager = new FileManager();
		//Init DataManager
		GlobalApplication.dataManager = new DataManager(GlobalApplication.fileManager);
		//Init ImageManager
		GlobalApplication.imageManager = new ImageManager(GlobalApplication.fileManager);
		
		//Init Global Macro Manager
		GlobalApplication.globalMacroManager = GlobalMacros.load(); 
		
		//try initialize
		checkFilePermission();
	}
	
	private void checkFilePermission(){
		// initialize() runs here only when the permission is already granted. Otherwise it runs
		// from onRequestPermissionsResult.
		int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		} else {
			initialize();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
			// An empty grantResults array (request cancelled) shows no message; initialize() runs
			// whether or not the permission was granted.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				displayWritePermissionError();
			}
			initialize();
			break;
		default:
			break;
		}
	}
	
	private void displayWritePermissionError(){
		Toast.makeText(this, "File access permission is required to save panels & gateways.", Toast.LENGTH_LONG).show();
	}
	
	@SuppressLint({ "CommitPrefEdits", "CommitPrefEdits" })
	public void initialize() {
		/*
		 * Load the cached Gateway types
		 */
		Gateways gateways = loadGatewaysFromCache("gateways.xml");
		if (gateways == null){
			//First time installation of cached gateways (should only occurs once after install)
			GlobalApplication.gatewayManager = createGatewaysCacheFromRaw("gateways.xml");
		}else{
			//Merge new system gateways
			loadGateways();
		}
		
		//Load the local settings page values
		SettingsPage.loadSettings();
		
		// Create the Google OAuth client if Google login is enabled
		if(Utility.googleLoginEnabled()){
			initializeGoogleOAuthClient(this);			
		}
		
		//Init Device MetaDataManager
		GlobalApplication.metaDataManager = new DeviceMetaDataManager();
		// The metadata manager is always created but started only when auto discovery is enabled.
		if(!SettingsPage.DISABLE_AUTO_DISCOVERY) {// check whether server needs to be started
			GlobalApplication.metaDataManager.start();
		}
		
		// Auto start the MinionServer activator upon start up
		if(Features.MINION) {
			MinionServer.get().startActivator();
		}
		
		//Initialize Timeout
		if(Features.TIMEOUT) {
			GlobalApplication.timeout = new Timeout();
		}
		
		// Submit commandExecutor to check for changes in CommandExecutor profile list
		GlobalApplication.getApplication().submitCommandExecutor();
		
		// Read the launch parameters (panelName, pageName, sourceApp) from the intent URI
		String panelName = "";
		String pageName = "";
		Uri data = getIntent().getData();
		if(data != null) {
			// getQueryParameter returns null for an absent parameter, so panelName and pageName
			// can be null here and are passed on as null extras.
			panelName = data.getQueryParameter("panelName");
			pageName = data.getQueryParameter("pageName");
			String srcApp = data.getQueryParameter("sourceApp");
			sourceApp = srcApp;
			if(srcApp != null && srcApp.length() > 0) {
				if(srcApp.indexOf("://") == -1) //append a url tag so it can always find the proper receiver
					srcApp += "://";
				sourceApp = srcApp;
				StartApplicationLaunch.linkedPanels = new ArrayList<String>(); // ensure not null
			}
		}
		// The default locale and this context's configuration are forced to the value of locale
		// (US unless changed) before any screen is shown.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());			
		// On the first run, panels are loaded on a worker thread and myHandle chooses the next
		// screen. Otherwise the app goes straight to the panel list.
		if(appRunStatus==false)
		{
			fileMgr=GlobalApplication.fileManager;
// Start the thread that loads the cached panels and related data
			GlobalApplication.executorService.execute(myThread);
		}
		else
		{
			Intent i=new Intent(this, PanelListView.class);
			i.putExtra("panelName", panelName);
			i.putExtra("pageName", pageName);
			startActivity(i); 			
			// finish() does not end this method, so the sound, window and audio setup below still
			// runs.
			finish();
		}			
		// Allows up to 10 sounds to play at once. The loaded button sound is played later through
		// soundID.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundID = soundPool.load(this, R.raw.button, 1);
		if(SettingsPage.PREVENT_LOCK==true)
		{
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON 
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(pageNavigationHistory == null){
			pageNavigationHistory = new HashMap<String, Integer>();
		}
	}
	
	
	//Create the Google OAuthClient instance, using Google Sign-In when it should be used.
	public static void initializeGoogleOAuthClient(IruleActivity activity){
		OAuthClientFactory factory = new OAuthClientFactory();
		if(Utility.shouldUseGoogleSignIn()){
			//Use Google Sign-In client
			GlobalApplication.googleOAuthClient = factory.createOAuthClient(activity,"GoogleSignIn");
		}else{
			GlobalApplication.googleOAuthClient = factory.createOAuthClient(activity,"Google");
		}
		
		if(GlobalApplication.googleOAuthClient != null){
			GlobalApplication.googleOAuthClient.initialize();
		}
	}
	
	public static void loadGateways(){
			String cachedGatewayFileName = "gateways.xml";
	
			//Deserialize the latest Gateway types
			Gateways newGateways = createGatewaysCacheFromRaw("default_gateways.xml");
	
			//Remove the old cached Gateways from memory
	    	GlobalApplication.dataManager.getCategoryObjectList().remove(Gateways.class.getName());
	    	
	    	// Load saved Gateways
	    	Gateways savedGateways = loadGatewaysFromCache("gateways.xml");
	    	
	    	// If either list fails to load, gatewayManager and the gateways.xml cache are left as
	    	// they were.
	    	if((newGateways != null) && (savedGateways != null)){
		    	
		    	//Merge saved Gateways and default Gateways
		    	GlobalApplication.gatewayManager = mergeGateways(savedGateways, newGateways);
	
		    	// Update the cache with the merged Gateways
		    	GlobalApplication.dataManager.writeDataObjectModelById(null, Gateways.class, cachedGatewayFileName, null, false);
	    	}
	}
	
	
	/*
	 * Write the default Gateways from the raw resource to the specified cache file and return them
	 * Use this method when there is no previous cached file for Gateways
	 */
	private static Gateways createGatewaysCacheFromRaw(String defaultGatewayCacheFileName){
		Gateways gateways = null;
		try {
			InputStream is = GlobalApplication.getAppResources().openRawResource(R.raw.gateways);

			//Write the new Gateway types to the specified cache
			GlobalApplication.dataManager.writeDataObjectModelById(null, Gateways.class, defaultGatewayCacheFileName, Utility.getBytes(is), true);
			
			// Populate the gateway manager with the newly cached Gateways
			gateways = loadGatewaysFromCache(defaultGatewayCacheFileName);

		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to deserialize Gateways", e);
			GlobalApplication.getApplication().shutdown();
		}
		
		return gateways;
	}
	
	/*
	 * Create a Gateways object from the specified File cache location
	 */
	private static Gateways loadGatewaysFromCache(String fileName){
		//Deserialize the Gateway file located at the specified fileName
		return (Gateways) (GlobalApplication.dataManager.getDataObjectModelById(null, Gateways.class, fileName));
	}
	
	/* 
	 * Merge two Gateways lists together, new Gateways are only added when no saved gateway has the same name (case insensitive comparison).
	 * Returns savedGateways with the merged updated Gateways list
	 */
	private static Gateways mergeGateways(Gateways savedGateways, Gateways newGateways) {
    	//Get gateways from saved Gateways and newly installed Gateways
    	List<GatewayType> gatewayList = savedGateways.getGatewayTypes();
    	List<GatewayType> newGatewayList = newGateways.getGatewayTypes();
    	
    	// Keys are lower-cased names, and LinkedHashMap keeps saved gateways first in their saved
    	// order with new types appended. For example, saved "Lutron" plus new "lutron" and "Sonos"
    	// gives [saved Lutron, new Sonos].
    	Map<String, GatewayType> gatewayMap = new LinkedHashMap<String, GatewayType>();
    	for(GatewayType gateway : gatewayList){
    		gatewayMap.put(gateway.getName().toLowerCase(), gateway);
    	}
    	
    	//Add newly installed gateway types that are not saved yet
    	for(GatewayType gateway : newGatewayList){
    		String name = gateway.getName().toLowerCase();
    		// A saved gateway always wins over a default one with the same name. Duplicate names
    		// within the saved list collapse to the last one, kept at the first one's position.
    		if(gatewayMap.get(name) == null){
    			//Existing gateways are kept as saved
    			gatewayMap.put(name, gateway);
    		}
    		
    	}

    	//Replace the old Gateway types with the merged updated types
    	savedGateways.setGatewayTypes(new ArrayList<GatewayType>(gatewayMap.values()));
		return savedGateways;
	}

	@Override
	public void onPause() {
		// Each pause reloads all panels and then their modules, so the modules reflect the panels
		// loaded here.
		super.onPause();
//Load all panels
		GlobalApplication.loadPanels();
//Load the modules of all panels
		ModuleRepository.get().load(GlobalApplication.getPanels().values());
	}  

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The splash layout is set again so the screen is rebuilt for the new configuration.
		setContentView(R.layout.splashscreen);
	}		
	private final Runnable myThread = new Runnable() {
		@SuppressLint("HandlerLeak")
		Handler myHandle= new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(android.os.Message msg) {
				boolean shouldLoadPanel = false;
				// what == 1 means panels.xml loaded; any other value leads to the login or
				// settings screen.
				if(msg.what == 1)
					shouldLoadPanel = true;
				Intent nextActivity;
				if(shouldLoadPanel)
				{
					if(StartApplicationLaunch.panelId !=null)
					{

						String panelId = StartApplicationLaunch.panelId;
						// The panel file is named from its id, for example id "7" gives
						// panel7.xml.
						String fileName = "panel"+panelId+".xml";
						com.lanrozo.data.panel.Panel panelToLoad = (com.lanrozo.data.panel.Panel)GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(panelId), com.lanrozo.data.panel.Panel.class, fileName);
						
						//Determine if the panel is pin locked
						if(panelToLoad != null){
							String pinLock = panelToLoad.getLockCode();
							// A null or empty lock code opens the panel directly. Otherwise the
							// activity stays open until the PIN matches.
							if(pinLock == null || pinLock.equals("")){
								nextActivity=new Intent(InitApplication.this, StartApplicationLaunch.class);
								startActivity(nextActivity); 
								finish();
							}else{
								//Open the pin lock popup with a callback to load the panel
								PinDialog dialog = new PinDialog(InitApplication.this, pinLock);
								dialog.show();
								dialog.setHandlerListener(new PinDialog.Handler(){
									@Override
									public void onPinMatched() {
										//Once the pin is correctly entered, navigate to the panel
										Intent intent = new Intent(InitApplication.this, StartApplicationLaunch.class);
										InitApplication.this.startActivity(intent); 
										InitApplication.this.finish();
										
									}
								});
							}
						}else{
							//If can't load home panel from id, load panel list
							nextActivity=new Intent(InitApplication.this, PanelListView.class);
							startActivity(nextActivity); 			
							finish();
						}
					}
					else
					{//If the home panel does not exist, load panel list
						nextActivity=new Intent(InitApplication.this, PanelListView.class);
						startActivity(nextActivity); 			
						finish();
					}
				}
				else//else navigate to the login or settings page
				{
					if(Features.NEW_LOGIN_SCREEN)
						nextActivity = new Intent(InitApplication.this, LoginMainActivity.class);
					else
						nextActivity=new Intent(InitApplication.this, SettingsPage.class);
					startActivity(nextActivity); 			
					finish();
				}
				return true;
			}
		});

		public void run() {
			Object panelsObjectModel = loadPanels();
			boolean shouldLoadPanel = false;//Default to go to SettingsPage
			if(panelsObjectModel != null)
			{
				// Images, devices, settings and feedbacks are all loaded before the message is
				// sent, so the next screen starts only after loading is done.
				shouldLoadPanel = true;//Delay intent until after load panels is complete
				loadImages();
				loadDevices();
				loadSettings();
				loadFeedbacks();
// Find homepanel id from all panels
				if(StartApplicationLaunch.panelId == null)
					methodCalls();
			}
			//Navigate to next activity
			myHandle.sendMessage(myHandle.obtainMessage(shouldLoadPanel ? 1 : 0));
		}

	};


	public static void methodCalls() {
		findHomePanelId();
	}

	final void loadSettings()
	{
		String fname="settings.xml";	
		Object settingsObjectModel=(Object) GlobalApplication.dataManager.getDataObjectModelById(null,Settings.class, fname);	
		// A missing or unreadable settings file is replaced with new defaults stamped with the
		// current version. The SettingsPage flags keep their current values in that case.
		if(settingsObjectModel == null || !(settingsObjectModel instanceof Settings))
		{
			Settings settingsToCreate = new Settings();
			settingsToCreate.setVersion(ResourceStrings.getVersion());
			GlobalApplication.dataManager.setCategoryObjectList(Settings.class,settingsToCreate);
			//Write the new setting to file if it doesn't exist
			GlobalApplication.dataManager.writeDataObjectModelById(null,Settings.class, fname, null, false);
		}
		else
		{
			SettingsPage.SOUND = ((Settings)settingsObjectModel).isMakeSound();
			SettingsPage.PREVENT_LOCK = ((Settings)settingsObjectModel).isIdleTimerDisable(); 
		}
	}
	public static void findHomePanelId() {
		String fname="panels.xml";
		Panels panels = (Panels)GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, fname);
		if(panels != null) {
			// The first panel marked as home wins. If none is marked, or panels.xml does not load,
			// panelId is cleared.
			for(Panel panel: panels.getPanel()) {
				if(panel.isHome()) {
					StartApplicationLaunch.setPanel(panel);
					return;
				}
			}
		}
		StartApplicationLaunch.panelId = null;
	}

	public static String getPanelId (final String panelName)
	{	
		String panelNamev=null;
		String fname="panels.xml";
		Panels panels = (Panels) GlobalApplication.dataManager.getDataObjectModelById(null,Panels.class, fname);
		// Expects panels.xml to load. The loop does not stop at a match, so with duplicate names
		// (ignoring case) the last one's id is returned, and null if none match.
		for(int numPanel=0;numPanel<panels.getPanel().size();numPanel++)
		{
			if(panels.getPanel().get(numPanel).getName().equalsIgnoreCase(panelName))
				{
					panelNamev=panels.getPanel().get(numPanel).getId().toString();
				}
		}
		return panelNamev;
	}
	
	public static void loadDevices() {
	    String deviceFilePath="devices.xml";
	    long id;
	    Devices dmodel = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null,Devices.class, deviceFilePath);
	    if(dmodel != null) {
	    	List<com.lanrozo.data.devices.Device> devices = dmodel.getDevice();
		    if(devices != null) {
			    // deviceList is replaced only when devices.xml has a device list. Entries follow
			    // its order, and each is read from its own file, for example id 12 reads
			    // device12.xml.
			    GlobalApplication.deviceList = new ArrayList<com.lanrozo.data.device.Device>();
			    for (int i = 0; i < devices.size(); i++) {
			    	id = devices.get(i).getId();
			    	deviceFilePath="device"+id+".xml";
			    	GlobalApplication.deviceList.add(i, (com.lanrozo.data.device.Device)GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(id), com.lanrozo.data.device.Device.class, deviceFilePath));
			    }
		    }
	    }
	}
	
	final void loadFeedbacks()
	{
		String fname="feedbacks.xml";	
		GlobalApplication.dataManager.getDataObjectModelById(null,Feedbacks.class, fname);	
		
	}
	final void loadImages()
	{
		String fname="images.xml";	
		GlobalApplication.dataManager.getDataObjectModelById(null,Images.class, fname);	
		
	}
	
//Load list of panels from the application file system
	final Object loadPanels()
	{
		String fname="panels.xml";	
		return GlobalApplication.dataManager.getDataObjectModelById(null,Panels.class, fname);			
	}
}
