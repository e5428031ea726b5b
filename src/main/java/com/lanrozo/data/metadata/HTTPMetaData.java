package com.lanrozo.data.metadata;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * How a device is reached over HTTP. Every attribute is optional: the port reads as 0 and wol as
 * false when absent, the strings as null.
 */
@Root(name = "HTTPMetaData")
public class HTTPMetaData {

	@Attribute(name = "port", required = false)
	protected int port;
	@Attribute(name = "headers", required = false)
	protected String headers;
	@Attribute(name = "wol", required = false)
	protected boolean wol;
	@Attribute(name = "auth", required = false)
	protected String auth;
	@Attribute(name = "username", required = false)
	protected String username;
	@Attribute(name = "password", required = false)
	protected String password;
	@Attribute(name = "method", required = false)
	protected String method;
	@Attribute(name = "path", required = false)
	protected String path;

	public int getPort() {
		return port;
	}

	public String getHeaders() {
		return headers;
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

	public String getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}
}
