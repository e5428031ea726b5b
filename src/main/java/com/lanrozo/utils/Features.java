package com.lanrozo.utils;

/**
 * Build switches for the parts of the application a build offers.
 */
public class Features {
    /** Exit entry in the options menu. */
    public static final boolean EXIT_MENU = true;
    /** Sign-in with a Google account beside the panel server's own login. */
    public static final boolean GOOGLE_LOGIN = true;
    /** Relay box: pairing and relayed gateway connections. */
    public static final boolean MINION = true;
    /** Login screen with a choice of sign-in methods instead of the settings screen. */
    public static final boolean NEW_LOGIN_SCREEN = true;
    /** Inactivity timeout. */
    public static final boolean TIMEOUT = true;
    /** Company details in the settings; this build has none to show. */
    public static final boolean WHITE_LABEL = false;
}
