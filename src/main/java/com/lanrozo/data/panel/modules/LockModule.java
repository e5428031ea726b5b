/*
 * Describes a lock automation module, serialized as a LockModule element through its converter.
 * The constructor passes the attributes and command to the base class. The getters return a fixed
 * type string and read vendor, address and node id from the inherited config map, returning null
 * for absent keys.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = LockModule.LOCK_MODULE)
@Convert(value = ModuleElementConverter.LockModuleConverter.class)
public class LockModule extends AutomationModule {

    public static final String LOCK_MODULE_TYPE = "lock";
    public static final String LOCK_MODULE = "LockModule";


    public LockModule(Map<String,String> attributes, Command command) {
        super(attributes, command);
    }

    @Override
    public String getModuleType() {
        return LOCK_MODULE_TYPE;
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
