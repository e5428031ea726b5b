/*
 * Receive loop run on an executor thread. It holds an optional Wi-Fi multicast lock and opens a
 * MulticastSocket on the port. It then joins the group or turns on broadcast, and may send one
 * discovery message. After that it passes each received datagram and its sender's host to the
 * listener until stopped. stop() and resume() share the stop flag with the loop under the object's
 * monitor. stop() also closes the socket, so a blocked receive ends without waiting for the
 * timeout.
 */
package com.lanrozo.discovery;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

public class UDPRunnable implements Runnable {
	/**
	 * Receive timeout in milliseconds. Each timeout hands control back to the loop, so the stop
	 * flag is checked at least this often.
	 */
	public static final int SOCKET_TIMEOUT = 5000;
	private static final boolean LOG = false;
	private static final String LOG_TAG = UDPRunnable.class.getSimpleName();
	private UDPDiscovery.Listener listener;
	private MulticastSocket socket;

	private String address;
	private int port;
	private String discovery;
	private WifiManager.MulticastLock lock;
	private Boolean stop;
	private boolean isBroadcast;


	public UDPRunnable(String address, int port, String discovery) {
		this(address, port, discovery, null);
	}

	public UDPRunnable(String address, int port, String discovery, WifiManager.MulticastLock lock) {
		this.address = address;
		this.port = port;
		this.discovery = discovery;
		this.lock = lock;
		if (this.lock != null) {
			// With reference counting, each acquire() in run() is paired with its own release().
			// Other holders of the same lock therefore keep it held.
			this.lock.setReferenceCounted(true);
		}
		this.isBroadcast = false;
	}

	public UDPRunnable(String address, int port, String discovery, WifiManager.MulticastLock lock, boolean isBroadcast) {
		this(address, port, discovery, lock);
		this.isBroadcast = isBroadcast;
	}

	public WifiManager.MulticastLock getLock() {
		return lock;
	}

	public void setLock(WifiManager.MulticastLock lock) {
		this.lock = lock;
	}

	public void setListener(UDPDiscovery.Listener listener) {
		this.listener = listener;
	}

	public synchronized void stop() {
		stop = true;
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * Clears a stop that ended an earlier run, so the runnable can be run again. Called before it
	 * is handed to the executor, so a stop that comes after that still ends the run.
	 */
	public synchronized void resume() {
		stop = false;
	}

	private synchronized boolean shouldStop() {
		return stop;
	}

	@Override
	public void run() {
		if (lock != null) {
			lock.acquire();
		}

		try {
		try {
			socket = new MulticastSocket(port);
			socket.setSoTimeout(SOCKET_TIMEOUT);

			if (isBroadcast) {
				socket.setBroadcast(true);
			} else {
				socket.joinGroup(InetAddress.getByName(address));
				Log.v(LOG_TAG, "Bound to socket and joined group");
			}
		} catch (IOException e) {
			Log.w(LOG_TAG, "Unable to bind to MulticastSocket", e);
			// The return still passes through the outer finally block, so the lock taken above is
			// released even when binding fails.
			return;
		}

		// A null or blank discovery string means listen only. Otherwise the string is sent once as
		// UTF-8 to address and port before the loop starts. A failed send is logged and listening
		// goes on.
		if (discovery != null && !discovery.trim().equals("")) {
			try {
				byte[] sendData = discovery.getBytes("UTF-8");

				if (isBroadcast) {
					socket.send(new DatagramPacket(sendData, sendData.length, new InetSocketAddress(address, port)));
				} else {
					socket.send(new DatagramPacket(sendData, sendData.length, new InetSocketAddress(address, port)));
				}
			} catch (IOException e) {
				Log.w(LOG_TAG, "Unable to send initial message on MulticastSocket", e);
			}
		}

		while (!shouldStop()) {

			// A fresh 2048-byte buffer is used for each packet, and longer datagrams are cut to
			// that size. getData returns this whole array, so the listener gets 2048 bytes, with
			// zeros after the packet's own length.
			DatagramPacket receiveData = new DatagramPacket(new byte[2048], 2048);

			try {
				socket.receive(receiveData);
			} catch (SocketTimeoutException e) {
				// A timeout only brings the loop back to check the stop flag.
				continue;
			} catch (IOException e1) {
				if (!e1.getMessage().equals("Socket closed")) {
				}
				// Closing the socket from stop() ends up here. The loop then sees the stop flag
				// and exits.
				continue;
			}

			if (listener != null) {
				try {
					byte[] messageByte = receiveData.getData();
					InetAddress address = receiveData.getAddress();
					listener.onFoundPacket(messageByte, address.getHostAddress());
				} catch (Exception e) {
					// Listener failures are logged and receiving goes on.
					Log.w(LOG_TAG, "Unable to parse packet", e);
				}
			}
		}

		} finally {
			// Runs on every exit path, so the socket is closed and the lock acquired at the start
			// of run() is released once.
			if (socket != null) {
				socket.close();
			}
			if (lock != null) {
				lock.release();
			}
		}
	}
}
