/*
 * Lets the user choose which passed-in light a module is assigned to, and saves that choice.
 * onCreate reads the module id, the lights, the host and the username from the intent, finds the
 * module and preselects the light whose id equals the module's automation id. Tapping a row stores
 * its position and notifies the observers, which redraw the highlight and show Save only while a
 * light is chosen. Identify asks HueClient to blink that light. Save writes the light id into the
 * module, rewrites each panel file and leaves the screen.
 */
package com.lanrozo.activity;

import android.app.ProgressDialog;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.data.panel.modules.ModuleElement;
import com.lanrozo.data.panels.Panel;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.gateways.philips.Light;
import com.lanrozo.gateways.philips.client.HueClient;
import com.lanrozo.modules.ModuleFinder;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lights for one module and lets the user pick one to assign as its automation id. The
 * activity holds the list adapter's methods; its adapter hands every call on to them (against the
 * full platform classes an activity cannot itself be a ListAdapter: ContextWrapper's
 * getAutofillOptions clashes with Adapter's).
 */
public class PhilipsSelectLightActivity extends IruleActivity implements AdapterView.OnItemClickListener {
    /**
     * Extra keys that the gateway screen puts on the intent; both sides must use the same strings.
     */
    public static final String INTENT_MODULES = "modules";
    public static final String INTENT_LIGHTS = "lights";
    public static final String INTENT_MODULE_NAME = "moduleName";
    public static final String INTENT_MODULE_ID = "id";
    public static final String INTENT_HOST = "host";
    public static final String INTENT_USERNAME ="username";
    private AdapterHelper helper;
    private String moduleName;
    private String moduleId;
    private List<Light> lights;
    private ProgressDialog progressDialog;
    private List<DataSetObserver> dataSetObservers;
    private ListView mainView;
    private ModuleElement module;
    private ListAdapter adapter;
    /**
     * Null until onCreateOptionsMenu runs, so the observers check it before use.
     */
    MenuItem saveButton;
    HueClient client;
    String host;
    String username;
    /**
     * Index into lights, where -1 means nothing is chosen.
     */
    int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app must reload, onCreate stops before any field is set.
        if(super.shouldReloadApp(this)) {
            return;
        }

        // Requested after super.onCreate but before setContentView, as the window requires.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminate(true);
        Utility.preventLock(this);
        // Screen diagonal in inches decides between the tablet and phone layout
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, 800 by 1280 pixels at 160 dpi gives 5 and 8 inches, and sqrt(25 + 64) is
        // about 9.4, so the tablet layout is used.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        helper = new AdapterHelper(this);
        if (screenInches >= 7.3) {
            setContentView(R.layout.listviewtablet);
            mainView = (ListView) findViewById(R.id.listviewtab);
        } else {
            setContentView(R.layout.listviewphone);
            mainView = (ListView) findViewById(R.id.listviewphone);
        }

        String moduleId = getIntent().getStringExtra(INTENT_MODULE_ID);
        // The finder is narrowed to the given id. Unless its first result is an AutomationModule,
        // onCreate throws and the screen never opens.
        List<ModuleElement> elements = new ModuleFinder("Philips", moduleId).find();
        if(elements.size() != 0 && elements.get(0) instanceof AutomationModule) {
            module = elements.get(0);
        }
        else {
            throw new RuntimeException("Something went wrong, no modules with that id");
        }
        lights = (List<Light>) getIntent().getSerializableExtra(INTENT_LIGHTS);
        moduleName = getIntent().getStringExtra(INTENT_MODULE_NAME);
        username = getIntent().getStringExtra(INTENT_USERNAME);
        host = getIntent().getStringExtra(INTENT_HOST);
        setTitle(moduleName);
        dataSetObservers = new ArrayList<>();
        client = new HueClient(this);
        // Created after dataSetObservers, because setAdapter registers the list view's observer
        // through the adapter.
        adapter = new ListAdapter() {
            public void registerDataSetObserver(DataSetObserver observer) { PhilipsSelectLightActivity.this.registerDataSetObserver(observer); }
            public void unregisterDataSetObserver(DataSetObserver observer) { PhilipsSelectLightActivity.this.unregisterDataSetObserver(observer); }
            public int getCount() { return PhilipsSelectLightActivity.this.getCount(); }
            public Object getItem(int position) { return PhilipsSelectLightActivity.this.getItem(position); }
            public long getItemId(int position) { return PhilipsSelectLightActivity.this.getItemId(position); }
            public boolean hasStableIds() { return PhilipsSelectLightActivity.this.hasStableIds(); }
            public View getView(int position, View convertView, ViewGroup parent) { return PhilipsSelectLightActivity.this.getView(position, convertView, parent); }
            public int getItemViewType(int position) { return PhilipsSelectLightActivity.this.getItemViewType(position); }
            public int getViewTypeCount() { return PhilipsSelectLightActivity.this.getViewTypeCount(); }
            public boolean isEmpty() { return PhilipsSelectLightActivity.this.isEmpty(); }
            public boolean areAllItemsEnabled() { return PhilipsSelectLightActivity.this.areAllItemsEnabled(); }
            public boolean isEnabled(int position) { return PhilipsSelectLightActivity.this.isEnabled(position); }
        };
        mainView.setAdapter(adapter);
        mainView.setOnItemClickListener(this);
        // Keeps Save's visibility tied to whether a light is chosen.
        registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                if(saveButton != null) {
                    saveButton.setVisible(selectedPosition != -1);
                }
            }

            @Override
            public void onInvalidated() {
                if(saveButton != null) {
                    saveButton.setVisible(selectedPosition != -1);
                }
            }
        });
        // The last light whose id matches wins. For example, automation id "3" with light ids "1"
        // and "3" gives position 1, and with no match it stays -1.
        selectedPosition = -1;
        for(int i = 0; i < lights.size(); i++) {
            Light light = lights.get(i);
            if(module.getAutomationId().equals(light.getId())) selectedPosition = i;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservers.remove(observer);
    }

    public void notifyDataSetChanged() {
        for(DataSetObserver obs : dataSetObservers) {
            obs.onChanged();
        }
    }

    public int getCount() {
        return lights.size();
    }

    public Object getItem(int position) {
        return lights.get(position);
    }

    public long getItemId(int position) {
        // Derived from the light id's hashCode, so equal ids give equal item ids.
        return ((Light) getItem(position)).getId().hashCode();
    }

    public boolean hasStableIds() {
        return true;
    }

    public int getItemViewType(int position) {
        return 1;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        saveButton = menu.findItem(R.id.action_save);
        saveButton.setVisible(selectedPosition != -1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_save) {
            // Save is visible only while selectedPosition is not -1, so this lookup sees a valid
            // index.
            Light light = (Light) getItem(selectedPosition);
            if(module instanceof AutomationModule) {
                ((AutomationModule) module).setAutomationId(light.getId());
            }
            Panels panels = (Panels) GlobalApplication.dataManager.getDataObjectModelById(
                    null, Panels.class, "panels.xml");
            // Each panel in panels.xml is loaded and written back under its own file name; panel
            // id 4, for example, uses panel4.xml.
            for(Panel panel : panels.getPanel()) {
                String fileName = "panel" + panel.getId() + ".xml";
                Object obj = GlobalApplication.dataManager.getDataObjectModelById(
                        String.valueOf(panel.getId()), com.lanrozo.data.panel.Panel.class, fileName);
                com.lanrozo.data.panel.Panel panelObj = (com.lanrozo.data.panel.Panel) obj;
                GlobalApplication.dataManager.overWriteDataObjectModelStream(panelObj,
                        "panel" + panelObj.getId().toString() + ".xml");
            }
            // Leaves the screen the same way the back key does.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // Notifies both the list view, which rebuilds the rows and moves the grey highlight, and
        // the Save observer.
        notifyDataSetChanged();
    }

    /**
     * Builds a new row on every call, ignoring convertView. Its click listener calls onItemClick
     * directly, and the Identify button blinks the light by id.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Light light = lights.get(position);
        Button blinkButton = new Button(this);
        blinkButton.setText("Identify");
        blinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.blinkLight(host, username, light.getId());
            }
        });
        View combo = helper.getCombinedView(lights.get(position).getName(), blinkButton);
        if(position == selectedPosition) {
            combo.setBackgroundColor(Color.LTGRAY);
        }
        combo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(null, v, position, getItemId(position));
            }
        });
        return combo;
    }

    /**
     * add and remove change the list the rows are built from and notify observers; remove matches
     * the light with equals.
     */
    public void add(Light light) {
        lights.add(light);
        notifyDataSetChanged();
    }

    public void remove(Light light) {
        lights.remove(light);
        notifyDataSetChanged();
    }

    public List<Light> getLights() {
        return lights;
    }

    /**
     * Clears the choice, which also hides Save through the observer.
     */
    public void removeSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView laptopTxt;
    }
}
