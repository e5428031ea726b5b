/*
 * Root XML container for the device list, with lookups by id, by name, by id then name, and by
 * connection path.
 */
package com.lanrozo.data.devices;

import com.lanrozo.datamanager.DataObjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The data element: Devices.
 */
@Root(name = "Devices")
public class Devices implements DataObjectModel {

    /**
     * Optional inline list; when it is absent the getter returns an immutable empty list.
     */
    @ElementList(entry = "Device", inline = true, required = false)
    protected List<Device> device;

    public List<Device> getDevice() {
        if (device == null)
            return Collections.emptyList();
        return device;
    }

    public Device getDevice(Long id) {
        for (Device d : getDevice()) {
            if (d.getId().equals(id)) {
                return d;
            }
        }
        return null;
    }

    public Device getDevice(String device_name) {
        for (Device d : getDevice()) {
            if (d.getName().equals(device_name)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Tries the id first and falls back to an exact, case-sensitive name match, so an id that
     * matches nothing can still find a device by name.
     */
    public Device getDevice(Long id, String device_name) {
        Device d = getDevice(id);
        if (d != null)
            return d;

        return getDevice(device_name);
    }

    /**
     * Collects every device whose path is equal under Path.equals, so for the gateway types listed
     * there, devices on different channels are returned together.
     */
    public List<Device> getDevices(Path path) {
        List<Device> devices = new ArrayList<>();
        for (Device device : getDevice()) {
            if (device.getPath().equals(path)) {
                devices.add(device);
            }
        }
        return devices;
    }

    @Override
    public String getCategoryId() {
        return null;
    }

    @Override
    public String getCategoryName() {
        return null;
    }

    @Override
    public boolean isHome() {
        return false;
    }


    @Override
    public boolean isHidden() {
        return false;
    }
}
