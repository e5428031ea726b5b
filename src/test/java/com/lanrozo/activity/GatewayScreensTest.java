/*
 * Tests the gateway and device screens on sample data. Before each test, openHomePanel writes the
 * panel and gateway samples to the app's cache folder, resets the start flag and the gateway data
 * manager's static instance, and then runs the splash screen through to the panel screen. Tests
 * move between screens by clicking menu items or list rows. Each time, open() takes the intent the
 * current screen started and builds that activity from it. Some tests set the screens' static
 * fields directly to reach a screen without walking the path. Results are checked in the screens'
 * lists, and saves are checked by reading gateways.xml or devices.xml back from the cache. After
 * each test, closeApp shuts the app down.
 */
package com.lanrozo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.philips.PhilipsGateway;
import com.lanrozo.utils.ResourceStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * The gateway and device screens on sample data (gateways/gateways.xml and gateways/devices.xml):
 * they open from the panel screen's options menu with their lists filled, and the gateway editor
 * saves what it edits.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayScreensTest {

	/** The home panel's files, shared with the other options menu screens' test. */
	private static final String[] PANEL_SAMPLES = { "panels.xml", "panel7.xml", "handsets.xml", "device5.xml",
			"images.xml" };
	/**
	 * The gateway test versions of these two files, copied from the gateways resource folder under
	 * their plain names; PANEL_SAMPLES has neither name, so nothing is overwritten.
	 */
	private static final String[] SAMPLES = { "gateways.xml", "devices.xml" };

	/**
	 * The app's cache folder; copy() writes to it and read() reads saved files back from it.
	 */
	private File cache;
	/**
	 * The panel screen whose options menu the tests click first.
	 */
	private StartApplicationLaunch panelScreen;

	@Before
	public void openHomePanel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		cache = OptionsMenuScreensTest.appCache();
		for (String name : PANEL_SAMPLES) {
			// Panel samples sit in this class's own resource folder and keep their names.
			copy(name, name);
		}
		for (String name : SAMPLES) {
			// Stored without the "gateways/" prefix, because the app reads them by file name from
			// the cache folder.
			copy("gateways/" + name, name);
		}
		// Cleared so the splash screen takes the first-start path again in this shared process.
		InitApplication.appRunStatus = false;
		// Each test starts the app afresh in this one process, and the gateway data manager keeps
		// the data manager of the start that made it.
		Field instance = GatewayUIDataManager.class.getDeclaredField("uiDataManagerInst");
		// The field is static, so it is set with a null target; the next use then builds a new
		// instance.
		instance.setAccessible(true);
		instance.set(null, null);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(InitApplication.class, launch).setup().get();
		// Polls for up to about 5 seconds for the screen the splash activity starts.
		Intent next = OptionsMenuScreensTest.awaitStartedActivity(splash);
		assertEquals(StartApplicationLaunch.class.getName(), next.getComponent().getClassName());
		// visible() shows the panel screen, as a foreground screen would be, before its menu items
		// are clicked.
		panelScreen = Robolectric.buildActivity(StartApplicationLaunch.class, next).setup().visible().get();
	}

	/** Closes the app as its Exit does, so the discovery each start began stops. */
	@After
	public void closeApp() {
		// Runs after every test, including failed ones, so discovery does not run on into the next
		// test.
		GlobalApplication.getApplication().shutdown();
	}

	@Test
	public void gatewaysScreenCountsTheGatewaysOfEachType() throws Exception {
		GatewayListMain gateways = (GatewayListMain) openFromMenu(panelScreen, R.id.action_gateways, GatewayListMain.class);
		// One row per gateway type name, so the adapter's count equals the size of that list.
		assertEquals(gateways.gatewayString.size(), gateways.listView.getAdapter().getCount());
		// HTTP has one gateway in the sample, so it shows the single-gateway text.
		assertEquals(ResourceStrings.getOneGatewayDefinedText(),
				gateways.gatewayNumberString.get(gateways.gatewayString.indexOf("HTTP")));
		// The GC-100-6 and the ON-Link IR3 are counted together under their group.
		assertEquals(String.format(ResourceStrings.getManyGatewaysDefinedText(), 2),
				gateways.gatewayNumberString.get(gateways.gatewayString.indexOf("ON-Link")));
	}

	@Test
	public void devicesAndAddDeviceScreensListTheDevices() throws Exception {
		DevicesPage devices = (DevicesPage) openFromMenu(panelScreen, R.id.action_devices, DevicesPage.class);
		// Headers and device names share one list, with each header followed by its devices.
		assertEquals(Arrays.asList("Unassigned Devices", "Amp", "Assigned Devices", "TV"), devices.deviceList);
		// The two headers count as rows, so two devices give four rows.
		assertEquals(4, devices.listView.getAdapter().getCount());

		DeviceList unassigned = (DeviceList) openFromMenu(panelScreen, R.id.action_add_device, DeviceList.class);
		// The add-device screen lists only unassigned devices, which is just Amp here.
		assertEquals(Arrays.asList("Amp"), unassigned.deviceList);
	}

	@Test
	public void gatewayEditorSavesANewGatewayToGatewaysXml() throws Exception {
		GatewayListMain types = (GatewayListMain) openFromMenu(panelScreen, R.id.action_gateways, GatewayListMain.class);
		int http = types.gatewayString.indexOf("HTTP");
		// A null view is enough because the click listener uses only the position.
		types.listView.performItemClick(null, http, http);
		UserDefinedGateways list = (UserDefinedGateways) open(types, UserDefinedGateways.class).get();
		// Before any add, the HTTP type holds only the Receiver.
		assertEquals(Arrays.asList("Receiver"), list.gatewayString);

		// clickMenuItem returns false if the item is not on the screen's menu, which fails the
		// test.
		assertTrue(shadowOf(list).clickMenuItem(R.id.action_add_gateway));
		ActivityController<?> editor = open(list, AddNewGateway.class);
		// Pausing the editor is what the following read of gateways.xml relies on to find the new
		// gateway saved.
		editor.pause();

		String saved = read("gateways.xml");
		// The text is cut from the HTTP type's opening tag to its closing tag, so both checks look
		// only inside that type.
		String httpType = saved.substring(saved.indexOf("name=\"HTTP\">"));
		httpType = httpType.substring(0, httpType.indexOf("</GatewayType>"));
		// The new gateway is saved with an empty address and port 80.
		assertTrue(httpType, httpType.contains("<Gateway name=\"New Gateway\" ipAddress=\"\" ipPort=\"80\""));
		assertTrue(httpType, httpType.contains("name=\"Receiver\""));

		// Deleting the Receiver saves a shorter file, which ends at its root's end tag.
		editor.stop();
		// Row 0 of this list held the Receiver before the add.
		list.listView.performItemClick(null, 0, 0);
		AddNewGateway receiver = (AddNewGateway) open(list, AddNewGateway.class).get();
		assertTrue(shadowOf(receiver).clickMenuItem(R.id.action_delete_gateway));
		// Confirms the delete in the dialog the menu item opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation posted, so the file is written before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		saved = read("gateways.xml");
		assertTrue(saved, !saved.contains("\"Receiver\""));
		// "</Gateways>" is 11 characters long, so the tag's index plus 11 must equal the trimmed
		// length; leftover text after the tag would make the trimmed file longer.
		assertEquals(saved, saved.indexOf("</Gateways>") + "</Gateways>".length(), saved.trim().length());
	}

	@Test
	public void channelRowLinksADeviceAndTheGatewayKeepsItsIdAndMac() throws Exception {
		// Statics the editor reads to choose its gateway, set here instead of walking through the
		// gateway lists.
		UserDefinedGateways.gatewayCategory = "HTTP";
		AddNewGateway.gatewayName = "Receiver";
		AddNewGateway.localGWName = null;
		// Built without an intent; the editor takes its gateway from the statics set just above.
		ActivityController<AddNewGateway> editing = Robolectric.buildActivity(AddNewGateway.class).setup();
		// The "Devices - " row of the HTTP group saves the gateway, then lists that channel.
		editing.get().listView.expandGroup(0);
		// With group 0 expanded, row 0 is its header and row 1 its first child.
		editing.get().listView.performItemClick(null, 1, 0);
		// Pauses the editor as the channel screen it started comes to the front.
		editing.pause();
		ActivityController<?> channel = open(editing.get(), SelectedDeviceList.class);
		SelectedDeviceList devices = (SelectedDeviceList) channel.get();
		// No device is linked yet, so only the "Add Device" row is shown.
		assertEquals(Arrays.asList("Add Device"), devices.deviceList);
		devices.listView.performItemClick(null, 0, 0);
		DeviceList unassigned = (DeviceList) open(devices, DeviceList.class).get();
		// Picking Amp links it to this gateway's channel.
		unassigned.listView.performItemClick(null, unassigned.deviceList.indexOf("Amp"), 0);
		// Pausing and resuming the channel screen rebuilds its list, which now has Amp before "Add
		// Device".
		channel.pause().resume();

		assertEquals(Arrays.asList("Amp", "Add Device"), devices.deviceList);
		String devicesXml = read("devices.xml");
		// Searching from Amp's entry onward checks that Amp now names the Receiver.
		assertTrue(devicesXml, devicesXml.substring(devicesXml.indexOf("name=\"Amp\"")).contains("name=\"Receiver\""));

		// Back in the editor and out of it: the gateway is saved with its discovered id and its
		// wake-on-LAN MAC.
		channel.pause();
		// Back in the editor and leaving it again saves the gateway once more.
		editing.resume().pause();
		String gatewaysXml = read("gateways.xml");
		assertTrue(gatewaysXml, gatewaysXml.contains("<Gateway name=\"Receiver\" uuId=\"abc\""));
		assertTrue(gatewaysXml, gatewaysXml.contains("macAddress=\"00-11-22-33-44-55\""));
	}

	@Test
	public void onLinkRowOpensDiscoveryWhoseGatewayIsRegisteredOnYes() throws Exception {
		// Static that decides which group of subtypes the screen lists.
		GatewayListSubType.subType = "ON-Link";
		GatewayListSubType subTypes = Robolectric.buildActivity(GatewayListSubType.class).setup().get();
		int gc = subTypes.gatewayString.indexOf("GC-100-6");
		// Clicking the GC-100-6 row starts the discovery screen.
		subTypes.listView.performItemClick(null, gc, gc);
		// Reported before the discovery screen is built, so that screen lists this device.
		GlobalApplication.metaDataManager.foundDevice(
				new DiscoveredDevice("Utility|GlobalCache|GC-100-06", "GC-100-06", "000C1E0A0B0C", "127.0.0.2"));
		DiscoverGateways discovery = (DiscoverGateways) open(subTypes, DiscoverGateways.class).get();

		discovery.listView.expandGroup(0);
		// Row 1 is the first child of the expanded group, which is the device just reported.
		discovery.listView.performItemClick(null, 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing Yes registers the gateway and opens the editor.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		open(discovery, AddNewGateway.class);
		// The editor's static name is the name the new gateway was registered under.
		Gateway registered = GlobalApplication.gatewayManager.getGateway("GC-100-6", AddNewGateway.gatewayName);
		assertEquals("127.0.0.2", registered.getHostAddress());
		// The UUID is the identifier the discovered device was reported with.
		assertEquals("000C1E0A0B0C", registered.getUUID());
	}

	@Test
	public void discoveredRowWithoutHeadersSelectsItsDevice() throws Exception {
		boolean autoDiscoveryDisabled = SettingsPage.DISABLE_AUTO_DISCOVERY;
		// The old value is restored in the finally block, so later tests see the setting
		// unchanged.
		SettingsPage.DISABLE_AUTO_DISCOVERY = true;
		try {
			GlobalApplication.metaDataManager.foundDevice(
					new DiscoveredDevice("Utility|On-LinkPro|OLP-201", "OLP-201", "000C1E0A0B0D", "127.0.0.3"));
			// Asks the screen to list IR gateways only.
			Intent intent = new Intent().putExtra("CONNECTION_TYPE", "IR");
			DiscoveredGateways gateways = Robolectric.buildActivity(DiscoveredGateways.class, intent).setup().get();
			// No headers: the saved ON-Link IR3 "Hall IR" is row 0 and the discovered gateway row 1.
			assertEquals(Arrays.asList("Hall IR", "OLP-201"), gateways.gatewayString);

			gateways.listView.performItemClick(null, 1, 1);
			// The screen records the clicked discovered gateway in this static field.
			DiscoveredDevice selected = DiscoveredGateways.selectedDiscoveredGateway;
			assertNotNull("clicking the discovered row selected no discovered gateway", selected);
			assertEquals("127.0.0.3", selected.getIpAddress());
		} finally {
			SettingsPage.DISABLE_AUTO_DISCOVERY = autoDiscoveryDisabled;
		}
	}

	@Test
	public void bridgeScreenShowsItsMenuBeforeItsFieldsAreBuilt() throws Exception {
		// Nothing listens on this loopback port, so the lights request fails at once.
		PhilipsGateway bridge = new PhilipsGateway("Lounge Bridge", "127.0.0.1:9");
		// The bridge is added to the Philips type's list so the screen can find it by name.
		for (GatewayType type : GlobalApplication.gatewayManager.getGatewayTypes()) {
			if (type.getName().equals(PhilipsGateway.TYPE)) {
				type.getGateways().add(bridge);
			}
		}
		UserDefinedGateways.gatewayCategory = PhilipsGateway.TYPE;
		AddNewGateway.gatewayName = "Lounge Bridge";
		// The screen reads its gateway from the two statics set just above.
		PhilipsGatewayActivity screen = Robolectric.buildActivity(PhilipsGatewayActivity.class).setup().visible().get();
		// Showing the menu refreshes the lights, which first takes in the typed name, address and
		// username: rows that are not built until their group is opened.
		RoboMenu menu = new RoboMenu(screen);
		// Called directly so the menu is built while the screen's field rows do not exist yet.
		screen.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_refresh).isVisible());
		// The name is unchanged after the screen reads its fields, even though those rows were
		// never built.
		assertEquals("Lounge Bridge", bridge.getName());
	}

	private String read(String name) throws Exception {
		// Reads a file the app saved to the cache folder as UTF-8.
		return new String(Files.readAllBytes(new File(cache, name).toPath()), StandardCharsets.UTF_8);
	}

	private void copy(String resource, String name) throws Exception {
		// The resource path is relative to this class's package.
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			Files.copy(in, new File(cache, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static Activity openFromMenu(Activity from, int itemId, Class<? extends Activity> screen) throws Exception {
		// Fails the test if the menu has no item with this id.
		assertTrue(shadowOf(from).clickMenuItem(itemId));
		return open(from, screen).get();
	}

	/** Builds the screen the activity has just started, checking it is the expected one. */
	private static ActivityController<? extends Activity> open(Activity from, Class<? extends Activity> screen)
			throws Exception {
		Intent intent = OptionsMenuScreensTest.awaitStartedActivity(from);
		// The started screen must be the expected one before it is built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so the new screen gets any extras the previous screen put
		// in it.
		return Robolectric.buildActivity(screen, intent).setup();
	}
}
