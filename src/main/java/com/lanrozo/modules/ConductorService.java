/*
 * Acts as a hub between a conductor page and the module pages registered with it, each module kept
 * in conductables with its own GatewayService. sendToModules delivers data by module id to that
 * module's receive responder, while a module's send comes back to the conductor's own responder
 * tagged as coming from MODULE. getRegisteredModules replies with the module list and keeps its
 * responder so that updateModuleList can push later changes. Actions not handled here fall through
 * to GatewayService.
 */
package com.lanrozo.modules;

import com.google.gson.reflect.TypeToken;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.json.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ConductorService extends GatewayService {

	public static final String CONDUCTOR_SERVICE_ADDRESS = "address";
	public static final String CONDUCTOR_SERVICE_NODE_ID = "nodeId";
	public static final String CONDUCTOR_SERVICE_MODULE_TYPE = "moduleType";
	public static final String CONDUCTOR_SERVICE_MODULE_ID = "moduleId";

	public static final String CONDUCTOR_SERVICE_AUTOMATION_ID = "automationId";
	public static final String CONDUCTOR_SERVICE_MODULE = "module";
	public static final String CONDUCTOR_SERVICE_SEND_TO_MODULES = "sendToModules";
	public static final String CONDUCTOR_SERVICE_SEND_TO_DEVICE = "sendToDevice";
	public static final String CONDUCTOR_SERVICE_GET_REGISTERED_MODULES = "getRegisteredModules";
	public static final String CONDUCTOR_SERVICE_REGISTER_FOR_FEEDBACK = "registerForFeedback";
	public static final String CONDUCTOR_SERVICE_MODULES = "modules";
	public static final String CONDUCTOR_SERVICE_CANCEL_POLLING = "cancelPolling";
	public static final String CONDUCTOR_SERVICE_NUMBER_OF_MODULES = "numberModules";
	public static final String CONDUCTOR_SERVICE_SCENE_NUMBER = "sceneNumber";

	// CONDUCTOR SERVICE TYPES
	public static final String LEVITON_CONDUCTOR_SERVICE = "Leviton";
	public static final String VERA_CONDUCTOR_SERVICE = "Vera";
	public static final String ISY_CONDUCTOR_SERVICE = "ISY";
	public static final String PHILIPS_CONDUCTOR_SERVICE = "Philips";
	public static final String CENTRALITE_CONDUCTOR_SERVICE = "CentraLite";
	public static final String HONEYWELL_CONDCUTOR_SERVICE = "Honeywell";
	/**
	 * Keyed by module; each value's receiveResponder is where sendToModules delivers data for that
	 * module.
	 */
	Map<JavascriptModule, GatewayService> conductables;

	private String vendor;
	/**
	 * Null until getRegisteredModules runs; afterwards it receives each list pushed by
	 * updateModuleList.
	 */
	private ActionResponder registerResponder;
	

	public ConductorService(GatewayServiceInterface provider, String vendor) {
		super(provider);

		this.setVendor(vendor);
		conductables = new HashMap<JavascriptModule, GatewayService>();
		// The conductor's own receive responder starts empty, so a module send before registration
		// fails with an invalid-parameter reply.
		receiveResponder = null;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVendor() {
		return vendor;
	}

	/**
	 * Registering the same module again replaces its service.
	 */
	public void registerModule(JavascriptModule module, GatewayService moduleService) {
		conductables.put(module, moduleService);
	}

	/**
	 * Runs only while registerResponder is set, which happens only in getRegisteredModules.
	 */
	public void updateModuleList() {
		if (registerResponder != null) {
			List<Map<String, String>> outermap = new ArrayList<Map<String, String>>();

			Set<Entry<JavascriptModule, GatewayService>> entrySet = conductables.entrySet();
			for (Entry<JavascriptModule, GatewayService> entry : entrySet) {
				Map<String, String> modulePair = new HashMap<String, String>();
				// Every registered key must be an AutomationModule, or this cast throws
				// ClassCastException.
				AutomationModule module = (AutomationModule) entry.getKey();
				modulePair.put(CONDUCTOR_SERVICE_ADDRESS, module.getModuleAddress());
				modulePair.put(CONDUCTOR_SERVICE_NODE_ID, module.getAutomationId());
				modulePair.put(CONDUCTOR_SERVICE_MODULE_TYPE, module.getModuleType());
				modulePair.put(CONDUCTOR_SERVICE_MODULE_ID, String.valueOf(module.getModuleId()));

				outermap.add(modulePair);
			}

			Map<String, List<Map<String, String>>> modifiedMap = new HashMap<String, List<Map<String, String>>>();
			modifiedMap.put(CONDUCTOR_SERVICE_MODULES, outermap);

			// conductables are built, send it to the register responder
			registerResponder.onEvent(modifiedMap);

		}
	}
	
	/**
	 * Empties the map, so no earlier module or its responder can be reached by id afterwards.
	 */
	public void clearModuleList(){
		conductables.clear();
		// After this the map is empty, and modules can be registered, removed or listed again.
		conductables = new HashMap<JavascriptModule, GatewayService>();
	}

	public void removeModule(JavascriptModule module) {
		conductables.remove(module);
	}

	@Override
	public void processAction(String action, String params, final JavascriptModule module,
	        ActionResponder receiveResponder) {

		// create map from the parameters
		Type typeOfT = new TypeToken<LinkedHashMap<String, Object>>() {
		}.getType();
		// Parsed up front for all actions, so invalid JSON params throw before any branch runs.
		Map<String, Object> map = GsonProvider.GSON.fromJson(params, typeOfT);

		// registerForFeedback runs the parent's registration, which also sets this service's
		// receiveResponder, the target of module sends below.
		if (action.equalsIgnoreCase(CONDUCTOR_SERVICE_REGISTER_FOR_FEEDBACK)) {
			// Basically use Gateway to listen to feedback from a device
			super.processAction(GATEWAY_SERVICE_REGISTER_RECEIVE_CALLBACK, params, module, receiveResponder);

		} else if (action.equalsIgnoreCase(CONDUCTOR_SERVICE_SEND_TO_DEVICE)) {
			// Basically use Gateway to send to a device
			super.processAction(GATEWAY_SERVICE_SEND, params, module, receiveResponder);

		} else if (action.equalsIgnoreCase(CONDUCTOR_SERVICE_SEND_TO_MODULES)) {

			// The id is compared as a string with each module's getModuleId; an unknown id or a
			// module without a receive responder drops the data silently.
			String moduleId = (String) map.get(CONDUCTOR_SERVICE_MODULE_ID);
			Object data = map.get(GATEWAY_SERVICE_PARAM_DATA);

			GatewayService gs = findServiceWithId(moduleId);
			if (gs != null) {
				if (gs.receiveResponder != null) {
					Map<String, Object> outmap = new HashMap<String, Object>();
					outmap.put(GATEWAY_SERVICE_PARAM_DATA, data);
					gs.receiveResponder.onEvent(outmap);
				}
			}

		} else if (action.equalsIgnoreCase(CONDUCTOR_SERVICE_GET_REGISTERED_MODULES)) {

			// Kept so updateModuleList can push the list again when modules change.
			this.registerResponder = receiveResponder;

			// make a list of the modules in set format
			List<Map<String, String>> outermap = new ArrayList<Map<String, String>>();

			Set<Entry<JavascriptModule, GatewayService>> entrySet = conductables.entrySet();
			for (Entry<JavascriptModule, GatewayService> entry : entrySet) {

				Map<String, String> modulePair = new HashMap<String, String>();
				AutomationModule automationModule = (AutomationModule) entry.getKey();

				// Each entry becomes {address, nodeId, moduleType, moduleId}, with nodeId filled
				// from getAutomationId, and the whole list is sent under modules.
				modulePair.put(CONDUCTOR_SERVICE_ADDRESS, ((AutomationModule) entry.getKey()).getModuleAddress());
				modulePair.put(CONDUCTOR_SERVICE_NODE_ID, ((AutomationModule) entry.getKey()).getAutomationId());
				modulePair.put(CONDUCTOR_SERVICE_MODULE_TYPE, automationModule.getModuleType());
				modulePair.put(CONDUCTOR_SERVICE_MODULE_ID, String.valueOf(automationModule.getModuleId()));

				outermap.add(modulePair);

			}

			Map<String, List<Map<String, String>>> modifiedMap = new HashMap<String, List<Map<String, String>>>();
			modifiedMap.put(CONDUCTOR_SERVICE_MODULES, outermap);

			// conductables are built, send it to the register responder
			registerResponder.onEvent(modifiedMap);

		} else if (action.equalsIgnoreCase(GATEWAY_SERVICE_SEND)) {
			// A module's send arrives here and is forwarded as {data, from: MODULE} on the
			// conductor's responder.
			Object data = map.get(GATEWAY_SERVICE_PARAM_DATA);
			if (this.receiveResponder != null) {
				Map<String, Object> outmap = new HashMap<String, Object>();
				outmap.put(GATEWAY_SERVICE_PARAM_DATA, data);
				outmap.put("from", "MODULE");
				this.receiveResponder.onEvent(outmap);
			} else {
				// With no conductor listening, the sender gets a failure keyed by code 101.
				Map<String, Object> outmap = new HashMap<String, Object>();
				outmap.put(SERVICE_ERROR_INVALID_PARAM, "Invalid parameter");
				receiveResponder.onFailure(outmap);
			}

		} else if (action.equalsIgnoreCase(GATEWAY_SERVICE_REGISTER_RECEIVE_CALLBACK)) {

			// Stores the module's responder on its registered service so sendToModules can reach
			// it; the module must be in conductables first.
			GatewayService ms = conductables.get(module);
			ms.receiveResponder = receiveResponder;

		} else if (action.equalsIgnoreCase(CONDUCTOR_SERVICE_CANCEL_POLLING)) {
			// Replies through the responder passed in with this action.
			receiveResponder.onSuccess(null);
		} else {
			// Any other action, such as getInfo, sendMacro or refresh, is handled by
			// GatewayService.
			super.processAction(action, params, module, receiveResponder);
		}
	}

	/**
	 * Scans every entry and keeps the last match in HashMap iteration order, returning null when
	 * no module id equals moduleId.
	 */
	private GatewayService findServiceWithId(String moduleId) {
		GatewayService gs = null;
		Set<Entry<JavascriptModule, GatewayService>> entrySet = conductables.entrySet();
		for (Entry<JavascriptModule, GatewayService> entry : entrySet) {
			gs = (entry.getKey().getModuleId().equals(moduleId)) ? entry.getValue() : gs;
		}
		return gs;
	}

}
