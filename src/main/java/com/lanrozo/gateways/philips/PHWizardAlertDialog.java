package com.lanrozo.gateways.philips;

/*
 * The progress and error dialogs of the bridge pairing steps, in place of the pairing wizard
 * dialogs of the light-bridge SDK's sample app; written from what AddNewGateway and
 * UserDefinedGateways call.
 */

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One progress dialog at a time, shared by the screens that search for or connect to a bridge. The
 * bridge callbacks that close it may arrive on another thread; Dialog.dismiss hands itself to the
 * dialog's own thread.
 */
public final class PHWizardAlertDialog {

	private static final String LOG_TAG = PHWizardAlertDialog.class.getSimpleName();
	private static PHWizardAlertDialog instance;
	private ProgressDialog progressDialog;

	private PHWizardAlertDialog() {
	}

	public static synchronized PHWizardAlertDialog getInstance() {
		if (instance == null) {
			instance = new PHWizardAlertDialog();
		}
		return instance;
	}

	/**
	 * Shows the message of the string resource messageResId with a spinner, replacing any progress
	 * dialog still open.
	 */
	public synchronized void showProgressDialog(int messageResId, Context context) {
		closeProgressDialog();
		progressDialog = ProgressDialog.show(context, null, context.getString(messageResId), true, false);
	}

	public synchronized void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Shows the bridge's error message with a single button labelled by buttonResId, unless the
	 * screen is already closing.
	 */
	public static void showErrorDialog(Activity activity, String message, int buttonResId) {
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Error");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(message);
		builder.setPositiveButton(buttonResId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
