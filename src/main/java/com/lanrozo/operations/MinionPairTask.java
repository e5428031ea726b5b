/*
 * Pairs the phone with a box found on the local network, as an AsyncTask. Before the work starts
 * it shows a progress dialog. In the background it starts discovery unless it is disabled, then
 * looks for a device matching MINION_DISCOVERY_NAME up to seven times, 2 s apart. Each time one is
 * found it POSTs the device model and phone id to the box's config URL plus "/pair". An "ok" body
 * together with HTTP 200 stores the box in settings and reports it through Api. When the work
 * ends, the task shows a success or failure alert.
 */
package com.lanrozo.operations;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.Api;
import com.lanrozo.utils.Installation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MinionPairTask extends AsyncTask<Void, Integer, Boolean> {

	private Settings settings;
	private ProgressDialog progressDialog;
	private Context context;

	/**
	 * The pipes are escaped, so they match literally; the group allows either "Connect" or
	 * "iRuleBox" in the middle.
	 */
	private static final String MINION_DISCOVERY_NAME = "Utility\\|(Connect|iRuleBox)\\|RemoteBox";

	public MinionPairTask(Context context, Settings settings) {
		this.context = context;
		this.settings = settings;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Discovering box on network");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		int i = 0;

		if (!SettingsPage.DISABLE_AUTO_DISCOVERY) {
			GlobalApplication.metaDataManager.start();
		}

		boolean paired = false;
		// Counting attempts in i, the loop sleeps after attempts 1 to 6 and stops after the 7th.
		// An interrupt during a sleep also stops it, returning the current paired value.
		while (!paired) {
			DiscoveredDevice discoveredBox = getBox();
			if (discoveredBox != null) {
				// We found a box, try and pair
				String url = discoveredBox.getConfigUrl() + "/pair";
				String phoneId = Installation.id(context);

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("DeviceName", Build.MODEL));
				params.add(new BasicNameValuePair("PhoneID", phoneId));

				try {
					httppost.setEntity(new UrlEncodedFormEntity(params));
					HttpResponse response = httpClient.execute(httppost);
					String returnValue = EntityUtils.toString(
							response.getEntity(), HTTP.UTF_8);

					// Both the case-insensitive "ok" body and status 200 are required; anything
					// else leads to another attempt.
					if (returnValue.equalsIgnoreCase("ok")
							&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// pair runs first so that settings.getPairedBox() already returns the new
						// box's UUID when the info is sent.
						pair(discoveredBox);
						paired = true;
						Api.sendOCConnectUserInfo(settings.getUsername(), settings.getPairedBox());
					}

				} catch (IOException e) {

				} finally {
					// Each attempt builds its own client, and its connection manager is shut down
					// whether or not the request failed.
					httpClient.getConnectionManager().shutdown();
				}
			}
			i++;
			if (i < 7) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					break;
				}
			} else {
				break;
			}
		}

		return paired;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (result) {
			builder.setTitle("Success!");
			builder.setMessage("Paired successfully with remote box.");
		} else {
			builder.setTitle("Failure");
			builder.setMessage("An OC Connect could not be found on the local network.");
		}

		builder.create().show();

	}

	/**
	 * When several devices match, only the first in the returned list is used.
	 */
	private DiscoveredDevice getBox() {
		DiscoveredDevice discoveredBox = null;
		List<DiscoveredDevice> discoveredDevices = GlobalApplication.metaDataManager
				.getDiscoveredDevicesRegex(MINION_DISCOVERY_NAME);
		if (discoveredDevices.size() > 0) {
			discoveredBox = discoveredDevices.get(0);
		}

		return discoveredBox;
	}

	/**
	 * A null box changes nothing. Otherwise the settings are updated in the data manager's list
	 * and also written to settings.xml.
	 */
	public void pair(DiscoveredDevice box) {
		if (box != null) {

			settings.setPairedBox(box.getUUID());
			settings.setBoxConfigUrl(box.getConfigUrl());
			GlobalApplication.dataManager.setCategoryObjectList(Settings.class,settings);
			GlobalApplication.dataManager.overWriteDataObjectModelStream(settings, "settings.xml");
		}
	}
}
