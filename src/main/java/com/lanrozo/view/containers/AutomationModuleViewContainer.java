package com.lanrozo.view.containers;

import android.webkit.WebView;

import com.lanrozo.modules.JavascriptModule;

/**
 * Container of an automation module page: a module page with the services of a gateway module.
 */
public class AutomationModuleViewContainer extends ModuleViewContainerWithGateway {
    private static final String LOG_TAG = AutomationModuleViewContainer.class.getSimpleName();

    public AutomationModuleViewContainer(WebView webView, JavascriptModule module) {
        super(webView, module);
    }
}
