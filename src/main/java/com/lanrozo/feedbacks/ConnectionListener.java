/*
 * Base for listeners that pass received bytes to a Connection and keep a stop flag toggled by stop
 * and resume.
 */
package com.lanrozo.feedbacks;

import android.util.Log;

import com.lanrozo.connection.Connection;

public abstract class ConnectionListener {

	protected final Connection connection;

	/**
	 * This flag is only written here; this class never reads it.
	 */
	protected Boolean stop;
	
	private static final String LOG_TAG = "CONN_LIST";

	ConnectionListener(Connection connection) {
		this.connection = connection;
		this.stop = false;
	}

	public void stop() {
		this.stop = true;
	}
	
	public void resume() {
		this.stop = false;
	}
	
	/**
	 * Exceptions from the connection are logged as warnings and swallowed, so the caller keeps
	 * running.
	 */
	public void sendReceivedBytes(byte[] data) {
		try{
			connection.onReceiveData(data);
		} catch(Exception e) {
			Log.w(LOG_TAG, "Feedback was not processed correctly", e);
		}
		
	}
}
