/*
 * Shows one control panel as a row of pages in a view flipper, and drives navigation, page
 * entrances and lifecycle for that panel. fillData builds the flipper with only the page at the
 * start position and its neighbours, for the current orientation. changePageNumber then steps the
 * flipper to the wanted page, records it in InitApplication.pageNavigationHistory and schedules
 * that page's entrance. Most state is static: the panel, the page number, stacks of linked panels
 * and pages, and the view containers that page-building code registers through the static add
 * methods. Other classes read and change that state, and it outlives one activity instance.
 * Entrances are AutoEnter command sequences. Those named in pageEntrances belong to pages; the
 * rest run for the panel as a whole. They are started and stopped through InitApplication's
 * thread-operation objects as pages change and the activity pauses or resumes.
 */
package com.lanrozo.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.AutoEnter;
import com.lanrozo.data.panel.Entrances;
import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.TextFeedback;
import com.lanrozo.data.panel.VolumeFeedback;
import com.lanrozo.data.panel.modules.WeatherModule;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.LifecycleService;
import com.lanrozo.paging.PageManager;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.Features;
import com.lanrozo.utils.PackageNames;
import com.lanrozo.utils.PinDialog;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.StatusBarBlockerView;
import com.lanrozo.view.containers.AutomationModuleViewContainer;
import com.lanrozo.view.containers.BackgroundImageLayoutContainer;
import com.lanrozo.view.containers.CameraModuleViewContainer;
import com.lanrozo.view.containers.ConductorModuleViewContainer;
import com.lanrozo.view.containers.DrawerLayoutContainer;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;
import com.lanrozo.view.elements.CustomCameraView;
import com.lanrozo.view.elements.CustomViewFlipper;
import com.lanrozo.view.elements.mjpeg.MjpegView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class StartApplicationLaunch extends IruleActivity{

	/**
	 * Index of the shown page within the active orientation's page list. It is static so a
	 * recreated activity and other classes see the same value. changePageNumber reassigns it, and
	 * updateStartPagePosition, called from fillData, can too.
	 */
	public static int pageNumber = 0;
    public static String pageName;
	public static IruleActivity context;
	/**
	 * Stack of panel ids in visit order, with the shown panel on top. It is created only when
	 * null, so it outlives the activity. fillData pushes onto it and openPreviousPanel pops from
	 * it.
	 */
	public static ArrayList<String> linkedPanels =null;
	/**
	 * Stack of page numbers that the back key returns to, most recent last; onBackPressed and
	 * openPreviousPanel pop from it.
	 */
	public static ArrayList<Integer> linkedPages =null;
	/**
	 * Start page chosen by fillData: a restored or remembered page, else the orientation's home
	 * page index. It is reset to 0 at the start of each fillData, and any nonzero value takes
	 * precedence in changeToDefaultPage.
	 */
	private static int homePage = 0;
	/**
	 * Stops key auto-repeat from starting the bound volume command more than once per press;
	 * onKeyUp clears it.
	 */
	static boolean volumeKeyPressed = false;
	/**
	 * Which page set is in use, "PORTRAIT" or "LANDSCAPE". It can differ from the device when the
	 * panel has only one set. It also prefixes the pageNavigationHistory keys.
	 */
	static String orientation = "PORTRAIT";
	static boolean menuPressedFromPanelPage=false;
	public static boolean pageAccessedViaBackPressorLink=false;
	public static int backorLinkTraversedPageNumber=0;
	/**
	 * Set by openPreviousPanel so the next fillData does not push the panel id again; fillData
	 * clears it.
	 */
	static boolean backPressed = false;
	/**
	 * Set when updateOrientation forces the other orientation because the current one has no
	 * pages; fillData clears it.
	 */
	static boolean orientationChanged=false;
	/**
	 * Set in onPause when the panel being left is the one fillData last loaded. Together with
	 * orientationChanged it lets fillData skip the push onto linkedPanels.
	 */
	static boolean onPauseSamePage=false;
	public static boolean isAppActivity=true;
	static boolean isLandscapePagesPresent=false;
	static boolean isPotraitPagesPresent=false;
	public static boolean isCalledFromBackPressOrLink = false;
	/**
	 * Set when a panel is opened from the panel list; the action bar then hides after a delay.
	 */
	public static boolean isHideActionBarWithDelay = false;
	private static final String LOG_TAG = "START_APPLICATION_LAUNCH";
	/**
	 * The "what" code of the message dimScreenHandler posts to dim the screen.
	 */
	private static int DIM_SCREEN = 1;
	/**
	 * Action bar height in pixels, read from the inherited helper in onCreate.
	 */
	public static int actionBarHeight;
	private Runnable pageEntranceRunnable;
	private Runnable homeEntranceRunnable;

	public static int width;
	public static int height;

	public static String panelId;
	public static String panelName;

	/**
	 * View containers registered while pages are built. onPause and onResume walk them to stop and
	 * restart modules and cameras; onCreate replaces the list.
	 */
	public static ArrayList<PageElementViewContainer> panelElementViewContainer;
	/**
	 * Conductor module containers keyed by name; addPanelConductors puts into it and
	 * clearPanelConductors stops and empties it.
	 */
	public static Map<String, ConductorModuleViewContainer> panelConductorContainer;
	public static ArrayList<BackgroundImageLayoutContainer> backgroundImageLayoutContainer;
	public static RelativeLayout mainLayout;
	public static Panel panel;
	public static ArrayList<DrawerLayoutContainer> drawerLayoutContainer;
	public static Handler handler;
	private static boolean previouslyLoaded = false;

	public static ArrayList<TextFeedback> panelTextFeedbacks;
	public static ArrayList<VolumeFeedback> panelVolumeFeedbacks;
	/**
	 * Entrance name mapped to the names of the pages that use it, filled from both orientations.
	 * An AutoEnter whose name is not a key here is treated as a home entrance. fillData clears and
	 * rebuilds it.
	 */
	public static Map<String,ArrayList<String>> pageEntrances = new HashMap<String,ArrayList<String>>();
	/**
	 * Id of the panel fillData last loaded, compared in onPause to set onPauseSamePage.
	 */
	static private String currentPanelId;

	private StatusBarBlockerView statusBarBlockerView;
	
	public CustomViewFlipper flipper;
	static LinearLayout pageNumberLinearLayout;
	public static PageManager pageManager;
	/**
	 * One gesture flag per page added to the flipper, appended in addPageToFlipper.
	 */
	static ArrayList<Boolean> enableGestures;
	/**
	 * Lets checkForHomeEntrance run the home entrances once; it is re-armed by
	 * homeEntranceShouldExecute after fillData and after a pause inside the app.
	 */
	boolean shouldExecuteHomeEntrance = true;
	/**
	 * Page indexes currently in the flipper. fillData adds them in ascending order at the
	 * flipper's end, so a value's position in this list is its child position. changePageNumber
	 * depends on that mapping.
	 */
	public ArrayList<Integer> loadedLandscapePages;
	public ArrayList<Integer> loadedPortraitPages;

	/**
	 * Receives status messages and updates the gateway and command status icons; built in onCreate
	 * with the PageManager and views.
	 */
	public static NotificationHandler updateStatusHandler;
	public static ImageView gatewayStatusImage;
	static ImageView commandStatusImage;
	public static ProgressBar gatewayStatusProgressBar;
	/**
	 * Gesture filter fed from dispatchTouchEvent; fillData gives it the loaded panel.
	 */
	public static SimpleGestureFilter detector;
	private AlertDialog dialog;
	private boolean lockScreen = false;
	/**
	 * Written by the delayed check in onPause and read by onResume. False means the app left the
	 * foreground, so onResume does not schedule entrance checks.
	 */
	boolean isInForeground = true;
	private boolean dimScreen = false;
	private Handler dimScreenHandler;
	
	/**
	 * Command bound to the volume-up key, or null to let the key act normally; onCreate clears it.
	 */
	public static Object volumeUpHardButton;

	public static Object volumeDownHardButton;
	private boolean trial = false;
	private AdView ad;
	/**
	 * Ad unit id given to the AdView built for trial licenses.
	 */
	private static final String AD_ID = "ca-app-pub-0000000000000000/0000000000";
	private MenuItem refresh = null;
	int menuId;
	private MenuItem gatewayMenu;
	private MenuItem commandStatusMenu;
	/**
	 * True once loadPageEntrancesMap has filled pageEntrances for the current panel.
	 * checkForPageEntrance waits for it.
	 */
	public static boolean doneLoadingPageEntrances = false;

	/**
	 * Delay in milliseconds before the action bar hides after a panel is opened from the panel
	 * list.
	 */
	private int hideActionBarDelay = 1500;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null bundle means the activity is being recreated. The saved panel id and page are
		// restored, and previouslyLoaded makes fillData keep that page and the first
		// changePageNumber skip its entrance check.
		if (savedInstanceState != null) {
			// the activity has been killed, then restored / recreated. 
			//We need to load the displayed panelId and page number
			previouslyLoaded = true;
			panelId=savedInstanceState.getString("PANEL_ID");
			pageNumber=savedInstanceState.getInt("PAGE_NUM");
		}

		// Setup runs only when the inherited shouldReloadApp returns false; otherwise onCreate
		// ends after super.
		if(!shouldReloadApp(this)){
			context=this;
			handler = new Handler();

			try {
				// Drops volume key bindings left by an earlier panel, so the keys act normally
				// until something binds them again.
				volumeUpHardButton = volumeDownHardButton = null;

				if (GlobalApplication.dataManager == null) {
					GlobalApplication.getApplication().shutdown();
				}

				setContentView(R.layout.main);
				isAppActivity=true;
				getSupportActionBar().setTitle(panelName);
				actionBarHeight = getActionBarHeight();
				// Fresh registries for this instance: containers registered by the page-building
				// code through the static add methods land in these.
				panelElementViewContainer= new ArrayList<PageElementViewContainer>();
				panelConductorContainer = new HashMap<String,ConductorModuleViewContainer>();
				backgroundImageLayoutContainer = new ArrayList<BackgroundImageLayoutContainer>();
				drawerLayoutContainer = new ArrayList <DrawerLayoutContainer>();
				panelTextFeedbacks = new ArrayList<TextFeedback> ();
				panelVolumeFeedbacks = new ArrayList<VolumeFeedback> ();

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
				// Screen size in pixels at creation, kept statically for other classes.
				width = display.getWidth();
				height = display.getHeight();

				//Prevent screen from locking
				Utility.preventLock(this);

				//Full screen mode enabled
				if (SettingsPage.FULL_SCREEN_MODE) {
					Utility.activateFullscreenMode();
					hideActionBar();

					statusBarBlockerView = new StatusBarBlockerView(this);

					// On these handsets the listener re-applies the full screen flags and shows
					// the action bar each time the status bar becomes visible, which clears
					// SYSTEM_UI_FLAG_FULLSCREEN.
					if (Utility.isHandsetsWithBottomNavBarDisabled()) {
						final View decorView = getWindow().getDecorView();
						decorView.setOnSystemUiVisibilityChangeListener(
								new View.OnSystemUiVisibilityChangeListener() {
									@Override
									public void onSystemUiVisibilityChange(int visibility) {

										// Re-apply the full screen flags once the status bar shows up
										if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
											final int uiOptions = Utility.getSystemUiVisibilityFlags();
											decorView.setSystemUiVisibility(uiOptions);

											context.showActionBar();
										}
									}
								});
					}
				}

				enableGestures = new ArrayList<Boolean>();
				commandStatusImage = (ImageView) findViewById(R.id.commandStatusImage);
				pageNumberLinearLayout = (LinearLayout) findViewById(R.id.pageNumber);

				pageManager= new PageManager(StartApplicationLaunch.this,ModuleRepository.get());
				gatewayStatusImage = (ImageView) findViewById(R.id.gatewayStatusImage);
				gatewayStatusProgressBar = (ProgressBar) findViewById(R.id.gatewayStatusProgressBar);

				//add a click listener to the gateway status images
				if (SettingsPage.FULL_SCREEN_MODE &&  !SettingsPage.HIDE_GATEWAY_STATUS_ICON) {
					View.OnTouchListener click = new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = MotionEventCompat.getActionMasked(event);

							if (action == MotionEvent.ACTION_UP)
								showGatewayStatusDialog();

							return (true);
						}
					};

					gatewayStatusImage.setOnTouchListener(click);
					gatewayStatusProgressBar.setOnTouchListener(click);
				}

				backPressed = false;
				// The detector and updateStatusHandler are both built with this PageManager
				// instance.
				pageManager = new PageManager(this, ModuleRepository.get());
				detector = new SimpleGestureFilter(this, pageManager);
				flipper = (CustomViewFlipper) findViewById(R.id.ViewFlipper);
				mainLayout =(RelativeLayout) findViewById(R.id.layout);

				if(linkedPages==null)
					linkedPages = new ArrayList<Integer>();
				// A restored activity keeps its saved page number; a new one starts at page 0.
				if(previouslyLoaded)
				{}
				else
				{pageNumber=0;}
				if(linkedPanels== null)
					linkedPanels = new ArrayList<String>();

				// Not cancelable; it is handed to NotificationHandler to show status messages.
				dialog = new AlertDialog.Builder(this).create();
				dialog.setCancelable(false);

				// Create a new notification handler
				updateStatusHandler = new NotificationHandler(this, gatewayStatusImage,
						commandStatusImage, gatewayStatusProgressBar, dialog, this, pageManager);

				Settings settings = (Settings)GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
				//Dim screen enabled
				dimScreen = settings.isDimScreen();
				lockScreen = settings.isIdleTimerDisable();
				// The license type decides whether the ad banner is added below.
				trial = "Trial".equals(settings.getLicenseType());

				//Turn off the screen after a minute of inactivity
				if (dimScreen) {
					dimScreenHandler = new Handler(new Handler.Callback() {
						public boolean handleMessage(Message m) {
							//Set the screen brightness to minimum
							WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
							layoutParams.screenBrightness = .01f;
							getWindow().setAttributes(layoutParams);
							return true;
						}
					});

					//Set an initial timer
					onUserInteraction();
				}

				//lock is enabled
				if (lockScreen)
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				//Define the runnable to add the panel
				flipper.post(new Runnable() {
					@Override
					public void run() {
						try {
							fillData(-1);
							pageManager.activateFeedbacks();

							// The orientation is adjusted only on the first launch in this
							// process; appRunStatus then stays true.
							if (InitApplication.appRunStatus == false) {
								updateOrientation();
							}
							changeToDefaultPage();
							InitApplication.appRunStatus = true;
						}
						catch (Exception e) {
							Log.w(LOG_TAG, ResourceStrings.getNoPanelAvailableMsg());

							Toast.makeText(getApplicationContext(),
									ResourceStrings.getNoPanelAvailableMsg(),
										Toast.LENGTH_LONG).show();
							Utility.startNewActivity(StartApplicationLaunch.this,
									ResourceStrings.getApplicationOptionMenuOptionSettingsText());
							finish();
						}
					}
				});

				//Only ads on trial version.
				if (trial && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
						&& GlobalApplication.getApplication().getPackageName().equals(PackageNames.Lanrozo)) {
					ad = new AdView(this);
					ad.setAdSize(AdSize.SMART_BANNER);
					ad.setAdUnitId(AD_ID);
					RelativeLayout.LayoutParams params =
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					mainLayout.addView(ad, params);
					refreshAd();
				}

				try {
					// A stored server that differs from the current one forces a sync. Returning
					// here leaves the old value saved until the dialog's OK writes the new one.
					if(null!= settings.server && !settings.server.equals(ResourceStrings.getServerName())) {
						showSyncAlertDialog("Sync Required", "Sync the app before using it.");
						return;
					}

					if (SettingsPage.FULL_SCREEN_MODE && !Utility.isFullScreenModeSupported()) {
						showSyncAlertDialog("Unsupported Full Screen Mode",
								"Full screen mode is only supported on handsets running Android 4.4 and above. Please disable it in the builder and sync again.");
						return;
					}

					// Records the current server name so later launches pass the check above.
					SettingsPage.loadSettings();
					SettingsPage.settings.server=ResourceStrings.getServerName();
					SettingsPage.saveSettings();
				} catch (Exception e) {
					Log.v("START_APPLICATION_LAUNCH", "Unable to load settings");
				}

			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						ResourceStrings.getUnableToOpenPanelMsg(),
							Toast.LENGTH_SHORT).show();
				finish();
				Log.v("START_APPLICATION_LAUNCH", "Unable to load panel");
			}
		}
	}

	/**
	 * Picks the start page in order: homePage, then pageNumber, then the remembered page for this
	 * orientation and panel, then 0. For example, with both numbers 0 and history holding
	 * "PORTRAIT42" mapped to 3, panel 42 opens on page 3.
	 */
	final void changeToDefaultPage() {
		if (homePage != 0)
			changePageNumber(homePage);
		else if(pageNumber != 0) {
			changePageNumber(pageNumber);
		}
		else if(InitApplication.pageNavigationHistory.get(orientation + panelId) != null){
			changePageNumber(InitApplication.pageNavigationHistory.get(orientation + panelId));
		}
		else {
			changePageNumber(0);
		}		
	}

	/**
	 * Non-cancelable dialog whose only way out is OK. OK saves the current server name, opens the
	 * settings activity in a new task to sync, and finishes this one.
	 */
	public void showSyncAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//Update the server
					SettingsPage.loadSettings();
					SettingsPage.settings.server=ResourceStrings.getServerName();
					SettingsPage.saveSettings();

					//Sync from the Settings activity
					String activity = ResourceStrings.getApplicationOptionMenuOptionSettingsText();
					Utility.startNewActivityNewTask(StartApplicationLaunch.this, activity);
					finish();
				}
			});
			builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The handler keeps the menu so it can update the status items later.
		if (updateStatusHandler != null)
			updateStatusHandler.setMenu(menu);

		//Adjust the gateway status icon and command icon
		MenuItem item = menu.findItem(R.id.action_gateway_status);
		item.setEnabled(true);
		item.setVisible(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Gateway status clicked
		if (item.getItemId() == R.id.action_gateway_status) {
			showGatewayStatusDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Any error while building the dialog is printed and the click is ignored.
	 */
	public void onClickProgressBar(View v) {
			try {
				showGatewayStatusDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Builds one dialog row per message, with three parallel lists kept in step: text, type label
	 * and status icon. Devices on a linked path are grouped under their gateway, matched by
	 * identity, and shown with that gateway's status. Devices with no path, or an unlinked one,
	 * are grouped under a "no gateways found" row as unavailable. It needs onCreate to have set
	 * the static context and pageManager.
	 */
	public static void showGatewayStatusDialog(){
		try{
			// Create and show the alert dialog
			ArrayList<String> messages = new ArrayList<String>();
			ArrayList<String> types = new ArrayList<String>();
			ArrayList<ConnectionStatus> icons = new ArrayList<ConnectionStatus>();
			HashSet <Device> panelDevices =	new HashSet<Device>();
			// The set removes duplicates, so a gateway shared by many devices gets one header row.
			// Gateway order follows the set's iteration order.
			HashSet<Gateway> gateways = new HashSet<Gateway>();

			//compile Gateways into a Hash Set
			for (Device device :pageManager.getPanelDevices()) {
				if (device != null) {

					Path path = device.getPath();
					if (path != null && path.isLinked()) {
						gateways.add(path.getGateway());
					} else {
						panelDevices.add(device);
					}
				}
			}

			//step through each gateway
			for (Gateway gateway : gateways) {
				//add the gateway info
				messages.add(gateway.getName());
				types.add(ResourceStrings.getApplicationOptionMenuOptionGatewayText());
				icons.add(gateway.getConnectionStatus());

				//Add the devices attached to each gateway
				for (Device device : pageManager.getPanelDevices()) {
					if (device != null) {
						Path path = device.getPath();
						if (path != null && path.isLinked() && path.getGateway() == gateway) {
							messages.add(device.getName());
							types.add(ResourceStrings.getApplicationOptionMenuOptionDeviceText());
							icons.add(gateway.getConnectionStatus());
						}
					}
				}
			}

			//if any panel devices were not attached to gateways
			if (panelDevices.size() > 0) {
				messages.add(ResourceStrings.getNoGatewaysFoundText());
				types.add(ResourceStrings.getApplicationOptionMenuOptionGatewayText());
				icons.add(ConnectionStatus.UNAVAILABLE);

				// Print out the devices who's gateways were not found
				for (Device device : panelDevices) {
					messages.add(device.getName());
					types.add(ResourceStrings.getApplicationOptionMenuOptionDeviceText());
					icons.add(ConnectionStatus.UNAVAILABLE);
				}
			}

			// With no devices at all the dialog still shows a single unavailable row.
			if (messages.size() == 0) {
				messages.add(ResourceStrings.getNoGatewaysFoundText());
				types.add(ResourceStrings.getApplicationOptionMenuOptionGatewayText());
				icons.add(ConnectionStatus.UNAVAILABLE);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			//Assign Title In The Dialog
			builder.setTitle(GlobalApplication.getAppResources().getString(R.string.action_gateway_status));
			//Set Icon In The Dialog
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setInverseBackgroundForced(true);
			//Custom array adapter to show images in the dialog box
			GatewayStatusListAdapter adapter = new GatewayStatusListAdapter(context, messages, types, icons);
			builder.setAdapter(adapter, null);
			//Add A Close Button To The Dialog
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//Call Back When All Is Done
					dialog.dismiss();
				}
			});

			//Create The AlertDialog
			AlertDialog dialog = builder.create();
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Continues to the synchronize activity only when Wi-Fi, mobile or Ethernet is connected and
	 * the active network also reports connected. Otherwise it shows a dismiss-only dialog and
	 * stays on the panel.
	 */
	private void checkConnectionBeforeSynch() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ethernetNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean connected = wifiNetwork.isConnected()
				|| (mobileNetwork != null && mobileNetwork.isConnected())
				|| (ethernetNetwork != null && ethernetNetwork.isConnected());

		//If connected and the active network is connected continue with panel synch
		if (connected && cm.getActiveNetworkInfo().isConnected()) {
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionSyncronizeText());
			finish();		
		}
		else{  //Show dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Network Connection");
			builder.setMessage("Please Turn on your WIFI or 3G/4G")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
					//Create The AlertDialog
			AlertDialog dialog = builder.create();
			dialog.show();
		} 
	}

	/**
	 * A bound volume key starts its command once per press, because volumeKeyPressed blocks
	 * auto-repeat. The method returns true so the system volume does not change. onKeyDown runs on
	 * the UI thread, so runOnUiThread runs the block at once. Other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean rtn = true;

		if (volumeDownHardButton != null && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if(!volumeKeyPressed){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							InitApplication.buttonThreadOperations.startCommandListener(volumeDownHardButton);
							volumeKeyPressed=true;
						}
					});
				}
		}
		else if (volumeUpHardButton != null && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (!volumeKeyPressed) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							InitApplication.buttonThreadOperations.startCommandListener(volumeUpHardButton);
							volumeKeyPressed=true;
						}
					});
				}
		}
		else {
			rtn=super.onKeyDown(keyCode, event);
		}		
		return rtn; 
	}

	/**
	 * Releasing a bound volume key stops its command and re-arms the press guard; the event is
	 * consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		boolean rtn = true;

		if (volumeDownHardButton != null && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			InitApplication.buttonThreadOperations.stopCommandListener(volumeDownHardButton);
			volumeKeyPressed = false;
		}
		else if (volumeUpHardButton != null && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			InitApplication.buttonThreadOperations.stopCommandListener(volumeUpHardButton);
			volumeKeyPressed=false;
		}
		else {
			rtn=super.onKeyUp(keyCode, event);
		}		
		return rtn; 
	}
	
	/**
	 * Sets orientation from the device configuration, but switches to the other page set when the
	 * panel has no pages for the device's one and some for the other. It then asks the system for
	 * the matching sensor orientation and sets orientationChanged. Example: a landscape device and
	 * a panel with 0 landscape and 3 portrait pages give "PORTRAIT" and a portrait request. Any
	 * exception, including one from a missing panel, shows the no-panel message and finishes.
	 */
	public void updateOrientation() {

		try {
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
				getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			orientation="LANDSCAPE";
			if((panel!=null && panel.getLandscapePages().getPage()==null)||(panel.getLandscapePages().getPage().size()==0 && panel.getPortraitPages().getPage()!=null && panel.getPortraitPages().getPage().size()!=0))
			{
				orientation="PORTRAIT";
				orientationChanged=true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		else if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ||
			(getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)){
			orientation="PORTRAIT";
			if((panel!=null && panel.getPortraitPages().getPage()==null)||(panel.getPortraitPages().getPage().size()==0 && panel.getLandscapePages().getPage()!=null && panel.getLandscapePages().getPage().size()!=0))
			{
				orientation="LANDSCAPE";
				orientationChanged=true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					ResourceStrings.getNoPanelAvailableMsg(),
						Toast.LENGTH_LONG).show();
			finish();
		}
	}
	/**
	 * Moves the flipper from pageNumber to the requested page one child at a time. The loaded-page
	 * lists translate page numbers into flipper positions. It then records the page, redraws the
	 * page dots, schedules the page entrance and updates the ad and title.
	 */
	public void changePageNumber(int requestedPageNumber) {

		// No animations, so the intermediate steps below jump instead of sliding.
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);

		updateOrientation();

		// The entrance of the page being left is stopped before pageNumber changes.
		prepareStopPageEntrance(pageNumber);

		Collections.sort(loadedPortraitPages);
		Collections.sort(loadedLandscapePages);

		/*If requested page number is greater than max page number of
		 * the current configuration, then set the page number to
		 * maximum page number of the current configuration */
		if (orientation.equalsIgnoreCase("portrait") && loadedPortraitPages.size() > 0
				&& requestedPageNumber > loadedPortraitPages.get(loadedPortraitPages.size()-1)) {
			requestedPageNumber = loadedPortraitPages.get(loadedPortraitPages.size()-1);
		} else if (orientation.equalsIgnoreCase("landscape") && loadedLandscapePages.size() > 0
				&& requestedPageNumber > loadedLandscapePages.get(loadedLandscapePages.size()-1)) {
			requestedPageNumber = loadedLandscapePages.get(loadedLandscapePages.size()-1);
		}

		// Walks back while the list entry at index differs from the request, stopping at the first
		// loaded page. Example: loaded [0,1,2], at 2 and asked for 0, steps back twice. pageNumber
		// takes the requested value afterwards whether or not the walk reached it.
		if (pageNumber>requestedPageNumber) {
			if (orientation.equalsIgnoreCase("portrait")) {
				int index=loadedPortraitPages.indexOf(pageNumber);
				// If orientation is changed, previous pages may not be loaded.
				// Go to first loaded page in that case
				while (requestedPageNumber != loadedPortraitPages.get(index)
					&& index > 0) { 
					flipper.showPrevious();
					index--;
				}
			}
			else if (orientation.equalsIgnoreCase("landscape")){
				int index=loadedLandscapePages.indexOf(pageNumber);
				
				// Same comment as above
				while (requestedPageNumber != loadedLandscapePages.get(index)
					&& index > 0) {
					flipper.showPrevious();
					index--;
				}
			}
			pageNumber = requestedPageNumber;
		}
		//Current page is before the requested page
		else if (pageNumber < requestedPageNumber) {
			if (orientation.equalsIgnoreCase("portrait") && loadedPortraitPages.size() > 0
					&& pageNumber <= Collections.max(loadedPortraitPages)) {
				int portraitIndex=loadedPortraitPages.indexOf(pageNumber);
				// If orientation is changed or page is resumed from the background, previous pages may not be loaded.
				// Go to first loaded page in that case
				if (portraitIndex == -1)  {
					pageNumber = Collections.min(loadedPortraitPages);
					portraitIndex = loadedPortraitPages.indexOf(pageNumber);
				}

				while (portraitIndex >= 0 && portraitIndex < loadedPortraitPages.size()
						&& requestedPageNumber != loadedPortraitPages.get(portraitIndex)
						&& portraitIndex < flipper.getChildCount() - 1) {
					flipper.showNext();
					portraitIndex++;
				}
			}
			else if (orientation.equalsIgnoreCase("landscape") && loadedLandscapePages.size() > 0
					&& pageNumber <= Collections.max(loadedLandscapePages)) {
				int landscapeIndex=loadedLandscapePages.indexOf(pageNumber);
				// Same comment as above
				if (landscapeIndex == -1)  {
					pageNumber = Collections.min(loadedLandscapePages);
					landscapeIndex = loadedLandscapePages.indexOf(pageNumber);
				}

				while (landscapeIndex >= 0 && landscapeIndex < loadedLandscapePages.size()
						&& requestedPageNumber != loadedLandscapePages.get(landscapeIndex)
						&& landscapeIndex < flipper.getChildCount() - 1) {
					flipper.showNext();
					landscapeIndex++;
				}
			}
			pageNumber = requestedPageNumber;
		}

		/*
		 * Put this against key to save it. If in app it will be restored from here
		 * else it will be restored from file system, this is when app has been
		 * re launched.
		 */
		InitApplication.pageNavigationHistory.put(orientation +
		StartApplicationLaunch.panelId, StartApplicationLaunch.pageNumber);

		// One dot per page of the device orientation's full page list, not only the loaded ones.
		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
				getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
		{
			fillPageNumberTextViews(panel.getPortraitPages().getPage().size());
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
				getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			fillPageNumberTextViews(panel.getLandscapePages().getPage().size());
		}

		// The first page change after a restore is consumed without an entrance check; later ones
		// schedule it.
		if (previouslyLoaded) {
			previouslyLoaded = false;
		} else {
			checkForPageEntrance();
		}
		
		refreshAd();
		changeActionBarTitle();
	}
	
	/**
	 * Titles the action bar with the current page's name from the device orientation's list. An
	 * out-of-range pageNumber leaves the title as it is.
	 */
	public void changeActionBarTitle() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
				getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			if(panel.getPortraitPages().getPage().size()>pageNumber)
				getSupportActionBar().setTitle(panel.getPortraitPages().getPage().get(pageNumber).getName());
		} else {
			if(panel.getLandscapePages().getPage().size()>pageNumber)
				getSupportActionBar().setTitle(panel.getLandscapePages().getPage().get(pageNumber).getName());
		}
	}
	
	/**
	 * Captures the page number first, because fillData can overwrite it. It then rebuilds the
	 * flipper on the UI thread and walks back to that page.
	 */
	public void updatePages() {
		try{
			// save last page number
			final int currentPageNumber = pageNumber;

			// update the flipper on main ui thread
			flipper.post(new Runnable() {
				@Override
				public void run() {
					// start with first page
					pageNumber = 0;
				
					// refresh all the pages
					fillData(-1);
				
					// reset page number
					changePageNumber(currentPageNumber);
			
					//update title
					changeActionBarTitle();
				
					// force invalidate flipper
					flipper.invalidate();
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only when a banner was created in onCreate.
	 */
	private void refreshAd() {
		if (ad != null) {
			ad.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Fills pageEntrances from both page lists and flags it ready for checkForPageEntrance;
	 * nothing happens while no panel is loaded.
	 */
	public void loadPageEntrancesMap(){
		if(panel!=null){
			// Add both portrait and landscape pages
			populatePageEntrancesMap(panel.getPortraitPages().getPage());
			populatePageEntrancesMap(panel.getLandscapePages().getPage());
			doneLoadingPageEntrances = true;
		}
	}

	/**
	 * Maps each entrance name to the list of page names that use it.
	 * @param pages pages to scan for entrances
	 */
	public void populatePageEntrancesMap(List<Page> pages){
		// A page whose entrance is "none", in any case, is skipped. A page name listed under two
		// orientations appears twice in the entrance's list.
		for(Page page : pages){
			// Populate the map if the page uses entrance, adding the page to the entrance's list
			if(!page.getEntrance().equalsIgnoreCase("none")){
				ArrayList<String> pageNames = pageEntrances.get(page.getEntrance());
				if(pageNames == null){
					pageNames = new ArrayList<String>();
					pageEntrances.put(page.getEntrance(), pageNames);
				}
				pageNames.add(page.getName());
			}
		}
	}

	public void homeEntranceShouldExecute(){
		shouldExecuteHomeEntrance = true;
	}

	/**
	 * Polls on the static handler, first after 100 ms and then every 200 ms, until a panel exists
	 * and PageManager has finished checking gateway connections. It then runs the home entrances
	 * once if they are armed. A destroyed activity stops the polling.
	 */
	public void checkForHomeEntrance(){
		homeEntranceRunnable = new Runnable() {
			public void run() {
				if (isDestroyed()) return;
				if(panel == null || PageManager.doneCheckingGatewayConnections == false){
					handler.postDelayed(this, 200);
				}
				else{
					if(shouldExecuteHomeEntrance){
						executeHomeEntrances();
						shouldExecuteHomeEntrance = false;
					}
				}
			}
		};
		handler.postDelayed(homeEntranceRunnable, 100);
	}

	/**
	 * Waits like checkForHomeEntrance and also for the entrance map. It starts the entrance of
	 * whatever pageNumber holds when it finally runs, not when it was scheduled.
	 */
	public void checkForPageEntrance(){
		pageEntranceRunnable = new Runnable() {
			public void run() {
				if (isDestroyed()) return;
				if(panel == null || PageManager.doneCheckingGatewayConnections == false){
					handler.postDelayed(this, 200);
				}
				else{
					if(doneLoadingPageEntrances){
						prepareStartPageEntrance(pageNumber);
					}
					else{
						handler.postDelayed(this, 200);
					}
				}
			}
		};
		handler.postDelayed(pageEntranceRunnable, 100);
	}

	/**
	 * Page whose entrance was last started, or -1 once stopped; it stops prepareStartPageEntrance
	 * from starting the same page twice in a row.
	 */
	public int executedPageEntracePageNo = -1;
	// This function runs before prepareStartPageEntrance, it stops the entrance previously running/left
	public void prepareStopPageEntrance(int pageNo){
		if(panel!=null){
			updateOrientation();

			executedPageEntracePageNo = -1;

			if (orientation.equalsIgnoreCase("LANDSCAPE")) {
				if(pageNo<0 || pageNo>=panel.getLandscapePages().getPage().size()){
					return;
				}
				if(panel.getLandscapePages().getPage().get(pageNo)!=null 
						&& panel.getLandscapePages().getPage().get(pageNo).getEntrance()!=null
						&& !panel.getLandscapePages().getPage().get(pageNo).getEntrance().equalsIgnoreCase("none")){
					String pageTitle = panel.getLandscapePages().getPage().get(pageNo).getName();
					stopPageEntrance(pageTitle);
				}
			}
			else{
				if(pageNo<0 || pageNo>=panel.getPortraitPages().getPage().size()){
					return;
				}
				if(panel.getPortraitPages().getPage().get(pageNo)!=null
						&& panel.getPortraitPages().getPage().get(pageNo).getEntrance()!=null
						&& !panel.getPortraitPages().getPage().get(pageNo).getEntrance().equalsIgnoreCase("none")){
					String pageTitle = panel.getPortraitPages().getPage().get(pageNo).getName();
					stopPageEntrance(pageTitle);
				}
			}
		}

		handler.removeCallbacks(pageEntranceRunnable);
	}

	/**
	 * Starts page pageNo's entrance unless it was the last page started. For example, two checks
	 * for page 2 with no stop between them start it once. It records the page before the range
	 * test, so an out-of-range number still counts as started.
	 */
	public void prepareStartPageEntrance(int pageNo){
		if(panel!=null 
				&& executedPageEntracePageNo != pageNo){

			executedPageEntracePageNo = pageNo;

			updateOrientation();

			if (orientation.equalsIgnoreCase("LANDSCAPE")) {
				if(pageNo<0 || pageNo>=panel.getLandscapePages().getPage().size()){
					return;
				}
				if(panel.getLandscapePages().getPage().get(pageNo)!=null 
						&& panel.getLandscapePages().getPage().get(pageNo).getEntrance()!=null
						&& !panel.getLandscapePages().getPage().get(pageNo).getEntrance().equalsIgnoreCase("none")){
					String pageTitle = panel.getLandscapePages().getPage().get(pageNo).getName();

					executePageEntrance(pageTitle);
				}
			}
			else{
				if(pageNo<0 || pageNo>=panel.getPortraitPages().getPage().size()){
					return;
				}
				if(panel.getPortraitPages().getPage().get(pageNo)!=null
						&& panel.getPortraitPages().getPage().get(pageNo).getEntrance()!=null
						&& !panel.getPortraitPages().getPage().get(pageNo).getEntrance().equalsIgnoreCase("none")){
					String pageTitle = panel.getPortraitPages().getPage().get(pageNo).getName();

					executePageEntrance(pageTitle);
				}
			}
		}
	}

	/**
	 * Draws one dot per page, white for pageNumber and gray for the others, then fades the row
	 * out. The size comes from the diagonal in inches: 1200x1920 px at 213 dpi gives about 5.63 by
	 * 9.01 inches, a diagonal of 10.6, so 40 sp dots.
	 */
	void fillPageNumberTextViews(int pageSize) {
		
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    float x = dm.widthPixels/dm.xdpi;
	    float y = dm.heightPixels/dm.ydpi;
	    double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	    
	    removePageNumberTextViews();

		for(int i=0; i<pageSize; i++) {

			TextView tv = new TextView(this);

			tv.setTextColor(i==pageNumber?Color.WHITE:Color.GRAY);
			tv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setText(".");

			// setting up the text size according to the size of the tablet.
			tv.setTextSize (screenInches >=7.3 ? 40 : 30);
			tv.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
			tv.setPadding(10, 0, 10, 15);
			pageNumberLinearLayout.addView(tv);
		}

		// The row fades from opaque to clear over 500 ms after a 1000 ms wait, and fillAfter keeps
		// it hidden until the next call.
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		pageNumberLinearLayout.startAnimation(anim);
		anim.setDuration(500);
		anim.setFillAfter(true);
		anim.setStartOffset(1000);
	}

	static void removePageNumberTextViews() {
		pageNumberLinearLayout.removeAllViews();
	}

	/**
	 * Stops what runs on the panel and saves the current page. Page and home entrances are stopped
	 * only if, a second later, the app is still in the foreground, as when moving to another
	 * activity of the app. When the app has gone to the background they keep running, and
	 * isInForeground turns false for onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		//Full screen mode is enabled and the devices have no navigation bar
		if (SettingsPage.FULL_SCREEN_MODE && Utility.isHandsetsWithBottomNavBarDisabled()) {
			//Unbock the status bar
			Utility.unblockStatusBarTouch(statusBarBlockerView);
		}

		// Stop the entrances previously running on this panel.
		// Wait one second before executing this so the application foreground state is up to date
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GlobalApplication application = GlobalApplication.getApplication();
				isInForeground = application.isInForeground();
				if(isInForeground){
					prepareStopPageEntrance(pageNumber);
			
					stopHomeEntrances();
			
					homeEntranceShouldExecute();
				}
			}
		}, 1000);

		if (Features.TIMEOUT) {
			GlobalApplication.timeout.stop();
		}
		
		try {
			/*The panel& page information is transfered using single tone object and not 
			 * fetched from the bundle or intent*/
			InitApplication.pageNavigationHistory.put(orientation + StartApplicationLaunch.panelId,
					StartApplicationLaunch.pageNumber);
			// A null panelId throws here; the catch then skips clearing isAppActivity and the
			// keep-screen-on flag.
			if (StartApplicationLaunch.panelId.equalsIgnoreCase(currentPanelId)) {
				onPauseSamePage = true;
			}
			isAppActivity=false;
			
			//Release the screen lock
			if (lockScreen)
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		//do a stop on all the view containers
		for (PageElementViewContainer view : panelElementViewContainer) {
			//Stop the automation module
			if (view instanceof AutomationModuleViewContainer) {
				LifecycleService service = (LifecycleService)((AutomationModuleViewContainer)view).getService("lifecycle");
				service.sendStop();
			}

			//Camera is playing
			if (view instanceof CameraModuleViewContainer) {
				View vw = ((CameraModuleViewContainer) view).getVideoView();
				if (vw instanceof MjpegView) {
					((MjpegView) vw).stopPlayback();
				}
				else if (vw instanceof CustomCameraView) {
					((CustomCameraView)vw).stop();
				}
			}
		}

		//Stop each custom conductors
		for (ConductorModuleViewContainer view : panelConductorContainer.values()) {
			(((LifecycleService)view.getService("lifecycle"))).sendStop();
		}

		if (ad != null) {
			ad.pause();
		}
	}

	/**
	 * Restarts what onPause stopped and re-applies the action bar mode. Full screen only sets the
	 * status icons' visibility. Otherwise the action bar is hidden if disabled, shown under the
	 * pin navigator, or under gestures hidden after a delay once after a panel-list launch or else
	 * restored to its last state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Features.TIMEOUT) {
			GlobalApplication.timeout.start(this);
		}

		//Full screen mode is enabled
		if (SettingsPage.FULL_SCREEN_MODE) {
			Utility.activateFullscreenMode();

			if (SettingsPage.HIDE_GATEWAY_STATUS_ICON)
				findViewById(R.id.statusLinearLayout).setVisibility(View.GONE);
			else
				findViewById(R.id.statusLinearLayout).setVisibility(View.VISIBLE);
		}
		//Full screen mode is disabled and gesture navigator is also disabled
		else if (!GlobalApplication.ENABLE_ACTIONBAR) {
			hideActionBar();
		}
		//Pin navigator is enabled
		else if (SettingsPage.PIN_NAVIGATOR) {
			showActionBar();
		}
		//Gesture navigator is enabled
		else {
			//Hide action bar with delay
			if (isHideActionBarWithDelay) {
				hideActionBarWithDelay(hideActionBarDelay);
				isHideActionBarWithDelay = false;
			}
			else if (isActionBarShowing) {
				showActionBar();
			} else {
				hideActionBar();
			}
		}

		//send a message to the notification handler to update the command & gateway status
		updateStatusHandler.obtainMessage(1, 32768, 0).sendToTarget();

		//Lock is enabled
		if (lockScreen == true)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// False only when the last onPause saw the app leave the foreground; the entrances left
		// running then are not scheduled again here.
		if (isInForeground){
			//Checks for home entrance
			checkForHomeEntrance();
			// Check to see if there is an entrance set for this page
			checkForPageEntrance();
		}

		//Run through each page view container
		for (PageElementViewContainer view : panelElementViewContainer) {
			//Resume the Javascript modules
			if (view instanceof JavascriptModuleViewContainer) {
				LifecycleService service = (LifecycleService)((JavascriptModuleViewContainer)view).getService("lifecycle");
				service.sendStart();
			}

			//Restart the camera
			if (view instanceof CameraModuleViewContainer) {
				View vw = ((CameraModuleViewContainer) view).getVideoView();
				if (vw instanceof MjpegView) {
					((MjpegView) vw).startPlayback();
				}
				else if (vw instanceof CustomCameraView) {
					((CustomCameraView)vw).restart();
				}
			}
		}

		//Start each custom conductor
		for (ConductorModuleViewContainer view : panelConductorContainer.values()) {
			(((LifecycleService)view.getService("lifecycle"))).sendStart();
		}

		if (ad != null) {
			ad.resume();
		}
		
		// Set after the checks above, so the value from onPause is used once and then reset.
		isInForeground = true;
	}

	/**
	 * PageManager cleans up its views before the flipper drops its children.
	 */
	public void clearViewFlipper() {
		pageManager.cleanUpViews();
		if(flipper!=null)
			flipper.removeAllViews();
	}
	
	/**
	 * Saves the panel id and page number that onCreate restores after the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("PANEL_ID",panelId);
     	savedInstanceState.putInt("PAGE_NUM", pageNumber);

    	super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Rebuilds the flipper for panelId. passedPageNumber is a page to centre on, or -1 to use the
	 * restored or remembered page, else the home page. It also keeps linkedPanels in step, picks
	 * the requested orientation and refreshes devices, gestures, status and title.
	 */
	public void fillData(int passedPageNumber) {
		clearViewFlipper();
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);

		pageManager.resetConnectThreads();
		refreshAd();
		homePage = 0;
		// Reset pageentrances
		pageEntrances.clear();
		doneLoadingPageEntrances = false;

		loadedPortraitPages = new ArrayList<Integer>();
		loadedLandscapePages = new ArrayList<Integer>();
		isPotraitPagesPresent=false;
		isLandscapePagesPresent=false;

		// When recreated on the same panel after an orientation switch, the panel is already on
		// top of the stack, so nothing is pushed.
		if (onPauseSamePage && orientationChanged &&linkedPanels.size()!=0) {
			orientationChanged=false;
			onPauseSamePage=false;
		}
		else {
			// Before pushing, it pops every copy of panelId at the top of the stack: [A,B,B] with
			// panelId B becomes [A], then [A,B]. After a back press the target is already on top,
			// so nothing is pushed.
			if (backPressed == false) {
				if (linkedPanels.size()>0) {
					for (ListIterator<String> iter = linkedPanels.listIterator(linkedPanels.size()); iter.hasPrevious();) {
						if (iter.previous().equals(panelId)) {
							iter.remove();
						}
						else 
							break;
					}
				}
				linkedPanels.add(panelId);
			}
			else {
				backPressed = false;
			}			
			orientationChanged=false;
			onPauseSamePage=false;
		}


		// Some panel manipulation in the startApplicationActivity, so that we don't create
		// hooks inside panel activity
		
		Log.v("START_APP", "Starting Panel = " + panelId);
		// Keep this as the present panel, set this variable
		currentPanelId = panelId;
		// panelId must parse as a long; otherwise this throws out of fillData.
		com.lanrozo.data.panel.Panel p = GlobalApplication.getPanel(Long.parseLong(panelId));
		panel = p;

		if(panel == null){
			Toast.makeText(getApplicationContext(),
					ResourceStrings.getNoPanelAvailableMsg(),
						Toast.LENGTH_LONG).show();

			finish();
		}
		else{
			loadPageEntrancesMap();


			if(panel.getPortraitPages().getPage()!=null && panel.getPortraitPages().getPage().size()!=0)
				isPotraitPagesPresent=true;
			if(panel.getLandscapePages().getPage()!=null && panel.getLandscapePages().getPage().size()!=0)
				isLandscapePagesPresent=true;

			// The orientation is locked to its sensor variant only when the panel has a single
			// page set and the device already matches it. Otherwise the sensor picks freely.
			if((isPotraitPagesPresent && !isLandscapePagesPresent)
					&& (getResources().getConfiguration().orientation==
					Configuration.ORIENTATION_PORTRAIT)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				orientation="PORTRAIT";
			}
			else if((!isPotraitPagesPresent && isLandscapePagesPresent)
					&& (getResources().getConfiguration().orientation==
					Configuration.ORIENTATION_LANDSCAPE)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				orientation="LANDSCAPE";
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

			// -1 means no start page yet. A restore keeps pageNumber; otherwise, with no passed
			// page, the remembered page for this orientation and panel is used.
			int current_page_number = -1;
			if(previouslyLoaded)
				current_page_number = pageNumber;
			else if(passedPageNumber == -1
					&& InitApplication.pageNavigationHistory.get(orientation+panelId) != null) {
				current_page_number = InitApplication.pageNavigationHistory
						.get(orientation+panelId);
				pageNumber = current_page_number;
			}

			boolean isPagePresentInCurrentOrientation = false;
			
			// An undefined configuration is treated as portrait.
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT 
					|| getResources().getConfiguration().orientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
					|| getResources().getConfiguration().orientation==Configuration.ORIENTATION_UNDEFINED){
				if(panel.getPortraitPages().getPage()!=null && panel.getPortraitPages().getPage().size()!=0){
					isPagePresentInCurrentOrientation = true;

					if (current_page_number != -1)
						homePage = current_page_number;
					else
						homePage = panel.getPortraitPages().getHomePageIndex();

					// The returned offset is the centre of the window of pages to load;
					// updateStartPagePosition also sets pageNumber to the first page loaded.
					int pageoffset_portrait = 
							updateStartPagePosition(passedPageNumber, homePage, panel.getPortraitPages().getPage().size());
					int index = 0;
					for(Page page : panel.getPortraitPages().getPage()) {
						// Load the page at the offset and its neighbours; at offset 0 only the first two
						if((pageoffset_portrait == 0 && index < 2) 
								|| (index >= pageoffset_portrait-1 && index <= pageoffset_portrait+1)) {
							addPageToFlipper(panel, page, "portrait", flipper.getChildCount());
							loadedPortraitPages.add(index);
						}
						index++;
					}
					homeEntranceShouldExecute();
				}
			}
			else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE 
					|| getResources().getConfiguration().orientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){ 
				if(panel.getLandscapePages().getPage()!=null && panel.getLandscapePages().getPage().size() != 0) {
					isPagePresentInCurrentOrientation = true;
					if (current_page_number != -1)
						homePage = current_page_number;
					else
						homePage = panel.getLandscapePages().getHomePageIndex(); 

					int pageoffset_landscape = 
							updateStartPagePosition(passedPageNumber, homePage, panel.getLandscapePages().getPage().size());
					int index = 0;
					for(Page page : panel.getLandscapePages().getPage()){
						// Load the page at the offset and its neighbours; at offset 0 only the first two
						if((pageoffset_landscape == 0 && index < 2) 
								|| (index >= pageoffset_landscape-1 && index <= pageoffset_landscape+1)) {
							addPageToFlipper(panel, page, "landscape", flipper.getChildCount());
							loadedLandscapePages.add(index);
						}
						index++;
					}
					homeEntranceShouldExecute();
				}
			}
			
			// Update the devices on the current panel
			pageManager.refreshDevices(panel);
			
			// No pages in the current orientation, switch to the other one
			if (!isPagePresentInCurrentOrientation) {
		    	updateOrientation();
			}

			detector.setPanel(panel);

			//send a message to the notification handler to update the status otherwise
			// the gateway status icon can be colored/transparent depending on previously
			// checked gateways
			updateStatusHandler.obtainMessage(1, 32768, 0).sendToTarget();

			changeActionBarTitle();
			
		    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		    activityManager.getMemoryInfo(mi);
		    @SuppressWarnings("unused")
			long availableMegs = mi.availMem / 1048576L;
		}
	}

	/**
	 * Returns the centre page to load and sets the static pageNumber (the parameter hides the
	 * field) to the page the flipper will show first. A passed page overrides the start page. Past
	 * the end, the centre becomes size-2, or 0 for two pages or fewer, and pageNumber becomes 0.
	 * Examples: size 6 and page 3 give 3 with pageNumber 2; size 5 and page 7 give 3 with
	 * pageNumber 0; page 0 gives 0 and pageNumber is left alone.
	 */
	private int updateStartPagePosition(int passedPageNumber, int pageNumber, int size) {
		/**The following is the algorithm to decide instance of 
		 * Page for passed position
		 * ---1---- Consider start position of three adjacent pages as position-1, position and position +1
		 * ---2---- If passed page is zero, then start from zero position and load the first two pages
		 * ---3----- If passed page is first then load from first position	
		 * ---4----- If passed page is middle then load from pass position-1
		 * ---5----- If passed page is beyond the last then load last-1 position to last
		 * **/
		if(passedPageNumber != -1){
			pageNumber = passedPageNumber;
		}

		if(pageNumber >= size) {
			if(size >2) {
				pageNumber = size-2;
			}
			else {
				pageNumber = 0;
			}
			this.pageNumber = 0;
		}
		else {
			if(pageNumber > 0) {
				this.pageNumber = pageNumber-1;
			}
		}
		
		return pageNumber;
	}

	/**
	 * Builds the page's layout through PageManager and inserts it at index; fillData passes the
	 * child count so pages are appended. A page with a conductor makes every registered conductor
	 * refresh its module list. Any failure is logged and the page is left out of the flipper.
	 */
	public void addPageToFlipper(Panel panel, Page page, String orientation, int index) {
		page.setParentPanel(panel);

		try {
			// If we are adding more pages to viewflipper than initial three, then place after higher/lower page loaded so far.
			flipper.addView(pageManager.addPageLayout(orientation,page,this, false, true),index);  

			enableGestures.add(page.getEnableGestures());
			
			if(page.pageHasConductor){
				for (Map.Entry<String, ConductorModuleViewContainer> pairs : panelConductorContainer.entrySet()) {
					pairs.getValue().updateModuleList();
				}
			}			
		} catch (Exception e) {
			Log.e("START_APPLICATION_LAUNCH", "Unable to add page into flipper", e);
		}    
	}
	
	/**
	 * Slide in from one parent width to the right over 250 ms, speeding up; the other three build
	 * the matching left and out moves.
	 */
	static Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromRight.setDuration(250);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	static Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
				);
		outtoLeft.setDuration(250);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	static Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromLeft.setDuration(250);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	static Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
				);
		outtoRight.setDuration(250);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Back has three levels. With more than one linked panel it returns to the previous panel,
	 * asking for its PIN when it has a lock code. Otherwise it returns to the last linked page.
	 * Otherwise it hands control back to an app that opened this one and toggles the action bar
	 * under the gesture navigator.
	 */
	@Override
	public void onBackPressed() {
		isLandscapePagesPresent=false;
		isPotraitPagesPresent=false;

		if((linkedPanels.size() > 1)){
			// The previous panel is the entry below the top of the stack.
			Panel previousPanel = GlobalApplication.getPanel(Long.parseLong(linkedPanels.get(linkedPanels.size()-2)));

			if(previousPanel!=null){
				String lockCode = previousPanel.getLockCode();

				// A null or empty lock code opens the panel at once; otherwise openPreviousPanel
				// runs only after a matching PIN.
				if (lockCode == null || lockCode.equals("")) {
					openPreviousPanel();
				}
				else {
					PinDialog pinDialog = new PinDialog(this, lockCode);
					pinDialog.show();
					pinDialog.setHandlerListener(new PinDialog.Handler() {
						@Override
						public void onPinMatched() {
							openPreviousPanel();
						}
					});
				}
			}			
			else {
				Toast.makeText(getApplicationContext(),
						ResourceStrings.getUnableToOpenPanelMsg(),
							Toast.LENGTH_SHORT).show();
			}
		}
		else if((linkedPages.size() != 0)) {
			// pageNumber is zeroed so changePageNumber walks forward from the first loaded page to
			// the saved one. backorLinkTraversedPageNumber records where the back step landed
			// before the entry is popped.
			pageManager.clearPanelInformation();
			prepareStopPageEntrance(pageNumber);
            pageNumber = 0; 
            // Set pageNumber=0 because changePageNumber does currentPage-passesPage. If, say go from home->firstPage->secondPage and 
            // want back button to take us back to first page then this comes in handy.
            changePageNumber(linkedPages.get(linkedPages.size()-1));
			backorLinkTraversedPageNumber=linkedPages.get(linkedPages.size()-1);
			linkedPages.remove(linkedPages.size()-1);
		}
		else {
			/* If another app opened us, go back to
			 * InitApplication.sourceApp */
			if (InitApplication.sourceApp!=null && InitApplication.sourceApp.length()>0) {
				// The callback is URL-encoded as UTF-8 and passed in the sourceApp query
				// parameter; if encoding throws, the unencoded value is sent.
				String callbackUrl = "irule://www.app.example"; // default just in case encoding fails
				try {
					callbackUrl = URLEncoder.encode(callbackUrl, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String urlStr = InitApplication.sourceApp+"?sourceApp="+callbackUrl;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}


			//Full screen mode is disabled (gesture navigator is used)
			if(!SettingsPage.PIN_NAVIGATOR){
				if (GlobalApplication.ENABLE_ACTIONBAR && !SettingsPage.FULL_SCREEN_MODE) {
					//show action bar
					if(!getSupportActionBar().isShowing()) {
						showActionBar();						
					}
					//hide action bar
					else {
						hideActionBar();
					}
				}
			}
		}
	}
	
	/**
	 * Stops the current panel's entrances, pops it and makes the new top the panel to show;
	 * backPressed keeps fillData from pushing it again. Example: [A,B] becomes [A] with panelId A.
	 * A saved linked page is rebuilt around and walked to; otherwise the default page is used.
	 */
	final void openPreviousPanel() {
		pageManager.clearPanelInformation();
		prepareStopPageEntrance(pageNumber);
		
		stopHomeEntrances();
		
		int size=linkedPanels.size()-1;
		linkedPanels.remove(size); //Remove most recent panel
		
		panelId = linkedPanels.get(size-1);
		backPressed = true;
		isCalledFromBackPressOrLink = true;

		if (linkedPages.size() != 0) {
			int curPage = linkedPages.get(linkedPages.size()-1);
			fillData(curPage);
			pageNumber=0;
			changePageNumber(curPage);
			backorLinkTraversedPageNumber = curPage;
			linkedPages.remove(linkedPages.size()-1);	
		}
		else {
			fillData(-1);
			changeToDefaultPage();
		}
		pageManager.activateFeedbacks();
	}

	/**
	 * Stops entrances, clears both navigation stacks and the page number, then opens the panel
	 * list and finishes.
	 */
	private void executeOnBackPressed() {
		prepareStopPageEntrance(pageNumber);
		
		stopHomeEntrances();
		
		linkedPanels.clear();
		linkedPages.clear();
		pageNumber=0;	
		backPressed = false;
		isAppActivity=true;

		Intent intent = new Intent(this, com.lanrozo.activity.PanelListView.class);
		StartApplicationLaunch.this.startActivity(intent);
		finish();	
	}

	/**
	 * A touch restarts the timeout when that feature is on. While brightness is not overridden,
	 * touches go to the views and the gesture detector. On a dimmed screen the first touch only
	 * restores brightness, reaching neither the views nor the detector and returning false.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){ 
		if (Features.TIMEOUT) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				GlobalApplication.timeout.restart();
			}
		}

		//Implement the screen saver lock screen
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		boolean handled;

		//Brightness is not overridden, process the touch
		if (layout.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
			handled = super.dispatchTouchEvent(ev);
			detector.onTouchEvent(ev);
		}
		else {
			//Screen is dimmed: remove the override, set it to auto and consume the touch
			layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			getWindow().setAttributes(layout);
	    	handled = false;
	    }

	    return handled;
	}

	/**
	 * Starts every AutoEnter whose name is not in pageEntrances, so not tied to a page. The
	 * background queue is cleared before each one starts.
	 */
	public void executeHomeEntrances(){
		if(panel!=null){
			Entrances entrances = panel.getEntrances();
			if(entrances!=null){
				List<AutoEnter> entrancesList = entrances.getAutoEnter();

				for(int entrancesIndex=0; entrancesIndex < entrancesList.size(); entrancesIndex++){
					final AutoEnter entrance = entrancesList.get(entrancesIndex);
					String entranceTitle = entrance.getName();

					if(!pageEntrances.containsKey(entranceTitle)){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								InitApplication.backgroundThreadOperations.clearQueue();
								InitApplication.buttonThreadOperations.startCommandListener(entrance);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Stops each home entrance on both the button and background operations, then cancels a
	 * pending home-entrance check.
	 */
	public void stopHomeEntrances(){
		if(panel!=null){
			Entrances entrances = panel.getEntrances();
			if(entrances!=null){
				List<AutoEnter> entrancesList = entrances.getAutoEnter();

				for(int entrancesIndex=0; entrancesIndex < entrancesList.size(); entrancesIndex++){
					AutoEnter entrance = entrancesList.get(entrancesIndex);
					String entranceTitle = entrance.getName();
					
					if(!pageEntrances.containsKey(entranceTitle)){
						InitApplication.buttonThreadOperations.stopCommandListener(entrance);
						InitApplication.backgroundThreadOperations.stopCommandListener(entrance);
					}
				}
			}	
		}
		handler.removeCallbacks(homeEntranceRunnable);
	}

	/**
	 * Starts the first entrance whose page list has this title, and at most one per call. Pages
	 * are matched by name, so equal names in both orientations share an entrance.
	 */
	public void executePageEntrance(final String pageTitle){
		// Start the page entrance
		if(panel!=null){
			Entrances entrances = panel.getEntrances();
			if(entrances!=null){
				final List<AutoEnter> entrancesList = entrances.getAutoEnter();

				for(int entrancesIndex=0; entrancesIndex < entrancesList.size(); entrancesIndex++){   
					final AutoEnter entrance = entrancesList.get(entrancesIndex);
					String entranceTitle = entrance.getName();

					ArrayList<String> pageNames = pageEntrances.get(entranceTitle);

					// If page names contain this page title, execute its entrances
					if(pageNames!=null && pageNames.contains(pageTitle)){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								InitApplication.buttonThreadOperations.startCommandListener(entrance);
							}
						});

						break;
					}
				}
			}
		}
	}

	/**
	 * Same matching as the title version, but using the page's parent panel. The entrance starts
	 * on the caller's thread rather than through runOnUiThread.
	 */
	public void executePageEntrance(final Page page) {
		// Start the page entrance
		if (page != null) {
			Entrances entrances = page.getParentPanel().getEntrances();
			if(entrances!=null) {
				final List<AutoEnter> entrancesList = entrances.getAutoEnter();

				for(int entrancesIndex=0; entrancesIndex < entrancesList.size(); entrancesIndex++){   
					final AutoEnter entrance = entrancesList.get(entrancesIndex);
					String entranceTitle = entrance.getName();

					ArrayList<String> pageNames = pageEntrances.get(entranceTitle);

					// If page names contain this page title, execute its entrances
					if(pageNames!=null && pageNames.contains(page.getName())){                        
						InitApplication.buttonThreadOperations.startCommandListener(entrance);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Stop the entrance associated with the page title.
	 * @param pageTitle page title whose associated entrance is to be stopped
	 */
	private void stopPageEntrance(String pageTitle) {
		// Stop the page entrance
		if(panel!=null){
			// Stops only the first matching entrance, on both the button and background
			// operations.
			Entrances entrances = panel.getEntrances();
			if(entrances!=null){
				List<AutoEnter> entrancesList = entrances.getAutoEnter();

				for(int entrancesIndex=0; entrancesIndex < entrancesList.size(); entrancesIndex++){
					AutoEnter entrance = entrancesList.get(entrancesIndex);
					String entranceTitle = entrance.getName();

					ArrayList<String> pageNames = pageEntrances.get(entranceTitle);

					// If page names contain this page title, stop its entrances
					if(pageNames!=null && pageNames.contains(pageTitle)){
						InitApplication.buttonThreadOperations.stopCommandListener(entrance);
						InitApplication.backgroundThreadOperations.stopCommandListener(entrance);
						break;
					}
				}
			}
		}
	}

	/**
	 * Page-building code registers containers here; they stay until onCreate replaces the list.
	 */
	public static void addPanelElements(PageElementViewContainer e){
		panelElementViewContainer.add(e);
	}

	public static void addPanelConductors(String moduleConductor, ConductorModuleViewContainer service) {
		panelConductorContainer.put(moduleConductor, service);
	}

	/**
	 * Each conductor gets a stop before the map is emptied.
	 */
	public static void clearPanelConductors() {
		for (ConductorModuleViewContainer view : panelConductorContainer.values()) {
			LifecycleService service = (LifecycleService)(view.getService("lifecycle"));
			service.sendStop();
		}

		panelConductorContainer.clear();
	}


	public static void stopTextFeedbackActions() {
		for (TextFeedback textFeedback : panelTextFeedbacks) {
			InitApplication.buttonThreadOperations.stopCommandListener(textFeedback);
		}
	}

	public static void stopVolumeFeedbackActions() {
		for(VolumeFeedback volumeFeedback : panelVolumeFeedbacks) {
			InitApplication.buttonThreadOperations.stopCommandListener(volumeFeedback);
		}
	}

	/**
	 * Returns the conductor registered under name, or null; the map's value type must be
	 * assignable to JavascriptModuleViewContainer.
	 */
	public static JavascriptModuleViewContainer getPanelConductor(String name) {
		return panelConductorContainer.get(name);
	}

	public static void addBackgroundImageLayout(BackgroundImageLayoutContainer l){
		backgroundImageLayoutContainer.add(l);
	}

	public static void addDrawerLayout(DrawerLayoutContainer d) {
		drawerLayoutContainer.add(d);
	}

	/**
	 * Re-applies each image element's background for its state. "Default" uses the first default
	 * image. "Selected" uses the image at the selected index when that index is in range; for
	 * example, index 2 with three selected images uses the third. Other states, elements without
	 * image states and null images leave the view unchanged.
	 */
	public static void updateCurrentPanelImageStates() {

		for (PageElementViewContainer pe : panelElementViewContainer ) {
			Object e =pe.getElement();
			View v = pe.getView();
			if (e instanceof ImageElement) {
				ImageElement ie = (ImageElement) ImageElement.class.cast(e);
				String currentImageState=ie.getCurrentImageState();

				if(pe.getImageStates()!=null) {
					if(currentImageState.equals("Default")) {
						if(pe.getImageStates().get("Default").size()>0) {
							BitmapDrawable image = pe.getImageStates().get("Default").get(0);
							if(image !=null)
								v.setBackgroundDrawable(image);
						}
					} else if (currentImageState.equals("Selected")) {
						if (pe.getImageStates().get("Selected").size()>ie.getSelectedImageIndex() 
								&& ie.getSelectedImageIndex() >= 0) {
							
							BitmapDrawable image = pe.getImageStates().get("Selected").get(ie.getSelectedImageIndex());
							if(image !=null)
								v.setBackgroundDrawable(image);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the id, as a string, and the name from a panel-list entry; fillData later parses the
	 * id as a long.
	 */
	public static void setPanel(com.lanrozo.data.panels.Panel panel) {
		panelId =panel.getId().toString();
		panelName=panel.getName();
		
	}

	@Override
	public void onDestroy(){
		// Errors are printed so super.onDestroy still runs. The pending entrance checks are
		// removed from the shared static handler.
		try {
			updateStatusHandler.onDestroy();
			dialog.dismiss();
			clearViewFlipper();
			if (ad != null)
				ad.destroy();
			handler.removeCallbacks(pageEntranceRunnable);
			handler.removeCallbacks(homeEntranceRunnable);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		super.onDestroy();		
	}

	/**
	 * Each interaction undims the screen and restarts the 60 second dim timer, e.g. a touch at t
	 * dims at t+60 s. BRIGHTNESS_OVERRIDE_NONE is negative, so the positive test passes only while
	 * brightness is overridden, such as the 0.01 dim level.
	 */
	@Override
	public void onUserInteraction() {
		if (dimScreen) {
			WindowManager.LayoutParams layout = getWindow().getAttributes();

			if (layout.screenBrightness > 0) {
				layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				getWindow().setAttributes(layout);
			}

			dimScreenHandler.removeMessages(DIM_SCREEN);
			dimScreenHandler.sendMessageAtTime(dimScreenHandler.obtainMessage(DIM_SCREEN),
					SystemClock.uptimeMillis() + 60000);
		}
	}

	/**
	 * Plays the tap sound at the music stream's relative volume on both channels, e.g. level 7 of
	 * 15 plays at about 0.47, with priority 1, no loop and normal rate. A soundID of 0 means no
	 * sound is loaded.
	 */
	public static void playSoundOnTap() {
		if (SettingsPage.SOUND && InitApplication.soundID != 0) {
			float volume = (float) InitApplication.audioManager.getStreamVolume(
					AudioManager.STREAM_MUSIC) / InitApplication.audioManager.
					getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			InitApplication.soundPool.play(
					InitApplication.soundID, volume, volume, 1, 0, 1f);
		}
	}

	//Resume full screen mode
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Fullscreen is re-applied on every focus gain, whatever the setting, since nothing is
		// checked here.
		if (hasFocus) {
			Utility.activateFullscreenMode();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// For the location request, each weather module's web view is shown and reloaded if the
		// first result is granted. Otherwise it is hidden and a message shown, once per weather
		// module.
		switch (requestCode) {
		case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
			for (PageElementViewContainer view : panelElementViewContainer ) {

				if (JavascriptModuleViewContainer.class.isInstance(view)) {
					JavascriptModule module = ((JavascriptModuleViewContainer) view).getModule();

					if (module != null && WeatherModule.class.isInstance(module)) {
						WebView wb = (WebView) view.getView();
						if (grantResults.length > 0
								&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							wb.setVisibility(View.VISIBLE);
							wb.reload();
						} else {
							wb.setVisibility(View.INVISIBLE);
							displayLocationPermissionError(this);
						}
					}
				}
			}
		}
		}
	}

	private void displayLocationPermissionError(Activity activity) {
		Toast toast = Toast.makeText(activity,
				"Weather module requires location access permission.",
				Toast.LENGTH_LONG);

		toast.show();
	}

	public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
}
