/*
 * Describes a horizontal dimmer automation module, serialized through its converter under an
 * element name that differs from the class name. The constructor passes the attributes and command
 * to the base class. The getters return a fixed type string and read vendor, address and node id
 * from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = HDimmerModule.H_DIMMER_MODULE)
@Convert(value = ModuleElementConverter.HDimmerModuleConverter.class)
public class HDimmerModule extends AutomationModule {
    public static final String H_DIMMER_MODULE_TYPE = "hdimmer";
    public static final String H_DIMMER_MODULE_ID = "2";
    /**
     * The XML tag is DimmerHorizontalModule, not the class name, so documents must use this
     * spelling to map onto this class.
     */
    public static final String H_DIMMER_MODULE = "DimmerHorizontalModule";

    public HDimmerModule(Map<String,String> attributes, Command command) {
        super(attributes, command);
    }

    @Override
    public String getModuleType() {
        return H_DIMMER_MODULE_TYPE;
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
