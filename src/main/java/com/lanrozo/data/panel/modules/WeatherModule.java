/*
 * Declares the weather module type, which extends ModuleElement directly rather than
 * AutomationModule and overrides the id methods so that it carries no id or key.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * The Class Weather Module.
 */
@Root(name=WeatherModule.WEATHER_MODULE)
@Convert(ModuleElementConverter.WeatherModuleConverter.class)
public class WeatherModule extends ModuleElement {

	/**
	 * Returned by getModuleType.
	 */
	public static final String WEATHER_MODULE_TYPE = "weather";
	public static final String WEATHER_MODULE = "WeatherModule";

	/**
	 * Instantiates a new weather module.
	 *
	 * @param config the parms
	 */
	public WeatherModule(Map<String, String> config, Command cmd) {
		super(config, cmd);
	}

	@Override
	public String getModuleType() {
		return WEATHER_MODULE_TYPE;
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

	/**
	 * The body is empty, so no module id is assigned for this type.
	 */
	@Override
	public void setModuleId() {
	}

	@Override
	public long getKey() {
		// Returns 0 for every instance, so all weather modules share the same key.
		return 0;
	}

	@Override
	public String getModuleId() {
		// Returns an empty string whatever the config holds.
		return "";
	}
}
