package com.lanrozo.data.metadata;

import android.util.Log;

import com.lanrozo.connection.URLConnector;
import com.lanrozo.datamanager.GWDetails;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SerialMetaData")
public class SerialMetaData {

	/**
	 * Numeric fields are primitives and read as 0 when absent. Parity is the only required
	 * attribute.
	 */
	@Attribute(name = "baudRate", required = false)
	protected long baudRate;
	@Attribute(name = "cableType", required = false)
	protected String cableType;
	@Attribute(name = "dataBits", required = false)
	protected int dataBits;
	@Attribute(name = "stopBits", required = false)
	protected int stopBits;
	@Attribute(name = "parity", required = true)
	protected String parity;
	@Attribute(name = "flowControl", required = false)
	protected String flowControl;
	
	private static final String LOG_TAG = "SERIAL_METADATA";
	/**
	 * The position of a value in these tables is what gets sent to the gateway, so reordering them
	 * changes the configuration sent. FLOW_CONTROL maps None to 0 and Hardware to 1. PARITY maps
	 * None to 0, Odd to 1 and Even to 2.
	 */
	static int ITACH_BAUD_RATE[] = {115200, 57600, 38400, 19200, 14400, 9600, 4800, 2400, 1200};
	static int GC_100_BAUD_RATE[] = {57600, 38400, 19200, 9600, 4800, 2400, 1200};
	static String FLOW_CONTROL[] = { "None", "Hardware" };
	static String PARITY[] = { "None", "Odd", "Even" };

	/**
	 * Gets the value of the baudRate property.
	 * 
	 */
	public long getBaudRate() {
		return baudRate;
	}

	/**
	 * Sets the value of the baudRate property.
	 * 
	 */
	public void setBaudRate(long value) {
		this.baudRate = value;
	}

	/**
	 * Gets the value of the cableType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCableType() {
		return cableType;
	}

	/**
	 * Sets the value of the cableType property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCableType(String value) {
		this.cableType = value;
	}

	/**
	 * Gets the value of the dataBits property.
	 * 
	 */
	public int getDataBits() {
		return dataBits;
	}

	/**
	 * Sets the value of the dataBits property.
	 * 
	 */
	public void setDataBits(int value) {
		this.dataBits = value;
	}

	/**
	 * Gets the value of the stopBits property.
	 * 
	 */
	public int getStopBits() {
		return stopBits;
	}

	/**
	 * Sets the value of the stopBits property.
	 * 
	 */
	public void setStopBits(int value) {
		this.stopBits = value;
	}

	/**
	 * Gets the value of the parity property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParity() {
		return parity;
	}

	/**
	 * Sets the value of the parity property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setParity(String value) {
		this.parity = value;
	}

	/**
	 * Gets the value of the flowControl property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFlowControl() {
		return flowControl;
	}

	/**
	 * Sets the value of the flowControl property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setFlowControl(String value) {
		this.flowControl = value;
	}
	
	/**
	 * Configure the serial metadata at the gateway
	 * 
	 * @param gwd gateway to configure
	 * @param portNum serial port number
	 * @return the gateway's response
	 */
	public String configureGateway(GWDetails gwd, int portNum) {
		byte[] data = null;
		URLConnector uc = null;
		// The gateway address becomes the host part of the URL.
		String url = String.format("http://%s/", gwd.getGatewayAddress());
		URLConnector.RequestMethod rm = URLConnector.RequestMethod.GET;

		if (gwd.getGatewayType().equals("GC-100-6") ||
				gwd.getGatewayType().equals("GC-100-12")) {
			// Any port number other than 2 is sent as port 1.
			portNum = (portNum == 2) ? 2 : 1;
			url += String.format("Serial%d.cgi", portNum);
			uc = new URLConnector(url, null, true);
			uc.addParam("C", String.valueOf(portNum));
			// The B value is 1-based. For example, 9600 is at index 3, so B=4. A baud rate not in
			// the table leaves B out.
			for (int i = 0; i < GC_100_BAUD_RATE.length; i++) {
				if (getBaudRate() == GC_100_BAUD_RATE[i]) {
					uc.addParam("B", String.valueOf(i+1));
					break;
				}
			}
			for (int i = 0; i < FLOW_CONTROL.length; i++) {
				// Matching is case-insensitive. A value not in the table leaves the parameter out.
				if (FLOW_CONTROL[i].equalsIgnoreCase(getFlowControl())) {
					uc.addParam("F", String.valueOf(i));
					break;
				}
			}
			for (int i = 0; i < PARITY.length; i++) {
				if (getParity().equalsIgnoreCase(PARITY[i])) {
					uc.addParam("P", String.valueOf(i));
					break;
				}
			}
			uc.addParam("A", "Apply");
		}
		
		else if(gwd.getGatewayType().equals("FC-21ETH")||
				gwd.getGatewayType().equals("OLP-101")||
				gwd.getGatewayType().equals("FC-24ETH") ||
				gwd.getGatewayType().equals("OLP-201") ||
				gwd.getGatewayType().equals("FC-28") ||
				gwd.getGatewayType().equals("FC-132ETH")){
			//serial control
			portNum = (portNum == 2) ? 2 : 1;
			// Same request format and GC-100 baud table as the branch above.
			url += String.format("Serial%d.cgi", portNum);
			uc = new URLConnector(url, null, true);
			uc.addParam("C", String.valueOf(portNum));
			for (int i = 0; i < GC_100_BAUD_RATE.length; i++) {
				if (getBaudRate() == GC_100_BAUD_RATE[i]) {
					uc.addParam("B", String.valueOf(i+1));
					break;
				}
			}
			for (int i = 0; i < FLOW_CONTROL.length; i++) {
				if (FLOW_CONTROL[i].equalsIgnoreCase(getFlowControl())) {
					uc.addParam("F", String.valueOf(i));
					break;
				}
			}
			for (int i = 0; i < PARITY.length; i++) {
				if (getParity().equalsIgnoreCase(PARITY[i])) {
					uc.addParam("P", String.valueOf(i));
					break;
				}
			}
			uc.addParam("A", "Apply");
		}
		
		else if (gwd.getGatewayType().equals("ON-Link 232") ||
				gwd.getGatewayType().equals("HTD RS232")) {
			// This branch uses the other baud table, with a 0-based index. For example, 9600 is at
			// index 5, so BAUD=5.
			url += "serial.htm";
			uc = new URLConnector(url, null, true);
			uc.addParam("MULTIPORT", "1");
			for (int i = 0; i < ITACH_BAUD_RATE.length; i++) {
				if (getBaudRate() == ITACH_BAUD_RATE[i]) {
					uc.addParam("BAUD", String.valueOf(i));
					break;
				}
			}
			for (int i = 0; i < FLOW_CONTROL.length; i++) {
				if (FLOW_CONTROL[i].equalsIgnoreCase(getFlowControl())) {
					uc.addParam("FLOW", String.valueOf(i));
					break;
				}
			}
			// Stop bits are sent minus one: 1 gives 0, and 2 gives 1.
			uc.addParam("STOPBITS", String.valueOf(stopBits-1));
			for (int i = 0; i < PARITY.length; i++) {
				if (getParity().equalsIgnoreCase(PARITY[i])) {
					uc.addParam("PARITY", String.valueOf(i));
					break;
				}
			}
			// 7 data bits are sent as 1. Any other value is sent as 0.
			uc.addParam("DATABITS", String.valueOf(dataBits == 7 ? 1 : 0));
			uc.addParam("clksubmit", "Save");
			// Only this branch posts a form. The other branches send their parameters with GET.
			rm = URLConnector.RequestMethod.POST;
			uc.addHeader("Content-Type", "application/x-www-form-urlencoded");
			uc.addHeader("Accept-Charset", "UTF-8");
		}
		
		// For any other gateway type, uc stays null. The exception this causes is caught below,
		// and null is returned.
		String sData = null;
		try {
			data = uc.executeUrl(rm, true);
		} catch (Exception ex) {
			Log.d(LOG_TAG, "An error occurred");
		}
		// Bytes are decoded with the platform default charset. When no data came back, null is
		// returned.
		sData = data != null ? new String(data) : null;
		Log.d(LOG_TAG, "Response = " + sData);
		return sData;
	}	
}
