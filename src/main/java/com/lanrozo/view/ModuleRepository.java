package com.lanrozo.view;

import android.content.Context;
import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.modules.CameraModule;
import com.lanrozo.data.panel.modules.ConductorModule;
import com.lanrozo.data.panel.modules.ModuleElement;
import com.lanrozo.modules.ConductorFactory;
import com.lanrozo.modules.ConductorService;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.JavascriptService;
import com.lanrozo.view.containers.CameraModuleViewContainer;
import com.lanrozo.view.containers.ConductorModuleViewContainer;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;
import com.lanrozo.view.elements.NonLeakingWebView;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one module page (web view and container) per JavaScript module of the loaded panels, so a
 * module keeps running while pages are rebuilt, and one conductor page per device whose modules
 * need a conductor. Modules are told apart by identity.
 */
public class ModuleRepository {
    private static final String LOG_TAG = ModuleRepository.class.getSimpleName();

    private static ModuleRepository instance;

    private final Map<JavascriptModule, JavascriptModuleViewContainer> modules = new LinkedHashMap<JavascriptModule, JavascriptModuleViewContainer>();

    private final Map<String, ConductorModuleViewContainer> conductors = new HashMap<String, ConductorModuleViewContainer>();

    public static synchronized ModuleRepository get() {
        if (instance == null) {
            instance = new ModuleRepository();
        }
        return instance;
    }

    private ModuleRepository() {
    }

    /**
     * Builds the pages of the panels' modules. Modules already loaded keep their pages, and the
     * pages of modules no longer in the panels are destroyed, as are conductors no longer needed.
     */
    public synchronized void load(Collection<Panel> panels) {
        Set<JavascriptModule> loaded = new HashSet<JavascriptModule>();
        Set<String> conductorDevices = new HashSet<String>();
        for (Panel panel : panels) {
            for (PageElement element : panel.getPageElements(PageElement.class)) {
                if (element instanceof JavascriptModule) {
                    JavascriptModule module = (JavascriptModule) element;
                    loaded.add(module);
                    if (module instanceof ModuleElement && ((ModuleElement) module).requiresConductor()) {
                        conductorDevices.add(module.getDeviceId());
                    }
                }
            }
        }

        Iterator<Map.Entry<JavascriptModule, JavascriptModuleViewContainer>> it = modules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<JavascriptModule, JavascriptModuleViewContainer> entry = it.next();
            if (!loaded.contains(entry.getKey())) {
                JavascriptService gateway = entry.getValue().getService("gateway");
                if (gateway instanceof ConductorService) {
                    ((ConductorService) gateway).removeModule(entry.getKey());
                }
                entry.getValue().destroy();
                it.remove();
            }
        }
        Iterator<Map.Entry<String, ConductorModuleViewContainer>> ci = conductors.entrySet().iterator();
        while (ci.hasNext()) {
            Map.Entry<String, ConductorModuleViewContainer> entry = ci.next();
            if (!conductorDevices.contains(entry.getKey())) {
                entry.getValue().destroy();
                if (ConductorFactory.servicesMap != null) {
                    ConductorFactory.servicesMap.remove(entry.getKey());
                }
                ci.remove();
            }
        }

        // Conductors first, so each device's conductor service is built for its conductor module
        for (JavascriptModule module : loaded) {
            if (module instanceof ModuleElement && ((ModuleElement) module).requiresConductor()) {
                addConductor((ModuleElement) module);
            }
        }
        for (JavascriptModule module : loaded) {
            getModule(module);
        }
        Log.v(LOG_TAG, "Loaded " + modules.size() + " modules and " + conductors.size() + " conductors");
    }

    /**
     * Returns the module's container, building it when the module has none yet.
     */
    public synchronized JavascriptModuleViewContainer getModule(JavascriptModule module) {
        JavascriptModuleViewContainer container = modules.get(module);
        if (container == null) {
            if (module instanceof ModuleElement && ((ModuleElement) module).requiresConductor()) {
                addConductor((ModuleElement) module);
            }
            NonLeakingWebView webView = new NonLeakingWebView(getContext());
            if (module instanceof CameraModule) {
                container = new CameraModuleViewContainer(webView, (CameraModule) module);
            } else {
                container = module.createModuleViewContainer(webView);
            }
            modules.put(module, container);
        }
        return container;
    }

    /**
     * @return the conductor of the device, or null when no loaded module of the device needs one
     */
    public synchronized ConductorModuleViewContainer getConductor(String deviceId) {
        return conductors.get(deviceId);
    }

    public synchronized Map<JavascriptModule, JavascriptModuleViewContainer> getModules() {
        return modules;
    }

    /**
     * Builds the conductor of the module's device unless it exists: a conductor module for the
     * module's vendor that sends through the module's command.
     */
    private void addConductor(ModuleElement module) {
        String deviceId = module.getDeviceId();
        if (conductors.containsKey(deviceId)) {
            return;
        }
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("name", ConductorModule.CONDUCTOR_MODULE_TYPE);
        ConductorModule conductor = new ConductorModule(attributes, module.getCommand());
        conductor.setVendor(module.getVendor());
        conductors.put(deviceId, conductor.createModuleViewContainer(new NonLeakingWebView(getContext())));
    }

    private static Context getContext() {
        return GlobalApplication.getApplication().getApplicationContext();
    }
}
