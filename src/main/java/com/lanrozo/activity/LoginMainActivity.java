/*
 * Entry screen for choosing how to sign in. onCreate hides the action bar and shows the Google or
 * legacy layout, depending on the Features.GOOGLE_LOGIN flag. Each of the four public methods that
 * take a View starts one other activity.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.lanrozo.utils.Features;

public class LoginMainActivity extends IruleActivity {

	/**
	 * LOGIN_METHOD_LEGACY is the value LoginLegacyActivity stores in SettingsPage.LOGIN_METHOD
	 * after a validated Sync.
	 */
	public static final String	LOGIN_METHOD			= "LOGIN_METHOD";
	public static final String	LOGIN_METHOD_GOOGLE		= "LOGIN_METHOD_GOOGLE";
	public static final String	LOGIN_METHOD_LEGACY		= "LOGIN_METHOD_LEGACY";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		getSupportActionBar().hide();

		// If settings are changed by user, reload will occur
		if (super.shouldReloadApp(this)) {
			return;
		}

		if (Features.GOOGLE_LOGIN) {
			setContentView(R.layout.login_main_google);
		}
		else {
			setContentView(R.layout.login_main_legacy);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the options menu empty.
		return true;
	}

	public void googleLogin(View view) {
		Intent loginActivity = new Intent(LoginMainActivity.this, LoginGoogleOAuthActivity.class);
		startActivity(loginActivity);
	}

	public void legacyLogin(View view) {
		Intent loginActivity = new Intent(LoginMainActivity.this, LoginLegacyActivity.class);
		startActivity(loginActivity);
	}
	
	public void skipLogin(View view) {
		Intent loginActivity = new Intent(LoginMainActivity.this, SettingsPage.class);
		startActivity(loginActivity);
	}

	public void revokeAccess(View view) {
		Intent loginActivity = new Intent(LoginMainActivity.this, LoginGoogleOAuthActivity.class);
		// Targets the same activity as googleLogin; only the LOGIN_ACTION extra set to
		// REVOKE_ACCESS distinguishes it.
		loginActivity.putExtra("LOGIN_ACTION", "REVOKE_ACCESS");
		startActivity(loginActivity);
	}
}
