package com.lanrozo.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.WOL;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.settings.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


/**
 * Static helpers used all over the application: screen metrics and full screen, starting screens
 * by name, server addresses, the text forms of bytes that codes and feedback use, the local
 * network, local broadcasts and sign-in flags.
 */
public class Utility {
    private static final String LOG_TAG = Utility.class.getSimpleName();

    /**
     * The activity in front, for full-screen mode; set through the application's lifecycle
     * callbacks.
     */
    private static WeakReference<Activity> resumedActivity = new WeakReference<Activity>(null);
    private static boolean trackingActivities = false;

    /*
     * Screen metrics
     */

    public static int dp2px(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Room the action bar takes at the top of a page when the build shows one.
     */
    public static int getTopMargin() {
        return GlobalApplication.ENABLE_ACTIONBAR ? getTopActionBarHeight() : 0;
    }

    /**
     * The part of the window the view's window may draw in; the whole display without a view.
     */
    public static Rect getDisplayRealEstate(View view) {
        Rect rect = new Rect();
        if (view != null) {
            view.getWindowVisibleDisplayFrame(rect);
        }
        if (rect.width() <= 0 || rect.height() <= 0) {
            rect.set(0, 0, getDisplayWidth(), getDisplayHeight());
        }
        return rect;
    }

    /**
     * Width of the display the application may use (without system decorations).
     */
    public static int getDisplayWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Full size of the screen, system bars included, as full-screen mode shows it.
     */
    public static int getDeviceScreenWidth(Activity activity) {
        return getRealMetrics(activity).widthPixels;
    }

    public static int getDeviceScreenHeight(Activity activity) {
        return getRealMetrics(activity).heightPixels;
    }

    public static int getTopStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    public static int getTopActionBarHeight() {
        TypedValue tv = new TypedValue();
        Context context = GlobalApplication.getApplication();
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getBottomNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    public static boolean isKindleFire1stGen() {
        return ResourceStrings.getDeviceKindleFireName().equalsIgnoreCase(Build.MANUFACTURER)
                && ResourceStrings.getDeviceKindleFireModel().equals(Build.MODEL);
    }

    /**
     * Kindle Fire HD models are named "KF..." by their maker.
     */
    public static boolean isKindleFireHD() {
        return ResourceStrings.getDeviceKindleFireName().equalsIgnoreCase(Build.MANUFACTURER)
                && Build.MODEL != null && Build.MODEL.startsWith("KF");
    }

    /*
     * Full screen
     */

    /**
     * Full screen hides the status and navigation bars; immersive mode needs API 19.
     */
    public static boolean isFullScreenModeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Handsets whose on-screen navigation bar full-screen mode hides (no hardware keys).
     */
    public static boolean isHandsetsWithBottomNavBarDisabled() {
        Context context = GlobalApplication.getApplication();
        if (context == null || !isFullScreenModeSupported()) {
            return false;
        }
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    public static int getSystemUiVisibilityFlags() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (isFullScreenModeSupported()) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        return flags;
    }

    /**
     * Hides the system bars of the activity in front.
     */
    public static void activateFullscreenMode() {
        trackActivities();
        Activity activity = resumedActivity.get();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibilityFlags());
    }

    /**
     * Takes the view that blocks touches on the status bar off the screen.
     */
    public static void unblockStatusBarTouch(View statusBarBlockerView) {
        if (statusBarBlockerView == null || statusBarBlockerView.getParent() == null) {
            return;
        }
        try {
            WindowManager manager = (WindowManager) statusBarBlockerView.getContext().getSystemService(Context.WINDOW_SERVICE);
            manager.removeView(statusBarBlockerView);
        } catch (IllegalArgumentException e) {
            Log.v(LOG_TAG, "Status bar blocker not attached", e);
        }
    }

    /**
     * Keeps the screen on while the activity shows, when the settings ask for it.
     */
    public static void preventLock(Activity activity) {
        trackActivities();
        Settings settings = getSettings();
        if (settings != null && settings.isIdleTimerDisable()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /*
     * Screens
     */

    /**
     * Opens a screen by its menu name: Panels, Gateways, Devices, Settings, Sync, Add Device,
     * Discover Gateway or StartApplicationLaunch (any case). Unknown names open nothing.
     */
    public static void startNewActivity(Context context, String screen) {
        Intent intent = getScreenIntent(context, screen);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startNewActivityNewTask(Context context, String screen) {
        Intent intent = getScreenIntent(context, screen);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent getScreenIntent(Context context, String screen) {
        if (context == null || screen == null) {
            return null;
        }
        String activity;
        if (screen.equalsIgnoreCase(ResourceStrings.getApplicationOptionMenuOptionPanelText())) {
            activity = "PanelListView";
        } else if (screen.equalsIgnoreCase(ResourceStrings.getApplicationOptionMenuOptionGatewayText())) {
            activity = "GatewayListMain";
        } else if (screen.equalsIgnoreCase(ResourceStrings.getApplicationOptionMenuOptionDeviceText())) {
            activity = "DevicesPage";
        } else if (screen.equalsIgnoreCase(ResourceStrings.getApplicationOptionMenuOptionSettingsText())) {
            activity = "SettingsPage";
        } else if (screen.equalsIgnoreCase(ResourceStrings.getApplicationOptionMenuOptionSyncronizeText())) {
            activity = "Synchronize";
        } else if (screen.equalsIgnoreCase("Add Device")) {
            activity = "DeviceList";
        } else if (screen.equalsIgnoreCase("Discover Gateway")) {
            activity = "DiscoverGateways";
        } else if (screen.equalsIgnoreCase("StartApplicationLaunch")) {
            activity = "StartApplicationLaunch";
        } else {
            Log.w(LOG_TAG, "No screen named " + screen);
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.lanrozo.activity." + activity);
        return intent;
    }

    /*
     * Panel elements
     */

    /**
     * "a,r,g,b" with each part 0-255; "0,0,0,0" is transparent. Anything else is transparent.
     */
    public static int argbStringToColorInt(String argb) {
        if (argb == null) {
            return Color.TRANSPARENT;
        }
        String[] parts = argb.split(",");
        if (parts.length != 4) {
            return Color.TRANSPARENT;
        }
        try {
            return Color.argb(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
        } catch (NumberFormatException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * Horizontal left|center|right and vertical top|center|middle|bottom alignment as Gravity;
     * missing parts are centred.
     */
    public static int getTextGravity(String horizontal, String vertical) {
        int gravity;
        if ("left".equalsIgnoreCase(horizontal)) {
            gravity = Gravity.LEFT;
        } else if ("right".equalsIgnoreCase(horizontal)) {
            gravity = Gravity.RIGHT;
        } else {
            gravity = Gravity.CENTER_HORIZONTAL;
        }
        if ("top".equalsIgnoreCase(vertical)) {
            gravity |= Gravity.TOP;
        } else if ("bottom".equalsIgnoreCase(vertical)) {
            gravity |= Gravity.BOTTOM;
        } else {
            gravity |= Gravity.CENTER_VERTICAL;
        }
        return gravity;
    }

    /**
     * A button or link with nothing to do: shown dimmed, takes no touches.
     */
    public static void disableView(TextView view, PageElement element) {
        view.setEnabled(false);
        view.setOnTouchListener(null);
        view.setAlpha(0.5f);
        Log.v(LOG_TAG, "Disabled element " + (element != null ? element.getName() : null));
    }

    /*
     * Bytes and their text forms. Feedback is matched as text with three characters per byte,
     * "x" and two upper-case hex digits: bytes 0x01 0x2C read "x01x2C".
     */

    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            sb.append('x').append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * "x48x69" (or "4869") to the bytes {0x48, 0x69}.
     */
    public static byte[] convertHexStringToByteArray(String hexString) {
        if (hexString == null) {
            return new byte[0];
        }
        return hexStringToByteArray(hexString.replace("x", "").replace("X", ""));
    }

    /**
     * Plain hex digits, two a byte ("006D" gives {0x00, 0x6D}); an odd count gets a leading 0.
     *
     * @throws NumberFormatException for a character that is no hex digit
     */
    public static byte[] hexStringToByteArray(String hex) {
        String s = hex.trim();
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * Text with escapes to bytes: \r \n \t \0 \\ and \xHH (two hex digits) stand for one byte
     * each, everything else (an unknown escape too) is UTF-8. "PWR\x0D" gives P W R 0x0D.
     */
    public static byte[] convertMixedStringToByteArray(String mixed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (mixed == null) {
            return out.toByteArray();
        }
        StringBuilder text = new StringBuilder();
        int i = 0;
        while (i < mixed.length()) {
            char c = mixed.charAt(i);
            if (c == '\\' && i + 1 < mixed.length()) {
                char n = mixed.charAt(i + 1);
                int escaped = -1;
                int length = 2;
                if (n == 'r') {
                    escaped = '\r';
                } else if (n == 'n') {
                    escaped = '\n';
                } else if (n == 't') {
                    escaped = '\t';
                } else if (n == '0') {
                    escaped = 0;
                } else if (n == '\\') {
                    escaped = '\\';
                } else if ((n == 'x' || n == 'X') && i + 3 < mixed.length()
                        && isHexDigit(mixed.charAt(i + 2)) && isHexDigit(mixed.charAt(i + 3))) {
                    escaped = Integer.parseInt(mixed.substring(i + 2, i + 4), 16);
                    length = 4;
                }
                if (escaped >= 0) {
                    writeText(out, text);
                    out.write(escaped);
                    i += length;
                    continue;
                }
            }
            text.append(c);
            i++;
        }
        writeText(out, text);
        return out.toByteArray();
    }

    private static boolean isHexDigit(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static void writeText(ByteArrayOutputStream out, StringBuilder text) {
        if (text.length() > 0) {
            byte[] bytes = text.toString().getBytes(Charset.forName("UTF-8"));
            out.write(bytes, 0, bytes.length);
            text.setLength(0);
        }
    }

    /**
     * A feedback text (escapes as in convertMixedStringToByteArray) in the form feedback is
     * matched in: "OK\r" gives "x4Fx4Bx0D". Null gives "".
     */
    public static String convertToHexStr(String text) {
        if (text == null) {
            return "";
        }
        return byteArrayToHexString(convertMixedStringToByteArray(text));
    }

    /**
     * As convertToHexStr, but ".*" stays a wildcard: "PWR.*\r" gives "x50x57x52.*x0D".
     */
    public static String convertToHexStrRegExp(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int wildcard;
        while ((wildcard = text.indexOf(".*", start)) >= 0) {
            sb.append(convertToHexStr(text.substring(start, wildcard))).append(".*");
            start = wildcard + 2;
        }
        sb.append(convertToHexStr(text.substring(start)));
        return sb.toString();
    }

    /**
     * "1, 2,3" gives [1, 2, 3]; null or blank gives an empty list.
     */
    public static List<String> convertCommaStringToList(String commaString) {
        List<String> list = new ArrayList<String>();
        if (commaString == null || commaString.trim().length() == 0) {
            return list;
        }
        for (String part : commaString.split(",")) {
            list.add(part.trim());
        }
        return list;
    }

    public static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public static String httpResponseToString(com.google.api.client.http.HttpResponse response) throws IOException {
        if (response == null) {
            return null;
        }
        return response.parseAsString();
    }

    /*
     * Panel server
     */

    /**
     * Scheme and host, e.g. "http://" and "example.com:8080" give "http://example.com:8080". A
     * null host is the build's host.
     */
    public static String getServerUrl(String host, String scheme) {
        return scheme + (host != null ? host : ResourceStrings.getHostName());
    }

    /**
     * Parameters every request to the panel server carries: the platform, the application's
     * package and version, and the handset model.
     */
    public static Map<String, String> requestParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        params.put("model", Build.MODEL);
        if (context != null) {
            params.put("package", context.getPackageName());
            params.put("version", ResourceStrings.getVersion());
        }
        return params;
    }

    /*
     * Local network
     */

    /**
     * The Wi-Fi router's address as DHCP gave it, "" without Wi-Fi.
     */
    public static String getDefaultGatewayIp() {
        Context context = GlobalApplication.getApplication();
        if (context == null) {
            return "";
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getDhcpInfo() == null || wifi.getDhcpInfo().gateway == 0) {
            return "";
        }
        int ip = wifi.getDhcpInfo().gateway;
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * The first IPv4 address of an interface that is up, else the loopback address.
     */
    public static InetAddress getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Unable to read the network interfaces", e);
        }
        return InetAddress.getLoopbackAddress();
    }

    public static String getLocalIpAddressString() {
        return getLocalIpAddress().getHostAddress();
    }

    public static String getLocalHostName() {
        return "android-" + Build.MODEL.replaceAll("[^A-Za-z0-9-]", "-");
    }

    public static void sendWOL(String mac) {
        try {
            new WOL(mac).send();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Unable to send wake-on-LAN to " + mac, e);
        }
    }

    /**
     * Whether the account's hardware lock refuses a gateway: with the lock on, Global Cache
     * hardware is refused, also when discovery finds such a device at the address given for a
     * gateway of another type.
     */
    public static boolean isHardwareLocked(String gatewayType, String ipAddress) {
        Settings settings = getSettings();
        if (settings == null || !settings.isHardwareLock() || gatewayType == null) {
            return false;
        }
        if (gatewayType.equalsIgnoreCase(Gateways.GC_100_6) || gatewayType.equalsIgnoreCase(Gateways.GC_100_12)
                || gatewayType.equalsIgnoreCase(Gateways.ITACH_IR_GC) || gatewayType.equalsIgnoreCase(Gateways.ITACH_RS232_GC)
                || gatewayType.equalsIgnoreCase(Gateways.ITACH_RELAY_GC)) {
            return true;
        }
        if (ipAddress != null && GlobalApplication.metaDataManager != null) {
            for (DiscoveredDevice device : GlobalApplication.metaDataManager.getDiscoveredDevicesRegex("GlobalCache")) {
                if (ipAddress.equals(device.getIpAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Local broadcasts: within this application only.
     */

    public static void registerLocalBroadcast(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterLocalBroadcast(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.v(LOG_TAG, "Receiver was not registered");
        }
    }

    public static void sendLocalBroadcast(Context context, String action, String key, String value) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }

    /*
     * Sign-in
     */

    public static boolean googleLoginEnabled() {
        return Features.GOOGLE_LOGIN;
    }

    /**
     * Google Sign-In needs Play services; without them the web sign-in is used.
     */
    public static boolean shouldUseGoogleSignIn() {
        Context context = GlobalApplication.getApplication();
        return Features.GOOGLE_LOGIN && context != null
                && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean accessTokenAvailable() {
        try {
            return GlobalApplication.googleOAuthClient != null && GlobalApplication.googleOAuthClient.getAccessToken() != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Drops the web sign-in's cookies.
     */
    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Crash reports carry no user data in this build.
     */
    public static void crashlyticsUsername(String username) {
    }

    public static void crashlyticsUserEmail(String email) {
    }

    public static boolean isDebuggable() {
        Context context = GlobalApplication.getApplication();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Two-letter language of the handset, e.g. "en" or "zh".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /*
     * Internals
     */

    private static Resources getResources() {
        Context context = GlobalApplication.getApplication();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    private static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Context context = GlobalApplication.getApplication();
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics;
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    private static DisplayMetrics getRealMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    private static int getSystemDimension(String name) {
        Resources resources = getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private static Settings getSettings() {
        if (GlobalApplication.dataManager == null) {
            return null;
        }
        return (Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
    }

    /**
     * Follows the activity in front, which full-screen mode applies to.
     */
    private static synchronized void trackActivities() {
        Application application = GlobalApplication.getApplication();
        if (trackingActivities || application == null) {
            return;
        }
        trackingActivities = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                resumedActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (resumedActivity.get() == activity) {
                    resumedActivity = new WeakReference<Activity>(null);
                }
            }
        });
    }
}
