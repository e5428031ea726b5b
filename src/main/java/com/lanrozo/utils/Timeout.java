/*
 * Runs an inactivity timer on the main thread. start binds the activity and schedules expire,
 * restart pushes the deadline back a full period, and stop cancels it and drops the activity. When
 * it fires, expire resets the launch state, relaunches the app's launcher screen and finishes the
 * bound activity.
 */
package com.lanrozo.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.StartApplicationLaunch;

import java.lang.ref.WeakReference;

/**
 * Inactivity timer of the panel screen: when nothing touches the screen for TIMEOUT_MS, the
 * application goes back to its start as on its first start, which opens the home panel.
 */
public class Timeout {
    private static final String LOG_TAG = Timeout.class.getSimpleName();
    /**
     * 10 × 60 × 1000 = 600000 ms, which is ten minutes.
     */
    private static final long TIMEOUT_MS = 10 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is a weak reference, so a pending timer does not keep a closed activity in memory.
     */
    private WeakReference<Activity> activity;

    private final Runnable expire = new Runnable() {
        @Override
        public void run() {
            Activity a = activity != null ? activity.get() : null;
            if (a == null || a.isFinishing()) {
                return;
            }
            Log.v(LOG_TAG, "Inactivity timeout");
            // Both flags are cleared so that the relaunch behaves like a first start.
            InitApplication.appRunStatus = false;
            StartApplicationLaunch.panelId = null;
            Intent intent = a.getPackageManager().getLaunchIntentForPackage(a.getPackageName());
            if (intent != null) {
                // CLEAR_TOP removes the screens stacked above the launcher screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                a.startActivity(intent);
            }
            a.finish();
        }
    };

    public void start(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        restart();
    }

    public void stop() {
        handler.removeCallbacks(expire);
        activity = null;
    }

    public void restart() {
        handler.removeCallbacks(expire);
        // After stop(), this posts nothing until start() binds an activity again.
        if (activity != null) {
            handler.postDelayed(expire, TIMEOUT_MS);
        }
    }
}
