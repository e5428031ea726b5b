package com.lanrozo.feedbacks;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * A numeric value for a volume feedback code: how the matched bytes are read (format, notation,
 * radix position), the formula applied to the number, the min..max span the percentage is taken
 * of and the units the text is shown in.
 */
@Element(name = "DeviceVolumeFeedbackValue")
public class DeviceVolumeFeedbackValue extends DeviceFeedbackValue {
	/** ascii or binary */
	@Attribute(name = "format", required = false)
	protected String format = "ascii";
	/** decimal or hexadecimal */
	@Attribute(name = "notation", required = false)
	protected String notation = "decimal";
	/** Index of the decimal point in ascii decimal text; below 0 means none. */
	@Attribute(name = "radixPosition", required = false)
	protected int radixPosition = -1;
	@Attribute(name = "formula", required = false)
	protected String formula;
	@Attribute(name = "min", required = false)
	protected int min = 0;
	@Attribute(name = "max", required = false)
	protected int max = 100;
	/** dB, percentage, fahrenheit, celsius or custom */
	@Attribute(name = "units", required = false)
	protected String units = "";
	@Attribute(name = "customUnits", required = false)
	protected String customUnits;

	public String getFormat() {
		return format == null ? "" : format;
	}

	public String getNotation() {
		return notation == null ? "" : notation;
	}

	public int getRadixPosition() {
		return radixPosition;
	}

	/**
	 * Never returns null; an absent formula reads as "".
	 */
	public String getFormula() {
		return formula == null ? "" : formula;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public String getUnits() {
		return units == null ? "" : units;
	}

	public String getCustomUnits() {
		return customUnits;
	}
}
