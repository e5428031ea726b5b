/*
 * Maps gateway objects to and from XML attributes, plus an optional Connections child that lists
 * numbered TCP or UDP ports. Read collects every attribute as a string and builds the connection
 * map. It then asks Gateways.createGateway for an instance, using the parent element's name
 * attribute, and fills in fields according to the concrete gateway type. Write mirrors this:
 * common attributes for every gateway except OnBoardIRGateway, then type-specific attributes, and
 * the Connections list only for FCGateway. Connection keys are zero-based in memory and one-based
 * in the name attribute.
 */
package com.lanrozo.data.converter;

import android.util.Log;

import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.OnBoardIRGateway;
import com.lanrozo.gateways.fc.FCGateway;
import com.lanrozo.gateways.network.HAIGateway;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.gateways.network.NetworkGateway;
import com.lanrozo.gateways.network.VIAGateway;
import com.lanrozo.utils.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeException;
import org.simpleframework.xml.stream.OutputNode;
import org.xmlpull.v1.XmlPullParserException;

public class GatewayConverter implements Converter<Gateway> {

	// Safe way to get Attributes without throwing exceptions
	public static String getAttribute(InputNode n, String name) {
		String value = "";

		try {
			// A missing attribute makes getAttribute return null, so the getValue call throws; any
			// such failure is swallowed and the empty string is returned, so callers never receive
			// null.
			return n.getAttribute(name).getValue();
		} catch (Exception ignored) {
		}

		return value;
	}

	@Override
	public Gateway read(InputNode node) throws Exception {

		String sEnableWakeOnLan = getAttribute(node, "enableWOL");
		String name = getAttribute(node, "name");
		String host = getAttribute(node, "ipAddress");
		String port = getAttribute(node, "ipPort");
		String ports = getAttribute(node, "serialPorts");
		String headers = getAttribute(node, "headers");
		String macAddress = getAttribute(node, "macAddress");
		String wakeOnLanDelay = getAttribute(node, "connectionDelay");
		String username = getAttribute(node, "username");
		String password = getAttribute(node, "password");
		String strHTTPMethod = getAttribute(node, "method");
		String strNetworkProtocol = getAttribute(node, "networkProtocol");
		String key1 = getAttribute(node, "key1");
		String key2 = getAttribute(node, "key2");
		String innominate = getAttribute(node, "uuId");
		String serialNumber = getAttribute(node, "serialNumber");

		// Stays 0 when the attribute is absent or is not a number.
		int networkProtocol = 0;

		if (strNetworkProtocol != null && strNetworkProtocol != "") {
			try {
				networkProtocol = Integer.parseInt(strNetworkProtocol);
			} catch (NumberFormatException nfe) {
				// We will handle empty values.
			}
		}

		Map<Integer, Map<String, String>> connectionsObjects = new LinkedHashMap<Integer, Map<String, String>>();

		// When a Connections child is present it takes precedence over the serialPorts attribute.
		InputNode connectionsNode = node.getNext("Connections");

		if (connectionsNode != null) {
			InputNode connection = null;

			do {
				connection = connectionsNode.getNext();

				if (connection != null) {
					Map<String, String> connectionObject = new HashMap<String, String>();

					connectionObject.put("PORT",
							getAttribute(connection, "port"));

					// The element name picks the protocol: UDPConnection, compared ignoring case,
					// means UDP, and every other element name means TCP.
					if ("UDPConnection".equalsIgnoreCase(connection.getName())) {
						connectionObject.put("PROTOCOL", "UDP");
					} else {
						connectionObject.put("PROTOCOL", "TCP");
					}

					// The name attribute is a one-based index, so name="2" is stored under key 1.
					// A missing or non-numeric name throws here, and the exception propagates out
					// of read.
					int connectionIndex = Integer.valueOf(getAttribute(
							connection, "name"));

					connectionsObjects.put(connectionIndex - 1,
							connectionObject);
				}
			}

			while (connection != null);
		}

		// Older format: comma separated list of TCP ports
		else if (ports != null && !ports.isEmpty()) {
			// Keys follow list order: serialPorts="5000,5001" gives key 0 for port 5000 and key 1
			// for port 5001, both TCP.
			int count = 0;
			for (String str : Utility.convertCommaStringToList(ports)) {
				Map<String, String> connectionObject = new HashMap<String, String>();

				connectionObject.put("PORT", str);
				connectionObject.put("PROTOCOL", "TCP");

				connectionsObjects.put(count, connectionObject);
				count++;
			}
		}

		// The first argument is the name attribute of the enclosing element, not of this gateway
		// node. An empty ipPort becomes 0 before parsing, but a non-numeric one throws.
		Gateway g = Gateways
				.createGateway(
						node.getParent().getAttribute("name").getValue(),
						name,
						host,
						Integer.valueOf(port.equals("") ? "0" : port),
						networkProtocol,
						connectionsObjects
				);

		g.setUUID(innominate);
		// The checks form an if/else-if chain, so an HAIGateway gets only its two keys and none of
		// the IP settings below.
		if (g instanceof HAIGateway) {
			HAIGateway hI = (HAIGateway) g;
			hI.setKey1(key1);
			hI.setKey2(key2);
		} else if (g instanceof IPGateway) {
			IPGateway ipG = (IPGateway) g;

			// Boolean.valueOf yields false for an empty or unrecognised string, so WOL stays off
			// when the attribute is missing.
			ipG.setEnableWOL(Boolean.valueOf(sEnableWakeOnLan));
			ipG.setMacAddress(macAddress);
			// An empty delay leaves the gateway's own value untouched; a non-numeric one throws.
			if (!wakeOnLanDelay.isEmpty()) {
				ipG.setWolDelay(Integer.valueOf(wakeOnLanDelay));
			}
			ipG.setUsername(username);
			ipG.setPassword(password);

			if (g instanceof HTTPGateway) {
				HTTPGateway httpG = (HTTPGateway) g;

				// A numeric method goes to the int overload; anything else, including the empty
				// string, goes to the String overload.
				try {
					httpG.setMethod(Integer.parseInt(strHTTPMethod));
				} catch (NumberFormatException nfe) {
					httpG.setMethod(strHTTPMethod);
				}

				if (headers != null) {
					httpG.setHeaders(headers);
				}
			}

			if (g instanceof NetworkGateway) {
				NetworkGateway networkG = (NetworkGateway) g;
				networkG.setProtocol(networkProtocol);
			}

			if (g instanceof VIAGateway) {
				VIAGateway viaG = (VIAGateway) g;
			}

			if (g instanceof NestGateway) {
				NestGateway nestG = (NestGateway) g;
				nestG.setSerialNumber(serialNumber);
			}
		}

		return g;
	}

	@Override
	public void write(OutputNode node, Gateway value) throws Exception {

		// Removed so that the written element carries no class attribute.
		node.getAttributes().remove("class");

		node.setAttribute("name", value.getName());

		if (value.getUUID() != null)
			node.setAttribute("uuId", value.getUUID());

		// The on-board IR gateway gets no address or port attributes at all; for other gateways a
		// null host is written as an empty ipAddress.
		if (!(value instanceof OnBoardIRGateway)) {
			node.setAttribute("ipAddress",
					value.getHostAddress() != null ? value.getHostAddress()
							: "");
			node.setAttribute("ipPort", Integer.toString(value.getPort()));
		}

		if (value instanceof HAIGateway) {
			HAIGateway hI = (HAIGateway) value;
			node.setAttribute("key1", hI.getKey1());
			node.setAttribute("key2", hI.getKey2());
		} else if (value instanceof IPGateway) {
			IPGateway ipGateway = (IPGateway) value;

			node.setAttribute("enableWOL",
					Boolean.toString(ipGateway.isEnableWOL()));
			node.setAttribute("macAddress", ipGateway.getMacAddress());
			node.setAttribute("connectionDelay",
					Integer.toString(ipGateway.getWolDelay()));
			node.setAttribute("username", ipGateway.getUsername());
			node.setAttribute("password", ipGateway.getPassword());

			if (value instanceof HTTPGateway) {
				HTTPGateway gateway = (HTTPGateway) value;
				node.setAttribute("method", Integer.valueOf(gateway.getMethod())
						.toString());

				if (gateway.getHeaders() != null) {
					node.setAttribute("headers", gateway.getHeaders());
				}
			}

			if (value instanceof NetworkGateway) {
				NetworkGateway networkGateway = (NetworkGateway) value;
				node.setAttribute("networkProtocol", Integer.valueOf(
						networkGateway.getProtocol()).toString());
			}

			if (value instanceof VIAGateway) {
				VIAGateway viaGateway = (VIAGateway) value;
			}

			if (value instanceof NestGateway) {
				NestGateway nestGateway = (NestGateway) value;
				node.setAttribute("serialNumber",
						nestGateway.getSerialNumber());
			}
		} else if (value instanceof FCGateway) {
			Map<Integer, Map<String, String>> ports = ((FCGateway) value)
					.getSerialPorts();

			// An empty port map writes no Connections element, which read then treats the same as
			// an absent list.
			if (ports.size() > 0) {
				OutputNode connectionsNode = node.getChild("Connections");

				for (Map.Entry<Integer, Map<String, String>> connection : ports
						.entrySet()) {
					Map<String, String> connectionValues = connection
							.getValue();

					String port = connectionValues.get("PORT");
					String protocol = connectionValues.get("PROTOCOL");

					// Only UDP, ignoring case, gives UDPConnection; any other protocol value is
					// written as TCPConnection, which read maps back to TCP.
					String connectionNodeName = protocol
							.equalsIgnoreCase("UDP") ? "UDPConnection"
							: "TCPConnection";

					OutputNode connectionNode = connectionsNode
							.getChild(connectionNodeName);
					// Adds one to turn the zero-based key back into the one-based name that read
					// subtracts from.
					connectionNode.setAttribute("name",
							String.valueOf(connection.getKey() + 1));
					connectionNode.setAttribute("port", port);
				}
			}
		}

		// A commit failure is logged at debug level and not rethrown, so write returns normally.
		try {
			node.commit();
		} catch (Exception e) {
			Log.d("GATEWAY_CONVERTER", "Failed to Commit Gateway Node", e);
		}
	}
}
