package com.lanrozo.data.metadata;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * How a device is reached over IP. Every attribute is optional: the port reads as 0 and wol as
 * false when absent, the strings as null.
 */
@Root(name = "IPMetaData")
public class IPMetaData {

	@Attribute(name = "port", required = false)
	protected int port;
	@Attribute(name = "protocol", required = false)
	protected String protocol;
	@Attribute(name = "wol", required = false)
	protected boolean wol;
	@Attribute(name = "auth", required = false)
	protected String auth;
	@Attribute(name = "username", required = false)
	protected String username;
	@Attribute(name = "password", required = false)
	protected String password;
	@Attribute(name = "ipAddress", required = false)
	protected String ipAddress;

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}

	public boolean isWol() {
		return wol;
	}

	public String getAuth() {
		return auth;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getIpAddress() {
		return ipAddress;
	}
}
