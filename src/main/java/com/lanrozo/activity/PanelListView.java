/*
 * Lists the non-hidden panels from the panels.xml model and opens the one the user taps, asking
 * for a PIN first when the panel has a lock code. loadListView builds the list and preselects the
 * home panel. If the launching intent names a panel, and optionally a page, it records that page's
 * index in InitApplication.pageNavigationHistory and opens the panel directly. Opening goes from
 * checkPanelToOpen to openPanel, which hands the panel to StartApplicationLaunch through static
 * state, finishes any existing instance of it and this list, and starts a new one.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panels.Panel;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.utils.PinDialog;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class PanelListView extends IruleActivity implements AdapterView.OnItemClickListener {

	ListView		listView;
	LinearLayout	listViewWrapperLayout;
	int				height;
	int				width;
	private Bitmap	bitmap	= null;
	Panels			panels;
	/**
	 * Set in onCreate. onDestroy clears it only if it still refers to this instance, so a newer
	 * instance's reference survives an older one's destruction.
	 */
	public static IruleActivity		context;

	private BitmapDrawable bitmapDrawable;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// If settings are changed by user, reload will occur
		if(super.shouldReloadApp(this)){
			return;
		}
		
		context = this;
		loadListView(false);
	}

	@Override
	protected void onPause() {
		
		// Gateways are disconnected on pause unless a panel is being opened; openPanel sets
		// isAppActivity to true before leaving.
		if(!StartApplicationLaunch.isAppActivity){
			GlobalApplication.gatewayManager.disconnectGateways();
		}
			
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	private void loadListView(boolean checkIfTablet) {
		// Without a data manager there is no model to list, so the application is shut down
		// instead.
		if (GlobalApplication.dataManager == null) {
			GlobalApplication.getApplication().shutdown();
			return;
		}

		Utility.preventLock(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float x = dm.widthPixels / dm.xdpi;
		float y = dm.heightPixels / dm.ydpi;
		// Same diagonal-in-inches calculation as the login screen, from pixels divided by dpi on
		// each axis.
		double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

		width = dm.widthPixels;
		height = dm.heightPixels;

		// Screens of 7.3 inches or more get the tablet layout
		if (screenInches >= 7.3) {
			setContentView(R.layout.listviewtablet);
			listView = (ListView) findViewById(R.id.listviewtab);
			listViewWrapperLayout = (LinearLayout) findViewById(R.id.listeviewwrapperlayouttablet);
		}
		else {
			setContentView(R.layout.listviewphone);
			listView = (ListView) findViewById(R.id.listviewphone);
			listViewWrapperLayout = (LinearLayout) findViewById(R.id.listviewwrapperlayoutphone);
		}

		if (checkIfTablet) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			TextView textView = (TextView) findViewById(R.id.myTitle);
			if (textView != null) {
				textView.setText("Panels List");
				textView.setTextSize(22);
				textView.setPadding(0, 3, 0, 0);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextColor(Color.WHITE);
			}
		}

		// Retrieves panels model
		panels = (Panels) GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, "panels.xml");

		ArrayList<String> panelsNames = new ArrayList<String>();
		// index counts only visible panels, so indexToSelect matches the row position in
		// panelsNames. For example, panels A (hidden), B and C (home) give [B, C] and
		// indexToSelect 1. If several panels are home, the last one wins; -1 means none.
		int index = 0;
		int indexToSelect = -1;
		if (panels != null && panels.getPanel() != null) {
			for (Panel panel : panels.getPanel()) {
				if (!panel.isHidden()) {
					panelsNames.add(panel.getName());
					if (panel.isHome()) {
						indexToSelect = index;
					}
					index++;
				}
			}
		}

		listView.setAdapter(new GenericListAdapter(this, panelsNames, indexToSelect));
		listView.setOnItemClickListener(this);

		// Optional extras that open a panel directly. The panel name is matched
		// case-insensitively, and the per-panel model is loaded from panel<id>.xml.
		String panelName = (String) getIntent().getStringExtra("panelName");
		String pageName = (String) getIntent().getStringExtra("pageName");

		if (panelName != null && panelName.length() > 0 && panels != null) {
			for (Panel panel : panels.getPanel()) {
				if (panel.getName().equalsIgnoreCase(panelName)) {
					String fileName = "panel" + panel.getId() + ".xml";
					com.lanrozo.data.panel.Panel panelObj = (com.lanrozo.data.panel.Panel) GlobalApplication.dataManager
							.getDataObjectModelById(String.valueOf(panel.getId()), com.lanrozo.data.panel.Panel.class, fileName);
					if (pageName != null && pageName.length() > 0 && panelObj != null) {

						int orientation = getResources().getConfiguration().orientation;
						// The key is the orientation prefix plus the panel id. If several pages
						// match the name, the last matching index is stored.
						if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
							List<Page> pages = panelObj.getLandscapePages().getPage();
							for (int index1 = 0; index1 < pages.size(); index1++) {
								if (pageName.equalsIgnoreCase(pages.get(index1).getName())) {
									InitApplication.pageNavigationHistory.put("LANDSCAPE" + panelObj.getId(), index1);
								}
							}
						}
						else {
							List<Page> pages = panelObj.getPortraitPages().getPage();
							for (int index1 = 0; index1 < pages.size(); index1++) {
								if (pageName.equalsIgnoreCase(pages.get(index1).getName())) {
									InitApplication.pageNavigationHistory.put("PORTRAIT" + panelObj.getId(), index1);
								}
							}
						}
					}
					// The named panel is opened even when no page name was given or none matched.
					checkPanelToOpen(panel);
					break;
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilding here picks the layout that fits the new display metrics.
		loadListView(false);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (panels != null && parent != null && parent.getAdapter() != null) {
			for (Panel panel : panels.getPanel()) {
				// Compares the tapped row's text with panel names exactly; the first panel with
				// that name is opened.
				if (panel.getName().equals(parent.getAdapter().getItem(position))) {
					checkPanelToOpen(panel);
					break;
				}
			}
		}
	}

	private void checkPanelToOpen(final Panel panel) {
		com.lanrozo.data.panel.Panel panelDao = GlobalApplication.getPanel(panel.getId());
		String PIN = null;
		if (panelDao != null)
			PIN = panelDao.getLockCode();
		// A null or empty lock code opens the panel at once; otherwise openPanel runs only from
		// the PIN dialog's match callback.
		if (PIN == null || PIN.equals("")) {
			openPanel(panel);
			return;
		}
		PinDialog pinDialog = new PinDialog(this, PIN);
		pinDialog.show();
		pinDialog.setHandlerListener(new PinDialog.Handler() {
			public void onPinMatched() {
				openPanel(panel);
				return;
			}
		});
	}

	final void openPanel(final Panel panel) {

		StartApplicationLaunch.setPanel(panel);
		
		// Marks the coming pause as an in-app transition, so onPause keeps gateways connected.
		StartApplicationLaunch.isAppActivity = true;
		
		StartApplicationLaunch.isHideActionBarWithDelay = true;

		// An existing StartApplicationLaunch is finished before the new one starts, and this list
		// finishes after it.
		if (StartApplicationLaunch.context != null)
			StartApplicationLaunch.context.finish();

		Intent panelActivity = new Intent(this, StartApplicationLaunch.class);
		startActivity(panelActivity);
		finish();
	}

}
