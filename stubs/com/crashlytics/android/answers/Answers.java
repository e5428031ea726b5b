/*
 * Stand-in for the Answers analytics kit (com.crashlytics.android.answers.Answers). Nothing is
 * reported: logged events are dropped.
 */
package com.crashlytics.android.answers;

public class Answers {

	private static final Answers INSTANCE = new Answers();

	private Answers() {
	}

	public static Answers getInstance() {
		return INSTANCE;
	}

	public void logCustom(CustomEvent event) {
	}
}
