package com.lanrozo.feedbacks;

import org.simpleframework.xml.Attribute;

/**
 * Selects a span of tokens and optionally names a variable to receive the value.
 */
public class DeviceFeedbackValue {

	@Attribute(name="tokenPosition",required=true)
	private int tokenPosition;
	@Attribute(name="spanLength",required=true)
	private int spanLength;
	@Attribute(name = "valueVarName", required = false)
	private String valueVarName;

	/**
	 * Gets the value of the tokenPosition property.
	 * 
	 */
	public int getTokenPosition() {
		return tokenPosition;
	}

	/**
	 * Sets the value of the tokenPosition property.
	 * 
	 */
	public void setTokenPosition(int value) {
		this.tokenPosition = value;
	}
	
	/**
	 * Gets the value of the spanLength property.
	 * 
	 */
	public int getSpanLength() {
		return spanLength;
	}

	/**
	 * Sets the value of the spanLength property.
	 * 
	 */
	public void setSpanLength(int spanLength) {
		this.spanLength = spanLength;
	}
	
	/**
	 * Gets the value of the valueVarName property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getValueVarName() {
		// Never returns null; an absent attribute reads as "".
		return valueVarName == null ? "" : valueVarName;
	}

	/**
	 * Sets the value of the valueVarName property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setValueVarName(String value) {
		this.valueVarName = value;
	}

	/**
	 * Joins values from tokenPosition for spanLength entries, clipped at the array end. For
	 * example position 0, span 3 and values {x,y} give "xy".
	 */
	public String getSpannedValue(String[] values){
		String spannedCode = "";
		int position=getTokenPosition();
		while( position < getTokenPosition()+getSpanLength() && position < values.length){
			spannedCode+=values[position++];
		}
		return spannedCode;
	}
}
