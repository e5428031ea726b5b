package com.lanrozo.data.metadata;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "DeviceMetaDatas")
public class DeviceMetaDatas {

	@ElementList(entry = "DeviceMetaData", inline = true, required = false)
	protected List<DeviceMetaData> deviceMetaData;

	/**
	 * Gets the value of the deviceMetaData property.
	 * 
	 * <p>
	 * Returns an empty list when no device metadata is present.
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link DeviceMetaData }
	 * 
	 * 
	 * @return The list representing the <CODE>deviceMetaData</CODE>
	 *         property.
	 */
	public List<DeviceMetaData> getDeviceMetaData() {
		// When no entries were read, an immutable empty list is returned, so adding through it
		// throws. The field itself stays null.
		return deviceMetaData == null ? Collections.<DeviceMetaData> emptyList()
				: deviceMetaData;
	}

	/**
	 * Returns the first entry with this id, or null.
	 */
	public DeviceMetaData getMetadata(Long id) {
		for (DeviceMetaData m : getDeviceMetaData())
			if (m.getId() != null && m.getId().equals(id))
				return m;
		return null;
	}

	/**
	 * Returns the first entry whose name matches exactly, or null.
	 */
	public DeviceMetaData getMetadata(String name) {
		for (DeviceMetaData m : getDeviceMetaData())
			if (m.getName() != null && m.getName().equals(name))
				return m;
		return null;
	}

	/**
	 * The id is tried first. The name is used only when no entry matches the id.
	 */
	public DeviceMetaData getMetadata(Long id, String name) {
		DeviceMetaData m = getMetadata(id);
		return m == null ? getMetadata(name) : m;
	}

}
