/*
 * Declares the shade module type, stored under the ShadeModule XML element, with vendor, address
 * and node id read from its config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name=ShadeModule.SHADE_MODULE)
@Convert(ModuleElementConverter.ShadeModuleConverter.class)
public class ShadeModule extends AutomationModule {

	public static final String SHADE_MODULE_ID = "9";
	/**
	 * Returned by getModuleType.
	 */
	public static final String SHADE_MODULE_TYPE = "shade";
	public static final String SHADE_MODULE = "ShadeModule";

	public ShadeModule(Map<String, String> config, Command cmd) {
		super(config, cmd);
	}

	@Override
	public String getModuleType() {
		return SHADE_MODULE_TYPE;
	}

	@Override
	public String getModuleRoot() {
		// This type has no module root, so an empty string is returned.
		return "";
	}

	@Override
	public String getVendor() {
		return (String) config.get("vendor");
	}

	@Override
	public String getModuleAddress() {
		return (String) config.get("address");
	}

	@Override
	public String getModuleNodeId() {
		// Returns null when the config map has no "nodeId" entry.
		return (String) config.get("nodeId");
	}
}
