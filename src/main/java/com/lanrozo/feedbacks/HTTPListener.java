/*
 * Connects asynchronous HTTP replies to the feedback path. The handler it creates fires a SUCCESS
 * or FAILURE SendStatusEvent for the connection's host and port. On success with a non-empty body
 * it forwards the body through sendReceivedBytes. getHTTPHandler exposes this handler so requests
 * can use it.
 */
package com.lanrozo.feedbacks;

import android.os.Looper;
import android.util.Log;

import com.lanrozo.connection.Connection;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class HTTPListener extends ConnectionListener {
    protected static final String LOG_TAG = "HTTP_LISTEN";
    private final AsyncHttpResponseHandler httpHandler;

    public HTTPListener(Connection connection) {
        super(connection);
        // Binding the handler to the main looper makes its callbacks run on the main thread.
        httpHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {


            @Override
            public void onStart() {
                Log.v(LOG_TAG, "Started HTTP command");
            }

            @Override
            public void onFinish() { }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset and then encoded again
                // with the same charset before it is forwarded.
                String response = null;
                if (responseBody == null)
                    response = null;
                else response = new String(responseBody);
                // Success is reported before the body is checked, so an empty reply still counts
                // as a successful send.
                BusProvider.get().fire(
                        new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.SUCCESS));
                if (response != null && !"".equals(response)) {
                    Log.v(LOG_TAG, "Received Response" + response);
                    sendReceivedBytes(response.getBytes());
                } else Log.v(LOG_TAG, "No Response Received");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A failed request forwards no bytes and only reports FAILURE.
                BusProvider.get().fire(
                        new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
                Log.v(LOG_TAG, "FAILED TO SEND HTTP REQUEST");
            }
        };
    }

    public AsyncHttpResponseHandler getHTTPHandler() {
        return httpHandler;
    }
}
