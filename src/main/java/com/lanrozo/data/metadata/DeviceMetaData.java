package com.lanrozo.data.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Every attribute and child element here is optional, so any field may be null after reading.
 */
@Element(name = "DeviceMetaData")
public class DeviceMetaData {
	
	/**
	 * The id is a boxed Long, so it is null when the attribute is absent.
	 */
	@Attribute(name = "id", required = false)
	protected Long id;

	@Attribute(name = "name", required = false)
	protected String name;

	@Attribute(name = "manufacturer", required = false)
	protected String manufacturer;

	@Attribute(name = "model", required = false)
	protected String model;

	@Attribute(name = "parentId", required = false)
	protected String parentId;

	@Attribute(name = "deviceType", required = false)
	protected String deviceType;

	/**
	 * Held as one comma-separated string. Use getConnectionTypesArray for the split form.
	 */
	@Attribute(name = "connectionTypes", required = false)
	protected String connectionTypes;

	/**
	 * These child elements may be absent. Their getters below create empty instances on demand.
	 */
	@Element(name = "IPMetaData", required = false)
	protected IPMetaData iPMetadata;

	@Element(name = "HTTPMetaData", required = false)
	protected HTTPMetaData httpMetaData;

	@Element(name = "SerialMetaData", required = false)
	protected SerialMetaData serialMetaData;
	
	@Element(name = "DiscoveryMetaData", required = false)
	protected DiscoveryMetadata discoveryMetadata;
	
	/**
	 * Gets the value of the id property.
	 *
	 * @return possible object is {@link Long }
	 *
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 *
	 * @param value allowed object is {@link Long }
	 *
	 */
	public void setId(Long value) {
		this.id = value;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value allowed object is {@link String }
	 *
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the manufacturer property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * Sets the value of the manufacturer property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setManufacturer(String value) {
		this.manufacturer = value;
	}

	/**
	 * Gets the value of the model property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Sets the value of the model property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setModel(String value) {
		this.model = value;
	}

	/**
	 * Gets the value of the parentId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParentId() {
		return parentId;
	}

	/**
	 * Sets the value of the parentId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setParentId(String value) {
		this.parentId = value;
	}

	/**
	 * Gets the value of the deviceType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * Sets the value of the deviceType property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDeviceType(String value) {
		this.deviceType = value;
	}

	public String getConnectionTypes() {
		return connectionTypes;
	}

	/**
	 * Splits on commas and trims whitespace only around them. For example, "IP , Serial" gives
	 * ["IP", "Serial"], while leading or trailing spaces of the whole string stay. An empty string
	 * gives one empty entry. The list returned when a value is present has a fixed size; when none
	 * is present, an empty modifiable list is returned.
	 */
	public List<String> getConnectionTypesArray() {
		List<String> list = new ArrayList<String>();
		if (getConnectionTypes() != null)
			return Arrays.asList(getConnectionTypes().split("\\s*,\\s*"));
		else
			return list;
	}

	public void setConnectionTypes(String value) {
		this.connectionTypes = value;
	}

	/**
	 * Gets the value of the iPMetadata property.
	 * 
	 * @return possible object is {@link IPMetaData }
	 * 
	 */
	public IPMetaData getIPMetadata() {
		// The created instance is stored, so after any call this child is no longer null and is
		// written out on save.
		if (iPMetadata == null) {
			iPMetadata = new IPMetaData();
		}
		return iPMetadata;
	}

	/**
	 * Sets the value of the iPMetadata property.
	 * 
	 * @param value allowed object is {@link IPMetaData }
	 * 
	 */
	public void setIPMetadata(IPMetaData value) {
		this.iPMetadata = value;
	}

	/**
	 * Gets the value of the httpMetaData property.
	 * 
	 * @return possible object is {@link HTTPMetaData }
	 * 
	 */
	public HTTPMetaData getHttpMetaData() {
		// Same as getIPMetadata: the empty instance is kept, so it is serialized afterwards.
		if (httpMetaData == null) {
			httpMetaData = new HTTPMetaData();
		}
		return httpMetaData;
	}

	/**
	 * Sets the value of the httpMetaData property.
	 * 
	 * @param value allowed object is {@link HTTPMetaData }
	 * 
	 */
	public void setHttpMetaData(HTTPMetaData value) {
		this.httpMetaData = value;
	}

	/**
	 * Gets the value of the serialMetaData property.
	 * 
	 * @return possible object is {@link SerialMetaData }
	 * 
	 */
	public SerialMetaData getSerialMetaData() {
		// Same as getIPMetadata: the empty instance is kept, so it is serialized afterwards.
		if (serialMetaData == null) {
			serialMetaData = new SerialMetaData();
		}
		return serialMetaData;
	}

	/**
	 * Sets the value of the serialMetaData property.
	 * 
	 * @param value allowed object is {@link SerialMetaData }
	 * 
	 */
	public void setSerialMetaData(SerialMetaData value) {
		this.serialMetaData = value;
	}
	
	public DiscoveryMetadata getDiscoveryMetadata() {
		// Same as getIPMetadata: the empty instance is kept, so it is serialized afterwards.
		if (discoveryMetadata == null) {
			discoveryMetadata = new DiscoveryMetadata();
		}
		return discoveryMetadata;
	}

	public void setDiscoveryMetadata(DiscoveryMetadata value) {
		this.discoveryMetadata = value;
	}


}
