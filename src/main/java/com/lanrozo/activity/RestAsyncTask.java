/*
 * Runs a full sync of the handset's configuration from the server in the background while a
 * progress dialog shows each stage. doInBackground calls onUpdateHandsetClicked, which runs a
 * fixed series of GET downloads through fetchFromRest: handsets, panels, devices with one file per
 * device, feedbacks, metadata, global macros and images. Each download is written through
 * GlobalApplication.dataManager. The outcome goes into the success and errorMessage fields.
 * onPostExecute reads those fields to show either a failure alert or the post-sync navigation in
 * methodCalls, which may go through a PIN check in openPanel.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.gatewaybackup.GatewaysBackup;
import com.lanrozo.data.globalmacros.GlobalMacros;
import com.lanrozo.data.handsets.Handset;
import com.lanrozo.data.handsets.Handsets;
import com.lanrozo.data.images.Images;
import com.lanrozo.data.metadata.DeviceMetaDatas;
import com.lanrozo.data.panel.MacroAction;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.Panels;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.operations.GatewayTypeActivator;
import com.lanrozo.operations.ReloadModulesPostSyncAction;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.Api;
import com.lanrozo.utils.DESCrypter;
import com.lanrozo.utils.PinDialog;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.ModuleRepository;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * The result parameter of onPostExecute is unused; the outcome travels through the success and
 * errorMessage fields instead.
 */
public class RestAsyncTask extends AsyncTask<Object, Object, Object> {
  private static final String LOG_TAG = "RestAsyncTask";
  String userName;
  String sessionToken;
  String currentHandsetId;
  private ProgressDialog mProgressDialog;
  protected Context activityContext;
  /**
   * Stored by the constructor but not read by any method here.
   */
  String auth;
  /**
   * Set from onUpdateHandsetClicked on the background thread and read in onPostExecute; AsyncTask
   * makes that write visible on the UI thread.
   */
  boolean success = false;
  /**
   * Compared against InitApplication's class name in fetchFromRest to decide whether userName is
   * replaced by the stored settings value.
   */
  String callId;
  /**
   * Holds the first failure text for the current run; onUpdateHandsetClicked only fills it when it
   * is still null, so an earlier, more specific message wins.
   */
  String errorMessage;

  public RestAsyncTask(Context context, String userName, String sessionToken, String auth, String currentHandsetId, String callId) {
    // The dialog is built from the given context, so that context must be able to host dialogs
    // when onPreExecute shows it.
    mProgressDialog = new ProgressDialog(context);
    this.activityContext = context;
    this.userName = userName;
    this.sessionToken = sessionToken;
    this.auth = auth;
    this.currentHandsetId = currentHandsetId;
    this.callId = callId;
    this.errorMessage = null;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // Cleared again so a reused instance does not carry over a message from an earlier run.
    errorMessage = null;
    try {
      mProgressDialog.setTitle("Synchronizing");
      mProgressDialog.setMessage("Authenticating");
      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      // Not cancelable, so the user cannot dismiss the spinner while background downloads are
      // still writing files.
      mProgressDialog.setCancelable(false);
      mProgressDialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
	protected void onPostExecute(Object result) {
    // Posts a final "Completed" message; the dialog is dismissed just below.
    publishProgress("Completed");
		try{
			// Gateway activation and module reload run whether or not the sync succeeded, working
			// on whatever data is now stored; an exception in either is only logged so the dialog
			// still gets dismissed.
			new GatewayTypeActivator().run();
			new ReloadModulesPostSyncAction(ModuleRepository.get(), GlobalApplication.getPanels().values()).run();
		}
		catch(Exception e){
			Log.w(LOG_TAG, "Unable to run activate Gateways", e);
		}
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      try {
        mProgressDialog.dismiss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (!success) {
      // The analytics event is sent only once Fabric is initialized, so builds without it skip
      // logging.
      if(Fabric.isInitialized()) Answers.getInstance().logCustom(new CustomEvent("SyncFailed"));
      AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
      // This exact text is what fetchFromRest sets when no response bytes came back, so only a
      // network failure marks the session as disconnected.
      if (errorMessage.equalsIgnoreCase("Please Turn on your WIFI or 3G/4G"))
        Synchronize.sessionDisconnected = true;
      builder.setTitle("Sync Failed");
      builder.setMessage(errorMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        }
      });
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
    } else {
      if(Fabric.isInitialized()) Answers.getInstance().logCustom(new CustomEvent("SyncCompleted"));
      methodCalls();
    }
  }

  /**
   * Finishes the panel list and launch activities so they will be rebuilt from the fresh data. It
   * then counts devices whose path is linked to choose the next screen.
   */
  private void methodCalls() {
    int sum = 0;
    InitApplication.methodCalls();
    // Clearing these cached links makes the launch screen rebuild them from the newly downloaded
    // panels.
    StartApplicationLaunch.linkedPanels = null;
    StartApplicationLaunch.linkedPages = null;
    Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
    int devicesSize = 0;
    if (devices != null) {
      for (Device device : devices.getDevice()) {
        sum = (device.getPath().isLinked()) ? sum + 1 : sum;
        devicesSize++;
      }
    }
    if (PanelListView.context != null) {
      PanelListView.context.finish();
    }
    if (StartApplicationLaunch.context != null)
      StartApplicationLaunch.context.finish();
    // Prompts when there are no devices or any device is unlinked; for example, 3 devices with 2
    // linked gives 3 - 2 = 1 > 0, so the dialog shows, while 3 of 3 linked goes to the panel
    // branch.
    if (devicesSize == 0 || (devicesSize - sum) > 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
      builder.setTitle("Sync completed successfully");
      builder.setIcon(android.R.drawable.ic_dialog_info);
      builder.setMessage(ResourceStrings.getUnassignedDeviceDialogMsg());
      builder.setInverseBackgroundForced(true);
      builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          String name = ResourceStrings.getApplicationOptionMenuOptionDeviceText();
          Utility.startNewActivityNewTask(activityContext, name);
        }
      });
      builder.setNegativeButton("No",
          new DialogInterface.OnClickListener() {
            public void onClick(
                DialogInterface dialog,
                int which) {

              dialog.dismiss();
            }
          });
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
    } else {
      // A remembered panel id reopens that panel; otherwise the panel list opens.
      if (StartApplicationLaunch.panelId != null) {
        openPanel(StartApplicationLaunch.panelId);
      } else
        Utility.startNewActivityNewTask(activityContext, "PANELS");
    }
  }

  /**
   * s_panelId must parse as a long, or Long.parseLong throws. A panel with a non-empty lock code
   * opens only after PinDialog reports a match. A panel not found falls back to the panel list.
   */
  private void openPanel(String s_panelId) {
    Panel panel = GlobalApplication.getPanel(Long.parseLong(s_panelId));
    if (panel != null) {
      String pin = panel.getLockCode();
      if (pin != null && !pin.equals("")) {
        final PinDialog dlg = new PinDialog(activityContext, pin);
        dlg.show();
        // The listener is attached after show(); closing the dialog without a match never calls
        // onPinMatched, so nothing is launched.
        dlg.setHandlerListener(new PinDialog.Handler() {
          @Override
          public void onPinMatched() {
            Utility.startNewActivityNewTask(activityContext, "StartApplicationLaunch");
            return;
          }
        });
      } else {
        Utility.startNewActivityNewTask(activityContext, "StartApplicationLaunch");
      }
    } else {
      Utility.startNewActivityNewTask(activityContext, "PANELS");
    }
  }

  @Override
  protected Object doInBackground(Object... params) {
    ApplicationInfo appInfo = GlobalApplication.getApplication().getApplicationInfo();
    // The thread is renamed only in debuggable builds, which makes it easy to spot in a debugger.
    if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
      Thread.currentThread().setName(getClass().toString());
    success = onUpdateHandsetClicked();
    // The null return is ignored by onPostExecute, which reads the success field instead.
    return null;
  }

  @Override
  protected void onProgressUpdate(Object... values) {
    mProgressDialog.setMessage(values[0].toString());
    // Each update adds 15 to the progress value.
    mProgressDialog.setProgress(mProgressDialog.getProgress() + 15);
  }

  /**
   * Downloads path from the stored server host and stores the body under fileName. It returns
   * false when settings are missing, no bytes arrive, or the body has a known server error. The
   * local success shadows the field of the same name.
   */
  private boolean fetchFromRest(String command, String path, Class<?> classtype, String fileName, String objId) {
    boolean success = true;
    Settings settings = (Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
    if (settings != null) {
      URLConnector connector = new URLConnector(Utility.getServerUrl(settings.getHostname(), "http://") + "/" + path, null, false);
      // The command decides which query key carries objId: handset, devices and metadata use
      // "handset", panel uses "panel", device uses "device"; any other command sends no id.
      if (command.equalsIgnoreCase("handset") || command.equalsIgnoreCase("devices") || command.equalsIgnoreCase("metadata")) {
        if (objId != null)
          connector.addParam("handset", objId);
      } else if (command.equalsIgnoreCase("panel")) {
        if (objId != null)
          connector.addParam("panel", objId);
      } else if (command.equalsIgnoreCase("device")) {
        if (objId != null)
          connector.addParam("device", objId);
      }
      // Apart from calls made from InitApplication, userName is replaced by the username stored in
      // settings. That value is read later for the hardware lock check.
      if (!callId.equalsIgnoreCase(InitApplication.class.getName())) {
        userName = settings.getUsername();
      }
      {
        // Shared request parameters from Utility are added to every call alongside the id
        // parameter.
        Map<String, String> reqParams = Utility.requestParams(activityContext);
        for (String mapKey : reqParams.keySet()) {
          connector.addParam(mapKey, reqParams.get(mapKey));
        }
      }
      byte[] responseData = null;
      try {
        // An exception from the request is printed and leaves responseData null, so it is reported
        // as the network message below.
        responseData = connector.executeUrl(URLConnector.RequestMethod.GET);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (responseData == null) {
        errorMessage = "Please Turn on your WIFI or 3G/4G";
        success = false;
      } else {
        String response = new String(responseData);
        // Only these three error markers count as failures; any other body, including other error
        // text, is stored as data.
        if (response.contains("ERROR:[600]") || response.contains("ERROR:[603] Handset is not available")
            || response.contains("ERROR:[601] User is not logged in.")) {
          errorMessage = "Unable to Communicate to Server";
          success = false;
        } else {
          // Handset-scoped calls pass the currentHandsetId field itself, so they are stored with a
          // null id; per-device calls pass their own id string and keep it.
          String setObjId = (objId == currentHandsetId) ? null : objId;
          GlobalApplication.dataManager.writeDataObjectModelById(setObjId, classtype, fileName, responseData, true);
          // A panels download is also split into one cached entry per panel, keyed by class name
          // plus id, and one panelN.xml file each. The panel set is then reloaded.
          if (fileName.equals("panels.xml")) {
            Panels panels = (Panels) GlobalApplication.dataManager.getObjectModelFromStream(response, Panels.class);

            if (panels != null) {
              for (Panel panel : panels.getPanel()) {
                String key = Panel.class.getName() + panel.getId().toString();
                GlobalApplication.dataManager.getCategoryObjectList().put(key, panel);
                GlobalApplication.dataManager.overWriteDataObjectModelStream(panel, "panel" + panel.getId().toString() + ".xml");
              }
            }
            GlobalApplication.loadPanels();
          }
          // Matches per-device files; for example, "device42.xml" with objId "42" passes, while
          // "devices.xml" with a handset id such as "7" does not end with "7.xml" and is skipped.
          if (fileName.startsWith("device") && fileName.endsWith(objId + ".xml")) {
            // An encryption failure here makes the whole device download count as failed.
            success = encryptDeviceCodes(classtype, objId, fileName);
          }
        }
      }
    } else {
      success = false;
    }
    return success;
  }

  private boolean postToRest(String responseData) {
    boolean success = false;
    return success;
  }

  /**
   * Works on a clone of the stored device and encrypts every non-empty code in code types named
   * "Database Codes" (case ignored). It returns false if the device or its code types are missing
   * or any encryption throws, and true otherwise.
   */
  private boolean encryptDeviceCodes(Class<?> classtype, String deviceId, String fileName) {
    boolean success = false;
    DESCrypter crypter = new DESCrypter();
    crypter.setPublicKey("CHANGEME");
    com.lanrozo.data.device.Device device = (com.lanrozo.data.device.Device) GlobalApplication.dataManager.getDataObjectModelById(deviceId, classtype, fileName);
    if (device != null)
      device = device.clone();
    if (device != null && device.getCodesType() != null) {
      int isEdited = 0;
      for (int j = 0; j < device.getCodesType().size(); j++) {
        if (device.getCodesType().get(j).getName() != null && device.getCodesType().get(j).getName().equalsIgnoreCase("Database Codes")) {
          for (int k = 0; k < device.getCodesType().get(j).getCodes().size(); k++) {
            String codeVal = device.getCodesType().get(j).getCodes().get(k).getContent();
            if (codeVal != null && codeVal.length() != 0) {
              try {
                String encryptCode = crypter.encrypt(codeVal);
                device.getCodesType().get(j).getCodes().get(k).setContent(encryptCode);
                isEdited = 1;
              } catch (Exception e) {
                e.printStackTrace();
                // Returning at the first failure means the file is not overwritten, even if
                // earlier codes were already encrypted in the clone.
                return false;
              }
            }
          }
        }
      }
      // The file is rewritten only when at least one code changed.
      if (isEdited == 1) {
        GlobalApplication.dataManager.overWriteDataObjectModelStream(device, fileName);
      }
      success = true;
    }
    return success;
  }

  /**
   * Packs the gateway manager and stored devices into one GatewaysBackup and serializes it. It
   * returns true whenever both are present, whatever postToRest reports.
   */
  public boolean sendGatewayBackup() {
    boolean success = false;
    Gateways gateways = GlobalApplication.gatewayManager;
    Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
    if (gateways != null && devices != null) {
      GatewaysBackup backup = new GatewaysBackup();
      backup.setGateways(gateways);
      backup.setDevices(devices);
      String postData = GlobalApplication.dataManager.getObjectModelasStream(backup, null);
      if (postData != null) {
        postToRest(postData);
      }
      success = true;
    }
    return success;
  }

  /**
   * Runs the sync in a fixed order and stops with false at the first required step that fails:
   * stored handsets, panels, the devices list, each device file, and images. Feedbacks, metadata
   * and global macros may fail without stopping the sync.
   */
  public boolean onUpdateHandsetClicked() {
    boolean success = false;
    errorMessage = null;
    // A failed handsets download is not fatal by itself; the run continues with any handsets.xml
    // already stored and only fails if none exists.
    if (fetchFromRest(ResourceStrings.getApplicationDownloadHandsetsName(), ResourceStrings.getApplicationDownloadHandsetsValue(), Handsets.class, "handsets.xml", null)) {
      publishProgress("Downloading Handsets");
      Synchronize.matchingHandsets.clear();
      AuthenticationAsynchTask.getMatchingHandsets();
    }
    publishProgress("Downloading Settings");
    Handsets handsets = (Handsets) GlobalApplication.dataManager.getDataObjectModelById(null, Handsets.class, "handsets.xml");
    if (handsets == null) {
      if (errorMessage == null)
        errorMessage = "Unable to Communicate to Server";
      return false;
    }
    for (Handset handset : handsets.getHandset()) {
      // Copies the pin navigator and full-screen flags of the handset matching
      // Synchronize.currentHandsetId into the settings and saves them; the loop stops at the first
      // match.
      if (handset.getId().longValue() == Long.parseLong(Synchronize.currentHandsetId)) {
        if (GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml") != null) {
          try {
            SettingsPage.settings.setCurrentHandsetId(Long.parseLong(Synchronize.currentHandsetId));
            SettingsPage.settings.setPinNavigator(handset.isPinNavigator());
            SettingsPage.settings.setFullScreenMode((handset.isFullScreenMode()));
            GlobalApplication.dataManager.writeDataObjectModelById(null, Settings.class, "settings.xml", null, true);
            SettingsPage.loadSettings();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      }
    }
    // The hardware lock flag is saved only when it differs from the current value.
    boolean hardwareLock = Api.isHardwareLock(userName);
    if (SettingsPage.HARDWARE_LOCK != hardwareLock) {
      SettingsPage.HARDWARE_LOCK = hardwareLock;
      SettingsPage.settings.setHardwareLock(SettingsPage.HARDWARE_LOCK);
      SettingsPage.saveSettings();
    }
    // Gateways are disconnected before any device data is replaced.
    GlobalApplication.gatewayManager.disconnectGateways();
    publishProgress("Downloading Panels");
    if (!fetchFromRest(ResourceStrings.getApplicationDownloadHandsetName(), ResourceStrings.getApplicationDownloadPanelsValue(), com.lanrozo.data.panels.Panels.class, "panels.xml", currentHandsetId)) {
      if (errorMessage == null)
        errorMessage = "Unable to Communicate to Server";
      return false;
    }
    publishProgress("Downloading Devices");
    // The previous devices list is read before the download overwrites it, so restoreDevicePaths
    // can carry over the linked paths and volume settings.
    Devices backupDevices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
    if (!fetchFromRest(ResourceStrings.getApplicationDownloadDevicesName(), ResourceStrings.getApplicationDownloadDevicesValue(), Devices.class, "devices.xml", currentHandsetId)) {
      if (errorMessage == null)
        errorMessage = "Unable to Communicate to Server";
      return false;
    }
    Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, null);
    if (devices != null) {
      restoreDevicePaths(backupDevices, devices);
      // Each device in the new list gets its own download, named deviceN.xml after its id; one
      // failure aborts the whole sync.
      for (int i = 0; i < devices.getDevice().size(); i++) {
        if (!fetchFromRest(ResourceStrings.getApplicationDownloadDeviceName(), ResourceStrings.getApplicationDownloadDeviceValue(), com.lanrozo.data.device.Device.class, "device"
            + devices.getDevice().get(i).getId() + ".xml", String.valueOf(devices.getDevice().get(i).getId()))) {
          if (errorMessage == null)
            errorMessage = "Unable to Communicate to Server";
          return false;
        }
      }
    }
    InitApplication.loadDevices();
    publishProgress("Downloading Feedbacks");
    fetchFromRest(ResourceStrings.getApplicationDownloadHandsetName(), ResourceStrings.getApplicationDownloadFeedbacksValue(), Feedbacks.class, "feedbacks.xml", currentHandsetId);
    
    publishProgress("Downloading Metadata");
    fetchFromRest(ResourceStrings.getApplicationDownloadMetadataName(), ResourceStrings.getApplicationDownloadMetadataValue(), DeviceMetaDatas.class, "metadata.xml", currentHandsetId);

    //Global Macros are downloaded only if a MacroAction exists.
    if(MacroAction.hasMacroAction()){
      publishProgress("Downloading Global Macros");
      if(fetchFromRest(ResourceStrings.getApplicationDownloadGlobalMacroName(), ResourceStrings.getApplicationDownloadGlobalMacroValue(), GlobalMacros.class, "globalmacros.xml", currentHandsetId)){
        GlobalApplication.globalMacroManager = GlobalMacros.load();
      }
    }
    publishProgress("Downloading Images");
    if (!fetchFromRest(ResourceStrings.getApplicationDownloadHandsetName(), ResourceStrings.getApplicationDownloadImagesValue(), Images.class, "images.xml", currentHandsetId)) {
      if (errorMessage == null)
        errorMessage = "Unable to Communicate to Server";
      return false;
    } else {
      // The images object is read under a file name built from Images.class.toString(), not the
      // "images.xml" name used for the download.
      Images images = (Images) GlobalApplication.dataManager.getDataObjectModelById(null, Images.class, Images.class.toString() + ".xml");
      GlobalApplication.imageManager.startImageProcessor(images);
    }
    success = true;
    return success;
  }

  /**
   * For each new device matched in the backup by id and name, the old path is copied only if it
   * was linked. The volume control setting is always copied. The merged list replaces both the
   * cached devices entry and devices.xml. Nothing happens if either list is null.
   */
  private void restoreDevicePaths(Devices backup, Devices devices) {
    if ((backup != null) && (devices != null)) {
      for (Iterator iterator = devices.getDevice().iterator(); iterator
          .hasNext();) {
        Device device = (Device) iterator.next();
        Device backupDevice = backup.getDevice(device.getId(),
            device.getName());
        if (backupDevice != null) {
          if (backupDevice.getPath().isLinked()) {
            device.setPath(backupDevice.getPath());
          }
          device.setUseForVolumeControl(backupDevice
              .getUseForVolumeControl());
        }
      }
      GlobalApplication.dataManager.getCategoryObjectList().put(
          Devices.class.getName(), devices);
      GlobalApplication.dataManager.overWriteDataObjectModelStream(
          devices, "devices.xml");
    }
  }
}
