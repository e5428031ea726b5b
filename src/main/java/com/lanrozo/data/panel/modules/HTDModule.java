/*
 * Represents an HTD module reached through a gateway, serialized as an HTDModule element through
 * its converter. The constructor parses a numeric id from the attributes and falls back to 0.
 * getKey later swaps a zero id for a value derived from a random UUID and keeps it. The module id
 * is empty, and setModuleId does nothing.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;

import java.util.Map;
import java.util.UUID;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = HTDModule.HTD_MODULE)
@Convert(value = ModuleElementConverter.HTDModuleConverter.class)
public class HTDModule extends ModuleWithGateway {

    public static final String HTD_MODULE_TYPE = "htd";
    public static final String HTD_MODULE = "HTDModule";
    private Long keyLong;
    private String keyString;

    public HTDModule(Map<String,String> attributes, Command command) {
        super(attributes,command);
        try{
            // A missing or non-numeric id attribute, such as null or "abc", throws here, and the
            // catch stores 0, which getKey treats as not yet assigned.
            this.id = Long.valueOf(attributes.get("id"));
        }catch (Exception ee){
            this.id = 0L;
        }
    }
    @Override
    public String getModuleType() {
        return HTD_MODULE_TYPE;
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

    @Override
    public long getKey(){
        if(this.id == 0){
            // The int hash is widened to long with its sign kept, so the key may be negative.
            // Because it is stored in id, later calls return the same key.
            this.id = (long) UUID.randomUUID().hashCode();
        }
        return this.id;
    }

    /**
     * Modules of this type carry no module id of their own; their identity comes from getKey
     * instead.
     */
    @Override
    public String getModuleId() {
        return "";
    }

    @Override
    public void setModuleId() {
    }
}
