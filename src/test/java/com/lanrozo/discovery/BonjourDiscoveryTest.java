package com.lanrozo.discovery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bonjour discovery started again and stopped before its runnable has opened the service (every
 * pool thread busy) leaves no service open and the multicast lock free.
 */
@RunWith(RobolectricTestRunner.class)
public class BonjourDiscoveryTest {

	@Test
	public void stopBeforeTheServiceIsOpenReleasesTheLock() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock lock = wifi.createMulticastLock("bonjour");
		final BonjourDiscovery discovery = new BonjourDiscovery(new DiscoveredDevice.Listener() {
			public void foundDevice(DiscoveredDevice device) {
			}

			public void foundDevice(Collection<DiscoveredDevice> devices) {
			}
		}, lock);
		discovery.start();
		for (int i = 0; i < 100 && !lock.isHeld(); i++) {
			Thread.sleep(50);
		}
		assertTrue("the first run did not take the lock", lock.isHeld());
		discovery.stop();

		FCDiscoveryTest.startAndStopWhileThePoolIsBusy(discovery);
		assertFalse("the lock is still held", lock.isHeld());
	}
}
