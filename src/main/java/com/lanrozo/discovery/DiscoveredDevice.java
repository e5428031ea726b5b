/*
 * Holds one discovered network device: a "|"-joined name, a display name, an optional UUID, the
 * sender's address, and an optional port and config URL. Equality follows the UUID when one is set
 * and otherwise the address plus name; hashCode uses the same fields. The REGEX_ constants are
 * patterns for these pipe-joined names, with "\\|" escaping the separator. The NAME_ constants are
 * the literal names.
 */
package com.lanrozo.discovery;

import java.util.Collection;

public class DiscoveredDevice {

    /**
     * Matches names such as "Utility|On-Link|WIFI-Contact" or "Utility|On-Link|Wired-Contact".
     */
    public static final String REGEX_CC = "Utility\\|On-Link\\|(WIFI|Wired)-Contact";
    public static final String REGEX_IR = "Utility\\|On-Link\\|(WIFI|Wired)-IR3";
    public static final String REGEX_SL = "Utility\\|On-Link\\|(WIFI|Wired)-232";

    public static final String REGEX_GC_100_6 = "Utility\\|GlobalCache\\|GC-100-06";
    public static final String REGEX_GC_100_12 = "Utility\\|GlobalCache\\|GC-100-12";

    public static final String REGEX_FC_21_ETH = "Utility\\|On-LinkPro\\|FC-21ETH";
    public static final String REGEX_FC_22_ETH = "Utility\\|On-LinkPro\\|OLP-101";
    public static final String REGEX_FC_24_ETH = "Utility\\|On-LinkPro\\|FC-24ETH";
    public static final String REGEX_FC_26 = "Utility\\|On-LinkPro\\|OLP-201";
    public static final String REGEX_FC_28 = "Utility\\|On-LinkPro\\|FC-28";
    public static final String REGEX_FC_132_ETH = "Utility\\|On-LinkPro\\|FC-132ETH";

    /**
     * Accepts either GW-IR3 or GW-IR3W as the model part.
     */
    public static final String REGEX_HTD_IR = "Utility\\|Connect\\|GW-(IR3|IR3W)";
    public static final String REGEX_HTD_RS232 = "Utility\\|Connect\\|GW-(SL1|WGW-SL1)";

    public static final String NAME_GC_100_6 = "Utility|GlobalCache|GC-100-06";
    public static final String NAME_GC_100_12 = "Utility|GlobalCache|GC-100-12";

    public static final String NAME_IP2CC = "Utility|GlobalCache|iTachIP2CC";
    public static final String NAME_IP2IR = "Utility|GlobalCache|iTachIP2IR";
    public static final String NAME_IP2SL = "Utility|GlobalCache|iTachIP2SL";

    public static final String NAME_WF2CC = "Utility|GlobalCache|iTachWF2CC";
    public static final String NAME_WF2IR = "Utility|GlobalCache|iTachWF2IR";
    public static final String NAME_WF2SL = "Utility|GlobalCache|iTachWF2SL";

    public static final String NAME_HTD_RS232 = "Utility|Connect|GW-SL1";
    public static final String NAME_HTD_IR = "Utility|Connect|GW-IR3";

    public static final String NAME_FC_21_ETH = "Utility|On-LinkPro|FC-21ETH";
    public static final String NAME_FC_22_ETH = "Utility|On-LinkPro|OLP-101";
    public static final String NAME_FC_24_ETH = "Utility|On-LinkPro|FC-24ETH";
    public static final String NAME_FC_26 = "Utility|On-LinkPro|OLP-201";
    public static final String NAME_FC_28 = "Utility|On-LinkPro|FC-28";
    public static final String NAME_FC_132_ETH = "Utility|On-LinkPro|FC-132ETH";

    /**
     * Identifier in "a|b|c" form built by each discovery class, e.g. "SDKClass|Make|Model" from
     * AMXB packets.
     */
    private String name;
    private String friendlyName;
    private String UUID;
    private String ipAddress;
    /**
     * Stays null until a discovery path sets it.
     */
    private Integer port;
    private String configUrl;

    public DiscoveredDevice(String name, String friendlyName, String UUID, String ipAddress) {
        this.name = name;
        this.friendlyName = friendlyName;
        this.UUID = UUID;
        this.ipAddress = ipAddress;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUUID() {
        return UUID;
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Integer getPort() {
        return port;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public int hashCode() {
        // Two devices with the same UUID get the same hash whatever their address, which matches
        // equals.
        final int prime = 31;
        int result = 1;
        if (UUID != null) {
            result = prime * result + UUID.hashCode();
        } else {
            // Without a UUID the hash comes from the address and then the name; e.g. two devices
            // at one IP with different names usually hash differently.
            result = prime * result + ((ipAddress == null) ? 0 : ipAddress.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DiscoveredDevice other = (DiscoveredDevice) obj;
        // Two devices are equal when both UUIDs are set and match. They are also equal when
        // neither has a UUID and both address and name are non-null and match. A device with a
        // UUID never equals one without. Two UUID-less devices with a null address or name are
        // unequal unless they are the same object.
        if ((this.UUID == null && other.UUID == null &&
                this.ipAddress != null && this.name != null &&
                this.ipAddress.equals(other.ipAddress) &&
                this.name.equals(other.name)) ||
                (this.UUID != null && this.UUID.equals(other.UUID))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callback that receives either a single device or a collection of them.
     */
    public static interface Listener {
        public void foundDevice(DiscoveredDevice device);

        public void foundDevice(Collection<DiscoveredDevice> devices);
    }
}
