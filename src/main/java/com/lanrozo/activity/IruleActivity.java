package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.Features;
import com.lanrozo.utils.PinDialog;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is base activity for the all the activities of the application. This activity extends the {@link ActionBarActivity} and creates/load 
 * the {@link Menu} options and handles them by itself. All the activities which extends this activity must add their menu option to this 
 * activities main.xml to get that option menu on their activity.
 * This activity handles the rendering and performs actions on the {@link Menu} items and execute respective actions. 
 * Derived class should not implement implementation for onCreateOptionsMenu/onOptionsItemSelected if they want the default implementation of the application.
 * They should implement these function only of they want to override or they want to add the code after the default implementation.
 **/
public class IruleActivity extends ActionBarActivity {
	/**
	 * The static flags below are shared by every activity in the process, so setting one from any
	 * screen affects all of them.
	 */
	private final static String LOG_TAG = IruleActivity.class.getSimpleName();
	int menuId;

	/**
	 * Once set, each activity finishes itself in onResume as the back stack unwinds, and each
	 * schedules a process kill in onDestroy. onCreate clears it so a newly created activity is not
	 * closed straight away.
	 */
	public static boolean isExitMenuClicked = false;
	public static boolean isActionBarShowing = true;

	/**
	 * Thread running the gateway disconnect and shutdown started on exit; the process kill waits for it.
	 */
	private static volatile Thread exitThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset the exit flag for the newly created activity.
		isExitMenuClicked = false;
		
		if (Utility.isKindleFireHD()) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

        // Crash reporting starts once per process and only in non-debuggable builds; the
        // isInitialized check stops later activities from starting it again.
        if (!Fabric.isInitialized() && !Utility.isDebuggable()) {
            Fabric.with(this, new Crashlytics());
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		GlobalApplication.getApplication().onActivityResumed(this);
     	
     	//Called only when Exit Menu Item is clicked.
     	if (isExitMenuClicked) {
     		finish();
     	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		GlobalApplication.getApplication().onActivityPaused(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isExitMenuClicked) {
			TimerTask killTask = new TimerTask() {
				@Override
				public void run() {
					Thread pending = exitThread;
					if (pending != null) {
						try {
							pending.join();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
					// Kills the application process.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			};

			// Every activity destroyed while exiting schedules its own kill 500 ms later, on a
			// separate Timer thread.
			new Timer().schedule(killTask, 500);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		if (!Features.EXIT_MENU) {
			MenuItem exitMenuItem = menu.findItem(R.id.action_exit);
			exitMenuItem.setVisible(false);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean returnValue = false;
		// The PIN listener reads this field only when the PIN matches, so it runs whichever item
		// was selected most recently.
		menuId = item.getItemId();

		// On the launch page a parental lock requires the PIN before the menu action runs.
		Object modelTarget = GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class,
				"settings.xml");

		// The PIN check applies only on StartApplicationLaunch and only when settings are loaded.
		// Gateway status always runs without a PIN.
		if (	modelTarget == null || !(modelTarget instanceof Settings) || 
				getClass() != StartApplicationLaunch.class || 
				menuId ==  R.id.action_gateway_status) {
			executeOptionsMenuAction(menuId);
			returnValue = true;
		} else {
			Settings settings = (Settings) modelTarget;
			if (settings.getPin() != null && settings.isParentalLock()) {
				String pin = modelTarget != null ? ((Settings) modelTarget).getPin() : ResourceStrings.getPin();
				PinDialog confirmPin = new PinDialog(this, pin);
				confirmPin.show();
				confirmPin.setHandlerListener(new PinDialog.Handler() {
					public void onPinMatched() {
						executeOptionsMenuAction(menuId);
					}

				});
				// While the PIN dialog is open the default handling result is returned; the action
				// runs only from onPinMatched.
				returnValue = super.onOptionsItemSelected(item);
			} else {
				executeOptionsMenuAction(menuId);
				returnValue = true;
			}
		}
		return returnValue;
	}

	/**
	 * Executes the action of the selected options {@link MenuItem}.
	 * @param menuId - The options {@link MenuItem}'s ID
	 */
	final void executeOptionsMenuAction(final int menuId) {
		// Up navigation is skipped for DeviceDetails, so its home press does nothing here.
		if (menuId == android.R.id.home && getClass() != DeviceDetails.class) {
			try {
				NavUtils.navigateUpFromSameTask(this);
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Unable to open parent activity.");
			}
		} else if (menuId == R.id.action_panels) {
			Object pageResponse = GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class,
					"panels.xml");
			if (pageResponse != null) {
				Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionPanelText());
			} else {
				Toast.makeText(getApplicationContext(), ResourceStrings.getNoPanelAvailableMsg(), Toast.LENGTH_LONG)
						.show();
			}
		} else if (menuId == R.id.action_gateways) {
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionGatewayText());
		} else if (menuId == R.id.action_devices) {
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionDeviceText());
		} else if (menuId == R.id.action_settings) {
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionSettingsText());
		} else if (menuId == R.id.action_sync) { // The sync menu item requires a calling
							// page to be set so that the sync page knows where to return to
			Synchronize.pageCalledFrom = ResourceStrings.getApplicationOptionMenuOptionSettingsText();
		
			// Synchronize reads pageCalledFrom when it opens, so it has to be set before the
			// activity starts.
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionSyncronizeText());
		} else if (menuId == R.id.action_add_device) {
			Utility.startNewActivity(this, "Add Device");
		} else if (menuId == R.id.action_exit) {
			exitApplication();
		}
	}

	/**
	 * Exits the application and ask for confirmation.
	 */
	public void exitApplication() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit Application");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(ResourceStrings.getExitAppDialogMsg());
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isExitMenuClicked = true;
				// Gateway disconnect and shutdown run off the UI thread so the dialog click does
				// not block. finish() runs without waiting for them.
				exitThread = new Thread(new Runnable() {
					@Override
					public void run() {
						GlobalApplication.gatewayManager.disconnectGateways();
						GlobalApplication.getApplication().shutdown();
					}
				});
				exitThread.start();

				finish();
			}

		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * This method will show the {@link ActionBar}.
	 */
	public void showActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.show();
		isActionBarShowing = true;
	}

	/**
	 * This method will hide the {@link ActionBar}.
	 */
	public void hideActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		isActionBarShowing = false;
	}

	/**
	 * The Timer fires on a background thread, so hideActionBar is passed to the UI thread, where
	 * view changes must happen.
	 */
	protected void hideActionBarWithDelay(int delayInMillis) {
		TimerTask hideActionBarTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideActionBar();
					}
				});
			}
		};
		new Timer().schedule(hideActionBarTask, delayInMillis);
	}

	public void showHideActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar.isShowing()) {
			hideActionBar();
		} else {
			showActionBar();
		}
	}

	protected int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		// This returns 0 when the theme does not define actionBarSize.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		return 0;
	}

	/**
	 * Only the top padding is set. Any left, right or bottom padding the layout had is reset to 0.
	 */
	protected void setActionBarHeight(LinearLayout linearLayout) {
		linearLayout.setPadding(0, getActionBarHeight(), 0, 0);
	}

	/**
	 * Setting up whether the app should reload or not. 
	 * The app shouldn't start up without an intialized dataManager and therefore we should reload if this is null.
	 */
	protected boolean shouldReloadApp(IruleActivity activity) {
		boolean result = false;

		if (GlobalApplication.dataManager == null) {
			startActivity(new Intent(activity, InitApplication.class));
			activity.finish();
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}

}
