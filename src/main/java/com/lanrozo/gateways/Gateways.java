/*
 * Holds the gateway configuration read from and written to gateways.xml through Simple XML, as a
 * list of named GatewayType groups that each hold their own gateways. Lookups walk every group in
 * order and return the first match by type and name, by host address or by UUID, while the static
 * createGateway turns a model string into a concrete Gateway. Other methods turn hardware type
 * codes into model lists, category names and drawable ids. After reading, the serializer calls
 * validate to drop ignored groups, and saving or replacing also updates the shared
 * GlobalApplication.gatewayManager.
 */
package com.lanrozo.gateways;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.R;
import com.lanrozo.gateways.fc.FC132ETH;
import com.lanrozo.gateways.fc.FC21ETH;
import com.lanrozo.gateways.fc.FC22ETH;
import com.lanrozo.gateways.fc.FC24ETH;
import com.lanrozo.gateways.fc.FC26;
import com.lanrozo.gateways.fc.FC28;
import com.lanrozo.gateways.gc.GC10012;
import com.lanrozo.gateways.gc.GC1006;
import com.lanrozo.gateways.gc.itach.ITachIR;
import com.lanrozo.gateways.gc.itach.ITachRS232;
import com.lanrozo.gateways.gc.itach.ITachRelay;
import com.lanrozo.gateways.htd.HTDIRGateway;
import com.lanrozo.gateways.htd.HTDRS232Gateway;
import com.lanrozo.gateways.network.HAIGateway;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.gateways.network.HoneywellGateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.gateways.network.NetworkGateway;
import com.lanrozo.gateways.network.VIAGateway;
import com.lanrozo.gateways.philips.PhilipsGateway;
import com.lanrozo.gateways.philips.PhilipsHueGateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Validate;

/**
 * Gateways.java
 *
 * The Gateways file is a collection of GatewayType objects
 * that each contain a specific collection of gateway
 * device objects.
 */
@Root(name = "Gateways")
public class Gateways
{
	private static final String LOG_TAG = Gateways.class.getSimpleName();
	
	public static final String OAUTH = "OAuth";
	
	/**
	 * Category names; getGatewayType returns these, and several of them also serve as the type
	 * strings that createGateway matches exactly.
	 */
	public static final String IR = "IR";
	public static final String SERIAL = "RS232";
	public static final String NETWORK = "Network";
	public static final String HTTP = "HTTP";
	public static final String NEST = "Nest";
	public static final String PHILIPS = "PHILIPS";
	public static final String PHILIPS_HUE = "Philips Hue";
	public static final String HTD = "HTD";
	public static final String HTD_IR = "HTD IR";
	public static final String HTD_RS232 = "HTD RS232";
	public static final String HONEYWELL = "Honeywell TCC";
	public static final String HAI = "HAI";	
	public static final String RELAY_GPIO = "Relay & GPIO";
	public static final String RELAY = "Relay";
	public static final String ON_BOARD_IR = "Embedded IR";
	public static final String VIA = "Kramer Via";
	
	/**
	 * Model strings matched exactly by createGateway and the image lookups; FC_22_ETH and FC_26
	 * hold values that differ from their constant names, so callers must compare against the
	 * value.
	 */
	public final static String GC_100_12 = "GC-100-12";
	public final static String GC_100_6 = "GC-100-6";
	public final static String FC_21_ETH = "FC-21ETH";
	public final static String FC_22_ETH = "OLP-101";
	public final static String FC_24_ETH = "FC-24ETH";
	public final static String FC_26 = "OLP-201";
	public final static String FC_28 = "FC-28";
	public final static String FC_132_ETH = "FC-132ETH";
	/**
	 * Each of these models has two accepted strings, and createGateway and both image lookups
	 * treat either one as the same model, while isGlobalCache tests only the ON-Link string of
	 * each pair.
	 */
	public final static String ITACH_IR = "ON-Link IR3";
	public final static String ITACH_IR_GC = "iTach IR";
	public final static String ITACH_RS232 = "ON-Link 232";
	public final static String ITACH_RS232_GC = "iTach RS232";
	public final static String ITACH_RELAY = "ON-Link Contact";
	public final static String ITACH_RELAY_GC = "iTach Relay";

	/**
	 * Group names that validate removes right after the file is read, so such groups never reach
	 * the lookups.
	 */
	public final static String[] GATEWAY_IGNORE_LIST = 
		{
			"iTunes",
			"Apple TV"
		};
	
	/**
	 * These lists are returned as they are by getGatewayTypeNames, and Arrays.asList gives
	 * fixed-size lists, so a caller's add or remove throws UnsupportedOperationException; FC_26 is
	 * listed under both IR and serial.
	 */
	private static final List<String> GATEWAY_TYPE_IR = Arrays.asList(
			new String[] {
			ITACH_IR,
			FC_26
			});
	
	private static final List<String> GATEWAY_TYPE_SERIAL = Arrays.asList(
			new String[] {
			ITACH_RS232,
			FC_22_ETH,
			FC_26
			});
	
	/**
	 * Empty, so the relay and GPIO hardware code yields no models.
	 */
	private static final List<String> GATEWAY_TYPE_RELAY_GPIO = Arrays.asList(
			new String[] {
			});
			
	private static final List<String> GATEWAY_TYPE_HTTP = Arrays.asList(new String[] {HTTP});
	
	private static final List<String> GATEWAY_TYPE_NETWORK = Arrays.asList(new String[] {NETWORK});

	private static final List<String> GATEWAY_TYPE_NEST = Arrays.asList(new String[] {NEST});

	private static final List<String> GATEWAY_TYPE_PHILIPS = Arrays.asList(new String[] {PHILIPS});
	
	private static final List<String> GATEWAY_TYPE_PHILIPS_HUE = Arrays.asList(new String[] {PHILIPS_HUE});
	
	private static final List<String> GATEWAY_TYPE_HTD = Arrays.asList(new String[] {HTD_IR, HTD_RS232});

	private static final List<String> GATEWAY_TYPE_HONEYWELL = Arrays.asList(new String[] {HONEYWELL});	

	/**
	 * Filled by the serializer from the inline GatewayType elements; every method here iterates it
	 * with no null check.
	 */
	@ElementList(inline = true, required = true, entry = "GatewayType")
	private List<GatewayType> gatewayTypes;

	/**
	 * Compares each gateway's own getGatewayType result and its name, both case-sensitive, and
	 * ignores the group name; the first match in group order wins and null means no match.
	 */
	public Gateway getGateway(final String gatewayType, final String gatewayName)
	{
		for (GatewayType gtType : gatewayTypes)
		{
			for (Gateway gateway : gtType.getGateways())
			{
				if ((gateway.getGatewayType().equals(gatewayType))
						&& (gateway.getName().equals(gatewayName)))
				{
					return gateway;
				}
			}
		}

		return null;
	}

	/**
	 * Picks the first group whose name matches ignoring case, removes the first gateway there with
	 * the exact name, then stops searching even if nothing was removed; the removed gateway is not
	 * disconnected here.
	 */
	public void removeGateway(String gatewayType, String gatewayName)
	{
		for (GatewayType gtType : gatewayTypes)
		{
			if (gtType.getName().equalsIgnoreCase(gatewayType))
			{
				Iterator<Gateway> itr = gtType.getGateways().iterator();
				
				while (itr.hasNext())
				{
					Gateway gtwy = itr.next();
					
					if (gtwy.getName().equals(gatewayName))
					{
						itr.remove();
						break;
					}
				}
				
				break;
			}
		}		
	}

	/**
	 * @param uuId The UUID to look for
	 * @return The gateway with the given UUID, or null if none matches
	 */
	public Gateway findGatewayWithUUID(String uuId) 
	{
		// A null uuId, or gateways whose UUID is null, never match, so a null argument always
		// returns null.
		for (GatewayType gtType : gatewayTypes)
		{
			for (Gateway gateway : gtType.getGateways())
			{
				if (gateway.getUUID() != null && uuId != null)
				{
					if (gateway.getUUID().equals(uuId))
					{
						return gateway;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Disconnect all gateways
	 */
	public void disconnectGateways()
	{
		// The boolean from each disconnect is ignored, so one gateway failing to close does not
		// stop the others.
		for (GatewayType tempGTType : getGatewayTypes())
		{
			for (Gateway tempG : tempGTType.getGateways())
			{
				tempG.disconnect();
			}
		}	
	}

	/**
	 * Creates a gateway of the given type; unknown types give an UnusableGateway.
	 */
	public static Gateway createGateway(String gatewayType, String name, String hostAddress, int port, int networkProtocol, Map<Integer, Map<String, String>> map)
	{
		
		// The comparisons call equals on the constant, so a null gatewayType falls through to
		// UnusableGateway. Each model takes only the arguments it uses: the iTach, GC, HTD and
		// Philips models get name and host; port goes to FC26, FC28, HTTP, Network, HAI, Nest and
		// VIA; networkProtocol goes only to NetworkGateway; map only to the FC models. For example
		// "iTach IR" and "ON-Link IR3" both give an ITachIR.
		if(ITACH_IR.equals(gatewayType)|| ITACH_IR_GC.equals(gatewayType))
		{
			return new ITachIR(name, hostAddress);
		}
		else if(ITACH_RS232.equals(gatewayType)|| ITACH_RS232_GC.equals(gatewayType))
		{
			return new ITachRS232(name, hostAddress);
		}
		else if(ITACH_RELAY.equals(gatewayType)|| ITACH_RELAY_GC.equals(gatewayType))
		{
			return new ITachRelay(name, hostAddress);
		}
		else if (GC_100_6.equals(gatewayType))
		{	
			return new GC1006(name, hostAddress);
		}
		else if (GC_100_12.equals(gatewayType))
		{	
			return new GC10012(name, hostAddress);
		}
		else if(FC_21_ETH.equals(gatewayType))
		{
			return new FC21ETH(name, hostAddress, map);
		}
		else if(FC_22_ETH.equals(gatewayType))
		{
			return new FC22ETH(name, hostAddress, map);
		}
		else if(FC_24_ETH.equals(gatewayType))
		{
			return new FC24ETH(name, hostAddress, map);
		}
		else if(FC_26.equals(gatewayType))
		{
			return new FC26(name, hostAddress, port, map);
		}
		else if(FC_28.equals(gatewayType))
		{
			return new FC28(name, hostAddress, port, map);
		}
		else if(FC_132_ETH.equals(gatewayType))
		{
			return new FC132ETH(name, hostAddress, map);
		}
		else if(HTTP.equals(gatewayType))
		{
			return new HTTPGateway(name, hostAddress, port);
		}
		else if (NETWORK.equals(gatewayType))
		{
			return new NetworkGateway(name, hostAddress, port, networkProtocol);
		}
		else if (ON_BOARD_IR.equals(gatewayType))
		{
			// Built from the name alone, so hostAddress and port are not passed on.
			return new OnBoardIRGateway(name);
		}
		else if (HAI.equals(gatewayType))
		{
			return new HAIGateway(name, hostAddress, port);
		}
		else if (HTD_IR.equals(gatewayType))
		{
			return new HTDIRGateway(name, hostAddress);
		}
		else if (HTD_RS232.equals(gatewayType))
		{
			return new HTDRS232Gateway(name, hostAddress);
		}
		else if (NEST.equals(gatewayType))
		{
			return new NestGateway(name, hostAddress, port);
		}
		else if (PHILIPS.equals(gatewayType))
		{
			return new PhilipsGateway(name, hostAddress);
		}
		else if (PHILIPS_HUE.equals(gatewayType))
		{
			return new PhilipsHueGateway(name, hostAddress);
		}
		else if (VIA.equals(gatewayType))
		{
			return new VIAGateway(name, hostAddress, port);
		}
		else if (HONEYWELL.equals(gatewayType))
		{
			return new HoneywellGateway(name);
		}
		else
		{
			// Any unknown string gives a gateway with an empty name and host and port 0, whose
			// sendData and onReceiveData always return false.
			return new Gateway.UnusableGateway();
		}
	}

	public List<GatewayType> getGatewayTypes()
	{
		return gatewayTypes;
	}

	public void setGatewayTypes(List<GatewayType> gatewayTypes)
	{
		this.gatewayTypes = gatewayTypes;
	}

	
	/**
	 * Returns a list of gateway names for a specific
	 * device hardware type. A hardware type could have 
	 * support for many gateways.
	 * @param hardwareType The gateway hardware type
	 * @return List<String> of gateway names
	 */
	public List<String> getGatewayTypeNames(final String hardwareType) 
	{
		// Codes are compared ignoring case, so the toUpperCase calls do not change any result;
		// "SERIAL" and "IP" are literal codes unlike the SERIAL and NETWORK constants. For example
		// "ip" gives the list holding "Network", and "serial" gives ON-Link 232, OLP-101 and
		// OLP-201.
		if (hardwareType != null)
		{
			if (hardwareType.equalsIgnoreCase(IR))
			{
				return GATEWAY_TYPE_IR;
			}
			else if (hardwareType.equalsIgnoreCase("SERIAL"))
			{
				return GATEWAY_TYPE_SERIAL;
			}
			else if (hardwareType.equalsIgnoreCase(HTTP))
			{
				return GATEWAY_TYPE_HTTP;
			}
			else if (hardwareType.equalsIgnoreCase("IP"))
			{
				return GATEWAY_TYPE_NETWORK;
			}
			else if (hardwareType.equalsIgnoreCase(NEST.toUpperCase()))
			{
				return GATEWAY_TYPE_NEST;
			}
			else if (hardwareType.equalsIgnoreCase(PHILIPS.toUpperCase()))
			{
				return GATEWAY_TYPE_PHILIPS;
			}
			else if (hardwareType.equalsIgnoreCase(PHILIPS_HUE.toUpperCase()))
			{
				return GATEWAY_TYPE_PHILIPS_HUE;
			}
			else if (hardwareType.equalsIgnoreCase(HTD.toUpperCase()))
			{
				return GATEWAY_TYPE_HTD;
			}
			else if (hardwareType.equalsIgnoreCase("HONEYWELL"))
			{
				return GATEWAY_TYPE_HONEYWELL;
			}
			else if (hardwareType.equalsIgnoreCase(RELAY_GPIO.toUpperCase()))
			{
				return GATEWAY_TYPE_RELAY_GPIO;
			}
		}
	
		// Null or unknown codes get a new, empty, modifiable list, unlike the shared fixed lists
		// above.
		return new ArrayList<String>();
	}

	/**
	 * Uses the same codes as getGatewayTypeNames but returns the category string, e.g. "serial"
	 * gives "RS232" and "ip" gives "Network"; null or unknown codes give an empty string.
	 */
	public String getGatewayType(String hardwareType) 
	{
		if (hardwareType != null)
		{
			if (hardwareType.equalsIgnoreCase(IR))
			{
				return IR;
			}
			else if (hardwareType.equalsIgnoreCase("SERIAL"))
			{
				return SERIAL;
			}
			else if (hardwareType.equalsIgnoreCase(HTTP))
			{
				return HTTP;
			}
			else if (hardwareType.equalsIgnoreCase("IP"))
			{
				return NETWORK;
			}
			else if (hardwareType.equalsIgnoreCase(NEST.toUpperCase()))
			{
				return NEST;
			}
			else if (hardwareType.equalsIgnoreCase(PHILIPS.toUpperCase()))
			{
				return PHILIPS;
			}
			else if (hardwareType.equalsIgnoreCase(PHILIPS_HUE.toUpperCase()))
			{
				return PHILIPS_HUE;
			}
			else if (hardwareType.equalsIgnoreCase(HTD.toUpperCase()))
			{
				return HTD;
			}
			else if (hardwareType.equalsIgnoreCase("HONEYWELL"))
			{
				return HONEYWELL;
			}
			else if (hardwareType.equalsIgnoreCase(RELAY_GPIO.toUpperCase()))
			{
				return RELAY_GPIO;
			}
		}
	
		return "";
	}

	/**
	 * Matching is exact and case-sensitive, and a null argument throws NullPointerException from
	 * gatewayType.equals.
	 */
	public int getGatewayImageResourceId(String gatewayType)
	{
		if (gatewayType.equals(GC_100_6))
		{
			return R.drawable.gc100_6;
		}
		else if (gatewayType.equals(GC_100_12))
		{
			return R.drawable.gc100_12;
		}
		else if (gatewayType.equals(FC_21_ETH))
		{
			return R.drawable.fc21;
		}
		else if (gatewayType.equals(FC_22_ETH))
		{
			return R.drawable.fc22;
		}
		else if (gatewayType.equals(FC_24_ETH))
		{
			return R.drawable.fc24;
		}
		else if (gatewayType.equals(FC_26))
		{
			return R.drawable.fc26;
		}
		else if (gatewayType.equals(FC_28))
		{
			return R.drawable.fc28;
		}
		else if (gatewayType.equals(FC_132_ETH))
		{
			return R.drawable.fc132;
		}
		else if (gatewayType.equals(ITACH_IR) || gatewayType.equals(ITACH_IR_GC))
		{
			return R.drawable.ip2ir;
		}
		else if (gatewayType.equals(ITACH_RS232) || gatewayType.equals(ITACH_RS232_GC))
		{
			return R.drawable.ip2sl;
		}
		else if (gatewayType.equals(ITACH_RELAY) || gatewayType.equals(ITACH_RELAY_GC))
		{
			return R.drawable.ip2cc;
		}
		else if (gatewayType.equals(HTD_IR))
		{
			return R.drawable.htd_ir;
		}
		else if (gatewayType.equals(HTD_RS232))
		{
			return R.drawable.htd_sl;
		}
		
		// Zero is returned when no image is known, and Android never assigns 0 as a resource id,
		// so callers must check for it.
		return 0;
	}

	/**
	 * Same model checks and order as getGatewayImageResourceId, returning the small icon variant;
	 * 0 again means no icon.
	 */
	public int getGatewayImageIconResourceId(String gatewayType) 
	{
		if (gatewayType.equals(GC_100_6))
		{
			return R.drawable.gc100_6_icon;
		}
		else if (gatewayType.equals(GC_100_12))
		{
			return R.drawable.gc100_12_icon;
		}
		else if (gatewayType.equals(FC_21_ETH))
		{
			return R.drawable.fc21_icon;
		}
		else if (gatewayType.equals(FC_22_ETH))
		{
			return R.drawable.fc22_icon;
		}
		else if (gatewayType.equals(FC_24_ETH))
		{
			return R.drawable.fc24_icon;
		}
		else if (gatewayType.equals(FC_26))
		{
			return R.drawable.fc26_icon;
		}
		else if (gatewayType.equals(FC_28))
		{
			return R.drawable.fc28_icon;
		}
		else if (gatewayType.equals(FC_132_ETH))
		{
			return R.drawable.fc132_icon;
		}
		else if (gatewayType.equals(ITACH_IR) || gatewayType.equals(ITACH_IR_GC))
		{
			return R.drawable.ip2ir_icon;
		}
		else if (gatewayType.equals(ITACH_RS232) || gatewayType.equals(ITACH_RS232_GC))
		{
			return R.drawable.ip2sl_icon;
		}
		else if (gatewayType.equals(ITACH_RELAY) || gatewayType.equals(ITACH_RELAY_GC))
		{
			return R.drawable.ip2cc_icon;
		}
		else if (gatewayType.equals(HTD_IR))
		{
			return R.drawable.htd_ir_icon;
		}
		else if (gatewayType.equals(HTD_RS232))
		{
			return R.drawable.htd_sl_icon;
		}
		
		return 0;
	}
	
	/**
	 * @param hostAddress The host address to look for
	 * @return The first gateway with the given host address, or null if none matches
	 */
	public Gateway getGateway(final String hostAddress)
	{
		// Exact match on host address; when several gateways share a host, only the first in group
		// order is returned.
		for (GatewayType gtType : gatewayTypes)
		{
			for (Gateway gateway : gtType.getGateways())
			{
				if (gateway.getHostAddress().equals(hostAddress))
				{
					return gateway;
				}
			}
		}

		return null;
	}
	
	public void saveGateways()
	{
		try
		{
			// The global points at this object before the write, so it changes even when writing
			// fails.
			GlobalApplication.gatewayManager = this;
			GlobalApplication.dataManager.overWriteDataObjectModelStream(this, "gateways.xml");
		}
		catch(final Exception e)
		{
			// Failures are only logged, so callers cannot tell whether gateways.xml was written.
			Log.e(LOG_TAG, "Unable to save gateways.xml", e);
		}
	}
	
	/**
	 * Exceptions are not caught here, unlike saveGateways; the cache entry and file are updated
	 * first, and the global is then set from what the data manager returns for gateways.xml rather
	 * than from the argument.
	 */
	public void replaceGateways(Gateways gateways)
	{
		GlobalApplication.dataManager.getCategoryObjectList().put(Gateways.class.getName(), gateways);
		GlobalApplication.dataManager.overWriteDataObjectModelStream(gateways, "gateways.xml");
		
		GlobalApplication.gatewayManager = (Gateways)GlobalApplication.dataManager.getDataObjectModelById(null, Gateways.class, "gateways.xml");
	}
	
	/**
	 * Remove any gateway types whose name is in the ignore list.
	 */
	@Validate
	public void validate()
	{
		// The iterator's remove lets groups be dropped during the walk; names must match exactly,
		// so "apple tv" would be kept.
		Iterator<GatewayType> gtIt = gatewayTypes.iterator();
		while(gtIt.hasNext())
		{
			GatewayType gt = gtIt.next();
			for (String removeItem : GATEWAY_IGNORE_LIST)
			{
				if (gt.getName().equals(removeItem))
				{
					gtIt.remove();
				}
			}
		}
	}
	
	/**
	 * Checks if a gateway is a type of GlobalCache. GlobalCache requires 
	 * some different options to connect.
	 * 
	 * @param t The gateway type
	 * @return True is the gateway type is Global Cache
	 */
	public static boolean isGlobalCache(final String t)
	{
		// Calls equalsIgnoreCase on t, so a null t throws; "iTach IR" and the other iTach strings
		// return false here.
		if (t.equalsIgnoreCase(GC_100_12) || 
			t.equalsIgnoreCase(GC_100_6) || 
			t.equalsIgnoreCase(ITACH_IR) ||
			t.equalsIgnoreCase(ITACH_RELAY) || 
			t.equalsIgnoreCase(ITACH_RS232))
		{
			return true;
		}
		
		return false;
	}

	public static boolean isFCGateway(final String t)
	{		
		// Calls equalsIgnoreCase on the constants, so a null t returns false; for example
		// "olp-201" returns true.
		if (FC_21_ETH.equalsIgnoreCase(t) || 
			FC_22_ETH.equalsIgnoreCase(t) || 
			FC_24_ETH.equalsIgnoreCase(t) || 
			FC_26.equalsIgnoreCase(t) 		||
			FC_28.equalsIgnoreCase(t)			|| 
			FC_132_ETH.equalsIgnoreCase(t))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isHTDGateway(final String t) 
	{
		// Null or any string other than the two HTD model names returns false.
		if (HTD_IR.equalsIgnoreCase(t) || HTD_RS232.equalsIgnoreCase(t))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
