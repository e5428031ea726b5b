package com.lanrozo.feedbacks;

import com.lanrozo.utils.Utility;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.core.Validate;

/**
 * A text value for a feedback code. The target is stored encoded for regex use and anchored at the
 * start by the code.
 */
@Element(name = "DeviceTextFeedbackValue")
public class DeviceTextFeedbackValue extends DeviceFeedbackValue {
	@Attribute(name = "name", required = true)
	protected String name;
	/**
	 * Required, but an empty replace means the raw input is decoded as text instead.
	 */
	@Attribute(name = "replace", required = true)
	protected String replace;
	@Attribute(name = "target",required=true)
	protected String target;
	private String encodedTarget;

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
	 * Gets the value of the replace property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getReplace() {
		return replace;
	}

	/**
	 * Sets the value of the replace property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setReplace(String value) {
		this.replace = value;
	}

	/**
	 * Gets the value of the target property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTarget() {
		return target;
	}

	public String getEncodedTarget() {
		return encodedTarget;
	}

	/**
	 * Sets the value of the target property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTarget(String value) {
		this.target = value;
		this.encodedTarget = Utility.convertToHexStrRegExp(this.target);
	}

	/**
	 * Field injection bypasses setTarget, so this derives encodedTarget, which would otherwise
	 * stay null and turn the pattern into "^null".
	 */
	@Validate
	public void validate(){
		this.encodedTarget = Utility.convertToHexStrRegExp(this.target);
	}

}
