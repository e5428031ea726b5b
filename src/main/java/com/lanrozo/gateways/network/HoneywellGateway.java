/*
 * Sends requests to a web service through the OAuth client inherited from its superclass. sendData
 * builds the request URL from the String data, chooses a GET or a data submission from the
 * "method" extra, and runs the network call in an AsyncTask so the caller is not blocked. Each
 * task authorizes, performs the call and feeds the response text into onReceiveData as UTF-8
 * bytes. A success status event is fired as soon as the task is started, before any response
 * arrives.
 */
package com.lanrozo.gateways.network;

import android.os.AsyncTask;
import android.util.Log;

import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.json.GsonProvider;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HoneywellGateway extends OAuthGateway {

	public static final String TYPE = "Honeywell TCC";
	private static final String LOG_TAG = HoneywellGateway.class
			.getSimpleName();

	public static final String EXTRA_PARAMS = "extraParams";

	public HoneywellGateway(String name) {
		super(name, "HoneywellTCC");
	}

	@Override
	public String getGatewayType() {
		return TYPE;
	}

	@Override
	public boolean sendData(Object data, Path path,
			Map<String, Object> extraParameters) {
		String method = "";
		// The OAuth client is created lazily, from the application context, on the first send.
		if (oAuthClient == null) {
			initialize(StartApplicationLaunch.context);
		}

		try {
			// isAuthorized can throw IOException, so the check sits inside a try; any rejection
			// returns false without a status event.
			if (!(data instanceof String)
					|| oAuthClient == null
					|| (oAuthClient != null && !oAuthClient.isAuthorized())) {
				Log.v(LOG_TAG, "Unable to send data");
				return false;
			}
		} catch (IOException e) {
			Log.v(LOG_TAG, "Unable to send data", e);
			return false;
		}

		String submitUrl = data + "";
		if (extraParameters != null) {
			// The "method" entry is removed from the caller's map so it is not appended to the
			// query string below.
			if (extraParameters.containsKey("method")) {
				method = extraParameters.get("method").toString();
				extraParameters.remove("method");
			}

			// A missing "method" leaves method empty, so anything other than exactly "GET" (the
			// match is case-sensitive) takes the submit path.
			if ("GET".equals(method)) {
				// The nested parameter map is flattened into the top level, so its entries become
				// query parameters alongside any other extras.
				if (extraParameters.containsKey(EXTRA_PARAMS)) {
					Map params = (Map) extraParameters.get(EXTRA_PARAMS);
					extraParameters.remove(EXTRA_PARAMS);
					extraParameters.putAll(params);
				}
				// With base "u" and parameters a=1 and b=2, the URL becomes "u?a=1&b=2" in the
				// map's iteration order; with no parameters, no "?" is added.
				submitUrl = (extraParameters.size() > 0) ? submitUrl + "?"
						: submitUrl;
				Iterator<Map.Entry<String, Object>> iterator = extraParameters
						.entrySet().iterator();
				Map.Entry<String, Object> mapEntry;
				while (iterator.hasNext()) {
					mapEntry = iterator.next();

					// Append the param key and value
					submitUrl += mapEntry.getKey() + "=" + mapEntry.getValue();

					// Append the & for next param
					if (iterator.hasNext()) {
						submitUrl += "&";
					}
				}
			}
		}

		if ("GET".equals(method)) {
			GetDataAsyncTask getDataAsyncTask = new GetDataAsyncTask();
			getDataAsyncTask.execute(submitUrl);
		} else {
			String submitData = "";
			if (extraParameters != null
					&& extraParameters.containsKey(EXTRA_PARAMS)) {
				// Only the extraParams entry is sent as the body, serialized to JSON; other extras
				// are ignored, and a missing entry gives an empty body.
				submitData = GsonProvider.GSON.toJson(extraParameters
						.get(EXTRA_PARAMS));
			}

			SubmitDataAsyncTask submitDataTask = new SubmitDataAsyncTask();
			submitDataTask.execute(submitUrl, submitData);
		}
		// Fires SUCCESS and returns true once the task is started, whatever the later outcome.
		BusProvider.get().fire(
				new SendStatusEvent(hostAddress, port, SendStatus.SUCCESS));
		return true;
	}

	/**
	 * Runs a submission off the calling thread: params[0] is the URL and params[1] the JSON body,
	 * passed to the client as "submitURL" and "newValue".
	 */
	class SubmitDataAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			Map<String, Object> mapParams = new HashMap<String, Object>();
			mapParams.put("submitURL", params[0]);
			mapParams.put("newValue", params[1]);
			String deviceChangeResponse = new String();
			boolean isRequestSuccess = false;
			try {
				oAuthClient.authorizeExplicitly();
				deviceChangeResponse = oAuthClient.submitData(mapParams);
				HoneywellGateway.this.onReceiveData(deviceChangeResponse
						.getBytes(Charset.forName("UTF-8")),
						HoneywellGateway.this.connection);
				// Reached only when authorization, submission and response handling all completed;
				// any exception is swallowed and leaves the result false.
				isRequestSuccess = true;
			} catch (Exception e) {
			}
			return isRequestSuccess;
		}
	}

	/**
	 * Fetches params[0] with a GET off the calling thread and routes the response through
	 * onReceiveData; errors are only logged.
	 */
	class GetDataAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String scratchResponse;
			try {
				oAuthClient.authorizeExplicitly();
				scratchResponse = oAuthClient.getData(params[0]);
				onReceiveData(scratchResponse.getBytes(Charset
						.forName("UTF-8")), connection);
			} catch (Exception e) {
				Log.v(LOG_TAG, "An error occurred while getting data from server", e);
			}
			return null;
		}
	}

}
