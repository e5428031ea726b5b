/*
 * Installs the sample data files, loads every panel and takes the SwitchModule and IntegraModule
 * from panel 7's first portrait page. It then loads the module pages into ModuleRepository and
 * puts an activity's LinearLayout on screen. The static call helper, also used by
 * ModuleRequestsTest, attaches a page's WebView to that layout, hands a module-service URL to its
 * WebViewClient and idles the main looper so the reply is loaded. Tests check the reply URL for a
 * config call, for a module's send reaching its conductor page, and for storage items against the
 * module's stored profile.
 */
package com.lanrozo.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.DataFilesRoundTripTest;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.modules.IntegraModule;
import com.lanrozo.data.panel.modules.SwitchModule;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A module page calls the app's services by loading module-service:// URLs in its web view; the
 * module's web client hands each call to the named service, and the answer comes back to the page
 * as a javascript: call with the same callback id.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleWebClientTest {
    private SwitchModule lamp;
    private IntegraModule amp;
    private LinearLayout screen;

    @Before
    public void loadModules() throws Exception {
        // the app keeps its files on external storage when it is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DataFilesRoundTripTest.installSamples();
        GlobalApplication.loadPanels();
        for (PageElement element : GlobalApplication.getPanel(7L).getPortraitPage(0).getPageElements()) {
            // When a page holds several modules of one type, the last one found is kept.
            if (element instanceof SwitchModule) lamp = (SwitchModule) element;
            if (element instanceof IntegraModule) amp = (IntegraModule) element;
        }
        ModuleRepository.get().load(GlobalApplication.getPanels().values());
        // answers reach a page once its view is on screen
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new LinearLayout(activity);
        activity.setContentView(screen);
    }

    /** Loads a service call into the container's page, as bridge.js does; returns the page's last answer. */
    static String call(LinearLayout screen, JavascriptModuleViewContainer container, String service, String action, String callback, String params) {
        WebView view = (WebView) container.getView();
        // The view is attached only once, since adding a view that already has a parent throws.
        if (view.getParent() == null) {
            screen.addView(view);
        }
        String url = "module-service://" + service + "/" + action + "?callback=" + callback + "&params=" + Uri.encode(params);
        // The client must claim the URL by returning true, so the page does not navigate to it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        // The reply is loaded via the main looper, so idling runs it before the last loaded URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void configCallIsAnsweredOnThePage() {
        JavascriptModuleViewContainer container = ModuleRepository.get().getModule(amp);
        WebView view = (WebView) container.getView();
        // Before any call, the last loaded URL is the module's own page from the app assets.
        assertEquals("file:///android_asset/modules/Integra.html", shadowOf(view).getLastLoadedUrl());

        String reply = call(screen, container, "config", "getModuleConfig", "7", "{}");

        assertTrue(reply, reply.startsWith("javascript:"));
        assertTrue(reply, reply.contains(".fireCallback(\"7\", \"success\", {"));
        assertTrue(reply, reply.contains("\"vendor\":\"Integra\""));
        // An ordinary http URL is not claimed, so the web view loads it itself.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/page.html"));
    }

    @Test
    public void moduleSendReachesItsConductorPage() {
        JavascriptModuleViewContainer conductor = ModuleRepository.get().getConductor(lamp.getDeviceId());
        // The conductor is found by the lamp's device id and registers for feedback before the
        // module sends.
        call(screen, conductor, "gateway", "registerForFeedback", "1", "{}");

        // The data [79,78] is a list of byte values. The module gets an ack with its callback id,
        // and the bytes reach the conductor as an event from MODULE.
        String ack = call(screen, ModuleRepository.get().getModule(lamp), "gateway", "send", "2", "{\"data\":[79,78]}");
        assertTrue(ack, ack.contains(".fireAck(\"2\")"));

        String event = shadowOf((WebView) conductor.getView()).getLastLoadedUrl();
        assertTrue(event, event.contains(".fireCallback(\"1\", \"event\", {"));
        assertTrue(event, event.contains("\"from\":\"MODULE\""));
        assertTrue(event, event.contains("\"data\":[79"));
    }

    @Test
    public void storedValuesAreTheHtdProfileAndARestoreReplacesThem() {
        JavascriptModuleViewContainer container = ModuleRepository.get().getModule(amp);
        // The storage service keeps the module's items in its HTD profile, so setItem's key and
        // value show up there as a JSON object.
        StorageService storage = (StorageService) container.getService("storage");
        call(screen, container, "storage", "setItem", "3", "{\"key\":\"zone\",\"value\":\"Kitchen\"}");
        assertEquals("{\"zone\":\"Kitchen\"}", storage.getHTDProfile(amp, true));

        // The restored profile replaces the stored one as a whole: zone becomes Hall and source is
        // added.
        assertTrue(storage.saveRestoredHTDProfile("{\"zone\":\"Hall\",\"source\":\"2\"}", amp, true));
        String reply = call(screen, container, "storage", "getItem", "4", "{\"key\":\"zone\"}");
        assertTrue(reply, reply.contains(".fireCallback(\"4\", \"success\", {"));
        assertTrue(reply, reply.contains("\"value\":\"Hall\""));
        reply = call(screen, container, "storage", "getItem", "5", "{\"key\":\"volume\"}");
        // A key absent from the restored profile gets a failure reply whose object starts with
        // 102.
        assertTrue(reply, reply.contains(".fireCallback(\"5\", \"failure\", {\"102\""));
    }
}
