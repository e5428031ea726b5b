package com.lanrozo.view.containers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrozo.data.panel.FeedbackElement;
import com.lanrozo.data.panel.TextFeedback;
import com.lanrozo.data.panel.VolumeFeedback;

import java.util.Collection;
import java.util.Date;

/**
 * Holds the views of a text or volume feedback and shows each value that arrives for it. A
 * positive display time makes the feedback hideable: NotificationHandler hides it once the display
 * time has passed since the last value.
 */
public class FeedBackViewContainer extends PageElementViewContainer {
    private static final String LOG_TAG = FeedBackViewContainer.class.getSimpleName();

    private final FeedbackElement feedback;
    private final TextView textView;
    private final ProgressBar progressBar;
    /**
     * Display time in milliseconds; 0 or less keeps the feedback shown.
     */
    private long hideAfter;
    private long lastDisplayedTime = 0;

    public FeedBackViewContainer(TextFeedback feedback, TextView textView, double displayTime, Object element,
                                 float cellWidth, float cellHeight, boolean hasActionbar) {
        super(textView, element, cellWidth, cellHeight, hasActionbar);
        this.feedback = feedback;
        this.textView = textView;
        this.progressBar = null;
        setHideAfter(displayTime);
    }

    public FeedBackViewContainer(VolumeFeedback feedback, LinearLayout layout, ProgressBar progressBar, TextView textView,
                                 double displayTime, Object element, float cellWidth, float cellHeight, boolean hasActionbar) {
        super(layout, element, cellWidth, cellHeight, hasActionbar);
        this.feedback = feedback;
        this.textView = textView;
        this.progressBar = progressBar;
        setHideAfter(displayTime);
    }

    public Collection<Long> getDeviceFeedbacksId() {
        return feedback.getDeviceFeedbacksId();
    }

    public Collection<String> getDeviceFeedbacksName() {
        return feedback.getDeviceFeedbacksNames();
    }

    /**
     * Shows the text and restarts the display time.
     */
    public void updateTextFeedback(String text) {
        textView.setText(text);
        show();
    }

    /**
     * Shows the value on the bar (0 to 100) and the text beside it, and restarts the display time.
     */
    public void updateVolumeFeedback(int value, String text) {
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
        if (textView != null) {
            textView.setText(text);
        }
        show();
    }

    private void show() {
        lastDisplayedTime = new Date().getTime();
        view.setVisibility(View.VISIBLE);
    }

    public void hideFeedback() {
        view.setVisibility(View.INVISIBLE);
    }

    public boolean isHideable() {
        return hideAfter > 0;
    }

    public long getLastDisplayedTime() {
        return lastDisplayedTime;
    }

    public long getHideAfter() {
        return hideAfter;
    }

    /**
     * @param displayTime seconds, e.g. 2.5 hides the feedback 2500 ms after its last value
     */
    public void setHideAfter(double displayTime) {
        this.hideAfter = (long) (displayTime * 1000);
    }

    public View getLayout() {
        return view;
    }

    public TextView getTextView() {
        return textView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
