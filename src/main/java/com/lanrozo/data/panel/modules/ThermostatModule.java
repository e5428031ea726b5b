/*
 * Declares the thermostat module type, stored under the ThermostatModule XML element; besides
 * vendor, address and node id it also exposes a serial number from its config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name=ThermostatModule.THERMOSTAT_MODULE)
@Convert(ModuleElementConverter.ThermostatModuleConverter.class)
public class ThermostatModule extends AutomationModule {

	public static final String THERMOSTAT_MODULE_ID = "6";
	/**
	 * Returned by getModuleType.
	 */
	public static final String THERMOSTAT_MODULE_TYPE = "thermostat";
	public static final String THERMOSTAT_MODULE = "ThermostatModule";

	public ThermostatModule(Map<String, String> config, Command cmd) {
		super(config, cmd);
	}

	@Override
	public String getModuleType() {
		return THERMOSTAT_MODULE_TYPE;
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
		return (String) config.get("nodeId");
	}
	
	/**
	 * Reads the "serialNumber" config entry, which is null when absent.
	 */
	public String getSerialNumber() {
		return (String) config.get("serialNumber");
	}

}
