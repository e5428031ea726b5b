package com.lanrozo.feedbacks;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.panel.InteractsWithDevice;
import com.lanrozo.datamanager.DataObjectModel;
import com.lanrozo.utils.Utility;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.core.Validate;

/**
 * XML-mapped feedback definition for one device. The encoded strings and the pattern are derived
 * from the raw attributes, not read from XML.
 */
@Element(name = "DeviceFeedback")
public class DeviceFeedback implements InteractsWithDevice, DataObjectModel {
	@Attribute(name = "id", required = true)
	protected Long id;
	@Attribute(name = "name", required = true)
	protected String name;
	@Attribute(name = "startsWith", required = false)
	protected String startsWith;
	@Attribute(name = "endsWith", required = false)
	protected String endsWith;
	@Attribute(name = "length", required = true)
	private Integer length;
	@Attribute(name = "feedbackVarName", required = false)
	protected String feedbackVarName;
	@ElementListUnion({
			@ElementList(entry = "DeviceVolumeFeedback", inline = true, required = false, type = DeviceVolumeFeedback.class),
			@ElementList(entry = "DeviceTextFeedback", inline = true, required = false, type = DeviceTextFeedback.class) })
	protected List<DeviceFeedbackBase> feedbacks;

	@Attribute(name = "tokenized", required = true)
	protected Boolean tokenized;
	@Attribute(name = "delimiter", required = true)
	protected String delimiter;
	@Attribute(name = "device", required = true)
	protected Long deviceId;
	/**
	 * Setters keep these encodings in step with their source fields, but the pattern is rebuilt
	 * only by validate.
	 */
	private String encodedStartsWith = null, encodedEndsWith = null,
			encodedDelimiter = null;

	private Pattern pattern = null;

	/**
	 * A feedback with no child elements gives an empty list rather than null, so callers can loop
	 * without a check.
	 */
	public List<DeviceFeedbackBase> getDeviceFeedbacks() {
		return feedbacks != null ? feedbacks : Collections
				.<DeviceFeedbackBase> emptyList();
	}

	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Gets the value of the length property.
	 * 
	 */

	public int getLength() {
		// Unboxes length, so this throws NullPointerException if no value was ever set.
		return length.intValue();
	}

	/**
	 * Sets the value of the length property.
	 * 
	 */

	public void setLength(int value) {
		length = Integer.valueOf(value);
	}

	/**
	 * Gets the value of the endsWith property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEndsWith() {
		return endsWith;
	}

	/**
	 * Sets the value of the endsWith property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEndsWith(String value) {
		this.endsWith = value;
		encodedEndsWith = Utility.convertToHexStrRegExp(this.endsWith);
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 */

	public long getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 */

	public void setId(long value) {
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
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the startsWith property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStartsWith() {
		return startsWith;
	}

	public String getEncodedStartsWith() {
		return encodedStartsWith;
	}

	public String getEncodedEndsWith() {
		return encodedEndsWith;
	}

	/**
	 * Sets the value of the startsWith property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStartsWith(String value) {
		this.startsWith = value;
		encodedStartsWith = Utility.convertToHexStrRegExp(this.startsWith);
	}

	/**
	 * Gets the value of the tokenized property.
	 * 
	 */
	public boolean isTokenized() {
		// Unboxes tokenized, so this throws NullPointerException if no value was ever set.
		return tokenized;
	}

	/**
	 * Sets the value of the tokenized property.
	 * 
	 */
	public void setTokenized(boolean value) {
		this.tokenized = value;
	}

	/**
	 * Gets the value of the delimiter property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * Sets the value of the delimiter property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDelimiter(String value) {
		this.delimiter = value;
		encodedDelimiter = Utility.convertToHexStr(this.delimiter);
	}

	/**
	 * Gets the value of the feedbackVarName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFeedbackVarName() {
		// Never returns null; an absent attribute reads as "", so callers can test isEmpty
		// directly.
		return feedbackVarName == null ? "" : feedbackVarName;
	}

	/**
	 * Sets the value of the feedbackVarName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFeedbackVarName(String value) {
		this.feedbackVarName = value;
	}

	
	public String getEncodedDelimiter() {
		return encodedDelimiter;
	}
	
	@Override
	public String getCategoryId() {
		// The category id is the numeric feedback id as a decimal string.
		return String.valueOf(getId());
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

	/**
	 * Run after deserialization. The encodings must be set before buildPattern, which reads them.
	 */
	@Validate
	public void validate() {
		encodedStartsWith = Utility.convertToHexStrRegExp(startsWith);
		encodedEndsWith = Utility.convertToHexStrRegExp(endsWith);
		encodedDelimiter = Utility.convertToHexStr(delimiter);
		buildPattern();
	}

	/**
	 * Cascades to every code of every sub-feedback; missing lists count as empty.
	 */
	public void activate() {
		for (DeviceFeedbackBase dfb : getDeviceFeedbacks()) {
			for (DeviceFeedbackCode dfc : dfb.getDeviceFeedbackCodes()) {
				dfc.activate();
			}
		}
	}

	public void deactivate() {
		for (DeviceFeedbackBase dfb : getDeviceFeedbacks()) {
			for (DeviceFeedbackCode dfc : dfb.getDeviceFeedbackCodes()) {
				dfc.deactivate();
			}
		}
	}

	/**
	 * Trailing ".*" on the start and leading ".*" on the end are stripped because the capture
	 * group supplies the wildcard. For example "AB.*" and ".*CD" give "AB(.*?)CD".
	 */
	private void buildPattern() {
		String stStartsWith = getEncodedStartsWith();
		while (stStartsWith.endsWith(".*")) {
			stStartsWith = stStartsWith.substring(0, stStartsWith.length() - 2);
		}

		String stEndsWith = getEncodedEndsWith();
		while (stEndsWith.startsWith(".*")) {
			stEndsWith = stEndsWith.substring(2, stEndsWith.length());
		}

		String feedStr = stStartsWith + "(.*?)" + stEndsWith;
		// Both parts empty captures the whole input. Start only gives a greedy "(.+)" that needs
		// at least one character. End only, or both, captures lazily up to the first end match.
		if (stStartsWith.length() == 0 && stEndsWith.length() == 0) {
			feedStr = "(.*)";
		} else if (stStartsWith.length() != 0 && stEndsWith.length() == 0) {
			feedStr = stStartsWith + "(.+)";
		}
		// Throws PatternSyntaxException if the encoded strings do not form a valid regex.
		pattern = Pattern.compile(feedStr);
	}

	/**
	 * Looks up the devices model on every call. Returns at most the one device with this deviceId,
	 * or an empty list when none exists.
	 */
	@Override
	public Collection<? extends Device> getDevices() {
		Devices devices = (Devices) 
				GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class,"devices.xml");
		Collection<Device> c = new HashSet<Device>();
		Device device = devices.getDevice(getDeviceId());
		if (device != null) {
			c.add(device);
		}
		if (c.size() > 0) {
			return c;
		}
		return Collections.emptyList();
	}

}
