/*
 * Runs the built-in IR emitter on a pooled worker thread that owns its own Looper. connect submits
 * BackgroundIRControl and waits up to one second to be woken from handleMessage, which receives
 * CIRControl's messages on that thread. Connection state is whether CIRControl reports started,
 * and disconnect stops it and waits for the worker to return.
 */
package com.lanrozo.gateways;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;
import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Gateway for the built-in IR emitter driven through CIRControl. There is no socket, so host is
 * null, port is -1 and createConnection returns a connection that sends nothing.
 */
public class OnBoardIRGateway extends Gateway implements Handler.Callback{

	private static final String LOG_TAG = "ON_BOARD_GATEWAY";
	/**
	 * Shared with the worker thread: it holds the CIRControl built in call, and its monitor is the
	 * one connect waits on and handleMessage notifies.
	 */
	private final BackgroundIRControl control;
	private Future<Integer> future;
	/**
	 * Set by the worker thread; handleMessage quits it so call can return.
	 */
	private Looper looper;


	public OnBoardIRGateway (String name) {
		super(name, null, -1);
		this.control = new BackgroundIRControl(this);
	}

	@Override
	protected Connection createConnection(){
		return new Connection("ON_BOARD_IR", -1, this) {
			@Override
			public void sendData(Object data) {
			}
		};
	}

	public synchronized ConnectionStatus connect() {
		Log.d(LOG_TAG, "Connect");
		if (this.getConnectionStatus() == ConnectionStatus.CONNECTED) {
			return ConnectionStatus.CONNECTED;
		}

		// Stops any earlier CIRControl and worker before a new one is submitted.
		this.disconnect();

		this.future = GlobalApplication.executorService.submit(control);
		synchronized (control){
			try {
				Log.d(LOG_TAG, "start wait");
				// Returns on the notifyAll sent for message 8, or after 1000 ms; either way the
				// started check below decides the result.
				control.wait(1000);
				Log.d(LOG_TAG, "end wait");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (this.control != null && this.control.getIRControl() != null && this.control.getIRControl().isStarted()) {
			return ConnectionStatus.CONNECTED;
		}

		return ConnectionStatus.NOT_CONNECTED;
	}

	public synchronized ConnectionStatus getConnectionStatus() {
		if (this.control != null && this.control.getIRControl() != null && this.control.getIRControl().isStarted()) {
			return ConnectionStatus.CONNECTED;
		}

		return ConnectionStatus.NOT_CONNECTED;
	}

	public synchronized boolean disconnect() {
		if (this.control != null && this.control.getIRControl() != null) {
			this.control.getIRControl().stop();
		}

		if (this.future != null) {
			try {
				// The worker returns only after its Looper quits, so this waits up to 1000 ms for
				// that; a timeout, interruption or failure cancels the task with interruption
				// instead.
				this.future.get(1000, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				this.future.cancel(true);
			}
		}
		return true;
	}

	@Override
	public String getGatewayType() {
		return "Embedded IR";
	}

	@Override
	public boolean sendData(Object command, Path path, Map<String, Object> data) {
		// Path and data are ignored. Both branches return false, so the outcome is reported only
		// through the SendStatusEvent.
		if (!(command instanceof HtcIrData) || getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
			BusProvider.get().fire(new SendStatusEvent("ON_BOARD_IR", -1, SendStatus.FAILURE));
			return false;
		}
		this.control.getIRControl().transmitIRCmd((HtcIrData)command, true);
		BusProvider.get().fire(new SendStatusEvent("ON_BOARD_IR", -1, SendStatus.SUCCESS));
		return false;
	}

	@Override
	public boolean onReceiveData(byte[] array, Connection connection) {
		return false;
	}

	public boolean handleMessage(Message message) {
		Log.d(LOG_TAG, "MSG Handle Message : " + String.valueOf(message.what));
		// Runs on the worker thread, where the Handler was built. 8 wakes connect and 6 quits the
		// Looper so the future completes; returning true marks every message handled.
		switch (message.what) {
			case 8:
				synchronized (control){
					control.notifyAll();

				}
				break;
			case 6:
				if (looper != null) {
					looper.quit();
				}
		}
		return true;
	}

	private void setLooper(Looper looper){
		this.looper = looper;
	}

	private static class BackgroundIRControl implements Callable<Integer> {

		private CIRControl irControl;
		private Handler handler;
		private OnBoardIRGateway gateway;

		BackgroundIRControl(OnBoardIRGateway gateway){
			this.gateway = gateway;
		}

		public CIRControl getIRControl(){
			return irControl;
		}

		public Integer call() {
			try {
				Log.d(LOG_TAG, "Starting Looper");
				// A reused pool thread may already have a Looper, and preparing twice throws.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				gateway.setLooper(Looper.myLooper());

				Log.d(LOG_TAG, "Creating CIRControl");
				handler = new Handler(gateway);
				irControl = new CIRControl(GlobalApplication.getApplication(), handler);

				this.irControl.start();

				Log.d(LOG_TAG, "Looping");
				// Blocks until the Looper is quit; only then does call return 0.
				Looper.loop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
}
