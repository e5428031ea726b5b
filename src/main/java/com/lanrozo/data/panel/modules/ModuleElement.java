/*
 * Forms the base for page modules hosted as JavaScript modules. It adds the command the module
 * acts on, a corner radius, a background colour, and a mutable config map that subclasses read
 * vendor, address and node id from. After the page element has consumed the attributes, the
 * constructor removes cornerRadius and backgroundColor from the caller's map. getXMLAttributes
 * writes them back for saving. By default a module is not a conductor, needs none, and gets a
 * standard JavaScript view container.
 */
package com.lanrozo.data.panel.modules;

import android.webkit.WebView;

import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.RequiresConductor;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Forms the basis for Module Elements.
 */
public abstract class ModuleElement extends PageElement implements JavascriptModule, RequiresConductor, Serializable {

    /**
     * getConfig hands out this map itself, so changes made through it are seen here. Subclasses
     * cast its values to String, and a non-String value under vendor, address or nodeId fails that
     * cast.
     */
    protected Map<String,Object> config = new HashMap<>();

    public static final String MODULE_ELEMENT_CORNER_RADIUS = "cornerRadius";
    public static final String MODULE_ELEMENT_BACKGROUND_COLOR = "backgroundColor";
    protected Command command;
    private int cornerRadius;
    private String backgroundColor;

    ModuleElement(Map<String,String> attributes, Command command) {
        super(attributes);
        this.command = command;
        try{
            // remove both reads and deletes the attribute, so the caller's map no longer holds it
            // afterwards. A missing or non-numeric value, such as null or "12px", throws and falls
            // back to a radius of 20.
            cornerRadius = Integer.valueOf(attributes.remove(MODULE_ELEMENT_CORNER_RADIUS));
        }catch(Exception e){
            // Set a default radius
            cornerRadius = 20;
        }
        try{
            // remove returns null for a missing attribute, and getBackgroundColor turns that into
            // "0,0,0,0" on first read.
            backgroundColor = attributes.remove(MODULE_ELEMENT_BACKGROUND_COLOR);
        }catch(Exception e){
            // Set a default background color
            backgroundColor = "0,0,0,0";
        }
    }

    @Override
    public Map<String,Object> getConfig(){
        return this.config;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public String getBackgroundColor(){
        // The default is stored in the field, so getXMLAttributes writes "0,0,0,0" only if this
        // getter has already run; otherwise it writes the raw value, possibly null.
        if(backgroundColor == null || "".equals(backgroundColor)){
            backgroundColor = "0,0,0,0";
        }
        return this.backgroundColor;
    }

    @Override
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Map<String, String> getXMLAttributes() {
        Map<String, String> attributes = new HashMap<>();
        // Numbers are written as text, so a radius of 20 becomes "20", letting a later load
        // restore what the constructor removed.
        attributes.put("cornerRadius", String.valueOf(cornerRadius));
        // PAGE ELEMENT
        attributes.put("id", String.valueOf(id));
        attributes.put("name", name);
        attributes.put("column",String.valueOf(column));
        attributes.put("height",String.valueOf(height));
        attributes.put("row",String.valueOf(row));
        attributes.put("width", String.valueOf(width));
        attributes.put(MODULE_ELEMENT_BACKGROUND_COLOR, backgroundColor);

        // RETURN THE MAP
        return attributes;
    }

    public Command getCommand() {
        return command;
    }

    public Collection<String> getIgnoredConfigKeys(){
        // Returns a new empty list on each call, so changing the returned list does not affect
        // later calls.
        return new ArrayList<>();
    }

    public String getAutomationId(){
        return "";
    }

    @Override
    public boolean requiresConductor(){
        return false;
    }

    @Override
    public boolean isConductor(){
        return false;
    }

    @Override
    public String getDeviceId() {
        // Gives null when there is no command or recipient; otherwise it gives the recipient's id
        // as text, for example 42 becomes "42".
        return (this.command != null && this.command.getRecipient() != null) ? String.valueOf(this.command.getRecipient().getId()) : null;
    }

    @Override
    public JavascriptModuleViewContainer createModuleViewContainer(WebView webView){
        return new JavascriptModuleViewContainer(webView, this);
    }
}
