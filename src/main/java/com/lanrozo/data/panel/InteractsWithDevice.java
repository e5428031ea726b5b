package com.lanrozo.data.panel;

import com.lanrozo.data.devices.Device;

import java.util.Collection;

/**
 * Implemented by elements that talk to devices, so that the page can connect their gateways.
 */
public interface InteractsWithDevice {

    /**
     * @return the devices this element talks to.
     */
    public Collection<? extends Device> getDevices();
}
