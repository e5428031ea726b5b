package com.lanrozo.modules;

import static com.lanrozo.modules.ModuleWebClientTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.IruleActivity;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.modules.ModuleElement;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The thermostat and light module pages on gateways that take requests (the thermostat cloud, the
 * light bridge) send them in GatewayService's map form, as module.js builds them, and the gateway
 * sends them on as it builds them; the cloud's answer comes back to the thermostat page through the
 * conductor page. The test's peer on 127.0.0.1:8180 (thermostat_cloud_url) plays cloud and bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleRequestsTest {
    /**
     * The cloud's answer to a locations request: one location, id 11, holding device 2101, the id
     * used later for the setpoint.
     */
    private static final String LOCATIONS = "[{\"locationID\":11,\"name\":\"Home\",\"devices\":[{\"deviceID\":2101}]}]";
    /**
     * Pairs of file name and content, written in start before anything reads them. The bridge
     * gateway carries the user name that getInfo later reports. Devices 21 and 22 are the
     * recipients of the thermostat's and the switch's commands, and the switch's id 3 is its
     * light.
     */
    private static final String[][] FILES = {
            { "gateways.xml", "<Gateways><GatewayType name=\"Honeywell TCC\" fixed=\"false\"><Gateway name=\"Home\""
                    + " connectionDelay=\"0\"/></GatewayType><GatewayType name=\"Philips Hue\" fixed=\"false\">"
                    + "<Gateway name=\"Bridge\" ipAddress=\"127.0.0.1\" connectionDelay=\"0\" username=\"appuser1\"/>"
                    + "</GatewayType></Gateways>" },
            { "devices.xml", "<Devices>" + device(21, "Honeywell TCC", "Home") + device(22, "Philips Hue", "Bridge") + "</Devices>" },
            { "feedbacks.xml", "<Feedbacks/>" },
            { "panel9.xml", "<Panel id=\"9\" name=\"Hall\"><PortraitPages><Page name=\"Main\" enable_gestures=\"true\""
                    + " enable_motions=\"false\" entrance=\"none\" is_home=\"true\" number_of_columns=\"2\" number_of_rows=\"1\">"
                    + "<ThermostatModule name=\"Heat\" vendor=\"Honeywell\" column=\"0\" row=\"0\" width=\"1\" height=\"1\">"
                    + "<Command name=\"t\"><Code name=\"T\" type=\"Network Codes\"/><Recipient id=\"21\" name=\"Cloud\"/></Command>"
                    + "</ThermostatModule><SwitchModule name=\"Lamp\" vendor=\"Philips\" column=\"1\" row=\"0\" width=\"1\""
                    + " height=\"1\"><id>3</id><Command name=\"l\"><Code name=\"L\" type=\"Network Codes\"/>"
                    + "<Recipient id=\"22\" name=\"Bridge\"/></Command></SwitchModule></Page></PortraitPages><LandscapePages/>"
                    + "<Gestures/><Entrances/></Panel>" } };

    private HttpServer peer;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    private LinearLayout screen;
    private ModuleElement thermostat;
    private ModuleElement lamp;

    /**
     * Builds a device whose path has four data elements: the gateway type, the gateway name, the
     * type again and 0.
     */
    private static String device(int id, String type, String gateway) {
        return "<Device id=\"" + id + "\" name=\"" + gateway + "\"><Path><DataElement id=\"0\" name=\"" + type + "\"/>"
                + "<DataElement id=\"0\" name=\"" + gateway + "\"/><DataElement id=\"0\" name=\"" + type + "\"/>"
                + "<DataElement id=\"0\" name=\"0\"/></Path></Device>";
    }

    @Before
    public void start() throws Exception {
        // Uses a fixed port rather than 0, because the cloud is reached at this host and port and
        // the bridge is pointed here too.
        peer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8180), 0);
        peer.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only a path ending in /locations gets the location list; every other request gets an
            // empty JSON object.
            byte[] answer = (exchange.getRequestURI().getPath().endsWith("/locations") ? LOCATIONS : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            // A missing Authorization header comes back as null and shows in the record as the
            // text null.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
        });
        peer.start();

        // External storage is marked mounted before the FileManager is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GlobalApplication.fileManager = new FileManager();
        GlobalApplication.dataManager = new DataManager(GlobalApplication.fileManager);
        for (String[] file : FILES) {
            // Each file is written and its stream closed before the data manager parses
            // gateways.xml.
            try (OutputStream out = GlobalApplication.fileManager.getFileStreamtoWrite(file[0])) {
                out.write(file[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        GlobalApplication.gatewayManager = (Gateways) GlobalApplication.dataManager
                .getDataObjectModelById(null, Gateways.class, "gateways.xml");
        // the bridge's port is fixed at 80; the test's bridge listens elsewhere
        GlobalApplication.gatewayManager.getGateway(Gateways.PHILIPS_HUE, "Bridge").setPort(8180);
        // Only the bridge gateway is connected here.
        GlobalApplication.gatewayManager.getGateway(Gateways.PHILIPS_HUE, "Bridge").connect();

        // the panel screen, whose user signed in to the cloud before (the token the app keeps)
        IruleActivity activity = Robolectric.buildActivity(IruleActivity.class).setup().get();
        StartApplicationLaunch.context = activity;
        // Stores an access token under the key for the gateway named Home, so the cloud requests
        // below carry it as Bearer T0KEN.
        StoredCredential.getDefaultDataStore(new FileDataStoreFactory(new File(activity.getFilesDir(), "OAuthCredentials")))
                .set("HoneywellTCCHome", new StoredCredential().setAccessToken("T0KEN"));
        screen = new LinearLayout(activity);
        activity.setContentView(screen);

        GlobalApplication.loadPanel(9L);
        // Picks the two modules out of the page by name: Heat is the thermostat, and any other
        // module element, here Lamp, becomes lamp.
        for (PageElement element : GlobalApplication.getPanel(9L).getPortraitPage(0).getPageElements()) {
            if (element instanceof ModuleElement) {
                if ("Heat".equals(element.getName())) thermostat = (ModuleElement) element;
                else lamp = (ModuleElement) element;
            }
        }
        ModuleRepository.get().load(GlobalApplication.getPanels().values());
        startCommandExecutor();
    }

    @After
    public void stop() throws InterruptedException {
        ModuleRepository.get().load(Collections.emptyList());
        stopCommandExecutor();
        GlobalApplication.gatewayManager.getGateway(Gateways.PHILIPS_HUE, "Bridge").disconnect();
        peer.stop(0);
    }

    /** Starts the app's command executor and waits for its handler. */
    public static void startCommandExecutor() throws InterruptedException {
        GlobalApplication.getApplication().submitCommandExecutor();
        // Polls up to 250 times at 20 ms, about 5 seconds, until the executor thread has made its
        // handler. It returns even if no handler appears.
        for (int i = 0; i < 250 && GlobalApplication.getApplication().getCommandHandler() == null; i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Ends the command executor's looper. Its thread goes back to the app's shared pool, where
     * Looper.prepare refuses the next test's executor while the thread still holds the quit looper
     * (Robolectric quits it after each test too), so the thread lets go of it first.
     */
    public static void stopCommandExecutor() throws InterruptedException {
        Handler handler = GlobalApplication.getApplication().getCommandHandler();
        CountDownLatch released = new CountDownLatch(1);
        // The task runs on the executor's own thread, so the thread-local looper it removes is
        // that thread's.
        handler.post(() -> {
            ReflectionHelpers.<ThreadLocal<?>>getStaticField(Looper.class, "sThreadLocal").remove();
            released.countDown();
        });
        // Waits up to 5 seconds for the release. quitSafely still runs the already-posted task
        // before the looper ends.
        released.await(5, TimeUnit.SECONDS);
        handler.getLooper().quitSafely();
    }

    /** Waits for the page's last answer to hold the given text; returns it. */
    private static String answer(JavascriptModuleViewContainer container, String text) throws InterruptedException {
        // The URL starts empty so the loop runs at least once. After 500 rounds, about 10 seconds,
        // the last URL is returned even without the text.
        String url = "";
        for (int i = 0; i < 500 && !url.contains(text); i++) {
            Thread.sleep(20);
            // Answers reach the web view through the main looper, so the looper is idled before
            // each read.
            shadowOf(Looper.getMainLooper()).idle();
            url = shadowOf((WebView) container.getView()).getLastLoadedUrl();
        }
        return url;
    }

    @Test
    public void thermostatPageListsTheAccountsThermostatsAndSetsTheChosenOne() throws Exception {
        // The conductor page is keyed by device 21, the thermostat module's recipient.
        JavascriptModuleViewContainer conductor = ModuleRepository.get().getConductor("21");
        JavascriptModuleViewContainer page = ModuleRepository.get().getModule(thermostat);
        // as the conductor page and the thermostat page start
        call(screen, conductor, "gateway", "registerForFeedback", "1", "{}");
        call(screen, page, "gateway", "registerReceiveCallback", "2", "{}");
        assertTrue(call(screen, page, "gateway", "getInfo", "3", "{}").contains("\"gatewayType\":\"Honeywell TCC\""));

        // the page's request once the cloud has named the account's user (1)
        call(screen, page, "gateway", "sendToDevice", "4",
                "{\"data\":\"locations\",\"method\":\"GET\",\"extraParams\":{\"userId\":\"1\",\"allData\":\"true\"}}");
        // For a GET, extraParams become the query string in the given order and the stored token
        // becomes the Bearer header. The body is empty, so the record ends in a space.
        assertEquals("GET /WebAPI/api/locations?userId=1&allData=true Bearer T0KEN ", requests.poll(10, TimeUnit.SECONDS));

        // the conductor page hands the cloud's answer to its modules' pages
        String feedback = answer(conductor, ".fireCallback(\"1\", \"event\", {\"data\":");
        // Cuts from the data key up to the call's closing parenthesis, keeping the event object's
        // final brace. For example, ...{"data":[...]}) yields "data":[...]}, whose brace closes
        // the params object after moduleId.
        call(screen, conductor, "gateway", "sendToModules", "5", "{\"moduleId\":\"" + thermostat.getModuleId() + "\","
                + feedback.substring(feedback.indexOf("\"data\":"), feedback.lastIndexOf(')')));
        String event = answer(page, ".fireCallback(\"2\", \"event\", ");
        StringBuilder text = new StringBuilder();
        // The event's data is an array of byte values, and turning each into a char rebuilds the
        // cloud's ASCII answer text.
        for (JsonElement b : JsonParser.parseString(event.substring(event.indexOf('{'), event.lastIndexOf(')')))
                .getAsJsonObject().getAsJsonArray("data")) {
            text.append((char) b.getAsInt());
        }
        assertEquals(LOCATIONS, text.toString());

        // a new setpoint for the thermostat chosen from the list
        call(screen, page, "gateway", "sendToDevice", "6",
                "{\"data\":\"devices/thermostats/2101\",\"method\":\"PUT\",\"extraParams\":{\"heatSetpoint\":21.5}}");
        // For a PUT, extraParams become the JSON body and the path gets no query.
        assertEquals("PUT /WebAPI/api/devices/thermostats/2101 Bearer T0KEN {\"heatSetpoint\":21.5}",
                requests.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void lightModuleSwitchesItsLightOnTheBridge() throws Exception {
        JavascriptModuleViewContainer page = ModuleRepository.get().getModule(lamp);
        // what the page builds the request from: its light and its bridge's user
        assertTrue(call(screen, page, "config", "getModuleConfig", "1", "{}").contains("\"id\":\"3\""));
        assertTrue(call(screen, page, "gateway", "getInfo", "2", "{}").contains("\"username\":\"appuser1\""));

        // The data holds the path and, after '?', the escaped JSON body that the gateway sends as
        // the request body.
        call(screen, page, "gateway", "sendToDevice", "3", "{\"data\":\"api/appuser1/lights/3/state?{\\\"on\\\":true}\",\"method\":\"PUT\"}");
        // No Authorization header reaches the bridge, so null is recorded in its place.
        assertEquals("PUT /api/appuser1/lights/3/state null {\"on\":true}", requests.poll(10, TimeUnit.SECONDS));
    }
}
