package com.lanrozo.feedbacks;

/**
 * A feedback group whose codes give volume-like numbers (DeviceVolumeFeedback in feedbacks.xml).
 */
public class DeviceVolumeFeedback extends DeviceFeedbackBase {
}
