package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * The annotations bind to the class even though the block comment sits between them and the
 * declaration.
 */
@Root(name = Camera640Module.CAMERA_640_MODULE)
@Convert(ModuleElementConverter.Camera640ModuleConverter.class)
/*
 * Camera640Module is responsible for configuring and displaying an ip camera (images or mjpeg)
 * at a 640x480 resolution.
 */
public class Camera640Module extends AutomationModule {
    // the element as it appears in the IDF file.
    public static final String CAMERA_640_MODULE = "Camera640Module";
    // the identifier for this type of module.
    public static final String CAMERA_640_MODULE_TYPE = "camera";

    /*
constructor
@param config a Map of parsed configuration information as appeared in the page file.
@param command the target of this module.
 */
    public Camera640Module(Map<String, String> config, Command command) {
        // The superclass parses fontBold and fontSize and draws a new id from the shared counter,
        // like every automation module.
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
    	// Same "camera" type as Camera320Module and CameraModule, so the type does not carry the
    	// 640x480 size.
    	return CAMERA_640_MODULE_TYPE;
    }

    /**
     * getVendor method gets the vendor for this module.
     * @return the vendor.
     */
    @Override
    public String getVendor() {
        // The vendor was copied from a String-valued map, so the cast holds. It is null when not
        // given.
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
