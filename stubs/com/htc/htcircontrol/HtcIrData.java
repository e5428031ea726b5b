/*
 * Stand-in for the phone vendor's IR blaster SDK data class (com.htc.htcircontrol.HtcIrData): one
 * IR command as a carrier frequency in Hz, a repeat count and a frame of on/off durations counted in
 * carrier cycles.
 */
package com.htc.htcircontrol;

public class HtcIrData {

	private int frequency;
	private int repeatCount;
	private int[] frame;

	public HtcIrData() {
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public int[] getFrame() {
		return frame;
	}

	public void setFrame(int[] frame) {
		this.frame = frame;
	}
}
