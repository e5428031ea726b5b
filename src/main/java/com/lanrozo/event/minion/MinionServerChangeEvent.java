/*
 * Announces that the minion server has started or stopped. Every handler passed to dispatch
 * receives it, with no filtering.
 */
package com.lanrozo.event.minion;

import com.lanrozo.event.BaseEvent;

public class MinionServerChangeEvent extends BaseEvent<MinionServerChangeEvent.Handler> {

    public static interface Handler {
        public void onMinionServerChange(MinionServerChangeEvent minionServerChangeEvent);
    }

    private final Boolean started;

    public static final String TYPE = MinionServerChangeEvent.class.getSimpleName();

    public MinionServerChangeEvent(Boolean started) {
        this.started = started;
    }

    /**
     * Auto-unboxing means an event built with a null Boolean throws NullPointerException here.
     */
    public boolean isStarted() {
        return started;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void dispatch(Handler h) {
        h.onMinionServerChange(this);
    }
}
