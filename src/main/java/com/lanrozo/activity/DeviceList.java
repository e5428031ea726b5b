/*
 * Shows the devices held by the gateway UI data manager so the user can assign one to the gateway
 * being set up. loadListView picks a phone or tablet layout from the screen diagonal. It copies
 * the gateway settings from the stored gateway details or from static fields of the setup screens,
 * then fills the list with device names. A tap, or the context menu's "Select Device" item, calls
 * selectDevice, which maps the row's name back to a device id, assigns that device to the gateway
 * and closes the screen. The static StartApplicationLaunch.isAppActivity flag is set before
 * leaving so that onPause keeps gateways connected during in-app navigation.
 */
package com.lanrozo.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeviceList extends IruleActivity{
	String ipAddress;
	int port;
	/**
	 * Row labels in the order the adapter shows them, so a list position indexes straight into
	 * this list.
	 */
	ArrayList<String> deviceList;
	String gatewayName;
	String gatewayCategory;
	String macAddress;
	boolean enableWOL;
	int connectionDelay;
	String networkProtocol;
	Integer channel;
	String protocolName;
	String serialNumber;
private Bitmap bitmap=null;
private BitmapDrawable bitmapDrawable;
ListView listView;
GatewayUIDataManager gwUIDataManager;
GWDetails gwDetails;
long deviceId;
/**
 * Maps a device id to its name; selectDevice searches it by name to recover the id of a chosen
 * row.
 */
HashMap<Long,String> deviceDetails;
Map<Integer,Map<String, String>> serialPorts;
int width;int height;
LinearLayout listViewWrapperLayout;
boolean withoutArrow=false;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The list is built only when the base activity reports that the app does not need reloading.
	if(!super.shouldReloadApp(this))
	 {
		loadListView(false);
	 }

}

@Override
protected void onPause() {
	// Gateways are disconnected only when leaving for something outside the app; in-app
	// transitions set isAppActivity to true first.
	if(!StartApplicationLaunch.isAppActivity)
	{
		GlobalApplication.gatewayManager.disconnectGateways();
	}
	super.onPause();
}


private void loadListView(boolean setTitleBar)
{
	
	gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
	gwDetails = gwUIDataManager.getGatewayDetails(UserDefinedGateways.gatewayCategory, SelectedDeviceList.gatewayName);
		Utility.preventLock(this);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Screen diagonal in inches, from pixels over dots per inch. For example, 1280 px at 160
		// xdpi and 800 px at 160 ydpi give 8 and 5, so h is about 9.43 and the tablet layout is
		// used; 720 px and 1280 px at 320 dpi give about 4.59 and the phone layout.
		float x = (metrics.widthPixels/metrics.xdpi);
		   float y = (metrics.heightPixels/metrics.ydpi);
		   double h = Math.sqrt(Math.pow(x,2) + Math.pow(y,2));
		width=metrics.widthPixels ;height=metrics.heightPixels;
		  
		   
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
			   if(setTitleBar)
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
		
		deviceList = new ArrayList<String>();
		
        // These three get no other value in this class, so every assignment passes no MAC address,
        // WOL off and zero connection delay.
        macAddress=null;enableWOL=false;connectionDelay=0;
        // Stored gateway details are used only when they exist and AddNewGateway.gatewayName is
        // set; otherwise the static values from the setup screens are used. Channel, protocol name
        // and network protocol come from SelectedDeviceList either way.
        if(AddNewGateway.gatewayName!=null && gwDetails!=null)
        {	
        	ipAddress = gwDetails.getGatewayAddress();
        	port = gwDetails.getGatewayPort();	
        	gatewayName=gwDetails.getGatewayName();
        	gatewayCategory = gwDetails.getGatewayType();
        	channel=SelectedDeviceList.channelNumber;
        	protocolName=SelectedDeviceList.protocolName;
        	networkProtocol = SelectedDeviceList.networkProtocol;
        	serialNumber=gwDetails.getGatewaySerialNumber();
        	serialPorts= gwDetails.getSerialPorts();
        }
        else
        {
        	ipAddress = AddNewGateway.ipAddress;
    		port = AddNewGateway.localPort;
    		gatewayName=SelectedDeviceList.gatewayName;
    		gatewayCategory = UserDefinedGateways.gatewayCategory;
    		channel=SelectedDeviceList.channelNumber;
    		protocolName=SelectedDeviceList.protocolName;
    		networkProtocol = SelectedDeviceList.networkProtocol;
    		serialNumber=SelectedDeviceList.serialNumber;
    		serialPorts=SelectedDeviceList.serialPorts;
        }
        deviceDetails = new HashMap<Long,String>();
   	 // Both deviceDetails and the row labels come from the data manager's device map; a null map
   	 // leaves deviceList empty.
   	 deviceDetails = gwUIDataManager.getDevices();          
   	 if(gwUIDataManager.getDevices()!=null)
   	  {
   		 Iterator itr= gwUIDataManager.getDevices().values().iterator();
	   	  while(itr.hasNext())
	   	  {
	   		
	   		 deviceList.add(itr.next().toString());
	   	  }
   	  }
          
        // With no devices a single placeholder row is shown; selectDevice finds no id for it
        // unless a device carries that same name, so nothing is assigned.
        if(deviceList.size()==0)
        	{
        	withoutArrow=true;
        	deviceList.add("** No Unassigned Device Found**");
        	}
              withoutArrow=true;
             listView.setAdapter( new ListAdapterWithoutArrows(this,deviceList));
             
             listView.setOnItemClickListener(new OnItemClickListener() {

                 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                	 selectDevice(position);
                 }
               });  
             // A long press opens the menu built in onCreateContextMenu.
             registerForContextMenu(listView);
}
/**Called when the screen orientation changes */
@Override
public void onConfigurationChanged(Configuration newConfig)
{     
	
	  // The layout is rebuilt before the super call because the phone or tablet choice depends on
	  // the current display metrics.
	  loadListView(false);      
	
     super.onConfigurationChanged(newConfig);
     
}
@Override
public void onBackPressed() {
    // Set so that onPause treats the return as in-app navigation and keeps gateways connected.
    StartApplicationLaunch.isAppActivity=true;
    bitmap=null;
    bitmapDrawable = null;
    super.onBackPressed();
	
}
	void selectDevice(int position)
	{
		   // Zero marks "not found". The search compares names ignoring case and stops at the
		   // first matching key the HashMap yields, so with two devices of the same name either id
		   // may be chosen.
		   deviceId=0;
		   if(deviceDetails!=null)
			  {
				  Iterator it=deviceDetails.keySet().iterator();
				  while (it.hasNext()) {
		               Long key=(Long)it.next();	   
		               if (deviceDetails.get(key).equalsIgnoreCase(deviceList.get(position).toString())) {
		                 deviceId=key;
		                 break;
		               }
				  }
			  }
		   if(deviceId!=0){

			   // An empty user name or password is saved as null, while a null or non-empty value
			   // is passed on unchanged.
			   if(AddNewGateway.httpUserName!=null && AddNewGateway.httpUserName.equalsIgnoreCase(""))
				 	AddNewGateway.httpUserNameToBeSaved=null;
				else
					AddNewGateway.httpUserNameToBeSaved=AddNewGateway.httpUserName;
				if(AddNewGateway.httpPassword!=null && AddNewGateway.httpPassword.equalsIgnoreCase(""))
	 				AddNewGateway.httpPasswordToBeSaved=null;
				else
					AddNewGateway.httpPasswordToBeSaved=AddNewGateway.httpPassword;
			   	// The gateway name fills two consecutive parameters, and the remaining null
			   	// arguments are fixed.
			   	gwUIDataManager.assignDevicetoGateway(deviceId,gatewayCategory,gatewayName, gatewayName,
						ipAddress, AddNewGateway.httpUserNameToBeSaved, AddNewGateway.httpPasswordToBeSaved, 
						 macAddress, protocolName,port, channel, enableWOL, connectionDelay, networkProtocol,null,serialNumber,null,serialPorts);
				// Set first so the pause caused by finishing does not disconnect gateways.
				StartApplicationLaunch.isAppActivity=true;
				finish();
				onBackPressed();
			 
		   }
	}
	/*Context menu to select a device*/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	     AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
	    final int position = info.position;
	    // The placeholder row gets no header or item, so it offers no selection.
	    if(!deviceList.get(position).equalsIgnoreCase("** No Unassigned Device Found**"))
	    {
	    	menu.setHeaderTitle("Select");
	    	menu.setHeaderIcon(android.R.drawable.arrow_down_float);
	    	menu.add(0, 1, 0, "Select Device");
	    }
	}
	
	 /* Menu Item Clicks */
	 public boolean onContextItemSelected(MenuItem item) 
	 {
		  boolean returnValue;
		   switch (item.getItemId())
		   {
		    // Item 1 is the "Select Device" entry added in onCreateContextMenu; the placeholder
		    // check repeats the one made when that menu was built.
		    case 1:
		     {
		    	 AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		 	    final int position = info.position;
		    	 if(!deviceList.get(position).equalsIgnoreCase("** No Unassigned Device Found**"))
		    	 {
		    		 selectDevice(position);
		    	 }
		    	 
		    	 // The selection is reported as handled; any other id returns false so default
		    	 // handling can process it.
		    	 returnValue=true; 
		    	 break; 
		       }
		   default: 
			   returnValue=false;
		   }
		   return returnValue;
		 }

}
