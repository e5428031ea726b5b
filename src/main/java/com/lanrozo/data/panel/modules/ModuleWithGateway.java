/*
 * Base class for panel modules whose actions reach a device through a gateway. Each device lookup
 * works the same way: the recipient id of the command field is looked up in the Devices model that
 * GlobalApplication.dataManager loads for "devices.xml", and the device's Path and Gateway are
 * read from there. Outgoing data is posted to the application's command handler as message code 2
 * carrying a GatewayService.ModuleCommandInfo, and sendMacro posts a series of such messages with
 * growing delays.
 */
package com.lanrozo.data.panel.modules;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.InteractsWithDevice;
import com.lanrozo.data.panel.NavigationElement;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.modules.ActionResponder;
import com.lanrozo.modules.ActionServiceInterface;
import com.lanrozo.modules.GatewayService;
import com.lanrozo.modules.GatewayServiceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract  class ModuleWithGateway extends ModuleElement implements InteractsWithDevice, ActionServiceInterface, GatewayServiceInterface {

	public ModuleWithGateway(Map<String, String> config, Command cmd) {
		super(config, cmd);
	}

	/**
	 * Returns at most one device, the one matching the command recipient; otherwise it returns the
	 * empty list from Collections, which cannot be modified.
	 */
	@Override
	public Collection<? extends Device> getDevices() {
		// Get the relative devices
		Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		Collection<Device> selectedDevices = new ArrayList<>();

		if (command != null && command.getRecipient() != null) {
			Device device = devices.getDevice(command.getRecipient().getId());

			if (device != null) {
				selectedDevices.add(device);
			}
		}

		return selectedDevices.size() > 0 ? selectedDevices : Collections.<Device>emptyList();
	}

	/**
	 * Returns null unless the recipient device exists and has both a path and a gateway on that
	 * path.
	 */
	@Override
	public Gateway getGateway() {
		if (command != null && command.getRecipient() != null && command.getRecipient() != null) {
			Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
			Device device = devices.getDevice(command.getRecipient().getId());

			if (device != null && device.getPath() != null && device.getPath().getGateway() != null) {
				return device.getPath().getGateway();
			}
		}

		return null;
	}

	/**
	 * Flattens the recipient's gateway into plain values; the map stays empty when the device or
	 * its gateway can't be resolved, and for an IPGateway it also holds the username and password.
	 */
	@Override
	public Map<String, Object> getGatewayInfo() {
		Map<String, Object> gatewayInfo = new HashMap<>();

		if (command != null && command.getRecipient() != null && command.getRecipient() != null) {
			Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
			Device device = devices.getDevice(command.getRecipient().getId());

			if (device != null && device.getPath() != null && device.getPath().getGateway() != null) {
				Gateway gateway = device.getPath().getGateway();
				gatewayInfo.put("gatewayType", gateway.getGatewayType());
				gatewayInfo.put("gatewayName", gateway.getName());
				gatewayInfo.put("ipAddress", gateway.getHostAddress());
				gatewayInfo.put("port", gateway.getPort().intValue());

				// Only CONNECTED and NOT_CONNECTED are mapped; any other status leaves the
				// connectionStatus key out.
				if (gateway.getConnectionStatus() == ConnectionStatus.CONNECTED) {
					gatewayInfo.put("connectionStatus", "connected");
				} else if (gateway.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
					gatewayInfo.put("connectionStatus", "disconnected");
				}

				if (IPGateway.class.isInstance(gateway)) {
					gatewayInfo.put("username", ((IPGateway)gateway).getUsername());
					gatewayInfo.put("password", ((IPGateway)gateway).getPassword());
					gatewayInfo.put("authenticated", String.valueOf(((IPGateway)gateway).isAuthenticated()));

					// This check sits inside the IPGateway branch, so serialNumber is added only
					// for a gateway that is both an IPGateway and a NestGateway.
					if (NestGateway.class.isInstance(gateway)) {
						gatewayInfo.put("serialNumber", ((NestGateway)gateway).getSerialNumber());
					}
				}
			}
		}

		return gatewayInfo;
	}

	/**
	 * Queues the data for the recipient on the command handler and returns at once; the result is
	 * false in every case, so it does not show whether a message was queued.
	 */
	@Override
	public boolean sendData(Object data, Map<String, Object> otherParams) {
		if (command != null && command.getRecipient() != null && command.getRecipient() != null) {
			Handler commandHandler = GlobalApplication.getApplication().getCommandHandler();
			GatewayService.ModuleCommandInfo info = new GatewayService.ModuleCommandInfo();
			info.data = data;
			info.otherParams = otherParams;
			info.recipient = command.getRecipient().getId();
			Message sendCommMsg = commandHandler.obtainMessage(2, info);
			commandHandler.sendMessage(sendCommMsg);
		}
		return false;
	}


	/**
	 * Walks the "data" list in order: each COMMAND value is wrapped as {"data": value}, parsed and
	 * queued, and each DELAY, in seconds, adds to a running total used for every later command.
	 * Entries COMMAND a, DELAY 1.5, COMMAND b, DELAY 0.5, COMMAND c post a at 0 ms, b at 1500 ms
	 * and c at 2000 ms.
	 */
	@Override
	public boolean sendMacro(Map<String, Object> cmdMap) {
		boolean result;

		ArrayList<Map<String, Object>> payloads = (ArrayList<Map<String, Object>>)cmdMap.get("data");
		long delay = 0;
		Handler commandHandler = GlobalApplication.getApplication().getCommandHandler();

		for (Map<String, Object> payloadMap : payloads) {
			for (String key : payloadMap.keySet()) {
				if (key.equals("COMMAND")) {
					String entityString = String.valueOf(payloadMap.get(key));
					// Enclose the JSON payload with 'data' key
					String buf = "{\"data\":" + entityString + "}";

					ActionResponder.ModuleSendDataBytes uiData = ActionResponder.ModuleSendDataBytes.fromJsonString(buf);
					GatewayService.ModuleCommandInfo info = new GatewayService.ModuleCommandInfo();
					info.data = uiData.getData();
					info.otherParams = null;
					info.recipient = command.getRecipient().getId();
					Message sendCommMsg = commandHandler.obtainMessage(2, info);
					commandHandler.sendMessageDelayed(sendCommMsg, delay);
				} else if (key.equals("DELAY")) {
					double delayTime = Double.parseDouble(payloadMap.get(key).toString());
					// The cast drops fractions of a millisecond, so 1.0005 s adds 1000 ms.
					delay += (long) (delayTime * 1000);
				}
			}
		}

		result = true;
		return result;
	}




	/**
	 * The destination travels through the static SimpleGestureFilter.object, so it is assigned
	 * before startCommandProcessing runs; the method returns true in every case.
	 */
	@Override
	public boolean navigateTo(String destinationPage) {
		SimpleGestureFilter filter = new SimpleGestureFilter((StartApplicationLaunch)StartApplicationLaunch.context, StartApplicationLaunch.pageManager);

		NavigationElement el = new NavigationElement();
		el.setName(destinationPage);
		SimpleGestureFilter.object = el;
		filter.startCommandProcessing();

		return true;
	}

	/**
	 * Returns null when there is no command, recipient, matching device or path.
	 */
	@Override
	public Path getDevicePath() {
		if (command != null && command.getRecipient() != null && command.getRecipient() != null) {
			Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
			Device device = devices.getDevice(command.getRecipient().getId());

			if (device != null && device.getPath() != null) {
				return device.getPath();
			}
		}

		return null;
	}

	/**
	 * The instanceof test is false for null, so a module without a WebView skips the reload and
	 * still returns true.
	 */
	@Override
	public boolean refreshModule() {
		WebView w = getWebView();
		boolean result;

		if (w instanceof WebView) {
			WebView view = (WebView)w;
			view.reload();
		}

		result = true;
		return result;
	}

}
