/*
 * An event that carries no data. Dispatching it calls onQueryForMinion on each handler given, and
 * TYPE, the simple class name, identifies the event kind.
 */
package com.lanrozo.event.minion;

import com.lanrozo.event.BaseEvent;

public class QueryForMinionEvent extends BaseEvent<QueryForMinionEvent.Handler> {

    public static interface Handler {
        public void onQueryForMinion(QueryForMinionEvent queryForMinionEvent);
    }

    public static final String TYPE = QueryForMinionEvent.class.getSimpleName();

    public QueryForMinionEvent() {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void dispatch(Handler h) {
        h.onQueryForMinion(this);
    }
}
