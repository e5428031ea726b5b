/*
 * Logs in to a device with a single XML login command instead of the base class's line-by-line
 * username and password exchange. It keeps its own received-chunk counter, which shadows the base
 * one. The first chunk after connecting triggers the login command, and the second is checked for
 * a failure marker. Login runs only when both username and password are non-empty. Received data
 * is always handed on to NetworkGateway.onReceiveData, which skips its own login step for this
 * type.
 */
package com.lanrozo.gateways.network;

import android.os.Message;
import android.text.TextUtils;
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
 * Represents a Kramer VIA device connected over the network,
 * which logs in with an XML login command.
 */
public class VIAGateway extends NetworkGateway implements AuthStatusEvent.Handler {

	
	private static final String TYPE = "Kramer Via";
	/**
	 * Separate from the private counter in NetworkGateway; disconnect resets both, since it also
	 * calls the base disconnect.
	 */
	private int receivedCount = 0;
	
	public VIAGateway(String name, String hostAddress, int port)
	{
		super(name, hostAddress, port);
	}

	public VIAGateway(String name, String hostAddress, int port, int protocol)
	{
		super(name, hostAddress, port, protocol);
		setProtocol(protocol);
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
		// Same send flow as the base class, but the result is false on every path, so callers
		// learn of a failed send only from the FAILURE event.
		if (data instanceof byte[] && getConnectionStatus() != ConnectionStatus.CONNECTED) {
			BusProvider.get().fire(new SendStatusEvent(getHostAddress(), getPort(), SendStatus.FAILURE));
			startReconnect();
		} else {
			if(dataTokens != null && dataTokens.containsKey("networkProtocol") ) {
				setProtocol(dataTokens.get("networkProtocol").toString());
			}

			try {
				connection.sendData(data);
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
        setAuthenticated(AuthStatusMessage.AuthStatus.SUCCESS.equals(event.getStatus()));
    }
    
    @Override
    public String getHost() {
        return getHostAddress();
    }

	@Override
	public boolean onReceiveData(byte[] data, Connection connection) throws IOException {
		receivedCount++;

		// Both credentials must be set here, whereas the base login needs only one of them.
		if(!isAuthenticated() && !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword())){
			switch(receivedCount){
				case 1:
					String info;

					// The username and password are inserted as-is, so user "admin" gives
					// "<P><UN>admin</UN>". The ten empty parameter elements complete the command.
					String userPart = "<P><UN>" + getUsername() + "</UN>";
					String passwordPart = "<Pwd>" + getPassword() + "</Pwd>";
					info = userPart + passwordPart + "<Cmd>Login</Cmd><P1></P1><P2></P2><P3></P3><P4></P4><P5></P5><P6></P6><P7></P7><P8></P8><P9></P9><P10></P10></P>";

					this.connection.sendData(info.getBytes());
					break;
				case 2:
					// The match ignores case: any reply without ERROR13 or LOGIN FAIL. counts as a
					// successful login.
					String ret = new String(data, "UTF8").toUpperCase();
					if(ret.indexOf("ERROR13")!=-1||ret.indexOf("LOGIN FAIL.")!=-1){
						// disconnect resets the counter, so the next connection repeats the login.
						// The two handler messages report the failure, and the second carries its
						// text under the "text" key.
						disconnect();
						StartApplicationLaunch.updateStatusHandler.obtainMessage(1/*Message.WHAT*/, 8192 /*Message.ARG1*/, 0 /* "Message.ARG2"*/, null/*Message.OBJECT*/).sendToTarget();
						Log.d("VIA_LOGIN", "Network Authentication Failed");
						Message tcpLoginMsg = StartApplicationLaunch.updateStatusHandler.obtainMessage(16);
						tcpLoginMsg.getData().putString("text", "Network Authentication Failed");
						tcpLoginMsg.sendToTarget();
						return super.onReceiveData(data, connection);
					} else{
						setAuthenticated(true);
					}
					break;
				default:
					break;
			}
		}
		return super.onReceiveData(data, connection);
	}

}
