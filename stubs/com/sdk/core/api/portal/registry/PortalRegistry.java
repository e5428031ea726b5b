/*
 * Stand-in for the light-bridge SDK's registry of the vendor portal's (cloud) APIs
 * (com.sdk.core.api.portal.registry.PortalRegistry), which HeartbeatTimer checks before a heartbeat
 * of one resource type. There is no portal here, so no portal API is registered: each getter
 * answers null, and only FULL_CONFIG heartbeats, which need none, can be started.
 */
package com.sdk.core.api.portal.registry;

public class PortalRegistry {

	private static final PortalRegistry INSTANCE = new PortalRegistry();

	private PortalRegistry() {
	}

	public static PortalRegistry getInstance() {
		return INSTANCE;
	}

	public Object getConfigApi() {
		return null;
	}

	public Object getGroupsApi() {
		return null;
	}

	public Object getLightsApi() {
		return null;
	}

	public Object getScenesApi() {
		return null;
	}

	public Object getSchedulesApi() {
		return null;
	}

	public Object getSensorsApi() {
		return null;
	}

	public Object getRulesApi() {
		return null;
	}
}
