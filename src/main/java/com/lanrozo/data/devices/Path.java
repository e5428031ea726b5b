/*
 * Describes where a device is connected: a gateway type and name, an output type and an output
 * channel, read and written through PathConverter. The gateway is looked up from the global
 * gateway manager on each call to getGateway or isLinked. equals and hashCode compare the three
 * strings and, except for certain gateway types, the channel, so paths on those gateways match
 * regardless of channel.
 */
package com.lanrozo.data.devices;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.converter.PathConverter;
import com.lanrozo.gateways.Gateway;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Path
 *
 * Where a device is connected: a Gateway of a certain type and name,
 * an output type and an output channel.
 */
@Root(name = "Path")
@Convert(PathConverter.class)
public class Path {

    protected String gatewayType;
    protected String gatewayName;
    protected String outputType;
    /**
     * Starts at channel 0, which the three-argument constructor keeps; clear sets it to null.
     */
    protected Integer outputChannel = 0;

    public Path() {
    }

    public Path(String gatewayType, String gatewayName, String outputType) {
        this.gatewayType = gatewayType;
        this.gatewayName = gatewayName;
        this.outputType = outputType;
    }

    /**
     * True when the gateway manager resolves this type and name to a gateway; the lookup runs on
     * every call.
     */
    public boolean isLinked() {
        return getGateway() != null;
    }

    public String getGatewayType() {
        return gatewayType;
    }

    public void setGatewayType(String gatewayType) {
        this.gatewayType = gatewayType;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

    public Integer getOutputChannel() {
        return outputChannel;
    }

    public void setOutputChannel(Integer outputChannel) {
        this.outputChannel = outputChannel;
    }

    public Gateway getGateway() {
        return GlobalApplication.gatewayManager.getGateway(gatewayType, gatewayName);
    }

    /**
     * Clear this Path
     */
    public void clear() {
        // After clearing, every field is null, and such a path equals only other paths whose
        // fields are all null.
        gatewayType = null;
        gatewayName = null;
        outputType = null;
        outputChannel = null;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier combination of name, type and output type; for the listed gateway types
        // the channel term is fixed at 0, so two HTTP paths that differ only in channel 1 and
        // channel 2 hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((gatewayName == null) ? 0 : gatewayName.hashCode());
        result = prime * result + ((gatewayType == null) ? 0 : gatewayType.hashCode());
        result = prime * result + ((outputType == null) ? 0 : outputType.hashCode());
        if ("ON-Link Contact".equals(gatewayType) ||
                "ON-Link 232".equals(gatewayType) ||
                "HTD IR".equals(gatewayType) ||
                "HTD RS232".equals(gatewayType) ||
                "Network".equals(gatewayType) ||
                "HTTP".equals(gatewayType) ||
                ("GC-100-6".equals(gatewayType) && "RS232".equals(outputType)) ||
                ("RS232".equals(outputType) && "FC-21ETH".equals(gatewayType)) ||
                "OLP-101".equals(gatewayType) ||
                "FC-24ETH".equals(gatewayType) ||
                "OLP-201".equals(gatewayType) ||
                "FC-28".equals(gatewayType) ||
                "FC-132ETH".equals(gatewayType)
        ) {
            result = prime * result + 0;
        } else {
            result = prime * result + ((outputChannel == null) ? 0 : outputChannel.hashCode());
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Path other = (Path) obj;
        // String fields compare case-sensitively and null-safely, so two nulls match but null
        // never matches a value.
        if (gatewayName == null) {
            if (other.gatewayName != null)
                return false;
        } else if (!gatewayName.equals(other.gatewayName))
            return false;
        if (gatewayType == null) {
            if (other.gatewayType != null)
                return false;
        } else if (!gatewayType.equals(other.gatewayType))
            return false;
        if (outputType == null) {
            if (other.outputType != null)
                return false;
        } else if (!outputType.equals(other.outputType))
            return false;
        // For the listed gateway types the channel is ignored; GC-100-6 and FC-21ETH skip it only
        // when the output type is RS232, so a GC-100-6 IR path on channel 1 differs from one on
        // channel 2.
        if ("ON-Link Contact".equals(gatewayType) ||
                "ON-Link 232".equals(gatewayType) ||
                "Network".equals(gatewayType) ||
                "HTTP".equals(gatewayType) ||
                ("GC-100-6".equals(gatewayType) && "RS232".equals(outputType)) ||
                ("RS232".equals(outputType) && "FC-21ETH".equals(gatewayType)) ||
                "OLP-101".equals(gatewayType) ||
                "FC-24ETH".equals(gatewayType) ||
                "OLP-201".equals(gatewayType) ||
                "FC-28".equals(gatewayType) ||
                "FC-132ETH".equals(gatewayType) ||
                "HAI".equals(gatewayType) ||
                "HTD IR".equals(gatewayType) ||
                "HTD RS232".equals(gatewayType) ||
	            "Nest".equals(gatewayType) ||
	            "Kramer Via".equals(gatewayType) ||
	            "Honeywell TCC".equals(gatewayType) ||
	            "PHILIPS".equals(gatewayType) ||
	            "Philips Hue".equals(gatewayType)
        ) {// channel does not count for these types
        } else {
            // Channels compare by value and null-safely, so a path with a null channel never
            // equals one on channel 0.
            if (outputChannel == null) {
                if (other.outputChannel != null)
                    return false;
            } else if (!outputChannel.equals(other.outputChannel))
                return false;
        }

        return true;
    }
}
