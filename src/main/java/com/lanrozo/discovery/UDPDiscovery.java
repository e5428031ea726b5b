/*
 * Base for discovery classes that receive UDP multicast or broadcast packets on the shared
 * executor. Every constructor leads to the five-argument one, which builds a single UDPRunnable
 * that the object keeps for its whole life. start() and stop() submit and end runs of it, and
 * packets go to whichever Listener is set.
 */
package com.lanrozo.discovery;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanrozo.GlobalApplication;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class UDPDiscovery extends Discovery {
	private static boolean LOG = false;
	protected static final String LOG_TAG = UDPDiscovery.class.getSimpleName();

	private UDPRunnable runnable;
	private Future<?> future;

	protected UDPDiscovery(String address, int port) {
		this(address, port, (String) null);
	}

	protected UDPDiscovery(String address, int port, String discovery) {
		this(address, port, discovery, null);
	}

	public UDPDiscovery(String address, int port, WifiManager.MulticastLock multicastLock) {
		this(address, port, null, multicastLock);
	}

	protected UDPDiscovery(String address, int port, String discovery, WifiManager.MulticastLock multicastLock) {
		this(address, port, discovery, multicastLock, false);
	}

	public UDPDiscovery(String address, int port, String discovery, WifiManager.MulticastLock multicastLock, boolean broadcast) {
		runnable = new UDPRunnable(address, port, discovery, multicastLock, broadcast);
		// A subclass that implements Listener receives packets without having to call
		// setUDPPacketListener itself.
		if (Listener.class.isInstance(this)) {
			setUDPPacketListener((Listener)this);
		}
	}

	protected void setUDPPacketListener(Listener udpPacketListener) {
		runnable.setListener(udpPacketListener);
	}

	public void start() {
		// Stopping first lets start() be called again without two runs sharing one runnable.
		// resume() must come after this call, because stop() sets the flag that would otherwise
		// end the new run at once.
		stop();
		runnable.resume();
		if (LOG)Log.d(LOG_TAG, "Start UDP listener");
		future = GlobalApplication.executorService.submit(runnable);
	}

	public void stop() {

		if (LOG)Log.d(LOG_TAG, "Stop UDP listener");
		runnable.stop();

		try {
			if (future != null && !future.isDone()) {
				// Waits up to five seconds for the run to notice the flag. A timeout or any other
				// failure makes the run be cancelled with interruption.
				future.get(5000, TimeUnit.MILLISECONDS);
			}
		} catch (TimeoutException e) {
			Log.i(LOG_TAG, "Unable to shutdown UDPRunnable, going to forcefully shut it down", e);
			future.cancel(true);
		} catch (Exception e) {
			Log.i(LOG_TAG, "Unable to shutdown UDPRunnable, going to forcefully shut it down", e);
			future.cancel(true);
		} finally {
			// Cleared in every case, so a later stop() does not wait on a run that has already
			// finished or been cancelled.
			future = null;
		}
	}

	interface Listener {
		void onFoundPacket(byte[] data, String host) throws UnsupportedEncodingException;
	}


}
