/*
 * Handles the navigateTo action by reading the option value from the JSON params as a string map
 * and handing it to the module. The module must implement ActionServiceInterface, or the cast
 * throws. Other actions are ignored, and no reply is sent to the responder.
 */
package com.lanrozo.modules;

import com.google.gson.reflect.TypeToken;
import com.lanrozo.json.GsonProvider;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionService implements JavascriptService {

	public static final String ACTION_SERVICE = "action";

	private static final String NAVIGATE_TO = "navigateTo";

	@Override
	public void processAction(String action, String params, JavascriptModule module, ActionResponder receiveResponder) {
		if (action.equalsIgnoreCase(NAVIGATE_TO)) {
			
			Type typeOfT = new TypeToken<LinkedHashMap<String, String>>(){}.getType();
			Map<String, String> map = GsonProvider.GSON.fromJson(params, typeOfT);
			
			ActionServiceInterface asi = (ActionServiceInterface) module;
			asi.navigateTo(map.get("option"));
		}
	}

	@Override
	public void destroy() {
	}

}
