/*
 * Reports whether the minion server is in use. It is passed unfiltered to each handler's
 * onUseMinionStatusChange.
 */
package com.lanrozo.event.minion;

import com.lanrozo.event.BaseEvent;

public class UseMinionStatusEvent extends BaseEvent<UseMinionStatusEvent.Handler> {

    public static interface Handler {
        public void onUseMinionStatusChange(UseMinionStatusEvent useMinionStatusEvent);
    }

    private final Boolean useMinion;

    public static final String TYPE = UseMinionStatusEvent.class.getSimpleName();

    public UseMinionStatusEvent(Boolean useMinion) {
        this.useMinion = useMinion;
    }

    /**
     * Unboxing fails with NullPointerException if the event was built with null.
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
        h.onUseMinionStatusChange(this);
    }
}
