package com.lanrozo.minion;

/**
 * Thrown when a request is handed to the relay server after it was stopped; the caller then uses
 * the connection directly.
 */
public class RemoteServerStoppedException extends Exception {

	public RemoteServerStoppedException() {
		super();
	}

	public RemoteServerStoppedException(String message) {
		super(message);
	}
}
