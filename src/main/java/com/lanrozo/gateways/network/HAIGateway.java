package com.lanrozo.gateways.network;

import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;

import java.util.Map;

/**
 * An HAI controller on the network. Commands come ready-made from the automation modules and go
 * to the controller's TCP port as they are; the two keys are kept for the modules and the
 * gateway file.
 */
public class HAIGateway extends IPGateway
{
	private static final String TYPE = "HAI";
	private static final String LOG_TAG = HAIGateway.class.getSimpleName();

	private String key1 = "";
	private String key2 = "";

	public HAIGateway(String name, String hostAddress, int port)
	{
		super(name, hostAddress, port);
	}

	@Override
	public boolean sendData(Object data, Path path, Map<String, Object> options)
	{
		if (data != null && getConnectionStatus() == ConnectionStatus.CONNECTED) {
			try {
				connection.sendData(data);
			} catch (Exception e) {
				BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
				startReconnect();
			}
		} else {
			BusProvider.get().fire(new SendStatusEvent(getHostAddress(), getPort(), SendStatus.FAILURE));
			startReconnect();
		}
		return false;
	}

	@Override
	public String getGatewayType()
	{
		return TYPE;
	}

	public String getKey1()
	{
		return key1;
	}

	public void setKey1(String key1)
	{
		this.key1 = key1;
	}

	public String getKey2()
	{
		return key2;
	}

	public void setKey2(String key2)
	{
		this.key2 = key2;
	}
}
