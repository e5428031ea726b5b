/*
 * Shows and edits the app's stored preferences in a grouped, expandable list, and keeps them in
 * public static fields that other classes can read. loadSettings copies the stored Settings object
 * from settings.xml into those fields, and the row widgets in the adapter change the fields as the
 * user taps. saveSettings writes the fields back when the page pauses or the user goes back.
 * fillListData rebuilds the group and row lists from the current flags, so every toggle that adds
 * or removes a row calls it to rebuild the adapter. Which widget a row shows depends on its
 * position and on those same flags, so the row counts in fillListData and the position tests in
 * getChildView must change together.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.operations.MinionPairTask;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.DESCrypter;
import com.lanrozo.utils.Features;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

public class SettingsPage extends IruleActivity {
	private static final String LOG_TAG = SettingsPage.class.getSimpleName();
	/**
	 * Static copies of the stored options. loadSettings fills them, the row widgets change them,
	 * and saveSettings writes them back into the shared settings object.
	 */
	public static boolean VIBRATE = false;
	public static boolean SOUND = false;
	public static boolean PREVENT_LOCK = false;
	public static boolean DIM_SCREEN = false;
	public static boolean PARENTAL_LOCK = false;
	/**
	 * Set outside this class. While it is true, onCreate shows errorMessage in a dialog that
	 * cannot be cancelled, and the flag is cleared only when the user presses OK.
	 */
	public static boolean authenticationFailed = false;
	/**
	 * Held as typed, up to four digits. It is padded with trailing zeros to four digits only when
	 * the field loses focus or when it is saved.
	 */
	public static String PIN;
	public static String USERNAME;
	public static String PASSWORD;
	public static boolean PIN_NAVIGATOR = false;
	public static boolean HARDWARE_LOCK;
	public static boolean ACTIONBAR_SHOWHIDE_LONGTAP = false;
	public static boolean DISABLE_AUTO_DISCOVERY = false;
	public static String LOGIN_METHOD = "LOGIN_METHOD_LEGACY";
	public static boolean FULL_SCREEN_MODE = false;
	public static boolean HAS_SYNCED = false;
	public static boolean HIDE_GATEWAY_STATUS_ICON = false;

	/**
	 * Group titles, with one list per group. The child strings are empty placeholders, and only
	 * each list's size matters, because it sets how many rows the adapter asks getChildView to
	 * build.
	 */
	ArrayList<String> headers;
	ArrayList<ArrayList<String>> child;

	ExpandableListView listView;
	ExpandableListAdapter mAdapter;

	/**
	 * labelWidth and valueWidth are fixed for the tablet layout and set from the screen width on
	 * phones. loadListView overwrites width twice: first with the metrics width, then with
	 * Utility.getDisplayWidth().
	 */
	int width;
	int labelWidth;
	int valueWidth;
	int height;
	/**
	 * Message for the failed-authentication dialog. The pair button clears it before it starts a
	 * pairing task.
	 */
	static String errorMessage;

	private Bitmap bitmap = null;
	/**
	 * Shared instance that both saveSettings and loadSettings use. saveSettings needs loadSettings
	 * to have run first, because it writes into this object.
	 */
	static Settings settings;
	/**
	 * Holds whichever wrapper layout the phone or tablet branch of loadListView found last.
	 */
	static LinearLayout expandableViewWrapperLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When shouldReloadApp returns true, nothing else is set up and no content view is set
		// here.
		super.onCreate(savedInstanceState);
		if(!super.shouldReloadApp(this)){
			loadListView(false);

			if(authenticationFailed){
				// Resets the attempt flag in Synchronize so that a new sign-in can be tried after
				// this failure is shown.
				Synchronize.authenticationAttempted = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Authentication Failed");
				builder.setMessage(errorMessage)
				.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						authenticationFailed = false;
					}
				});
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				final AlertDialog alert = builder.create();
				alert.show();
				return;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Picks the phone or tablet layout from the physical screen diagonal, then loads the stored
	 * settings and fills the list. The ispowerCycle flag only adds the custom title bar; both
	 * callers in this class pass false.
	 */
	private void loadListView(boolean ispowerCycle){
		// A null dataManager asks the application to shut down, but this method keeps running, and
		// loadSettings needs dataManager.
		if(GlobalApplication.dataManager == null){
			GlobalApplication.getApplication().shutdown();
		}
		Utility.preventLock(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Inches come from pixels divided by dpi on each axis. For example, 1080x1920 at 440 dpi
		// gives about 2.45 x 4.36 inches, a diagonal near 5.0, so the phone layout is used.
		float widthi = (float)dm.widthPixels / dm.xdpi;
		float heighti = (float)dm.heightPixels / dm.ydpi;
		double x = Math.pow(widthi,2);
		double y = Math.pow(heighti,2);
		double diagonalInches = Math.sqrt(x+y);
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;
		labelWidth=183;valueWidth=366;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Display display = getWindowManager().getDefaultDisplay();

		int height = display.getHeight();
		int width = display.getWidth();

		// Screens with a diagonal of 7.3 inches or more use the tablet layout
		if(diagonalInches>=7.3){  
			setContentView(R.layout.expandablelistviewtablet);
			listView=(ExpandableListView) findViewById(R.id.list);
			expandableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayout);
		}else{
			setContentView(R.layout.expandablelistviewphone);
			// On phones, columns scale with the width. For a 1080 px width, labelWidth is 360 and
			// valueWidth is 648.
			labelWidth=this.width/3;
			valueWidth=this.width*6/10;  
			listView=(ExpandableListView) findViewById(R.id.listphone);
			expandableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayoutphone);
		}

		if(ispowerCycle){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			TextView wc = (TextView) findViewById(R.id.myTitle);
			if( wc != null) {
				wc.setText("Settings");
				wc.setTextSize(22);
				wc.setGravity(Gravity.CENTER_VERTICAL);
				wc.setPadding(0, 3, 0, 0);
				wc.setTextColor(Color.WHITE);
			}
		}

		// Settings must be loaded before fillListData, because the row counts depend on
		// PREVENT_LOCK, PARENTAL_LOCK, PIN_NAVIGATOR and FULL_SCREEN_MODE.
		loadSettings();
		this.width = Utility.getDisplayWidth();
		fillListData();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Builds the layout again so that the phone or tablet choice and the column widths match
		// the new screen size.
		loadListView(false);
		super.onConfigurationChanged(newConfig);
	} 

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeps unsaved login text and PIN in the bundle so that onRestoreInstanceState can put
		// them back when the activity is recreated.
		savedInstanceState.putString("USERNAME", USERNAME);
		savedInstanceState.putString("PASSWORD", PASSWORD);
		savedInstanceState.putString("PIN", PIN);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		USERNAME = savedInstanceState.getString("USERNAME"); 
		PASSWORD = savedInstanceState.getString("PASSWORD"); 
		PIN = savedInstanceState.getString("PIN"); 

	}

	@Override
	protected void onPause() {
		// Writes settings on every pause, so any change made through the row widgets is saved
		// without an explicit save action.
		saveSettings();

		// Gateways are disconnected only when the pause does not lead back into the app.
		// onBackPressed sets isAppActivity before it leaves, so going back keeps gateways
		// connected.
		if (!StartApplicationLaunch.isAppActivity) {
			GlobalApplication.gatewayManager.disconnectGateways();
		}

		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed, so the onPause that follows sees the flag and skips
		// disconnecting. Settings are then saved a second time in onPause.
		StartApplicationLaunch.isAppActivity = true;
		saveSettings();
		super.onBackPressed();
	}

	private void displayError(String title, String errorMessage) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(errorMessage);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Copies every static field into the shared settings object and writes it to settings.xml. A
	 * null PASSWORD is stored as an empty string, and so is a password whose encryption throws.
	 */
	public static void saveSettings(){
		String encrPassword = "";
		if(PASSWORD != null){
			DESCrypter crypter = new DESCrypter();
			crypter.setPublicKey("CHANGEME");
			try {
				encrPassword = crypter.encrypt(PASSWORD);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		settings.setUsername(USERNAME);
		// Short PINs are padded with zeros to four digits
		if(PIN != null && !PIN.equalsIgnoreCase("") ){
			// For example, "12" becomes "1200". An empty or null PIN leaves the stored PIN
			// unchanged.
			while(PIN.length() < 4){
				PIN = PIN + "0";
			}
			settings.setPin(PIN);
		}
		settings.setPassword(encrPassword);
		settings.setVibrate(VIBRATE);
		settings.setMakeSound(SOUND);
		settings.setIdleTimerDisable(PREVENT_LOCK);
		settings.setDimScreen(DIM_SCREEN);
		settings.setParentalLock(PARENTAL_LOCK);
		settings.setActionbarShowHideLongTap(ACTIONBAR_SHOWHIDE_LONGTAP);
		settings.setDisableAutoDiscovery(DISABLE_AUTO_DISCOVERY);
		settings.server = ResourceStrings.getServerName();
		settings.setLoginMethod(LOGIN_METHOD);
		settings.setSyncStatus(HAS_SYNCED);
		settings.setHideGatewayStatusIcon(HIDE_GATEWAY_STATUS_ICON);
		
		GlobalApplication.dataManager.writeDataObjectModelById(null, Settings.class, "settings.xml", null, true);
	}

	/**
	 * Reads settings.xml into the static fields. When nothing is stored, it creates a Settings
	 * object stamped with the current version, registers it with dataManager and writes it, so
	 * later saves have an object to update and the fields keep their defaults.
	 */
	public static void loadSettings(){
		Object object = GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml"); 
		if(object != null){
			settings = (Settings) object;
			USERNAME = settings.getUsername();
			VIBRATE = settings.isVibrate();
			SOUND = settings.isMakeSound();
			PREVENT_LOCK = settings.isIdleTimerDisable();
			DIM_SCREEN = settings.isDimScreen();
			PARENTAL_LOCK = settings.isParentalLock();
			PIN = settings.getPin();
			ACTIONBAR_SHOWHIDE_LONGTAP = settings.isActionbarShowHideLongTap();
			DISABLE_AUTO_DISCOVERY = settings.isDisableAutoDiscovery();
			PIN_NAVIGATOR = settings.isPinNavigator();
			HARDWARE_LOCK = settings.isHardwareLock();
			LOGIN_METHOD = settings.getLoginMethod();
			FULL_SCREEN_MODE = settings.isFullScreenMode();
			HAS_SYNCED = settings.getSyncStatus();
			HIDE_GATEWAY_STATUS_ICON = settings.isGatewayStatusIconHidden();

			// If decryption throws, PASSWORD keeps whatever value it had before.
			if(settings.getPassword() != null ){		
				DESCrypter crypter1 = new DESCrypter();
				crypter1.setPublicKey("CHANGEME");
				try {
					PASSWORD = crypter1.decrypt(settings.getPassword());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			settings = new Settings();
			settings.setVersion(ResourceStrings.getVersion());
			GlobalApplication.dataManager.setCategoryObjectList(Settings.class, settings);
			GlobalApplication.dataManager.writeDataObjectModelById(null, Settings.class, "settings.xml", null, false);
		}
	}

	/**
	 * Builds the groups in order: Login 0, Settings 1, Info 2, then OC Connect 3 when MINION is
	 * on, and Company Info last at 4 or 3. It then attaches a new adapter. getChildView depends on
	 * these positions, so changing the order here means changing those tests too.
	 */
	final void fillListData() {
		headers=new ArrayList<String>();  
		headers.add("Login");
		headers.add("Settings");
		headers.add("Info");

		if (Features.MINION) {
			headers.add("OC Connect");
		}

		child=new ArrayList<ArrayList<String>>();

		ArrayList<String> loginChild=new ArrayList<String>();
		// Login has one placeholder row, which getChildView renders as a hidden view; the login UI
		// itself is the group header.
		loginChild.add("");    
		child.add(loginChild);  

		ArrayList<String> settingsChild=new ArrayList<String>();
		// Four fixed Settings rows: sound, vibrate, prevent lock and parental lock. Optional rows
		// follow and auto-discovery is always last. For example, with both locks on, the
		// action-bar row shown and full screen off, there are 8 rows: sound 0, vibrate 1, prevent
		// lock 2, dim 3, lock settings 4, PIN 5, action bar 6, auto-discovery 7.
		settingsChild.add("");    
		settingsChild.add("");    
		settingsChild.add("");   
		settingsChild.add("");  
		// Adds the Dim Screen row, which is shown only while system lock prevention is on.
		if(PREVENT_LOCK){
			settingsChild.add("");   
		}
		// Adds the PIN row that goes with Lock Settings.
		if(PARENTAL_LOCK){
			settingsChild.add("");   
		}
		// Adds the action-bar long-tap row. It shares the second-to-last position with the gateway
		// icon row, which is used instead in full-screen mode.
		if(!PIN_NAVIGATOR && GlobalApplication.ENABLE_ACTIONBAR && !FULL_SCREEN_MODE){
			settingsChild.add(""); 
		}

		if(FULL_SCREEN_MODE){
			settingsChild.add(""); 
		}
		
		settingsChild.add(""); 
		child.add(settingsChild);  

		ArrayList<String> infoChild=new ArrayList<String>();
		// Six rows of device information: version, screen width, screen height, top margin, action
		// bar height and bottom margin.
		infoChild.add("");  
		infoChild.add("");  
		infoChild.add("");
		infoChild.add("");
		infoChild.add("");
		infoChild.add("");
		child.add(infoChild); 
		
		if (Features.MINION) {
			ArrayList<String> minionChild=new ArrayList<String>();
			minionChild.add("");
			child.add(minionChild);

		}

		if (Features.WHITE_LABEL) {
			headers.add("Company Info");
			child.add(new ArrayList<String>(){
				private static final long serialVersionUID = -3872708951365212321L;

			{
				add("");
				add("");
				add("");
				add("");
				add("");
			}});  
		}
		mAdapter = new MyExpandableListAdapter(SettingsPage.this);
		listView.setAdapter( mAdapter); 
		listView.setGroupIndicator(null);
		listView.setDividerHeight(1);
		// Only the last row of the OC Connect group opens a dialog. Every child click returns
		// true, so it counts as handled.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (Features.MINION && groupPosition == 3 && childPosition == (child.get(groupPosition).size()-1)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsPage.this);
					builder.setTitle("Box Info");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setCancelable(false);
					StringBuilder buffer = new StringBuilder(); 
					buffer.append("<b>OC Connect ID</b><br />");
					// Builds HTML for Html.fromHtml. The IP and config URL are added only when
					// discovery currently knows the paired box.
					buffer.append(settings.getPairedBox()).append("<br /><br />") ;

					DiscoveredDevice device = GlobalApplication.metaDataManager.getDiscoveredDevice(settings.getPairedBox());
					if (device != null) {
						buffer.append("<b>OC Connect IP</b><br />");
						buffer.append(device.getIpAddress()).append("<br /><br />") ;
						buffer.append("<b>Config URL</b><br />");
						buffer.append(device.getConfigUrl());
					} else {
						buffer.append("<b>Cannot locate OC Connect on local network</b>") ;
					}

					builder.setMessage(Html.fromHtml(buffer.toString()));
					builder
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					}).setNegativeButton("Unpair", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Unpairing clears the paired box, saves at once and rebuilds the
							// list, so the pair button comes back.
							settings.setPairedBox(null);
							saveSettings();
							fillListData();
							dialog.dismiss();
						}
					});

					final AlertDialog alert = builder.create();
					alert.show();
				}
				return true;
			}
		});

	}

	/**
	 * Supplies the rows of the grouped list from headers and child. For every row, getChildView
	 * builds a new view through AdapterHelper and ignores convertView.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		EditText editText1;
		EditText editText2;
		EditText editText3;
		Button syncButton;
		Button pairButton;

		private AdapterHelper helper;

		MyExpandableListAdapter(Context context) {
			this.helper = new AdapterHelper(context);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// IDs repeat across groups, since only the child position is used.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int size=child.get(groupPosition).size();
			return size;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			TextWatcher textWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Copies typed text into the placeholder row; at position 0 it becomes
					// USERNAME and at position 1 PASSWORD.
					child.get(groupPosition).set(childPosition, s.toString());
					if(childPosition == 0){
						USERNAME = s.toString();
					}else if(childPosition == 1){
						PASSWORD = s.toString();
					}
				}
			};
			View view = null;
			// The Login group's only row is a hidden view, because the login controls are drawn by
			// getGroupView.
			if(groupPosition==0 && childPosition == 0)
			{
				view = new View(SettingsPage.this);
				view.setVisibility(View.GONE); 
			}else if(groupPosition == 1 && childPosition == 0){
				// API 14 and up shows a Switch; older systems show a CheckBox. Both branches bind
				// the same flag in the same way.
				if(android.os.Build.VERSION.SDK_INT >= 14){
					Switch soundView = new Switch(SettingsPage.this);
					view = helper.getSwitchView("Make sound on tap",soundView);
					soundView.setChecked(SOUND);
					soundView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							SOUND = isChecked;
								}
					});
				} else {
					CheckBox soundView = new CheckBox(SettingsPage.this);
					view = helper.getCombinedCheckView("Make sound on tap",soundView);
					soundView.setChecked(SOUND);
					soundView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							SOUND = isChecked;
								}
					});
				}
			}else if(groupPosition == 1 && childPosition == 1){
				if(android.os.Build.VERSION.SDK_INT >= 14){
					Switch vibrateView = new Switch(SettingsPage.this);
					view = helper.getSwitchView("Vibrate on tap", vibrateView);
					vibrateView.setChecked(VIBRATE);
					vibrateView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							VIBRATE = isChecked;
								}
					});
				} else {
					CheckBox vibrateView = new CheckBox(SettingsPage.this);
					view = helper.getCombinedCheckView("Vibrate on tap",vibrateView);
					vibrateView.setChecked(VIBRATE);
					vibrateView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							VIBRATE = isChecked;
								}
					});

				}

			}else if(groupPosition == 1 && childPosition == 2){
				if(android.os.Build.VERSION.SDK_INT >= 14){
					Switch preventLockView = new Switch(SettingsPage.this);
					view = helper.getSwitchView("Prevent system lock", preventLockView);
					preventLockView.setChecked(PREVENT_LOCK);
					preventLockView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							PREVENT_LOCK = isChecked;
							// Turning lock prevention off also turns dimming off. The rebuild then
							// removes the Dim Screen row and moves every later row up by one
							// position.
							if(!PREVENT_LOCK){
								DIM_SCREEN = PREVENT_LOCK;
							}
							fillListData();
								}

					});
				} else {
					CheckBox preventLockView = new CheckBox(SettingsPage.this);
					view = helper.getCombinedCheckView("Prevent system lock", preventLockView);
					preventLockView.setChecked(PREVENT_LOCK);
					preventLockView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonview,
								boolean isChecked)
								{
							PREVENT_LOCK = isChecked;
							if(!PREVENT_LOCK){
								DIM_SCREEN = PREVENT_LOCK;
							}
							fillListData();
								}

					});
				}

			}else if(groupPosition == 1 && PREVENT_LOCK && childPosition == 3){
				if(android.os.Build.VERSION.SDK_INT >= 14){
					Switch screenLockView = new Switch(SettingsPage.this);
					view = helper.getSwitchView("Dim Screen", screenLockView);
					screenLockView.setChecked(DIM_SCREEN);    
					screenLockView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							DIM_SCREEN = isChecked;
								}
					});
				} else {
					CheckBox screenLockView = new CheckBox(SettingsPage.this);
					view = helper.getCombinedCheckView("Dim Screen", screenLockView);
					screenLockView.setChecked(DIM_SCREEN);     
					screenLockView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							DIM_SCREEN = isChecked;
								}
					});
				}
			}else if((groupPosition == 1 && !PREVENT_LOCK && childPosition == 3) || (groupPosition == 1  && PREVENT_LOCK && childPosition == 4)){
				if(android.os.Build.VERSION.SDK_INT >= 14){
					Switch parentalLockView = new Switch(SettingsPage.this);
					view = helper.getSwitchView("Lock Settings", parentalLockView);
					parentalLockView.setChecked(PARENTAL_LOCK);      
					parentalLockView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							PARENTAL_LOCK = isChecked;
							// The rebuild adds or removes the PIN row that follows.
							fillListData();
								}
					});
				} else {
					CheckBox parentalLockView = new CheckBox(SettingsPage.this);
					view = helper.getCombinedCheckView("Lock Settings", parentalLockView);
					parentalLockView.setChecked(PARENTAL_LOCK);      
					parentalLockView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							PARENTAL_LOCK = isChecked;
							fillListData();
								}
					});

				}

			}else if( groupPosition == 1  && PARENTAL_LOCK && ((PREVENT_LOCK && childPosition == 5) || (!PREVENT_LOCK && childPosition == 4)) ){
				
				String pinHint = ResourceStrings.getPinCodeHint(); 
				editText3 = new EditText(SettingsPage.this);
				view = helper.getCombinedView(editText3,"PIN Code",false, SettingsPage.PIN);

				InputFilter[] FilterArray = new InputFilter[1];
				// Limits input to four characters and a numeric keypad.
				FilterArray[0] = new InputFilter.LengthFilter(4);
				editText3.setHint(pinHint);
				editText3.setFilters(FilterArray);
				editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText3.addTextChangedListener(new TextWatcher(){

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						PIN = s.toString();

					}

				});

				editText3.setOnFocusChangeListener(new OnFocusChangeListener(){
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// On focus loss, a short PIN is padded with zeros, for example "7" to
						// "7000". setText fires the text watcher again, which stores the same
						// padded value in PIN.
						if(!hasFocus && PIN != null && !PIN.equalsIgnoreCase("")){
							if(PIN.length() < 4){
								while(PIN.length() < 4){
									PIN = PIN +"0";
								}
								editText3.setText(PIN);
							}
						}
					}
				});
			}else if(groupPosition == 1 && FULL_SCREEN_MODE && childPosition == (child.get(groupPosition).size()-2)){
				CompoundButton CheckView;
				if(android.os.Build.VERSION.SDK_INT >= 14){
					CheckView = new Switch(SettingsPage.this);
					view = helper.getSwitchView("Hide Gateway Status Icon", (Switch)CheckView);
				} else {
					CheckView = new CheckBox(SettingsPage.this);
					view = helper.getCombinedCheckView("Hide Gateway Status Icon", (CheckBox)CheckView);
				}

				CheckView.setChecked(HIDE_GATEWAY_STATUS_ICON);
				CheckView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
							{
						HIDE_GATEWAY_STATUS_ICON = isChecked;
						fillListData();
							}
				});

			}else if(groupPosition == 1 && childPosition == (child.get(groupPosition).size()-2)){
				if(android.os.Build.VERSION.SDK_INT >= 14){
					Switch actionbarshowhideView = new Switch(SettingsPage.this);
					view = helper.getSwitchView("Action Bar on long tap", actionbarshowhideView);
					actionbarshowhideView.setChecked(ACTIONBAR_SHOWHIDE_LONGTAP);
					actionbarshowhideView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							ACTIONBAR_SHOWHIDE_LONGTAP = isChecked;
							fillListData();
								}
					});
				} else {
					CheckBox actionbarshowhideView = new CheckBox(SettingsPage.this);
					view = helper.getCombinedCheckView("Action Bar on long tap", actionbarshowhideView);
					actionbarshowhideView.setChecked(ACTIONBAR_SHOWHIDE_LONGTAP);
					actionbarshowhideView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							ACTIONBAR_SHOWHIDE_LONGTAP = isChecked;
							fillListData();
								}
					});
				}

			}else if(groupPosition == 1 && childPosition == (child.get(groupPosition).size()-1)){
				if(android.os.Build.VERSION.SDK_INT >= 14){
					Switch autoDiscoveryView = new Switch(SettingsPage.this);
					view = helper.getSwitchView("Disable auto-discovery", autoDiscoveryView);
					autoDiscoveryView.setChecked(DISABLE_AUTO_DISCOVERY);        
					autoDiscoveryView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							DISABLE_AUTO_DISCOVERY = isChecked;
							// Starts or stops discovery at once, as well as storing the flag for
							// saving.
							if (!DISABLE_AUTO_DISCOVERY) {
								GlobalApplication.metaDataManager.start();
							} else {
								GlobalApplication.metaDataManager.stop();
							}
							fillListData();	
								}
					});
				} else {
					CheckBox autoDiscoveryView = new CheckBox(SettingsPage.this);
					view = helper.getCombinedCheckView("Disable auto-discovery", autoDiscoveryView);
					autoDiscoveryView.setChecked(DISABLE_AUTO_DISCOVERY);        
					autoDiscoveryView.setOnCheckedChangeListener(new OnCheckedChangeListener (){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked)
								{
							DISABLE_AUTO_DISCOVERY = isChecked;
							if (!DISABLE_AUTO_DISCOVERY) {
								GlobalApplication.metaDataManager.start();
							} else {
								GlobalApplication.metaDataManager.stop();
							}
							fillListData();	
								}
					});
				}

			}else if(groupPosition == 2 && childPosition == 0){
				view = helper.getCombinedTextViews( "Version", ResourceStrings.getVersion());
			}
			else if(groupPosition == 2 && childPosition == 1){
				view = helper.getCombinedTextViews( "Screen Width",Integer.toString(Utility.getDeviceScreenWidth(SettingsPage.this)));
			}
			else if(groupPosition == 2 && childPosition == 2){
				view = helper.getCombinedTextViews( "Screen Height",Integer.toString(Utility.getDeviceScreenHeight(SettingsPage.this)));
			}
			else if(groupPosition == 2 && childPosition == 3){
				view = helper.getCombinedTextViews( "Top Margin",Integer.toString(Utility.getTopStatusBarHeight()));
			}
			else if(groupPosition == 2 && childPosition == 4){
				view = helper.getCombinedTextViews( "Action Bar Height",Integer.toString(Utility.getTopActionBarHeight()));
			}
			else if(groupPosition == 2 && childPosition == 5){
				view = helper.getCombinedTextViews( "Bottom Margin",Integer.toString(Utility.getBottomNavigationBarHeight()));
			}
			else if (Features.WHITE_LABEL && groupPosition == (Features.MINION ? 4 : 3)) {
				if (childPosition == 0) {
					view = helper.getCombinedTextViews( "Name", SettingsPage.this.getResources().getString(R.string.company_name));
				} else if (childPosition == 1) {
					view = helper.getCombinedTextViews( "Address", SettingsPage.this.getResources().getString(R.string.company_address));
				} else if (childPosition == 2) {
					view = helper.getCombinedTextViews( "Phone", SettingsPage.this.getResources().getString(R.string.company_phone));
				} else if (childPosition == 3) {
					view = helper.getCombinedTextViews( "Email", SettingsPage.this.getResources().getString(R.string.company_email));
				} else if (childPosition == 4) {
					view = helper.getCombinedTextViews( "Website", SettingsPage.this.getResources().getString(R.string.company_website));
				}
			}
			else if (Features.MINION && groupPosition == 3 && childPosition == 0) {
				// When a box is already paired, this row shows text; tapping it reaches the child
				// click listener in fillListData.
				if (settings.getPairedBox() != null && settings.getPairedBox().length() > 0) {
					view = helper.getGenericView("Already Paired! Tap for options");
				} else {
					Button pairButton = new Button(SettingsPage.this);

					// Pairing needs a non-empty username and a completed sync; otherwise the
					// button stays disabled and explains why.
					if (USERNAME == null || USERNAME.isEmpty() || !HAS_SYNCED) {
						pairButton.setText(" Please sync with account before pairing " );
						pairButton.setEnabled(false);
					} else {
						pairButton.setText("Pair with OC Connect");
						pairButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								errorMessage = null;
								// Starts pairing with the shared settings object, then rebuilds
								// the list so that this row can be drawn again.
								new MinionPairTask(SettingsPage.this, settings).execute();
								fillListData();
							}
						});
					}
					view = helper.getButton(pairButton);
				}
			}
			return view;
		}

		public Object getGroup(int groupPosition) {
			return headers.get(groupPosition);
		}

		public int getGroupCount() {
			int size=headers.size();
			return size;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// The Login header shows the legacy login layout instead of a title.
			if (groupPosition==0) {
				return helper.getLoginView( R.layout.login_info_legacy );
			}
			return helper.getGenericViewForHeader(getGroup(groupPosition).toString());
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

	}//main adapter

	/**
	 * Its single View parameter fits the signature Android requires for a click handler named in a
	 * layout. It opens LoginLegacyActivity.
	 */
	public void switchUser(View v) {
		
		startActivity(new Intent(this, LoginLegacyActivity.class));
	}
}
