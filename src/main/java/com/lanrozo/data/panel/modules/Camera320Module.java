package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/*
 * Camera320Module is responsible for configuring and displaying an ip camera (images or mjpeg)
 * at a 320x240 resolution.
 */
@Root(name = Camera320Module.CAMERA_320_MODULE)
@Convert(ModuleElementConverter.Camera320ModuleConverter.class)
public class Camera320Module extends AutomationModule {
    // the element as it appears in the IDF file.
    public static final String CAMERA_320_MODULE = "Camera320Module";
    // the identifier for this type of module.
    public static final String CAMERA_320_MODULE_TYPE = "camera";

    /*
    constructor
    @param config a Map of parsed configuration information as appeared in the page file.
    @param command the target of this module.
     */
    public Camera320Module(Map<String, String> config, Command command) {
        // The superclass parses fontBold and fontSize and draws one id from the shared counter,
        // exactly as for other automation modules.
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
    	// "camera" is shared with Camera640Module and CameraModule, so the module type alone
    	// cannot tell the three apart.
    	return CAMERA_320_MODULE_TYPE;
    }

    /**
     * getVendor method gets the vendor for this module.
     * @return the vendor.
     */
    @Override
    public String getVendor() {
        // The vendor was copied from a String-valued map, so the cast holds. It is null when the
        // attribute is missing.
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
        return (String)config.get(AUTOMATION_MODULE_NODE_ID);
    }
}
