/*
 * Describes a panel element that shows volume feedback as a number, a bar or both, mapped to and
 * from XML through Simple Framework annotations on its attributes, constructor and getters. Its
 * feedback codes link it to device feedbacks, which getDevices resolves to devices through the
 * feedback and device models that the global data manager loads from feedbacks.xml and
 * devices.xml. Its executable commands live in an ExecutableCommands wrapper, and the command
 * getters delegate to it. Fields with no annotation hold runtime display state. setVariable
 * rewrites each attribute whose variable binding matches a given name, then passes the call to the
 * parent and to the commands.
 */
package com.lanrozo.data.panel;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.feedbacks.DeviceFeedback;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

@SuppressWarnings("serial")
@Element(name = VolumeFeedback.VOLUME_FEEDBACK)
public class VolumeFeedback extends PageElement implements FeedbackElement, HasExecutableCommands, InteractsWithDevice {

	public static final String VOLUME_FEEDBACK = "VolumeFeedback";

	/**
	 * XML attribute names; setVariable also compares binding names against these exact strings.
	 */
	public static final String VOLUME_FEEDBACK_DISPLAY_OPTION = "displayOption";
	public static final String VOLUME_FEEDBACK_DISPLAY_TIME = "displayTime";
	public static final String VOLUME_FEEDBACK_FONT = "font";
	public static final String VOLUME_FEEDBACK_FONT_BOLD = "fontBold";
	public static final String VOLUME_FEEDBACK_FONT_SIZE = "fontSize";
	public static final String VOLUME_FEEDBACK_TEXT_ALIGNMENT = "textAlignment";
	public static final String VOLUME_FEEDBACK_TEXT_VERTICAL_ALIGNMENT = "textVerticalAlignment";
	public static final String VOLUME_FEEDBACK_TEXT_COLOR = "textColor";
	public static final String VOLUME_FEEDBACK_EXECUTE_ACTIONS_ON = "executeActionsOn";
	/**
	 * Values expected for the executeActionsOn attribute; this class stores whatever string it
	 * receives without checking.
	 */
	public static final String VOLUME_FEEDBACK_EXECUTE_ACTIONS_ON_VALUE_UPDATE = "value update";
	public static final String VOLUME_FEEDBACK_EXECUTE_ACTIONS_ON_VALUE_CHANGE = "value change";
	
	/**
	 * Values expected for displayOption, stored unchecked like the other string attributes.
	 */
	public static final String DISPLAY_TEXT_ONLY = "number only";
	public static final String DISPLAY_BAR_ONLY = "bar only";
	public static final String DISPLAY_BOTH = "both";
	
	/**
	 * Entry name of each feedback-code element, shared by the constructor parameter and the getter
	 * so the serializer pairs them.
	 */
	public static final String VOLUME_FEEDBACK_CODE = "VolumeFeedbackCode";
	
	@Attribute(name = VOLUME_FEEDBACK_DISPLAY_OPTION, required = true)
	protected String displayOption;
	
	@Attribute(name = VOLUME_FEEDBACK_DISPLAY_TIME, required = true)
	protected Double displayTime;
	
	@Attribute(name = VOLUME_FEEDBACK_FONT, required = true)
	protected String font;
	
	@Attribute(name = VOLUME_FEEDBACK_FONT_BOLD, required = true)
	protected Boolean fontBold;
	
	@Attribute(name = VOLUME_FEEDBACK_FONT_SIZE, required = true)
	protected Integer fontSize;

	@Attribute(name = VOLUME_FEEDBACK_TEXT_ALIGNMENT, required = true)
	protected String textAlignment;
	
	@Attribute(name = VOLUME_FEEDBACK_TEXT_VERTICAL_ALIGNMENT, required = true)
	protected String textVerticalAlignment;
	
	@Attribute(name = VOLUME_FEEDBACK_TEXT_COLOR, required = true)
	protected String textColor;
	
	/**
	 * Optional attribute, so it can be null after reading; getExecuteActionsOn hides that as an
	 * empty string.
	 */
	@Attribute(name = VOLUME_FEEDBACK_EXECUTE_ACTIONS_ON, required = false)
	protected String executeActionsOn;
	
	/**
	 * Set only by the annotated constructor and still null after the no-argument one; read it
	 * through getVolumeFeedbackCode, which substitutes an empty list.
	 */
	protected List<VolumeFeedbackCode> volumeFeedbackCode;
	
	/**
	 * Holds the executable command list; every command-related method here delegates to it, so
	 * both constructors create it.
	 */
	private ExecutableCommands execCommands;
	
	/**
	 * Epoch milliseconds of the last updateLastDisplayedTime call, 0 until the first one; without
	 * XML annotations, this and the next two fields are runtime-only state.
	 */
	private long lastDisplayedTime = 0;
	
	/**
	 * Last value and text recorded by callers through the setters, starting at 0 and the empty
	 * string.
	 */
	private int previousValue = 0;
	
	private String previousText = "";
	
	/**
	 * Gives an empty command wrapper so the delegating methods work, while the feedback-code list
	 * stays null.
	 */
	public VolumeFeedback() {
		execCommands = new ExecutableCommands();
	}
	
	/**
	 * Constructor the XML reader calls; its parameter annotations repeat those on
	 * getExecutableCommands and getVolumeFeedbackCode so each parameter is matched to the same
	 * elements, so the two sets must stay identical.
	 */
	public VolumeFeedback(
			@ElementListUnion({
				@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
				@ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
				@ElementList(entry = "Message", inline = true, required = false, type = Message.class),
				@ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
				@ElementList(entry = "Conditional", inline = true, required = false, type = Conditional.class),
				@ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class),
				@ElementList(entry = "InputVariable", inline = true, required = false, type = InputVariable.class),
				@ElementList(entry = "LinkAction", inline = true, required = false, type = LinkAction.class),
				@ElementList(entry = "LaunchAction", inline = true, required = false, type = LaunchAction.class),
				@ElementList(entry = "NavigationAction", inline = true, required = false, type = NavigationAction.class),
				@ElementList(entry = "MacroAction", inline = true, required = false, type = MacroAction.class),
				@ElementList(entry = "MediaControl", inline = true, required = false, type = MediaControl.class),
				}
			) List<Executable> executableCommands,
			
			@ElementList(entry = VOLUME_FEEDBACK_CODE, inline = true, required = false) List<VolumeFeedbackCode> volumeFeedbackCode) {
		
		execCommands = new ExecutableCommands().setExecutableCommands(executableCommands);
		this.volumeFeedbackCode = volumeFeedbackCode;
	}
	
	@Override
	@ElementListUnion({
		@ElementList(entry = "Command", inline = true, required = false, type = Command.class),
		@ElementList(entry = "Delay", inline = true, required = false, type = Delay.class),
		@ElementList(entry = "Message", inline = true, required = false, type = Message.class),
		@ElementList(entry = "WakeOnLan", inline = true, required = false, type = WakeOnLan.class),
		@ElementList(entry = "Conditional", inline = true, required = false, type = Conditional.class),
		@ElementList(entry = "SetVariable", inline = true, required = false, type = SetVariable.class),
		@ElementList(entry = "InputVariable", inline = true, required = false, type = InputVariable.class),
		@ElementList(entry = "LinkAction", inline = true, required = false, type = LinkAction.class),
		@ElementList(entry = "LaunchAction", inline = true, required = false, type = LaunchAction.class),
		@ElementList(entry = "NavigationAction", inline = true, required = false, type = NavigationAction.class),
		@ElementList(entry = "MacroAction", inline = true, required = false, type = MacroAction.class),
		@ElementList(entry = "MediaControl", inline = true, required = false, type = MediaControl.class),
		}
	)
	public List<Executable> getExecutableCommands() {
		return execCommands.getExecutableCommands();
	}
	
	@ElementList(entry = VOLUME_FEEDBACK_CODE, inline = true, required = false)
	public List<VolumeFeedbackCode> getVolumeFeedbackCode() {
		// Null becomes an immutable empty list, so the loops below need no null check and callers
		// must not add to the result.
		return volumeFeedbackCode != null ? volumeFeedbackCode : Collections.emptyList();
	}
	
	public String getDisplayOption() {
		return displayOption;
	}

	public void setDisplayOption(String displayOption) {
		this.displayOption = displayOption;
	}

	public Double getDisplayTime() {
		return displayTime;
	}

	/**
	 * Takes a primitive that is boxed when stored, so null cannot be set here, though the field is
	 * null until set or read.
	 */
	public void setDisplayTime(double displayTime) {
		this.displayTime = displayTime;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public Boolean isFontBold() {
		return fontBold;
	}
	
	public void setFontBold(Boolean isFontBold) {
		this.fontBold = isFontBold;
	}

	public Integer getFontSize() {
		// Returns the stored size less 5 percent, truncated toward zero: 20 gives 20 - 1.0 = 19,
		// and 15 gives 15 - 0.75 = 14.25, so 14. The setter stores the unscaled value, so setting
		// 20 reads back 19, and a null size throws NullPointerException on unboxing.
		return (int) (fontSize - (fontSize * 0.05f));
	}
	
	public void setFontSize(Integer fontSize) {
		this.fontSize = fontSize;
	}
	
	public String getTextAlignment() {
		return textAlignment;
	}

	public String getTextVerticalAlignment() {
		return textVerticalAlignment;
	}

	public int getGravity() {
		// Combines the horizontal and vertical alignment strings into one gravity value through
		// Utility.
		return Utility.getTextGravity(textAlignment, textVerticalAlignment);
	}

	public void setTextAlignment(String textAlignment) {
		this.textAlignment = textAlignment;
	}

	public void setTextVerticalAlignment(String textVerticalAlignment) {
		this.textVerticalAlignment = textVerticalAlignment;
	}
	
	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getExecuteActionsOn() {
		// Null becomes an empty string so callers can compare against the two constants without a
		// null check.
		return executeActionsOn == null ? "" : executeActionsOn;
	}

	public void setExecuteActionsOn(String executeActionsOn) {
		this.executeActionsOn = executeActionsOn;
	}

	@Override
	public Collection<? extends Device> getDevices() {
		// Resolves each feedback code to a device in two steps: the code id to a device feedback,
		// then that feedback's device id to a device. A code is skipped whenever either lookup
		// returns null.
		Collection<Device> devicesMatched = new ArrayList<>();
		// Both models are fetched by file name with a null id and cast to their types; the loop
		// below dereferences them whenever there is at least one code, so they must be present.
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		Feedbacks feedbacks = (Feedbacks) GlobalApplication.dataManager.getDataObjectModelById(null, Feedbacks.class, "feedbacks.xml");
		
		for (VolumeFeedbackCode volCode : getVolumeFeedbackCode()) {
			DeviceFeedback currentDevFeedback = feedbacks.getDeviceFeedback(volCode.getId());
			if (currentDevFeedback != null) {
				Device currentDev = devices.getDevice(currentDevFeedback.getDeviceId());
				if (currentDev != null) {
					// No duplicate check: two codes whose feedbacks share one device add that
					// device twice.
					devicesMatched.add(currentDev);
				}
			}
		}
		
		// With no match, an immutable empty list is returned instead of the empty ArrayList.
		return devicesMatched.size() > 0 ? devicesMatched : Collections.emptyList();
	}

	@Override
	public Collection<Long> getDeviceFeedbacksId() {
		// Return list of 'feedback id' codes that this element communicates with
		Collection<Long> feedbacks = new ArrayList<>();
		for (VolumeFeedbackCode volCode : getVolumeFeedbackCode()) {
			// Ids keep the codes' order, duplicates included, and are not checked against the
			// feedback model.
			feedbacks.add(volCode.getId());
		}
		return feedbacks.size() > 0 ? feedbacks : Collections.emptyList();
	}

	@Override
	public Collection<String> getDeviceFeedbacksNames() {
		// Return list of feedback code names that this element communicates with
		Collection<String> feedbacks = new ArrayList<>();
		for (VolumeFeedbackCode volCode : getVolumeFeedbackCode()) {
			// Same order as getDeviceFeedbacksId, so the two results line up index by index.
			feedbacks.add(volCode.getName());
		}
		return feedbacks.size() > 0 ? feedbacks : Collections.emptyList();
	}
	
	@Override
	public double getCommandLength() {
		return execCommands.getCommandLength();
	}
	
	@Override
	public boolean containsCommands() {
		return execCommands.containsCommands();
	}

	public long getLastDisplayedTime() {
		return lastDisplayedTime;
	}

	public void updateLastDisplayedTime() {
		// Stores the current wall-clock time in milliseconds since the epoch.
		lastDisplayedTime = new Date().getTime();
	}
	
	public int getPreviousValue() {
		return previousValue;
	}

	public void setPreviousValue(int previousValue) {
		this.previousValue = previousValue;
	}

	public String getPreviousText() {
		return previousText;
	}

	public void setPreviousText(String previousText) {
		this.previousText = previousText;
	}
	
	@Override
	public List<String> setVariable(String variableName, String variableValue) {
		List<String> variablesSet = new ArrayList<>();
		for (Variable variable : getVariables()) {
			String varName = variable.getName();
			// A binding matches when its value equals the requested variable name, ignoring case,
			// while its own name must match an attribute constant exactly; several bindings can
			// match, and each sets its attribute in turn.
			if (variable.getValue().equalsIgnoreCase(variableName)) {
				if (varName.equals(VOLUME_FEEDBACK_DISPLAY_OPTION)) {
					setDisplayOption(variableValue);
					variablesSet.add(varName);
					
				} else if (varName.equals(VOLUME_FEEDBACK_DISPLAY_TIME)) {
					// Double.parseDouble and Integer.parseInt below throw NumberFormatException on
					// text that is not a number, leaving attributes set by earlier bindings
					// already changed.
					setDisplayTime(Double.parseDouble(variableValue));
					variablesSet.add(varName);
					
				} else if (varName.equals(VOLUME_FEEDBACK_FONT)) {
					setFont(variableValue);
					variablesSet.add(varName);
					
				} else if (varName.equals(VOLUME_FEEDBACK_FONT_BOLD)) {
					// Boolean.parseBoolean never throws; any text other than true, in any case,
					// gives false.
					setFontBold(Boolean.parseBoolean(variableValue));
					variablesSet.add(varName);
					
				} else if (varName.equals(VOLUME_FEEDBACK_FONT_SIZE)) {
					setFontSize(Integer.parseInt(variableValue));
					variablesSet.add(varName);
					
				} else if (varName.equals(VOLUME_FEEDBACK_TEXT_ALIGNMENT)) {
					setTextAlignment(variableValue);
					variablesSet.add(varName);
					
				} else if (varName.equals(VOLUME_FEEDBACK_TEXT_VERTICAL_ALIGNMENT)) {
					setTextVerticalAlignment(variableValue);
					variablesSet.add(varName);
					
				} else if (varName.equals(VOLUME_FEEDBACK_TEXT_COLOR)) {
					setTextColor(variableValue);
					variablesSet.add(varName);
					
				} else if (varName.equals(VOLUME_FEEDBACK_EXECUTE_ACTIONS_ON)) {
					setExecuteActionsOn(variableValue);
					variablesSet.add(varName);
					
				}
			}
		}
		
		// After this element's own attributes, the parent's setVariable runs and then every
		// command's, and their names are appended, so the result can repeat a name.
		variablesSet.addAll(super.setVariable(variableName, variableValue));
		variablesSet.addAll(setVariablesForExecutableCommands(getExecutableCommands(), variableName, variableValue));
		
		return variablesSet;
	}
}
