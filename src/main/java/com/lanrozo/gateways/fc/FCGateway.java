/*
 * Runs a network gateway that has one main connection plus one connection per RS232 serial
 * channel, built from a map of "PORT" and "PROTOCOL" entries, or from consecutive ports after
 * defaultSerialPort when no map is given. connect, finishConnecting, disconnect and
 * getConnectionStatus act on the main connection and on every non-null serial connection, then
 * merge the results. sendData sends RS232 payloads to the serial connection for the path's
 * channel. Relay payloads get a trailing 0x0D and go to the main connection, which also arms a
 * response timeout on a main-looper Handler that calls startReconnect unless a reply arrives
 * first. Incoming data is passed to per-channel feedback processors on the shared executor, and
 * static helpers build GWMetaData describing output counts and ports.
 */
package com.lanrozo.gateways.fc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.IPConnection;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.connection.TCPConnection;
import com.lanrozo.connection.UDPConnection;
import com.lanrozo.data.devices.Path;
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.Gateway;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FCGateway extends Gateway implements Handler.Callback
{
	private static final String LOG_TAG = "FC_GATEWAY";
	/**
	 * The timeout is sent as an empty message with what 0, so it matches RESPONSE_TIMEOUT_MESSAGE;
	 * this value must stay different from it.
	 */
	protected static final int REMOVE_MESSAGES = 0x8000;
	protected static final int RESPONSE_TIMEOUT_MESSAGE = 0x0000;
	public static final int FC_SMOOTH_REPEAT_VALUE = 7;
	private static final String DEFAULT_SERIAL_PROTOCOL = "TCP";
	private static final boolean DISPLAY_LOG = false;

	protected int totalSerial;
	protected int defaultSerialPort;
	/**
	 * Keyed by 0-based serial index; createSerialConnections reads key i for slot i.
	 */
	protected Map<Integer, Map<String, String>> serialPorts;

	// Fc devices that uses feedback
	protected IPConnection[] RS232Connections;
	/**
	 * Indexed like RS232Connections, so onReceiveData can route a serial connection's data by its
	 * array position.
	 */
	protected FeedbackProcessor[] RS232Feedback;
	protected FeedbackProcessor[] relayFeedback;
	
	/**
	 * Bound to the main looper with this object as callback, so timeout messages are handled in
	 * handleMessage on the main thread.
	 */
	protected Handler responseHandler = new Handler(Looper.getMainLooper(), this);
	/**
	 * Milliseconds; the default is 3.5 seconds.
	 */
	private int responseTimeout = 3500;

	protected FCGateway(String gatewayName,String address,int port,int totalSerial,int serialPort1, int defaultSerialPort,Map<Integer, Map<String, String>> serialPorts)
	{
		// The main connection uses serialPort1 when it is positive, otherwise defaultSerialPort.
		super(gatewayName,address,serialPort1>0?serialPort1:defaultSerialPort);
		connection=createConnection();
		this.totalSerial = totalSerial;
		this.defaultSerialPort = defaultSerialPort;

		// totalSerial and defaultSerialPort must already be set here, because createSerialPortsMap
		// reads both.
		if(serialPorts == null) this.serialPorts = createSerialPortsMap();
		else this.serialPorts = serialPorts;
		// Runs last because createSerialConnections reads serialPorts and hostAddress.
		updateSerialConnection();
	}
	
	/**
	 * Rebuilds the whole array from the current serialPorts, so changes made with addSerialPort
	 * take effect only after this call.
	 */
	public void updateSerialConnection() {
		RS232Connections = createSerialConnections(totalSerial, defaultSerialPort);
	}
	
	public void sendStopIR(Path path, String transferProtocol){

	}
	
	public void setResponseTimeout(double timeout)
	{
		// Converts seconds to milliseconds and truncates, e.g. 2.5 gives 2500 and 0.0015 gives 1.
		responseTimeout = ((Double)(1000 * timeout)).intValue();
	}
	
	/**
	 * Keeps at most one pending timeout, and each call pushes the deadline a full responseTimeout
	 * past now.
	 */
	protected void resetTimeout()
	{
		if(responseHandler.hasMessages(RESPONSE_TIMEOUT_MESSAGE))
		{
			responseHandler.removeMessages(RESPONSE_TIMEOUT_MESSAGE);
		}
		// The literal 0 is RESPONSE_TIMEOUT_MESSAGE, so handleMessage will call startReconnect
		// unless a reply removes it first.
		responseHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + responseTimeout);
	}

	@Override
	public boolean handleMessage(Message msg) 
	{
		switch(msg.what)
		{
		case RESPONSE_TIMEOUT_MESSAGE:
			startReconnect();
			break;
		case REMOVE_MESSAGES:
			responseHandler.removeMessages(RESPONSE_TIMEOUT_MESSAGE);
			break;
		}

		// Every message is reported as handled, including unknown what values.
		return true;
	}

	protected IPConnection createConnection(String host, int port, String serialProtocol)
	{
		// A missing host gives a null slot, which every loop over RS232Connections skips.
		if (host == null || host.isEmpty()) return null;
		
		// Only "UDP", in any case, selects UDP; every other value, including null, falls back to
		// TCP.
		if("UDP".equalsIgnoreCase(serialProtocol)) return new UDPConnection(host, port, this, false);
		else return new TCPConnection(host, port, this);
	}

	protected IPConnection[] createSerialConnections(int totalSerial, int defaultSerialPort)
	{
		IPConnection[] ipConnections = new IPConnection[totalSerial];

		for(int i=0;i<totalSerial;i++){
			// Slots covered by the map use its port string, which must parse as an integer. Later
			// slots get defaultSerialPort+i over TCP, e.g. with totalSerial 3, one map entry and
			// default 4999, slots 1 and 2 use 5000 and 5001.
			if(serialPorts.size() > i){
				Map<String, String> serialPort = serialPorts.get(i);
				String port = serialPort.get("PORT");
				String serialProtocol = serialPort.get("PROTOCOL");
				IPConnection ipConnection = createConnection(hostAddress, Integer.parseInt(port), serialProtocol);
				ipConnections[i] = ipConnection;
			}
			else {
				IPConnection ipConnection = createConnection(hostAddress, defaultSerialPort+i, "TCP");
				ipConnections[i] = ipConnection;
			}
		}

		return ipConnections;
	}

	@Override
	public ConnectionStatus connect() {
		boolean allConnected = false;
		ConnectionStatus connectionStatus = ConnectionStatus.CONNECTING;

		// allConnected can become true only when the main connection is already connected.
		if (super.connect() == ConnectionStatus.CONNECTED){
			allConnected = true;
		}

		for(IPConnection connection: RS232Connections){
			if(connection == null) continue;
			// Keeps each serial channel on the gateway's current host before connecting.
			if(!connection.getHost().equals(hostAddress)){
				connection.setHostAddress(hostAddress);
			}

			connectionStatus = connection.connect();
			// A channel that is still CONNECTING leaves allConnected unchanged, so it neither
			// passes nor fails the combined result.
			if(connectionStatus != ConnectionStatus.CONNECTING) allConnected = allConnected && (connectionStatus == ConnectionStatus.CONNECTED);
		}

		// Only the status of the last channel visited decides whether CONNECTING is returned.
		if (connectionStatus == ConnectionStatus.CONNECTING) return  ConnectionStatus.CONNECTING;
		return (allConnected) ? ConnectionStatus.CONNECTED : ConnectionStatus.NOT_CONNECTED;
	}

	@Override
	public void finishConnecting()
	{
		super.finishConnecting();

		for(IPConnection connection :RS232Connections){
			if(connection == null) continue;
			connection.finishConnecting();
		}
	}

	@Override
	public boolean disconnect() 
	{
		boolean disconnect = super.disconnect();

		for(IPConnection connection :RS232Connections){
			if(connection == null) continue;
			// disconnect() is called before the flag is tested, so every channel is still
			// disconnected after an earlier failure; the result is true only if all succeeded.
			if(connection.disconnect() && disconnect){
				disconnect = true;
			}
			else disconnect = false;
		}
		return disconnect;
	}

	@Override
	public synchronized ConnectionStatus getConnectionStatus(){
		ConnectionStatus connectionStatus = super.getConnectionStatus();

		// While the main connection is CONNECTING the channels are not checked.
		if (connectionStatus != ConnectionStatus.CONNECTING) {
			for(IPConnection connection : RS232Connections){
				if(connection == null) continue;
				ConnectionStatus channelStatus = connection.getConnectionStatus();
				// Folds each channel into the running status. CONNECTED survives only if every
				// channel is connected, any mix of connected and connecting gives CONNECTING, and
				// once NOT_CONNECTED it stays so. For example main CONNECTED with channels
				// CONNECTED, CONNECTING gives CONNECTING.
				if((connectionStatus == ConnectionStatus.CONNECTED) && (channelStatus == ConnectionStatus.CONNECTED)){
					connectionStatus = ConnectionStatus.CONNECTED;
				}
				else if((connectionStatus == ConnectionStatus.CONNECTED || connectionStatus == ConnectionStatus.CONNECTING)
						&& (channelStatus == ConnectionStatus.CONNECTING || channelStatus == ConnectionStatus.CONNECTED)) {
					connectionStatus = ConnectionStatus.CONNECTING;
				}
				else connectionStatus = ConnectionStatus.NOT_CONNECTED;
			}
		}

		return connectionStatus;
	}

    @Override
    public boolean sendData(Object data, Path outputPath, Map<String, Object> properties)
    {
        // Callers must pass a byte array; the output type is matched by substring.
        byte[] message = (byte[])data;

        if(outputPath.getOutputType().contains("RS232"))
        {
            int port = outputPath.getOutputChannel();

            // Output channels are 1-based, so channel 1 uses slot 0.
            IPConnection serialConnection = RS232Connections[port-1];
            if (serialConnection == null) return false;
            try
            {
                // Serial sends do not arm the response timeout; only relay sends do.
                serialConnection.sendData(message);
            }
            catch(Exception e){
                BusProvider.get().fire(new SendStatusEvent(serialConnection.getHost(), serialConnection.getPort(), SendStatus.FAILURE));
                startReconnect();
            }
        }
        else if (outputPath.getOutputType().contains("Relay & GPIO")) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                outputStream.write(message);
                // Each relay command is terminated with a carriage return byte.
                outputStream.write(new byte[]{(byte) 0x0D});
                connection.sendData(outputStream.toByteArray());
                resetTimeout();
            }
            catch (Exception e) {
                BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
                startReconnect();
            }
        }

        // The result is false on every path, success or failure; other output types send nothing.
        return false;
    }

	@Override
	public boolean onReceiveData(byte[] receivedData, Connection connection) 
	{
		// Data from a serial connection goes only to that channel's feedback processor, found by
		// matching the connection's index.
		if(!this.connection.equals(connection)){
			for(int i = 0;i < RS232Connections.length; i++){
				if(RS232Connections[i].equals(connection)){
					GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(RS232Feedback[i], receivedData));
					break;
				}
			}
		}
		else {
			Message message = responseHandler.obtainMessage(REMOVE_MESSAGES);
			// Queued at the front so the pending timeout is removed before it can fire on the main
			// looper.
			responseHandler.sendMessageAtFrontOfQueue(message);

			processIRFeedback(receivedData);

			if (relayFeedback != null) {
				for(int i = 0;i < relayFeedback.length; i++){
					// Every relay processor receives the same bytes from the main connection.
					GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(relayFeedback[i], receivedData));
				}
			}
		}

		return false;
	}

	@Override
	public void addFeedbackDataProcessor(FeedbackProcessor.FeedbackDataProcessor feedbackDataProcessor, Path path) {
		super.addFeedbackDataProcessor(feedbackDataProcessor, path);

		// RS232Feedback is looped without a null check, so createSerialFeedbackProcessor must have
		// run first; relayFeedback may be null for gateways without relays.
		for(FeedbackProcessor feedBack: RS232Feedback)
		{
			if(feedBack!=null) {
				for(Path ipPath : feedBack.getPaths()) {
					// Registers the processor only with feedback processors whose paths include an
					// equal path.
					if(ipPath.equals(path)) feedBack.addFeedbackDataProcessor(feedbackDataProcessor);
				}
			}
		}
		if (relayFeedback != null) {
			for(FeedbackProcessor feedBack: relayFeedback)
			{
				for(Path relayPath : feedBack.getPaths()) {
					if(relayPath.equals(path)) feedBack.addFeedbackDataProcessor(feedbackDataProcessor);
				}
			}
		}
	}

	public void processIRFeedback(byte[] receivedData){
		try {
			String dataReceived = new String(receivedData, "UTF8");
			
			// Text beginning with "completeir" is ignored; only text beginning with "state"
			// reaches the inherited feedbackProcessor, and anything else is dropped.
			if (dataReceived.indexOf("completeir") != 0 ) {
				if(dataReceived.indexOf("state") == 0){
					GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(feedbackProcessor, receivedData));
				}
			}
		}
		catch (UnsupportedEncodingException e) {
			Log.i(LOG_TAG, "Unable to create string with UTF-8 encoding", e);
		}
	}

	public String formatCommandName(String commandName) {
        // Removes all spaces and commas, e.g. "Power On, TV" gives "PowerOnTV"; null gives "".
        return commandName != null ? commandName.replace(" ", "").replace(",", "") : "";
	}
	
	public String formatCommand(String command) {
		// Strips leading zeros from each word that has more after them, then turns whitespace runs
		// or comma-plus-whitespace into single commas, e.g. "01 002, 000" gives "1,2,0".
		return command != null ? command.trim().replaceAll("(^|\\b)0+(?=\\w)","").replaceAll("\\s+|,\\s+", ",") : "";	
	}

	protected static GWMetaData getDefaultGWMetaData(String gateway, int irCount, int serialCount, int irValue, int port)
	{
		// Passing a null map makes serial ports derive from port, one per channel.
		return createGWMetaData(gateway, irCount, serialCount, irValue, port, null, 0, 0);
	}



    protected static GWMetaData getDefaultGWMetaData(String gateway, int irCount, int serialCount, int irValue, int port, int relayCount, int relayValue) {
        return createGWMetaData(gateway, irCount, serialCount, irValue, port, null, relayCount, relayValue);
    }

    protected GWMetaData getGWMetaData(String gateway, int irCount, int serialCount, int irValue, int port)
	{
		// Uses this gateway's configured serial map instead of derived port numbers.
		return createGWMetaData(gateway, irCount, serialCount, irValue, port, this.serialPorts, 0, 0);
	}

    protected GWMetaData getGWMetaData(String gateway, int irCount, int serialCount, int irValue, int port, int relayCount, int relayValue)
	{
		return createGWMetaData(gateway, irCount, serialCount, irValue, port, this.serialPorts, relayCount, relayValue);
	}

	
	/**
	 * Builds keys such as "IR_1" and "RS232_2" with 1-based indices. Without a map, RS232 ports
	 * count up from numericalSuffix, e.g. serialCount 2 and numericalSuffix 4999 give RS232_1=4999
	 * and RS232_2=5000.
	 */
	private static GWMetaData createGWMetaData(String gateway, int irCount, int serialCount, int irValue, int numericalSuffix, Map<Integer, Map<String, String>> serialPorts, int relayCount, int relayValue) {

		HashMap<String,Integer> gWMetaDataMap = new HashMap<String,Integer>();

		//IR port number and default value.
		for(int i=1;i<=irCount;i++){
			gWMetaDataMap.put("IR" + "_"+ i, irValue);
		}

        //RS232 port number and default value.
		if (serialPorts != null && serialPorts.size() > 0) {
			for(int i=1;i<=serialCount;i++){
				// With a map, RS232_i takes the port of map key i-1.
				Map<String, String> portMap = serialPorts.get(i-1);
				String port = portMap.get("PORT");
				gWMetaDataMap.put("RS232" + "_"+ i, Integer.parseInt(port));
			}
		}
		else {
			for(int i=1;i<=serialCount;i++){
				gWMetaDataMap.put("RS232" + "_"+ i, numericalSuffix+i-1);
			}
		}

        //Relay & GPIO port number and default value.
        for(int i=1;i<=relayCount;i++){
            gWMetaDataMap.put("Relay & GPIO" + "_"+ i, relayValue);
        }
		
		//Outputs list.
		ArrayList<String> outputs = new ArrayList<String>();
		
		HashMap<String, Integer> outputCount = new HashMap<String, Integer>();

		// Only output types with a positive count are listed, in the fixed order IR, RS232, Relay
		// & GPIO.
		if (irCount > 0) {
			outputs.add("IR");
			outputCount.put("IR", irCount);
		}
		
		if (serialCount > 0) {
			outputs.add("RS232");
			outputCount.put("RS232", serialCount);
		}

        if (relayCount > 0) {
            outputs.add("Relay & GPIO");
            outputCount.put("Relay & GPIO", relayCount);
        }
		
		GWMetaData data = new GWMetaData(gateway, gWMetaDataMap, outputs, outputCount, "239.255.250.250", 9131, 60, 10);

        return data;
	}
	
	
	public static GWMetaData getGWMetaData(String modelName, String ipAddress){

		GWMetaData data = null;
		
		// A live gateway gives its own metadata; otherwise the model's static defaults are
		// returned, and an unlisted model name gives null.
		Gateway gateway = GlobalApplication.gatewayManager.getGateway(modelName, ipAddress);
		
		if(gateway!=null){
			switch (modelName) {
			case "FC-21ETH":
				data = ((FC21ETH)gateway).getGWMetaData();
				break;
				
			case "OLP-101":
				data = ((FC22ETH)gateway).getGWMetaData();
				break;

			case "FC-24ETH":
				data = ((FC24ETH)gateway).getGWMetaData();
				break;
				
			case "OLP-201":
				data = ((FC26)gateway).getGWMetaData();
				break;


			case "FC-28":
				data = ((FC28)gateway).getGWMetaData();
				break;

			case "FC-132ETH":
				data = ((FC132ETH)gateway).getGWMetaData();
				break;
			}
		}
		else {
			switch (modelName) {
			case "FC-21ETH":
				return FC21ETH.getDefaultGWMetaData();
			case "OLP-101":
				return FC22ETH.getDefaultGWMetaData();

			case "FC-24ETH":
				return FC24ETH.getDefaultGWMetaData();

			case "OLP-201":
				return FC26.getDefaultGWMetaData();
			
			case "FC-28":
				return FC28.getDefaultGWMetaData();

			case "FC-132ETH":
				return FC132ETH.getDefaultGWMetaData();
			}
		}

		return data;
	}	

	/**
	 * All IR channels share one processor holding paths numbered 1 to irCount, unlike serial and
	 * relay channels, which get one processor each.
	 */
	protected FeedbackProcessor createIRFeedbackProcessor(int irCount) {
		Path[] irPaths = new Path[irCount];

		for (int i=0;irPaths.length > i;i++){
			irPaths[i] = new Path(getGatewayType(), name, "IR");
			irPaths[i].setOutputChannel(i+1);
		}

		return new FeedbackProcessor(irPaths);
	}
	
	/**
	 * One single-path processor per channel, so index i matches RS232Connections[i] and channel
	 * i+1.
	 */
	protected void createSerialFeedbackProcessor(int serialCount) {
		RS232Feedback = new FeedbackProcessor[serialCount];
		for(int i=0;i<RS232Feedback.length;i++){
			Path serialPath[] = new Path[1];
			serialPath[0] = new Path(getGatewayType(), name, "RS232");
			serialPath[0].setOutputChannel(i+1);
			RS232Feedback[i] = new FeedbackProcessor(serialPath);
		}
	}

	protected void createRelayFeedbackProcessor(int relayCount) {
		relayFeedback = new FeedbackProcessor[relayCount];
		for(int i=0;i<relayFeedback.length;i++){
			Path relayPath[] = new Path[1];
			relayPath[0] = new Path(getGatewayType(), name, "Relay & GPIO");
			relayPath[0].setOutputChannel(i+1);
			relayFeedback[i] = new FeedbackProcessor(relayPath);
		}
	}
	
	private Map<Integer, Map<String, String>> createSerialPortsMap(){
		// Keeps insertion order 0..totalSerial-1, e.g. default 4999 with two channels gives
		// entries 0 and 1 with ports 4999 and 5000 over TCP.
		Map<Integer, Map<String, String>> serialPortsMap = new LinkedHashMap<>();
		for(int i=0; i<totalSerial; i++) {
			Map<String, String> serialPort = new HashMap<>();
			serialPort.put("PORT", String.valueOf(defaultSerialPort + i));
			serialPort.put("PROTOCOL", DEFAULT_SERIAL_PROTOCOL);
			serialPortsMap.put(i, serialPort);
		}
		return  serialPortsMap;
	}
	
	public Map<Integer, Map<String, String>> getSerialPorts()
	{
		// Returns the field itself, so changes made through it alter this gateway's map.
		return serialPorts;
	}
	
	public void addSerialPort(int port, String protocol, int portNumber) {
		// Replaces any entry at portNumber, a 0-based slot index; open connections are not rebuilt
		// until updateSerialConnection runs.
		serialPorts.remove(portNumber);
		Map<String, String> serialPort = new HashMap<>();
		serialPort.put("PORT", String.valueOf(port));
		serialPort.put("PROTOCOL", protocol);
		this.serialPorts.put(portNumber, serialPort);
	}
}
