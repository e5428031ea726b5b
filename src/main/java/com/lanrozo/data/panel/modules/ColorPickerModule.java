/*
 * Describes a colour-picker automation module that the Simple XML framework reads and writes as a
 * ColorPickerModule element through its own converter. The constructor hands the parsed attributes
 * and the command straight to the base class. The getters report a fixed type string and read
 * vendor, address and node id from the inherited config map, returning null when a key is absent.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = ColorPickerModule.COLOR_PICKER_MODULE)
@Convert(value = ModuleElementConverter.ColorPickerModuleConverter.class)
public class ColorPickerModule extends AutomationModule {

    public static final String COLOR_PICKER_MODULE_TYPE = "colorpicker";
    public static final String COLOR_PICKER_MODULE = "ColorPickerModule";


    public ColorPickerModule(Map<String,String> attributes, Command command) {
        super(attributes, command);
    }

    @Override
    public String getModuleType() {
        return COLOR_PICKER_MODULE_TYPE;
    }

    @Override
    public String getModuleRoot() {
        return "";
    }

    @Override
    public String getVendor(){
        return (String) config.get("vendor");
    }

    @Override
    public String getModuleAddress() {
        return (String)config.get("address");
    }

    @Override
    public String getModuleNodeId() {
        return (String)config.get("nodeId");
    }
}
