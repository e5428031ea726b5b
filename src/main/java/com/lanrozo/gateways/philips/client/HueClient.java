/*
 * Talks to a Hue bridge over plain HTTP with asynchronous requests: it lists lights, makes one
 * blink and starts a search for new ones, each addressed by hostname and API key. Callbacks run on
 * the main looper. Only getLights reports back, through LightsHandler; blink and search ignore
 * their replies. Every request is tied to the context given at construction, which cancelRequests
 * uses to stop them.
 */
package com.lanrozo.gateways.philips.client;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanrozo.gateways.philips.GetAllLightsResponse;
import com.lanrozo.gateways.philips.Light;
import com.lanrozo.json.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class HueClient {
    private static final String GET_LIGHTS_QUERY_FORMAT = "http://%s/api/%s";
    private static final String SEARCH_FOR_LIGHTS_QUERY_FORMAT = "http://%s/api/%s/lights";
    private static final String GET_LIGHTS_INFO_FORMAT = "http://%s/api/%s/lights/%s";
    private static final String BLINK_LIGHT_FORMAT = "http://%s/api/%s/lights/%s" + "/state";
    /**
     * Request body setting the light's alert to lselect; built once and reused by every blink.
     */
    private static HttpEntity BLINK_LIGHT_BODY;

    static {
        try {
            // The cast picks the charset-name constructor; a null name means the library's default
            // charset.
            BLINK_LIGHT_BODY = new StringEntity("{\"alert\":\"lselect\"}", (String) null);
        } catch (UnsupportedEncodingException e) {

        }
    }

    private AsyncHttpClient client;
    private final Context context;

    public HueClient(Context context) {
        this.client = new AsyncHttpClient();
        this.context = context;
    }

    public void getLights(String hostname, String apiKey, final LightsHandler handler) {
        String uri = String.format(GET_LIGHTS_QUERY_FORMAT, hostname, apiKey);
        // The main looper makes both callbacks run on the UI thread, so the handler may touch
        // views.
        client.get(context, uri, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // An empty 200 body counts as a failure rather than being parsed.
                if (statusCode == 200 && response.length != 0) {
                    GetAllLightsResponse getAllLightsResponse;
                    String responseString = new String(response);
                    try {
                        getAllLightsResponse = GsonProvider.GSON.fromJson(responseString, GetAllLightsResponse.class);
                    }
                    catch (Exception e) {
                        // Parse errors go through the same failure callback, so the handler sees
                        // onFailedToFindLights for any bad response.
                        onFailure(statusCode, headers, response, null);
                        return;
                    }
                    // Passes the reachable, name-sorted list, which is empty when the bridge sends
                    // no lights.
                    handler.onFoundLights(getAllLightsResponse.getLights());
                }
                else {
                    onFailure(statusCode, headers, response, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                handler.onFailedToFindLights();
            }
        });
    }

    public void blinkLight(String hostname, String apiKey, String lightId) {
        String uri = String.format(BLINK_LIGHT_FORMAT, hostname, apiKey, lightId);
        // Fire-and-forget: success and failure are both ignored, so a failed blink is silent.
        client.put(context, uri, BLINK_LIGHT_BODY, "application/json", new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

            }
        });
    }

    public void searchForNewLights(String hostname, String apiKey) {
        String uri = String.format(SEARCH_FOR_LIGHTS_QUERY_FORMAT, hostname, apiKey);
        // Starts the search with an empty POST; the reply is ignored, so nothing here reports when
        // the search ends.
        client.post(context, uri, null, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

            }

        });
    }

    public void cancelRequests() {
        // True also interrupts requests already running; only requests made with this client's
        // context are cancelled.
        client.cancelRequests(context, true);
    }

    /**
     * Receives getLights results on the main thread: either the sorted light list or a bare
     * failure.
     */
    public static interface LightsHandler {
        void onFoundLights(Collection<Light> lights);

        void onFailedToFindLights();
    }

}
