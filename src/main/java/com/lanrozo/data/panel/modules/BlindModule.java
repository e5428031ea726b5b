package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Blind module. Unlike the other modules, its type constant is private, so only getModuleType
 * exposes "blind".
 */
@Root(name = BlindModule.BLIND_MODULE)
@Convert(ModuleElementConverter.BlindModuleConverter.class)
public class BlindModule extends AutomationModule {
    // the element as it appears in the IDF file.
    public static final String BLIND_MODULE = "BlindModule";
    // the identifier for this type of module.
    private static final String BLIND_MODULE_TYPE = "blind";

    /*
     * constructor
     * @param config a Map of parsed configuration information as appeared in the page file.
     * @param command the target of this module.
     */

    public BlindModule(Map<String, String> config, Command command) {
        // The superclass parses the font attributes and draws a new id from the shared counter.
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
        return BLIND_MODULE_TYPE;
    }

    /**
     * getVendor method gets the vendor for this module.
     * @return the vendor.
     */
    @Override
    public String getVendor() {
        // The vendor is copied in as a String from the parse map, so the cast holds. It is null if
        // no vendor attribute was given.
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
