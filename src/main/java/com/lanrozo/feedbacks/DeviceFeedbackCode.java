package com.lanrozo.feedbacks;

import android.os.Message;
import android.util.Log;

import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.SetVariable;
import com.lanrozo.utils.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Validate;

/**
 * One feedback code, matched by a pattern built from prefix and suffix. Subclasses decide how a
 * match becomes variables and UI messages.
 */
public abstract class DeviceFeedbackCode {

	@Attribute(name = "name", required = true)
	protected String name;
	@Attribute(name = "prefix", required = true)
	private String prefix;
	@Attribute(name = "suffix", required = true)
	private String suffix;
	@Attribute(name = "tokenPosition", required = true)
	private int tokenPosition;
	@Attribute(name = "spanLength", required = true)
	private int spanLength;
	@Attribute(name = "codeVarName", required = false)
	private String codeVarName;
	/**
	 * The transient fields are derived in validate or in the setters and are never written to XML.
	 */
	@Transient
	private String encodedPrefix;
	@Transient
	private String encodedSuffix;
	@Transient
	private Pattern pattern;
	
	/**
	 * Toggled by activate and deactivate. Subclasses use it to decide whether a message is sent
	 * now or kept in mostRecentMessage.
	 */
	@Transient
	protected boolean active = false;
	@Transient
	protected Message mostRecentMessage;

	/**
	 * Gets the value of the name property.
	 *
	 * @return possible object is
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

	/**
	 * Gets the value of the prefix property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Sets the value of the prefix property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setPrefix(String value) {
		this.prefix = value;
		this.encodedPrefix = Utility.convertToHexStrRegExp(this.prefix);
	}

	/**
	 * Gets the value of the suffix property.
	 *
	 * @return
	 *     possible object is
	 *     {@link String }
	 *
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * Sets the value of the suffix property.
	 *
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *
	 */
	public void setSuffix(String value) {
		this.suffix = value;
		this.encodedSuffix = Utility.convertToHexStrRegExp(this.suffix);
	}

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
	public void setSpanLength(int value) {
		this.spanLength = value;
	}

	public String getEncodedPrefix() {
		return encodedPrefix;
	}

	public String getEncodedSuffix() {
		return encodedSuffix;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public String getCodeVarName() {
		return codeVarName == null ? "" : codeVarName;
	}

	public void setCodeVarName(String codeVarName) {
		this.codeVarName = codeVarName;
	}

	protected abstract void processTokenizedFeedbackValue(long id, String[] tokens, String feedbackVarName);			
	protected abstract void prepareMessageForUI(long id, String hexStr, String feedbackVarName);
	public abstract boolean isValueVarName();
	
	/**
	 * Run after deserialization. The encodings must exist before buildPattern reads them.
	 */
	@Validate
	public void validate() {
		this.encodedPrefix = Utility.convertToHexStrRegExp(this.prefix);
		this.encodedSuffix = Utility.convertToHexStrRegExp(this.suffix);
		buildPattern();
	}

	/**
	 * Unlike the device-level pattern, an empty suffix always gives a greedy "(.*)" to the end,
	 * even with an empty prefix. For example "AB.*" and "" give "AB(.*)", while a non-empty suffix
	 * gives a lazy capture.
	 */
	private void buildPattern() {
		String stStartsWith = getEncodedPrefix();
		String stEndsWith = getEncodedSuffix();
		while (stStartsWith.endsWith(".*")) {
			stStartsWith = stStartsWith.substring(0, stStartsWith.length() - 2);
		}

		while (stEndsWith.startsWith(".*")) {
			stEndsWith = stEndsWith.substring(2, stEndsWith.length());
		}
		String feedStr = stStartsWith + "(.*?)" + stEndsWith;
		if (stEndsWith.length() == 0) {
			feedStr = stStartsWith + "(.*)";
		}
		pattern = Pattern.compile(feedStr);
	}

	public abstract void activate();

	protected void deactivate() {
		this.active = false;

	}

	/**
	 * Joins tokens from tokenPosition for spanLength entries, clipped at the array end. For
	 * example position 1, span 2 and tokens {a,b,c,d} give "bc". A span of 0 gives "".
	 */
	private String getSpannedCode(String[] tokens){
		String spannedCode = "";
		int position=getTokenPosition();
		while( position < getTokenPosition()+getSpanLength() && position < tokens.length){
			spannedCode+=tokens[position++];
		}
		return spannedCode;
	}
	
	/**
	 * Runs once per match found, each time passing the whole token array rather than the matched
	 * text.
	 */
	public void processTokenizedFeedback(long id,String []tokens,String feedbackVarName){
		String spannedCode = getSpannedCode(tokens);
		Matcher matcher = this.getPattern().matcher(spannedCode);
		while (matcher.find()) {
			Log.i("IRULE_FEEDBACK","THE WHOLE MATCH IS : "+matcher.group());
			processTokenizedFeedbackValue(id,tokens,feedbackVarName);
			// A match equal to the whole span means it was all consumed. Stopping here keeps a
			// whole-span pattern such as "(.*)" from handling a second, empty match at the end.
			if (spannedCode.equals(matcher.group())) {
				break;
			}
		}
		
	}
	
	/**
	 * Passes capture group 1 when the pattern has exactly one group, otherwise the whole input.
	 */
	public void processFeedback(long id,String hexStr,String feedbackVarName) {
		Matcher matcher = this.getPattern().matcher(hexStr);
		while (matcher.find()) {
			Log.i("IRULE_FEEDBACK","THE WHOLE MATCH IS : "+matcher.group());
			Log.i("IRULE_FEEDBACK","THE FIRST GROUP IS : "+matcher.group(1));
			String temp = hexStr;
			if (matcher.groupCount() == 1) {
				temp = matcher.group(1);
			}
			prepareMessageForUI(id, temp,feedbackVarName);
			// A capture equal to the whole input means it was all consumed. Stopping here keeps a
			// whole-input pattern such as "(.*)" from handling a second, empty match at the end.
			if (hexStr.equals(temp)) {
				break;
			}
		}
	}

	/**
	 * A null value posts nothing. Otherwise one message (what 6) is posted per non-empty name, and
	 * a value name of "$$" is skipped. Names must be non-null.
	 */
	public void setVariable(String value, String feedbackVarName, String codeVarName, String valueVarName) {
		if (value != null) {
			if (!feedbackVarName.isEmpty()) {
				Message msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(6);
				msg.getData().putString("variableValue",value);
				msg.getData().putString("evaluateAs", SetVariable.SET_VARIABLE_EVALUATE_AS_VALUE);
				msg.getData().putString("variableName",feedbackVarName);
				msg.sendToTarget();
			}
			if (!codeVarName.isEmpty()) {
				Message msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(6);
				msg.getData().putString("variableValue", value);
				msg.getData().putString("evaluateAs", SetVariable.SET_VARIABLE_EVALUATE_AS_VALUE);
				msg.getData().putString("variableName", codeVarName);
				msg.sendToTarget();
			}
			if (!valueVarName.isEmpty() && !valueVarName.equals("$$")) {
				Message msg = StartApplicationLaunch.updateStatusHandler.obtainMessage(6);
				msg.getData().putString("variableValue", value);
				msg.getData().putString("evaluateAs", SetVariable.SET_VARIABLE_EVALUATE_AS_VALUE);
				msg.getData().putString("variableName", valueVarName);
				msg.sendToTarget();
			}
		}
	}

}
