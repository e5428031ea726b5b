/*
 * Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android.Crashlytics). Nothing is
 * reported: the kit is only handed to Fabric.with, which starts nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
