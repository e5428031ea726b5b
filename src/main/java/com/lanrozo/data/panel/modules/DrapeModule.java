/*
 * Describes a drape automation module, serialized as a DrapeModule element through its converter.
 * The constructor passes the attributes and command to the base class. The getters return a fixed
 * type string and read vendor, address and node id from the inherited config map.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = DrapeModule.DRAPE_MODULE)
@Convert(value = ModuleElementConverter.DrapeModuleConverter.class)
public class DrapeModule extends AutomationModule {

    public static final String DRAPE_MODULE = "DrapeModule";
    /**
     * Private, unlike the element name, so other classes reach the type string only through
     * getModuleType.
     */
    private static final String DRAPE_MODULE_TYPE = "drape";

    public DrapeModule(Map<String,String> attributes, Command command) {
        super(attributes, command);
    }

    @Override
    public String getModuleType() {
        return this.DRAPE_MODULE_TYPE;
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
