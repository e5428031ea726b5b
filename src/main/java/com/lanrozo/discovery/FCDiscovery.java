package com.lanrozo.discovery;

import android.net.wifi.WifiManager;

import com.lanrozo.gateways.Gateways;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FCDiscovery extends UDPDiscovery implements UDPDiscovery.Listener {
    private static final String BROADCAST_ADDRESS = "255.255.255.255";
    private static final int BROADCAST_PORT = 50000;
    private static final String QUERY_STRING_MAC = "NET-MAC";
    private static final String QUERY_STRING_MODEL = "MODEL";
    /**
     * The query text is "#MODEL?|NET-MAC?" followed by a carriage return.
     */
    private static final String QUERY_STRING_COMPLETE = String.format("#%s?|%s?\r", QUERY_STRING_MODEL, QUERY_STRING_MAC);
    /**
     * The first group is greedy, so the split falls at the last whitespace: "MODEL FC-28" gives
     * key "MODEL" and value "FC-28".
     */
    private static final Pattern responseRegexPattern = Pattern.compile("(.*)\\s(.*)");
    private static final String LOG_TAG = FCDiscovery.class.getSimpleName();

    private static final boolean LOG = false;

    /**
     * Maps sender IP to model; an entry stays until a later MODEL reply from the same IP
     * overwrites it, and nothing here removes it.
     */
    private Map<String, String> foundDevicesMap;
    private DiscoveredDevice.Listener discoveredDeviceListener;

    public FCDiscovery(DiscoveredDevice.Listener discoveredDeviceListener, WifiManager.MulticastLock lock) {
        super(FCDiscovery.BROADCAST_ADDRESS, FCDiscovery.BROADCAST_PORT, FCDiscovery.QUERY_STRING_COMPLETE, lock, true);
        this.discoveredDeviceListener = discoveredDeviceListener;
        // Replies reach onFoundPacket through the base class.
        this.setUDPPacketListener(this);
        foundDevicesMap = new HashMap<String, String>();
    }

    @Override
    public void onFoundPacket(byte[] data, String senderIp) throws UnsupportedEncodingException {
        String packetString = new String(data, "UTF-8").trim();

        Matcher m = responseRegexPattern.matcher(packetString);

        if (m.find()) {
            String key = m.group(1);
            String value = m.group(2);

            // A model that the gateway check rejects is ignored, and nothing is stored for that
            // sender.
            if (key.contains(QUERY_STRING_MODEL) && Gateways.isFCGateway(value)) {
                foundDevicesMap.put(senderIp, value);
            } else if (key.contains(QUERY_STRING_MAC)) {
                // A MAC reply that arrives before any accepted MODEL reply from that IP is
                // dropped, so the order of replies matters.
                String model = foundDevicesMap.get(senderIp);

                if (model != null) {
                    String name = getDiscoveredDeviceName(model);

                    if (name != null) {
                        // The MAC value becomes the UUID, so equality between these devices
                        // follows the MAC.
                        DiscoveredDevice device = new DiscoveredDevice(name, model, value, senderIp);

                        if (device != null) {
                            discoveredDeviceListener.foundDevice(device);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a model string to its NAME_ constant, e.g. "OLP-101" gives NAME_FC_22_ETH; an unknown
     * model gives null and no device is reported.
     */
    private String getDiscoveredDeviceName(String model) {
        String name = null;

        switch (model) {
            case "FC-21ETH":
                name = DiscoveredDevice.NAME_FC_21_ETH;
                break;

            case "OLP-101":
                name = DiscoveredDevice.NAME_FC_22_ETH;
                break;

            case "FC-24ETH":
                name = DiscoveredDevice.NAME_FC_24_ETH;
                break;

            case "OLP-201":
                name = DiscoveredDevice.NAME_FC_26;
                break;

            case "FC-28":
                name = DiscoveredDevice.NAME_FC_28;
                break;

            case "FC-132ETH":
                name = DiscoveredDevice.NAME_FC_132_ETH;
                break;

            default:
                // Do Nothing
                break;
        }

        return name;
    }
}
