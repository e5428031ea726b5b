/*
 * Builds a one-column list describing one gateway: for each protocol a gray header row, one row
 * per channel, then a blank spacer, followed by a "Gateway Configuration" section with editable
 * name and IPv4 rows, plus a port row for Network categories. fillDetails reads the category from
 * UserDefinedGateways.gatewayCategory and the gateway from the static gatewayName, then flattens
 * everything into the gatewayProtocols string list. It also records the row indexes of the
 * editable fields. The inner adapter picks each row's look from that list's text and those
 * indexes. Text typed into a field is written back into gatewayProtocols at the same row.
 */
package com.lanrozo.activity;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class GatewayDetail extends ListActivity {

	GatewayUIDataManager gwUIDataManager;
	ListAdapter listAdapter;
	ArrayList<String> protocolHeaders;
	ArrayList<String> gatewayProtocols;
	GWDetails gwDetails;
	ArrayList<ArrayList<String>> child;
	public static String gatewayName;
	/**
	 * Values set here take priority over stored gateway data when the name, address and port rows
	 * are filled.
	 */
	static String loaclGWName = null;
	static String localipAddress = null;
	static int localPort = 0;
	int width;
	int gatewayConfigIndex, gatewayNameIndex, gatewayIpIndex;
	int labelWidth, valueWidth;
	int portIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Integer arithmetic throughout, e.g. width 1080 gives labelWidth 270 and valueWidth
		// 1080*33/100 = 356.
		width = Utility.getDisplayWidth();
		labelWidth = (int) (width / 4);
		valueWidth = (int) (width * 33 / 100);

		fillDetails();

		// Reset here so onResume does not finish this screen unless the exit flag is set again
		// later.
		IruleActivity.isExitMenuClicked = false;
	}

	void fillDetails() {
		gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		child = new ArrayList<ArrayList<String>>();
		protocolHeaders = new ArrayList<String>();
		gatewayProtocols = new ArrayList<String>();
		// Any category except http or network, in any letter case, gets its rows from the gateway
		// metadata. gatewayCategory must be non-null here or equalsIgnoreCase throws.
		if (!UserDefinedGateways.gatewayCategory.equalsIgnoreCase("http") && !UserDefinedGateways.gatewayCategory.equalsIgnoreCase("network")) {
			GWMetaData gwMetaData = gwUIDataManager.getGatewayMetaData(UserDefinedGateways.gatewayCategory, gatewayName);

			for (int i = 0; i < gwMetaData.getProtocols().size(); i++) {
				protocolHeaders.add((String) gwMetaData.getProtocols().get(i).toString());
			}
			if (protocolHeaders != null) {
				for (int i = 0; i < protocolHeaders.size(); i++) {
					int chCount = 0;
					// For example, protocol "IR" with 3 channels adds the rows "IR", "Channel 1",
					// "Channel 2", "Channel 3" and "".
					gatewayProtocols.add(protocolHeaders.get(i).toString());
					chCount = gwMetaData.getChannelsForProtocol(protocolHeaders.get(i).toString());

					for (int j = 0; j < chCount; j++) {
						gatewayProtocols.add("Channel " + (j + 1));
					}
					gatewayProtocols.add("");
				}
			}
		} else {
			// In this branch protocolHeaders stays empty, so the channel loop below does nothing
			// and the category row is drawn as a plain row, not a gray header.
			String name = UserDefinedGateways.gatewayCategory;
			gatewayProtocols.add(name);
			gatewayProtocols.add("Devices");
			gatewayProtocols.add("");
		}

		// For an existing gateway, each channel row gets its stored value appended. Channel keys
		// are 1-based, so key j+1 maps to the row j+1 below the protocol header.
		if (gatewayName != null) {
			gwDetails = gwUIDataManager.getGatewayDetails(UserDefinedGateways.gatewayCategory, gatewayName);
			if (gwDetails != null) {
				for (int i = 0; i < protocolHeaders.size(); i++) {
					int index = 0;
					HashMap<Integer, HashMap<Long, String>> ports = gwDetails.getGatewayChannels(protocolHeaders.get(i).toString());
					// For example, if "IR" sits at row 0 and channel key 2 holds "TV", row 2
					// becomes "Channel 2   TV". Keys are looked up only as 1 through the map's
					// size.
					index = gatewayProtocols.indexOf(protocolHeaders.get(i).toString());
					if (ports != null && ports.size() != 0) {
						for (int j = 0; j < ports.size(); j++) {
							if (ports.get(j + 1) != null) {
								// Only the first configured value of each channel is shown
								Iterator<String> values = ports.get(j + 1).values().iterator();
								String existingValues = gatewayProtocols.get(index + j + 1);
								if (values.hasNext()) {
									existingValues = existingValues + "   " + values.next().toString();
									gatewayProtocols.set(index + j + 1, existingValues);
								}
							}
						}
					}
				}
			}

		}
		gatewayProtocols.add("Gateway Configuration");
		gatewayProtocols.add("Name");
		// Taken after "Name" is added, so this index steps back one row to point at "Gateway
		// Configuration".
		gatewayConfigIndex = gatewayProtocols.size() - 2;
		// The name row shows the pending local name first, then the stored name, and "New Gateway"
		// when neither exists.
		if (gatewayName != null) {
			if (loaclGWName != null)
				gatewayProtocols.add(loaclGWName);
			else
				gatewayProtocols.add(gatewayName);
		} else {
			if (loaclGWName != null)
				gatewayProtocols.add(loaclGWName);
			else
				gatewayProtocols.add("New Gateway");
		}
		// Points at the value row just added, not at the "Name" label.
		gatewayNameIndex = gatewayProtocols.size() - 1;
		gatewayProtocols.add("IPv4 Address");
		// For an existing gateway with no local or stored address, no value row is added, so
		// gatewayIpIndex falls on the "IPv4 Address" label row.
		if (gwDetails != null) {
			if (localipAddress != null)
				gatewayProtocols.add(localipAddress);
			else if (gwDetails.getGatewayAddress() != null)
				gatewayProtocols.add(gwDetails.getGatewayAddress());
		} else {
			if (localipAddress != null)
				gatewayProtocols.add(localipAddress);
			else
				gatewayProtocols.add("192.168.1.70");
		}
		gatewayIpIndex = gatewayProtocols.size() - 1;
		gatewayProtocols.add("");
		// A case-sensitive substring match, unlike the case-insensitive check at the top.
		if (UserDefinedGateways.gatewayCategory.contains("Network")) {
			gatewayProtocols.add("Port");
			if (gwDetails != null) {
				if (localPort != 0)
					gatewayProtocols.add(localPort + "");
				else if (gwDetails.getGatewayPort() != 0)
					gatewayProtocols.add(gwDetails.getGatewayPort() + "");
			} else {
				if (localPort != 0)
					gatewayProtocols.add(localPort + "");
				else
					gatewayProtocols.add("0");
			}
		}
		// Without a port section this index falls on the "" spacer added above; getView tests for
		// empty text first, so that row still draws as a spacer.
		portIndex = gatewayProtocols.size() - 1;
		listAdapter = new EfficientAdapter(this);
		setListAdapter(listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The exit flag can be set while this screen is in the background, so it closes as soon as
		// it returns.
		if (IruleActivity.isExitMenuClicked)
			finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (IruleActivity.isExitMenuClicked) {
			// The process is killed 500 ms after destruction, on the Timer's own thread.
			Timer timer = new Timer();

			TimerTask exitApplication = new TimerTask() {

				@Override
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			};

			timer.schedule(exitApplication, 500);
		}
	}

	/**
	 * A new view is built on every getView call and convertView is never reused.
	 */
	class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Holds only the most recently built field; each edit listener writes through its own
		 * captured position instead.
		 */
		EditText editText;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is the number of rows in
		 * gatewayProtocols.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// One list row per gatewayProtocols entry, including headers and blank spacers.
			return gatewayProtocols.size();
		}

		/**
		 * Returns the row index as the item.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every text row is 64 px high with a 36 px left inset, so it lines up with the spacer
		 * rows.
		 */
		public TextView getTextView() {
			// FILL_PARENT (that is, stretch to fill as much of the
			// parent view as it is allowed) and the second one is the
			// preferred
			// height (64 pixels).
			AbsListView.LayoutParams llp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 64);
			TextView textView = new TextView(GatewayDetail.this);
			textView.setLayoutParams(llp);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setPadding(36, 0, 0, 0);

			return textView;
		}

		/**
		 * The current value is shown as a hint and not as text, so the field starts out empty.
		 */
		public EditText getEditTextView() {
			AbsListView.LayoutParams llp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 64);
			EditText textView = new EditText(GatewayDetail.this);
			textView.setLayoutParams(llp);
			textView.setTextColor(Color.BLACK);
			textView.setHintTextColor(Color.BLACK);
			textView.setSingleLine(true);
			textView.setFocusable(true);
			textView.setFocusableInTouchMode(true);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setPadding(36, 0, 0, 0);
			textView.setHint("Test");
			textView.setBackgroundResource(R.drawable.rounded_edges);

			return textView;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			TextView textView = null;

			String str = gatewayProtocols.get(position).toString();

			// Checked first, so any empty entry draws as a blank spacer, even one at an editable
			// index.
			if (str.equalsIgnoreCase("")) {
				view = new View(GatewayDetail.this);

				LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 64);
				view.setLayoutParams(lp);
				view.setPadding(36, 0, 0, 0);
			} else if (protocolHeaders.contains(str) || position == gatewayConfigIndex) {
				textView = getTextView();

				view = textView;

				textView.setText(str);
				textView.setTextSize(25);
				textView.setTextColor(Color.GRAY);
			} else {
				if (position == gatewayIpIndex || position == gatewayNameIndex || position == portIndex) {
					if (position == gatewayIpIndex) {
						editText = getEditTextView();
						editText.setHint(gatewayProtocols.get(position).toString());
					} else if (position == gatewayNameIndex) {
						editText = getEditTextView();
						editText.setHint(gatewayProtocols.get(position).toString());
					} else {
						editText = getEditTextView();
						editText.setHint(gatewayProtocols.get(position).toString());
					}

					// Captured when the row is built; after an edit the list holds the typed text,
					// so a later rebuild of the row uses that text as its hint.
					final String shown = gatewayProtocols.get(position).toString();
					editText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							String value = s.toString();
							// Writes edits back into the list at this row. Clearing the field
							// puts back the value it showed.
							gatewayProtocols.set(position, value.length() > 0 ? value : shown);
						}
					});
					view = editText;
				} else {
					textView = getTextView();
					view = textView;

					textView.setBackgroundResource(R.drawable.rounded_edges);
					textView.setText(str);
				}
			}

			return view;
		}

	}
}
