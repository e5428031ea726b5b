/*
 * Holds, in serializable form, every option of one panel action: a device code to send, plus
 * message, variable, wake-on-LAN, media, navigation, launch, input, conditional and macro
 * settings. Each option is a plain field with a getter and setter, and none of them check their
 * values. CommandExecutor reads the recipient id, code type and name, commandRepeat and
 * repeatDelay. It also writes smoothRepeat on this same object, so the flag lasts across the
 * messages it puts back on its queue.
 */
package com.lanrozo.operations;

import com.lanrozo.data.panel.Executable;

import java.io.Serializable;

public class CommandInformation implements Serializable {
    
    /**
     * Fixed so that serialized instances stay readable while the fields are unchanged; adding or
     * removing fields without care breaks that.
     */
    private static final long serialVersionUID = 8358115940054706250L;
    /**
     * Used as the device key in devices.xml and in the per-device file name device<id>.xml.
     */
    private Long recpientID;
    /**
     * Chooses the converter branch, for example Network Codes or Hex Codes in ConvertCodetoFC.
     */
    private String codeType;
    private String codeName;
    private String recpientName;
    /**
     * Boolean options start false explicitly; show has no initializer but is also false by
     * default.
     */
    private boolean delay = false;
    /**
     * Numeric fields such as delayValue, repeatDelay and commandDelay default to 0.0 when never
     * set.
     */
    private double delayValue;
    /**
     * Must be true for CommandExecutor to treat the action as a smooth repeat.
     */
    private boolean commandRepeat = false;
    /**
     * False on the first send of a repeating command; CommandExecutor sets it after the first
     * pass, which then selects 15 repetitions and the 500 ms interval.
     */
    private boolean smoothRepeat = false;
    private boolean firstTapCompleted = false;
    /**
     * Smooth repeat needs this to be exactly 0, which an unset value meets.
     */
    private double repeatDelay;
    private boolean message = false;
    private String title;
    private String text;
    private boolean show;
    private boolean setVariable = false;
    private String variableName;
    private String variableValue;
    private String variableEvaluateAs;
    private boolean entrance = false;
    /**
     * Exposed through isWakeOnLan and setWakeOnLan rather than accessors named after the field.
     */
    private boolean wol = false;
    private String macAddress;
    private boolean mediaControl = false;
    private String playerName;
    private String mediaAction;
    private String panelName;
    private String pageType;
    /**
     * Defaults to 0 when never set.
     */
    private int pageNumber;
    private boolean linkAction = false;
    private boolean launchAction = false;
    private String launchOption;
    private String launchUrlScheme;
    private boolean navigationAction = false;
    private String navigationOption;
    private boolean inputVariable = false;
    private String inputVariableVarName;
    private String inputVariableDefaultValue;
    private String inputVariableTitle;
    private String inputVariableText;
    private boolean conditional = false;
    private String conditionalType;
    private boolean conditionValue = false;
    private double commandDelay;
    private boolean repeatCommandListener = false;
    /**
     * Serialization writes this field and executable too, so assigning an object that is not
     * Serializable makes serializing this instance throw NotSerializableException.
     */
    private Object viewObject;
    private Executable executable;
    private boolean macroAction = false;
    /**
     * Boxed, so it stays null until set.
     */
    private Long macroId;

    public Long getRecpientID() {
        return recpientID;
    }

    /**
     * The value is kept exactly as given; null is stored without complaint.
     */
    public void setRecpientID(Long recpientID) {
        this.recpientID = recpientID;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getRecpientName() {
        return recpientName;
    }

    public void setRecpientName(String recpientName) {
        this.recpientName = recpientName;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public double getDelayValue() {
        return delayValue;
    }

    public void setDelayValue(double delayValue) {
        this.delayValue = delayValue;
    }

    public boolean isCommandRepeat() {
        return commandRepeat;
    }

    public void setCommandRepeat(boolean commandRepeat) {
        this.commandRepeat = commandRepeat;
    }

    public boolean isSmoothRepeat() {
        return smoothRepeat;
    }

    /**
     * Written by CommandExecutor as well as by callers; changing it while a repeat is queued
     * changes the next interval and repetition.
     */
    public void setSmoothRepeat(boolean smoothRepeat) {
        this.smoothRepeat = smoothRepeat;
    }

    public boolean isFirstTapCompleted() {
        return firstTapCompleted;
    }

    public void setFirstTapCompleted(boolean firstTapCompleted) {
        this.firstTapCompleted = firstTapCompleted;
    }

    public double getRepeatDelay() {
        return repeatDelay;
    }

    public void setRepeatDelay(double repeatDelay) {
        // Any non-zero value, even a tiny fraction, turns off queue-based smooth repeat.
        this.repeatDelay = repeatDelay;
    }

    public void setEntrance(boolean entrance) {
        this.entrance = entrance;
    }

    public boolean isEntrance() {
        return entrance;
    }

    public boolean isMessage() {
        return message;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Getter for the setVariable field; its setter shares the name setVariable.
     */
    public boolean isSetVariable() {
        return setVariable;
    }

    public void setVariable(boolean setVariable) {
        this.setVariable = setVariable;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableValue(String variableValue) {
        this.variableValue = variableValue;
    }

    public String getVariableValue() {
        return variableValue;
    }

    public void setVariableEvaluateAs(String variableEvaluateAs) {
        this.variableEvaluateAs = variableEvaluateAs;
    }

    public String getVariableEvaluateAs() {
        return variableEvaluateAs;
    }

    public boolean isWakeOnLan() {
        return wol;
    }

    public void setWakeOnLan(boolean wol) {
        this.wol = wol;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isMediaControl() {
        return mediaControl;
    }

    public void setMediaControl(boolean mediaControl) {
        this.mediaControl = mediaControl;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setMediaAction(String mediaAction) {
        this.mediaAction = mediaAction;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getMediaAction() {
        return mediaAction;
    }

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    public String getPanelName() {
        return panelName;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setLinkAction(boolean linkAction) {
        this.linkAction = linkAction;
    }

    public boolean isLinkAction() {
        return linkAction;
    }

    public void setLaunchAction(boolean launchAction) {
        this.launchAction = launchAction;
    }

    public boolean isLaunchAction() {
        return launchAction;
    }

    public void setLaunchOption(String launchOption) {
        this.launchOption = launchOption;
    }

    public String getLaunchOption() {
        return launchOption;
    }

    public void setLaunchUrlScheme(String launchUrlScheme) {
        this.launchUrlScheme = launchUrlScheme;
    }

    public String getLaunchUrlScheme() {
        return launchUrlScheme;
    }

    public void setNavigationAction(boolean navigationAction) {
        this.navigationAction = navigationAction;
    }

    public boolean isNavigationAction() {
        return navigationAction;
    }

    public void setNavigationOption(String navigationOption) {
        this.navigationOption = navigationOption;
    }

    public String getNavigationOption() {
        return navigationOption;
    }

    public boolean isInputVariable() {
        return inputVariable;
    }

    public void setInputVariable(boolean inputVariable) {
        this.inputVariable = inputVariable;
    }

    public String getInputVariableVarName() {
        return inputVariableVarName;
    }

    public void setInputVariableVarName(String inputVariableVarName) {
        this.inputVariableVarName = inputVariableVarName;
    }

    public String getInputVariableDefaultValue() {
        return inputVariableDefaultValue;
    }

    public void setInputVariableDefaultValue(String inputVariableDefaultValue) {
        this.inputVariableDefaultValue = inputVariableDefaultValue;
    }

    public String getInputVariableTitle() {
        return inputVariableTitle;
    }

    public void setInputVariableTitle(String inputVariableTitle) {
        this.inputVariableTitle = inputVariableTitle;
    }

    public String getInputVariableText() {
        return inputVariableText;
    }

    public void setInputVariableText(String inputVariableText) {
        this.inputVariableText = inputVariableText;
    }

    public void setConditional(boolean conditional) {
        this.conditional = conditional;
    }

    public boolean isConditional() {
        return conditional;
    }

    public void setConditionalType(String conditionalType) {
        this.conditionalType = conditionalType;
    }

    public String getConditionalType() {
        return conditionalType;
    }

    public void setConditionValue(boolean conditionValue) {
        this.conditionValue = conditionValue;
    }

    /**
     * Uses the get prefix although the value is boolean.
     */
    public boolean getConditionValue() {
        return conditionValue;
    }

    public void setCommandDelay(double commandDelay) {
        this.commandDelay = commandDelay;
    }

    public double getCommandDelay() {
        return commandDelay;
    }

    public void setRepeatCommandListener(boolean repeatCommandListener) {
        this.repeatCommandListener = repeatCommandListener;
    }

    public boolean isRepeatCommandListener() {
        return repeatCommandListener;
    }

    public void setViewObject(Object viewObject) {
        this.viewObject = viewObject;
    }

    public Object getViewObject() {
        return viewObject;
    }

    public void setExecutable(Executable executable) {
        this.executable = executable;
    }

    public Executable getExecutable() {
        return executable;
    }

    public void setMacroAction(boolean macroAction) {
        this.macroAction = macroAction;
    }

    public boolean isMacroAction() {
        return macroAction;
    }

    public Long getMacroId(){
        return macroId;
    }

    public void setMacroId(Long macroId){
        this.macroId=macroId;
    }
}
