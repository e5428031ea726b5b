/*
 * Stand-in for the light-bridge SDK's listener (com.hue.sdk.api.core.HueSdkListener, named
 * com.d.a.a.a.f_2 in some callers). HueSdk calls it from its own background threads, never from the
 * main thread. Error codes are HueSdk's constants.
 */
package com.hue.sdk.api.core;

import com.hue.sdk.model.Bridge;
import com.hue.sdk.model.ParsingError;

import java.util.List;

public interface HueSdkListener {

	/** A search found these bridges (never empty: an empty search reports BRIDGES_NOT_FOUND). */
	void onAccessPointsFound(List<AccessPoint> accessPoints);

	/** The bridge answered but does not know the username: push-link pairing is needed. */
	void onAuthenticationRequired(AccessPoint accessPoint);

	/** Connected (or paired) to the bridge under this username. */
	void onBridgeConnected(Bridge bridge, String username);

	/**
	 * The bridge's cached resources changed. This stand-in keeps no cache of the bridge's lights
	 * or groups, so it never calls this.
	 */
	void onCacheUpdated(List<Integer> cacheTypes, Bridge bridge);

	/** The heartbeat lost a connected bridge. */
	void onConnectionLost(AccessPoint accessPoint);

	/** The heartbeat reached a lost bridge again. */
	void onConnectionResumed(Bridge bridge);

	void onError(int code, String message);

	/** Answers from a bridge that could not be read. */
	void onParsingErrors(List<ParsingError> parsingErrors);
}
