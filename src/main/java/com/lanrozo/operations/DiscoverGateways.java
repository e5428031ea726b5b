/*
 * Waits for a multicast beacon from a gateway of the requested model that the gateway manager does
 * not yet know, up to a time limit. The constructor joins the group. call() loops over 2.5-second
 * receives and hands each packet to the shared executor, where processDiscoveredGateways checks
 * the model and IP and posts the IP to a Handler. The Handler keeps only the first IP, clears
 * isDiscover and closes the socket. That makes the blocked receive fail, which ends the loop, and
 * call() returns whether an IP was recorded.
 */
package com.lanrozo.operations;

import android.os.Handler;
import android.os.Message;

import com.lanrozo.GlobalApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

public class DiscoverGateways implements Callable<Boolean> {
	private MulticastSocket udpSocket = null;
	private InetAddress address = null;
	private int beaconMaxPeriod = 60;
	boolean isDiscover = true;

	private static final String GATEWAY_TYPE_GC100212 = "GC-100-12";
	private static final String GATEWAY_TYPE_GC1006 = "GC-100-06";
	private static final String GATEWAY_TYPE_ITACHIR = "iTachIP2IR";
	private static final String GATEWAY_TYPE_ITACHWF = "iTachWF2IR";
	private static final String GATEWAY_TYPE_ITACHRELAYWF = "iTachWF2CC";
	private static final String GATEWAY_TYPE_ITACHREALY = "iTachIP2CC";
	private static final String GATEWAY_TYPE_ITACHRS232 = "iTachIP2SL";
	private static final String GATEWAY_TYPE_ITACHRS232WF = "iTachWF2SL";
	
	private static final String GATEWAY_IP_ADDRESS_KEY = "ip";
	private String gwType = null;
	String discoveredGateway = null;
	private Handler discoveredGatewayHandler;

	public DiscoverGateways(String gwType, String groupNameToJoin,
			int portToJoin, int maxSecondsBeaconPeriod, int clientReplyDelay)
			throws IOException {
		// Labels not known to getGatewayType map to the empty string.
		this.gwType = getGatewayType(gwType);
		this.address = InetAddress.getByName(groupNameToJoin);
		this.udpSocket = new MulticastSocket(portToJoin);
		// The multicast lock is held only around joinGroup here; call() takes it again for the
		// listening loop.
		GlobalApplication.getApplication().getMultiCastLock().acquire();
		try {
			udpSocket.joinGroup(address);
		} catch (IOException e) {
			// The socket is closed before the error is rethrown, so a failed join leaves no open
			// socket behind.
			udpSocket.close();
			throw e;
		} finally {
			GlobalApplication.getApplication().getMultiCastLock().release();
		}
		this.beaconMaxPeriod = maxSecondsBeaconPeriod;
		// A Handler built with only a callback uses the current thread's Looper, so the
		// constructor must run on a thread that has one.
		discoveredGatewayHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Only the first message counts; later ones arrive with isDiscover already false
				// and are ignored.
				if(isDiscover){
					isDiscover = false;
					discoveredGateway = msg.getData().getString(GATEWAY_IP_ADDRESS_KEY);
					stopGWDiscovery();
				}
				return true;
			}
		});
	}
	
	public boolean getDiscoverStatus(){
		return isDiscover;
	}

	/**
	 * Leaves the multicast group and closes the socket
	 */
	public void stopGWDiscovery() {
		if(udpSocket != null){
			
			try {
				udpSocket.leaveGroup(address);
				udpSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Clearing the handler lets parser tasks still running drop their results (see the null
		// check in processDiscoveredGateways).
		discoveredGatewayHandler = null;
		
	}


	/**
	 * Returns the IP address of the discovered gateway, or null if none was found
	 * 
	 * @return String
	 */
	public String getDiscoveredGateway() {
		return discoveredGateway;
	}

	@Override
	public Boolean call() {
		boolean GWDiscovered = false;
		try{
		// The timeout makes the loop recheck isDiscover and the deadline every 2.5 s; if it cannot
		// be set, the error is ignored.
		udpSocket.setSoTimeout(2500);
		} catch (SocketException e) {
		}
		long startTime = new Date().getTime();
		// The period is in seconds; for example, 60 gives a deadline 60000 ms after the start.
		long discoverTime = startTime + beaconMaxPeriod * 1000;
		GlobalApplication.getApplication().getMultiCastLock().acquire();
		while (isDiscover && (new Date().getTime()) < discoverTime) {
			DatagramPacket dp;
			try {
				dp = new DatagramPacket(new byte[2048], 2048);
				udpSocket.receive(dp);
				// The whole 2048-byte buffer is decoded, not just the received length; parsing
				// only looks for markers with indexOf.
				final String data = new String(dp.getData());	
				GlobalApplication.executorService.execute(new Runnable() {
					
					@Override
					public void run() {
						processDiscoveredGateways(data);
					}
				});
						
				
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
				// Any other I/O error ends discovery, including the one raised when the handler
				// closes the socket.
				isDiscover = false;
			}
		}
		GlobalApplication.getApplication().getMultiCastLock().release();
		stopGWDiscovery();

		return discoveredGateway!=null;
	}

	final void processDiscoveredGateways(String data) {
		String tempStr = null;
		if (data != null && !data.isEmpty()
				&& data.length() != 0) {
			if (data.startsWith("AMXB")) {
				String uuidStr = "-Model=";

				int modelindex = data.indexOf(uuidStr);
				if ( modelindex != -1) {
					tempStr = data.substring(uuidStr.length()
							+ modelindex, data.indexOf(">", modelindex
							+ uuidStr.length()));

					// The model text, between "-Model=" and the next ">", must start with the
					// requested type or one of three WF models, and must end with the same
					// character as the requested type. For example, with "iTachIP2IR" requested,
					// "iTachWF2IR" passes and "iTachWF2SL" is dropped.
					if(tempStr.startsWith(gwType)
							|| tempStr.startsWith("iTachWF2IR")
							|| tempStr.startsWith("iTachWF2SL")
							|| tempStr.startsWith("iTachWF2CC")
							){
						if(!tempStr.endsWith(gwType.substring(gwType.length() - 1))){
							return;
						}
					}else{
						return;
					}

					int ipIndex = data.indexOf("Config-URL=");
					if (ipIndex != -1) {
						tempStr =data.substring(ipIndex + ("Config-URL=").length()+7, data.indexOf(">",ipIndex+("Config-URL=").length()+7));
						String tempips[] = Pattern.compile("\\.").split(tempStr);

						if(tempips.length < 4){
							return;
						}
						tempStr = "";
						for(int i = 0 ; i < 4 ; i++){
							tempStr += tempips[i] + ".";
						}
						tempStr = tempStr.substring(0, tempStr.length() - 1);

						if(tempStr != null && !tempStr.isEmpty() && tempStr.length() != 0){
					        // Gateways the gateway manager already has are not reported.
					        if(GlobalApplication.gatewayManager.getGateway(tempStr) == null){
					        	// A local copy is taken because stopGWDiscovery may set the field
					        	// to null on another thread between the check and the use.
					        	Handler handler = discoveredGatewayHandler;
					        	if(handler != null){
			        				Message messgae = handler.obtainMessage();
			        				messgae.getData().putString(GATEWAY_IP_ADDRESS_KEY, tempStr);
			        				messgae.sendToTarget();
			        			}
					        }
			        				 
						}

					}


				}

			}
		}
			
	}

	private String getGatewayType(String type) {
		String modelis = "";
		// Note the mapping of "GC-100-6" to "GC-100-06"; the iTach labels map to the wired IP2
		// models only.
		if (type.equalsIgnoreCase("GC-100-6")) {
			modelis = GATEWAY_TYPE_GC1006;
		} else {
			if (type.equalsIgnoreCase("GC-100-12")) {
				modelis = GATEWAY_TYPE_GC100212;
			} else {
				if (type.equalsIgnoreCase("iTach IR")) {
					modelis = GATEWAY_TYPE_ITACHIR;
				} else {
					if (type.equalsIgnoreCase("iTach RS232")) {
						modelis = GATEWAY_TYPE_ITACHRS232;
					} else {
						if (type.equalsIgnoreCase("iTach Relay")) {
							modelis = GATEWAY_TYPE_ITACHREALY;
						}
					}
				}
			}
		}
		return modelis;
	}

}
