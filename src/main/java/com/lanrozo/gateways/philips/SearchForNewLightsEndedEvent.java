/*
 * Signals that a search for new lights has finished, using one shared instance that calls the
 * handler's callback when dispatched.
 */
package com.lanrozo.gateways.philips;

import com.lanrozo.event.BaseEvent;

public class SearchForNewLightsEndedEvent extends BaseEvent<SearchForNewLightsEndedEvent.Handler> {

    public static final String TYPE = SearchForNewLightsEndedEvent.class.getSimpleName();
    public static final SearchForNewLightsEndedEvent EVT = new SearchForNewLightsEndedEvent();
    /**
     * Private so EVT stays the only instance; the event carries no data.
     */
    private SearchForNewLightsEndedEvent() {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void dispatch(Handler handler) {
        handler.onSearchForNewLightsEnded(this);
    }

    public interface Handler {
        public void onSearchForNewLightsEnded(SearchForNewLightsEndedEvent searchForNewLightsEndedEvent);
    }
}
