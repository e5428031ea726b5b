/*
 * One access-control entry that Gson decodes and re-encodes. Only its confirmed flag can be
 * changed, so the updated list can be sent back.
 */
package com.lanrozo.oauth.honeywell;

public class DeviceAccess {
	private Long deviceId;
	private Long applicationId;
	private Boolean accessConfirmed;

	public Long getDeviceId() {
		return deviceId;
	}

	public Boolean getAccessConfirmed() {
		return accessConfirmed;
	}

	public Long getApplicationId() {
		return applicationId;
	}

	public void setAccessConfirmed(boolean accessConfirmed) {
		this.accessConfirmed = accessConfirmed;
	}

}
