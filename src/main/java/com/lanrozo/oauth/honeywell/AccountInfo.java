/*
 * Holds an account's user id and name, filled in by Gson; it has no setters.
 */
package com.lanrozo.oauth.honeywell;

public class AccountInfo {
	private Long userID;
	private String username;

	public Long getUserId() {
		return userID;
	}

	public String getUsername() {
		return username;
	}
}
