/*
 * Stand-in for the Answers analytics event (com.crashlytics.android.answers.CustomEvent): a named
 * event with number attributes, which Answers drops.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

	private final String eventName;
	private final Map<String, Number> customAttributes = new LinkedHashMap<String, Number>();

	public CustomEvent(String eventName) {
		this.eventName = eventName;
	}

	public CustomEvent putCustomAttribute(String key, Number value) {
		customAttributes.put(key, value);
		return this;
	}
}
