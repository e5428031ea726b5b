/*
 * Stand-in for the light-bridge SDK's portal exception
 * (com.sdk.core.api.portal.exception.PortalException): an unchecked error for a call that needs a
 * vendor portal API that is not registered.
 */
package com.sdk.core.api.portal.exception;

public class PortalException extends RuntimeException {

	public PortalException(String message) {
		super(message);
	}
}
