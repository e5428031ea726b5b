/*
 * Lists gateway categories, each with a line giving how many gateways are defined in it. The list
 * is rebuilt on every onResume and configuration change, so counts made on other screens appear on
 * return. A tap stores the category in UserDefinedGateways.gatewayCategory and opens
 * UserDefinedGateways. When GlobalApplication.dataManager is null, the application is shut down
 * instead.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

public class GatewayListMain extends IruleActivity {
	GatewayUIDataManager gwUIDataManager;

	ArrayList<String> gatewayString;
	ArrayList<String> gatewayNumberString;
	LinearLayout listViewWrapperLayout;

	int height;

	int width;

	private Bitmap bitmap = null;

	private BitmapDrawable bitmapDrawable;

	ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!super.shouldReloadApp(this)) {
		}
		AddNewGateway.localGWName = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean showTitle = false;
		loadListView(showTitle);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		
		// isAppActivity is set before each in-app navigation, so gateways disconnect only when the
		// user leaves by some other way.
		if(!StartApplicationLaunch.isAppActivity){
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		
		super.onPause();
		
	}

	private void loadListView(boolean showTitleBar) {
		if (GlobalApplication.dataManager != null) {
			Utility.preventLock(this);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Screen diagonal in inches, e.g. 1200x1920 px at 213 dpi gives 5.63 by 9.01 inches, a
			// diagonal of about 10.6, which picks the tablet layout.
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
			if(showTitleBar) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar); 
				TextView myTitle = (TextView) findViewById(R.id.myTitle);
				if(myTitle!=null)
				{
					myTitle.setText("Gateway Types");
					myTitle.setTextSize(22);
					myTitle.setPadding(0, 3, 0, 0);
					myTitle.setGravity(Gravity.CENTER_VERTICAL);
					myTitle.setTextColor(Color.WHITE);
				}
			}
			gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
			gatewayString = new ArrayList<String>();
			gatewayNumberString = new ArrayList<String>();

			// Grouped categories add up the gateways of every underlying type in the group. For
			// example, two ON-Link types holding 2 and 1 gateways give a count of 3.
			for (int i = 0; i < gwUIDataManager.getGatewayTypes().size(); i++) {
				String gwType = ((String) gwUIDataManager.getGatewayTypes().get(i)).toString();
				gatewayString.add(gwType);
				int count = 0;
				if(gwType.equals("ON-Link")){
					for (GatewayType gwType1 : GlobalApplication.gatewayManager.getGatewayTypes()){
						if(Gateways.isGlobalCache(gwType1.getName())){
							count = count+gwUIDataManager.getGateways(gwType1.getName()).size();
						}
					}
				}
				else if(gwType.equals("ON-Link Pro")){
					for (GatewayType gwType1 : GlobalApplication.gatewayManager.getGatewayTypes()){
						if(Gateways.isFCGateway(gwType1.getName())){
							count = count+gwUIDataManager.getGateways(gwType1.getName()).size();
						}
					}
				}
				else if(gwType.equals("HTD Gateways")){
					for (GatewayType gwType1 : GlobalApplication.gatewayManager.getGatewayTypes()){
						if(Gateways.isHTDGateway(gwType1.getName())){
							count = count+gwUIDataManager.getGateways(gwType1.getName()).size();
						}
					}
				}
				else{
					count = gwUIDataManager.getGateways(gwType).size();
				} 

				String numberString;
				// A count of 1 gives the singular text, more than 1 gives the plural text with the
				// count filled in, and 0 gives the none text.
				if (count == 1)
					numberString = ResourceStrings.getOneGatewayDefinedText();
				else if (count > 1)
					numberString = String.format(ResourceStrings.getManyGatewaysDefinedText(), count);
				else
					numberString = ResourceStrings.getNoGatewaysDefinedText();
				gatewayNumberString.add(numberString);

			}
			// The two lists are parallel: entry i of gatewayNumberString is the subtitle for
			// category i.
			final ListAdapter ListEmail = new GenericListAdapter2(this, gatewayString,
					gatewayNumberString);

			listView.setAdapter(ListEmail);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Cleared so that no group left over from an earlier visit carries into the
					// next screen.
					GatewayListSubType.subType = null;
					
					UserDefinedGateways.gatewayCategory = gatewayString.get(position).toString();
					// Marks the move as in-app so onPause keeps gateways connected.
					StartApplicationLaunch.isAppActivity = true;
					Intent intent = new Intent(GatewayListMain.this, UserDefinedGateways.class);
					startActivity(intent);
				}
			});
		} else {
			GlobalApplication.getApplication().shutdown();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		boolean showTitle = false;
		// The layout is rebuilt because a new screen size or orientation may call for the other
		// layout file.
		loadListView(showTitle);
	    super.onConfigurationChanged(config);
	}
}
