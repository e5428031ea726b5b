/*
 * Replaces the consumer IR binder service with a stub that records each transmit call, writes
 * gateway, device, panel and device-code files into storage through the file manager, and loads
 * the gateway list from them. The gateway is connected on the application's executor and the
 * command executor is started before the panel's button is pressed through the button listener.
 * The test then waits for the stub to receive a transmission, checks its frequency and pattern,
 * and checks that no second one follows. The teardown disconnects the gateway and stops the
 * command handler's looper.
 */
package com.lanrozo.gateways;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.IConsumerIrService;
import android.os.Environment;
import android.os.Looper;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.modules.ModuleRequestsTest;
import com.lanrozo.paging.GatewayConnectThread;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * A button's command to a device linked to the phone's own IR blaster ("Embedded IR") leaves the
 * phone through the platform's consumer IR service, at the code's carrier frequency, its frame of
 * carrier cycles turned into microseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardIRGatewayTest {
	/**
	 * One fixed gateway type holding a single gateway, both named "Embedded IR", which is the name
	 * getGateway looks up below.
	 */
	private static final String GATEWAYS = "<Gateways><GatewayType name=\"Embedded IR\" fixed=\"true\">"
			+ "<Gateway name=\"Embedded IR\"/></GatewayType></Gateways>";
	/**
	 * Device 6's path names the embedded gateway in its first two elements and output 1 of IR; its
	 * id links it to the button's recipient and to the device6.xml file.
	 */
	private static final String DEVICES = "<Devices><Device id=\"6\" name=\"Amp\"><Path>"
			+ "<DataElement id=\"0\" name=\"Embedded IR\"/><DataElement id=\"0\" name=\"Embedded IR\"/>"
			+ "<DataElement id=\"0\" name=\"IR\"/><DataElement id=\"0\" name=\"1\"/></Path></Device></Devices>";
	/**
	 * A one-page panel with id 3 whose only element is a button sending the code "POWER" to device
	 * 6; it is read back from panel3.xml by that id.
	 */
	private static final String PANEL = "<Panel id=\"3\" name=\"Den\"><PortraitPages><Page name=\"Main\""
			+ " enable_gestures=\"true\" enable_motions=\"false\" entrance=\"none\" is_home=\"true\""
			+ " number_of_columns=\"1\" number_of_rows=\"1\"><Button id=\"1\" name=\"Power\" column=\"0\" row=\"0\""
			+ " width=\"1\" height=\"1\" repeatDelay=\"0\" repeatable=\"false\" toggle=\"false\" pushRelease=\"false\">"
			+ "<Command name=\"Power\"><Code name=\"POWER\" type=\"Hex Codes\"/>"
			+ "<Recipient id=\"6\" name=\"Amp\"/></Command></Button></Page></PortraitPages><LandscapePages/>"
			+ "<Gestures/><Entrances/></Panel>";

	/** What the phone's IR hardware was asked to send: carrier frequency, then the pattern. */
	private final BlockingQueue<int[][]> sent = new LinkedBlockingQueue<int[][]>();
	/**
	 * Kept in a field so the teardown can disconnect it even when an assertion fails.
	 */
	private Gateway gateway;

	@After
	public void stop() {
		if (gateway != null) {
			gateway.disconnect();
		}
		// The command handler may not exist if the test stopped early; quitSafely lets messages
		// already due finish before the looper ends.
		if (GlobalApplication.getApplication().getCommandHandler() != null) {
			GlobalApplication.getApplication().getCommandHandler().getLooper().quitSafely();
		}
	}

	@Test
	public void buttonCommandIsTransmittedByThePhonesIrBlaster() throws Exception {
		// the IR hardware: the platform service behind ConsumerIrManager, which Robolectric leaves out
		ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class,
				new IConsumerIrService.Default() {
					@Override
					public boolean hasIrEmitter() {
						// Claims an emitter, so any hasIrEmitter check made before transmitting
						// passes.
						return true;
					}

					@Override
					public void transmit(String packageName, int carrierFrequency, int[] pattern) {
						// Packs the frequency as a one-element array beside the pattern so one
						// queue entry carries both, read back as transmission[0][0] and
						// transmission[1].
						sent.add(new int[][] { { carrierFrequency }, pattern });
					}
				});
		// Set before the file manager is created and any file is written, so both see mounted
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GlobalApplication.fileManager = new FileManager();
		GlobalApplication.dataManager = new DataManager(GlobalApplication.fileManager);
		write("gateways.xml", GATEWAYS.getBytes(StandardCharsets.UTF_8));
		write("devices.xml", DEVICES.getBytes(StandardCharsets.UTF_8));
		write("panel3.xml", PANEL.getBytes(StandardCharsets.UTF_8));
		// "POWER" of the Amp: 0000 006D 0000 0022 0003 0001 (carrier 0x6D, frame of 3 and 1 cycles)
		try (InputStream in = getClass().getResourceAsStream("/com/lanrozo/activity/device6.xml")) {
			// Copied unchanged from the test classpath into the same storage as the files written
			// above.
			write("device6.xml", in.readAllBytes());
		}
		GlobalApplication.gatewayManager = (Gateways) GlobalApplication.dataManager
				.getDataObjectModelById(null, Gateways.class, "gateways.xml");
		// The class check confirms that the fixed gateway type yields the on-board implementation.
		gateway = GlobalApplication.gatewayManager.getGateway(Gateways.ON_BOARD_IR, "Embedded IR");
		assertEquals(OnBoardIRGateway.class, gateway.getClass());

		// as the panel screen connects the gateways of its devices
		assertEquals(ConnectionStatus.CONNECTED, GlobalApplication.executorService
				.submit(new GatewayConnectThread(gateway, 15000)).get(20, TimeUnit.SECONDS));
		// Starts the command executor through the shared helper in ModuleRequestsTest, only after
		// the gateway has reported CONNECTED.
		ModuleRequestsTest.startCommandExecutor();

		Panel panel = (Panel) GlobalApplication.dataManager.getDataObjectModelById("3", Panel.class, "panel3.xml");
		// Presses the page's first element, the Power button; idling the main looper afterwards
		// runs whatever the press posted there.
		InitApplication.buttonThreadOperations.startCommandListener(panel.getPortraitPage(0).getPageElements().get(0));
		shadowOf(Looper.getMainLooper()).idle();

		// Waits up to 10 seconds because the transmit call may come from a thread other than the
		// test's.
		int[][] transmission = sent.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing reached the IR blaster", transmission);
		assertEquals(38000, transmission[0][0]);
		// 3 and 1 cycles of a 38 kHz carrier: 78.9 and 26.3 microseconds
		assertArrayEquals(new int[] { 79, 26 }, transmission[1]);
		// A short extra wait catches a second transmit for the same single press.
		assertNull("sent more than once", sent.poll(300, TimeUnit.MILLISECONDS));
	}

	/**
	 * Writes through the application's file manager so the data manager reads back the same files;
	 * try-with-resources closes the stream even if the write throws.
	 */
	private static void write(String name, byte[] content) throws Exception {
		try (OutputStream out = GlobalApplication.fileManager.getFileStreamtoWrite(name)) {
			out.write(content);
		}
	}
}
