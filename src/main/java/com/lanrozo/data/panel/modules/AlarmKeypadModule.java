package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/*
 * AlarmKeypadModule is responsible for displaying the alarm control panel.
 */
@Root(name = AlarmKeypadModule.ALARM_KEYPAD_MODULE)
@Convert(ModuleElementConverter.AlarmKeypadModuleConverter.class)
public class AlarmKeypadModule extends AutomationModule {
    // the element as it appears in the IDF file.
    public static final String ALARM_KEYPAD_MODULE = "AlarmKeypadModule";
    // the identifier for this type of module.
    public static final String ALARM_KEYPAD_MODULE_TYPE = "alarmkeypad";

    /*
     * constructor
     * @param config a Map of parsed configuration information as appeared in the page file.
     * @param command the target of this module.
     */

    public AlarmKeypadModule(Map<String, String> config, Command command) {
        // The superclass constructor parses fontBold and fontSize into typed values and draws a
        // new id from the shared module counter, so each keypad built uses up one id.
        super(config, command);
    }

    /**
     * getModuleRoot method gets the root folder for this module.
     * @return the root folder.
     */
    @Override
    public String getModuleRoot() {
        return "";
    }

    /**
     * getModuleType method gets the type of this module.
     * @return the module type.
     */
    @Override
    public String getModuleType() {
        // "alarmkeypad" is neither "keypadbutton" nor "scene", so getAutomationId never takes the
        // Vera or ISY scene-number branch for this module.
        return ALARM_KEYPAD_MODULE_TYPE;
    }

    /**
     * getVendor method gets the vendor for this module.
     * @return the vendor.
     */
    @Override
    public String getVendor() {
        // The vendor arrives through putAll from the String-valued parse map, so the cast holds.
        // It is null when the page file gives no vendor.
        return (String) config.get(AUTOMATION_MODULE_VENDOR);
    }

    /**
     * getModuleAddress method gets the target address of this module.
     * @return the module address.
     */
    @Override
    public String getModuleAddress() {
        return (String) config.get(AUTOMATION_MODULE_ADDRESS);
    }

    /**
     * getModuleNodeId method gets the module node id for this module.
     * @return the module node id.
     */
    @Override
    public String getModuleNodeId() {
        return (String) config.get(AUTOMATION_MODULE_NODE_ID);
    }
}
