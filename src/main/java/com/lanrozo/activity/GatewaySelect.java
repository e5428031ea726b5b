/*
 * Lists the gateway types for one connection type, each with an icon, and opens ChannelSelect for
 * the tapped type. onCreate reads the connection type and device id extras, then loadListView
 * builds parallel name and icon lists from GlobalApplication.gatewayManager and picks a tablet or
 * phone layout by screen size. Both extras are passed on unchanged to ChannelSelect.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class GatewaySelect extends IruleActivity implements AdapterView.OnItemClickListener{
	/**
	 * Cleared on destroy only when it still equals this instance, so an older screen finishing
	 * does not wipe a newer one that set it first.
	 */
	public static IruleActivity context;
	// Gateway data structures
	private String connectionType;
	private long deviceId;
	private ArrayList<String> gatewayTypeList;
	private ArrayList<Integer> gatewayImageIdList;
	GatewayUIDataManager gwUIDataManager;
	
	private static final String CHANNEL_SELECTION_HEADER = "Channel Selection";
	
	ListView listView;
	LinearLayout listViewWrapperLayout;
	int width, height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddNewGateway.localGWName=null; // Reset any local gateway configured previously
		// When shouldReloadApp returns true, all setup is skipped, including the static context
		// and the layout.
		if(!shouldReloadApp(this)){
			context = this;
			Intent intent = getIntent();
			connectionType = intent.getStringExtra("CONNECTION_TYPE");
			// Defaults to 0 when the extra is absent, and is only forwarded to ChannelSelect.
			deviceId = intent.getLongExtra("DEVICE_ID", 0);
			gwUIDataManager=GatewayUIDataManager.getGatewayUIDataManager();
			loadListView();
		}
	}
	
	@Override
	public void onDestroy() {
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	private void loadListView() {
		if (GlobalApplication.dataManager != null) {
			List<String> gatewayTypes = GlobalApplication.gatewayManager
					.getGatewayTypeNames(connectionType);

			// The two lists stay index-aligned, so entry i of the icon list belongs to entry i of
			// the name list, as GenericListAdapter reads them by position.
			gatewayTypeList = new ArrayList<String>();
			gatewayImageIdList = new ArrayList<Integer>();

			for (String gatewayType : gatewayTypes) {
				gatewayTypeList.add(gatewayType);
				int iconId = GlobalApplication.gatewayManager.getGatewayImageIconResourceId(gatewayType);
				gatewayImageIdList.add(iconId);
			}

			// Preventing device to go to lock mode when user is in this page
			Utility.preventLock(this);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Physical size is pixels divided by dots per inch, so 1200 by 1920 pixels at 240 dpi
			// gives 5 by 8 inches and a diagonal of about 9.4, which selects the tablet layout.
			float widthInches = dm.widthPixels / dm.xdpi;
			float heightInches = dm.heightPixels / dm.ydpi;
			double diagonalInches = Math.sqrt(Math.pow(widthInches, 2)
					+ Math.pow(heightInches, 2));
			width = dm.widthPixels;
			height = dm.heightPixels;

			if (diagonalInches >= 7.3) {
				setContentView(R.layout.listviewtablet);
				listView = (ListView) findViewById(R.id.listviewtab);
				listViewWrapperLayout = (LinearLayout) findViewById(R.id.listeviewwrapperlayouttablet);
			} else {
				setContentView(R.layout.listviewphone);
				listView = (ListView) findViewById(R.id.listviewphone);
				listViewWrapperLayout = (LinearLayout) findViewById(R.id.listviewwrapperlayoutphone);
			}
			

			GenericListAdapter adapter = new GenericListAdapter(this,
					gatewayTypeList, null, gatewayImageIdList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		} else {
			// Without the shared data manager no list is built and the application is shut down.
			GlobalApplication.getApplication().shutdown();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StartApplicationLaunch.isAppActivity=true;
		Intent intent = new Intent(GatewaySelect.this, ChannelSelect.class);
		// The item at the tapped position is a gateway type name, because the adapter was built on
		// gatewayTypeList.
		String gatewayType = (String) parent.getAdapter().getItem(position);
		intent.putExtra("GATEWAY_TYPE", gatewayType);
		intent.putExtra("CONNECTION_TYPE", connectionType);
		intent.putExtra("DEVICE_ID", deviceId);
		startActivity(intent);
	}
}
