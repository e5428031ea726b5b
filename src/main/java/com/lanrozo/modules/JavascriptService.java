/*
 * Contract for services that run named script actions and release their resources on destroy.
 */
package com.lanrozo.modules;

public interface JavascriptService {

	public void processAction(String action, String params, JavascriptModule module,
			ActionResponder receiveResponder);

	public void destroy();

}
