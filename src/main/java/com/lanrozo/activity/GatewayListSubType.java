/*
 * Lists the concrete gateway types, with icons, that belong to the group named in the static
 * subType, which must be set before this screen is created. A tap opens discovery for ON-Link, or
 * else the screen chosen by GatewayIntentFactory. It then stores the chosen type in subType and
 * finishes. A long press offers "Add Gateway", which does the same but clears
 * AddNewGateway.gatewayName first. Gateways are disconnected on pause unless the move stays in the
 * app.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

public class GatewayListSubType extends IruleActivity {

	ListView listView;

	LinearLayout listViewWrapperLayout;

	int height;

	int width;

	ArrayList<String> gatewayString = new ArrayList<String>();

	ArrayList<Integer> gatewayImageIdList = new ArrayList<Integer>();
	public static String subType;

	private Bitmap bitmap = null;

	private BitmapDrawable bitmapDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!super.shouldReloadApp(this)) {

			loadListView();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Select Gateway Type");
		}

	}

	private void loadListView() {

		for (GatewayType globalCache : GlobalApplication.gatewayManager
				.getGatewayTypes()) {
			
				// subType must be non-null here or equals throws. Types outside the three groups
				// are never listed.
				if (Gateways.isGlobalCache(globalCache.getName())
						&& subType.equals("ON-Link")) {
					addGatewayIntoList(globalCache.getName());

				}
				else if(Gateways.isFCGateway(globalCache.getName())
						&& subType.equals("ON-Link Pro")){
					addGatewayIntoList(globalCache.getName());
				}
				else if (Gateways.isHTDGateway(globalCache.getName())
					&& subType.equals("HTD Gateways")) {
				addGatewayIntoList(globalCache.getName());
			}
			
		}

		// Same diagonal rule as the main list: 7.3 inches or more uses the tablet layout.
		Utility.preventLock(this);
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float x = ((float) dm.widthPixels) / dm.xdpi;
		float y = ((float) dm.heightPixels) / dm.ydpi;

		double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

		width = dm.widthPixels;
		height = dm.heightPixels;

		if (screenInches >= 7.3) {
			setContentView(R.layout.listviewtablet);

			listView = (ListView) findViewById(R.id.listviewtab);

			listViewWrapperLayout = (LinearLayout) findViewById(R.id.listeviewwrapperlayouttablet);

		} else {
			setContentView(R.layout.listviewphone);

			listView = (ListView) findViewById(R.id.listviewphone);

			listViewWrapperLayout = (LinearLayout) findViewById(R.id.listviewwrapperlayoutphone);

		}

		// Names and icon ids are passed as parallel lists, with no subtitles.
		final ListAdapter listEmail = new GenericListAdapter(this, gatewayString,
				null, gatewayImageIdList);

		listView.setAdapter(listEmail);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				StartApplicationLaunch.isAppActivity = true;
				UserDefinedGateways.gatewayCategory = gatewayString.get(
						position).toString();
				if (subType!= null && subType
										.equalsIgnoreCase("ON-Link")) {
					Utility.startNewActivity(
							GatewayListSubType.this,
							"Discover Gateway");
				}
				else{
					
					final Intent intent = GatewayIntentFactory.makeIntent(GatewayListSubType.this);

					startActivity(intent);
					
				}
				// Runs after the next screen is started, replacing the group name with the chosen
				// type name before this screen closes.
				subType = gatewayString.get(
						position).toString();				
				finish();
			}
		});
		registerForContextMenu(listView);
	}

	private void addGatewayIntoList(String gatewayName) {
		// Name and icon are always appended together, keeping both lists the same length and in
		// the same order.
		gatewayString.add(gatewayName);
		gatewayImageIdList.add(GlobalApplication.gatewayManager
				.getGatewayImageIconResourceId(gatewayName));
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// Both lists are cleared first because loadListView only appends; without this every row
		// would appear twice.
		gatewayString.clear();
		gatewayImageIdList.clear();
		loadListView();
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onPause() {
		
		if(!StartApplicationLaunch.isAppActivity){
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		
		super.onPause();
		
	}
	
	@Override
	public void onBackPressed() {
		// Back is treated as in-app navigation, so onPause does not disconnect gateways.
		StartApplicationLaunch.isAppActivity = true;
		bitmap = null;
		bitmapDrawable = null;
		super.onBackPressed();
	}
 @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);		
		// Item id 1 is the id handled in onContextItemSelected.
		menu.add(0, 1, 0, "Add Gateway");		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    
		// The position indexes gatewayString, the same list the adapter shows.
		int index = info.position;
		boolean isSelected = false;
		StartApplicationLaunch.isAppActivity = true;
		
	    switch (item.getItemId()) {
	    case 1:
	    	
	    	UserDefinedGateways.gatewayCategory = gatewayString.get(index).toString();							
			// No null check on subType here, unlike the tap handler.
			if(subType.equalsIgnoreCase("ON-Link")){
				Utility.startNewActivity(
						this,
						"Discover Gateway");
			}
			else{
				// Cleared before building the intent, so the next screen gets no existing gateway
				// name.
				AddNewGateway.gatewayName = null;
				final Intent intent = GatewayIntentFactory.makeIntent(this);
				startActivity(intent);

			}
			isSelected = true;
			break;
		
		}

		// Returns true only for item id 1; any other id is reported as not handled.
		return isSelected;
	
	}
}
