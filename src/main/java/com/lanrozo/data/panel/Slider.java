package com.lanrozo.data.panel;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Represents a device slider control instance.
 *******************************************************************************
 *
 */
public class Slider extends PageElement implements HasExecutableCommands {
	/**
	 * Enumeration for the slider's bar empty color.
	 */
	public static final String SLIDER_BAR_EMPTY_COLOR = "barEmptyColor";
	/**
	 * Enumeration for the slider's bar fill color.
	 */
	public static final String SLIDER_BAR_FILL_COLOR = "barFillColor";
	/**
	 * Enumeration for the slider's bar thickness.
	 */
	public static final String SLIDER_BAR_THICKNESS = "barThickness";
	/**
	 * Enumeration for the slider's associate commands delay interval.
	 */
	public static final String SLIDER_COMMAND_DELAY = "delayCommands";
	/**
	 * Enumeration for the slider's knob color.
	 */
	public static final String SLIDER_KNOB_COLOR = "knobColor";
	/**
	 * Enumeration for the slider's knob radius.
	 */
	public static final String SLIDER_KNOB_RADIUS = "knobRadius";
	/**
	 * Enumeration for the slider's number of steps.
	 */
	public static final String SLIDER_NUMBER_OF_STEPS = "numberOfSteps";
	/**
	 * Enumeration evaluating when the slider should send associated commands.
	 */
	public static final String SLIDER_SEND_COMMANDS_ON = "sendCommandsOn";
	/**
	 * Enumeration evaluating if the slider sends commands when dragged.
	 */
	public static final String SLIDER_SEND_COMMANDS_ON_DRAG = "drag";
	/**
	 * Enumeration evaluating if the slider sends commands when released.
	 */
	public static final String SLIDER_SEND_COMMANDS_ON_RELEASE = "release";
	/**
	 * Name of the Slider element
	 */
	public static final String SLIDER = "Slider";
	/**
	 * Recipient device whose feedback value is displayed in the slider.
	 */
	@Element(name = "DeviceRecipient", required = false)
	protected DeviceRecipient deviceRecipient;
	/**
	 * Feedback associated with device whose value is displayed in the slider.
	 */
	@Element(name = "FeedbackRecipient", required = false)
	protected FeedbackRecipient feedbackRecipient;
	/**
	 * Slider's knob color.
	 */
	@Attribute(name = SLIDER_KNOB_COLOR, required = true)
	protected String knobColor;
	/**
	 * The slider's fill color.
	 */
	@Attribute(name = SLIDER_BAR_FILL_COLOR, required = true)
	protected String barFillColor;
	/**
	 * Slider's empty fill color.
	 */
	@Attribute(name = SLIDER_BAR_EMPTY_COLOR, required = true)
	protected String barEmptyColor;
	/**
	 * Slider's bar thickness value.
	 */
	@Attribute(name = SLIDER_BAR_THICKNESS, required = true)
	protected int barThickness;
	/**
	 * Slider's knob radius.
	 */
	@Attribute(name = SLIDER_KNOB_RADIUS, required = true)
	protected int knobRadius;
	/**
	 * Slider's command delay interval value.
	 */
	@Attribute(name = SLIDER_COMMAND_DELAY, required = false)
	protected double commandDelay;
	/**
	 * Slider's commands send trigger value.
	 */
	@Attribute(name = SLIDER_SEND_COMMANDS_ON, required = true)
	protected String sendCommandsOn;
	/**
	 * Slider's number of steps to complete a full slide.
	 */
	@Attribute(name = SLIDER_NUMBER_OF_STEPS, required = true)
	protected int numberOfSteps;
	/**
	 * Slider's current numerical value.
	 */
	private int progress = 0;
	/**
	 * Starts empty. Commands added with addCommand do not show up in containsCommands,
	 * getExecutableCommands or getCommandLength until setExecutableCommands is called.
	 */
	private ExecutableCommands execCommands = new ExecutableCommands();

	/**
	 * Only ever grows. Nothing here clears it, so a second setExecutableCommands call passes the
	 * earlier commands again along with the new ones.
	 */
	private List<Executable> commands = new ArrayList<>();

	/**
	 * Gets the slider's number of steps.
	 *
	 * @return numberOfSteps Slider's number of steps.
	 */
	public int getNumberOfSteps() {
		// Required attribute. Nothing here checks that it is positive.
		return numberOfSteps;
	}

	/**
	 * Sets the slider's number of steps value.
	 *
	 * @param numberOfSteps value for the number of steps for the slider.
	 */
	public void setNumberOfSteps(final int numberOfSteps) {
		this.numberOfSteps = numberOfSteps;
	}

	/**
	 * Gets the trigger value for when commands are to be sent.
	 *
	 * @return sendCommandsOn trigger event for sending commands.
	 */
	public String getSendCommandsOn() {
		// Expected to be "drag" or "release"; the value is not validated here.
		return sendCommandsOn;
	}

	/**
	 * Sets the value for when the slider's commands should be sent.
	 *
	 * @param sendCommandsOn value indicating when device command(s) are to be sent.
	 */
	public void setSendCommandsOn(final String sendCommandsOn) {
		this.sendCommandsOn = sendCommandsOn;
	}

	/**
	 * Gets the slider knob's color.
	 *
	 * @return knobColor fill color for the slider's knob.
	 */
	public String getKnobColor() {
		return knobColor;
	}

	/**
	 * Sets the value for the slider's knob color.
	 *
	 * @param color value for the fill color.
	 */
	public void setKnobColor(final String color) {
		knobColor = color;
	}

	/**
	 * Gets the slider's bar fill color.
	 *
	 * @return the barFillColor for the slider.
	 */
	public String getBarFillColor() {
		return barFillColor;
	}

	/**
	 * Sets the value for the slider's fill color.
	 *
	 * @param barFillColor Slider's fill color
	 */
	public void setBarFillColor(final String barFillColor) {
		this.barFillColor = barFillColor;
	}

	/**
	 * Gets the slider's bar empty fill color.
	 *
	 * @return barEmptyColor the slider's empty fill color.
	 */
	public String getBarEmptyColor() {
		return barEmptyColor;
	}

	/**
	 * Sets the slider's empty fill color.
	 *
	 * @param barEmptyColor value for the empty fill color property.
	 */
	public void setBarEmptyColor(final String barEmptyColor) {
		this.barEmptyColor = barEmptyColor;
	}

	/**
	 * Gets the slider's bar thickness.
	 *
	 * @return barThickness value for the bar's thickness.
	 */
	public int getBarThickness() {
		return barThickness;
	}

	/**
	 * Sets the slider's bar thickness value.
	 *
	 * @param barThickness value for the thickness of the slider bar.
	 */
	public void setBarThickness(final int barThickness) {
		this.barThickness = barThickness;
	}

	/**
	 * Gets the slider's device recipient.
	 *
	 * @return recipient Device which the slider is to send commands.
	 */
	public DeviceRecipient getDeviceRecipient() {
		return deviceRecipient;
	}

	/**
	 * Sets the slider's device recipient.
	 *
	 * @param recipient value for the device recipient.
	 */
	public void setDeviceRecipient(final DeviceRecipient recipient) {
		deviceRecipient = recipient;
	}

	/**
	 * Gets the slider's feedback recipient.
	 *
	 * @return feedbackRecipient value for the device feedback recipient.
	 */
	public FeedbackRecipient getFeedbackRecipient() {
		return feedbackRecipient;
	}

	/**
	 * Sets the slider's feedback recipient.
	 *
	 * @param feedbackRecipient feedback recipient value.
	 */
	public void setFeedbackRecipient(final FeedbackRecipient feedbackRecipient) {
		this.feedbackRecipient = feedbackRecipient;
	}

	/**
	 * Gets the slider's knob radius.
	 *
	 * @return knobRadius value for the slider's knob.
	 */
	public int getKnobRadius() {
		return knobRadius;
	}

	/**
	 * Sets the slider's knob radius.
	 *
	 * @param knobRadius value for the slider's knob radius property.
	 */
	public void setKnobRadius(final int knobRadius) {
		this.knobRadius = knobRadius;
	}

	/**
	 * Gets the slider's command delay value.
	 *
	 * @return commandDelay value for the slider's command delay interval.
	 */
	public double getCommandDelay() {
		// Optional attribute; defaults to 0 when absent.
		return commandDelay;
	}

	/**
	 * Sets the slider's command delay interval.
	 *
	 * @param commandDelay value for the slider's delay interval.
	 */
	public void setCommandDelay(final double commandDelay) {
		this.commandDelay = commandDelay;
	}

	/**
	 * Gets the slider's int value.
	 *
	 * @return Slider's progress numerical value.
	 */
	public int getProgress() {
		// progress has no XML annotation, so it is never read from or written to the file. It
		// starts at 0 on every load.
		return progress;
	}

	/**
	 * Sets the slider's int value.
	 *
	 * @param progress int value for the slider's progress.
	 */
	public void setProgress(final int progress) {
		this.progress = progress;
	}

	@Override
	public boolean containsCommands() {
		return execCommands.containsCommands();
	}

	@Override
	public List<Executable> getExecutableCommands() {
		return execCommands.getExecutableCommands();
	}

	@Override
	public double getCommandLength() {
		return execCommands.getCommandLength();
	}

	/**
	 * Devices referenced by the commands take priority. The device recipient is used only when the
	 * commands reference none.
	 */
	@Override
	public Collection<? extends Device> getDevices() {
		Collection<? extends Device> ret;
		if(execCommands.getDevices().size() > 0){
			ret = execCommands.getDevices();
		} else {
			// Fall back to the device recipient looked up in the device library
			Devices deviceLibrary = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class,"devices.xml");
			Set<Device> set = new HashSet<>();
			// The library lookup happens even without a recipient. Its result is used without a
			// null check once a recipient exists.
			if (this.deviceRecipient != null) {
				Device device = deviceLibrary.getDevice(this.deviceRecipient.getId());
				if (device != null) {
					set.add(device);
					ret = set;
				} else {
					// An id not found in the library yields an empty list, not null. The result
					// therefore holds at most one device.
					ret = Collections.emptyList();
				}
			} else {
				ret = Collections.emptyList();
			}
		}

		return ret;
	}

	/**
	 * Adds a command to the commands list
	 *
	 * @param command {@link Executable} command to be added
	 */
	public void addCommand(Executable command) {
		commands.add(command);
	}

	/**
	 * Passes the added commands on to the {@link Executable} command set
	 */
	public void setExecutableCommands() {
		// Call this after every addCommand call, so that the command set receives the complete
		// list.
		this.execCommands.setExecutableCommands(this.commands);
	}

	/**
	 * Gets a boolean indicating if there is feedback for the slider
	 *
	 * @return true if there is feedback for the slider
	 */
	public boolean hasFeedback() {
		// Feedback requires both a device recipient and a feedback recipient; either one alone
		// counts as no feedback.
		return deviceRecipient != null && feedbackRecipient != null;
	}
}
