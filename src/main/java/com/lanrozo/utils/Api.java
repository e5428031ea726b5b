package com.lanrozo.utils;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.settings.Settings;

import java.util.Map;

/**
 * Calls of the panel server beside the downloads: the account's hardware lock and the user of a
 * paired relay box. Both run on the caller's thread and carry the session cookie of the login.
 */
public class Api {
    private static final String LOG_TAG = Api.class.getSimpleName();
    private static final String HARDWARE_LOCK_ACTION = "isHardwareLocked";
    private static final String PAIRED_BOX_USER_ACTION = "pairedBoxUserInfo";

    /**
     * GET &lt;server&gt;/&lt;rest path&gt;/isHardwareLocked?user=&lt;user&gt;&amp;&lt;request parameters&gt;, answered
     * "true" or "false". Any other answer (offline, error text) keeps the lock the settings hold.
     */
    public static boolean isHardwareLock(String user) {
        Settings settings = getSettings();
        boolean current = settings != null && settings.isHardwareLock();
        URLConnector connector = new URLConnector(getRestUrl(settings, HARDWARE_LOCK_ACTION), null, false);
        connector.addParam("user", user);
        addRequestParams(connector);
        byte[] response = connector.executeUrl(URLConnector.RequestMethod.GET);
        if (response == null) {
            return current;
        }
        String answer = new String(response).trim();
        if ("true".equalsIgnoreCase(answer)) {
            return true;
        } else if ("false".equalsIgnoreCase(answer)) {
            return false;
        }
        Log.w(LOG_TAG, "Hardware lock not known : " + answer);
        return current;
    }

    /**
     * POST &lt;server&gt;/&lt;rest path&gt;/pairedBoxUserInfo, form fields user and box (the box's UUID).
     */
    public static void sendOCConnectUserInfo(String user, String box) {
        Settings settings = getSettings();
        URLConnector connector = new URLConnector(getRestUrl(settings, PAIRED_BOX_USER_ACTION), null, false);
        connector.addHeader("Content-Type", "application/x-www-form-urlencoded");
        connector.addParam("user", user);
        connector.addParam("box", box);
        addRequestParams(connector);
        byte[] response = connector.executeUrl(URLConnector.RequestMethod.POST);
        Log.v(LOG_TAG, "Paired box user info sent : " + (response == null ? null : new String(response)));
    }

    private static Settings getSettings() {
        if (GlobalApplication.dataManager == null) {
            return null;
        }
        return (Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
    }

    /**
     * The server's REST calls share one path, the one the downloads use.
     */
    private static String getRestUrl(Settings settings, String action) {
        String download = ResourceStrings.getApplicationDownloadHandsetValue();
        String restPath = download.substring(0, download.lastIndexOf('/') + 1);
        String host = settings != null ? settings.getHostname() : ResourceStrings.getHostName();
        return Utility.getServerUrl(host, "http://") + "/" + restPath + action;
    }

    private static void addRequestParams(URLConnector connector) {
        Map<String, String> params = Utility.requestParams(GlobalApplication.getApplication());
        for (Map.Entry<String, String> param : params.entrySet()) {
            connector.addParam(param.getKey(), param.getValue());
        }
    }
}
