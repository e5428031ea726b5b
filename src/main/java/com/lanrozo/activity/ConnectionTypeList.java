/*
 * Lists the ways a device can be controlled and opens gateway discovery for the chosen one,
 * passing along the connection type and device id. The choices come from a fixed list, filtered by
 * the connection types in the current device's metadata, with a relay option added for one model.
 * The public constants name the connection types that other screens compare against.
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
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectionTypeList extends IruleActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the live instance for other classes; it is cleared on destroy only while it still
     * refers to this one.
     */
    public static IruleActivity context = null;
    public static final String CONNECTION_TYPE_IR = "IR";
    public static final String CONNECTION_TYPE_HTTP = "HTTP";
    public static final String CONNECTION_TYPE_IP = "IP";

    public static final String CONNECTION_TYPE_SERIAL = "SERIAL";
    public static final String CONNECTION_TYPE_HAI = "HAI";
    public static final String CONNECTION_TYPE_HONEYWELL = "HONEYWELL";
    public static final String CONNECTION_TYPE_HTD = "HTD";
    public static final String CONNECTION_TYPE_NEST = "NEST";
    public static final String CONNECTION_TYPE_PHILIPS = "PHILIPS";
    public static final String CONNECTION_TYPE_PHILIPS_HUE = "PHILIPS HUE";
    public static final String CONNECTION_TYPE_RELAY_GPIO = "RELAY & GPIO";
    private static final String CONNECTION_TYPE_HEADER = "How would you like to control this device?";
    /**
     * Offered in this order; metadata can only remove entries, not reorder them.
     */
    private static final List<String> CONNECTION_TYPES = new ArrayList<String>(Arrays.asList(
            CONNECTION_TYPE_IR, CONNECTION_TYPE_HTTP, CONNECTION_TYPE_IP, CONNECTION_TYPE_SERIAL));
    private long deviceId;

    ListView listView;
    LinearLayout listViewWrapperLayout;
    int height, width;

    @Override
    public void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app must reload, the list is not built.
        if(!super.shouldReloadApp(this)){
            context = this;
            Intent launchingIntent= getIntent();
            deviceId = launchingIntent.getLongExtra("DEVICE_ID", 0);
            loadListView();
        }
    }

    @SuppressWarnings("unchecked")
    private void loadListView() {
        if (GlobalApplication.dataManager != null) {
            Utility.preventLock(this);

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Despite the names, these values are the physical width and height in inches. For
            // example, 1200 px at 200 dpi and 1600 px at 200 dpi give 6 and 8, so the diagonal is
            // 10 and the tablet layout is used.
            float densityDpi = (float)(dm.widthPixels / dm.xdpi);
            float densityDpi1 = (float)(dm.heightPixels / dm.ydpi);
            double screenInches = Math.sqrt( Math.pow(densityDpi, 2) + Math.pow(densityDpi1, 2));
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

            ArrayList<String> connectionTypeList = new ArrayList<String>();
            List<String> connectionTypesFromMetadata=new ArrayList<String>();
            // With no metadata the list stays empty, which the loop below treats as allowing every
            // type.
            if(DeviceDetails.metadata != null)
                 connectionTypesFromMetadata =DeviceDetails.metadata.getConnectionTypesArray();
            connectionTypeList.add(CONNECTION_TYPE_HEADER);
            // An empty metadata list shows all four types; otherwise only the types it contains
            // are shown, matched case-sensitively.
            for (String type : CONNECTION_TYPES) {
                if(connectionTypesFromMetadata.size() == 0 || connectionTypesFromMetadata.contains(type))
                 connectionTypeList.add(type);
            }
            // Below code is to enable RELAY connection for FC-28 model
            if("FC-28".equals(DeviceDetails.getCurrentDeviceDetails().getModel())){
                connectionTypeList.add(CONNECTION_TYPE_RELAY_GPIO);
            }

            ArrayList<Integer> listTypeArray = new ArrayList<Integer>();
            // The title string sits at index 0, so rows after it are the selectable types.
            listTypeArray.add(0);
            listView.setAdapter(new GenericListAdapter(this,  connectionTypeList,
                    listTypeArray));
            listView.setOnItemClickListener(this);
        } else{
            GlobalApplication.getApplication().shutdown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's text itself becomes the CONNECTION_TYPE extra. This screen is not finished, so
        // going back returns to the list.
        int connectionTypeIndex = position;
        StartApplicationLaunch.isAppActivity = true;
        Intent intent = new Intent(this, DiscoveredGateways.class);
        intent.putExtra("CONNECTION_TYPE", (String)parent.getAdapter().getItem(connectionTypeIndex));
        intent.putExtra("DEVICE_ID", deviceId);
        startActivity(intent);
    }

}
