package com.lanrozo.view.elements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.ActiveCode;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.DeviceRecipient;
import com.lanrozo.data.panel.FeedbackRecipient;
import com.lanrozo.data.panel.Slider;
import com.lanrozo.operations.CommandExecutor;

import java.util.List;

/**
 * Seek bar standing in for a Slider. Each step sends the slider's device recipient code for that
 * step: while dragging ("drag") or when the finger is lifted ("release"), as the slider's
 * sendCommandsOn says.
 */
public class CustomSeekBar extends SeekBar {
	private static final String LOG_TAG = CustomSeekBar.class.getSimpleName();

	/**
	 * The current thumb, kept for touch hit tests.
	 */
	protected Drawable knob;
	/**
	 * The touch event being handled.
	 */
	protected MotionEvent event;
	/**
	 * True while a finger is on the bar, so feedback does not move the knob under it.
	 */
	public boolean isTouching = false;

	private int numberOfSteps;
	private String sendCommandsOn;
	private DeviceRecipient deviceRecipient;
	private FeedbackRecipient feedbackRecipient;
	private int lastSentStep = -1;

	public CustomSeekBar(Context context) {
		super(context);
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		knob = thumb;
	}

	public int getNumberOfSteps() {
		return numberOfSteps;
	}

	/**
	 * Steps are numbered 0 to numberOfSteps - 1, e.g. 11 steps give the range 0 to 10.
	 */
	public void setNumberOfSteps(int numberOfSteps) {
		this.numberOfSteps = numberOfSteps;
		setMax(numberOfSteps - 1);
	}

	public void setSendCommandsOn(String sendCommandsOn) {
		this.sendCommandsOn = sendCommandsOn;
	}

	public void setDeviceRecipient(DeviceRecipient deviceRecipient) {
		this.deviceRecipient = deviceRecipient;
	}

	public void setFeedbackRecipient(FeedbackRecipient feedbackRecipient) {
		this.feedbackRecipient = feedbackRecipient;
	}

	/**
	 * The slider follows the bar: every progress change is stored as the slider's progress.
	 */
	public void setOnSeekBarChangeListener(final Slider slider) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				slider.setProgress(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.event = event;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastSentStep = getProgress();
		}
		boolean handled = super.onTouchEvent(event);
		handleSendCommand();
		updateTouchStatus();
		return handled;
	}

	/**
	 * On "drag", every step the bar reaches is sent once; on "release", the step under the finger
	 * is sent when it is lifted.
	 */
	protected void handleSendCommand() {
		if (event == null || !isEnabled()) {
			return;
		}
		int action = event.getActionMasked();
		int step = getProgress();
		if (Slider.SLIDER_SEND_COMMANDS_ON_DRAG.equals(sendCommandsOn)) {
			if (action != MotionEvent.ACTION_CANCEL && step != lastSentStep) {
				sendStep(step);
			}
		} else if (Slider.SLIDER_SEND_COMMANDS_ON_RELEASE.equals(sendCommandsOn)) {
			if (action == MotionEvent.ACTION_UP) {
				sendStep(step);
			}
		}
	}

	protected void updateTouchStatus() {
		int action = event.getActionMasked();
		isTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
	}

	/**
	 * The active codes are spread over the steps: with one code per step, step i sends code i; a
	 * single code is sent for every step.
	 */
	private void sendStep(int step) {
		lastSentStep = step;
		if (deviceRecipient == null) {
			return;
		}
		List<ActiveCode> codes = deviceRecipient.getActiveCodes();
		if (codes.isEmpty()) {
			return;
		}
		int index = numberOfSteps > 0 ? Math.min(codes.size() - 1, step * codes.size() / numberOfSteps) : 0;
		Command command = new Command(codes.get(index), deviceRecipient, deviceRecipient.getName());
		Handler commandHandler = GlobalApplication.getApplication().getCommandHandler();
		if (commandHandler == null) {
			Log.w(LOG_TAG, "Command handler not running, step " + step + " not sent");
			return;
		}
		commandHandler.obtainMessage(CommandExecutor.CommandTypes.COMMAND, command.getCommandInformation()).sendToTarget();
	}
}
