/*
 * Builds read-only rows for gateways and devices, each showing a name and an icon for its
 * connection state. Three parallel lists share positions: data holds the label, dataType says
 * whether the row is a gateway or a device, and status holds its ConnectionStatus. getView picks
 * the text view and icon set from the type, so dataType and status must be at least as long as
 * data.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.utils.ResourceStrings;

import java.util.ArrayList;

//Used to update the status  of the gateway eg. CONNECTING, CONNECTED, NOT_CONNECTED, UNAVAILABLE.. this will just show the status
public class GatewayStatusListAdapter extends ArrayAdapter<String>{
	private final Context context;
	private final ArrayList<String> data;
	private final ArrayList<String> dataType;
	private final ArrayList<ConnectionStatus> status;

	public GatewayStatusListAdapter(Context context, ArrayList<String> data,
			ArrayList<String> dataType, ArrayList<ConnectionStatus> status) {
		super(context, R.layout.gatewaystatus, data);
		this.context = context;
		this.data = data;
		this.dataType = dataType;
		this.status = status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call rather than reusing convertView, so no state
		// carries over between rows.
		View rowView = inflater.inflate(R.layout.gatewaystatus, parent, false);
		// Rows are disabled so they act as display only.
		rowView.setEnabled(false);
		// Gateway rows show their label in gateway_text and device rows in device_text. A type
		// matching neither leaves the row as inflated, with no label set.
		if (dataType.get(position).equals(ResourceStrings.getApplicationOptionMenuOptionGatewayText())) {
			TextView textView = (TextView) rowView.findViewById(R.id.gateway_text);
			ImageView img = (ImageView) rowView.findViewById(R.id.image);
			textView.setVisibility(TextView.VISIBLE);
			textView.setText(data.get(position));
			// CONNECTING shows the loader image. A status outside the four handled values keeps
			// the layout's default image.
			if (status.get(position) == ConnectionStatus.CONNECTING ) {
				img.setImageResource(R.drawable.loader_1);
			} else if (status.get(position) == ConnectionStatus.CONNECTED) {
				img.setImageResource(R.drawable.status_gateway_green);
			} else if (status.get(position) == ConnectionStatus.NOT_CONNECTED) {
				img.setImageResource(R.drawable.status_gateway_red);
			} else if (status.get(position) == ConnectionStatus.UNAVAILABLE) {
				img.setImageResource(R.drawable.status_gateway_white);
			} 
		} else if (dataType.get(position).equals(ResourceStrings.getApplicationOptionMenuOptionDeviceText())) {
			TextView textView = (TextView) rowView.findViewById(R.id.device_text);
			ImageView img = (ImageView) rowView.findViewById(R.id.image);
			textView.setVisibility(TextView.VISIBLE);
			textView.setText(data.get(position));
			if (status.get(position) == ConnectionStatus.CONNECTING ) {
				img.setImageResource(R.drawable.loader_1);
			} else if (status.get(position) == ConnectionStatus.CONNECTED) {
				img.setImageResource(R.drawable.status_device_green);
			} else if (status.get(position) == ConnectionStatus.NOT_CONNECTED) {
				img.setImageResource(R.drawable.status_device_red);
			}  else if (status.get(position) == ConnectionStatus.UNAVAILABLE) {
				// An unavailable device is drawn gray, while an unavailable gateway above is drawn
				// white.
				img.setImageResource(R.drawable.status_device_gray);
			}
		}
		return rowView;
	}
}
