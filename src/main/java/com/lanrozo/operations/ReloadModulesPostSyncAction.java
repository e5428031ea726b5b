/*
 * Holds a module repository and a panel collection, and passes the collection to the repository's
 * load method each time run is called. The collection is kept by reference, so it is read only at
 * run time.
 */
package com.lanrozo.operations;

import com.lanrozo.data.panel.Panel;
import com.lanrozo.view.ModuleRepository;

import java.util.Collection;

public class ReloadModulesPostSyncAction implements PostSyncAction{

	private final ModuleRepository moduleRepo;

	private final Collection<Panel> panels;

	public ReloadModulesPostSyncAction(ModuleRepository moduleRepo, Collection<Panel> panels){
		this.moduleRepo =moduleRepo;
		this.panels=panels;
	}

	@Override
	public void run() {
		// Refresh modules with changes
		moduleRepo.load(panels);
	}

}
