package com.lanrozo.modules;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.modules.ModuleElement;
import com.lanrozo.utils.Visitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the module elements of one vendor, and optionally one module id, in the loaded panels.
 * The elements returned are the instances the panels hold, so changes to them show in the panels.
 */
public class ModuleFinder implements Visitor<Object> {

	private final String vendor;
	private final String moduleId;
	private List<ModuleElement> results;

	public ModuleFinder(String vendor) {
		this(vendor, null);
	}

	/**
	 * A null moduleId matches every module of the vendor.
	 */
	public ModuleFinder(String vendor, String moduleId) {
		this.vendor = vendor;
		this.moduleId = moduleId;
	}

	/**
	 * Walks every panel in GlobalApplication's panel map, in its order, and returns the matching
	 * modules in the order met; an empty list when none match.
	 */
	public List<ModuleElement> find() {
		results = new ArrayList<ModuleElement>();
		for (Panel panel : GlobalApplication.getPanels().values()) {
			panel.accept(this);
		}
		return results;
	}

	@Override
	public void visit(Object object) {
		if (object instanceof ModuleElement) {
			ModuleElement module = (ModuleElement) object;
			if (vendor.equals(module.getVendor())
					&& (moduleId == null || moduleId.equals(module.getModuleId()))) {
				results.add(module);
			}
		}
	}
}
