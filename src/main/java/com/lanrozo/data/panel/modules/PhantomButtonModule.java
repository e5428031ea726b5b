/*
 * Declares the module type stored under the PhantomButtonModule XML element, reading its vendor,
 * address and node id from the config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * The Class Phantom Button Module.
 */
@Root(name=PhantomButtonModule.PHANTOM_BUTTON_MODULE)
@Convert(ModuleElementConverter.PhantomButtonModuleConverter.class)
public class PhantomButtonModule extends AutomationModule {

	/**
	 * Returned by getModuleType to identify this module type.
	 */
	public static final String PHANTOM_BUTTON_MODULE_TYPE = "phantombutton";
	public static final String PHANTOM_BUTTON_MODULE = "PhantomButtonModule";

	/**
	 * Instantiates a new phantom button module.
	 *
	 * @param config the parms
	 */
	public PhantomButtonModule(Map<String, String> config, Command cmd) {
		super(config, cmd);
	}

	@Override
	public String getModuleType() {
		return PHANTOM_BUTTON_MODULE_TYPE;
	}

	@Override
	public String getModuleRoot() {
		// This type has no module root; an empty string is returned for every instance.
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
