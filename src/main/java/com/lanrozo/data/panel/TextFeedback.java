/*
 * Maps a TextFeedback XML element onto a page element, using Simple XML annotations, that shows
 * text for one or more device feedbacks and can run a list of executable commands. Styling
 * attributes are read into fields, and the commands and the TextFeedbackCode entries arrive
 * through the constructor. Each code carries a device feedback id, which getDevices resolves to
 * devices through the shared feedbacks and devices data models. setVariable pushes a variable
 * value into matching style properties, then into the commands, then into the parent element.
 * lastDisplayedTime and previousText hold display state between updates, and this class only
 * stores them.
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

@Element(name = "TextFeedback")
public class TextFeedback extends PageElement implements FeedbackElement, HasExecutableCommands, InteractsWithDevice {

    /**
     * Milliseconds since the epoch, set by updateLastDisplayedTime; it stays 0 until that is first
     * called.
     */
    private long lastDisplayedTime = 0;
    /**
     * Starts empty rather than null, so calling equals on it cannot throw before the first
     * setPreviousText.
     */
    private String previousText = "";

    /**
     * Wraps the command list; the no-argument constructor gives a fresh wrapper, and the XML
     * constructor fills it from the parsed list.
     */
    private ExecutableCommands execCommands;
    /**
     * Null when the XML has no TextFeedbackCode entries; read it through getTextFeedbackCode,
     * which turns null into an empty list.
     */
    protected List<TextFeedbackCode> textFeedbackCode;

    /**
     * Attributes marked required make Simple reject an element that lacks them; only
     * textVerticalAlignment and executeActionsOn may be absent.
     */
    @Attribute(name = "font", required = true)
    protected String font;
    @Attribute(name = "fontSize", required = true)
    protected Integer fontSize;
    @Attribute(name = "fontBold", required = true)
    protected Boolean fontBold;
    @Attribute(name = "runningText", required = true)
    protected Boolean runningText;
    @Attribute(name = "textAlignment", required = true)
    protected String textAlignment;
    /**
     * The only optional styling attribute, so it can be null when getGravity passes it on.
     */
    @Attribute(name = "textVerticalAlignment", required = false)
    protected String textVerticalAlignment;
    @Attribute(name = "textColor", required = true)
    protected String textColor;
    @Attribute(name = "displayTime", required = true)
    protected Double displayTime;
    /**
     * Optional; getExecuteActionsOn reports a missing value as an empty string, which is neither
     * of the two values defined below.
     */
    @Attribute(name = "executeActionsOn", required = false)
    protected String executeActionsOn;

    /**
     * These strings equal the annotation names above, and setVariable compares variable names
     * against the attribute ones.
     */
    public static final String TEXT_FEEDBACK = "TextFeedback";
    public static final String TEXT_FEEDBACK_CODE = "TextFeedbackCode";
    public static final String TEXT_FEEDBACK_FONT = "font";
    public static final String TEXT_FEEDBACK_FONT_SIZE = "fontSize";
    public static final String TEXT_FEEDBACK_FONT_BOLD = "fontBold";
    public static final String TEXT_FEEDBACK_RUNNING_TEXT = "runningText";
    public static final String TEXT_FEEDBACK_TEXT_ALIGNMENT = "textAlignment";
    public static final String TEXT_FEEDBACK_TEXT_VERTICAL_ALIGNMENT = "textVerticalAlignment";
    public static final String TEXT_FEEDBACK_TEXT_COLOR = "textColor";
    public static final String TEXT_FEEDBACK_DISPLAY_TIME = "displayTime";
    public static final String TEXT_FEEDBACK_EXECUTE_ACTIONS_ON = "executeActionsOn";
    /**
     * The two recognised executeActionsOn values; this class defines them but compares against
     * neither.
     */
    public static final String TEXT_FEEDBACK_EXECUTE_ACTIONS_ON_VALUE_CHANGE = "value change";
    public static final String TEXT_FEEDBACK_EXECUTE_ACTIONS_ON_VALUE_UPDATE = "value update";

    /**
     * Used when an element is built in code; textFeedbackCode stays null, so getTextFeedbackCode
     * returns an empty list.
     */
    public TextFeedback() {
        execCommands = new ExecutableCommands();
    }

    /**
     * Simple injects both lists when reading XML, and the entry tag of each command picks its
     * concrete Executable type; required = false lets either list be absent.
     */
    public TextFeedback(@ElementListUnion({
            @ElementList(entry = "Command", type = Command.class, inline = true, required = false),
            @ElementList(entry = "Delay", type = Delay.class, inline = true, required = false),
            @ElementList(entry = "Message", type = Message.class, inline = true, required = false),
            @ElementList(entry = "WakeOnLan", type = WakeOnLan.class, inline = true, required = false),
            @ElementList(entry = "Conditional", type = Conditional.class, inline = true, required = false),
            @ElementList(entry = "SetVariable", type = SetVariable.class, inline = true, required = false),
            @ElementList(entry = "InputVariable", type = InputVariable.class, inline = true, required = false),
            @ElementList(entry = "LinkAction", type = LinkAction.class, inline = true, required = false),
            @ElementList(entry = "LaunchAction", type = LaunchAction.class, inline = true, required = false),
            @ElementList(entry = "NavigationAction", type = NavigationAction.class, inline = true, required = false),
            @ElementList(entry = "MacroAction", type = MacroAction.class, inline = true, required = false),
            @ElementList(entry = "MediaControl", type = MediaControl.class, inline = true, required = false)}) List<Executable> executableCommands,
            @ElementList(entry = "TextFeedbackCode", inline = true, required = false) List<TextFeedbackCode> textFeedbackCode) {
        this.execCommands = (new ExecutableCommands()).setExecutableCommands(executableCommands);
        this.textFeedbackCode = textFeedbackCode;
    }

    /**
     * Carries the same union as the constructor parameter, so Simple can pair the two and write
     * the commands back out under the same tags.
     */
    @Override
    @ElementListUnion({
            @ElementList(entry = "Command", type = Command.class, inline = true, required = false),
            @ElementList(entry = "Delay", type = Delay.class, inline = true, required = false),
            @ElementList(entry = "Message", type = Message.class, inline = true, required = false),
            @ElementList(entry = "WakeOnLan", type = WakeOnLan.class, inline = true, required = false),
            @ElementList(entry = "Conditional", type = Conditional.class, inline = true, required = false),
            @ElementList(entry = "SetVariable", type = SetVariable.class, inline = true, required = false),
            @ElementList(entry = "InputVariable", type = InputVariable.class, inline = true, required = false),
            @ElementList(entry = "LinkAction", type = LinkAction.class, inline = true, required = false),
            @ElementList(entry = "LaunchAction", type = LaunchAction.class, inline = true, required = false),
            @ElementList(entry = "NavigationAction", type = NavigationAction.class, inline = true, required = false),
            @ElementList(entry = "MacroAction", type = MacroAction.class, inline = true, required = false),
            @ElementList(entry = "MediaControl", type = MediaControl.class, inline = true, required = false)})
    public List<Executable> getExecutableCommands() {
        return this.execCommands.getExecutableCommands();
    }

    /**
     * Returns the immutable empty list when no codes were read, so callers can iterate without a
     * null check but must not add to the result.
     */
    @ElementList(entry = "TextFeedbackCode", inline = true, required = false)
    public List<TextFeedbackCode> getTextFeedbackCode() {
        if (textFeedbackCode == null) {
            return Collections.emptyList();
        }
        return textFeedbackCode;
    }

    public double getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(double displayTime) {
        this.displayTime = displayTime;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    /**
     * Return the font size, but a little bit smaller.
     *
     * @return font size smaller with 5% than the original
     */
    public int getFontSize() {
        // Example: 20 gives 20 - 1.0 = 19, and 30 gives 28.5, which the int cast truncates to 28.
        // The stored value stays unscaled, so setFontSize(getFontSize()) would shrink it a second
        // time.
        return (int) (fontSize - (fontSize * 0.05f));
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

    public boolean isRunningText() {
        return runningText;
    }

    public void setRunningText(boolean runningText) {
        this.runningText = runningText;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getTextVerticalAlignment() {
        return textVerticalAlignment;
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
        // Null becomes an empty string, so callers can compare the result with the constants using
        // equals directly.
        return executeActionsOn == null ? "" : executeActionsOn;
    }

    public void setExecuteActionsOn(String executeActionsOn) {
        this.executeActionsOn = executeActionsOn;
    }

    public int getGravity() {
        // Passes both alignment strings in one call; the vertical one may be null because it is
        // optional.
        return Utility.getTextGravity(textAlignment, textVerticalAlignment);
    }

    @Override
    public Collection<? extends Device> getDevices() {
        Collection<Device> devices = new ArrayList<>();
        // Both data models are fetched once per call, before the loop, and reused for every code.
        Devices devicesData = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        Feedbacks deviceFeedbacksData = (Feedbacks) GlobalApplication.dataManager.getDataObjectModelById(null, Feedbacks.class, "feedbacks.xml");
        Device device;
        for (TextFeedbackCode textFeedbackCode : getTextFeedbackCode()) {
            // A code's id is looked up as a device feedback id; a code is skipped silently when
            // its feedback or its device is not found.
            DeviceFeedback deviceFeedback = deviceFeedbacksData.getDeviceFeedback(textFeedbackCode.getId());
            if (deviceFeedback != null) {
                device = devicesData.getDevice(deviceFeedback.getDeviceId());
                if (device != null) {
                    // There is no duplicate check, so two codes that lead to the same device add
                    // that device twice.
                    devices.add(device);
                }
            }
        }
        // An empty result becomes the immutable Collections.emptyList(); a non-empty result is the
        // mutable ArrayList built here.
        return (devices.size() > 0) ? devices : Collections.emptyList();
    }

    @Override
    public Collection<Long> getDeviceFeedbacksId() {
        // Gives one id per code, in code order, keeping duplicates; an empty result follows the
        // same rule as in getDevices.
        Collection<Long> deviceFeedbacksId = new ArrayList<>();
        for (TextFeedbackCode textFeedbackCode : getTextFeedbackCode()) {
            deviceFeedbacksId.add(textFeedbackCode.getId());
        }
        return (deviceFeedbacksId.size() > 0) ? deviceFeedbacksId : Collections.emptyList();
    }

    @Override
    public Collection<String> getDeviceFeedbacksNames() {
        Collection<String> deviceFeedbacksNames = new ArrayList<>();
        // Names come out in the same order as the ids from getDeviceFeedbacksId, position for
        // position.
        for (TextFeedbackCode textFeedbackCode : getTextFeedbackCode()) {
            deviceFeedbacksNames.add(textFeedbackCode.getName());
        }
        return (deviceFeedbacksNames.size() > 0) ? deviceFeedbacksNames : Collections.emptyList();
    }

    @Override
    public double getCommandLength() {
        // Both command queries defer to the wrapper built in the constructor.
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
        // Overwrites the previous stamp with the current wall-clock time in milliseconds.
        this.lastDisplayedTime = new Date().getTime();
    }

    public String getPreviousText() {
        return previousText;
    }

    public void setPreviousText(String previousText) {
        this.previousText = previousText;
    }

    @Override
    public List<String> setVariable(String variableName, String value) {
        // Example: a variable named fontSize whose value is "size1", called with ("SIZE1", "24"),
        // matches ignoring case, sets fontSize to 24 and adds "fontSize" to the result. Property
        // names compare case-sensitively, and names not listed here are skipped in this loop.
        List<String> updateVariables = new ArrayList<>();
        String name;
        for (Variable variable : getVariables()) {
            name = variable.getName();
            // The variable's value holds the external name to match, and its name holds the
            // property it drives.
            if (variable.getValue().equalsIgnoreCase(variableName)) {
                if (name.equals(TEXT_FEEDBACK_DISPLAY_TIME)) {
                    // Double.parseDouble and Integer.parseInt throw NumberFormatException on bad
                    // text, which ends the call before the commands or the parent are updated.
                    // Boolean.parseBoolean gives false for anything other than "true" in any case.
                    setDisplayTime(Double.parseDouble(value));
                    updateVariables.add(name);
                } else if (name.equals(TEXT_FEEDBACK_FONT)) {
                    setFont(value);
                    updateVariables.add(name);
                } else if (name.equals(TEXT_FEEDBACK_FONT_BOLD)) {
                    setFontBold(Boolean.parseBoolean(value));
                    updateVariables.add(name);
                } else if (name.equals(TEXT_FEEDBACK_FONT_SIZE)) {
                    setFontSize(Integer.parseInt(value));
                    updateVariables.add(name);
                } else if (name.equals(TEXT_FEEDBACK_RUNNING_TEXT)) {
                    setRunningText(Boolean.parseBoolean(value));
                    updateVariables.add(name);
                } else if (name.equals(TEXT_FEEDBACK_TEXT_ALIGNMENT)) {
                    setTextAlignment(value);
                    updateVariables.add(name);
                } else if (name.equals(TEXT_FEEDBACK_TEXT_VERTICAL_ALIGNMENT)) {
                    setTextVerticalAlignment(value);
                    updateVariables.add(name);
                } else if (name.equals(TEXT_FEEDBACK_TEXT_COLOR)) {
                    setTextColor(value);
                    updateVariables.add(name);
                } else if (name.equals(TEXT_FEEDBACK_EXECUTE_ACTIONS_ON)) {
                    setExecuteActionsOn(value);
                    updateVariables.add(name);
                }
            }
        }

        // Commands are updated after this element's own properties and before the parent, and
        // their changed names are appended in that order.
        updateVariables.addAll(setVariablesForExecutableCommands(getExecutableCommands(), variableName, value));
        // The parent's changed names come last in the returned list.
        updateVariables.addAll(super.setVariable(variableName, value));
        return updateVariables;
    }
}
