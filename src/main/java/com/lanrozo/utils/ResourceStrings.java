/*
 * Holds the app's fixed user-facing text, error strings, gateway defaults and relative download
 * paths as static constants, most of them reached through a static getter that simply returns the
 * field. Nearly all values are literals, so they can be read at any time without setup. A few
 * getters instead read runtime state through GlobalApplication: they choose a label by the running
 * package name, choose a host resource by language, or build a version label from the
 * PackageManager. Getters often sit just above the field they return, which Java allows because
 * method bodies may refer to static fields declared later. All fields are static final, so the
 * class keeps no changing state.
 */
package com.lanrozo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.R;

/**
 * Has only static members and no instance state. Public constants can be read directly or through
 * their getter and give the same value either way. Private constants can be reached only through
 * their getter.
 */
public class ResourceStrings {
    /*
     * Authentication Zone
     */
    private static final String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";
    /**
     * The authentication defaults are private and are exposed only by the three getters that
     * follow.
     */
    private static final String DEFAULT_USER_NAME = "demo.user@vendor.example";
    private static final String PIN = "1597";

    public static String getPin() {
        return PIN;
    }

    public static String getDefaultUserName() {
        return DEFAULT_USER_NAME;
    }

    public static String getDefaultPassword() {
        return DEFAULT_PASSWORD;
    }

    /**
     * Both session texts are public and also have getters below, so reading the field or calling
     * the getter gives the same object. The texts are lowercase, and String.equals is
     * case-sensitive, so any exact match against them must use the same case.
     */
    public static final String SESSION_TOKEN_WRONG_PASSWORD = "wrong password";
    public static final String SESSION_TOKEN_ERROR_MESSAGE = "user doesn't exist";

    public static String getSessionTokenWrongPassword() {
        return SESSION_TOKEN_WRONG_PASSWORD;
    }

    public static String getSessionTokenErrorMessage() {
        return SESSION_TOKEN_ERROR_MESSAGE;
    }

    /*
     * Gateways Zone
     */
    public static String getNetworkGatewayName() {
        return NETWORK_GATEWAY_NAME;
    }
    /**
     * Gateway type names are plain strings returned unchanged by their getters.
     */
    public static final String NETWORK_GATEWAY_NAME = "Network";
    public static String getHttpGatewayName() {
        return HTTP_GATEWAY_NAME;
    }
    public static final String HTTP_GATEWAY_NAME = "HTTP";
    /**
     * Ports are kept as decimal text rather than int, so numeric use needs parsing. For example,
     * Integer.parseInt(getDefaultGatewayPort()) gives 80, while parsing an empty or non-numeric
     * value would throw NumberFormatException.
     */
    public static String getDefaultGatewayPort() {
        return DEFAULT_GATEWAY_PORT;
    }
    public static final String DEFAULT_GATEWAY_PORT = "80";

    public static String getHAIGatewayPort() {
        return HAI_GATEWAY_PORT;
    }
    public static final String HAI_GATEWAY_PORT = "4369";
    public static String getVIAGatewayPort() {
        return VIA_GATEWAY_PORT;
    }
    public static final String VIA_GATEWAY_PORT = "9982";

    /*
     * Gateways Zone / Add Gateway Page
     */
    public static String getDefaultMacAddress() {
        return DEFAULT_MAC_ADDRESS;
    }
    /**
     * Written as six hyphen-separated hexadecimal pairs, so a parser that accepts only colon
     * separators would not read this default.
     */
    public static final String DEFAULT_MAC_ADDRESS = "87-90-98-22-2F-5C";

    public static String getAddGatewayHeaderWol() {
        return ADD_GATEWAY_HEADER_WOL;
    }
    public static final String ADD_GATEWAY_HEADER_WOL = "Wake-on-LAN";
    public static String getAddGatewayLabelEnableWol() {
        return ADD_GATEWAY_LABEL_ENABLE_WOL;
    }
    public static final String ADD_GATEWAY_LABEL_ENABLE_WOL = "Enable WOL";
    public static String getAddGatewayLabelHttpMethod() {
        return ADD_GATEWAY_LABEL_HTTP_METHOD;
    }
    public static final String ADD_GATEWAY_LABEL_HTTP_METHOD = "HTTP Method";

    /**
     * The duplicate-name alert has its title and its body text as separate constants, each with
     * its own getter.
     */
    public static String getAddGatewayDuplicateNameTitle() {
        return ADD_GATEWAY_DUPLICATE_NAME_TITLE;
    }
    public static final String ADD_GATEWAY_DUPLICATE_NAME_TITLE = "Duplicate Gateway Name";
    public static String getAddGatewayDuplicateName() {
        return ADD_GATEWAY_DUPLICATE_NAME;
    }
    public static final String ADD_GATEWAY_DUPLICATE_NAME = "The gateway name you entered already exists, please rename.";
    public static String getAddGatewayHeaderGatewayConfig() {
        return ADD_GATEWAY_HEADER_GATEWAY_CONFIG;
    }
    public static final String ADD_GATEWAY_HEADER_GATEWAY_CONFIG = "Gateway Configuration";
    /**
     * This is a fixed default, so every new gateway starts with the same name until it is renamed.
     */
    public static String getAddGatewayDefaultGatewayName() {
        return ADD_GATEWAY_DEFAULT_GATEWAY_NAME;
    }
    public static final String ADD_GATEWAY_DEFAULT_GATEWAY_NAME = "New Gateway";
    public static String getAddGatewayLabelMacAddress() {
        return ADD_GATEWAY_LABEL_MAC_ADDRESS;
    }
    /**
     * The trailing space in this label and in the delay label below is part of the value. Trimming
     * either one, or comparing it with a trimmed string, changes the result.
     */
    public static final String ADD_GATEWAY_LABEL_MAC_ADDRESS = "MAC Address ";
    public static String getAddGatewayLabelDelay() {
        return ADD_GATEWAY_LABEL_DELAY;
    }
    public static final String ADD_GATEWAY_LABEL_DELAY = "Delay (sec) ";

    /*
     * Error Zone
     */
    public static final String SERVER_ERROR = "ERROR:[600]";
    /**
     * Coded errors use the form ERROR:[code], sometimes followed by a message, while plain
     * messages such as the Wi-Fi and server texts carry no code. SERVER_ERROR, OUT_OF_QUOTA_ERROR
     * and VALIDATION_ERROR hold only the bare coded prefix.
     */
    public static final String NO_GATEWAYS_BACKUP = "ERROR:[602] Gateways backup is not available";
    public static final String NO_WIFI_MSG = "Please Turn on your WIFI or 3G/4G";
    public static final String SERVER_ERROR_MSG = "Unable to Communicate to Server";
    public static final String REST_AUTHENTICATION_FAILED_MSG = "Incorrect username or password, authentication failed";
    public static final String USER_NOT_LOGGED_IN = "ERROR:[601] User is not logged in.";
    public static final String NO_HANDSET = "ERROR:[603] Handset is not available";
    public static final String OUT_OF_QUOTA_ERROR = "ERROR:[609]";

    /**
     * Only some of the error constants have getters. OUT_OF_QUOTA_ERROR, VALIDATION_ERROR and
     * OUT_OF_LICENSE_QUOTA are reachable only through their public fields.
     */
    public static String getRestAuthenticationFailedMsg() {
        return REST_AUTHENTICATION_FAILED_MSG;
    }

    public static String getServerErrorMsg() {
        return SERVER_ERROR_MSG;
    }

    public static String getNoWifiMsg() {
        return NO_WIFI_MSG;
    }

    public static String getServerError() {
        return SERVER_ERROR;
    }

    public static String getUserNotLoggedIn() {
        return USER_NOT_LOGGED_IN;
    }

    public static String getNoGatewaysBackup() {
        return NO_GATEWAYS_BACKUP;
    }

    public static String getNoHandset() {
        return NO_HANDSET;
    }

    public static final String OUT_OF_LICENSE_QUOTA = "Out of License Quota.";

    public static final String VALIDATION_ERROR = "ERROR:[610]";

    private static final String DATE_TIME_ERROR = "No peer certificate";

    /**
     * The two spaces between the sentences are part of the value and are returned unchanged by
     * getLicenseExpiredError.
     */
    private static final String LICENSE_EXPIRED_ERROR = "The account you are attempting to sync is not licensed.  Please purchase a license to continue.";

    public static String getLicenseExpiredError() {
        return LICENSE_EXPIRED_ERROR;
    }

    /*
     * Permission Zone
     */
    public static final String PERMISSION_WARNING_FILE_WRITE_ACCESS = "File access permission is required to save panels & gateways.";
    /**
     * Both permission warnings are public fields with no getters, so callers read them directly.
     */
    public static final String PERMISSION_WARNING_LOCATION_ACCESS = "Weather module requires location access permission.";
    /*
     * Gesture Zone
     */
    private static final String GESTURE_SINGLE_TAP_ONE_FINGER = "Single tap with one finger";

    /**
     * There are twelve private gesture texts: two finger counts for each of single tap, double tap
     * and the four swipe directions. Each is reachable only through its own getter, and the
     * getters sit next to the fields they return.
     */
    public static String getGestureSingleTapOneFinger() {
        return GESTURE_SINGLE_TAP_ONE_FINGER;
    }

    public static String getGestureSingleTapTwoFinger() {
        return GESTURE_SINGLE_TAP_TWO_FINGER;
    }
    private static final String GESTURE_SINGLE_TAP_TWO_FINGER = "Single tap with two fingers";

    public static String getGestureDoubleTapOneFinger() {
        return GESTURE_DOUBLE_TAP_ONE_FINGER;
    }
    private static final String GESTURE_DOUBLE_TAP_ONE_FINGER = "Double tap with one finger";

    public static String getGestureDoubleTapTwoFinger() {
        return GESTURE_DOUBLE_TAP_TWO_FINGER;
    }
    private static final String GESTURE_DOUBLE_TAP_TWO_FINGER = "Double tap with two fingers";

    public static String getGestureSwipeLeftOneFinger() {
        return GESTURE_SWIPE_LEFT_ONE_FINGER;
    }
    private static final String GESTURE_SWIPE_LEFT_ONE_FINGER = "Swipe left with one finger";

    public static String getGestureSwipeLeftTwoFinger() {
        return GESTURE_SWIPE_LEFT_TWO_FINGER;
    }
    private static final String GESTURE_SWIPE_LEFT_TWO_FINGER = "Swipe left with two fingers";

    public static String getGestureSwipeRightOneFinger() {
        return GESTURE_SWIPE_RIGHT_ONE_FINGER;
    }
    private static final String GESTURE_SWIPE_RIGHT_ONE_FINGER = "Swipe right with one finger";

    public static String getGestureSwipeRightTwoFinger() {
        return GESTURE_SWIPE_RIGHT_TWO_FINGER;
    }
    private static final String GESTURE_SWIPE_RIGHT_TWO_FINGER = "Swipe right with two fingers";

    public static String getGestureSwipeUpOneFinger() {
        return GESTURE_SWIPE_UP_ONE_FINGER;
    }
    private static final String GESTURE_SWIPE_UP_ONE_FINGER = "Swipe up with one finger";

    public static String getGestureSwipeUpTwoFinger() {
        return GESTURE_SWIPE_UP_TWO_FINGER;
    }
    private static final String GESTURE_SWIPE_UP_TWO_FINGER = "Swipe up with two fingers";

    public static String getGestureSwipeDownOneFinger() {
        return GESTURE_SWIPE_DOWN_ONE_FINGER;
    }
    private static final String GESTURE_SWIPE_DOWN_ONE_FINGER = "Swipe down with one finger";

    public static String getGestureSwipeDownTwoFinger() {
        return GESTURE_SWIPE_DOWN_TWO_FINGER;
    }
    private static final String GESTURE_SWIPE_DOWN_TWO_FINGER = "Swipe down with two fingers";

    /*
     * Application Download Zone
     */
    public static String getApplicationDownloadHandsetName() {
        return APPLICATION_DOWNLOAD_HANDSET_NAME;
    }
    /**
     * Download entries come in pairs. A Name getter returns a short key, and a Value getter
     * returns a path under the iruleweb/ prefix with no scheme, host or leading slash. A complete
     * address therefore needs a host and a separator supplied from elsewhere.
     */
    private static final String APPLICATION_DOWNLOAD_HANDSET_NAME = "handset";
    public static String getApplicationDownloadHandsetValue() {
        return APPLICATION_DOWNLOAD_HANDSET_VALUE;
    }
    private static final String APPLICATION_DOWNLOAD_HANDSET_VALUE = "iruleweb/downloadHandset";
    public static String getApplicationDownloadHandsetsName() {
        return APPLICATION_DOWNLOAD_HANDSETS_NAME;
    }
    private static final String APPLICATION_DOWNLOAD_HANDSETS_NAME = "handsets";
    public static String getApplicationDownloadHandsetsValue() {
        return APPLICATION_DOWNLOAD_HANDSETS_VALUE;
    }
    private static final String APPLICATION_DOWNLOAD_HANDSETS_VALUE = "iruleweb/downloadHandsets";
    public static String getApplicationDownloadDevicesName() {
        return APPLICATION_DOWNLOAD_DEVICES_NAME;
    }
    private static final String APPLICATION_DOWNLOAD_DEVICES_NAME = "devices";
    public static String getApplicationDownloadDevicesValue() {
        return APPLICATION_DOWNLOAD_DEVICES_VALUE;
    }
    private static final String APPLICATION_DOWNLOAD_DEVICES_VALUE = "iruleweb/downloadDevices";
    public static String getApplicationDownloadDeviceName() {
        return APPLICATION_DOWNLOAD_DEVICE_NAME;
    }
    private static final String APPLICATION_DOWNLOAD_DEVICE_NAME = "device";
    public static String getApplicationDownloadDeviceValue() {
        return APPLICATION_DOWNLOAD_DEVICE_VALUE;
    }
    private static final String APPLICATION_DOWNLOAD_DEVICE_VALUE = "iruleweb/downloadDevice";
    public static String getApplicationDownloadMetadataName() {
        return APPLICATION_DOWNLOAD_METADATA_NAME;
    }
    private static final String APPLICATION_DOWNLOAD_METADATA_NAME = "metadata";
    public static String getApplicationDownloadMetadataValue() {
        return APPLICATION_DOWNLOAD_METADATA_VALUE;
    }
    /**
     * Unlike most pairs, this value's last segment does not repeat its key: the key metadata maps
     * to downloadDeviceMetaDataList.
     */
    private static final String APPLICATION_DOWNLOAD_METADATA_VALUE = "iruleweb/downloadDeviceMetaDataList";
    public static String getApplicationDownloadGlobalMacroName() {
        return APPLICATION_DOWNLOAD_GLOBAL_MACRO_NAME;
    }
    private static final String APPLICATION_DOWNLOAD_GLOBAL_MACRO_NAME = "globalMacro";
    public static String getApplicationDownloadGlobalMacroValue() {
        return APPLICATION_DOWNLOAD_GLOBAL_MACRO_VALUE;
    }
    /**
     * Here the key is singular while the path segment is plural, so the two cannot be derived from
     * each other by a simple rule.
     */
    private static final String APPLICATION_DOWNLOAD_GLOBAL_MACRO_VALUE = "iruleweb/downloadGlobalMacros";
    public static String getApplicationDownloadPanelsName() {
        return APPLICATION_DOWNLOAD_PANELS_NAME;
    }
    private static final String APPLICATION_DOWNLOAD_PANELS_NAME = "panels";
    public static String getApplicationDownloadPanelsValue() {
        return APPLICATION_DOWNLOAD_PANELS_VALUE;
    }
    private static final String APPLICATION_DOWNLOAD_PANELS_VALUE = "iruleweb/downloadPanels";
    public static String getApplicationDownloadPanelName() {
        return APPLICATION_DOWNLOAD_PANEL_NAME;
    }
    private static final String APPLICATION_DOWNLOAD_PANEL_NAME = "panel";
    public static String getApplicationDownloadPanelValue() {
        return APPLICATION_DOWNLOAD_PANEL_VALUE;
    }
    private static final String APPLICATION_DOWNLOAD_PANEL_VALUE = "iruleweb/downloadPanel";
    public static String getApplicationDownloadImagesName() {
        return APPLICATION_DOWNLOAD_IMAGES_NAME;
    }
    private static final String APPLICATION_DOWNLOAD_IMAGES_NAME = "images";
    public static String getApplicationDownloadImagesValue() {
        return APPLICATION_DOWNLOAD_IMAGES_VALUE;
    }
    private static final String APPLICATION_DOWNLOAD_IMAGES_VALUE = "iruleweb/downloadImages";

    public static String getApplicationDownloadFeedbacksName() {
        return APPLICATION_DOWNLOAD_FEEDBACKS_NAME;
    }
    private static final String APPLICATION_DOWNLOAD_FEEDBACKS_NAME = "feedbacks";

    public static String getApplicationDownloadFeedbacksValue() {
        return APPLICATION_DOWNLOAD_FEEDBACKS_VALUE;
    }
    private static final String APPLICATION_DOWNLOAD_FEEDBACKS_VALUE = "iruleweb/downloadFeedbacks";

    /*
     * Application Option Zone
     */
    public static String getApplicationOptionMenuOptionPanelText() {
        return APPLICATION_OPTION_MENU_OPTION_PANEL_TEXT;
    }
    /**
     * These are option menu labels. The sync entry's getter and constant keep the spelling
     * Syncronize, so code must use that exact spelling to reach them.
     */
    private static final String APPLICATION_OPTION_MENU_OPTION_PANEL_TEXT = "Panels";
    public static String getApplicationOptionMenuOptionGatewayText() {
        return APPLICATION_OPTION_MENU_OPTION_GATEWAY_TEXT;
    }
    private static final String APPLICATION_OPTION_MENU_OPTION_GATEWAY_TEXT = "Gateways";
    public static String getApplicationOptionMenuOptionDeviceText() {
        return APPLICATION_OPTION_MENU_OPTION_DEVICE_TEXT;
    }
    private static final String APPLICATION_OPTION_MENU_OPTION_DEVICE_TEXT = "Devices";
    public static String getApplicationOptionMenuOptionSettingsText() {
        return APPLICATION_OPTION_MENU_OPTION_SETTINGS_TEXT;
    }
    private static final String APPLICATION_OPTION_MENU_OPTION_SETTINGS_TEXT = "Settings";
    public static String getApplicationOptionMenuOptionSyncronizeText() {
        return APPLICATION_OPTION_MENU_OPTION_SYNCRONIZE_TEXT;
    }
    private static final String APPLICATION_OPTION_MENU_OPTION_SYNCRONIZE_TEXT = "Sync";

    /*
     * Syncronize Page Zone
     */
    private static final String SYNCRONIZE_PAGE_HANDSET_DEFAULT_TEXT = "Update Handsets";
    public static String getSyncronizePageHandsetDefaultText() {
        return SYNCRONIZE_PAGE_HANDSET_DEFAULT_TEXT;
    }

    /**
     * The phone and tablet labels are fixed texts. The getters return them without checking what
     * kind of device the app is running on.
     */
    private static final String SYNCRONIZE_PAGE_HANDSET_PHONE_TEXT = "Android Phone";
    public static String getSyncronizePageHandsetPhoneText() {
        return SYNCRONIZE_PAGE_HANDSET_PHONE_TEXT;
    }

    private static final String SYNCRONIZE_PAGE_HANDSET_TABLET_TEXT = "Android Tablet";
    public static String getSyncronizePageHandsetTabletText() {
        return SYNCRONIZE_PAGE_HANDSET_TABLET_TEXT;
    }

    public static final String SYNCRONIZE_PAGE_BACKUP_GATEWAY_TEXT = "Backup Gateways";
    public static String getSyncronizePageBackupGatewayText() {

        // Reads the running package name on each call and compares it with PackageNames.HTD. For
        // that package the label is Backup Configuration; for any other package it is Backup
        // Gateways, so the public constant alone does not show which text appears. If
        // GlobalApplication.getApplication() returned null, this line would throw
        // NullPointerException.
        if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.HTD))
            return SYNCRONIZE_PAGE_BACKUP_CONFIGURATION_TEXT;
        else
            return SYNCRONIZE_PAGE_BACKUP_GATEWAY_TEXT;
    }

    /**
     * This field is referenced in the method above its declaration. Declaration order restricts
     * only field initializers, not method bodies, so the reference compiles.
     */
    public static final String SYNCRONIZE_PAGE_BACKUP_CONFIGURATION_TEXT = "Backup Configuration";

    public static final String SYNCRONIZE_PAGE_RESTORE_GATEWAY_TEXT = "Restore Gateways";
    public static String getSyncronizePageRestoreGatewayText() {

        // Uses the same package test as the backup label: Restore Configuration for
        // PackageNames.HTD, Restore Gateways for every other package. Keep the two methods in step
        // if the package rule changes.
        if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.HTD))
            return SYNCRONIZE_PAGE_RESTORE_CONFIGURATION_TEXT;
        else
            return SYNCRONIZE_PAGE_RESTORE_GATEWAY_TEXT;
    }

    public static final String SYNCRONIZE_PAGE_RESTORE_CONFIGURATION_TEXT = "Restore Configuration";

    /**
     * The status texts are public fields with no getters.
     */
    public static final String STATUS_PAIRED_TEXT = "Paired";
    public static final String STATUS_NOT_PAIRED_TEXT = "Not Paired";
    public static final String STATUS_TEXT = "Status";

    /*
     * Update Server Zone
     */
    public static String getHostName() {
        // Calls equals on the constant, so a null from Utility.getLanguage() selects the host_name
        // resource instead of throwing. A language of zh returns the proxy_server resource, while
        // en, for example, returns host_name. The match is exact, so zh-CN or ZH would also fall
        // through to host_name.
        return ResourceStrings.LOCALE_CHINESE.equals(Utility.getLanguage()) ? getProxyServer() : GlobalApplication.getAppResources().getString(R.string.host_name);
    }

    public static String getProxyServer() {
        // Unlike the literal getters, this and the two neighbouring getters read the app's string
        // resources on every call. A resource id missing at runtime would make getString throw
        // Resources.NotFoundException.
        return GlobalApplication.getAppResources().getString(R.string.proxy_server);
    }

    public static String getServerName() {
        // Read from resources like the host name, but with no language switch.
        return GlobalApplication.getAppResources().getString(R.string.server_name);
    }

    /**
     * The value is a host followed by a path and has no scheme, so any URL built from it must add
     * one.
     */
    private static final String GMAIL_AUTH_HOST = "www.google.com/accounts/ClientLogin";

    public static String getGmailAuthHost() {
        return GMAIL_AUTH_HOST;
    }

    /**
     * Progress, dialog and empty-list texts are all private and reachable only through the getters
     * below.
     */
    private static final String PROGRESS_BAR_LOAD_MSG = "Initializing Application";
    private static final String PROGRESS_BAR_SYNCH_MSG = "Synchronizing";
    private static final String PROGRESS_BAR_TITLE_SYNCH_MSG = "Please Wait";
    private static final String EXIT_APP_DIALOG_MSG = "Are you sure you want to exit the Application?";
    private static final String UNASSIGNED_DEVICE_DIALOG_MSG = "It appears you have some unassigned devices. Would you like to configure them now?";
    private static final String DELETE_GATEWAY_MSG = "Are you sure you want to delete the Gateway?";
    private static final String REMOVE_DEVICE_FROM_GATEWAY_CONNECTION = "Are you sure that you want to remove this device from this channel?";
    private static final String DATE_TIME_ERROR_MSG = "Please check your date and time";
    /**
     * The backup and restore dialog texts always say Gateways, even when the sync page labels
     * switch to Configuration for PackageNames.HTD.
     */
    private static final String RESTORE_GATEWAYS_DIALOG_MSG = "Restore Gateways will replace this Handset's current Gateways configuration with the backup stored on the server. Continue?";
    private static final String BACKUP_GATEWAYS_DIALOG_MSG = "Backup Gateways will replace the stored configuration on the server with this Handset's current Gateways configuration. Continue?";
    private static final String NO_PANEL_AVAILABLE = "No panel available. Sync with a handset.";
    private static final String UNABLE_TO_OPEN_PANEL = "Unable to open panel.";
    private static final String REMOVE_GATEWAY_FROM_DEVICE_CONNECTION = "Are you sure that you want to remove this gateway connection from this device?";
    /**
     * NO_GATEWAYS_TEXT is framed with asterisks and differs in wording from NO_GATEWAYS_FOUND_TEXT
     * and NO_GATEWAYS_DEFINED_TEXT below, so the three are not interchangeable.
     */
    private static final String NO_DEVICE_TEXT = "** No Devices Added **";
    private static final String NO_GATEWAYS_TEXT = "** No Gateways Found **";

    public static String getProgressBarSynchMsg() {
        return PROGRESS_BAR_SYNCH_MSG;
    }

    public static String getProgressBarTitleSynchMsg() {
        return PROGRESS_BAR_TITLE_SYNCH_MSG;
    }

    public static String getExitAppDialogMsg() {
        return EXIT_APP_DIALOG_MSG;
    }

    public static String getUnassignedDeviceDialogMsg() {
        return UNASSIGNED_DEVICE_DIALOG_MSG;
    }

    public static String getProgressBarLoadMsg() {
        return PROGRESS_BAR_LOAD_MSG;
    }

    public static String getDeleteGatewayMsg() {
        return DELETE_GATEWAY_MSG;
    }

    public static String getRemoveDeviceFromGatewayMsg() {
        // The getter name drops the word Connection that the field name carries.
        return REMOVE_DEVICE_FROM_GATEWAY_CONNECTION;
    }

    /**
     * Returns the certificate failure text held in DATE_TIME_ERROR, not a date prompt. The
     * user-facing wording about date and time comes from getDateTimeErrorMsg.
     */
    public static String getDateTimeError() {
        return DATE_TIME_ERROR;
    }

    public static String getDateTimeErrorMsg() {
        return DATE_TIME_ERROR_MSG;
    }

    public static String getNoPanelAvailableMsg() {
        return NO_PANEL_AVAILABLE;
    }

    public static String getUnableToOpenPanelMsg() {
        return UNABLE_TO_OPEN_PANEL;
    }

    public static String getBackupGatewaysDialogMsg() {
        return BACKUP_GATEWAYS_DIALOG_MSG;
    }

    public static String getRestoreGatewaysDialogMsg() {
        return RESTORE_GATEWAYS_DIALOG_MSG;
    }

    public static String getRemoveGatewayFromDeviceMsg() {
        return REMOVE_GATEWAY_FROM_DEVICE_CONNECTION;
    }

    public static String getNoDeviceText() {
        return NO_DEVICE_TEXT;
    }

    public static String getNoGatewaysText() {
        return NO_GATEWAYS_TEXT;
    }

    private static final String NO_GATEWAYS_FOUND_TEXT = "No Gateways Found";
    private static final String NO_GATEWAYS_DEFINED_TEXT = "No Gateways";
    private static final String ONE_GATEWAY_DEFINED_TEXT = "1 Gateway";
    /**
     * This is a format pattern. String.format(getManyGatewaysDefinedText(), 3) gives 3 Gateways,
     * and a non-integer argument makes String.format throw IllegalFormatConversionException. The
     * none and one texts have no specifier, so any count passed with them is ignored.
     */
    private static final String MANY_GATEWAYS_DEFINED_TEXT = "%d Gateways";
    /**
     * Takes one %s argument. String.format(SIGNED_IN_AS_TEXT, name) inserts the name, and a null
     * argument prints the text null.
     */
    public static final String SIGNED_IN_AS_TEXT = "Signed In As: %s";

    public static String getNoGatewaysDefinedText() {
        return NO_GATEWAYS_DEFINED_TEXT;
    }

    public static String getOneGatewayDefinedText() {
        return ONE_GATEWAY_DEFINED_TEXT;
    }

    public static String getManyGatewaysDefinedText() {
        return MANY_GATEWAYS_DEFINED_TEXT;
    }

    public static String getNoGatewaysFoundText() {
        return NO_GATEWAYS_FOUND_TEXT;
    }

    private static final String DEVICE_BARNES_NOBLE_NAME = "Barnes&Noble";
    public static String getDeviceBarnesNobleName() {
        return DEVICE_BARNES_NOBLE_NAME;
    }
    /**
     * For the same device, the Name getter returns a maker text and the Model getter returns a
     * separate model text, so the two are different strings.
     */
    public static String getDeviceKindleFireName() {
        return DEVICE_KINDLE_FIRE_NAME;
    }
    private static final String DEVICE_KINDLE_FIRE_NAME = "Amazon";
    public static String getDeviceKindleFireModel() {
        return DEVICE_KINDLE_FIRE_MODEL;
    }
    private static final String DEVICE_KINDLE_FIRE_MODEL = "Kindle Fire";

    public static final String URL_SCHEME_APP_PATH = "irule://www.vendor.example";
    public static final String VALIDATION_REQUIRED = "Validation required";
    private static final String ADD_GATEWAY_LABEL_PROTOCOL = "Protocol";

    public static String getAddGatewayLabelProtocol() {
        return ADD_GATEWAY_LABEL_PROTOCOL;
    }

    public static final double TABLET_SIZE = 7.3;

    /**
     * These image state names are capitalised values; any equals match against them must use the
     * same case.
     */
    public static final String IMAGE_STATE_DEFAULT = "Default";
    public static final String IMAGE_STATE_SELECTED = "Selected";
    public static final String IMAGE_STATE_PRESSED = "Pressed";

    /**
     * A two-letter language code with no region, matched exactly by getHostName.
     */
    public static final String LOCALE_CHINESE = "zh";

    public static String getVersion() {
        Context context = GlobalApplication.getApplication();
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        // Starts empty so that a NameNotFoundException, which is caught and ignored below, yields
        // an empty string instead of an error.
        String version = "";
        try {
            // Looks up the app's own package with flags 0, so no extra package data is requested.
            info = manager.getPackageInfo(context.getPackageName(), 0);
            // Puts the name first and the code in parentheses after it. For example, versionName
            // 3.2.1 with versionCode 45 gives 3.2.1 (45). A null versionName would appear as the
            // text null.
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
        }

        return (version);
    }

    /**
     * The pairing button texts are public fields with no getters.
     */
    public static final String BUTTON_TAP_TO_PAIR = "Tap to pair";
    public static final String BUTTON_TAP_TO_REPAIR_CONNECTION = "Tap to repair connection";

    public static final String OC_CONNECT_CONFIG_URL = "Config URL";
    public static final String OC_CONNECT_ID = "OC Connect ID";
    public static final String OC_CONNECT_IP = "OC Connect IP";
    public static final String BUTTON_AUTHORIZE = "Authorize";
    public static final String BUTTON_REVOKE_ACCESS = "Revoke Access";
    public static final String OC_CONNECT_PAIR_WITH_OC_CONNECT_TITLE = "Pair with OC Connect";
    public static final String OC_CONNECT_ALREADY_PAIRED_TITLE = "Already Paired! Tap for options";
    /**
     * The leading and trailing spaces are part of this title.
     */
    public static final String OC_CONNECT_SYNC_BEFORE_PAIRING_TITLE = " Please sync with account before pairing ";
    public static final String OC_CONNECT_CANNOT_LOCATE = "Cannot locate OC Connect on local network";

    /**
     * The hint text asks for 4 digits but is only a string, so it enforces nothing about the input
     * length.
     */
    public static String getPinCodeHint() {
        return PIN_CODE_HINT;
    }

    private static final String PIN_CODE_HINT = "Enter 4 digit code";

    /**
     * Both hardware-lock getters omit the ADD_GATEWAY_ prefix of the fields they return, and both
     * fields are also public.
     */
    public static String getHardwareLockAlertTitle() {
        return ADD_GATEWAY_HARDWARE_LOCK_ALERT_TITLE;
    }

    public static final String ADD_GATEWAY_HARDWARE_LOCK_ALERT_TITLE = "Unsupported Hardware";

    public static String getHardwareLockAlertMessage() {
        return ADD_GATEWAY_HARDWARE_LOCK_ALERT_MESSAGE;
    }

    public static final String ADD_GATEWAY_HARDWARE_LOCK_ALERT_MESSAGE = "Please delete this gateway and contact support@vendor.example for assistance.";
}
