/*
 * Declares the switch module type, stored under the SwitchModule XML element, with vendor, address
 * and node id read from its config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name=SwitchModule.SWITCH_MODULE)
@Convert(ModuleElementConverter.SwitchModuleConverter.class)
public class SwitchModule extends AutomationModule {

	public static final String SWITCH_MODULE_ID = "3";
	/**
	 * Returned by getModuleType; it differs from the element name below.
	 */
	public static final String SWITCH_MODULE_TYPE = "lsswitch";
	public static final String SWITCH_MODULE = "SwitchModule";

	public SwitchModule(Map<String, String> config, Command cmd) {
		super(config, cmd);
	}

	@Override
	public String getModuleType() {
		return SWITCH_MODULE_TYPE;
	}

	@Override
	public String getModuleRoot() {
		// This type has no module root, so an empty string is returned.
		return "";
	}

	@Override
	public String getVendor() {
		// Returns null when the config map has no "vendor" entry.
		return (String) config.get("vendor");
	}

	@Override
	public String getModuleAddress() {
		return (String) config.get("address");
	}

	@Override
	public String getModuleNodeId() {
		return (String) config.get("nodeId");
	}
}
