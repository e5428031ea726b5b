/*
 * Sends data over a TCP or UDP connection held by the IP gateway base and, when a username or
 * password is set, logs in with plain text driven by incoming data. connect registers for
 * authentication status events, and disconnect unregisters and resets the received-chunk counter,
 * so each new connection starts the login from the first chunk. sendData reports failures on the
 * event bus and starts reconnection. Every received chunk is passed on to the base class after the
 * login step.
 */
package com.lanrozo.gateways.network;

import android.os.Message;
import android.util.Log;

import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.event.minion.AuthStatusEvent;
import com.lanrozo.minion.AuthStatusMessage;

import java.io.IOException;
import java.util.Map;

/**
 * Represents a device connected over a TCP or UDP network connection.
 * Mainly used to send a predefined-set of data,
 * but can be extended to provide more complex features.
 */
public class NetworkGateway extends IPGateway implements AuthStatusEvent.Handler
{
    private static final String TYPE = "Network";

	/**
	 * Counts chunks received since the last disconnect; the login step uses it to choose what to
	 * send next.
	 */
	private int receivedCount = 0;
	
	public NetworkGateway(String name, String hostAddress, int port)
	{
		super(name, hostAddress, port);
	}

	public NetworkGateway(String name, String hostAddress, int port, int protocol)
	{
		super(name, hostAddress, port, protocol);
		setProtocol(protocol);
	}
	
	public NetworkGateway(String name, String hostAddress, int port, String password, boolean encryption, int protocol)
	{
		super(name, hostAddress, port, protocol);
		setPassword(password);
	}

	@Override
	public ConnectionStatus connect()
	{
        BusProvider.get().register(this, AuthStatusEvent.TYPE);
		return super.connect();
	}

	@Override
	public boolean disconnect()
	{
        BusProvider.get().unregister(this, AuthStatusEvent.TYPE);
		receivedCount = 0;
		return super.disconnect();
	}

	@Override
	public boolean sendData(Object data, Path path, Map<String, Object> dataTokens)
	{
		// Byte arrays are refused while not connected, but data of any other type still goes to
		// the connection.
		if (data instanceof byte[] && getConnectionStatus() != ConnectionStatus.CONNECTED) {
            BusProvider.get().fire(new SendStatusEvent(getHostAddress(), getPort(), SendStatus.FAILURE));
			startReconnect();
		} else {
			// A networkProtocol token switches between TCP and UDP before this send goes out.
			if(dataTokens != null && dataTokens.containsKey("networkProtocol") ) {
				setProtocol(dataTokens.get("networkProtocol").toString());
			}

			// Returns true only when connection.sendData threw nothing; a failure fires a FAILURE
			// event, starts reconnection and falls through to false.
			try {
				connection.sendData(data);
				return true;
			} catch (Exception e) {
				e.printStackTrace();

                BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
				startReconnect();
			}
		}

		return false;
	}

	@Override
	public String getGatewayType()
	{
		return TYPE;
	}

    @Override
    public void onAuthStatusChange(AuthStatusEvent event) {
        setAuthenticated(event.getStatus() == AuthStatusMessage.AuthStatus.SUCCESS);
    }

    @Override
    public String getHost() {
        return getHostAddress();
    }

	@Override
	public boolean onReceiveData(byte[] data, Connection connection) throws IOException {
		receivedCount++;

		// Plain-text login: username, then password, then check the server's reply
		if(!(this instanceof VIAGateway) && !isAuthenticated() && ((getUsername()!=null&&getUsername().length()>0)||(getPassword()!=null&&getPassword().length()>0))){
			// Chunk 1, such as a prompt, is answered with the username plus CRLF, chunk 2 with the
			// password, and chunk 3 is the server's verdict. This runs only while unauthenticated,
			// with a username or password set, and never for VIAGateway instances, which log in
			// their own way.
			switch(receivedCount){
				case 1:
					this.connection.sendData((getUsername() + "\r\n").getBytes());
					break;
				case 2:
					this.connection.sendData((getPassword() + "\r\n").getBytes());
					break;
				case 3:
					// Upper-casing makes the match case-insensitive: a reply of "Access denied"
					// becomes "ACCESS DENIED", contains DENIED, and fails the login. Any reply
					// without BAD or DENIED counts as success.
					String ret = new String(data, "UTF8").toUpperCase();
					if(ret.indexOf("BAD")!=-1||ret.indexOf("DENIED")!=-1) {
						// disconnect resets receivedCount, so the next connection starts the login
						// again at chunk 1.
						disconnect();
						StartApplicationLaunch.updateStatusHandler.obtainMessage(1/*Message.WHAT*/, 8192 /*Message.ARG1*/, 0 /* "Message.ARG2"*/, null/*Message.OBJECT*/).sendToTarget();
						Log.d("IRULE_TCP_LOGIN", "Network Authentication Failed");
						Message tcpLoginMsg = StartApplicationLaunch.updateStatusHandler.obtainMessage(16);
						tcpLoginMsg.getData().putString("text", "Network Authentication Failed");
						tcpLoginMsg.sendToTarget();
						return super.onReceiveData(data, connection);
					}
					// Once authenticated, the outer condition is false, so later chunks skip the
					// login entirely.
					setAuthenticated(true);
					break;
				default:
					break;
			}
		}
		return super.onReceiveData(data, connection);
	}

	public void setProtocol(int protocol) {
		this.networkProtocol = protocol;
	}

	/**
	 * Null, empty or "TCP" in any case map to 0, and "UDP" maps to 1; any other string leaves the
	 * current protocol unchanged.
	 */
	public void setProtocol(String protocol) {
		if("TCP".equalsIgnoreCase(protocol) || protocol == null || "".equals(protocol)) {
			setProtocol(0);
		} else {
			if("UDP".equalsIgnoreCase(protocol)){
				setProtocol(1);
			}
		}
	}

	public int getProtocol() {
		return this.networkProtocol;
	}
}
