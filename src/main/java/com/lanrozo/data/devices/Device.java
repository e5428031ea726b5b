package com.lanrozo.data.devices;

import com.lanrozo.data.panel.BaseElement;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One entry of devices.xml: a device by id and name, the Path to the gateway output it is
 * connected to, and whether the hardware volume keys control it. Its codes are in device[id].xml.
 */
@Root(name = "Device")
public class Device extends BaseElement {

    public static final String DEVICE_PATH = "Path";
    public static final String DEVICE_USE_FOR_VOLUME_CONTROL = "useForVolumeControl";

    /**
     * An unlinked Path is not written, so a device read back without one gets an empty Path.
     */
    @Element(name = DEVICE_PATH, required = false)
    protected Path path = new Path();

    @Attribute(name = DEVICE_USE_FOR_VOLUME_CONTROL, required = false)
    protected boolean useForVolumeControl;

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public boolean getUseForVolumeControl() {
        return useForVolumeControl;
    }

    public void setUseForVolumeControl(boolean useForVolumeControl) {
        this.useForVolumeControl = useForVolumeControl;
    }

    /**
     * Devices are the same when their ids are.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Device other = (Device) obj;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
