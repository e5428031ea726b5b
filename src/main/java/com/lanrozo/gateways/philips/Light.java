package com.lanrozo.gateways.philips;

import java.io.Serializable;

/**
 * One light of a bridge's get-lights answer, read by Gson. The id is the key the light is listed
 * under, so it is set after reading.
 */
public class Light implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private State state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    // A light without a state block counts as unreachable.
    public boolean isReachable() {
        return state != null && state.reachable;
    }

    public static class State implements Serializable {
        private static final long serialVersionUID = 1L;

        private boolean reachable;
    }
}
