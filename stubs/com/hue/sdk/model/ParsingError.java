/*
 * Stand-in for the light-bridge SDK's parsing error (com.hue.sdk.model.ParsingError, named
 * com.d.a.b.h in some callers): an answer from a bridge that could not be read.
 */
package com.hue.sdk.model;

public class ParsingError {

	private final String message;

	public ParsingError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
