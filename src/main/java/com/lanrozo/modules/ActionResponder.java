/*
 * Builds a javascript: URL that calls the page's fireCallback with the callback id, a phase word
 * and the Gson JSON of the payload, then loads it in the WebView. The reply methods differ only in
 * that phase word, and fireAck sends the id alone. The view is held weakly, so once it is
 * collected, replies are dropped silently.
 */
package com.lanrozo.modules;

import android.util.Log;
import android.webkit.WebView;

import com.lanrozo.json.GsonProvider;

import java.lang.ref.WeakReference;

public class ActionResponder {
	private static final String LOG_TAG = "MOD";

	/**
	 * Echoed in every URL so the page can route the reply to the action that asked for it.
	 */
	private String callback;
    WeakReference<WebView> webView;
	
	public static class ModuleGatewayDataResponse {
		private byte[] data;
		
		public ModuleGatewayDataResponse(byte[] data){
			setData(data);
		}
		
		
		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}
		
		

	}
	
	public static class ModuleSendDataBytes {
		private byte[] data;

		public byte[] getData() {
			return this.data;
		}
		
		/**
		 * Gson throws when params are malformed or data cannot be read as bytes; GatewayService
		 * relies on that to fall back to a generic map.
		 */
		public static ModuleSendDataBytes fromJsonString(String json) {
			return GsonProvider.GSON.fromJson(json, ModuleSendDataBytes.class);
		}
	}



    private final JavascriptModule module;

	public ActionResponder(WebView webView, String callback, JavascriptModule module) {
        this.webView = new WeakReference<WebView>(webView);
		this.callback = callback;
        this.module = module;
	}
	
	/**
	 * WebView calls must run on its UI thread, so the load is posted; the reference is read again
	 * inside the runnable because the view may be collected before it runs.
	 */
	public void loadUrl(final String url) {
        final WebView view = this.webView.get();
        if (view != null) {
            view.post(new Runnable() {

                @Override
                public void run() {
                    WebView current = webView.get();
                    if (current != null) {
                        current.loadUrl(url);
                    }
                }
            });
        }
	}
	
	public void onSuccess(Object data) {
		String json = GsonProvider.GSON.toJson(data);
		
		// With callback 7 and a map {a=1}, the URL ends in fireCallback("7", "success", {"a":1}).
		String cb = String.format("javascript:iRule.fireCallback(\"%s\", \"success\", %s)", callback, json);
		
		// Long callbacks are logged in chunks of 4000 characters
		if(cb.length() > 4000){
			
			Log.v(LOG_TAG, "["+module.getClass().getSimpleName()+"] " + "length of callback: " + cb.length());
			
			// n is the last chunk index: a 9500-character URL gives n = 2 and chunks 0-4000,
			// 4000-8000 and 8000-9500.
			int i = 0, n = cb.length()/4000;
			while(i <= n ){
				if((i+1)*4000 >= cb.length())
					Log.v(LOG_TAG, "chunk "+i+" of " + n + ":" + cb.substring((i)*4000));
				else
					Log.v(LOG_TAG, "chunk "+i+" of " + n + ":" + cb.substring((i)*4000, (i+1)*4000));
				i++;
			}
		} else
			Log.v(LOG_TAG, "["+module.getClass().getSimpleName()+"] " + cb);
		
		loadUrl(cb);
	}
	
	public void onFailure(Object data) {
		String json = GsonProvider.GSON.toJson(data);
		
		String cb = String.format("javascript:iRule.fireCallback(\"%s\", \"failure\", %s)", callback, json);
		Log.v(LOG_TAG, "["+module.getClass().getSimpleName()+"] " + cb);
		loadUrl(cb);
	}
	
	public void onStart(Object data) {
		String json = GsonProvider.GSON.toJson(data);
		
		String cb = String.format("javascript:iRule.fireCallback(\"%s\", \"start\", %s)", callback, json);
		Log.v(LOG_TAG, "["+module.getClass().getSimpleName()+"] " + cb);
		loadUrl(cb);
	}
	
	public void onEvent(Object data) {
		String json = GsonProvider.GSON.toJson(data);
		
		String cb = String.format("javascript:iRule.fireCallback(\"%s\", \"event\", %s)", callback, json);
		Log.v(LOG_TAG, "["+module.getClass().getSimpleName()+"] " + cb);
		loadUrl(cb);
	}
	
	public void onFinish(Object data) {
		String json = GsonProvider.GSON.toJson(data);
				
		String cb = String.format("javascript:iRule.fireCallback(\"%s\", \"finish\", %s)", callback, json);
		Log.v(LOG_TAG, "["+module.getClass().getSimpleName()+"] " + cb);
		loadUrl(cb);
	}

	public void fireAck() {
		
	    String cb = String.format("javascript:iRule.fireAck(\"%s\")", callback);
	    loadUrl(cb);	    
	}

	
	public static class ModuleSendDataString {
		private String otherParams;
	}

}
