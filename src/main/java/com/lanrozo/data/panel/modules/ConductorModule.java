/*
 * Models the conductor, a generic module that reports itself as the conductor, needs no conductor
 * of its own, and builds a dedicated conductor view container around its WebView. Vendor can be
 * written into the shared config map and read back, along with address and node id. Each instance
 * gets its module id lazily from a counter shared by all conductor instances.
 */
package com.lanrozo.data.panel.modules;

import android.webkit.WebView;

import com.lanrozo.data.panel.Command;
import com.lanrozo.view.containers.ConductorModuleViewContainer;

import java.util.Map;

/**
 * ConductorModule - A special generic module that acts as the conductor.
 */
public class ConductorModule extends AutomationModule {

    public static final String CONDUCTOR_MODULE_TYPE = "conductor";
    /**
     * Holds the last id handed out across all instances; the first instance asked for its id gets
     * "1", the next "2", and so on.
     */
    public static int conductorId = 0;

    private String conductorModuleId;

    public ConductorModule(Map<String,String> attributes, Command command) {
        super(attributes, command);
    }

    public void setVendor(String vendor) {
        this.config.put("vendor", vendor);
    }

    @Override
    public String getModuleType() {
        return this.CONDUCTOR_MODULE_TYPE;
    }

    @Override
    public String getModuleRoot() {
        return "";
    }

    @Override
    public String getVendor(){
        return (String)config.get("vendor");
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
    public String getModuleId() {
        // The id is assigned on the first call only and then cached, so repeated calls on one
        // instance return the same value, and numbering follows the order of first calls rather
        // than construction order.
        if (conductorModuleId == null) {
            conductorId++;
            conductorModuleId = String.valueOf(conductorId);
        }
        return conductorModuleId;
    }

    @Override
    public boolean requiresConductor(){
        return false;
    }

    @Override
    public boolean isConductor(){
        return true;
    }

    @Override
    public ConductorModuleViewContainer createModuleViewContainer(WebView webView){
        return new ConductorModuleViewContainer(webView, this);
    }
}
