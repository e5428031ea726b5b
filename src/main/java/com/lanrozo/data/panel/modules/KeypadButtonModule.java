/*
 * Describes a keypad-button automation module, serialized as a KeypadButtonModule element through
 * its converter. The constructor passes the parsed attributes and command to the base class. The
 * getters return a fixed type string and read vendor, address and node id from the inherited
 * config map, returning null when a key is absent.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = KeypadButtonModule.KEYPAD_BUTTON_MODULE)
@Convert(value = ModuleElementConverter.KeypadButtonModuleConverter.class)
public class KeypadButtonModule extends AutomationModule {

    public static final String KEYPAD_BUTTON_MODULE_TYPE = "keypadbutton";
    public static final String KEYPAD_BUTTON_MODULE = "KeypadButtonModule";


    public KeypadButtonModule(Map<String,String> attributes, Command command) {
        super(attributes, command);
    }

    @Override
    public String getModuleType() {
        return KEYPAD_BUTTON_MODULE_TYPE;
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
