package com.lanrozo.data.gatewaybackup;

import com.lanrozo.data.devices.Devices;
import com.lanrozo.datamanager.DataObjectModel;
import com.lanrozo.gateways.Gateways;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Unknown elements in the XML are skipped instead of failing the read. On write, Gateways is
 * emitted before Devices.
 */
@Root(name="GatewaysBackup", strict = false)
@Order(elements = { "Gateways", "Devices" })
public class GatewaysBackup implements DataObjectModel {
	
	// Both children are required, so reading a backup without either element fails.
	@Element(name = "Gateways", required = true)
	protected Gateways gateways;
	@Element(name = "Devices", required = true)
	protected Devices devices;
	
	/**
	 * Gets the value of the gateways property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Gateways }
	 *     
	 */
	public Gateways getGateways() {
		return gateways;
	}

	/**
	 * Sets the value of the gateways property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Gateways }
	 *     
	 */
	public void setGateways(Gateways value) {
		this.gateways = value;
	}

	/**
	 * Gets the value of the devices property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Devices }
	 *     
	 */
	public Devices getDevices() {
		return devices;
	}

	/**
	 * Sets the value of the devices property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Devices }
	 *     
	 */
	public void setDevices(Devices value) {
		this.devices = value;
	}

	// A backup belongs to no category and is neither home nor hidden.
	@Override
	public String getCategoryId() {
		return null;
	}

	@Override
	public String getCategoryName() {
		return null;
	}
	
    @Override
    public boolean isHome() {
            return false;
    }
 
    @Override
    public boolean isHidden() {
            return false;
    }

}
