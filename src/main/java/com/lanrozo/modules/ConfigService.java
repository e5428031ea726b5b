/*
 * Answers getModuleConfig by replying with the config map passed to the constructor; other actions
 * get no reply.
 */
package com.lanrozo.modules;

import android.os.Build;

import java.util.Map;

public class ConfigService implements JavascriptService {

	public static final String CONFIG_SERVICE = "config";

	private static final String GET_MODULE_CONFIG = "getModuleConfig";

	private Map<String, Object> config;

	public ConfigService(Map<String, Object> config) {
		this.config = config;
	}

	@Override
	public void processAction(String action, String params, JavascriptModule module, ActionResponder receiveResponder) {
		if (action.equalsIgnoreCase(GET_MODULE_CONFIG)) {
			if (Build.VERSION.SDK_INT <= 13){
				// Writes into the shared map itself, so on API level 13 or lower every later reply
				// also carries showBackground set to false.
				config.put("showBackground", "false");
			}
			
			receiveResponder.onSuccess(config);
		}
	}

	@Override
	public void destroy() {

	}

}
