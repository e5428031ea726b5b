/*
 * Extends the JavaScript module container with a "gateway" service and ties the module's lifecycle
 * to gateway events. Both gateway status events from the bus trigger a lifecycle start, but only
 * while the WebView is attached, and destroy detaches the view before sending stop.
 */
package com.lanrozo.view.containers;

import android.util.Log;
import android.webkit.WebView;

import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.modules.ModuleWithGateway;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.GatewayAuthenticatedStatusEvent;
import com.lanrozo.event.GatewayConnectionStatusEvent;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.modules.GatewayService;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.JavascriptService;
import com.lanrozo.modules.LifecycleService;

import java.util.Map;

public class ModuleViewContainerWithGateway extends JavascriptModuleViewContainer
        implements GatewayAuthenticatedStatusEvent.Handler, GatewayConnectionStatusEvent.Handler {
    private static final String LOG_TAG = AutomationModuleViewContainer.class.getSimpleName();

    public ModuleViewContainerWithGateway(WebView webView, JavascriptModule module) {
        super(webView, module);

        // Registration happens after super has already loaded the page, so status events are only
        // received from this point on.
        BusProvider.get().register(this, GatewayConnectionStatusEvent.TYPE);
        BusProvider.get().register(this, GatewayAuthenticatedStatusEvent.TYPE);
    }

    @Override
    public Map<String, JavascriptService> initializeServices() {
        // The module must be a ModuleWithGateway, otherwise this cast throws during construction.
        ModuleWithGateway module = (ModuleWithGateway) this.module;
        Map<String, JavascriptService> services = super.initializeServices();
        services.put("gateway", new GatewayService(module));
        return services;
    }

    /**
     * The path argument is ignored; every payload goes to the single gateway service.
     */
    public void process(byte[] data, Path path) {
        ((GatewayService) services.get("gateway")).onReceiveData(data);
    }

    @Override
    public void destroy() {
        // super.destroy removes the view from its parent first, so an event arriving after this
        // cannot send a start.
        super.destroy();
        ((LifecycleService) getService("lifecycle")).sendStop();
    }

    @Override
    public Gateway getGateway() {
        return ((GatewayService) getService("gateway")).getGateway();
    }

    @Override
    public void onConnectionStatusChange(GatewayConnectionStatusEvent event) {
        Log.d(LOG_TAG, "onConnectionStatusChange");
        // A parent exists only while the module is on screen, so events for hidden or destroyed
        // modules are ignored.
        if (view.getParent() != null) {
            ((LifecycleService) getService("lifecycle")).sendStart();
        }
    }

    @Override
    public void onAuthenticated(GatewayAuthenticatedStatusEvent event) {
        Log.d(LOG_TAG, "onAuthenticated");
        if (view.getParent() != null) {
            ((LifecycleService) getService("lifecycle")).sendStart();
        }
    }
}
