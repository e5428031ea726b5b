/*
 * Holds the handset's settings as one object that Simple XML reads from and writes to attributes
 * of the Settings element, each named after its field. Every attribute is optional, so a file
 * missing one still loads and that field keeps its Java default: null for text, false for the
 * flags, 0 for the handset id. Other code gets the instance from the DataManager under
 * settings.xml, as Api does, and reads or changes it through the accessors. The DataObjectModel
 * methods give it no category and mark it neither home nor hidden.
 */
package com.lanrozo.settings;

import com.lanrozo.datamanager.DataObjectModel;
import com.lanrozo.utils.ResourceStrings;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The handset's own settings, kept in settings.xml: the account, the panel-screen options, the
 * synchronised handset and the paired relay box.
 */
@Root(name = "Settings")
public class Settings implements DataObjectModel {

	@Attribute(required = false)
	private String username;

	/**
	 * DES text, see SettingsPage.saveSettings.
	 */
	@Attribute(required = false)
	private String password;

	@Attribute(required = false)
	private String pin;

	@Attribute(required = false)
	private String loginMethod;

	@Attribute(required = false)
	private String licenseType;

	/**
	 * Panel server host; when absent the build's host is used.
	 */
	@Attribute(required = false)
	private String hostname;

	/**
	 * Server name the last sync was made against.
	 */
	@Attribute(required = false)
	public String server;

	@Attribute(required = false)
	private String version;

	/**
	 * Stays 0 until setCurrentHandsetId is called or the attribute is read, since a long attribute
	 * cannot be absent as null.
	 */
	@Attribute(required = false)
	private long currentHandsetId;

	@Attribute(required = false)
	private boolean syncStatus;

	@Attribute(required = false)
	private boolean vibrate;

	@Attribute(required = false)
	private boolean makeSound;

	@Attribute(required = false)
	private boolean idleTimerDisable;

	@Attribute(required = false)
	private boolean dimScreen;

	@Attribute(required = false)
	private boolean parentalLock;

	@Attribute(required = false)
	private boolean actionbarShowHideLongTap;

	@Attribute(required = false)
	private boolean disableAutoDiscovery;

	@Attribute(required = false)
	private boolean pinNavigator;

	@Attribute(required = false)
	private boolean fullScreenMode;

	/**
	 * Last known hardware lock: Api.isHardwareLock returns this value when the server gives no
	 * answer, or an answer other than true or false.
	 */
	@Attribute(required = false)
	private boolean hardwareLock;

	@Attribute(required = false)
	private boolean hideGatewayStatusIcon;

	/**
	 * UUID of the paired relay box.
	 */
	@Attribute(required = false)
	private String pairedBox;

	@Attribute(required = false)
	private String boxConfigUrl;

	/**
	 * Left empty so the serializer can create the object before filling in the attributes found in
	 * the file; until then every field holds its default.
	 */
	public Settings() {
	}

	/**
	 * Returning null keeps this model's DataManager cache key as the bare class name.
	 */
	@Override
	public String getCategoryId() {
		return null;
	}

	/**
	 * No category name either, matching the null category id.
	 */
	@Override
	public String getCategoryName() {
		return null;
	}

	/**
	 * Constant false: the settings are neither the home page nor hidden, whatever the file holds.
	 */
	@Override
	public boolean isHome() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		// Returns the stored cipher text as is; decrypting it with DESCrypter is up to the caller.
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getLoginMethod() {
		return loginMethod;
	}

	public void setLoginMethod(String loginMethod) {
		this.loginMethod = loginMethod;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public String getHostname() {
		// An empty hostname counts as absent too, so both null and "" give
		// ResourceStrings.getHostName(); Api.getRestUrl builds the panel server's URL from this
		// value.
		return (hostname == null || hostname.length() == 0) ? ResourceStrings.getHostName() : hostname;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCurrentHandsetId(long currentHandsetId) {
		this.currentHandsetId = currentHandsetId;
	}

	public boolean getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(boolean syncStatus) {
		this.syncStatus = syncStatus;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isMakeSound() {
		return makeSound;
	}

	public void setMakeSound(boolean makeSound) {
		this.makeSound = makeSound;
	}

	public boolean isIdleTimerDisable() {
		return idleTimerDisable;
	}

	public void setIdleTimerDisable(boolean idleTimerDisable) {
		this.idleTimerDisable = idleTimerDisable;
	}

	public boolean isDimScreen() {
		return dimScreen;
	}

	public void setDimScreen(boolean dimScreen) {
		this.dimScreen = dimScreen;
	}

	public boolean isParentalLock() {
		return parentalLock;
	}

	public void setParentalLock(boolean parentalLock) {
		this.parentalLock = parentalLock;
	}

	public boolean isActionbarShowHideLongTap() {
		return actionbarShowHideLongTap;
	}

	public void setActionbarShowHideLongTap(boolean actionbarShowHideLongTap) {
		this.actionbarShowHideLongTap = actionbarShowHideLongTap;
	}

	public boolean isDisableAutoDiscovery() {
		return disableAutoDiscovery;
	}

	public void setDisableAutoDiscovery(boolean disableAutoDiscovery) {
		this.disableAutoDiscovery = disableAutoDiscovery;
	}

	public boolean isPinNavigator() {
		return pinNavigator;
	}

	public void setPinNavigator(boolean pinNavigator) {
		this.pinNavigator = pinNavigator;
	}

	public boolean isFullScreenMode() {
		return fullScreenMode;
	}

	public void setFullScreenMode(boolean fullScreenMode) {
		this.fullScreenMode = fullScreenMode;
	}

	public boolean isHardwareLock() {
		return hardwareLock;
	}

	public void setHardwareLock(boolean hardwareLock) {
		this.hardwareLock = hardwareLock;
	}

	/**
	 * Reads the hideGatewayStatusIcon attribute; true means the icon is hidden, and a file without
	 * the attribute leaves it shown.
	 */
	public boolean isGatewayStatusIconHidden() {
		return hideGatewayStatusIcon;
	}

	public void setHideGatewayStatusIcon(boolean hideGatewayStatusIcon) {
		this.hideGatewayStatusIcon = hideGatewayStatusIcon;
	}

	/**
	 * Null until a box is paired or read from the file.
	 */
	public String getPairedBox() {
		return pairedBox;
	}

	public void setPairedBox(String pairedBox) {
		this.pairedBox = pairedBox;
	}

	public String getBoxConfigUrl() {
		return boxConfigUrl;
	}

	public void setBoxConfigUrl(String boxConfigUrl) {
		this.boxConfigUrl = boxConfigUrl;
	}
}
