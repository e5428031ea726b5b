package com.lanrozo.gateways;

import android.util.Log;

import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.IPConnection;
import com.lanrozo.data.converter.GatewayConverter;
import com.lanrozo.data.devices.Path;
import com.lanrozo.feedbacks.FeedbackProcessor;

import java.io.IOException;
import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Gateway.java 
 * Holds details required to communicate with a
 * gateway device . A gateway is a device that supports the transmission of
 * infrared serial or tcp data.
 */
@Root(name = "Gateway")
@Convert(GatewayConverter.class)
public abstract class Gateway
{
	private static final String LOG_TAG = Gateway.class.getSimpleName();

	public static final String MAP_KEY_PORT = "PORT";
	public static final String MAP_KEY_PROTOCOL = "PROTOCOL";
	public static final String TCP = "TCP";
	public static final String UDP = "UDP";
	public static final String TCP_CONNECTION = "TCPConnection";
	public static final String UDP_CONNECTION = "UDPConnection";

	/**The device host address */
	protected String hostAddress = "";

	/**The device IP port */
	protected Integer port = 0;

	/**The user defined name of this device */
	protected String name = "";

	/** The protocol used for network connection */
	public Integer networkProtocol = 0;
	
	/**
	 * The FeedbackProcessor is responsible for monitoring feedback data from
	 * this gateway device and passing it to the registered feedback data
	 * processors.
	 */
	protected FeedbackProcessor feedbackProcessor;

	/**
	 * The gateway connection will contain all the connection details needed to
	 * connect to the gateway device.
	 */
	protected Connection connection;
	
	protected String uuId = null;

	/**
	 * Gateway
	 * @param name User defined name of the gateway
	 * @param hostAddress Gateway host address
	 * @param port Gateway port
	 */
	protected Gateway(String name, String hostAddress, Integer port)
	{
		initGateway(name, hostAddress, port);
	}
	
	/**
	 * networkProtocol is assigned before initGateway because createConnection and
	 * createFeedbackProcessor run inside it and may read it.
	 */
	protected Gateway(String name, String hostAddress, Integer port, Integer networkType)
	{
		this.networkProtocol = networkType;
		
		initGateway(name, hostAddress, port);
	}
	/**
	 * networkProtocol and uuId are both assigned before initGateway so that createConnection and
	 * createFeedbackProcessor can see them.
	 */
	protected Gateway(String name, String hostAddress, Integer port, Integer networkType, String uuId)
	{
		this.networkProtocol = networkType;
		this.uuId = uuId;
		
		initGateway(name, hostAddress, port);
	}

	/**
	 * This runs from the constructor, so subclass overrides of createFeedbackProcessor and
	 * createConnection run before the subclass's own field initializers. Any exception is logged
	 * and swallowed, which can leave feedbackProcessor and/or connection null. A null host keeps
	 * the default empty string, but a null name or port is stored as given.
	 */
	private void initGateway(String name, String hostAddress, Integer port)
	{
		try
		{
			this.name = name;
			
			if (hostAddress != null)
			{
				this.hostAddress = hostAddress;
			}
			
			this.port = port;
			
			// name must already be set, because the feedback path is built from it. If this call
			// throws, createConnection is skipped.
			this.feedbackProcessor = createFeedbackProcessor();
			this.connection = createConnection();
			
		}
		catch (final Exception ex)
		{
			Log.e(LOG_TAG, "Unable to create gateway connection and/or feedback processor");
		}
	}

	/**
	 * Register a feedback listener with the feedback processor if the
	 * given device path belongs to this gateway.
	 * 
	 * @param feedbackDataProcessor The @see FeedbackDataProcessor implementer that would like
	 *            to be notified of feedback data events for the specified device path
	 * @param devicePath The device path
	 */
	public void addFeedbackDataProcessor(final FeedbackProcessor.FeedbackDataProcessor feedbackDataProcessor, final Path devicePath)
	{
		// feedbackProcessor must be non-null here. The listener is added once for each path that
		// equals devicePath, and not at all if none match.
		Path[] paths = feedbackProcessor.getPaths();
		for (Path path : paths)
		{
			if (path.equals(devicePath))
			{
				feedbackProcessor.addFeedbackDataProcessor(feedbackDataProcessor);
			}
		}

	}

	/**
	 * Remove a feedback listener for a specific device path.
	 * 
	 * @param devicePath The device path
	 * @see FeedbackProcessor
	 * @param feedbackDataProcessor The @see FeedbackDataProcessor object that
	 *            will be removed
	 */
	public void removeFeedbackDataProcessor(final FeedbackProcessor.FeedbackDataProcessor feedbackDataProcessor, final Path devicePath)
	{
		Path[] paths = feedbackProcessor.getPaths();
		for (Path path : paths)
		{
			if (path.equals(devicePath))
			{
				feedbackProcessor.removeFeedbackDataProcessor(feedbackDataProcessor);
			}
		}
	}
	
	/**
	 * connection must be non-null; unlike disconnect there is no null guard.
	 */
	public void finishConnecting()
	{
		connection.finishConnecting();
	}
	
	/**
	 * Connect to this gateway. The connection's host address and port are
	 * updated first if they differ from this gateway's.
	 * @return A ConnectionStatus object that should be evaluated by the parent
	 */
	public ConnectionStatus connect()
	{
		Log.v(LOG_TAG, "Connect called");
		ConnectionStatus status = null;
		
		// Check to see if the ip address or port has changed
		if((!connection.getHost().equals(hostAddress)) || (connection.getPort() != port))
		{
			connection.setHostAddress(hostAddress);
			connection.setPort(port);		
		}
		
		status = connection.connect();

		// status.name() requires connect() to return a non-null status.
		Log.v(LOG_TAG, "Connect : current connection status: " + status.name());

		return status;
	}

	/**
	 * Disconnect from this gateway.
	 * @return true if there is no connection, otherwise the result of closing it
	 */
	public boolean disconnect()
	{
		// connection is null when createConnection failed during construction.
		if (connection == null)
		{
			// Nothing to disconnect from
			return true;
		}

		return connection.disconnect();

	}
	
	/**
	 * Returns the current connection status of this gateway.
	 * @return ConnectionStatus enum that represents the current connection status
	 */
	public synchronized ConnectionStatus getConnectionStatus()
	{
		if (connection == null)
		{
			return ConnectionStatus.NOT_CONNECTED;
		}
				
		return connection.getConnectionStatus();
	}
	
	protected Connection createConnection()
	{
		return IPConnection.createConnection(hostAddress, port, this);
	}
	
	/**
	 * The old connection is closed before being replaced, so it is not left open. Any exception,
	 * including one from a null updateStatusHandler, is printed and swallowed.
	 */
	public void resetConnection()
    {
        // Disconnect the gateway and reset the connection
        try
        {
            disconnect();
            
            connection = createConnection();            
            
            connection.setHostAddress(hostAddress);
            connection.setPort(port);

            StartApplicationLaunch.updateStatusHandler.obtainMessage(1, 32768, 0).sendToTarget();
        }
        catch(final Exception e)
        {
        	e.printStackTrace();
        }
    }
	
	public abstract String getGatewayType();
	
	abstract public boolean onReceiveData(byte[] data, Connection from) throws IOException;
	
	abstract public boolean sendData(Object sendObject, Path path, Map<String, Object> options);
	
	/**
	 * Create a FeedbackProcessor to send feedback to the registered callback if data is successfully read on this gateway.
	 * @return a FeedbackProcessor object
	 */
	protected FeedbackProcessor createFeedbackProcessor()
	{
		// This is the single path that addFeedbackDataProcessor and removeFeedbackDataProcessor
		// compare against. The gateway type fills both the first and third parts.
		Path[] paths = new Path[1];
		paths[0] = new Path(getGatewayType(), name, getGatewayType());
		
		return new FeedbackProcessor(paths);
	}
	
	/**
	 * @return the uuId
	 */
	public String getUUID()
	{
		return uuId;
	}
	
	/**
	 * @param uuId the uuId to set
	 */
	public void setUUID(String uuId)
	{
		// A null argument is ignored, so once uuId is set it cannot be cleared through this
		// setter.
		if (uuId != null)
		{
			this.uuId = uuId;
		}
	}
	
	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		if (name != null)
		{
			this.name = name;
		}
	}

	public final String getHostAddress() 
	{
		return hostAddress;
	}
	
	/**
	 * @param hostAddress the hostAddress to set
	 */
	public void setHostAddress(String hostAddress)
	{
		// The guard tests the current value, not the argument. A changed address disconnects
		// first. Storing null here makes every later call a no-op.
		if (this.hostAddress != null)
		{
			if (!this.hostAddress.equals(hostAddress))
			{
				this.disconnect();
			}
			
			this.hostAddress = hostAddress;
		}
		
	}

	/**
	 * @return the port
	 */
	public Integer getPort()
	{
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(Integer port)
	{
		// Port 0 means "keep the current port": it neither disconnects nor changes anything. For
		// example, with port 4998, setPort(0) keeps 4998, while setPort(4999) disconnects and
		// stores 4999. A null port throws.
		boolean disconnect = !port.equals(this.port) & port != 0;
		
		if(disconnect)
		{
			this.disconnect();
		}
		
		this.port = port != 0 ? port : this.port;
	}

	/**
	 * This only disconnects and posts the status message; it does not connect again itself.
	 */
	public void startReconnect() 
	{
		this.disconnect();
		
		if (StartApplicationLaunch.updateStatusHandler != null)
		{
			StartApplicationLaunch.updateStatusHandler.obtainMessage(1, 32768, 0).sendToTarget();
		}
	}

	/**
	 * This is what createGateway returns for an unrecognised type: empty name and host, port 0,
	 * protocol 0. It sends and receives nothing.
	 */
	public static class UnusableGateway extends Gateway
	{

		protected UnusableGateway() 
		{
			super("", "", 0, 0);
		}

		@Override
		public String getGatewayType() 
		{
			return "";
		}

		@Override
		public boolean sendData(Object sendObject, Path path,
				Map<String, Object> options) 
		{
			return false;
		}

		@Override
		public boolean onReceiveData(byte[] data, Connection from) 
		{
			return false;
		}
		
	}
}
