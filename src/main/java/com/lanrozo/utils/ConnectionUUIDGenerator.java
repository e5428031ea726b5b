package com.lanrozo.utils;

import java.util.UUID;

/**
 * Gives each connection the id its status and send events are addressed by.
 */
public class ConnectionUUIDGenerator {

	public static UUID createConnectionUUID() {
		return UUID.randomUUID();
	}
}
