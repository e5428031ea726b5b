package com.lanrozo.data.metadata;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * How a device is recognised on the network: its name is a regular expression matched against
 * the names of discovered devices.
 */
@Root(name = "DiscoveryMetaData")
public class DiscoveryMetadata {

	@Attribute(name = "name", required = false)
	protected String name;

	public String getName() {
		return name;
	}
}
