/*
 * Keeps one ConductorService per key in a static map, creating it on first request. Only six
 * vendor type strings are accepted; any other type yields null and creates nothing.
 */
package com.lanrozo.modules;

import java.util.HashMap;
import java.util.Map;

public class ConductorFactory {

	public static Map<String, ConductorService> servicesMap;

	public static ConductorService getConductorService(GatewayServiceInterface gsi, String serviceType, String key) {

		if (servicesMap == null)
			servicesMap = new HashMap<String, ConductorService>();

		if (serviceType.equals(ConductorService.LEVITON_CONDUCTOR_SERVICE)
				|| serviceType.equals(ConductorService.VERA_CONDUCTOR_SERVICE)
				|| serviceType.equals(ConductorService.ISY_CONDUCTOR_SERVICE)
				|| serviceType.equals(ConductorService.PHILIPS_CONDUCTOR_SERVICE)
				|| serviceType.equals(ConductorService.CENTRALITE_CONDUCTOR_SERVICE)
				|| serviceType.equals(ConductorService.HONEYWELL_CONDCUTOR_SERVICE)) {
			return createService(gsi, serviceType, key);
		} else {
			return null;
		}
	}

	/**
	 * servicesMap must already exist, which getConductorService ensures; an existing entry for the
	 * key is returned unchanged, so the gateway and vendor of later calls are ignored.
	 */
	public static ConductorService createService(GatewayServiceInterface gsi, String vendor, String key) {
		ConductorService conductorService = servicesMap.get(key);
		if (conductorService == null) {
			conductorService = new ConductorService(gsi, vendor);
			servicesMap.put(key, conductorService);
		}
		return servicesMap.get(key);
	}
}
