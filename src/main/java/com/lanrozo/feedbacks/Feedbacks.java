/*
 * XML-mapped root that holds every DeviceFeedback entry and offers lookups by device and by id.
 * The list is created lazily, so the getters never return null. The category and visibility
 * methods return fixed values.
 */
package com.lanrozo.feedbacks;

import com.lanrozo.data.devices.Device;
import com.lanrozo.datamanager.DataObjectModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Feedbacks")
public class Feedbacks implements DataObjectModel {
    /**
     * When the XML has no entries, the field stays null until the first getter call.
     */
    @ElementList(entry = "DeviceFeedback", inline = true, required = false)
    protected List<DeviceFeedback> deviceFeedback = null;

    public List<DeviceFeedback> getDeviceFeedback() {
        if (deviceFeedback == null)
            this.deviceFeedback = new ArrayList<DeviceFeedback>();
        return deviceFeedback;
    }

    /**
     * Builds a new list on each call and keeps stored order. Entries match when the device ids are
     * equal, and the result is empty when none match.
     */
    public List<DeviceFeedback> getDeviceFeedback(Device device) {
        List<DeviceFeedback> matchedDeviceFeedbacks = new ArrayList<DeviceFeedback>();
        for (DeviceFeedback deviceFeedback : getDeviceFeedback())
            if (deviceFeedback.getDeviceId().equals(device.getId()))
                matchedDeviceFeedbacks.add(deviceFeedback);
        return matchedDeviceFeedbacks;
    }

    /**
     * Returns the first entry with this id, or null if there is none.
     */
    public DeviceFeedback getDeviceFeedback(long id) {
        for (DeviceFeedback deviceFeedback : this.getDeviceFeedback())
            if (deviceFeedback.getId() == id)
                return deviceFeedback;
        return null;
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
