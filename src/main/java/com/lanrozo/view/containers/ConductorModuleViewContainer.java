package com.lanrozo.view.containers;

import android.webkit.WebView;

import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.modules.ConductorFactory;
import com.lanrozo.modules.ConductorService;
import com.lanrozo.modules.GatewayService;
import com.lanrozo.modules.JavascriptService;

import java.util.Map;

/**
 * Container of a module whose vendor talks to its devices through one conductor per device. The
 * "gateway" service of both the conductor page and its modules' pages is the device's shared
 * ConductorService; each module is registered there with its own GatewayService.
 */
public class ConductorModuleViewContainer extends AutomationModuleViewContainer {
    private static final String LOG_TAG = ConductorModuleViewContainer.class.getSimpleName();

    public ConductorModuleViewContainer(WebView webView, AutomationModule module) {
        super(webView, module);
    }

    @Override
    public Map<String, JavascriptService> initializeServices() {
        Map<String, JavascriptService> services = super.initializeServices();
        AutomationModule automationModule = (AutomationModule) module;
        ConductorService conductor = ConductorFactory.getConductorService(automationModule, automationModule.getVendor(), automationModule.getDeviceId());
        if (conductor != null) {
            if (!automationModule.isConductor()) {
                conductor.registerModule(automationModule, new GatewayService(automationModule));
            }
            services.put("gateway", conductor);
        }
        return services;
    }

    /**
     * Sends the conductor page the current list of its modules.
     */
    public void updateModuleList() {
        JavascriptService service = getService("gateway");
        if (service instanceof ConductorService) {
            ((ConductorService) service).updateModuleList();
        }
    }
}
