package com.lanrozo.feedbacks;

/**
 * A feedback group whose codes give text (DeviceTextFeedback in feedbacks.xml).
 */
public class DeviceTextFeedback extends DeviceFeedbackBase {
}
