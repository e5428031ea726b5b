package com.lanrozo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

/**
 * Lists every device from the devices.xml object model in two sections, unassigned then assigned.
 * Each section starts with a header row that has id -1. deviceList and deviceIdList stay
 * index-aligned with the ListView rows.
 */
public class DevicesPage extends IruleActivity{


private Bitmap bitmap=null;
 private BitmapDrawable bitmapDrawable;
       ListView listView;
       int width;int height;
       LinearLayout listViewWrapperLayout;
       boolean withoutArrows=false;
	   private static final String NO_DEVICES_FOUND = "*** No Devices to Display ***";
       ArrayList<String> deviceList;ArrayList<Long> deviceIdList;
       ArrayList<Integer> sectionDividerPos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*If application is reloaded then we dont do things*/
		 if(!super.shouldReloadApp(this))
		 {
			
		 }
		
	}

	/**
	 * The list is rebuilt on every resume so it shows assignments made on other screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Construct list view with devices details
		loadListView(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Constructs the list view for devices
	private void loadListView(boolean addTitleBar){
		// Without the shared data manager no list can be built, so the app is shut down.
		if(GlobalApplication.dataManager != null)
		{
			// Prevent the lock screen from coming up
			Utility.preventLock(this);
	
			// Get the display metrics for the current device
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// Compute the phone size
			float x = (metrics.widthPixels/metrics.xdpi);
			float y = (metrics.heightPixels/metrics.ydpi);
			double h = Math.sqrt(Math.pow(x,2) + Math.pow(y,2));
			width=metrics.widthPixels; height=metrics.heightPixels;	
			
			// Load the view depending on phone size ( Phone / Tablet )
			if(h >= 7.3)
			{
				setContentView(R.layout.listviewtablet);
				listView = (ListView) findViewById(R.id.listviewtab);
				listViewWrapperLayout=(LinearLayout)findViewById(R.id.listeviewwrapperlayouttablet);					
			}
			else
			{
				setContentView(R.layout.listviewphone);
				listView = (ListView) findViewById(R.id.listviewphone);
				listViewWrapperLayout=(LinearLayout)findViewById(R.id.listviewwrapperlayoutphone);	
			}
				
			// Apply the custom title if valid
			if(addTitleBar)
			{
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
				TextView tv = (TextView)findViewById(R.id.myTitle);
				if(tv != null)
				{
					tv.setText("Devices List");
					tv.setTextSize(22);
					tv.setPadding(0, 3, 0, 0);
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setTextColor(Color.WHITE);
				}
			}
			
			// Populate the device list for the view
			populateDeviceList();
			if(withoutArrows == true)
			{
				listView.setAdapter( new ListAdapterWithoutArrows(this,deviceList));
			}
			else
			{
				listView.setAdapter( new GenericListAdapter(this,deviceList, sectionDividerPos));
			}
			
			// Device to be selected upon click event
			listView.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> a, View v, int pos, long arg3) {
					
					
					
					// Select the device only if it is valid one
					if(!(deviceList.get(pos).toString().equalsIgnoreCase(NO_DEVICES_FOUND) || deviceIdList.get(pos) == -1))
					{
						DeviceDetails.deviceName = deviceList.get(pos).toString();
						DeviceDetails.deviceId = deviceIdList.get(pos);
						StartApplicationLaunch.isAppActivity=true;
						// Create an intent to proceed to device details item
						Intent myIntent = new Intent (DevicesPage.this, DeviceDetails.class);					
						startActivity(myIntent);	
					}
				}			
			});
			
		}
		else
		{
			/*The shared data manager can be null after the application was killed, so the application is closed*/
			GlobalApplication.getApplication().shutdown();
		}
	}
	
	// Overridden to construct the view on device orientation change
	public void onConfigurationChanged(Configuration newConfig) {     
		
		  loadListView(false);            
		  super.onConfigurationChanged(newConfig);
	}

	// Construct the device list for the list view
	private void populateDeviceList() {
		withoutArrows = false;
		deviceList = new ArrayList<String>();
		deviceIdList=new ArrayList<Long>();
		sectionDividerPos = new ArrayList<Integer>();
		
		// Load the devices from the in-memory object model 
		Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		
		// Categorize devices into 'unassigned devices' and 'assigned devices'
		if(devices != null)
		{	
			deviceList.add("Unassigned Devices");
			deviceIdList.add((long)-1);
			// counter holds the row index of the next entry. The header takes 0, so counter
			// becomes 1.
			int counter = 0;
			sectionDividerPos.add(counter++);
			for(Device currentDevice:devices.getDevice())
			{
				// Create unassigned device list
				if(!currentDevice.getPath().isLinked())
				{
					deviceList.add(currentDevice.getName());
					deviceIdList.add(currentDevice.getId());
					counter++;
				}		
			}
			
			// A lone header means there are no unassigned devices, so it is dropped. The counter
			// is reset so the Assigned header lands at row 0.
			if(deviceList.size()==1){
				deviceList.remove(0);
				deviceIdList.remove(0);
				sectionDividerPos.remove(0);
				counter = 0;
			}
	
			deviceList.add("Assigned Devices");
			deviceIdList.add((long)-1);
			// Example: with two unassigned devices, counter is 3 here, so sectionDividerPos
			// becomes [0, 3].
			sectionDividerPos.add(counter++);
			// Create assigned device list
			for(Device currentDevice:devices.getDevice())
			{
				if(currentDevice.getPath().isLinked())
				{
					deviceList.add(currentDevice.getName());
					deviceIdList.add(currentDevice.getId());
					counter++;
				}
				
			}
			
			// The size is 1 only when neither section has a device. Then the Assigned header is
			// dropped too, leaving an empty list for the placeholder.
			if(deviceList.size()==1){
				deviceList.remove(0);
				deviceIdList.remove(0);
				sectionDividerPos.remove(0);
			}
			
		}
			
		// Add predefined value if no device is found
		if(deviceList.size()==0)
					{
					// The placeholder row is shown through the arrow-less adapter.
					withoutArrows =true;
					deviceList.add(NO_DEVICES_FOUND);
					}
	}
	
	// Overridden to move between app activities (works on back-button click)
	@Override
	public void onBackPressed() {
	    // Marks this as in-app navigation so onPause keeps the gateways connected.
	    StartApplicationLaunch.isAppActivity=true;
	    super.onBackPressed();
	}

	// Overridden to disconnect the gateways if needed
	@Override
	protected void onPause() {
		if(!StartApplicationLaunch.isAppActivity)
		{
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		super.onPause();
	}

	//to disable transparent menu background
	protected void setMenuBackground(){
		// The factory intercepts only IconMenuItemView. Returning null lets the default inflation
		// create every other view.
		getLayoutInflater().setFactory( new Factory() {
			   
			   public View onCreateView(String name, Context context, AttributeSet  attrs) {
			    // Only the icon menu item view is recolored
			    if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
			     try { // Ask our inflater to create the view
			      LayoutInflater f = getLayoutInflater();
			      // If createView throws, the exceptions below are ignored and null is returned,
			      // so the default view is used.
			      final View view = f.createView( name, null, attrs );
			      /* The background color is set later through a handler so that
			       * it is applied after the default background */
			      new Handler().post( new Runnable() {
			        // Posted so it runs after the default menu background has been applied.
			        public void run () {
			         // sets the background color
			         view.setBackgroundColor( Color.BLACK );
			        }
			       } );

			      return view;
			     }
			     catch ( InflateException e ) { }
			     catch ( ClassNotFoundException e ) { }
			    }
			  return null;
			   }
			  } );
	}
}
