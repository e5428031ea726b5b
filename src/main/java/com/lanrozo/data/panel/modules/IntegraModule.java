/*
 * Bridges a JavaScript module to the device addressed by its command and to that device's gateway.
 * The device-facing methods load the Devices model for devices.xml through the global data
 * manager, look up the device by the command recipient's id, and follow the device's path to its
 * gateway. When any link is missing, they return null or an empty result. getGatewayInfo flattens
 * gateway details into a map for the script side, and refreshModule reloads the module's WebView.
 * Both send methods return false.
 */
package com.lanrozo.data.panel.modules;

import android.webkit.WebView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.InteractsWithDevice;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.modules.GatewayServiceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * IntegraModule
 *
 * Used to allow for Gateway or Device-based communication to and from a Javascript-based module
 * Is A: Module
 * Has A: Device or Gateway
 */
@SuppressWarnings("unused")
@Root(name = IntegraModule.INTEGRA_MODULE)
@Convert(value = ModuleElementConverter.IntegraModuleConverter.class)
public class IntegraModule extends ModuleElement implements InteractsWithDevice, GatewayServiceInterface {

    public static final String INTEGRA_MODULE = "IntegraModule";

    public IntegraModule(Map<String,String> attributes, Command command) {
        super(attributes, command);
    }

    @Override
    public String getModuleType() {
        return "Integra";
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
        // Every instance reports the same key of 0, so the key does not distinguish two modules of
        // this type.
        return 0;
    }

    @Override
    public String getModuleId() {
        return "";
    }

    @Override
    public void setModuleId() {
    }

    /**
     * InteractsWithDevice Methods
     */

    @Override
    public Collection<? extends Device> getDevices() {
        // The lookup is repeated on each call, and nothing is cached on the module.
        Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        Collection<Device> deviceList = new ArrayList<>();
        // Expects a non-null command with a recipient here. The gateway and path methods below
        // check for these before looking anything up.
        Device device = devices.getDevice(this.command.getRecipient().getId());
        if(device!=null){
            deviceList.add(device);
        }
        // At most one device is returned; when none is found, the caller gets the shared immutable
        // empty list instead of the local ArrayList.
        return deviceList.size() > 0 ? deviceList : Collections.<Device>emptyList();
    }

    /**
     * GatewayServiceInterface Methods
      */
    @Override
    public Gateway getGateway(){
        // The guard makes a module without a command or recipient return null before any device
        // lookup.
        if(this.command != null && this.command.getRecipient() != null && this.command.getRecipient() != null){
            Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
            Device device = devices.getDevice(this.command.getRecipient().getId());
            if(device != null){
                // Null results from here on cover three cases: an unknown device, a device without
                // a path, and a path without a gateway.
                if(device.getPath() != null && device.getPath().getGateway() != null){
                    return device.getPath().getGateway();
                }
            }
        }
        return null;
    }

    /**
     *
     * @return - The Gateway's information in the form of a Map<String,Object>
     * The following keys should be looked for in JS:
     * gatewayType, gatewayName, ipAddress, port, connectionStatus, username, password, authenticated
     * If a property is not found, consider it null.
     */
    @Override
    public Map<String, Object> getGatewayInfo() {
        // Starts empty, so a missing command, device or gateway yields an empty map rather than
        // null, which the script side reads as every key being null.
        Map<String,Object> gatewayInfo = new HashMap<>();
        if(this.command != null && this.command.getRecipient() != null && this.command.getRecipient() != null){
            Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
            Device device = devices.getDevice(this.command.getRecipient().getId());
            if(device != null){
                if(device.getPath() != null && device.getPath().getGateway() != null){
                    Gateway gateway = device.getPath().getGateway();
                    gatewayInfo.put("gatewayType", gateway.getGatewayType());
                    gatewayInfo.put("gatewayName", gateway.getName());
                    gatewayInfo.put("ipAddress", gateway.getHostAddress());
                    // intValue is called on the gateway's port, so the port must be set for this
                    // method to complete.
                    gatewayInfo.put("port", gateway.getPort().intValue());
                    // Only the two named statuses produce a connectionStatus entry, and any other
                    // status leaves the key out.
                    if (gateway.getConnectionStatus() == ConnectionStatus.CONNECTED) {
                        gatewayInfo.put("connectionStatus", "connected");
                    } else if (gateway.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
                        gatewayInfo.put("connectionStatus", "disconnected");
                    }
                    // Username, password and the authenticated flag are added only for IP
                    // gateways; for other gateway types those keys are absent.
                    if(IPGateway.class.isInstance(gateway)) {
                        gatewayInfo.put("username", ((IPGateway) gateway).getUsername());
                        gatewayInfo.put("password", ((IPGateway) gateway).getPassword());
                        gatewayInfo.put("authenticated", ((IPGateway)gateway).isAuthenticated());
                    }
                }
            }
        }
        return gatewayInfo;
    }

    @Override
    public boolean sendData(Object gatewayServiceTransaction, Map<String, Object> gatewayServiceCallbackMap) {
        // Ignores both arguments and reports false, so nothing in the callback map is invoked
        // here.
        return false;
    }

    @Override
    public boolean sendMacro(Map<String, Object> gatewayServiceCallbackMap) {
        return false;
    }

    /**
     * refreshModule
     * Refresh the WebView
     */
    @Override
    public boolean refreshModule(){
        // A null WebView fails the instanceof test, so the reload is skipped in that case.
        WebView webView = (WebView) getWebView();
        if(webView instanceof WebView){
            webView.reload();
        }
        // Returns true whether or not a reload actually happened.
        return true;
    }

    /**
     * GetDevicePath
     * Retrieves the device's path
     */
    @Override
    public Path getDevicePath() {
        // Returns null for a missing command, recipient, device or path.
        if(this.command != null && this.command.getRecipient() != null && this.command.getRecipient() != null){
            Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
            Device device = devices.getDevice(this.command.getRecipient().getId());
            if(device != null && device.getPath() != null){
                return device.getPath();
            }
        }
        return null;
    }
}
