/*
 * Builds a two-element page from inline XML, makes a WebView for each URL element through one
 * ElementFactory, and after 400 ms checks that each view last loaded its own element's address.
 */
package com.lanrozo.view.elements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * URL elements with a refresh period reload their own address on a timer, each in its own view,
 * although one shared processor builds them all.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlElementProcessorTest {

    @Test
    public void eachUrlElementReloadsItsOwnAddress() throws Exception {
        GlobalApplication.dataManager = new DataManager(new FileManager());
        Page page = (Page) GlobalApplication.dataManager.getObjectModelFromStream(
                "<Page name=\"Web\" enable_gestures=\"true\" enable_motions=\"false\" entrance=\"none\" is_home=\"false\""
                        + " number_of_columns=\"2\" number_of_rows=\"2\">"
                        + "<URL name=\"Weather\" address=\"127.0.0.1/weather\" scaleToFit=\"true\" refreshPeriod=\"0.1\" cornerRadius=\"0\" column=\"0\" row=\"0\" width=\"1\" height=\"1\"/>"
                        + "<URL name=\"Cam\" address=\"http://127.0.0.1/cam\" scaleToFit=\"false\" refreshPeriod=\"0.1\" cornerRadius=\"0\" column=\"1\" row=\"0\" width=\"1\" height=\"1\"/>"
                        + "</Page>", Page.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        activity.setContentView(screen);
        // One factory builds both views, so any mix-up of addresses between elements would show in
        // the assertions.
        ElementFactory factory = new ElementFactory(activity, 100, 100, false);
        List<WebView> views = new ArrayList<WebView>();
        for (PageElement element : page.getPageElements()) {
            WebView view = (WebView) factory.getElementView(element).getView();
            screen.addView(view);
            // Loading about:blank first means that any address later reported as the last loaded
            // URL came from the refresh.
            view.loadUrl("about:blank");
            views.add(view);
        }

        // 400 ms spans several 0.1 s periods; idling the main looper then lets queued work run
        // before the check.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://127.0.0.1/weather", shadowOf(views.get(0)).getLastLoadedUrl());
        assertEquals("http://127.0.0.1/cam", shadowOf(views.get(1)).getLastLoadedUrl());
    }
}
