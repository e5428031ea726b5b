package com.lanrozo.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lanrozo.GlobalApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FC gateways answer the discovery query on its port 50000 with a MODEL line and then a NET-MAC
 * line; a peer on a loopback port sends both, and the pair becomes one discovered gateway named
 * after the model, with the MAC as its UUID and the sender as its address.
 */
@RunWith(RobolectricTestRunner.class)
public class FCDiscoveryTest {
	private static final int DISCOVERY_PORT = 50000;

	@Test
	public void modelAndMacAnswersBecomeADiscoveredGateway() throws Exception {
		final BlockingQueue<DiscoveredDevice> found = new LinkedBlockingQueue<DiscoveredDevice>();
		FCDiscovery discovery = new FCDiscovery(new DiscoveredDevice.Listener() {
			@Override
			public void foundDevice(DiscoveredDevice device) {
				found.add(device);
			}

			@Override
			public void foundDevice(Collection<DiscoveredDevice> devices) {
				found.addAll(devices);
			}
		}, null);
		discovery.start();
		try (DatagramSocket gateway = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			DiscoveredDevice device = null;
			// the listener binds its port on a pool thread: answer until it has heard both lines
			for (int i = 0; i < 20 && device == null; i++) {
				send(gateway, "MODEL FC-28\r");
				send(gateway, "NET-MAC 00:0C:1E:01:02:03\r");
				device = found.poll(250, TimeUnit.MILLISECONDS);
			}
			assertNotNull("no gateway discovered", device);
			assertEquals(DiscoveredDevice.NAME_FC_28, device.getName());
			assertEquals("FC-28", device.getFriendlyName());
			assertEquals("00:0C:1E:01:02:03", device.getUUID());
			assertEquals("127.0.0.1", device.getIpAddress());
		} finally {
			discovery.stop();
		}
	}

	/**
	 * With every pool thread busy, a stop right after the start comes before the listener runs;
	 * the listener then ends at once, and the multicast lock is free when stop returns.
	 */
	@Test
	public void stopBeforeTheListenerRunsEndsIt() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock lock = wifi.createMulticastLock("discovery");
		startAndStopWhileThePoolIsBusy(new FCDiscovery(null, lock));
		assertFalse("the listener still runs", lock.isHeld());
	}

	/** Starts the discovery with every pool thread busy and stops it before they are free. */
	static void startAndStopWhileThePoolIsBusy(final Discovery discovery) throws Exception {
		final CountDownLatch busy = new CountDownLatch(1);
		for (int i = 0; i < 40; i++) {
			GlobalApplication.executorService.execute(new Runnable() {
				public void run() {
					try {
						busy.await();
					} catch (InterruptedException e) {
					}
				}
			});
		}
		discovery.start();
		Thread stopping = new Thread(new Runnable() {
			public void run() {
				discovery.stop();
			}
		});
		stopping.start();
		Thread.sleep(300);
		busy.countDown();
		stopping.join();
	}

	private static void send(DatagramSocket socket, String line) throws Exception {
		byte[] data = line.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), DISCOVERY_PORT));
	}
}
