package com.lanrozo.modules;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the service calls of a module page and hands them to the module's services. A page calls
 * a service by loading
 * <pre>module-service://&lt;service&gt;/&lt;action&gt;?callback=&lt;id&gt;&amp;params=&lt;JSON&gt;</pre>
 * (assets/modules/bridge.js does this); the call is acknowledged at once and answered through an
 * ActionResponder with the same callback id. Any other URL loads normally.
 */
public class ModuleWebClient extends WebViewClient {
	private static final String LOG_TAG = ModuleWebClient.class.getSimpleName();

	public static final String SERVICE_SCHEME = "module-service";
	public static final String PARAM_CALLBACK = "callback";
	public static final String PARAM_PARAMS = "params";

	/**
	 * The callback object that bridge.js defines in the page.
	 */
	static final String PAGE_BRIDGE = "ModuleBridge";

	private static String responderObject;

	private final Map<String, JavascriptService> services;
	private final JavascriptModule module;

	public ModuleWebClient(Map<String, JavascriptService> services, JavascriptModule module) {
		this.services = services;
		this.module = module;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		if (!SERVICE_SCHEME.equals(uri.getScheme())) {
			return false;
		}
		String serviceName = uri.getHost();
		List<String> path = uri.getPathSegments();
		String action = path.isEmpty() ? "" : path.get(0);
		String params = uri.getQueryParameter(PARAM_PARAMS);
		if (params == null || params.length() == 0) {
			params = "{}";
		}
		ActionResponder responder = new ActionResponder(view, uri.getQueryParameter(PARAM_CALLBACK), module);

		bindResponderObject(view);
		responder.fireAck();

		JavascriptService service = services.get(serviceName);
		if (service == null) {
			Log.w(LOG_TAG, "No service " + serviceName + " for " + module.getName());
			responder.onFailure(error(GatewayService.SERVICE_ERROR_INVALID_PARAM, "Unknown service: " + serviceName));
			return true;
		}
		try {
			service.processAction(action, params, module, responder);
		} catch (RuntimeException e) {
			Log.w(LOG_TAG, "Service " + serviceName + " failed on " + action, e);
			responder.onFailure(error(GatewayService.SERVICE_ERROR_INVALID_PARAM, String.valueOf(e.getMessage())));
		}
		return true;
	}

	private static Map<String, String> error(String code, String message) {
		Map<String, String> error = new HashMap<String, String>();
		error.put(code, message);
		return error;
	}

	/**
	 * Makes the page's bridge object answer to the name that ActionResponder calls, before any
	 * reply to this call reaches the page (both are posted to the view in order).
	 */
	private static void bindResponderObject(final WebView view) {
		final String name = getResponderObject();
		view.post(new Runnable() {
			@Override
			public void run() {
				view.loadUrl("javascript:window." + name + "=window." + name + "||window." + PAGE_BRIDGE + ";");
			}
		});
	}

	/**
	 * The page object that ActionResponder's replies call, read from the acknowledgement it
	 * builds.
	 */
	static synchronized String getResponderObject() {
		if (responderObject == null) {
			final String[] reply = new String[1];
			new ActionResponder(null, "", null) {
				@Override
				public void loadUrl(String url) {
					reply[0] = url;
				}
			}.fireAck();
			responderObject = reply[0].substring("javascript:".length(), reply[0].indexOf('.'));
		}
		return responderObject;
	}
}
