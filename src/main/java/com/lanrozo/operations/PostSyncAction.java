/*
 * A single no-argument action; GatewayTypeActivator and ReloadModulesPostSyncAction implement it.
 */
package com.lanrozo.operations;

public interface PostSyncAction {

	void run();
}
