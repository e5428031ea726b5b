/*
 * Connects gateway screens to the gateway registry in GlobalApplication.gatewayManager and to the
 * device list read from "devices.xml" through the data manager. It lists gateway types, folding
 * several name prefixes into single display groups, and lists the gateways of one type. It also
 * builds fixed per-model metadata and gathers one gateway's settings and linked devices into a
 * GWDetails. Create, edit and delete operations change the registry's gateway lists and rewrite
 * the device paths that name a gateway, so renames and deletions carry through to devices.
 * Discovery results are read by blocking on a Future of a running discovery.
 */
package com.lanrozo.datamanager;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.AddNewGateway;
import com.lanrozo.activity.UserDefinedGateways;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.fc.FCGateway;
import com.lanrozo.gateways.network.HAIGateway;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.gateways.network.NetworkGateway;
import com.lanrozo.gateways.network.VIAGateway;
import com.lanrozo.operations.DiscoverGateways;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class GatewayUIDataManager {
    
    /**
     * Display labels and name prefixes; gwGC, gwITACH and gwGlobalCache share one value, so prefix
     * tests against any of them match the same names.
     */
    public static final String fcGateway = "ON-Link Pro";
    public static final String htdGateway = "HTD Gateways";
    public static final String gwGC = "ON-Link";
    public static final String gwITACH = "ON-Link";
    public static final String gwGlobalCache = "ON-Link";
    public static final String gwFC = "OLP";
    public static final String gwHTD = "HTD";
    public static final String gwGC_GC = "GC";
    public static final String gwGlobalCache_GC = "Global Cach\u00e9";
    public static final String gwITACH_GC = "iTach";
	
	private static final String LOG_TAG = "GATEWAY_UI_DATA_MANAGER";
    
    /**
     * Created on the first getGatewayUIDataManager call; the public constructor still allows
     * separate instances.
     */
    private static GatewayUIDataManager uiDataManagerInst = null;
    private DataManager dataManager;
    private DiscoverGateways gwDiscover;

    /**
     * Read only by getGatewaysDiscovered, together with gwDiscover.
     */
    private Future<Boolean> gatewayDiscoverFuture;
    public GatewayUIDataManager() {
    	dataManager = GlobalApplication.dataManager;
    	gwDiscover = null;
    }
    
    public static GatewayUIDataManager getGatewayUIDataManager() {
        if(uiDataManagerInst==null) {
        	uiDataManagerInst = new GatewayUIDataManager();
        }
        return uiDataManagerInst;
    }
    
    /**
     * Returns distinct labels in the order types first appear, collapsing grouped prefixes into
     * one label each and empty when no registry or type list exists.
     */
    public ArrayList<String> getGatewayTypes() {
    	ArrayList<String> gwTypes = new ArrayList<String>();
    	// get gateway data from in memory data structure
    	if (GlobalApplication.gatewayManager != null) {
    		List<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes();
    		if (gatewayTypes != null) {
    			for (int i=0;i<gatewayTypes.size();i++) {
    				GatewayType type =  gatewayTypes.get(i);
    				// All four group prefixes collapse to gwGC, so three matching types still add
    				// only one entry.
    				if (type.getName().startsWith(gwGlobalCache) || type.getName().startsWith(gwITACH_GC) ||type.getName().startsWith(gwGC) || type.getName().startsWith(gwGC_GC)) {
    					// send global cache as single gateway type
					if (!gwTypes.contains(gwGC) && !gwTypes.contains(gwGlobalCache_GC)) gwTypes.add(gwGC);
    				} else if (type.getName().startsWith(gwFC)) {	
                        // Every type whose name starts with gwFC becomes the single fcGateway
                        // label; gwHTD types are grouped the same way below.
                        if (!gwTypes.contains(fcGateway)) gwTypes.add(fcGateway);
                    } else if (type.getName().startsWith(gwHTD)) {
                        if (!gwTypes.contains(htdGateway)) gwTypes.add(htdGateway);
                    } else {
                    	// Types outside any group keep their own name, with duplicates dropped.
                    	if (!gwTypes.contains(type.getName())) gwTypes.add(type.getName());
                    }
    			}
    		}
    	}
    	return gwTypes;
    }
    
    /**
     * Matches type names ignoring case, so a grouped label from getGatewayTypes finds gateways
     * only if some type carries that exact name.
     */
    public ArrayList<String> getGateways(String gatewayTypeName) {
    	ArrayList<String> gateways = new ArrayList<String>();
    	if (GlobalApplication.gatewayManager != null && gatewayTypeName != null) {
    		List<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes();
    		if (gatewayTypes != null) {
    			for (int i=0;i<gatewayTypes.size();i++) {
    				if (gatewayTypes.get(i).getName().equalsIgnoreCase(gatewayTypeName)) {
    					List<Gateway> gwList = gatewayTypes.get(i).getGateways();
    					if (gwList != null) {
    						for (int j=0;j<gwList.size();j++) {
    							String gwName = gwList.get(j).getName();
    							if (!gateways.contains(gwName)) gateways.add(gwName);
    						}
    					}
    					// Stops at the first matching type even if later types share the name.
    					break;
    				} 
    			}
    		}
    	}
    	return gateways;
    }
    
    /**
     * Each model is tested by its own if, so a later match replaces an earlier result; null comes
     * back for a null or unrecognised type, and fcGatewayModel is used only by the FCGateway
     * branch.
     */
    public GWMetaData getGatewayMetaData(String gatewayType, String fcGatewayModel) {
    	GWMetaData gwMetaData = null;
    	
    	if (gatewayType != null && gatewayType.equalsIgnoreCase("GC-100-12")) {
    		HashMap<String, Integer> ports = new HashMap<String, Integer>();
    		// Six IR keys share one port while each RS232 channel gets its own, e.g.
    		// getPortforChannel("RS232", 2) returns 5000.
    		ports.put("IR_" + 1, 4998);
    		ports.put("IR_" + 2, 4998);
    		ports.put("IR_" + 3, 4998);
    		ports.put("IR_" + 4, 4998);
    		ports.put("IR_" + 5, 4998);
    		ports.put("IR_" + 6, 4998);
    		ports.put("Relay_" + 1, 4998);
    		ports.put("RS232_" + 1, 4999);
    		ports.put("RS232_" + 2, 5000);
    		
    		ArrayList<String> protocols = new ArrayList<String>();
    		protocols.add("IR");
    		protocols.add("RS232");
    		protocols.add("Relay");
    		
    		// Counts must match the keys above: six IR entries for count 6, so every channel from
    		// 1 to the count resolves to a port.
    		HashMap<String, Integer> channelsperprotocol = new HashMap<String, Integer>();
    		channelsperprotocol.put("IR", 6);
    		channelsperprotocol.put("RS232", 2);
    		channelsperprotocol.put("Relay", 1);
    		
    		// Beacon maximum 60 and minimum 10 are passed in that order after the beacon port.
    		gwMetaData = new GWMetaData("GC-100-12", ports, protocols, channelsperprotocol, "239.255.250.250",
    				9131, 60, 10);
    	}

    	if (gatewayType != null && gatewayType.equalsIgnoreCase("GC-100-6")) {
    		HashMap<String, Integer> ports = new HashMap<String, Integer>();
    		ports.put("IR_" + 1, 4998);
    		ports.put("IR_" + 2, 4998);
    		ports.put("IR_" + 3, 4998);
    		ports.put("RS232_" + 1, 4999);
    		
    		ArrayList<String> protocols = new ArrayList<String>();
    		protocols.add("IR");
    		protocols.add("RS232");
    		
    		HashMap<String, Integer> channelsperprotocol = new HashMap<String, Integer>();
    		channelsperprotocol.put("IR", 3);
    		channelsperprotocol.put("RS232", 1);
    		
    		gwMetaData = new GWMetaData("GC-100-6", ports, protocols, channelsperprotocol, "239.255.250.250",
    				9131, 60, 10);
    	}
    	
    	// Model-specific metadata comes from FCGateway, which takes the extra model string.
    	if (gatewayType != null && (Gateways.isFCGateway(gatewayType))) {
    		gwMetaData = FCGateway.getGWMetaData(gatewayType, fcGatewayModel);
    	}
    	
    	if (gatewayType != null && (gatewayType.equalsIgnoreCase("ON-Link IR3") || gatewayType.equalsIgnoreCase("iTach IR"))) {
    		HashMap<String, Integer> ports = new HashMap<String, Integer>();
    		ports.put("IR_1", 4998);
    		ports.put("IR_2", 4998);
    		ports.put("IR_3", 4998);
    		
    		ArrayList<String> protocols = new ArrayList<String>();
    		protocols.add("IR");
    		
    		HashMap<String, Integer> channelsperprotocol = new HashMap<String, Integer>();
    		channelsperprotocol.put("IR", 3);
    		
    		// Both accepted names produce metadata whose type is the second name.
    		gwMetaData = new GWMetaData("iTach IR", ports, protocols, channelsperprotocol, "239.255.250.250",
    				9131, 60, 10);
    	}
    	
    	if (gatewayType != null && (gatewayType.equalsIgnoreCase("ON-Link 232") || gatewayType.equalsIgnoreCase("iTach RS232"))) {
    		HashMap<String, Integer> ports = new HashMap<String, Integer>();
    		ports.put("RS232_" + 1, 4999);
    		
    		ArrayList<String> protocols = new ArrayList<String>();
    		protocols.add("RS232");
    		
    		HashMap<String, Integer> channelsperprotocol = new HashMap<String, Integer>();
    		channelsperprotocol.put("RS232", 1);
    		
    		gwMetaData = new GWMetaData("iTach RS232", ports, protocols, channelsperprotocol, "239.255.250.250",
    				9131, 60, 10);
    	}
    	
    	if (gatewayType != null && (gatewayType.equalsIgnoreCase("ON-Link Contact") || gatewayType.equalsIgnoreCase("iTach Relay"))) {
    		HashMap<String, Integer> ports = new HashMap<String, Integer>();
    		ports.put("Relay_1", 4998);
    		
    		ArrayList<String> protocols = new ArrayList<String>();
    		protocols.add("Relay");
    		
    		HashMap<String, Integer> channelsperprotocol = new HashMap<String, Integer>();
    		channelsperprotocol.put("Relay", 1);
    		gwMetaData = new GWMetaData("iTach Relay", ports, protocols, channelsperprotocol, "239.255.250.250",
    				9131, 60, 10);
    	}
    	
    	if (gatewayType != null && (gatewayType.equalsIgnoreCase("HTD IR"))) {
    		HashMap<String, Integer> ports = new HashMap<String, Integer>();
    		// The protocol name contains a space, so its port keys look like "HTD IR_2" and
    		// callers must pass the protocol string exactly as listed.
    		ports.put("HTD" + " " + "IR" + "_" + 1, 10004);
    		ports.put("HTD" + " " + "IR" + "_" + 2, 10004);
    		ports.put("HTD" + " " + "IR" + "_" + 3, 10004);
    		
    		ArrayList<String> protocols = new ArrayList<String>();
    		protocols.add("HTD" + " " + "IR");
    		
    		HashMap<String, Integer> channelsperprotocol = new HashMap<String, Integer>();
    		channelsperprotocol.put("HTD" + " " + "IR", 3);
    		gwMetaData = new GWMetaData("HTD IR", ports, protocols, channelsperprotocol, "239.255.250.250",
    				9131, 60, 10);
    	}
    	
    	if (gatewayType != null && (gatewayType.equalsIgnoreCase("HTD RS232"))) {
    		HashMap<String, Integer> ports = new HashMap<String, Integer>();
    		ports.put("HTD" + " " + "RS232" + "_" + 1, 10006);
    		
    		ArrayList<String> protocols = new ArrayList<String>();
    		protocols.add("HTD" + " " + "RS232");
    		
    		HashMap<String, Integer> channelsperprotocol = new HashMap<String, Integer>();
    		channelsperprotocol.put("HTD" + " " + "RS232", 1);
    		gwMetaData = new GWMetaData("HTD RS232", ports, protocols, channelsperprotocol, "239.255.250.250",
    				9131, 60, 10);
    	}
    	
    	return gwMetaData;
    }
    
    /**
     * Finds the type by case-insensitive name, then the gateway by case-insensitive name, and
     * returns null if either is missing or no registry exists.
     */
    public GWDetails getGatewayDetails(String gatewayType, String gatewayName) {
    	// get all the details of the specified gateway from the stored memory datastructures
    	
    	if (GlobalApplication.gatewayManager != null) {
    		List<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes();
    		if (gatewayTypes != null) {
    			for (int i=0;i<gatewayTypes.size();i++) {
    				GatewayType type = gatewayTypes.get(i);
    				// Null entries in the type list are skipped rather than dereferenced.
    				if (type == null) continue;
    				if (type.getName().equalsIgnoreCase(gatewayType)) {
    					List<Gateway> gwList = type.getGateways();
    					for (Gateway gw : gwList) {
    						String name = gw.getName();
    						if (name != null && name.equalsIgnoreCase(gatewayName)) {
    							String hostAddress = gw.getHostAddress();
    							Integer port = gw.getPort();
    							String uuid = gw.getUUID();
    							Integer wolDelay = 0;
    							String macAddress = "";
    							Integer method = 0;
    							String username = "";
    							String password = "";
    							boolean enableWol = false;
    							String nestSerialNumber = null;
    							String headers = null;
    							Map<Integer, Map<String, String>> serialPorts = null;
    							int protocol=0;	// to initialize to a default protocol so that no network protocol is set as 'NULL'
    							// HAIGateway is tested before IPGateway, so an HAIGateway
    							// contributes only its two keys, reported as username and
    							// password.
    							if (gw instanceof HAIGateway) {
    								username = ((HAIGateway) gw).getKey1();
    								password = ((HAIGateway) gw).getKey2();
    							} else if (gw instanceof IPGateway) {    							
    								macAddress = ((IPGateway) gw).getMacAddress();
    								// wolDelay stays 0 when the gateway has none set.
    								if (((IPGateway) gw).getWolDelay() != null)
    									wolDelay = ((IPGateway) gw).getWolDelay();
    	    						enableWol = ((IPGateway) gw).isEnableWOL();
    								username = ((IPGateway) gw).getUsername();
    	    						password = ((IPGateway) gw).getPassword();
    	    						if (gw instanceof HTTPGateway) {
    	    							method = ((HTTPGateway) gw).getMethod();
    	    							headers = ((HTTPGateway) gw).getHeaders();
    	    						}	
                                    // Network protocol and serial number are read only inside the
                                    // IPGateway branch, so other gateways report protocol 0 and a
                                    // null serial number.
                                    if (gw instanceof NetworkGateway)
                                        protocol = ((NetworkGateway) gw).getProtocol();
    	    						if (gw instanceof NestGateway)
    	    							nestSerialNumber = ((NestGateway) gw).getSerialNumber();	    						
    							} else if (gw instanceof FCGateway) {
    								serialPorts = ((FCGateway) gw).getSerialPorts();
								}
    							// Collects devices whose paths name this gateway type and gateway
    							// name.
    							ArrayList<DeviceDetails> devices = getDeviceMaponGatewayChannel(gatewayType, gatewayName);
    							return (new GWDetails(gatewayType, gatewayName, hostAddress, port, username, password, macAddress, method, enableWol, wolDelay, devices, protocol, uuid, nestSerialNumber, headers, serialPorts));
    						}
    					}
    					// After the first matching type, a missing gateway name ends the search
    					// and null is returned.
    					break;
    				}
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Returns only devices whose path is not linked, keyed by id in file order; an empty map if
     * the device list can't be loaded.
     */
    public LinkedHashMap<Long, String> getDevices() {
    	Devices deviceList = (Devices)dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");

        LinkedHashMap<Long, String> allDevices = new LinkedHashMap<Long, String>();

    	if (deviceList != null) {
	    	for (Device device:deviceList.getDevice()) {
	    		// check for unlinked devices
                if (device.getPath().isLinked()) continue;
	    		long id = device.getId();
	    		String name = device.getName();
	    		// A repeated id replaces the name but keeps the key's first position, as
	    		// LinkedHashMap does on re-insertion.
	    		allDevices.put(id, name);
	    	}
    	}
    	return allDevices;
    }
    
    /**
     * With devID 0 this creates or edits a gateway; otherwise it links device devID to gwName. In
     * both cases it repoints devices that used the old gateway name and then refreshes address and
     * port in memory.
     */
    public void assignDevicetoGateway(long devID, String currentGwType, String currentGWName, String gwName, String addr, String username, 
    		String password, String mac,String localationCategory, int op, int ch, boolean enableWOL, int interval, String protocol,
    		String uuid, String nestSerialNumber, String headers, Map<Integer, Map<String, String>> serialPorts) {
    	
    	// An empty current type or new name returns without changing anything.
    	if (currentGwType == null || currentGwType.length() == 0) return;
    	if (gwName == null || gwName.length() == 0) return;
    	String hostAddress = null;
    	if (addr != null)
    		hostAddress  =addr.replaceAll("\\s+","");
		if (GlobalApplication.gatewayManager != null) {
    		List<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes();
    		if (gatewayTypes != null) {
    			for (int i=0;i<gatewayTypes.size();i++) {
    				GatewayType type =  gatewayTypes.get(i);
    				if (type == null) continue;
    				if (type.getName().equalsIgnoreCase(currentGwType)) {
    					List<Gateway> gwList = type.getGateways();
    					if (gwList != null) {
    						// see if the gateway to be assigned already exists, reuse that gateway
    						Gateway existingGW = GlobalApplication.gatewayManager.getGateway(currentGwType, currentGWName);
    						// devID 0 marks a gateway add or edit rather than a device assignment.
    						if (devID == 0) {
    							// add gateway
                                int protocolNo = 0;
                                // Null, "TCP" and any unrecognised string all map to 0; only "UDP"
                                // gives 1.
                                if (protocol == null) {
                                    protocolNo = 0;
                                } else if (protocol.equals("TCP")) {
                                    protocolNo = 0;
                                } else if (protocol.equals("UDP")) {
                                    protocolNo = 1;
                                }
                                // An existing gateway is renamed and updated in place, and its
                                // connection is reset only when the protocol number changed.
                                if (existingGW != null) {
									existingGW.setName(gwName);
									existingGW.setHostAddress(hostAddress);
									existingGW.setPort(op);
	    							existingGW.setUUID(uuid);
	    							
	    							// reset the connection if the gateway protocol type has changed
	    							if (protocolNo != existingGW.networkProtocol.intValue()) {
                                        existingGW.networkProtocol = protocolNo;
                                        existingGW.resetConnection();
	    							}
								} else {
                                    // Created under the registry's own spelling of the type name,
                                    // which may differ in case from currentGwType.
                                    existingGW = Gateways.createGateway(type.getName(), gwName, hostAddress, op, protocolNo, serialPorts);
                                    existingGW.setUUID(uuid);
                                    // Adding to the type's list makes the new gateway visible to
                                    // later lookups by type.
                                    gwList.add(existingGW);	// add the gateway
								}
    							// for ip gateways set mac and username/password for auth
    							if (existingGW instanceof HAIGateway) {
    								((HAIGateway) existingGW).setKey1(username);
    								((HAIGateway) existingGW).setKey2(password);
    							} else if (existingGW instanceof IPGateway) {
    								((IPGateway) existingGW).setWolDelay(interval);
    								((IPGateway) existingGW).setEnableWOL(enableWOL);
    								((IPGateway) existingGW).setMacAddress(mac);
    								((IPGateway) existingGW).setUsername(username == null ? "" : username);
    								((IPGateway) existingGW).setPassword(password == null ? "" : password);
    								// For HTTP gateways the method comes from localationCategory,
    								// the same argument later written as a device's output type.
    								if (existingGW instanceof HTTPGateway) {
    									((HTTPGateway) existingGW).setMethod(localationCategory);
    									((HTTPGateway) existingGW).setHeaders(headers);
    								}
    								if (existingGW instanceof NetworkGateway) {
    									((NetworkGateway) existingGW).setProtocol(protocol);
    								}
    								if (existingGW instanceof NestGateway) {
    									((NestGateway) existingGW).setSerialNumber(nestSerialNumber);
    								}
    							}
    						} 

	            			// A missing device list returns here, which also skips the address and
	            			// port refresh below.
	            			Devices deviceList = (Devices)dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
	            	    	if (deviceList == null) return;
	            			
	    	            	for (Device device:deviceList.getDevice()) {
	                			Path devicePath = device.getPath();
	                			// The target device gets the new gateway, channel and output type;
	                			// other devices still naming the old gateway are moved to gwName
	                			// so a rename keeps them linked.
	                			if (device.getId() == devID) {
	                				devicePath.setGatewayType(currentGwType);
	                				devicePath.setGatewayName(gwName);
	                				devicePath.setOutputChannel(ch);
	                				devicePath.setOutputType(localationCategory);
	                			} else if (currentGWName.equals(devicePath.getGatewayName()) && currentGwType.equals(devicePath.getGatewayType())) {
	                				// currentGWName must be non-null for any device that is not
	                				// devID, since equals is called on it.
	                				devicePath.setGatewayType(currentGwType);
	                				devicePath.setGatewayName(gwName);
	                			}
	    	            	}
							// update the in memory data
    						if (existingGW != null && (hostAddress != null || op != 0)) {
    							if (hostAddress != null)
    								existingGW.setHostAddress(hostAddress);
    							// Port is written whenever this block runs, so an address change
    							// with op 0 sets the port to 0.
    							existingGW.setPort(op);
    							// For plain IP gateways only mac, WOL flag and delay are refreshed
    							// here; username and password are left as they are.
    							if ((existingGW instanceof IPGateway)  && !(existingGW instanceof HAIGateway) && !(existingGW instanceof NestGateway) && !(existingGW instanceof VIAGateway)) {
	    							if (mac != null)
	    								((IPGateway) existingGW).setMacAddress(mac);
	    							if (((IPGateway) existingGW).isEnableWOL() != enableWOL)
	    								((IPGateway) existingGW).setEnableWOL(enableWOL);
	    							if (((IPGateway) existingGW).getWolDelay() == null || ((IPGateway) existingGW).getWolDelay().intValue() != interval)
	    								((IPGateway) existingGW).setWolDelay(interval);
	    							if (existingGW instanceof HTTPGateway) {
	    								// we don't want to overwrite the username and password data during forced update
	    								// but we should write the headers data
	    								((HTTPGateway) existingGW).setHeaders(headers);
	    							}
								}
    						} 
    					}
    				} 
    			}
    		}
    	}
    	
    }
    
    /**
     * Clears the path of device devID if it is linked, then persists the device list; the result
     * is true on every return.
     */
    public boolean deleteDeviceFromGateway(long devID, String currentGwType, String currentGWName) {
    	
    	Devices deviceList = (Devices)dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
    	Device device   = deviceList.getDevice(devID);
        if (device.getPath().isLinked()) {
            device.getPath().clear();
        }
        // Written through the global data manager rather than the instance field.
        GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
        return true;
    }
    
    
    /**
     * Disconnects the gateway, unlinks every device pointing at it, removes it from its type's
     * list and from the registry; returns false for null arguments or no registry.
     */
    public boolean deleteGateway(String currentGwType, String currentGWName) {
    	boolean gwDeleted = false;
    	if (currentGwType == null || currentGWName == null) return gwDeleted;

    	if (GlobalApplication.gatewayManager == null) return gwDeleted;
    	Gateway currentGateway = GlobalApplication.gatewayManager.getGateway(currentGwType, currentGWName);
    	if (currentGateway != null) {
    		// Disconnecting first closes any live connection before the gateway is dropped from
    		// the lists.
    		currentGateway.disconnect();
		}

    	
    	// remove the gateway from any devices that are mapped to it 
		Devices deviceList = (Devices)dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
    	if (deviceList != null && deviceList.getDevice().size() > 0) {
        	for (int i=0;i<deviceList.getDevice().size();i++) {
        		Device device = deviceList.getDevice().get(i);
        		Path devicePath = device.getPath();
        		if (devicePath.isLinked()) {
					String gwType = devicePath.getGatewayType();
					String gwName = devicePath.getGatewayName();
					// Matching ignores case, so a device naming "Hall" is unlinked when "hall" is
					// deleted.
					if (gwType.equalsIgnoreCase(currentGwType)
							&& gwName.equalsIgnoreCase(currentGWName)) {
						// nullify the gwName and gwtype
                        devicePath.clear();
					}
				}
        	}
    	}
    	
    	if (GlobalApplication.gatewayManager != null) {
    		// remove the gateway from in-memory gateway list
    		List<GatewayType> gatewayTypes = GlobalApplication.gatewayManager.getGatewayTypes();
    		if (gatewayTypes != null) {
    			for (int i=0;i<gatewayTypes.size();i++) {
    				GatewayType type =  gatewayTypes.get(i);
    				if (type == null) continue;
    				if (type.getName().equalsIgnoreCase(currentGwType)) {
    					List<Gateway> gatewayList = type.getGateways();
						if (gatewayList == null || gatewayList.size() == 0) continue;
						// remove the specified gateway from the gateway list
						Iterator<Gateway> collectionIterator = gatewayList.iterator();
						while ( collectionIterator.hasNext() ) {
							Gateway obj = collectionIterator.next();
							if (obj.getName() != null && obj.getName().equalsIgnoreCase(currentGWName)) {
								collectionIterator.remove();
							}
						}
    				} 
    			}
    		}
			// remove the gateway from the gateway manager
        	GlobalApplication.gatewayManager.removeGateway(currentGwType, currentGWName);
        	// Reported true once the registry is reached, whether or not a gateway with that name
        	// existed.
        	gwDeleted = true;
    	}    	
    	return gwDeleted;
    }
    
    /**
     * selectedGW is compared with the path's gateway type case-sensitively, channel with its
     * gateway name ignoring case; any null argument gives an empty list.
     */
    private ArrayList<DeviceDetails> getDeviceMaponGatewayChannel(String selectedGW, String channel) {    	
    	Devices deviceList = (Devices)dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
    	
    	ArrayList<DeviceDetails> devices = new ArrayList<DeviceDetails>();
    	if (deviceList != null && selectedGW != null && channel != null) {
	    	for (Device device:deviceList.getDevice()) {
	    		Path devicePath = device.getPath();
	    		if (devicePath == null) continue;
	    		// check for linked devices
                if (devicePath.isLinked()) {
		    		String gwType = devicePath.getGatewayType();
		    		String gwName = devicePath.getGatewayName();
		    		if (selectedGW.equals(gwType)) {
		    			if (channel.equalsIgnoreCase(gwName)) {
				    		String gatewayType = devicePath.getGatewayType();
				    		Integer outputChannel = devicePath.getOutputChannel();
				    		String name = device.getName();
				    		long id = device.getId();
				    		// A null output channel becomes the text "null" through
				    		// String.valueOf.
				    		DeviceDetails deviceData = new DeviceDetails(id, name, gatewayType, String.valueOf(outputChannel));
				    		devices.add(deviceData);
		    			}
		    		}
                }
	    	}
    	}
    	return devices;
    }
 
    /**
     * Blocks until the discovery Future completes; a false result or any exception yields null,
     * the latter being logged.
     */
    public String getGatewaysDiscovered() {
    	String gwName = null;
    	if (gwDiscover != null && gatewayDiscoverFuture != null) {
			try {
				if (gatewayDiscoverFuture.get()) {
					gwName = gwDiscover.getDiscoveredGateway();
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Unable to get discovered gateway", e);
			}
		}
    	// Cleared on every call, so a second call returns null until a new discovery is set up.
    	gwDiscover	= null;
    	return gwName;
    }
    
    /**
     * Does nothing when no discovery is in progress.
     */
    public void stopDiscoverGateways() {
    	if (gwDiscover != null) {
    		gwDiscover.stopGWDiscovery();
    	}
    }
    
    public String getNewGatewayName() {
		return getNewGatewayName("New Gateway", UserDefinedGateways.gatewayCategory);
	}

	/**
	 * Counts existing names starting with nameScheme and, if any, appends a number until the name
	 * is unused. E.g. "New Gateway" and "New Gateway (1)" give i = 2, so "New Gateway (2)" is
	 * tried first, then 3 and onward.
	 */
	public String getNewGatewayName(String nameScheme, String gatewayCategory) {
		String name = "";
		int i=0;
		if (GlobalApplication.gatewayManager != null) {
			ArrayList<String> gwNames = getGateways(gatewayCategory);
			if (gwNames != null) {
				for (String obj:gwNames) {
					// Prefix matching also counts names such as "New Gateway X", which only raises
					// the starting number.
					if (obj.startsWith(nameScheme))
						i++;
				}
			}
			// name gw till it is unique, by appending i to gw name
			if (i > 0)
				while (AddNewGateway.isNameAlreadyUsed(gwNames, name = nameScheme+" ("+(i++)+")", null));
		}
		// With no prefixed names or no registry, the bare scheme is returned.
		if (name.length() <= 0) name = nameScheme;
		return name;
	}
 
}
