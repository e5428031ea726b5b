/*
 * Implements the OAuthClient hooks for one cloud service. It supplies endpoint URLs, client
 * credentials and scopes, and maps the shared operations getData, submitData, authorizeAccess and
 * revokeAccess onto the service's REST calls. Most operations fetch the account info first to
 * learn the user id, then fill that id into a query built from a format constant appended to
 * API_BASE_URL. Responses are JSON that the shared Gson instance decodes into AccountInfo or
 * DeviceAccess lists. Requests go through the inherited getDataFromAPI and submitDataToApi.
 */
package com.lanrozo.oauth.honeywell;

import android.util.Log;

import com.google.api.client.http.HttpResponse;
import com.google.gson.reflect.TypeToken;
import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.IruleActivity;
import com.lanrozo.activity.R;
import com.lanrozo.json.GsonProvider;
import com.lanrozo.oauth.OAuthClient;
import com.lanrozo.utils.Utility;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoneywellOAuthClient extends OAuthClient {

	private static final String LOG_TAG = HoneywellOAuthClient.class.getSimpleName();

	public final static String OAUTH_CLIENT_NAME = "HoneywellTCC";
	/**
	 * Static initializers run when the class is first initialized, so the application resources
	 * read by getCloudUrl must be available then; these URLs stay fixed afterwards.
	 */
	private static final String TOKEN_SERVER_URL = getCloudUrl() + "Auth/OAuth/Token";
	private static final String AUTHORIZATION_SERVER_URL = getCloudUrl() + "Auth/OAuth/Authorize";
	public static final String API_BASE_URL = getCloudUrl() + "WebAPI/api/";
	private static final String REDIRECT_URL = "oncontrols://oauth2redirect";
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	public static final String DATA_DEVICES = "data";
	public static final String DATA_SUBMIT_URL = "submitURL";
	public static final String DATA_SUBMIT_VALUE = "newValue";
	public static final String DATA_ACCOUNT_INFO = "accountInfo";

	/**
	 * %d takes the user id, so userId 42 gives "accessControlList?userId=42".
	 */
	private static final String API_SERVICE_ACCESS_CONTROL_LIST = "accessControlList?userId=%d";
	private static final String API_SERVICE_ACCESS_CONTROL_DELETE = "accessControlList?userId=%d&deviceId=%d&applicationId=%d";
	private static final String API_SERVICE_ACCOUNT_INFO = "accountInfo";
	private static final String API_SERVICE_DEVICES = "devices";
	private static final String API_SERVICE_FAN = "fan";
	public static final String API_SERVICE_LOCATIONS = "locations?userId=%d&allData=true";
	
	/**
	 * Content type used for requests to the Honeywell API
	 */
	private String contentType = "application/json";

	private String clientName = "HoneywellTCC";

	/**
	 * The thermostat cloud's base URL, from the thermostat_cloud_url setting.
	 */
	private static String getCloudUrl() {
		return GlobalApplication.getAppResources().getString(R.string.thermostat_cloud_url);
	}

	public HoneywellOAuthClient(IruleActivity activity) {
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
		scopes.add("Basic");
		scopes.add("Power");

		return scopes;
	}

	@Override
	public Map<String, Object> getData() throws IOException {
		// Makes two requests in order, because the locations query needs the user id from the
		// account info. The map holds the AccountInfo object and the raw locations JSON string.
		Map<String, Object> data = new HashMap<String, Object>();

		AccountInfo accountInfo = getAccountInfo();
		Long userId = accountInfo.getUserId();

		data.put(DATA_ACCOUNT_INFO, accountInfo);
		data.put(DATA_DEVICES, getData(userId));
		return data;
	}

	@Override
	public String getData(String serviceRelativeUrl) throws IOException {
		// The relative path is appended unchanged, so "devices" becomes API_BASE_URL + "devices".
		return getDataFromAPI(API_BASE_URL + serviceRelativeUrl);
	}

	@Override
	public String submitData(Map<String, Object> params) throws IOException {

		// params must hold a relative path under DATA_SUBMIT_URL and a String body under
		// DATA_SUBMIT_VALUE; the cast throws ClassCastException for any other type.
		String url = API_BASE_URL + params.get(DATA_SUBMIT_URL);
		String newValue = (String) params.get(DATA_SUBMIT_VALUE);

		HttpResponse response = submitDataToApi(url, newValue, RequestMethod.PUT, contentType);

		return Utility.httpResponseToString(response);
	}

	@Override
	public boolean authorizeAccess() throws IOException {
		Long userId = getAccountInfo().getUserId();
		return confirmDeviceAccess(userId);
	}
	
	private boolean confirmDeviceAccess(Long userId) throws IOException {
		Boolean updateRequired = false;
		List<DeviceAccess> acl = getAccessControlList(userId);
		// For a list [A confirmed, B unconfirmed], B is flipped and updateRequired is set, so the
		// whole list is PUT back, A included. An empty or fully confirmed list sends nothing and
		// returns true.
		for (DeviceAccess deviceAccess : acl) {
			if (deviceAccess.getAccessConfirmed() == false) {
				deviceAccess.setAccessConfirmed(true);
				updateRequired = true;
			}
		}
		
		if (updateRequired) {
			return setAccessConfirmed(userId, acl);
		} else {
			return true;
		}
	}

	@Override
	public void revokeAccess() throws IOException {
		// An IOException while fetching the account or the list propagates before any delete is
		// sent or super.revokeAccess runs.
		Long userId = getAccountInfo().getUserId();

		List<DeviceAccess> acl = getAccessControlList(userId);
		for (DeviceAccess dcl : acl) {

			HttpResponse response = submitDataToApi(
					API_BASE_URL + String.format(API_SERVICE_ACCESS_CONTROL_DELETE, userId, dcl.getDeviceId(), dcl.getApplicationId()),
					null, RequestMethod.DELETE, contentType);

			// Only the status is logged; a failed delete does not stop the loop.
			Log.v(LOG_TAG, "Access Delete Code = " + response.getStatusCode());
		}

		// Runs only after a DELETE has been sent for each entry.
		super.revokeAccess();
	}

	private AccountInfo getAccountInfo() throws IOException {
		String accountInfoJson = getDataFromAPI(API_BASE_URL + API_SERVICE_ACCOUNT_INFO);
		return GsonProvider.GSON.fromJson(accountInfoJson, AccountInfo.class);
	}

	private List<DeviceAccess> getAccessControlList(Long userId) throws IOException {
		String accessListJson = getDataFromAPI(API_BASE_URL + String.format(API_SERVICE_ACCESS_CONTROL_LIST, userId));
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// DeviceAccess objects rather than maps.
		Type accessType = new TypeToken<ArrayList<DeviceAccess>>() {
		}.getType();
		return GsonProvider.GSON.fromJson(accessListJson, accessType);
	}

	private Boolean setAccessConfirmed(Long userId, List<DeviceAccess> dcl) {
		// submit the updated access list back
		Type accessType = new TypeToken<ArrayList<DeviceAccess>>() {
		}.getType();
		String jsonString = GsonProvider.GSON.toJson(dcl, accessType);
		HttpResponse updateApiResponse = submitDataToApi(API_BASE_URL + String.format(API_SERVICE_ACCESS_CONTROL_LIST, userId), jsonString, RequestMethod.PUT, contentType);
		// Only 204 counts as success; any other code, including 200, returns false.
		return (updateApiResponse.getStatusCode() == 204) ? true : false;
	}

	/**
	 * Private overload taking the user id; it returns the locations JSON undecoded, with
	 * allData=true.
	 */
	private String getData(Long userId) throws IOException {
		String dataJson = getDataFromAPI(API_BASE_URL + String.format(API_SERVICE_LOCATIONS, userId));
		return dataJson;
	}

	@Override
	public String getClientName() {
		return this.clientName;
	}

	@Override
	public void setClientName(String name) {
		this.clientName = name;
	}
}
