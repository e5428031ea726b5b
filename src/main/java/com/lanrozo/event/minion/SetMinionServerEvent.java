/*
 * Requests switching minion server use on or off. It is passed unfiltered to each handler's
 * onSetMinionServer.
 */
package com.lanrozo.event.minion;

import com.lanrozo.event.BaseEvent;

public class SetMinionServerEvent extends BaseEvent<SetMinionServerEvent.Handler> {
    public static interface Handler {
        public void onSetMinionServer(SetMinionServerEvent setMinionServerEvent);
    }

    private final Boolean useMinion;

    public static final String TYPE = SetMinionServerEvent.class.getSimpleName();

    public SetMinionServerEvent(Boolean useMinion) {
        this.useMinion = useMinion;
    }

    /**
     * Unboxes the stored Boolean, so a null constructor argument throws NullPointerException here.
     */
    public boolean getUseMinion() {
        return useMinion;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void dispatch(Handler h) {
        h.onSetMinionServer(this);
    }

}
