/*
 * Clears the IR status menu item's icon by setting a transparent drawable; SendStatusIconRunnable
 * posts it 50 ms after its fallback path shows the icon.
 */
package com.lanrozo.activity;

import android.view.MenuItem;

class HideSendStatusIconRunnable implements Runnable {
    final NotificationHandler notificationHandler;

    HideSendStatusIconRunnable(NotificationHandler notificationHandler) {
        this.notificationHandler = notificationHandler;
    }

    @Override
    public void run() {
        MenuItem menuItem = notificationHandler.menu.findItem(R.id.action_ir_status);
        menuItem.setIcon(R.drawable.transparent);
    }
}
