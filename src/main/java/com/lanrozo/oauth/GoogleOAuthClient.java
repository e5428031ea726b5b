/*
 * Supplies OAuthClient with the Google authorization and token endpoints, the redirect, the client
 * credentials and the email and profile scopes. On top of that it reads the signed-in user's
 * profile and posts data. getData fetches the user-info resource through getDataFromAPI and
 * flattens it to a map of strings, and submitData posts a JSON body to a URL taken from its
 * params.
 */
package com.lanrozo.oauth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrozo.activity.IruleActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Google settings for the OAuth client, used for the Google login of the panel web service.
 * getData gives the signed-in user's profile, "email" among it.
 */
public class GoogleOAuthClient extends OAuthClient {

	private static final String LOG_TAG = GoogleOAuthClient.class.getSimpleName();

	public static final String OAUTH_CLIENT_NAME = "Google";
	private static final String TOKEN_SERVER_URL = "https://oauth2.googleapis.com/token";
	private static final String AUTHORIZATION_SERVER_URL = "https://accounts.google.com/o/oauth2/auth";
	private static final String USER_INFO_URL = "https://www.googleapis.com/oauth2/v2/userinfo";
	private static final String REDIRECT_URL = "http://localhost/oauth2redirect";
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	public static final String DATA_SUBMIT_URL = "submitURL";
	public static final String DATA_SUBMIT_VALUE = "newValue";

	/**
	 * Starts as "Google" and is replaced only through setClientName.
	 */
	private String clientName = OAUTH_CLIENT_NAME;

	public GoogleOAuthClient(IruleActivity activity) {
		super(activity);
	}

	@Override
	public String getTokenServerUrl() {
		return TOKEN_SERVER_URL;
	}

	@Override
	public String getAuthorizationServerUrl() {
		return AUTHORIZATION_SERVER_URL;
	}

	@Override
	public String getRedirectUrl() {
		return REDIRECT_URL;
	}

	@Override
	public String getClientId() {
		return CLIENT_ID;
	}

	@Override
	public String getClientSecret() {
		return CLIENT_SECRET;
	}

	@Override
	public List<String> getScopes() {
		List<String> scopes = new ArrayList<String>();
		scopes.add("email");
		scopes.add("profile");
		return scopes;
	}

	/**
	 * The user's profile members as strings (email, name, ...).
	 */
	@Override
	public Map<String, Object> getData() throws IOException {
		Map<String, Object> data = new HashMap<String, Object>();
		// The response must be a JSON object, or getAsJsonObject throws.
		JsonObject profile = JsonParser.parseString(getData(USER_INFO_URL)).getAsJsonObject();
		for (Entry<String, JsonElement> member : profile.entrySet()) {
			// Primitives go through getAsString, so a true member becomes "true". Nested objects
			// and arrays are kept as their JSON text.
			data.put(member.getKey(), member.getValue().isJsonPrimitive() ? member.getValue().getAsString() : member.getValue().toString());
		}
		return data;
	}

	@Override
	public String getData(String url) throws IOException {
		return getDataFromAPI(url);
	}

	@Override
	public String submitData(Map<String, Object> params) throws IOException {
		// params must hold the target URL under submitURL and the body under newValue, both as
		// strings; any other type throws ClassCastException. The body is sent as JSON.
		com.google.api.client.http.HttpResponse response = submitDataToApi((String) params.get(DATA_SUBMIT_URL), (String) params.get(DATA_SUBMIT_VALUE), RequestMethod.POST, "application/json");
		try {
			return response.parseAsString();
		} finally {
			response.disconnect();
		}
	}

	@Override
	public String getClientName() {
		return clientName;
	}

	@Override
	public void setClientName(String name) {
		this.clientName = name;
	}
}
