package com.lanrozo.connection;

/**
 * Outcome of sending data to a gateway. UNAVAILABLE means the relay is not used and the data is
 * sent directly; WAITING means the outcome is not known yet.
 */
public enum SendStatus {
	SUCCESS, FAILURE, WAITING, UNAVAILABLE
}
