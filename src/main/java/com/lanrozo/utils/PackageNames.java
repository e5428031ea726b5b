package com.lanrozo.utils;

import com.lanrozo.activity.BuildConfig;

/**
 * Package names of the builds of this application; compared with the running package to switch
 * build-specific behaviour.
 */
public class PackageNames {
    public static final String Lanrozo = "com.lanrozo.activity";
    public static final String OnControls = BuildConfig.APPLICATION_ID;
    public static final String HTD = "com.lanrozo.htd";
    public static final String Kramer = "com.lanrozo.kramer";
    public static final String ProMotion = "com.lanrozo.promotion";
    public static final String Housekeeping_Security = "com.lanrozo.housekeeping";
}
