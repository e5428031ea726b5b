package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/*
 * ClockModule is responsible for displaying the panel clock.
 */
@Root(name = ClockModule.CLOCK_MODULE)
@Convert(ModuleElementConverter.ClockModuleConverter.class)
public class ClockModule extends ModuleElement {
    // the element as it appears in the IDF file.
    public static final String CLOCK_MODULE = "ClockModule";
    // the identifier for this type of module.
    public static final String CLOCK_MODULE_TYPE = "clock";

    /*
     * the module id
     */
    private String modId = "";

    /*
     * constructor
     * @param config a Map of parsed configuration information as appeared in the page file.
     * @param command the target of this module.
     */
    public ClockModule(Map<String, String> config, Command command) {
        // Extends ModuleElement rather than AutomationModule, so fontBold and fontSize are not
        // parsed here and no id is taken from the automation counter.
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
    public String getModuleType()
    {
        return CLOCK_MODULE_TYPE;
    }

    /**
     * getVendor method gets the vendor for this module.
     * @return the vendor.
     */
    @Override
    public String getVendor() {
        // Reads the vendor through AutomationModule's key even though ClockModule is not a
        // subclass. It is null when absent.
        return (String) config.get(AutomationModule.AUTOMATION_MODULE_VENDOR);
    }

    /**
     * getModuleAddress method gets the target address of this module.
     * @return the module address.
     */
    @Override
    public String getModuleAddress() {
        return (String) config.get(AutomationModule.AUTOMATION_MODULE_ADDRESS);
    }

    /**
     * getModuleNodeId method gets the module node id for this module.
     * @return the module node id.
     */
    @Override
    public String getModuleNodeId() {
        return (String) config.get(AutomationModule.AUTOMATION_MODULE_NODE_ID);
    }

    /**
     * getModuleId method returns the module id, which is always empty for the clock.
     * @return the module id.
     */
    @Override
    public String getModuleId() {
        // Always returns "", whatever modId holds, so every clock reports the same empty id.
        return "";
    }

    /**
     * setModuleId method resets the module id to an empty value.
     */
    @Override
    public void setModuleId() {
        modId = "";
    }

    @Override
    public long getKey() {
        // Like automation modules, every clock reports key 0.
        return 0L;
    }
}
