/*
 * Public literal copies of the OAuth endpoints, API base, redirect and client credentials. Unlike
 * HoneywellOAuthClient, these do not read the cloud URL from resources, so changing that setting
 * leaves them as they are.
 */
package com.lanrozo.oauth.honeywell;

/**
 * Collection of constants used in Honeywell OAuth
 */
public class HoneywellOAuthConstants {

	public static final String AUTHORIZATION_SERVER_URL = "https://tccna.honeywell.com/Auth/OAuth/Authorize";
	public static final String TOKEN_SERVER_URL = "https://tccna.honeywell.com/Auth/OAuth/Token";
	public static final String API_BASE_URL = "https://tccna.honeywell.com/WebAPI/api/";
	public static final String REDIRECT_URL = "oncontrols://oauth2redirect";
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	public HoneywellOAuthConstants() {
	}
}
