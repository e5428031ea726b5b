package com.d.a.a.a.heartbeat;

import com.sdk.core.api.portal.exception.PortalException;
import com.d.a.a.a.heartbeat.HeartbeatTask.HeartbeatType;
import com.sdk.core.api.portal.registry.PortalRegistry;
import com.hue.sdk.model.Bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class HeartbeatTimer extends Timer {

	private HashMap<Bridge, ArrayList<HeartbeatTask>> tasksByBridge = new HashMap<Bridge, ArrayList<HeartbeatTask>>();

	/**
	 * Starts the heartbeat for the specified interval
	 * 
	 * @param bridge
	 *            The bridge that should be polled
	 * @param interval
	 *            The polling intervall in milliseconds (at least 100, or
	 *            1000 for the full configuration)
	 * @param type
	 *            The type of resource to be polled
	 * @see HeartbeatType
	 */
	public void startHeartbeat(Bridge bridge, long interval, HeartbeatType type) {
		// FULL_CONFIG needs at least 1000 ms and every other type at least 100 ms. This runs
		// before the null check, so a null type with an interval under 100 fails here.
		if (((interval < 100) && type != HeartbeatType.FULL_CONFIG)
				|| ((interval < 1000) && type == HeartbeatType.FULL_CONFIG)) {
			throw new IllegalArgumentException(
					"Heartbeat timer should be atleast 1000ms");
		}
		if (bridge == null || type == null) {
			throw new IllegalArgumentException(
					"Input parameter can't be null");
		}

		PortalRegistry portalReg = PortalRegistry.getInstance();
		// Each type needs its matching Portal API to be registered. FULL_CONFIG has no such check.
		if (type == HeartbeatType.CONFIG) {
			if (portalReg.getConfigApi() == null) {
				throw new PortalException(
						"Invalid API call for Portal");
			}
		} else if (type == HeartbeatType.GROUPS) {
			if (portalReg.getGroupsApi() == null) {
				throw new PortalException(
						"Invalid API call for Portal");
			}
		} else if (type == HeartbeatType.LIGHTS) {
			if (portalReg.getLightsApi() == null) {
				throw new PortalException(
						"Invalid API call for Portal");
			}
		} else if (type == HeartbeatType.SCENES) {
			if (portalReg.getScenesApi() == null) {
				throw new PortalException(
						"Invalid API call for Portal");
			}
		} else if (type == HeartbeatType.SCHEDULES) {
			if (portalReg.getSchedulesApi() == null) {
				throw new PortalException(
						"Invalid API call for Portal");
			}
		} else if (type == HeartbeatType.SENSORS) {
			if (portalReg.getSensorsApi() == null) {
				throw new PortalException(
						"Invalid API call for Portal");
			}
		} else if (type == HeartbeatType.RULES) {
			if (portalReg.getRulesApi() == null) {
				throw new PortalException(
						"Invalid API call for Portal");
			}
		}

		// cancel any existing timertask with the same type for
		// the bridge
		stopHeartbeat(bridge, type);
		ArrayList<HeartbeatTask> tasksForBridge;
		if (tasksByBridge.get(bridge) != null) {
			tasksForBridge = tasksByBridge.get(bridge);
		} else {
			tasksForBridge = new ArrayList<HeartbeatTask>();
		}

		HeartbeatTask heartbeatTask = new HeartbeatTask(bridge, type);
		scheduleTask(heartbeatTask, interval);

		tasksForBridge.add(heartbeatTask);
		tasksByBridge.put(bridge, tasksForBridge);
	}

	/**
	 * Stops the heartbeat for the specified bridge and resources
	 * 
	 * @param bridge
	 *            The bridge that should be polled
	 * @param type
	 *            The type of resource to be polled
	 * @see HeartbeatType
	 */
	public void stopHeartbeat(Bridge bridge, HeartbeatType type) {
		if (bridge != null || type != null) {
			ArrayList<HeartbeatTask> tasksForBridge = tasksByBridge.get(bridge);
			if (tasksForBridge != null) {
				Iterator<HeartbeatTask> iter = tasksForBridge.iterator();
				while (iter.hasNext()) {
					HeartbeatTask ht = iter.next();
					if (ht.getType() == type) {
						// Cancelling stops future runs of the task. Removing it keeps the list
						// limited to live tasks.
						ht.cancel();
						iter.remove();
					}
				}
			}
			// Empty lists are removed so hasHeartbeat is true only while a bridge has a task.
			if (tasksByBridge.get(bridge) == null
					|| tasksByBridge.get(bridge).isEmpty()) {
				tasksByBridge.remove(bridge);
			}
		}
	}

	private void scheduleTask(HeartbeatTask heartbeatTask, long interval) {
		// A delay of 0 polls once at once, then repeats with a fixed delay of interval
		// milliseconds between runs.
		schedule(heartbeatTask, 0, interval);
	}

	/**
	 * A null bridge yields false.
	 */
	public boolean hasHeartbeat(Bridge b) {
		boolean result = false;
		if (b != null) {
			result = tasksByBridge.containsKey(b);
		}
		return result;
	}

	/**
	 * Stops the heartbeat for all resource types
	 * 
	 * @param b
	 *            The bridge whose heartbeats should be stopped
	 */
	public void stopAll(Bridge b) {
		if (b != null) {
			for (HeartbeatType type : HeartbeatType.values()) {
				stopHeartbeat(b, type);
			}
		}
	}

}
