package com.lanrozo.gateways.philips;

/*
 * The push-link pairing screen, in place of the pairing wizard screen of the light-bridge SDK's
 * sample app; written from how AddNewGateway opens it (after HueSdk.setAccessPoint, when the bridge
 * does not know the username yet).
 */

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hue.sdk.api.core.AccessPoint;
import com.hue.sdk.api.core.HueSdk;
import com.hue.sdk.api.core.HueSdkListener;
import com.hue.sdk.model.Bridge;
import com.hue.sdk.model.ParsingError;

import java.util.List;

/**
 * Asks the user to press the bridge's link button while the SDK pairs with the access point set
 * on it, and shows the 30 seconds that pairing waits. The screen closes when the bridge is
 * connected or pairing fails; the screen that opened it hears the same results from the SDK. Back
 * stops pairing.
 */
public class PHPushlinkActivity extends Activity {

	private static final String LOG_TAG = PHPushlinkActivity.class.getSimpleName();
	/** How long pairing waits for the link button, in seconds. */
	private static final int PUSHLINK_SECONDS = 30;

	private HueSdk phHueSDK;
	private ProgressBar progressBar;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The SDK may still call this listener from its threads, so it stays quiet once the screen is done. */
	private boolean done = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (done) {
				return;
			}
			progressBar.incrementProgressBy(1);
			if (progressBar.getProgress() < PUSHLINK_SECONDS) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pair with the bridge");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(48, 48, 48, 48);
		TextView message = new TextView(this);
		message.setText("Press the link button on the bridge");
		message.setTextSize(18);
		message.setGravity(Gravity.CENTER);
		layout.addView(message);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(PUSHLINK_SECONDS);
		layout.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		phHueSDK = HueSdk.getInstance();
		phHueSDK.getNotificationManager().register(listener);
		AccessPoint accessPoint = phHueSDK.getAccessPoint();
		if (accessPoint == null) {
			Log.w(LOG_TAG, "No access point to pair with");
			finish();
			return;
		}
		phHueSDK.startPushlinkAuthentication(accessPoint);
		handler.postDelayed(tick, 1000);
	}

	@Override
	public void onBackPressed() {
		phHueSDK.stopPushlinkAuthentication();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		done = true;
		handler.removeCallbacks(tick);
		phHueSDK.getNotificationManager().unregister(listener);
		super.onDestroy();
	}

	/** Closes the screen on the main thread; the SDK calls from its own threads. */
	private void close() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!done) {
					done = true;
					finish();
				}
			}
		});
	}

	private final HueSdkListener listener = new HueSdkListener() {
		@Override
		public void onBridgeConnected(Bridge bridge, String username) {
			close();
		}

		@Override
		public void onError(int code, String message) {
			if (code == HueSdk.PUSHLINK_AUTHENTICATION_FAILED || code == HueSdk.AUTHENTICATION_FAILED
					|| code == HueSdk.BRIDGE_NOT_RESPONDING) {
				Log.w(LOG_TAG, "Pairing ended: " + code + ":" + message);
				close();
			}
		}

		@Override
		public void onAccessPointsFound(List<AccessPoint> accessPoints) {
		}

		@Override
		public void onAuthenticationRequired(AccessPoint accessPoint) {
		}

		@Override
		public void onCacheUpdated(List<Integer> cacheTypes, Bridge bridge) {
		}

		@Override
		public void onConnectionLost(AccessPoint accessPoint) {
		}

		@Override
		public void onConnectionResumed(Bridge bridge) {
		}

		@Override
		public void onParsingErrors(List<ParsingError> parsingErrors) {
			close();
		}
	};
}
