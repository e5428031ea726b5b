/*
 * Runs three network discovery services, collects the devices they report, and answers lookups by
 * gateway type, name regex or UUID. start submits a job to the shared executor that starts each
 * service with a timeout while the app is in the foreground, and posts START_DISCOVERY to the main
 * looper 180000 ms later. handleMessage turns that message back into start, giving a repeating
 * discovery cycle. The services call foundDevice, which records each device in a shared set and
 * refreshes the host address of a gateway with the same UUID. stop empties the set and ends the
 * services and the cycle.
 */
package com.lanrozo.metadata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.DeviceDetails;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.data.metadata.DeviceMetaData;
import com.lanrozo.discovery.AMXBDiscovery;
import com.lanrozo.discovery.BonjourDiscovery;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.discovery.FCDiscovery;
import com.lanrozo.gateways.Gateway;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DeviceMetaDataManager implements Handler.Callback, DiscoveredDevice.Listener {
    final static String LOG_TAG = DeviceMetaDataManager.class.getSimpleName();
    private final static boolean LOG = false;

    /**
     * Each service is built with this manager as its listener and the application's multicast
     * lock, so its results arrive through foundDevice.
     */
    AMXBDiscovery amxb;
    BonjourDiscovery bonjour;
    FCDiscovery fc;

    private static final int START_DISCOVERY = 0;

    /**
     * Bound to the main looper, so START_DISCOVERY is handled on the main thread even though start
     * and stop post their work from the executor.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * Filled by foundDevice and emptied by stop; getDiscoveredDevices hands out this live set
     * itself, and the lookups iterate it directly.
     */
    private Set<DiscoveredDevice> discoveredDevices = new HashSet<>();

    public DeviceMetaDataManager() {
        amxb = new AMXBDiscovery(this, GlobalApplication.getApplication().getMultiCastLock());
        bonjour = new BonjourDiscovery(this, GlobalApplication.getApplication().getMultiCastLock());
        fc = new FCDiscovery(this, GlobalApplication.getApplication().getMultiCastLock());
    }

    @SuppressWarnings("unused")
    public void start() {
        // With auto discovery disabled nothing starts and no timer message is posted, so the cycle
        // does not run.
        if (!SettingsPage.DISABLE_AUTO_DISCOVERY) {
            GlobalApplication.executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the app is in the background when a tick arrives, no new message is
                        // posted, so the cycle ends until start is called again.
                        if (GlobalApplication.getApplication().isInForeground()) {
                            amxb.startWithTimeout(120000);
                            bonjour.startWithTimeout(120000);
                            fc.startWithTimeout(120000);

                            // handleMessage calls start when this arrives, so discovery repeats
                            // every three minutes while the app stays in the foreground.
                            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(START_DISCOVERY), 180000);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Unable to start auto discovery", e);
                    }

                }
            });
        }
    }


    @SuppressWarnings("unused")
    public void stop() {
        // The set is cleared on the calling thread right away; the services and the pending timer
        // message are stopped afterwards on the executor.
        discoveredDevices.clear();

        GlobalApplication.executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    amxb.stop();
                    bonjour.stop();
                    fc.stop();
                    // Removing the pending message breaks the start and handleMessage loop.
                    messageHandler.removeMessages(START_DISCOVERY);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Unable to stop auto discovery", e);
                }
            }
        });
    }

    public Collection<DiscoveredDevice> getDiscoveredDevices() {
        if (discoveredDevices == null)
            return Collections.emptyList();
        else
            return discoveredDevices;
    }

    /**
     * Maps a gateway type name, compared case-insensitively, to a fixed name regex; escaped pipes
     * match literal '|' separators and groups such as (A|B) accept either variant. Returns a new
     * list, or null for an unknown type.
     */
    @SuppressWarnings("unused")
    public Collection<DiscoveredDevice> getDiscoveredDeviceFromGatewayType(String gatewayType) {
        Collection<DiscoveredDevice> devices = null;
        if (gatewayType.equalsIgnoreCase("GC-100-6")) {
            devices = getDiscoveredDevicesRegex("Utility\\|GlobalCache\\|GC-100-06");
        } else if (gatewayType.equalsIgnoreCase("GC-100-12")) {
            devices = getDiscoveredDevicesRegex("Utility\\|GlobalCache\\|GC-100-12");
        } else if (gatewayType.equalsIgnoreCase("FC-21ETH")) {
            devices = getDiscoveredDevicesRegex("Utility\\|On-LinkPro\\|FC-21ETH");
        } else if (gatewayType.equalsIgnoreCase("OLP-101")) {
            devices = getDiscoveredDevicesRegex("Utility\\|On-LinkPro\\|OLP-101");
        } else if (gatewayType.equalsIgnoreCase("FC-24ETH")) {
            devices = getDiscoveredDevicesRegex("Utility\\|On-LinkPro\\|FC-24ETH");
        } else if (gatewayType.equalsIgnoreCase("OLP-201")) {
            devices = getDiscoveredDevicesRegex("Utility\\|On-LinkPro\\|OLP-201");
        } else if (gatewayType.equalsIgnoreCase("FC-28")) {
            devices = getDiscoveredDevicesRegex("Utility\\|On-LinkPro\\|FC-28");
        } else if (gatewayType.equalsIgnoreCase("FC-132ETH")) {
            devices = getDiscoveredDevicesRegex("Utility\\|On-LinkPro\\|FC-132ETH");
        } else if (gatewayType.equalsIgnoreCase("ON-Link IR3")) {
            devices = getDiscoveredDevicesRegex("Utility\\|On-Link\\|(WIFI|Wired)-IR3");
        } else if (gatewayType.equalsIgnoreCase("ON-Link Contact")) {
            devices = getDiscoveredDevicesRegex("Utility\\|On-Link\\|(WIFI|Wired)-Contact");
        } else if (gatewayType.equalsIgnoreCase("ON-Link 232")) {
            devices = getDiscoveredDevicesRegex("Utility\\|On-Link\\|(WIFI|Wired)-232");
        } else if (gatewayType.equalsIgnoreCase("HTD IR")) {
            devices = getDiscoveredDevicesRegex("Utility\\|Connect\\|GW-(IR3|IR3W)");
        } else if (gatewayType.equalsIgnoreCase("HTD RS232")) {
            devices = getDiscoveredDevicesRegex("Utility\\|Connect\\|GW-(SL1|WGW-SL1)");
        }

        return devices;
    }


    /**
     * Combines the matches for the gateway type with the matches for the discovery name stored in
     * the device's metadata, so a device matching both appears twice. Returns null only when the
     * type is unknown and no metadata exists for deviceId.
     */
    public Collection<DiscoveredDevice> getDiscoveredDeviceFromGatewayType(long deviceId, String gatewayType) {
        Collection<DiscoveredDevice> devices = getDiscoveredDeviceFromGatewayType(gatewayType);

        DeviceMetaData deviceMetaData = DeviceDetails.getDeviceMetadata(deviceId);

        if (deviceMetaData != null) {
            Collection<DiscoveredDevice> byDeviceName = getDiscoveredDevicesRegex(deviceMetaData.getDiscoveryMetadata().getName());
            if (byDeviceName != null) {
                if (devices!=null) {
                    // devices is a fresh ArrayList from getDiscoveredDevicesRegex, so adding to it
                    // leaves the shared set untouched.
                    devices.addAll(byDeviceName);
                } else {
                    devices = byDeviceName;
                }
            }

        }

        return devices;
    }

    /**
     * Returns a new list of devices whose name contains a match for nameRegex, because find is
     * used rather than a whole-name match; a null regex gives an empty list.
     */
    public List<DiscoveredDevice> getDiscoveredDevicesRegex(String nameRegex) {
        List<DiscoveredDevice> discoveredDevices = new ArrayList<>();
        if (nameRegex != null) {
            try {
                for (DiscoveredDevice discoveredDevice : getDiscoveredDevices()) {
                    Pattern p = Pattern.compile(nameRegex);
                    Matcher m = p.matcher(discoveredDevice.getName());
                    if (m.find()) {
                        discoveredDevices.add(discoveredDevice);
                    }
                }
            } catch (ConcurrentModificationException e) {
                // If the set changes during iteration, the devices matched so far are returned.
                Log.e(LOG_TAG, "Concurrent modification exception occurred.");
            } catch (PatternSyntaxException e) {
                // A stored name that is not a valid pattern matches nothing.
                Log.e(LOG_TAG, "Invalid discovery name pattern: " + nameRegex);
            }
        }

        return discoveredDevices;
    }

    /**
     * Linear scan for the first device whose UUID equals deviceUUID; returns null when the
     * argument is null or nothing matches.
     */
    public DiscoveredDevice getDiscoveredDevice(String deviceUUID) {
        if (deviceUUID != null) {
            for (DiscoveredDevice discoveredDevice : getDiscoveredDevices()) {
                if (deviceUUID.equals(discoveredDevice.getUUID())) {
                    return discoveredDevice;
                }
            }
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result=true;
        switch (msg.what) {
            case START_DISCOVERY: {
                start();
                break;
            }
            default: {
                result=false;
                break;
            }
        }

        return result;
    }

    @Override
    public void foundDevice(DiscoveredDevice device) {
        Gateway gateway = GlobalApplication.gatewayManager.findGatewayWithUUID(device.getUUID());
        if (gateway != null) {
            //update the gateway's address unless it is a plain letters-only host name
            if (gateway.getHostAddress() != null && !Pattern.matches("[a-zA-Z]+", gateway.getHostAddress())) {
                // For example, a stored name such as "gateway" is kept, while any stored address
                // containing digits or dots is compared with the discovered IP.
                String address = device.getIpAddress();

                //IP is available set on gateway
                if (address != null) {
                    String gatewayAddress = gateway.getHostAddress();
                    if (!gatewayAddress.equals(address)) {
                        gateway.setHostAddress(address);
                    }
                }
            }
        }
        discoveredDevices.add(device);
    }

    @Override
    public void foundDevice(Collection<DiscoveredDevice> devices) {
        // Each device goes through the single-device path, so gateway address updates apply to
        // every one.
        for (DiscoveredDevice device : devices) {
            foundDevice(device);
        }
    }

}
