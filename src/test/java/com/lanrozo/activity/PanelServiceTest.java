/*
 * Runs the app's sign-in, panel sync and gateway backup and restore tasks against a separate
 * server process, and checks what they leave in the settings, the data manager, the gateway
 * manager and on disk. Class setup copies the sample data to a temporary directory, starts the
 * server on that copy and reads the server's port from its output. Each test then sends every
 * connection to that port through a default proxy selector, builds the start activity, and
 * restores the earlier selector when it ends. Tests chain tasks through run(), which waits for
 * each task and then idles the main looper, so each later step sees the state the earlier ones
 * left.
 */
package com.lanrozo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.handsets.Handsets;
import com.lanrozo.data.panel.Button;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.utils.ResourceStrings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Sign-in, sync and gateway backup through the app's own tasks against the panel web service
 * replacement (stubs/server/PanelServer.java), started on a free loopback port with a copy of its
 * sample account. The JVM's proxy setting points the app's server host, http and https, at it.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelServiceTest {
	/**
	 * Credentials of the account in the server's sample data.
	 */
	private static final String USER = "demo.user@vendor.example";
	private static final String PASSWORD = "demo";
	/**
	 * Server process and its port, shared by all tests; the port is set only from the server's
	 * listening line.
	 */
	private static Process server;
	private static int port;
	/**
	 * Temporary copy of the sample data handed to the server, so the repository copy is left as it
	 * was; it is deleted after the last test.
	 */
	private static Path data;

	private ProxySelector systemProxies;
	private InitApplication activity;

	@BeforeClass
	public static void startServer() throws Exception {
		Path source = Paths.get("stubs/server/data");
		data = Files.createTempDirectory("panelservice");
		// Files.walk lists each directory before its contents, so each directory is created
		// (Files.copy of a directory makes an empty one) before the files copied into it; the
		// source root is skipped because the temporary directory already exists.
		try (Stream<Path> files = Files.walk(source)) {
			for (Path f : (Iterable<Path>) files::iterator)
				if (!f.equals(source))
					Files.copy(f, data.resolve(source.relativize(f).toString()));
		}
		// http and https on one free port
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/server/PanelServer.java", data.toString(), "0", "0").redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("PanelServer ready"))
			if (line.startsWith("PanelServer listening on 127.0.0.1:"))
				port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
		// The output ended without the ready line, so the server exited before it could serve.
		if (line == null)
			throw new IOException("panel server did not start");
		// Keeps reading the output for the rest of the run so the server does not block on a full
		// pipe; as a daemon thread it does not keep the JVM alive.
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null)
					;
			} catch (IOException ignored) {
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Stops the server before its data directory is deleted, waiting at most ten seconds for
		// it to exit.
		server.destroy();
		server.waitFor(10, TimeUnit.SECONDS);
		try (Stream<Path> files = Files.walk(data)) {
			// Reverse path order puts each file before its parent directory, so every directory is
			// already empty when it is deleted.
			files.sorted(Collections.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	@Before
	public void startApp() {
		// Saved so restoreProxies can put the JVM-wide selector back after each test.
		systemProxies = ProxySelector.getDefault();
		// every host the app calls (its server "localhost" on 80 and 443, the sign-in's fallback) is this server
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI, whatever its host and port, maps to the one server port.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		// a device with its shared storage mounted, whose user grants the storage permission at the start
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Built and set up only after storage and permission are in place, so its startup sees
		// them; this activity is the context for every task in the test.
		activity = Robolectric.buildActivity(InitApplication.class).setup().get();
	}

	@After
	public void restoreProxies() {
		// Puts back the selector saved in startApp so the proxy does not outlive the test.
		ProxySelector.setDefault(systemProxies);
	}

	/**
	 * Starts the task and blocks up to 60 seconds for its background work (a timeout throws and
	 * fails the test), then idles the main looper so the task's main-thread completion work, such
	 * as a dialog, has run before the caller asserts.
	 */
	private static void run(AsyncTask<Object, Object, Object> task) throws Exception {
		task.execute();
		task.get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The legacy login's way: credentials saved in the settings, then Synchronize's task. */
	private void signIn(String user, String password) throws Exception {
		SettingsPage.USERNAME = user;
		SettingsPage.PASSWORD = password;
		SettingsPage.saveSettings();
		run(new AuthenticationAsynchTask(activity, activity, user, null, Synchronize.class.getName()));
	}

	@Test
	public void signInDownloadsHandsetsThenTheLicenceIsRefused() throws Exception {
		signIn(USER, PASSWORD);

		// The sync flag and the handset download stand even though the sign-in ends marked as
		// failed by the licence check.
		assertTrue(SettingsPage.HAS_SYNCED);
		// A 32-character session token, which syncPhone and the backup steps reuse.
		assertEquals(32, Synchronize.sessionToken.length());
		Handsets handsets = (Handsets) GlobalApplication.dataManager.getDataObjectModelById(null, Handsets.class, "handsets.xml");
		assertEquals(2, handsets.getHandset().size());
		assertEquals("Not Licensed", SettingsPage.settings.getLicenseType());
		assertTrue(SettingsPage.authenticationFailed);
		assertEquals(ResourceStrings.getLicenseExpiredError(), SettingsPage.errorMessage);
	}

	@Test
	public void wrongPasswordAndUnknownUserAreRefused() throws Exception {
		// The two refusals carry different messages, so each case is told apart.
		signIn(USER, "not-the-password");
		assertFalse(SettingsPage.HAS_SYNCED);
		assertEquals("Incorrect username and/or password", SettingsPage.errorMessage);

		signIn("nobody@vendor.example", PASSWORD);
		assertFalse(SettingsPage.HAS_SYNCED);
		assertEquals("Incorrect username or password, authentication failed", SettingsPage.errorMessage);
		// After both refusals no handsets model can be read.
		assertNull(GlobalApplication.dataManager.getDataObjectModelById(null, Handsets.class, "handsets.xml"));
	}

	/** Sync of handset 3 started the way Synchronize starts it, behind the refused licence check. */
	private RestAsyncTask syncPhone() throws Exception {
		signIn(USER, PASSWORD);
		Synchronize.currentHandsetId = "3";
		// Reuses the session token and auth that signIn left in Synchronize's static fields.
		RestAsyncTask sync = new RestAsyncTask(activity, USER, Synchronize.sessionToken, Synchronize.auth, "3", Synchronize.class.getName());
		run(sync);
		return sync;
	}

	@Test
	public void syncWritesPanelsDevicesCodesAndImages() throws Exception {
		RestAsyncTask sync = syncPhone();

		assertTrue(sync.success);
		// Panel 7 of the sample account is the home panel; its first portrait page holds four
		// buttons among its other elements.
		Panel home = GlobalApplication.getPanel(7L);
		assertTrue(home.getHome());
		int buttons = 0;
		for (PageElement element : home.getPortraitPages().getPage().get(0).getPageElements())
			if (element instanceof Button)
				buttons++;
		assertEquals(4, buttons);
		assertEquals("Kitchen", GlobalApplication.getPanel(8L).getName());
		// Two devices are listed, and device 5's own file holds its codes by code set and code
		// name.
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		assertEquals(2, devices.getDevice().size());
		com.lanrozo.data.device.Device tv = (com.lanrozo.data.device.Device) GlobalApplication.dataManager
				.getDataObjectModelById("5", com.lanrozo.data.device.Device.class, "device5.xml");
		assertEquals("0000 006D 0000 0022 0002 0003", tv.getCode("Hex Codes", "VOL UP").getContent());
		// Both images named in images.xml are stored in the image folder.
		assertTrue(GlobalApplication.fileManager.isFileExist("101.png", "image"));
		assertTrue(GlobalApplication.fileManager.isFileExist("201.png", "image"));
		assertTrue(SettingsPage.HARDWARE_LOCK);
	}

	@Test
	public void syncWithoutASessionFailsAtThePanels() throws Exception {
		signIn(USER, PASSWORD);
		// Drops the cookies left by signIn and passes no token or auth, so the panel request
		// carries no session.
		URLConnector.clearCookies();
		Synchronize.currentHandsetId = "3";
		RestAsyncTask sync = new RestAsyncTask(activity, USER, null, null, "3", Synchronize.class.getName());
		run(sync);

		assertFalse(sync.success);
		assertEquals("Unable to Communicate to Server", sync.errorMessage);
		// The failure ends the sync before any panel is stored, so panel 7 cannot be loaded.
		assertNull(GlobalApplication.getPanel(7L));
	}

	private static String lastDialogMessage() {
		// Message of the most recently shown alert dialog, where the backup task reports its
		// outcome.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void backupThenRestoreBringsADeletedGatewayBack() throws Exception {
		syncPhone();
		// A last flag of false asks for a restore; before any backup the server has none, and the
		// dialog says so.
		run(new BackupRestoreAsyncTask(activity, "phone", Synchronize.sessionToken, Synchronize.auth, "3", Synchronize.class.getName(), false));
		assertEquals("No gateway backups are available for restore.", lastDialogMessage());

		// Adds the gateway to the GC-100-6 type's list and saves it, so the backup holds a gateway
		// beyond the sample ones.
		for (GatewayType type : GlobalApplication.gatewayManager.getGatewayTypes())
			if (type.getName().equals(Gateways.GC_100_6))
				type.getGateways().add(Gateways.createGateway(Gateways.GC_100_6, "Den GC", "localhost", 4998, 0, null));
		GlobalApplication.gatewayManager.saveGateways();

		BackupRestoreAsyncTask backup = new BackupRestoreAsyncTask(activity, "phone", Synchronize.sessionToken, Synchronize.auth, "3", Synchronize.class.getName(), true);
		run(backup);
		assertTrue(backup.success);

		// Removed and saved, so the restore has to bring it back from the server, not from memory
		// or the stored file.
		GlobalApplication.gatewayManager.removeGateway(Gateways.GC_100_6, "Den GC");
		GlobalApplication.gatewayManager.saveGateways();
		assertNull(GlobalApplication.gatewayManager.getGateway(Gateways.GC_100_6, "Den GC"));

		BackupRestoreAsyncTask restore = new BackupRestoreAsyncTask(activity, "phone", Synchronize.sessionToken, Synchronize.auth, "3", Synchronize.class.getName(), false);
		run(restore);
		assertTrue(restore.success);
		assertNotNull(GlobalApplication.gatewayManager.getGateway(Gateways.GC_100_6, "Den GC"));
		// The restore also confirms itself through a dialog.
		assertEquals("Gateway restored successfully.", lastDialogMessage());
	}
}
