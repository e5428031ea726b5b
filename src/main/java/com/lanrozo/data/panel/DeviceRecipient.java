package com.lanrozo.data.panel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "DeviceRecipient")
public class DeviceRecipient extends Recipient {
    public static final String DEVICE_RECIPIENT = "DeviceRecipient";

    @ElementList(entry = "ActiveCode", inline = true, required = false)
    private List<ActiveCode> activeCodes;

    public DeviceRecipient(
            @Attribute(name = "id", required = true) Long id,
            @Attribute(name = "name", required = true) String name) {
        super(id, name);
    }

    /**
     * Removes inactive codes from the list before returning it.
     *
     * @return A List of the active codes for this device or
     * an empty list if there are no active codes.
     */
    public List<ActiveCode> getActiveCodes() {
        // When no ActiveCode elements were read, this returns an immutable empty list.
        if (activeCodes == null) {
            return Collections.emptyList();
        }
        // Inactive codes are removed from the stored list itself, so later callers and
        // setActiveCodes' caller see them gone too.
        Iterator<ActiveCode> iter = activeCodes.iterator();
        while (iter.hasNext()) {
            ActiveCode code = iter.next();
            if (!code.isActive()) {
                iter.remove();
            }
        }
        return activeCodes;
    }

    public void setActiveCodes(List<ActiveCode> activeCodes) {
        this.activeCodes = activeCodes;
    }
}
