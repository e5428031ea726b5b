package com.lanrozo.data.panel.modules;

import android.os.Handler;
import android.webkit.WebView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.InteractsWithDevice;
import com.lanrozo.data.panel.NavigationElement;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.modules.ActionResponder;
import com.lanrozo.modules.ActionServiceInterface;
import com.lanrozo.modules.GatewayService;
import com.lanrozo.modules.GatewayServiceInterface;
import com.lanrozo.view.containers.AutomationModuleViewContainer;
import com.lanrozo.view.containers.ConductorModuleViewContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/*
 * AutomationModule is the base abstract implementation for all automation modules.
 */
public abstract class AutomationModule extends ModuleWithGateway implements InteractsWithDevice, ActionServiceInterface, GatewayServiceInterface {
    // the vendors which requires conductor:
    public static final String AUTOMATION_MODULE_VENDOR_CENTRALITE = "CentraLite";
    /**
     * Vendors from here to Honeywell are the ones requiresConductor matches. Matching is exact and
     * case-sensitive against the vendor attribute.
     */
    public static final String AUTOMATION_MODULE_VENDOR_LEVITON = "Leviton";
    public static final String AUTOMATION_MODULE_VENDOR_VERA = "Vera";
    public static final String AUTOMATION_MODULE_VENDOR_ISY = "ISY";
    public static final String AUTOMATION_MODULE_VENDOR_PHILIPS = "Philips";
    public static final String AUTOMATION_MODULE_VENDOR_HONEYWELL = "Honeywell";

    // other vendors:
    public static final String AUTOMATION_MODULE_VENDOR_LUTRON = "Lutron";
    public static final String AUTOMATION_MODULE_VENDOR_RADIO_THERMOSTAT = "Radio Thermostat";
    public static final String AUTOMATION_MODULE_VENDOR_HTD = "HTD";
    public static final String AUTOMATION_MODULE_VENDOR_HAI = "HAI";
    public static final String AUTOMATION_MODULE_VENDOR_NEST = "Nest";
    public static final String AUTOMATION_MODULE_VENDOR_ESI = "ESI";

    // vendor-specific properties. The automation id key used per vendor:
    // leviton: nodeId
    // vera: automationId (sceneNumber for keypad buttons)
    // isy: address (sceneNumber for scenes)
    // philips: id
    // centralite: loadNumber
    // honeywell: deviceId
    public static final String AUTOMATION_MODULE_VENDOR = "vendor";
    /**
     * These keys name the attribute that holds the automation id. getAutomationId and
     * setAutomationId choose one by vendor and module type.
     */
    public static final String AUTOMATION_MODULE_NODE_ID = "nodeId";
    public static final String AUTOMATION_MODULE_ADDRESS = "address";
    public static final String AUTOMATION_MODULE_AUTOMATION_ID = "automationId";
    public static final String AUTOMATION_MODULE_SCENE_NUMBER = "sceneNumber";
    public static final String AUTOMATION_MODULE_INTEGRATION_ID = "integrationId";
    public static final String AUTOMATION_MODULE_DEVICE_ID = "deviceId";
    public static final String AUTOMATION_MODULE_SCALE = "scale";
    public static final String AUTOMATION_MODULE_LOAD_NUMBER = "loadNumber";
    public static final String AUTOMATION_MODULE_INDEX_NUMBER = "indexNumber";
    public static final String AUTOMATION_MODULE_COMPONENT_NUMBER = "componentNumber";

    // config keys
    public static final String AUTOMATION_MODULE_FONT = "font";
    public static final String AUTOMATION_MODULE_FONT_BOLD = "fontBold";
    public static final String AUTOMATION_MODULE_FONT_SIZE = "fontSize";
    public static final String AUTOMATION_MODULE_TEXT_ALIGNMENT = "textAlignment";
    public static final String AUTOMATION_MODULE_TEXT_VERTICAL_ALIGNMENT = "textVerticalAlignment";
    public static final String AUTOMATION_MODULE_TEXT_COLOR = "textColor";
    public static final String AUTOMATION_MODULE_CORNER_RADIUS = "cornerRadius";
    public static final String AUTOMATION_MODULE_DRAPE_STYLE = "drapeStyle";
    public static final String AUTOMATION_MODULE_ID = "id";

    // the id of the module
    private String modId = "";

    // the counter used to calculate the next module id.
    private static int moduleIdCounter = 0;

    // module elements are assigned an automation module id upon creation,
    // since those ids have to be unique, we keep a module id counter.
    AutomationModule(Map<String, String> config, Command command) {
        super(config, command);
        try {
            // remove takes the raw text out of the incoming map so putAll below cannot overwrite
            // the parsed Boolean. Note that this mutates the caller's map. parseBoolean gives true
            // only for "true" in any case; null or other text gives false.
            this.config.put(AUTOMATION_MODULE_FONT_BOLD, Boolean.parseBoolean(config.remove(AUTOMATION_MODULE_FONT_BOLD)));
        } catch (Exception e) {
            this.config.put(AUTOMATION_MODULE_FONT_BOLD, false);
        }

        try {
            // parseInt throws on a missing or non-numeric value, and the catch falls back to 12.
            // For example "14" gives 14, while "14pt" or no attribute gives 12.
            this.config.put(AUTOMATION_MODULE_FONT_SIZE, Integer.parseInt(config.remove(AUTOMATION_MODULE_FONT_SIZE)));
        } catch (Exception e) {
            this.config.put(AUTOMATION_MODULE_FONT_SIZE, 12);
        }

        // The two font keys were already removed, so the rest of the page attributes are copied
        // without replacing the typed values.
        this.config.putAll(config);

        // Runs on every construction. The counter starts at 0, so the first module gets "1", the
        // second "2", and so on.
        setModuleId();
    }

    /**
     * getXMLAttributes method gets the current map of xml attributes.
     * @return the map of xml attributes.
     */
    @Override
    public Map<String, String> getXMLAttributes() {
        // These keys are also listed by getIgnoredConfigKeys and are written here as text. A
        // missing entry is written as the text "null".
        Map<String, String> xmlAttributes = super.getXMLAttributes();
        xmlAttributes.put(AUTOMATION_MODULE_FONT, String.valueOf(config.get(AUTOMATION_MODULE_FONT)));
        xmlAttributes.put(AUTOMATION_MODULE_FONT_BOLD, String.valueOf(config.get(AUTOMATION_MODULE_FONT_BOLD)));
        xmlAttributes.put(AUTOMATION_MODULE_FONT_SIZE, String.valueOf(config.get(AUTOMATION_MODULE_FONT_SIZE)));
        xmlAttributes.put(AUTOMATION_MODULE_TEXT_ALIGNMENT, String.valueOf(config.get(AUTOMATION_MODULE_TEXT_ALIGNMENT)));
        xmlAttributes.put(AUTOMATION_MODULE_TEXT_VERTICAL_ALIGNMENT, String.valueOf(config.get(AUTOMATION_MODULE_TEXT_VERTICAL_ALIGNMENT)));
        xmlAttributes.put(AUTOMATION_MODULE_TEXT_COLOR, String.valueOf(config.get(AUTOMATION_MODULE_TEXT_COLOR)));
        return xmlAttributes;
    }

    /**
     * getIgnoredConfigKeys returns the list of configuration keys to be ignored when reading/writing configuration
     * to xml.
     * @return the list of ignored configuration settings.
     */
    @Override
    public Collection<String> getIgnoredConfigKeys() {
        // Relies on the superclass returning a fresh, mutable collection that these keys can be
        // added to.
        Collection<String> ignoredKeys = super.getIgnoredConfigKeys();
        ignoredKeys.add(AUTOMATION_MODULE_FONT);
        ignoredKeys.add(AUTOMATION_MODULE_FONT_BOLD);
        ignoredKeys.add(AUTOMATION_MODULE_FONT_SIZE);
        ignoredKeys.add(AUTOMATION_MODULE_TEXT_ALIGNMENT);
        ignoredKeys.add(AUTOMATION_MODULE_TEXT_VERTICAL_ALIGNMENT);
        ignoredKeys.add(AUTOMATION_MODULE_TEXT_COLOR);
        // The fallback id key names no element, so it is not written.
        ignoredKeys.add(super.getAutomationId());
        return ignoredKeys;
    }

    @Override
    public Collection<? extends Device> getDevices() {

        // Holds at most one device: the one whose id equals the command recipient's id.
        Collection<Device> devicesList = new ArrayList<>();

        //Get the device of the command's recipient
        Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        if (command != null && command.getRecipient() != null) {
            Device device = devices.getDevice(command.getRecipient().getId());
            if (device != null)
                devicesList.add(device);
        }
        // When no device matches, an immutable empty list is returned, so callers must not add to
        // the result.
        if (devicesList.size() > 0) {
            return devicesList;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public Gateway getGateway() {

        // Stays null when there is no command, no recipient, no matching device, or no gateway on
        // the device path.
        Gateway gateway = null;
        //Grabs the device of the command's recipient
        if (command != null && command.getRecipient() != null && command.getRecipient() != null) {
            Device device = ((Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml")).
                    getDevice(command.getRecipient().getId());
            //Grabs the gateway of the path associated with the device
            if (device != null && device.getPath() != null && device.getPath().getGateway() != null) {
                gateway = device.getPath().getGateway();
            }
        }
        return gateway;
    }

    /**
     * getGatewayInfo method retrieves the gateway information.
     * @return the gateway information.
     */
    @Override
    public Map<String, Object> getGatewayInfo() {
        // Left empty unless a device with a gateway is found for the recipient.
        Map<String, Object> gatewayInfo = new HashMap<>();
        if (command != null && command.getRecipient() != null && command.getRecipient() != null) {
            Device device = ((Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml")).
                    getDevice(command.getRecipient().getId());

            if (device != null && device.getPath() != null && device.getPath().getGateway() != null) {
                Gateway gateway = device.getPath().getGateway();
                gatewayInfo.put("gatewayType", gateway.getGatewayType());
                gatewayInfo.put("gatewayName", gateway.getName());
                gatewayInfo.put("ipAddress", gateway.getHostAddress());
                gatewayInfo.put("port", gateway.getPort().intValue());
                // CONNECTING is reported as "disconnected". Any other status leaves
                // connectionStatus out of the map.
                if (gateway.getConnectionStatus() == ConnectionStatus.CONNECTED) {
                    gatewayInfo.put("connectionStatus", "connected");
                } else if (gateway.getConnectionStatus() == ConnectionStatus.CONNECTING) {
                    gatewayInfo.put("connectionStatus", "disconnected");
                } else if (gateway.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
                    gatewayInfo.put("connectionStatus", "disconnected");
                }
                // Credentials and authentication state are added only for IP gateways.
                // serialNumber is added only when that IP gateway is also a NestGateway.
                if (IPGateway.class.isInstance(gateway)) {
                    gatewayInfo.put("username", ((IPGateway) gateway).getUsername());
                    gatewayInfo.put("password", ((IPGateway) gateway).getPassword());
                    gatewayInfo.put("authenticated", String.valueOf(((IPGateway) gateway).isAuthenticated()));
                    if (NestGateway.class.isInstance(gateway)) {
                        gatewayInfo.put("serialNumber", ((NestGateway) gateway).getSerialNumber());

                    }
                }
            }
        }
        return gatewayInfo;
    }

    /**
     * sendData method creates a workflow to send data to a device managed by the target gateway.
     * @param data the data to send.
     * @param otherParams the bonus params.
     * @return always false.
     */
    @Override
    public boolean sendData(Object data, Map<String, Object> otherParams) {
        // Without a command recipient nothing is posted, yet false is returned either way.
        if (command != null && command.getRecipient() != null && command.getRecipient() != null) {
            //Get the command handler
            Handler commandManager = GlobalApplication.getApplication().getCommandHandler();

            GatewayService.ModuleCommandInfo commandInfo = new GatewayService.ModuleCommandInfo();
            commandInfo.data = data;
            commandInfo.otherParams = otherParams;
            commandInfo.recipient = command.getRecipient().getId();

            // message 2 sends the module command data
            commandManager.sendMessage(commandManager.obtainMessage(2, commandInfo));
        }
        // Returns false whether or not the message was posted.
        return false;
    }

    /**
     * sendMacro method creates a workflow to send a macro to be executed by the API.
     * @param params the workflow paramaters
     * @return true.
     */
    @Override
    public boolean sendMacro(Map<String, Object> params) {

        // Each entry in "data" is a map keyed "COMMAND" or "DELAY". Delays add up, so COMMAND,
        // DELAY 1.5, COMMAND, DELAY 0.25, COMMAND posts at 0, 1500 and 1750 ms.
        ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) params.get("data");

        Handler handler = GlobalApplication.getApplication().getCommandHandler();
        long delay = 0;

        for(Map<String, Object> tempData : data) {
            // Within one map, the order of COMMAND and DELAY follows that map's key iteration
            // order.
            for(String key : tempData.keySet()){
                if(key.equals("COMMAND")){
                    // The value is inserted raw, so it must already be a valid JSON value for the
                    // "data" field.
                    String json = "{\"data\":"+tempData.get(key)+"}";
                    ActionResponder.ModuleSendDataBytes sendDataBytes = ActionResponder.ModuleSendDataBytes.fromJsonString(json);

                    GatewayService.ModuleCommandInfo info = new GatewayService.ModuleCommandInfo();
                    info.data = sendDataBytes.getData();
                    info.otherParams = null;
                    // Unlike sendData, this path assumes command and its recipient are set.
                    info.recipient = command.getRecipient().getId();

                    handler.sendMessageDelayed(handler.obtainMessage(2, info), delay);

                } else if(key.equals("DELAY")){
                    // Converts seconds to milliseconds and truncates, so "0.0005" adds 0 and "2"
                    // adds 2000.
                    delay = delay + ((long)(Double.parseDouble(tempData.get(key).toString())*1000));
                }

            }
        }

        return true;
    }

    /**
     * navigateTo method creates a workflow to navigate to another page.
     * @param target the target to navigate to (what page).
     * @return true.
     */
    @Override
    public boolean navigateTo(String target) {
        // The target page is passed through the static SimpleGestureFilter.object, so it has to be
        // set before startCommandProcessing runs.
        SimpleGestureFilter swipe = new SimpleGestureFilter(
                (StartApplicationLaunch) StartApplicationLaunch.context,
                StartApplicationLaunch.pageManager);

        NavigationElement page = new NavigationElement();
        page.setName(target);
        SimpleGestureFilter.object = page;
        swipe.startCommandProcessing();
        return true;
    }

    /**
     * refreshModule method reloads the web view of this module.
     * @return true.
     */
    @Override
    public boolean refreshModule() {
        // instanceof is also false for null, so a module without a web view is skipped but still
        // reports true.
        if (getWebView() instanceof WebView) {
            ((WebView) getWebView()).reload();
        }

        return true;
    }

    /**
     * getDevicePath method gets the path of the device managed by the gateway.
     * @return the device path, or null if unavailable.
     */
    @Override
    public Path getDevicePath() {
        if (command != null && command.getRecipient() != null && command.getRecipient() != null) {
            Device device = ((Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml")).
                    getDevice(command.getRecipient().getId());
            if (device != null && device.getPath() != null) {
                return device.getPath();
            }
        }
        return null;
    }

    /*
     * getAutomationId method gets the automation id of the device or the device user id.
     * This is NOT equivalent to the assigned module id.
     * @return the automation id.
     */
    @Override
    public String getAutomationId() {
        // This is the fallback key for vendors not matched below.
        String atrName = super.getAutomationId();

        // String.valueOf turns a missing vendor into "null", which matches no branch and keeps the
        // fallback key.
        if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_LEVITON)) {
            atrName = AUTOMATION_MODULE_NODE_ID;

        } else if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_VERA)) {

            atrName = getModuleType().equals("keypadbutton") ?
                    AUTOMATION_MODULE_SCENE_NUMBER : AUTOMATION_MODULE_AUTOMATION_ID;

        } else if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_ISY)) {

            atrName = getModuleType().equals("scene") ?
                    AUTOMATION_MODULE_SCENE_NUMBER : AUTOMATION_MODULE_ADDRESS;

        } else if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_PHILIPS)) {
            atrName = AUTOMATION_MODULE_ID;

        } else if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_CENTRALITE)) {
            atrName = AUTOMATION_MODULE_LOAD_NUMBER;

        } else if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_HONEYWELL)) {
            atrName = AUTOMATION_MODULE_DEVICE_ID;

        }
        // Returns the text "null" when the chosen key is absent from config.
        return String.valueOf(config.get(atrName));
    }

    /*
     * setAutomationId method sets the automation id of the device or the device user id.
     * This is NOT equivalent to the assigned module id.
     * @param id the automation id.
     */
    public void setAutomationId(String id) {
        // The vendor-to-key table must stay the same as in getAutomationId, so that an id set here
        // reads back there.
        String atrName = super.getAutomationId();

        if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_LEVITON)) {
            atrName = AUTOMATION_MODULE_NODE_ID;

        } else if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_VERA)) {
            atrName = getModuleType().equals("keypadbutton") ?
                    AUTOMATION_MODULE_SCENE_NUMBER : AUTOMATION_MODULE_AUTOMATION_ID;

        } else if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_ISY)) {

            atrName = getModuleType().equals("scene") ?
                    AUTOMATION_MODULE_SCENE_NUMBER : AUTOMATION_MODULE_ADDRESS;

        } else if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_PHILIPS)) {
            atrName = AUTOMATION_MODULE_ID;

        } else if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_CENTRALITE)) {
            atrName = AUTOMATION_MODULE_LOAD_NUMBER;

        } else if(String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_HONEYWELL)) {
            atrName = AUTOMATION_MODULE_DEVICE_ID;

        }
        config.put(atrName, id);
    }

    /**
     * requiresConductor method returns true if this module requires the conductor in order to run.
     * (Leviton, Vera, ISY, Philips, CentraLite and Honeywell).
     * @return true / false.
     */
    @Override
    public boolean requiresConductor() {
        // Must list the same vendors as the conductor group of constants.
        // createModuleViewContainer depends on this result.
        return String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_LEVITON)
                || String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_VERA)
                || String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_ISY)
                || String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_PHILIPS)
                || String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_CENTRALITE)
                || String.valueOf(config.get(AUTOMATION_MODULE_VENDOR)).equals(AUTOMATION_MODULE_VENDOR_HONEYWELL);
    }

    /**
     * getModuleId method returns the parsed / calculated moduleId.
     * @return the module id.
     */
    @Override
    public String getModuleId() {
        return modId;
    }

    /**
     * setModuleId method creates a new module id.
     */
    @Override
    public void setModuleId() {
        modId = getNextModuleId();
    }

    /**
     * getNextModuleId method (static) increments the module id counter
     * and returns its new value.
     * @return the newly created module id.
     */
    public static String getNextModuleId() {
        // Increments first, so ids start at "1" and a value of "0" is never handed out.
        moduleIdCounter++;
        return String.valueOf(moduleIdCounter);
    }

    @Override
    public long getKey() {
        // Every automation module reports the same key, 0.
        return 0;
    }

    /**
     * createModuleViewContainer method (overridden) creates a module view container
     * specific to this module type.
     * @param webView the web view
     * @return the created container (if applicable).
     */
    @Override
    public AutomationModuleViewContainer createModuleViewContainer(WebView webView) {
        // Decided from the vendor at call time, so changing the vendor changes which container is
        // built next.
        return requiresConductor() ? new ConductorModuleViewContainer(webView, this) : new AutomationModuleViewContainer(webView, this);
    }
}
