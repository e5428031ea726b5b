/*
 * Stand-in for the light-bridge SDK's heartbeat task (com.d.a.a.a.heartbeat.HeartbeatTask), which
 * the SDK's HeartbeatTimer schedules; part of the HueSdk stand-in. Each run polls the bridge through
 * HueSdk.heartbeat, which reports a lost or resumed connection to the listeners.
 */
package com.d.a.a.a.heartbeat;

import com.hue.sdk.api.core.HueSdk;
import com.hue.sdk.model.Bridge;

import java.util.TimerTask;

public class HeartbeatTask extends TimerTask {

	/** The bridge resources a heartbeat polls. This stand-in polls the bridge's configuration for each. */
	public enum HeartbeatType {
		FULL_CONFIG, CONFIG, GROUPS, LIGHTS, SCENES, SCHEDULES, SENSORS, RULES
	}

	private final Bridge bridge;
	private final HeartbeatType type;

	public HeartbeatTask(Bridge bridge, HeartbeatType type) {
		this.bridge = bridge;
		this.type = type;
	}

	public HeartbeatType getType() {
		return type;
	}

	@Override
	public void run() {
		HueSdk.getInstance().heartbeat(bridge);
	}
}
