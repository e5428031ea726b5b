/*
 * Process-wide Android application object that keeps shared managers in static fields, a cache of
 * panel models, a 40-thread scheduled pool and a detector for when the app moves to the background
 * or the foreground. Activities report resumes and pauses through onActivityResumed and
 * onActivityPaused. A pause schedules a GetForegroundOrBackgroundEvent on the bus, and
 * foregroundOrBackground then compares the two counters to either stop connections and services or
 * restart them through startForegroundActivity. This object handles that event only after
 * submitCommandExecutor registers it; the minion status handler is registered in onCreate. Panels
 * are read through the static dataManager, which must be set before any panel method runs.
 */
package com.lanrozo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.hue.sdk.api.core.HueSdk;
import com.lanrozo.activity.R;
import com.lanrozo.data.device.Device;
import com.lanrozo.data.globalmacros.GlobalMacros;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.datamanager.ImageManager;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.GetForegroundOrBackgroundEvent;
import com.lanrozo.event.StopConnecting;
import com.lanrozo.event.minion.SetMinionServerEvent;
import com.lanrozo.event.minion.UseMinionStatusEvent;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.metadata.DeviceMetaDataManager;
import com.lanrozo.minion.MinionServer;
import com.lanrozo.oauth.OAuthClient;
import com.lanrozo.operations.CommandExecutor;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.Features;
import com.lanrozo.utils.Timeout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class GlobalApplication extends Application implements GetForegroundOrBackgroundEvent.Handler, UseMinionStatusEvent.Handler {

    private static final String LOG_TAG = GlobalApplication.class.getSimpleName();

    public static OAuthClient googleOAuthClient;

    public static FileManager fileManager;

    public static DataManager dataManager;

    public static ImageManager imageManager;

    public static Gateways gatewayManager;

    public static DeviceMetaDataManager metaDataManager;

    public static Timeout timeout;

    public static GlobalMacros globalMacroManager;

    public static ArrayList<Device> deviceList;

    private static GlobalApplication instance;

    public static boolean ENABLE_ACTIONBAR = false;

    /**
     * Shared by the whole process; submitCommandExecutor runs commandExecutor on this pool.
     */
    public static final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(40);

    private final CommandExecutor commandExecutor = new CommandExecutor();

    /**
     * Delay passed to cancelAndFireEvent when an activity pauses, so that a following activity can
     * resume before the background check runs.
     */
    private static final double CHECK_FOREGROUND_TIMEOUT = 0.75;

    /**
     * Static, so the instance getter and setter read and write one flag shared by the process; the
     * constructor starts it at true.
     */
    private static boolean inForeground;

    public HueSdk philipsHueSDK;

    public void setIsInForeground(boolean isInForeground) {
        this.inForeground = isInForeground;
    }

    public boolean isInForeground() {
        return this.inForeground;
    }

    /* MULTICAST */
    private WifiManager.MulticastLock multiCastLock;

    public GlobalApplication() {
        setIsInForeground(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BusProvider.get().register(this, UseMinionStatusEvent.TYPE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed only when the ApplicationInfo flags include FLAG_DEBUGGABLE; for
        // other builds the bitwise AND is zero and this step is skipped.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            MultiDex.install(this);
        }
    }

    /**
     * Returns null until onCreate has run, so getAppResources called earlier throws a
     * NullPointerException.
     */
    public static GlobalApplication getApplication() {
        return instance;
    }

    public static Resources getAppResources() {
        return getApplication().getResources();
    }

    public Handler getCommandHandler() {
        return commandExecutor.getHandler();
    }

    public void shutdown() {
        // All steps share one try block, so an exception in an earlier step skips the later ones;
        // for example, a failing disconnectGateways leaves the metadata manager and command
        // executor running, and the exception is only printed.
        try {
            BusProvider.get().unregister(this, GetForegroundOrBackgroundEvent.TYPE);
            BusProvider.get().unregister(this, UseMinionStatusEvent.TYPE);
            gatewayManager.disconnectGateways();
            metaDataManager.stop();
            commandExecutor.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until wifiMulticastInit has run; that method only creates the lock, so acquiring and
     * releasing it is up to the caller.
     */
    public WifiManager.MulticastLock getMultiCastLock() {
        return multiCastLock;
    }

    public static Map<Long, Panel> panels = new HashMap<Long, Panel>();

    /**
     * Entries already in the map are kept; each id listed in panels.xml is loaded again and
     * replaces its entry, and an id whose file yields null keeps any older entry.
     */
    public static void loadPanels() {
        Panels panelsModel;
        // get the panels XML file and load the panels so we have them
        panelsModel = (Panels) GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class,
                "panels.xml");
        if (panelsModel != null) {
            for (com.lanrozo.data.panels.Panel panel : panelsModel.getPanel()) {
                loadPanel(panel.getId());
            }
        }
    }

    public static void loadPanel(Long id) {
        Panel panelModel;
        // For id 7 this reads "panel7.xml" with "7" as the model id; a null result leaves the map
        // unchanged.
        String fileName = "panel" + id + ".xml";
        panelModel = (Panel) GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(id), Panel.class,
                fileName);
        if (panelModel != null) {
            panels.put(id, panelModel);
        }
    }

    public static Map<Long, Panel> getPanels() {
        return panels;
    }

    public static Panel getPanel(Long id) {
        // A cache miss triggers one load attempt; if that load yields null, the method returns
        // null and the next call tries the file again.
        Panel panelFound = panels.get(id);
        if (panelFound == null) {
            loadPanel(id);
        }
        return panels.get(id);
    }



    /* BEGIN APPLICATION BACKGROUND/FOREGROUND DETECTION */
    // counters for number of resumed and paused activities
    private int resumed;

    /**
     * Both counters only ever grow; detection depends only on whether paused has caught up with
     * resumed.
     */
    private int paused;

    // called when any of this application's activities are resumed
    public void onActivityResumed(Activity activity) {
        Log.v(LOG_TAG, "Activity resumed " + activity.getClass().getSimpleName());
        resumed++;

        // if we were in the background, we've now returned to the foreground
        if (!isInForeground()) {
            // A resume while the app is flagged as background restarts services at once instead of
            // waiting for the delayed check.
            startForegroundActivity();
        }
    }

    // called when any of this application's activities are paused
    public void onActivityPaused(Activity activity) {
        Log.v(LOG_TAG, "Activity paused " + activity.getClass().getSimpleName());
        paused++;

        // post a delayed event to check whether we've
        // gone to the background
        if (isInForeground()) {
            // Runs only while in the foreground. The delay lets another activity's resume raise
            // the count first: going from activity A to B gives paused 1 and resumed 2 by the time
            // the check runs, so nothing is stopped.
            BusProvider.get().cancelAndFireEvent(GetForegroundOrBackgroundEvent.EVT, CHECK_FOREGROUND_TIMEOUT);
        }
    }

    @Override
    public void foregroundOrBackground(GetForegroundOrBackgroundEvent event) {
        // When every resume has been matched by a pause, for example resumed 3 and paused 3 after
        // the last activity leaves, the app counts as background: gateways disconnect,
        // StopConnecting is fired, the minion server stops when that feature is on, and discovery
        // stops. The isInForeground test keeps a repeated event from doing this twice.
        if (paused >= resumed && isInForeground()) {
            Log.d(LOG_TAG, "App is in the background!");
            setIsInForeground(false);
            // user has gone to the background, so let's disconnect
            gatewayManager.disconnectGateways();
            BusProvider.get().fire(new StopConnecting());
            if (Features.MINION) {
                MinionServer.get().stopActivator();
                MinionServer.get().stop();
            }
            metaDataManager.stop();
        } else if (resumed > paused && !isInForeground()) {
            startForegroundActivity();
        }
    }

    private void startForegroundActivity() {
        Log.d(LOG_TAG, "App is in the foreground!");
        setIsInForeground(true); 

        // user has returned to foreground status, so re-initiate connections
        if (Features.MINION) {
            MinionServer.get().startActivator();
        }

        // restart device discovery unless it is disabled in the settings
		Settings settings = (Settings)dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
        if( settings != null && ! settings.isDisableAutoDiscovery() ) {
            metaDataManager.start();
        }
    }

    public void wifiMulticastInit() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        multiCastLock = wifi.createMulticastLock("IRULE_MULTICAST_LOCK");
    }

    public void submitCommandExecutor() {
        executorService.submit(commandExecutor);
        // Background detection starts here rather than in onCreate, so events scheduled by pauses
        // before this call are not handled by this object.
        BusProvider.get().register(this, GetForegroundOrBackgroundEvent.TYPE);

    }

    public void philipsHueInit() {
        // The first call creates the SDK and sets its app and device names; later calls replace
        // the field with HueSdk.getInstance() and do not set the names again.
        if (philipsHueSDK == null) {
            philipsHueSDK = HueSdk.create();

            philipsHueSDK.setAppName(GlobalApplication.getAppResources().getString(R.string.app_name));
            philipsHueSDK.setDeviceName(Build.MODEL);
        } else {
            philipsHueSDK = HueSdk.getInstance();
        }
    }

    // Minion USE/NOT USE Handler
    @Override
    public void onUseMinionStatusChange(UseMinionStatusEvent event) {
        Log.v(LOG_TAG, "UseMinionStatusEvent in NotificationHandler");
        GlobalApplication.getApplication();
        // Gateways are disconnected before SetMinionServerEvent carries the new use-minion flag to
        // its handlers.
        gatewayManager.disconnectGateways();
        BusProvider.get().fire(new SetMinionServerEvent(event.getUseMinion()));
    }
}
