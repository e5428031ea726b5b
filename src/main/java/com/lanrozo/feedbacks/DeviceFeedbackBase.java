package com.lanrozo.feedbacks;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

/**
 * Named group of feedback codes. The union maps each XML entry name to its code subclass.
 */
public class DeviceFeedbackBase {

	@Attribute(name = "name", required = true)
	protected String name;

	@ElementListUnion({
		@ElementList(entry="DeviceTextFeedbackCode",inline=true,required=false,type=DeviceTextFeedbackCode.class),
		@ElementList(entry="DeviceVolumeFeedbackCode",inline=true,required=false,type=DeviceVolumeFeedbackCode.class)
	})
	protected List<DeviceFeedbackCode> deviceFeedbackCodes;

	/**
	 * When the element list was absent this returns an immutable empty list, so callers must not
	 * add to it.
	 */
	public List<DeviceFeedbackCode> getDeviceFeedbackCodes() {
		return deviceFeedbackCodes == null ? Collections.<DeviceFeedbackCode>emptyList(): deviceFeedbackCodes;
	}

	public void setDeviceFeedbackCodes(List<DeviceFeedbackCode> deviceFeedbackCodes) {
		this.deviceFeedbackCodes = deviceFeedbackCodes;
	}
	/**
	 * Gets the value of the name property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setName(String value) {
		this.name = value;
	}

}
