/*
 * Listens on an AbsListView and, as soon as a finger starts dragging it, closes the soft keyboard
 * of the view focused in the given activity.
 */
package com.lanrozo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

/**
 * Hides the soft keyboard when the user starts scrolling a list of input fields.
 */
public class CustomScrollListener implements AbsListView.OnScrollListener {
    private final Activity activity;

    public CustomScrollListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the touch-drag state acts; flings and the return to idle leave the keyboard alone,
        // and with no focused view there is nothing to hide.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            View focused = activity.getCurrentFocus();
            if (focused != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                focused.clearFocus();
            }
        }
    }

    /**
     * Scroll positions are not needed; only state changes matter here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
