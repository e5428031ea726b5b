/*
 * Shows the send-result animation in the command status image and, outside full-screen mode, in
 * the IR status menu item, once onSendStatus posts it to the view's thread. The image's current
 * drawable must be an AnimationDrawable.
 */
package com.lanrozo.activity;

import android.annotation.TargetApi;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;

import com.lanrozo.utils.Utility;

class SendStatusIconRunnable implements Runnable {
    final NotificationHandler notificationHandler;
    final int resourceId;

    SendStatusIconRunnable(NotificationHandler notificationHandler, int statusIcon) {
        this.notificationHandler = notificationHandler;
        resourceId = statusIcon;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void run() {
        notificationHandler.commandStatusImage.setImageResource(resourceId);
        AnimationDrawable mAnimation = (AnimationDrawable) notificationHandler.commandStatusImage.getDrawable();
        mAnimation.start();
        // An AnimationDrawable is itself a Runnable, so posting it queues a frame step on the
        // view's thread after start().
        notificationHandler.commandStatusImage.post(mAnimation);
        if (notificationHandler.menu != null) {
            if (!SettingsPage.FULL_SCREEN_MODE) {
                MenuItem menuItem = notificationHandler.menu.findItem(R.id.action_ir_status);
                menuItem.setVisible(true);
                // The image is sized to 32 dp square before it becomes the menu item's action
                // view.
                notificationHandler.commandStatusImage.getLayoutParams().width = Utility.dp2px(32);
                notificationHandler.commandStatusImage.getLayoutParams().height = Utility.dp2px(32);
                try {
                    menuItem.setIcon(resourceId);
                    menuItem.setActionView(notificationHandler.commandStatusImage);
                } catch (NoSuchMethodError ignored) {
                    // Older platforms without action views: show the icon briefly, then clear it
                    menuItem.setIcon(resourceId);
                    // Where action views are missing, the icon is shown alone and cleared 50 ms
                    // later by the shared hide runnable.
                    new Handler().postDelayed(notificationHandler.hideSendStatusIcon, 50);
                }
            }
        }

    }
}
