/*
 * Describes a horizontal-blind automation module, serialized as an HBlindModule element through
 * its converter. The constructor passes the attributes and command to the base class. The getters
 * return a fixed type string and read vendor, address and node id from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = HBlindModule.H_BLIND_MODULE)
@Convert(value = ModuleElementConverter.HBlindModuleConverter.class)
public class HBlindModule extends AutomationModule {

    public static final String H_BLIND_MODULE = "HBlindModule";
    /**
     * Private, so callers obtain this type string only through getModuleType.
     */
    private static final String H_BLIND_MODULE_TYPE = "hblind";

    public HBlindModule(Map<String,String> attributes, Command command) {
        super(attributes, command);
    }

    @Override
    public String getModuleType() {
        return H_BLIND_MODULE_TYPE;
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
