/*
 * Declares the vdimmer module type, whose XML element is named DimmerVerticalModule rather than
 * after the class, with vendor, address and node id read from its config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name=VDimmerModule.V_DIMMER_MODULE)
@Convert(ModuleElementConverter.VDimmerModuleConverter.class)
public class VDimmerModule extends AutomationModule {

	/**
	 * Returned by getModuleType.
	 */
	public static final String V_DIMMER_MODULE_TYPE = "vdimmer";
	public static final String V_DIMMER_MODULE = "DimmerVerticalModule";

	public VDimmerModule(Map<String, String> config, Command cmd) {
		super(config, cmd);
	}

	@Override
	public String getModuleType() {
		return V_DIMMER_MODULE_TYPE;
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
		// Returns null when the config map has no "address" entry.
		return (String) config.get("address");
	}

	@Override
	public String getModuleNodeId() {
		return (String) config.get("nodeId");
	}
}
