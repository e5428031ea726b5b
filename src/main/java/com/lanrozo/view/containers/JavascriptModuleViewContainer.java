/*
 * Hosts a JavaScript module in a WebView: the constructor builds a file URL inside the app's
 * modules assets, configures the WebView, installs a ModuleWebClient holding the module's service
 * map, and loads the page. initializeServices runs inside the constructor, so subclasses can add
 * services before the page loads, and getService later looks them up by key. destroy detaches the
 * WebView from its parent.
 */
package com.lanrozo.view.containers;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrozo.modules.ActionService;
import com.lanrozo.modules.ConfigService;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.JavascriptService;
import com.lanrozo.modules.LifecycleService;
import com.lanrozo.modules.ModuleWebClient;
import com.lanrozo.modules.StorageService;
import com.lanrozo.view.elements.NonLeakingWebView;

import java.util.HashMap;
import java.util.Map;

public class JavascriptModuleViewContainer extends PageElementViewContainer {
    static final String LOG_TAG = JavascriptModuleViewContainer.class.getSimpleName();

    protected JavascriptModule module;
    protected Map<String, JavascriptService> services;
    protected ModuleWebClient webClient;

    Context context;

    public JavascriptModuleViewContainer(WebView webView, JavascriptModule module) {
        super(webView);
        // The view must be a NonLeakingWebView or this cast throws; context has to be set before
        // initializeServices runs below, because StorageService is built from it.
        context = ((NonLeakingWebView) webView).getContext();
        this.module = module;
        String moduleRoot = this.module.getModuleRoot();
        String modulePath = ((moduleRoot != null && !moduleRoot.equals("")) ? "file:///android_asset/modules/" + this.module.getModuleRoot() + "/" : "file:///android_asset/modules/");
        String url = modulePath + this.module.getModuleType() + ".html";
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Zero is fully transparent ARGB, so the page element behind shows through the module.
        webView.setBackgroundColor(0);
        webClient = new ModuleWebClient(initializeServices(), this.module);
        webView.setWebViewClient(this.webClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.v(JavascriptModuleViewContainer.LOG_TAG, consoleMessage.messageLevel().toString() + " : " + consoleMessage.message());
                // Returning true marks the message as handled after it has been copied to the log.
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every origin without retaining the decision, so the prompt
                // callback fires again next time.
                callback.invoke(origin, true, false);
            }
        });

        webView.setInitialScale(100);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // This is a static switch, so it turns on debugging for every WebView in the process,
            // not just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        Log.v(LOG_TAG, "webView.loadUrl");
        webView.loadUrl(url);
    }

    /**
     * Overridable hook called from the constructor, before any subclass constructor body runs; it
     * replaces the services field and returns the same map, so later puts by an override are
     * visible to getService.
     */
    protected Map<String, JavascriptService> initializeServices() {
        services = new HashMap<String, JavascriptService>() {
            private static final long serialVersionUID = 1L;

            {
                put("config", new ConfigService(module.getConfig()));
                put("storage", new StorageService(context));
                put("action", new ActionService());
                put("lifecycle", new LifecycleService());
            }
        };
        return services;
    }

    public JavascriptService getService(String name) {
        // Returns null for any name that was never put into the map.
        return services.get(name);
    }

    public void destroy() {
        super.destroy();
        // A view that was never attached has no parent and is left alone.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public JavascriptModule getModule() {
        return module;
    }

}
