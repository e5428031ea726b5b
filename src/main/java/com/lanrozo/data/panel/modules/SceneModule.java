/*
 * Declares the scene module type, stored under the SceneModule XML element, with vendor, address
 * and node id read from its config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name=SceneModule.SCENE_MODULE)
@Convert(ModuleElementConverter.SceneModuleConverter.class)
public class SceneModule extends AutomationModule {

	/**
	 * Returned by getModuleType.
	 */
	public static final String SCENE_MODULE_TYPE = "scene";
	public static final String SCENE_MODULE = "SceneModule";

	public SceneModule(Map<String, String> config, Command cmd) {
		super(config, cmd);
	}

	@Override
	public String getModuleType() {
		return SCENE_MODULE_TYPE;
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
