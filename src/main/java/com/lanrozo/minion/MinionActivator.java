/*
 * Polls the paired box's config URL to decide whether the minion is in use, and publishes the
 * result as UseMinionStatusEvent on the event bus. The constructor registers for
 * QueryForMinionEvent; start runs one query at once, and each finished request fires the next
 * query event, forming a loop. stop sets the stop flag, publishes false and cancels queued query
 * events; responses that arrive afterwards are ignored. Pairing state and the server-started flag
 * decide which status changes get published.
 */
package com.lanrozo.minion;

import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanrozo.GlobalApplication;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.minion.QueryForMinionEvent;
import com.lanrozo.event.minion.UseMinionStatusEvent;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.Utility;

import java.util.Date;

import org.apache.http.Header;

public class MinionActivator implements QueryForMinionEvent.Handler {

    private static final String LOG_TAG = MinionActivator.class.getSimpleName();
    private static final boolean LOG = false;

    /**
     * One shared event instance, reused for every scheduled query and for cancelling queued
     * queries by type.
     */
    static final QueryForMinionEvent QUERY_EVENT = new QueryForMinionEvent();

    public MinionActivator() {
        BusProvider.get().register(this, QueryForMinionEvent.TYPE);
    }

    /**
     * Last reported state, compared in usingMinionChanged to detect a change.
     */
    private Boolean usingMinion = false;
    private AsyncHttpClient httpClient = new AsyncHttpClient();

    boolean stop = false;
    private boolean paired = false;
    private boolean serverStarted = false;
    private boolean queryingForMinion = false;

    public void start() {
        stop = false;
        onQueryForMinion(null);//update with minion config immediately

    }

    public void stop() {
        BusProvider.get().fire(new UseMinionStatusEvent(false));
        BusProvider.get().cancelEventsOfType(QUERY_EVENT.getType());
        usingMinion = false;

        stop = true;
    }

    private static Settings getSettings() {
        Settings settings = (Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
        return settings;
    }


    @Override
    public void onQueryForMinion(QueryForMinionEvent event) {
        final String boxConfigUrl = getSettings().getBoxConfigUrl();
        String pairedSid = getSettings().getPairedBox();

        // usingMinionChanged runs before paired is cleared, so after a paired query one false
        // event still fires and later ones are suppressed.
        if (pairedSid==null||"".equals(pairedSid)) {
            Log.v(LOG_TAG, "OnQueryForMinion: no paired box found");
            usingMinionChanged(false);
            paired = false;
        } else if (boxConfigUrl == null || "".equals(boxConfigUrl)) {
            usingMinionChanged(false);
        } else {
            paired = true;
            // Requests give up after 2500 ms and then reach onFailure.
            httpClient.setTimeout(2500);
            setQueryingForMinion(true);
            // With synchronous mode off, the callbacks run through a handler on the main looper.
            httpClient.get(boxConfigUrl + "/version", new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                private long startTime;

                @Override
                public void onStart() {
                    startTime = new Date().getTime();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!stop) {
                        // A 200 reply reports false, and any other success code reports true.
                        usingMinionChanged(statusCode != 200);
                    }//else don't care
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    boolean currentAddressChanged = false;
                    if (!stop) {
                        String currentIPAddress = Utility.getLocalIpAddressString();
                        if (currentIPAddress != null && !"".equals(currentIPAddress)) {

                            // Keeps the local address up to its last dot, so w.x.y.z gives w.x.y;
                            // if the box URL contains that prefix, false is reported, otherwise
                            // true.
                            String sub = currentIPAddress.substring(0, currentIPAddress.lastIndexOf("."));

                            if (boxConfigUrl.contains(sub)) {
                                usingMinionChanged(false);
                                currentAddressChanged = true;
                            }
                        }

                        if (!currentAddressChanged) {
                            usingMinionChanged(true);
                        }
                    }//else don't care
                }

                @Override
                public void onFinish() {
                    if (!stop) {
                        setQueryingForMinion(false);
                        // Schedules the next query 5 seconds later, so the loop runs until
                        // stop() sets the flag.
                        BusProvider.get().fire(QUERY_EVENT, 5.0);
                    }//else don't care
                }
            });
        }
    }

    /**
     * Publishes only while paired, and then either for false or for a change while the server is
     * not started. For example, previous true and new true gives no event, while previous false
     * and new true publishes true; with the server started, true is never published but false
     * always is. The new value is stored in every case.
     */
    public void usingMinionChanged(final Boolean usingMinion) {
        //only when paired: fire when not using minion, or when the state changed while the server isn't started
        if ((!usingMinion || (this.usingMinion == null || this.usingMinion != usingMinion) && !isServerStarted())&&paired) {
            BusProvider.get().fire(new UseMinionStatusEvent(usingMinion));
        }


        this.usingMinion = usingMinion;
    }

    public boolean isServerStarted() {
        return serverStarted;
    }

    /**
     * While this is true, usingMinionChanged publishes no true status.
     */
    public void setIsServerStartered(boolean started) {
        this.serverStarted = started;
    }

    public boolean isQueryingForMinion() {
        return queryingForMinion;
    }

    /**
     * Raised just before a request is sent and lowered in onFinish unless stopped.
     */
    public void setQueryingForMinion(boolean queryingForMinion) {
        this.queryingForMinion = queryingForMinion;
    }

}
