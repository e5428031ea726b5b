package com.lanrozo.discovery;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMXBDiscovery extends UDPDiscovery implements UDPDiscovery.Listener {
    private static final String SDK = "SDKClass";
    private static final String MAKE = "Make";
    private static final String MODEL = "Model";
    private static final String UUID = "UUID";
    /**
     * Matches "<key=value>" with an optional "-" after "<"; both groups are lazy, so
     * "<Make=X><Model=Y>" yields Make→X and Model→Y.
     */
    private static final Pattern regexPattern = Pattern.compile("<-?(.*?)=(.*?)>");
    private static final String LOG_TAG = AMXBDiscovery.class.getSimpleName();
    private static final boolean LOG = false;
    private DiscoveredDevice.Listener discoveredDeviceListener;


    public AMXBDiscovery(DiscoveredDevice.Listener discoveredDeviceListener, WifiManager.MulticastLock lock) {
        super("239.255.250.250", 9131, lock);
        this.discoveredDeviceListener = discoveredDeviceListener;
        // The base class hands received packets to this instance's onFoundPacket.
        this.setUDPPacketListener(this);
    }

    @Override
    public void onFoundPacket(byte[] data, String senderIp) throws UnsupportedEncodingException {
        String packetString = new String(data, "UTF-8").trim();

        Map<String, String> keyValues = new HashMap<String, String>();
        Matcher m = regexPattern.matcher(packetString);

        while (m.find()) {
            // A key that appears twice keeps its last value.
            keyValues.put(m.group(1), m.group(2));
        }

        DiscoveredDevice device = createAMXBDevice(keyValues, senderIp);
        if (device != null) {
            discoveredDeviceListener.foundDevice(device);
        }
    }

    private DiscoveredDevice createAMXBDevice(Map<String, String> keyValues, String senderIp) {
        DiscoveredDevice device = null;

        try {
            String sdkClass = keyValues.get(SDK);
            String make = keyValues.get(MAKE);
            String model = keyValues.get(MODEL);
            String uuid = keyValues.get(UUID);

            // Missing keys become empty fields; e.g. only Make=X and Model=Y gives "|X|Y".
            String name = String.format("%s|%s|%s", sdkClass == null ? "" : sdkClass, make == null ? "" : make, model == null ? "" : model);

            // The friendly name uses the raw values, so a missing make appears as "null". The UUID
            // may be null, which changes how equals and hashCode compare the device.
            device = new DiscoveredDevice(name, String.format("%s %s", make, model), uuid, senderIp);

            Set <Map.Entry<String, String>> entrySet = keyValues.entrySet();

            for (Map.Entry<String, String> entry : entrySet) {
                // Keys are matched case-insensitively; a non-numeric PORT leaves the port unset.
                if (entry.getKey().equalsIgnoreCase("PORT")) {
                    try {
                        device.setPort(Integer.valueOf(entry.getValue()));
                    } catch (NumberFormatException e) {
                        //Do nothing
                    }
                } else if (entry.getKey().equalsIgnoreCase("Config-URL")) {
                    device.setConfigUrl(entry.getValue());
                }
            }

        } catch (Exception e) {
            // Any other failure is logged, and whatever device was built so far, or null, is still
            // returned.
            Log.w(LOG_TAG, "Something went wrong creating AMXB device", e);
        }

        return device;
    }
}
