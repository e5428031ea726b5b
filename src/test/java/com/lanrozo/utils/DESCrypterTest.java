/*
 * Runs the settings save and load round trip through SettingsPage's static fields, then decrypts
 * the stored password directly with DESCrypter to show that the file holds encrypted text under
 * that key.
 */
package com.lanrozo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.os.Environment;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The settings screen stores the login password DES-encrypted in settings.xml and reads it back
 * after a restart; the login task decrypts the stored text with the same key.
 */
@RunWith(RobolectricTestRunner.class)
public class DESCrypterTest {

	@Test
	public void storedPasswordIsEncryptedAndReadBackAfterRestart() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Fresh file and data managers are used on mounted storage, so saveSettings and
		// loadSettings work on the same settings.xml.
		GlobalApplication.fileManager = new FileManager();
		GlobalApplication.dataManager = new DataManager(GlobalApplication.fileManager);
		SettingsPage.loadSettings();
		SettingsPage.USERNAME = "user@example.org";
		SettingsPage.PASSWORD = "sécret 42";
		SettingsPage.saveSettings();
		// The raw file must not contain part of the plain password, so the password was written in
		// encrypted form.
		assertFalse(GlobalApplication.fileManager.getFileStreamasString("settings.xml", "xml").contains("cret"));

		// Restart: nothing cached, nothing in the screen's fields.
		GlobalApplication.dataManager = new DataManager(GlobalApplication.fileManager);
		// A new DataManager and a null password field make the asserted values come from the file,
		// not from what the saving step left in memory.
		SettingsPage.PASSWORD = null;
		SettingsPage.loadSettings();
		assertEquals("sécret 42", SettingsPage.PASSWORD);
		assertEquals("user@example.org", SettingsPage.USERNAME);

		// The stored object's password is the encrypted text; decrypting it with the key set below
		// gives the plain password back.
		Settings settings = (Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
		assertNotEquals("sécret 42", settings.getPassword());
		DESCrypter crypter = new DESCrypter();
		crypter.setPublicKey("CHANGEME");
		assertEquals("sécret 42", crypter.decrypt(settings.getPassword()));
	}
}
