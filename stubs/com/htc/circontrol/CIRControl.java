/*
 * Stand-in for the phone vendor's IR blaster SDK control (com.htc.circontrol.CIRControl). Sending
 * hands on to the platform's android.hardware.ConsumerIrManager. The handler given to the
 * constructor gets message 8 when the control has started and message 6 when it has stopped.
 */
package com.htc.circontrol;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Handler;
import android.util.Log;

import com.htc.htcircontrol.HtcIrData;

import java.util.UUID;

public class CIRControl {

	private static final String LOG_TAG = "CIRControl";

	/** Message sent to the handler once the control has started. */
	public static final int MSG_STARTED = 8;
	/** Message sent to the handler once the control has stopped. */
	public static final int MSG_STOPPED = 6;

	private final Context context;
	private final Handler handler;
	private ConsumerIrManager irManager;
	private volatile boolean started = false;

	public CIRControl(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void start() {
		irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
		started = true;
		handler.sendEmptyMessage(MSG_STARTED);
	}

	public void stop() {
		started = false;
		handler.sendEmptyMessage(MSG_STOPPED);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Sends the command repeatCount times (at least once). The frame's durations, counted in carrier
	 * cycles, are turned into the microseconds ConsumerIrManager takes. Commands are sent at once
	 * on the calling thread, so there is never an earlier command in a queue to drop.
	 *
	 * @return an id for this transmission
	 */
	public UUID transmitIRCmd(HtcIrData data, boolean dropPrevious) {
		UUID id = UUID.randomUUID();
		if (!started) {
			Log.w(LOG_TAG, "Not started, IR command dropped");
			return id;
		}
		if (irManager == null || !irManager.hasIrEmitter()) {
			Log.w(LOG_TAG, "This device has no IR emitter, IR command dropped");
			return id;
		}
		int frequency = data.getFrequency();
		int[] frame = data.getFrame();
		if (frequency <= 0 || frame == null || frame.length == 0) {
			Log.w(LOG_TAG, "Empty IR command dropped");
			return id;
		}
		int[] pattern = new int[frame.length];
		for (int i = 0; i < frame.length; i++) {
			pattern[i] = (int) Math.round(frame[i] * 1000000.0 / frequency);
		}
		int times = Math.max(1, data.getRepeatCount());
		for (int i = 0; i < times; i++) {
			irManager.transmit(frequency, pattern);
		}
		return id;
	}
}
