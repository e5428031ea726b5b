/*
 * Runs the login and handset download off the UI thread while a spinner dialog blocks the screen.
 * doInBackground first calls authenticate, which posts to the configured host's applogin endpoint
 * and falls back to authnGmail when that fails. It then downloads the handset list into
 * handsets.xml, collects the handsets that fit this screen into Synchronize.matchingHandsets, and
 * checks the license. Results reach the UI thread through the success, handsetSuccess and
 * errorMessage fields, and session values go through Synchronize's static fields. onPostExecute
 * then starts RestAsyncTask when launched from InitApplication, or otherwise opens the sync or
 * Settings screen.
 */
package com.lanrozo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.RestApi;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.data.handsets.Handset;
import com.lanrozo.data.handsets.Handsets;
import com.lanrozo.data.panel.Panels;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.DESCrypter;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class AuthenticationAsynchTask extends AsyncTask<Object, Object, Object> {
	String userName;
	String password;
	protected Context applicationContext;
	boolean success=false;
	boolean handsetSuccess = false;
	String errorMessage;
	private boolean licenseExpired = false;
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so each new task overwrites it; the static getMatchingHandsets reads the screen size
	 * from whichever activity was set last.
	 */
	static Activity callingActivity;
	String callId;
	/**
	 * Filled by authnGmail from key=value response lines, e.g. the line "Auth=abc" stores key Auth
	 * with value abc.
	 */
	public HashMap<String,String> gmailAuthKeys;
	
	 public AuthenticationAsynchTask(Activity callactivity,	Context applicationCon, String userName, String password, String classId){
	    	mProgressDialog = new ProgressDialog(applicationCon);
	    	applicationContext = applicationCon;
	    	this.userName=userName;
	    	this.password=password;
	    	this.callId=classId;
	    	callingActivity = callactivity;
	    	gmailAuthKeys = new HashMap<String, String>();
	    	// Replaces the shared map on each construction, so matches from an earlier run don't
	    	// carry over; LinkedHashMap keeps the order in which handsets were added, which
	    	// callRestAsynchTask walks.
	    	Synchronize.matchingHandsets = new LinkedHashMap<Long,String>();
	  }

	@Override
	protected void onPreExecute() {
		errorMessage=null;
	    mProgressDialog.setTitle("Synchronizing");
	    mProgressDialog.setMessage("Authenticating");
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // Non-cancelable so the dialog stays up while the network calls run; onPostExecute
	    // dismisses it.
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.show();
	}

	@Override
	protected void onPostExecute(Object result) {
		try{
			publishProgress("Completed");
			mProgressDialog.dismiss();
			// Both must hold; checkLicense clears handsetSuccess for an unlicensed account, so
			// that case also takes the failure branch with the license error.
			if(success && handsetSuccess) {
			
				// From app start the flow continues with RestAsyncTask and no screen change; any
				// other caller goes to the sync screen and its activity is finished.
				if(callId.equalsIgnoreCase(InitApplication.class.getName())){
					callRestAsynchTask();
				}else{
					SettingsPage.authenticationFailed=false;
					Utility.startNewActivity(applicationContext, ResourceStrings.getApplicationOptionMenuOptionSyncronizeText());
					callingActivity.finish();
				}
			}else{
				// A failure during app start shows nothing; other callers open Settings with the
				// flag and message set so that page can show them.
				if(!callId.equalsIgnoreCase(InitApplication.class.getName())){
					SettingsPage.authenticationFailed=true;
					SettingsPage.errorMessage = errorMessage;
					Utility.startNewActivity(applicationContext, "Settings");
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void callRestAsynchTask(){
		
		// Takes the first handset named "test", ignoring case; if none matches, currentHandsetId
		// keeps whatever value it already had.
		for(Long id:Synchronize.matchingHandsets.keySet()){
			if(String.valueOf(Synchronize.matchingHandsets.get(id)).equalsIgnoreCase("test")){
				Synchronize.currentHandsetId = String.valueOf(id);
				break;
			}
		}
		
		
		// Uses the session token and auth value that authenticate or authnGmail stored in
		// Synchronize.
		RestAsyncTask restAsyncTask = new RestAsyncTask(applicationContext,userName,Synchronize.sessionToken,Synchronize.auth,Synchronize.currentHandsetId,InitApplication.class.getName());
		restAsyncTask.execute();
		
		
	}

	@Override
	protected Object doInBackground(Object... arg0) {

		// The thread is renamed only in debuggable builds, so it can be picked out in a thread
		// dump.
		if ((GlobalApplication.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {  
			Thread.currentThread().setName(this.getClass().toString());  
		}
		// authenticate sets its own message on most failures; the default below covers paths where
		// it stays null, such as an unreadable settings.xml.
		success=authenticate();
		if(success ){
			// A null objectId adds no handset, panel or device parameter to the request.
			handsetSuccess=fetchFromRest(ResourceStrings.getApplicationDownloadHandsetsName(),
					ResourceStrings.getApplicationDownloadHandsetsValue(), Handsets.class, "handsets.xml", null);
			if(handsetSuccess){
				publishProgress("Downloading Handsets");
				// Must run after fetchFromRest has written handsets.xml, since it reads that file
				// back.
				getMatchingHandsets();
				checkLicense();
			}
		}else{
			if(errorMessage==null){
				errorMessage="Incorrect username or password, authentication failed";
			}
		}
		// Records only login success, not the handset or license outcome, and is saved on every
		// run.
		SettingsPage.HAS_SYNCED=success;
		SettingsPage.saveSettings();
		return null;
	}

	private void checkLicense() {
		Handsets licensedHandsets = (Handsets) (GlobalApplication.dataManager.getDataObjectModelById(null,Handsets.class, "handsets.xml"));
		Settings settings=(Settings)GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
		// A missing handsets file stores a null license type, which doesn't equal "Not Licensed",
		// so that case counts as licensed.
		settings.setLicenseType(licensedHandsets==null?null:licensedHandsets.getLicense());
		GlobalApplication.dataManager.writeDataObjectModelById(null, Settings.class, "settings.xml", null, false);
		// When unlicensed, the stored panels.xml is deleted and the license error replaces any
		// earlier message.
		if("Not Licensed".equals(settings.getLicenseType())){
			licenseExpired=true;
			handsetSuccess=false;
			errorMessage=ResourceStrings.getLicenseExpiredError();
			new Panels();
			GlobalApplication.fileManager.deleteFile("panels.xml");
		}else{
			licenseExpired=false;
		}
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		mProgressDialog.setMessage(progress[0].toString());
		// Each update adds 50, so the two updates ("Downloading Handsets", then "Completed") step
		// the bar by 100 in total.
		mProgressDialog.setProgress(mProgressDialog.getProgress()+50);
	}



	/**
	 * A handset matches when the device is at least as wide and as tall as it and its type
	 * contains none of iPad, iPod or iPhone. On a 720x1280 device a 480x800 handset matches, but
	 * an 800x1280 one does not. The id is the key, so a repeated id keeps the later name.
	 */
	public static void getMatchingHandsets() {
		Handsets handsetsXML = (Handsets) (GlobalApplication.dataManager.getDataObjectModelById(null, Handsets.class, "handsets.xml"));
		int deviceWidth = Utility.getDeviceScreenWidth(callingActivity);
		int deviceHeight = Utility.getDeviceScreenHeight(callingActivity);
		if(handsetsXML != null) {
			if(handsetsXML.getHandset() != null) {
				for(Handset handset : handsetsXML.getHandset()) {
					float screenWidth = handset.getScreenWidth().floatValue();
					float screenHeight = handset.getScreenHeight().floatValue();
					if(deviceWidth >= screenWidth && deviceHeight >= screenHeight && !handset.getHandsetType().contains("iPad") && !handset.getHandsetType().contains("iPod") && !handset.getHandsetType().contains("iPhone")) {
						Synchronize.matchingHandsets.put(handset.getId().longValue(),handset.getName());
					}
				}
			}
		}
	}

	private boolean authenticate()  {
		boolean authenticationSuccess=false;
		Settings settings=(Settings)GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
		if(settings!=null){
			// From InitApplication the constructor's credentials are used; otherwise they come
			// from settings.xml, and if decryption throws, the stored password is sent unchanged.
			if(!callId.equalsIgnoreCase(InitApplication.class.getName())){
				userName=settings.getUsername();
				password=settings.getPassword();
				if(password!=null){
					DESCrypter crypter=new DESCrypter();
					crypter.setPublicKey("CHANGEME");
					try{
						password = crypter.decrypt(password);
					}catch(Exception ex){}
				}
			}
			URLConnector connector = new URLConnector(Utility.getServerUrl(settings.getHostname(),"https://")+"/login/applogin",null,true);
			connector.addHeader("Content-Type", "application/x-www-form-urlencoded");
			connector.addParam("Email", userName);
			connector.addParam("Password", password);

			byte[] responseBytes=null;

			try {
				
				responseBytes = connector.executeUrl(URLConnector.RequestMethod.POST);
  
			} catch (Exception exception) {
				
				// A "Manager shutdown" message also marks the session as disconnected; in every
				// case this text is then replaced below, because responseBytes stays null.
				if(exception.getMessage()!= null && exception.getMessage().contains("Manager shutdown"))
					Synchronize.sessionDisconnected = true;
					 
				errorMessage="Unknown Host: Not able to connect";
				exception.printStackTrace();
			}
			String responseString= null;
			if(responseBytes!=null){
				responseString=new String(responseBytes);
				// Any listed error marker or a leading "Error" counts as bad credentials, a body
				// starting with "Exception" becomes the error message, and anything else is
				// accepted.
				if(!responseString.contains("ERROR:[600]") && !responseString.contains("ERROR:[603] Handset is not available") &&!responseString.startsWith("Error") && 
					!responseString.contains("ERROR:[601] User is not logged in.") && !responseString.contains("wrong password")){
					if(responseString.startsWith("Exception")){
						errorMessage=responseString;
						authenticationSuccess= false;
					}else{
						authenticationSuccess= true;
					}
				}else{
					errorMessage ="Incorrect username and/or password";
					authenticationSuccess= false;
				}
			}else{

				errorMessage="Unknown Host: Unable to connect";
				authenticationSuccess= false;
			}
			if(authenticationSuccess){
				StringTokenizer strToken;
				try {
					// The token is the last "="-separated piece, cut at its first CRLF:
					// "token=abc123\r\n" gives "abc123".
					strToken = new StringTokenizer(responseString, "=");
					while(strToken.hasMoreTokens()){
						Synchronize.sessionToken= strToken.nextToken();
						if(Synchronize.sessionToken.contains("\r\n")){
							Synchronize.sessionToken = Synchronize.sessionToken.substring(0,Synchronize.sessionToken.indexOf("\r\n"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(Synchronize.sessionToken!=null){
					Synchronize.auth = Synchronize.sessionToken;
					// A token equal to the configured session-error or wrong-password text still
					// counts as failure, which sends the credentials on to authnGmail.
					if(Synchronize.sessionToken.equalsIgnoreCase(ResourceStrings.getSessionTokenErrorMessage()) || Synchronize.sessionToken.equalsIgnoreCase(ResourceStrings.getSessionTokenWrongPassword())){
						authenticationSuccess = false;
					}else{
						authenticationSuccess = true;
					}
				}
				if(!authenticationSuccess){
					authenticationSuccess = authnGmail(userName, password);
				}
			}else{
				//authenticate with gmail
				authenticationSuccess = authnGmail(userName, password);
			}	
		}
		return authenticationSuccess;
	}

	/**
	 * Posts the credentials to the Gmail auth host and parses its key=value lines into
	 * gmailAuthKeys. The Auth and SID values go into Synchronize, and Auth is then passed to the
	 * host's /_ah/login. Success means that GET returned a body without "HTTP 404".
	 */
	private boolean authnGmail(String userName,String password){
		boolean authenticationSuccess = false;
		URLConnector connector = new URLConnector("https://"+ResourceStrings.getGmailAuthHost(),null,true);
		connector.addHeader("Content-Type", "application/x-www-form-urlencoded");
		connector.addParam("Email", userName);
		connector.addParam("Passwd", password);
		connector.addParam("accountType", "HOSTED_OR_GOOGLE");
		connector.addParam("source", "iruleathome");
		connector.addParam("service", "ah");
		byte[] authBytes=null;
		try{
			authBytes = connector.executeUrl(URLConnector.RequestMethod.POST);
		}catch(Exception authEx){
			authEx.printStackTrace();
			return authenticationSuccess;
		}
		String authKeyStr = null;
		if(authBytes == null){
			errorMessage="Gmail Authentication Problem";
		}else{
			authKeyStr = new String(authBytes);
			try{
				StringTokenizer strToken = new StringTokenizer(authKeyStr,"\n");
				while(strToken.hasMoreTokens()){
					String authKey = strToken.nextToken();
					StringTokenizer strToken1 = new StringTokenizer(authKey,"=");
					while(strToken1.hasMoreTokens()){
						String key=strToken1.nextToken();
						// Each line must split into an even number of pieces; "a=b=c" throws on
						// the missing fourth piece, and the catch returns false.
						String value=strToken1.nextToken();
						gmailAuthKeys.put(key, value);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
				return authenticationSuccess;
			}
			Synchronize.auth = gmailAuthKeys.get("Auth");
			Synchronize.sessionToken = gmailAuthKeys.get("SID");
			RestApi restAPI = new RestApi(Utility.getServerUrl(ResourceStrings.getHostName(),"https://")+"/_ah/login?continue=http://"+ResourceStrings.getHostName()+"/&auth="+Synchronize.auth,null,false);
			byte[] responseBytes=null;
			try{
				responseBytes = restAPI.executeUrl(RestApi.RequestMethod.GET);
				if(responseBytes == null){
					return authenticationSuccess;
				}
			}catch(Exception restEx){
				restEx.printStackTrace();
				return authenticationSuccess;
			}

			String responseString= null;
			responseString=new String(responseBytes);
			// The body can't be null here, so the result rests only on the "HTTP 404" text.
			authenticationSuccess = responseString!=null && !responseString.contains("HTTP 404") ?true:false;
		}
		return authenticationSuccess;
	}
	
	/**
	 * Sends a GET over http to the configured host with the common request parameters and writes
	 * the raw body through dataManager under fileName. Every failure sets the same "Failed to
	 * Fetch Handsets" message, whatever dataModelClass is.
	 */
	private boolean fetchFromRest(String filter,String rest, Class<?> dataModelClass, String fileName,String objectId){
		Object settingsObject=GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
		boolean isSuccess=true;
		if(settingsObject!=null){
			Settings settings = (Settings)settingsObject;
			URLConnector connector = new URLConnector(Utility.getServerUrl(settings.getHostname(),"http://")+"/"+rest,null,false);
			// At most one of handset, panel or device is added, matched against filter ignoring
			// case, and only with a non-null objectId.
			if(filter.equalsIgnoreCase("handset") && objectId!=null)
				connector.addParam("handset", objectId);
			else if(filter.equalsIgnoreCase("panel") && objectId!=null)
				connector.addParam("panel", objectId);
			else if(filter.equalsIgnoreCase("device") && objectId!=null)
				connector.addParam("device", objectId);
			Map<String,String> param = Utility.requestParams(applicationContext);
			Iterator iterator = param.keySet().iterator();
			while(iterator.hasNext()){
				String key=(String)iterator.next();
				connector.addParam(key, param.get(key));
			}

			byte[] responseBytes;
			try{
				responseBytes = connector.executeUrl(URLConnector.RequestMethod.GET);
			}catch(Exception ex){
				ex.printStackTrace();
				errorMessage="Failed to Fetch Handsets";
				return false;
			}
			if(responseBytes == null){
				errorMessage="Failed to Fetch Handsets";
				return false;
			}
			String handsetsString=new String(responseBytes);
			// These error markers mean nothing is written, so any earlier handsets.xml stays in
			// place.
			if(handsetsString.contains("ERROR:[600]") || handsetsString.contains("ERROR:[603] Handset is not available") ||
					handsetsString.contains("ERROR:[601] User is not logged in.")){
				errorMessage="Failed to Fetch Handsets";
				isSuccess= false;
			}else{
				//write the values to file
				objectId=objectId==Synchronize.currentHandsetId?null:objectId;
				GlobalApplication.dataManager.writeDataObjectModelById(objectId, dataModelClass, fileName, responseBytes, true);
			}
		}else{
			errorMessage="Failed to Fetch Handsets";
			isSuccess= false;
		}
		return isSuccess;
	}
}
