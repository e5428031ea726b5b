/*
 * Shows a UrlElement's address in a WebView with JavaScript on and caching off, placed by grid
 * position and scale. A java.util.Timer can reload the page every refreshPeriod seconds. Each
 * reload tick is posted to the view, rebinds the shared url and urlElement fields to that view's
 * own view and element, and then reloads. onSetVariable reruns only the step that matches the
 * changed field: size, address and scale, refresh timer or background.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.data.panel.UrlElement;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.PageElementViewContainer;

import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class UrlElementProcessor extends ElementProcessor {

    private UrlElement urlElement;
    private Timer timer;
    /**
     * Keeps at most one refresh timer per WebView, so rescheduling a view cancels its old timer.
     * Weak keys let an entry disappear once its view is no longer referenced.
     */
    private final Map<WebView, Timer> timers = new WeakHashMap<WebView, Timer>();
    /**
     * The WebView currently being worked on. It is rebound by each call and by each refresh tick.
     */
    WebView url;

    UrlElementProcessor() {
        super(UrlElement.class);
    }

    @Override
    public PageElementViewContainer getViewContainer(Object element, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
        if (!UrlElement.class.isInstance(element)) {
            throw new IllegalArgumentException("Processor can only process instances of " + UrlElement.class.toString());
        }
        urlElement = (UrlElement) element;

        // No view is built for an element without an address, so callers get null instead of a
        // container.
        if(urlElement.getAddress() == null){
            return null;
        }

        url  = new NonLeakingWebView(context);
        create_webview(horizontalScale, verticalScale, alignWithinMenu);
        update_background();
        update_webview_url();
        refresh_webview();

        return new PageElementViewContainer(url, element, horizontalScale, verticalScale, alignWithinMenu);
    }

    private void create_webview(float horizontalScale, float verticalScale, boolean alignWithinMenu){
        update_webview_size(horizontalScale, verticalScale, alignWithinMenu);

        url.getSettings().setJavaScriptEnabled(true);
        // Clearing the cache and history and using LOAD_NO_CACHE makes each load fetch the page
        // again.
        url.clearCache(true);
        url.clearHistory();

        WebSettings settings = url.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);

        url.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                SimpleGestureFilter.isModuleTouched = true;
                view.requestFocus();
                return false;
            }
        });
    }

    private void update_webview_size(float horizontalScale, float verticalScale, boolean alignWithinMenu){

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams((int) (urlElement.getWidth() * horizontalScale), (int) (urlElement.getHeight() * verticalScale));
        layout.leftMargin = (int) (urlElement.getColumn() * horizontalScale);
        layout.topMargin = (int) (urlElement.getRow() * verticalScale);
        if (alignWithinMenu) {
            layout.topMargin += Utility.getTopMargin();
        }
        url.setLayoutParams(layout);
    }

    /**
     * Also runs from the refresh timer through a post to the element's own view, so it always
     * executes on the WebView's thread.
     */
    final void update_webview_url(){

        String urlstring = urlElement.getAddress();

        if(urlstring!=null){

            urlstring = urlstring.startsWith("http://")  		||
                    urlstring.startsWith("https://") 	||
                    urlstring.startsWith("file:///") 	?
                    urlstring : "http://" + urlstring;

            // A malformed address is only printed, so the view keeps its previous page and client.
            try {
                URL rootUrl = new URL(urlstring);
                url.setWebViewClient(new WebClient(rootUrl));
                url.loadUrl(rootUrl.toString());
                update_webview_scale();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void update_webview_scale() {
        if(urlElement.isScaleToFit()){
            // An initial scale of 1 together with overview mode makes the page zoom out to fit the
            // view's width.
            url.setInitialScale(1);
            url.getSettings().setLoadWithOverviewMode(true);
        }
        else{
            url.getSettings().setLoadWithOverviewMode(false);
            // An initial scale of 0 leaves the WebView's default zoom.
            url.setInitialScale(0);
        }
    }

    private void refresh_webview(){

        timer = new Timer();
        // Registering the new timer returns any earlier timer for this view, which is then
        // cancelled so only one refresh runs per view.
        Timer previous = timers.put(url, timer);
        if (previous != null) {
            previous.cancel();
        }
        double refreshPeriod = urlElement.getRefreshPeriod();
        // Seconds are converted to whole milliseconds by truncation. For example, 2.5 gives 2500
        // ms as both the first delay and the period, while 0.0004 gives 0, so no refresh is
        // scheduled.
        int millis_delay = (int) (1000d * refreshPeriod);

        // The processor is shared, so the timer keeps this element's view and element
        final WebView view = url;
        final UrlElement element = urlElement;
        // Timer rejects a non-positive period
        if(refreshPeriod>=0 && millis_delay>0){
            timer.schedule(new TimerTask(){
                public void run(){
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // The tick runs on the timer's thread, so it posts to the view. There
                            // it restores the captured view and element before the reload reads
                            // the shared fields.
                            url = view;
                            urlElement = element;
                            update_webview_url();
                        }
                    });
                }
            }, millis_delay, millis_delay);
        } else {
            // With no valid period the new timer is cancelled right away, and the previous one was
            // already cancelled above.
            timer.cancel();
        }
    }
    private void update_background(){
        // The background colour string goes through Utility.argbStringToColorInt to become the
        // WebView's background colour.
        String bg = urlElement.getBackgroundColor();
        url.setBackgroundColor(Utility.argbStringToColorInt(bg));
    }

    @Override
    public void onSetVariable(PageElementViewContainer container, String fieldName, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
        Object value = container.getElement();
        if (UrlElement.class.isInstance(value)){
            urlElement = UrlElement.class.cast(value);
            url = (WebView) container.getView();

            // The shared fields are rebound to the container's view and element before any update,
            // because the helpers read them. A refreshPeriod change replaces the view's timer, and
            // unlisted fields are ignored.
            if(fieldName.equals("row")||fieldName.equals("column")||
                    fieldName.equals("width")||fieldName.equals("height"))
                update_webview_size(horizontalScale, verticalScale, alignWithinMenu);

            else if (fieldName.equals("address")||fieldName.equals("scaleToFit"))
                update_webview_url();

            else if (fieldName.equals("refreshPeriod"))
                refresh_webview();

            else if (fieldName.equals("backgroundColor"))
                update_background();
        }
    }
}
