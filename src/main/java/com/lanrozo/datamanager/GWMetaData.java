/*
 * Describes one gateway model: the protocols it supports, the channel count per protocol, the port
 * for each protocol/channel pair, and beacon address, port and interval bounds. Lookups build the
 * port key as protocol name, "_" and channel number, so the map passed in must use that exact key
 * form.
 */
package com.lanrozo.datamanager;

import java.util.ArrayList;
import java.util.HashMap;

public class GWMetaData {

	/**
	 * These starting values never survive, because the only constructor overwrites all three.
	 */
	private int beaconPort = 0;
	private int beaconMax = 60;
	private int beaconMin = 0;
	
	private String gatewayType;
	/**
	 * Keyed by protocol + "_" + channel, e.g. "IR_2"; the map passed to the constructor is stored
	 * by reference.
	 */
	private HashMap<String, Integer> ports;
	private ArrayList<String> gatewayProtocols;
	/**
	 * Channel count per protocol name; names must match the entries in gatewayProtocols for
	 * lookups to succeed.
	 */
	private HashMap<String, Integer> channels;

	private String beaconIp;
	
	/**
	 * Beacon arguments are positional in the order ip, port, max interval, min interval.
	 */
	public GWMetaData(String gatewayType, HashMap<String, Integer> ports,
			ArrayList<String> gatewayProtocols,
			HashMap<String, Integer> channels, String beaconip, int beaconport, int beaconmax, int beaconmin) {

		super();
		this.gatewayType = gatewayType;
		this.ports = ports;
		this.gatewayProtocols = gatewayProtocols;
		this.channels = channels;
		
		beaconIp = beaconip;
		beaconPort = beaconport;
		beaconMax = beaconmax;
		beaconMin = beaconmin;
		
	}

	public String getGatewayType() {
		return gatewayType;
	}

	// get gateway protocols
	public ArrayList<String> getProtocols() {
		return gatewayProtocols;
	}

	// get the no.of channels for the specified protocol
	public int getChannelsForProtocol(String protocol) {
		// A protocol missing from the map yields 0 rather than null, so callers can loop over
		// channels without a null check.
		return channels.get(protocol) != null ? channels.get(protocol) : 0;
	}

	// get the port no for the specified channel in the specified protocol
	public int getPortforChannel(String protocol, int channel) {
		// The pair must exist in ports, since the returned Integer is unboxed to int; e.g.
		// ("RS232", 2) builds key "RS232_2".
		return ports.get(protocol + "_" + channel);
	}
	
	public String getBeaconIP() {
		return beaconIp;
	}

	public int getBeaconPort() {
		return beaconPort;
	}

	public int getBeaconMaxInterval() {
		return beaconMax;
	}

	public int getBeaconMinInterval() {
		return beaconMin;
	}

}
