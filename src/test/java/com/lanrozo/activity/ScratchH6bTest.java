package com.lanrozo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;

import com.lanrozo.GlobalApplication;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.utils.ResourceStrings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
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
public class ScratchH6bTest {

	/** The home panel's files, shared with the other options menu screens' test. */
	private static final String[] PANEL_SAMPLES = { "panels.xml", "panel7.xml", "handsets.xml", "device5.xml",
			"images.xml" };
	private static final String[] SAMPLES = { "gateways.xml", "devices.xml" };

	private File cache;
	private StartApplicationLaunch panelScreen;

	@Before
	public void openHomePanel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		cache = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache")
				: app.getFilesDir();
		cache.mkdirs();
		for (String name : PANEL_SAMPLES) {
			copy(name, name);
		}
		for (String name : SAMPLES) {
			copy("gateways/" + name, name);
		}
		InitApplication.appRunStatus = false;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(InitApplication.class, launch).setup().get();
		Intent next = awaitStartedActivity(splash);
		System.out.println("NEXT " + next);
		panelScreen = null;
		base = Robolectric.buildActivity(DevicesPage.class).setup().get();
	}
	IruleActivity base;

	@Test
	public void gatewaysScreenCountsTheGatewaysOfEachType() throws Exception {
		GatewayListMain gateways = (GatewayListMain) openFromMenu(base, R.id.action_gateways, GatewayListMain.class);
		assertEquals(gateways.gatewayString.size(), gateways.listView.getAdapter().getCount());
		assertEquals(ResourceStrings.getOneGatewayDefinedText(),
				gateways.gatewayNumberString.get(gateways.gatewayString.indexOf("HTTP")));
		// The GC-100-6 and the ON-Link IR3 are counted together under their group.
		assertEquals(String.format(ResourceStrings.getManyGatewaysDefinedText(), 2),
				gateways.gatewayNumberString.get(gateways.gatewayString.indexOf("ON-Link")));
	}

	@Test
	public void devicesAndAddDeviceScreensListTheDevices() throws Exception {
		DevicesPage devices = (DevicesPage) openFromMenu(base, R.id.action_devices, DevicesPage.class);
		assertEquals(Arrays.asList("Unassigned Devices", "Amp", "Assigned Devices", "TV"), devices.deviceList);
		assertEquals(4, devices.listView.getAdapter().getCount());

		DeviceList unassigned = (DeviceList) openFromMenu(base, R.id.action_add_device, DeviceList.class);
		assertEquals(Arrays.asList("Amp"), unassigned.deviceList);
	}

	@Test
	public void gatewayEditorSavesANewGatewayToGatewaysXml() throws Exception {
		GatewayListMain types = (GatewayListMain) openFromMenu(base, R.id.action_gateways, GatewayListMain.class);
		int http = types.gatewayString.indexOf("HTTP");
		types.listView.performItemClick(null, http, http);
		Activity list = open(types, UserDefinedGateways.class).get();

		list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().findItem(R.id.action_add_gateway));
		ActivityController<?> editor = open(list, AddNewGateway.class);
		editor.pause();

		String saved = new String(Files.readAllBytes(new File(cache, "gateways.xml").toPath()), StandardCharsets.UTF_8);
		String httpType = saved.substring(saved.indexOf("<GatewayType name=\"HTTP\""));
		httpType = httpType.substring(0, httpType.indexOf("</GatewayType>"));
		assertTrue(httpType, httpType.contains("name=\"New Gateway\""));
		assertTrue(httpType, httpType.contains("name=\"Receiver\""));
	}

	@Test
	public void channelRowKeepsTheGatewaysIdAndMacAndLinksADevice() throws Exception {
		UserDefinedGateways.gatewayCategory = "HTTP";
		AddNewGateway.gatewayName = "Receiver";
		AddNewGateway.localGWName = null;
		AddNewGateway editor = Robolectric.buildActivity(AddNewGateway.class).setup().get();
		// The "Devices - " row of the HTTP group saves the gateway, then lists that channel.
		editor.listView.expandGroup(0);
		editor.listView.performItemClick(null, 1, 0);
		Gateway receiver = GlobalApplication.gatewayManager.getGateway("HTTP", "Receiver");
		assertEquals("abc", receiver.getUUID());
		assertEquals("00-11-22-33-44-55", ((IPGateway) receiver).getMacAddress());

		ActivityController<?> channel = open(editor, SelectedDeviceList.class);
		SelectedDeviceList devices = (SelectedDeviceList) channel.get();
		assertEquals(Arrays.asList("Add Device"), devices.deviceList);
		devices.listView.performItemClick(null, 0, 0);
		DeviceList unassigned = (DeviceList) open(devices, DeviceList.class).get();
		unassigned.listView.performItemClick(null, unassigned.deviceList.indexOf("Amp"), 0);
		channel.pause().resume();

		assertEquals(Arrays.asList("Amp", "Add Device"), devices.deviceList);
		String saved = new String(Files.readAllBytes(new File(cache, "devices.xml").toPath()), StandardCharsets.UTF_8);
		String amp = saved.substring(saved.indexOf("name=\"Amp\""));
		assertTrue(saved, amp.contains("name=\"Receiver\""));
	}

	@Test
	public void onLinkRowOpensDiscoveryWhoseGatewayIsRegisteredOnYes() throws Exception {
		GatewayListSubType.subType = "ON-Link";
		GatewayListSubType subTypes = Robolectric.buildActivity(GatewayListSubType.class).setup().get();
		int gc = subTypes.gatewayString.indexOf("GC-100-6");
		subTypes.listView.performItemClick(null, gc, gc);
		GlobalApplication.metaDataManager.foundDevice(
				new DiscoveredDevice("Utility|GlobalCache|GC-100-06", "GC-100-06", "000C1E0A0B0C", "127.0.0.2"));
		DiscoverGateways discovery = (DiscoverGateways) open(subTypes, DiscoverGateways.class).get();

		discovery.listView.expandGroup(0);
		discovery.listView.performItemClick(null, 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		open(discovery, AddNewGateway.class);
		Gateway registered = GlobalApplication.gatewayManager.getGateway("GC-100-6", AddNewGateway.gatewayName);
		assertEquals("127.0.0.2", registered.getHostAddress());
		assertEquals("000C1E0A0B0C", registered.getUUID());
	}

	private void copy(String resource, String name) throws Exception {
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			Files.copy(in, new File(cache, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static Activity openFromMenu(Activity from, int itemId, Class<? extends Activity> screen) throws Exception {
		MenuItem item = shadowOf(from).getOptionsMenu().findItem(itemId);
		assertTrue(item.isVisible());
		from.onOptionsItemSelected(item);
		return open(from, screen).get();
	}

	/** Builds the screen the activity has just started, checking it is the expected one. */
	private static ActivityController<? extends Activity> open(Activity from, Class<? extends Activity> screen)
			throws Exception {
		Intent intent = awaitStartedActivity(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Lets the app's worker threads and main looper run until the activity starts another. */
	private static Intent awaitStartedActivity(Activity from) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
	}
}
