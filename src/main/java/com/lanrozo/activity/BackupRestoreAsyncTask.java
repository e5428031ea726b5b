/*
 * Backs up or restores the app's gateway setup against a REST server on a background thread, while
 * a modal spinner dialog shows progress. The constructor fixes the direction through
 * gatewayBackup. onPreExecute shows the dialog. doInBackground then either uploads through
 * sendGatewayBackup and sendHTDProfilesBackup, or downloads through postToRest and
 * restoreHTDProfilesFromBackup. onPostExecute reads the shared fields success, errorMessage and
 * totalGatewaysRestored to choose the alert it shows. postToRest builds every request from the
 * saved settings and spots the server's error strings; on a restore it passes the response to
 * restoreGatewaysFromBackup, which rewrites device paths and replaces the global gateway manager.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.gatewaybackup.GatewaysBackup;
import com.lanrozo.data.panel.modules.HTDModule;
import com.lanrozo.data.panel.modules.HTDProfile;
import com.lanrozo.data.panel.modules.HTDProfiles;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.StorageService;
import com.lanrozo.operations.GatewayTypeActivator;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.PackageNames;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;

import io.fabric.sdk.android.Fabric;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;

/**
 * Params, progress and result are all Object. The result is always null, so the outcome reaches
 * the UI thread only through fields.
 */
public class BackupRestoreAsyncTask extends AsyncTask<Object, Object, Object> {
    private static final String LOG_TAG = "BACKUP_RESTORE";

    protected Context applicationContext;
    /**
     * errorMessage holds the text shown when an operation fails. userName is filled from settings
     * in postToRest. callId is compared there against InitApplication's class name.
     */
    String deviceType, sessionToken, auth, currentHandsetId, callId, errorMessage, userName;
    /**
     * True selects backup (upload) and false selects restore (download); postToRest also uses it
     * to choose POST or GET.
     */
    boolean gatewayBackup;

    /**
     * Grows by 50 on each onProgressUpdate call, so a backup that publishes the uploading and
     * succeeded messages ends at 100.
     */
    int progressValue = 0;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
     * runs on the UI thread after doInBackground returns.
     */
    boolean success = false;

    /**
     * Fixed English titles and messages; sendGatewayBackup and postToRest copy the failure
     * messages into errorMessage.
     */
    private String titleSync = "Synchronizing";
    private String titleUploading = "Uploading Gateways";
    private String titleDownloading = "Downloading Gateways";
    private String titleBackup = "Starting backup";
    private String titleRestore = "Starting restore";
    private String titleBackupFailed = "Backup Failed";
    private String titleRestoreFailed = "Restore Failed";
    private String successMessageBackup = "Gateway backup succeeded.";
    private String successMessageRestore = "Gateway restored successfully.";
    private String failMessageRestore = "No gateway backups are available for restore.";
    private String failMessageBackupGateways = "No gateways are defined to backup.";
    private String failMessageBackupDevices = "No devices are available for backup.";
    private String failMessageServerError = "There is a problem with server.";
    private String failMessageNoHandset = "No handset available.";
    private String failMessageUserNotLoggedIn = "User is not logged in.";

    /**
     * Counted in restoreGatewaysFromBackup, one for each Gateway in the downloaded backup. If it
     * stays zero while success is true, onPostExecute reports that no backups are available.
     */
    private int totalGatewaysRestored = 0;

    // To allow show some progress on UI
    private ProgressDialog mProgressDialog;

    /**
     * Both the ProgressDialog made here and the AlertDialog in onPostExecute are built with this
     * context, so it has to be able to show windows, such as an activity.
     */
    public BackupRestoreAsyncTask(
            Context applicationContext,
            String deviceType,
            String sessionToken,
            String auth,
            String currentHandsetId,
            String callId,
            boolean gatewayBackup
    ) {
        super();

        mProgressDialog = new ProgressDialog(applicationContext);
        this.applicationContext = applicationContext;
        this.deviceType = deviceType;
        this.sessionToken = sessionToken;
        this.auth = auth;
        this.currentHandsetId = currentHandsetId;
        this.callId = callId;
        this.gatewayBackup = gatewayBackup;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog.setTitle(titleSync);
        if (gatewayBackup) {
            mProgressDialog.setMessage(titleBackup);
        } else {
            mProgressDialog.setMessage(titleRestore);
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot dismiss the spinner while the transfer runs;
        // onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected void onPostExecute(Object result) {
        mProgressDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);

        // The branches are tested in order: backup failed, backup succeeded, restore succeeded
        // with at least one gateway, restore succeeded with none, and otherwise restore failed.
        // For example, success true, gatewayBackup false and totalGatewaysRestored 0 reach the
        // fourth branch, which shows failMessageRestore under the restore title.
        if (gatewayBackup && !success) {
            builder.setTitle(titleBackupFailed);
            builder.setMessage(errorMessage);
        } else if (gatewayBackup && success) {
            builder.setTitle(ResourceStrings.getSyncronizePageBackupGatewayText());
            builder.setMessage(successMessageBackup);
            // The analytics event is sent only when Fabric has been initialized.
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("BackupCreated"));
            }
        } else if (!gatewayBackup && success && totalGatewaysRestored > 0) {
            builder.setTitle(ResourceStrings.getSyncronizePageRestoreGatewayText());
            builder.setMessage(successMessageRestore);
            if (Fabric.isInitialized()) {
                // The restore event carries the restored gateway count as an attribute.
                Answers.getInstance().logCustom(new CustomEvent("RestoreSucceeded").putCustomAttribute("NumGatewaysRestored", totalGatewaysRestored));
            }
        } else if (!gatewayBackup && success) {
            builder.setTitle(ResourceStrings.getSyncronizePageRestoreGatewayText());
            builder.setMessage(failMessageRestore);
        } else {
            builder.setTitle(titleRestoreFailed);
            builder.setMessage(errorMessage);
        }

        // setCancelable(false) blocks the back key, so the OK button, whose listener does nothing,
        // is the way the alert gets dismissed.
        builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {}
        });

        builder.create().show();
    }

    /**
     * Runs on the worker thread. The compound &= always evaluates its right side, so the profile
     * step still runs after a failed gateway step. success ends true only if both steps return
     * true.
     */
    @Override
    protected Object doInBackground(Object... params) {
        // In debuggable builds the worker thread is named after this class, which makes it easy to
        // find in thread dumps.
        if ((GlobalApplication.getApplication().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Thread.currentThread().setName(this.getClass().toString());
        }

        // send gateways data to REST server
        if (gatewayBackup) {
            // Backup Gateways
            success = sendGatewayBackup();

            // Backup HTD Profiles
            success &= sendHTDProfilesBackup();
        } else {
            // Restore Gateways
            success = postToRest("gateways", "iruleweb/downloadGateways", Gateways.class, "gateways.xml", null, null);

            // Restore HTD Profiles
            success &= restoreHTDProfilesFromBackup();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // values[0] is the text given to publishProgress. On backup, postToRest publishes
        // titleUploading and then successMessageBackup; on restore it publishes titleDownloading.
        mProgressDialog.setMessage(values[0].toString());
        mProgressDialog.setProgress(progressValue + 50); // Have Default progress during downloading
        progressValue += 50;
    }
    /**
     * Returns false when no Settings object is stored, when no response bytes arrive, or when the
     * response holds one of three recognized error markers; any other response counts as success.
     * type adds a handset, panel or device parameter when handsetId is not null. On restore, type
     * also decides whether the body is saved to filename as HTDProfiles. gatewayMessages is the
     * request body.
     */
    private boolean postToRest(String type, String url, Class<?> clazz, String filename, String handsetId, String gatewayMessages) {
        boolean status = true;
        Settings settings = null;
        Object object = GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");

        if (object != null) {
            settings = (Settings)object;
            URLConnector urlConnector = new URLConnector(Utility.getServerUrl(settings.getHostname(),
                    "http://") + "/" + url, gatewayMessages, false);

            // At most one of these parameters is added. Every call in this class passes null for
            // handsetId, so none is added for them.
            if ("handset".equalsIgnoreCase(type) && handsetId != null) {
                urlConnector.addParam("handset", handsetId);
            } else if ("panel".equalsIgnoreCase(type) && handsetId != null) {
                urlConnector.addParam("panel", handsetId);
            } else if ("device".equalsIgnoreCase(type) && handsetId != null) {
                urlConnector.addParam("device", handsetId);
            }

            // userName comes from settings unless the task was started with callId equal to
            // InitApplication's class name.
            if (!InitApplication.class.getName().equalsIgnoreCase(callId)) {
                userName = settings.getUsername();
            }

            // Every entry of Utility.requestParams is added as a request parameter after any
            // type-specific one.
            Map<String, String> extraParams = Utility.requestParams(applicationContext);
            Iterator<String> requestParamsIterator = extraParams.keySet().iterator();

            while(requestParamsIterator.hasNext()) {
                String paramName = requestParamsIterator.next();
                String paramValue = (String)extraParams.get(paramName);
                urlConnector.addParam(paramName, paramValue);
            }

            byte[] b =  null;

            // On backup the status text is published before the POST; on restore it is published
            // after the GET returns. Any exception from executeUrl is printed and leaves b null.
            try {
                if (gatewayBackup) {
                    // Publish "Uploading Gateways" status for backup
                    publishProgress(titleUploading);
                    b = urlConnector.executeUrl(URLConnector.RequestMethod.POST, false);
                } else {
                    // Publish "Downloading Gateways" status for restore
                    b = urlConnector.executeUrl(URLConnector.RequestMethod.GET);
                    publishProgress(titleDownloading);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null body sets status false without changing errorMessage.
            if (b == null) {
                status = false;
            } else {
                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                String value = new String(b);

                // Only these three markers count as server errors. They are checked in this order
                // to pick the message, so a response holding "ERROR:[600]" gets
                // failMessageServerError even if it also holds another marker.
                if (value.contains("ERROR:[600]") || value.contains("ERROR:[603] Handset is not available") || value.contains("ERROR:[601] User is not logged in.")) {
                    status = false;

                    Log.e(LOG_TAG, value);
                    if (value.contains("ERROR:[600]")) {
                        errorMessage = failMessageServerError;
                    } else if (value.contains("ERROR:[603] Handset is not available")) {
                        errorMessage = failMessageNoHandset;
                    } else if (value.contains("ERROR:[601] User is not logged in.")) {
                        errorMessage = failMessageUserNotLoggedIn;
                    }
                } else {
                    if (gatewayBackup) {
                        // Publish "Gateway backup succeeded."
                        publishProgress(successMessageBackup);
                    } else {
                        // Apply the downloaded backup
                        restoreGatewaysFromBackup(value);
                        // On restore, every body is first applied as a gateway backup. Only when
                        // type is "HTDProfiles" in the PackageNames.HTD app is the body also
                        // parsed as HTDProfiles and written to filename.
                        if ("HTDProfiles".equals(type) && GlobalApplication.getApplication().getPackageName().equals(PackageNames.HTD)) {
                            HTDProfiles object1 = (HTDProfiles)GlobalApplication.dataManager.getObjectModelFromStream(value, HTDProfiles.class);
                            if (object1 != null) {
                                GlobalApplication.dataManager.overWriteDataObjectModelStream(object1, filename);
                            }
                        }
                    }

                    // status becomes true once the body has no error marker, whatever
                    // restoreGatewaysFromBackup returned.
                    status = true;
                }
            }
        } else {
            status = false;
        }

        return status;
    }

    /**
     * Serializes the live gateway manager and the devices from devices.xml into one GatewaysBackup
     * XML and uploads it. For the upload it changes those in-memory objects and changes them back
     * afterwards. Returns false when either input is missing, and then sets errorMessage.
     */
    public boolean sendGatewayBackup() {
        Gateways gateways = GlobalApplication.gatewayManager;
        Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        boolean status = false;
        GatewayType embeddedGatewayType = null;

        if (gateways != null && devices != null) {
            // The first gateway type named "Embedded IR", in any letter case, is taken out of the
            // live list so that it is left out of the backup. It is added back after the upload.
            Iterator<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes().iterator();
            while (gatewayTypes.hasNext()) {
                GatewayType gatewayType = gatewayTypes.next();
                if ("Embedded IR".equalsIgnoreCase(gatewayType.getName())) {
                    embeddedGatewayType = gatewayType;
                    gatewayTypes.remove();
                    break;
                }
            }

            // For the five gateway type strings tested below, each device's output type is set to
            // a transport name such as "Network" or "HTTP", and its channel is cleared before
            // serializing.
            Iterator<Device> iterator = devices.getDevice().iterator();
            while (iterator.hasNext()) {
                Device device = iterator.next();
                if (device != null) {
                    // A non-null device must have a non-null path, since getGatewayType is called
                    // on it directly.
                    Path devicePath = device.getPath();
                    if ("HAI".equals(devicePath.getGatewayType())) {
                        devicePath.setOutputType("Network");
                        devicePath.setOutputChannel(null);
                        device.setPath(devicePath);
                    } else if ("Nest".equals(devicePath.getGatewayType())) {
                        devicePath.setOutputType("HTTP");
                        devicePath.setOutputChannel(null);
                        device.setPath(devicePath);
                    } else if ("HTD IR".equals(devicePath.getGatewayType())) {
                        devicePath.setOutputType("HTD IR");
                        devicePath.setOutputChannel(null);
                        device.setPath(devicePath);
                    } else if ("HTD RS232".equals(devicePath.getGatewayType())) {
                        devicePath.setOutputType("HTD RS232");
                        devicePath.setOutputChannel(null);
                        device.setPath(devicePath);
                    } else if ("Honeywell TCC".equals(devicePath.getGatewayType())) {
                        devicePath.setOutputType("HTTP");
                        devicePath.setOutputChannel(null);
                        device.setPath(devicePath);
                    }
                }
            }

            GatewaysBackup gatewaysBackup = new GatewaysBackup();
            gatewaysBackup.setGateways(gateways);
            gatewaysBackup.setDevices(devices);
            // If the dataManager returns null, nothing is sent and the backup fails.
            String backupXml = (String)GlobalApplication.dataManager.getObjectModelasStream (gatewaysBackup, null);

            if (backupXml != null) {
                status = postToRest("gateways", "iruleweb/uploadGateways", Gateways.class, "gateways.xml", null, backupXml);
            } else {
                status = false;
            }

            // The embedded type is added back after the upload, whether or not the upload
            // succeeded.
            if (embeddedGatewayType != null) {
                GlobalApplication.gatewayManager.getGatewayTypes().add(embeddedGatewayType); // add embbeded Gateway back to GatewayTypes List
            }

            // Sets each matching device's output type back to its gateway type string and its
            // channel to 0, so the live devices no longer carry the transport names used for the
            // upload.
            Iterator<Device> iterator1 = devices.getDevice().iterator();
            while (iterator1.hasNext()) {
                Device device = iterator1.next();
                if (device != null) {
                    Path devicePath = device.getPath();
                    if ("HAI".equals(devicePath.getGatewayType())) {
                        devicePath.setOutputType("HAI");
                        device.setPath(devicePath);
                        devicePath.setOutputChannel(0);
                    } else if ("Nest".equals(devicePath.getGatewayType())) {
                        devicePath.setOutputType("Nest");
                        device.setPath(devicePath);
                        devicePath.setOutputChannel(0);
                    } else if ("HTD IR".equals(devicePath.getGatewayType())) {
                        devicePath.setOutputType("HTD IR");
                        device.setPath(devicePath);
                        devicePath.setOutputChannel(0);
                    } else if ("HTD RS232".equals(devicePath.getGatewayType())) {
                        devicePath.setOutputType("HTD RS232");
                        device.setPath(devicePath);
                        devicePath.setOutputChannel(0);
                    } else if ("Honeywell TCC".equals(devicePath.getGatewayType())) {
                        devicePath.setOutputType("Honeywell TCC");
                        device.setPath(devicePath);
                        devicePath.setOutputChannel(0);
                    }
                }
            }
        } else {
            status = false;
        }

        // Runs after the work, so errorMessage names the first missing input: gateways before
        // devices. When both exist, errorMessage is left as it was.
        if (gateways == null) {
            errorMessage = failMessageBackupGateways;
        } else if (devices == null) {
            errorMessage = failMessageBackupDevices;
        }

        return status;
    }

    /**
     * Parses the downloaded XML into a GatewaysBackup and copies backed-up device paths onto
     * matching installed devices. It then reads port and credentials from HTTP gateway host URIs,
     * counts gateways, makes the backup's gateways the global manager and saves devices.xml.
     * Returns false only when parsing yields null.
     */
    public boolean restoreGatewaysFromBackup(String gatewayMessages) {
        boolean status;
        GatewaysBackup gatewaysBackup = (GatewaysBackup)GlobalApplication.dataManager.getObjectModelFromStream(gatewayMessages, GatewaysBackup.class);

        if (gatewaysBackup != null) {
            Gateways gateways = gatewaysBackup.getGateways();
            Devices backupDevices = gatewaysBackup.getDevices();
            Devices installedDevices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");

            if (installedDevices != null && backupDevices != null) {
                Iterator<Device> iterator = backupDevices.getDevice().iterator();

                while (iterator.hasNext()) {
                    Device backupDevice = iterator.next();
                    // Devices are matched by id first and by name second. Backup devices with no
                    // match are skipped, and installed devices missing from the backup keep their
                    // paths.
                    Device installedDevice = installedDevices.getDevice(backupDevice.getId());
                    if (installedDevice == null) {
                        installedDevice = installedDevices.getDevice(backupDevice.getName());
                    }

                    if (installedDevice != null) {
                        // Output types are set back to the gateway type strings, matching what
                        // sendGatewayBackup does after its upload, because the uploaded copy
                        // carried transport names.
                        Path devicePath = backupDevice.getPath();
                        if ("HAI".equals(devicePath.getGatewayType())) {
                            devicePath.setOutputType("HAI");
                        } else if ("Nest".equals(devicePath.getGatewayType())) {
                            devicePath.setOutputType("Nest");
                        } else if ("HTD IR".equals(devicePath.getGatewayType())) {
                            devicePath.setOutputType("HTD IR");
                        } else if ("HTD RS232".equals(devicePath.getGatewayType())) {
                            devicePath.setOutputType("HTD RS232");
                        } else if ("Honeywell TCC".equals(devicePath.getGatewayType())) {
                            devicePath.setOutputType("Honeywell TCC");
                        }

                        // For On Controls package, change gateway device names to match the package
                        if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.OnControls)) {
                            if ("iTach IR".equals(devicePath.getGatewayType())) {
                                devicePath.setGatewayType("ON-Link IR3");
                            } else if ("iTach RS232".equals(devicePath.getGatewayType())) {
                                devicePath.setGatewayType("ON-Link 232");
                            } else if ("iTach Relay".equals(devicePath.getGatewayType())) {
                                devicePath.setGatewayType("ON-Link Contact");
                            }
                        }

                        // The backup's path object is attached to the installed device together
                        // with its volume-control flag; the device's other fields are kept.
                        installedDevice.setPath(devicePath);
                        installedDevice.setUseForVolumeControl(backupDevice.getUseForVolumeControl());
                    }
                }
            }

            // Reset before counting so a second run does not add to an earlier count. Every
            // gateway of every type adds one, whether HTTP or not.
            totalGatewaysRestored = 0;

            Iterator<GatewayType> gatewayTypeIterator = gateways.getGatewayTypes().iterator();

            while (gatewayTypeIterator.hasNext()) {
                GatewayType gatewayType = gatewayTypeIterator.next();
                Iterator<Gateway> gatewayIterator = gatewayType.getGateways().iterator();

                while (gatewayIterator.hasNext()) {
                    Gateway gateway = gatewayIterator.next();
                    if (gateway instanceof HTTPGateway) {
                        HTTPGateway httpGateway = (HTTPGateway)gateway;

                        try {
                            String hostAddress = gateway.getHostAddress();
                            gateway.setHostAddress(hostAddress);
                            URI uri = new URI(hostAddress);
                            gateway.setPort(gateway.getPort());

                            if (uri.getPort() != -1) {
                                gateway.setPort(uri.getPort());
                            }

                            String userInfo = uri.getUserInfo();
                            if (userInfo != null) {
                                String[] usernamePassword = userInfo.split(":");
                                httpGateway.setUsername(usernamePassword[0]);
                                if (usernamePassword.length > 1) {
                                    httpGateway.setPassword(usernamePassword[1]);
                                }
                            }

                            if (httpGateway.getUsername() != null && httpGateway.getPassword() != null) {
                                httpGateway.setUsername(httpGateway.getUsername());
                                httpGateway.setPassword(httpGateway.getPassword());
                            }
                        } catch (NumberFormatException e) {
                            // On a parse failure the gateway keeps its stored values and is still
                            // counted.
                            Log.i(LOG_TAG, "Gateway was restored from Android Device");
                        } catch (URISyntaxException e) {
                            Log.i(LOG_TAG, "Gateway was restored from Android Device");

                        }
                    }
                    totalGatewaysRestored++;
                }

                // For On Controls package, change gateway device names to match the package
                if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.OnControls)) {
                    if ("iTach IR".equals(gatewayType.getName())) {
                        gatewayType.setName("ON-Link IR3");
                    } else if ("iTach RS232".equals(gatewayType.getName())) {
                        gatewayType.setName("ON-Link 232");
                    } else if ("iTach Relay".equals(gatewayType.getName())) {
                        gatewayType.setName("ON-Link Contact");
                    }
                }
            }

            // The backup's Gateways object becomes the global gatewayManager before
            // replaceGateways and InitApplication.loadGateways run, so both work on the restored
            // set.
            GlobalApplication.gatewayManager = gateways;
            GlobalApplication.gatewayManager.replaceGateways(gateways);
            InitApplication.loadGateways();

            // Activation errors are only logged. They do not change the result, and devices are
            // still saved.
            try {
                new GatewayTypeActivator().run();
            } catch (Exception e) {
                Log.w(LOG_TAG , "Unable to run activate Gateways", e);
            }

            // The cached Devices entry is removed from the category list, then the installed
            // devices with restored paths are written to devices.xml.
            GlobalApplication.dataManager.getCategoryObjectList().remove(Devices.class.getName());
            GlobalApplication.dataManager.overWriteDataObjectModelStream(installedDevices, "devices.xml");
            status = true;
        } else {
            status = false;
        }

        return status;
    }

    /**
     * Acts only in the PackageNames.HTD app. It builds one profile for each loaded HTDModule,
     * named after the module and read from that module's "storage" service, and uploads them all.
     * Elsewhere, or when serialization yields null, it returns true without uploading.
     */
    public boolean sendHTDProfilesBackup() {
        if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.HTD)) {
            HTDProfiles profiles = new HTDProfiles();

            Map<JavascriptModule, JavascriptModuleViewContainer> moduleViewMapping =
                    ModuleRepository.get().getModules();

            for (Map.Entry<JavascriptModule, JavascriptModuleViewContainer> mapping :
                    moduleViewMapping.entrySet()) {
                JavascriptModule jsModule = mapping.getKey();
                JavascriptModuleViewContainer jsModuleView = mapping.getValue();

                // If this is an HTD module.
                if (HTDModule.class.isInstance(jsModule)) {
                    String profile = ((StorageService)jsModuleView.getService("storage")).getHTDProfile(jsModule, true);
                    HTDProfile htdProfile = new HTDProfile();
                    htdProfile.setName(jsModule.getName());
                    htdProfile.setProfile(profile);
                    profiles.addProfile(htdProfile);
                }
            }

            String backupXml = (String)GlobalApplication.dataManager.getObjectModelasStream (profiles, null);
            if (backupXml != null) {
                // "&quot;" entities in the serialized XML are replaced with plain double quotes
                // before upload, so the profile text reaches the server with literal quotes.
                return postToRest("gateways", "iruleweb/uploadHTDProfiles", HTDProfiles.class, "HTDProfiles.xml", null, backupXml.replaceAll("&quot;", "\""));
            }
        }

        return true;
    }

    /**
     * Downloads through postToRest with type "HTDProfiles", which both applies the response as a
     * gateway backup and stores it as HTDProfiles.xml. It then reloads that file and gives each
     * profile to the storage service of every HTD module with the same name.
     */
    public boolean restoreHTDProfilesFromBackup() {
        boolean status;

        if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.HTD)) {
            status = postToRest("HTDProfiles", "iruleweb/downloadHTDProfiles", HTDProfiles.class, "HTDProfiles.xml", null, null);

            if (status) {
                Map<JavascriptModule, JavascriptModuleViewContainer> moduleViewMapping = ModuleRepository.get().getModules();
                // The cached HTDProfiles entry is set to null before the lookup below, so the
                // lookup reads the file that postToRest just wrote.
                GlobalApplication.dataManager.setCategoryObjectList(HTDProfiles.class, null);
                HTDProfiles profiles = (HTDProfiles)GlobalApplication.dataManager.getDataObjectModelById(null, HTDProfiles.class, "HTDProfiles.xml");
                // Finding no stored profiles still counts as success.
                if (profiles == null) {
                    return status;
                }

                for (HTDProfile profile : profiles.getProfiles()) {
                    for (Map.Entry<JavascriptModule, JavascriptModuleViewContainer> mapping :
                            moduleViewMapping.entrySet()) {
                        JavascriptModule jsModule = mapping.getKey();
                        JavascriptModuleViewContainer jsModuleView = mapping.getValue();
                        // If this is an HTD module.
                        if (HTDModule.class.isInstance(jsModule) && profile.getName().equals(jsModule.getName())) {
                            // status stays true only if every matching save returns true. A
                            // profile whose name matches no module is ignored.
                            status &= ((StorageService) jsModuleView.getService("storage")).saveRestoredHTDProfile(profile.getProfile(), jsModule, true);
                        }
                    }
                }
            }
        } else {
            // Other packages have no profiles to restore, so this step always succeeds there.
            status = true;
        }
        return status;
    }
}
