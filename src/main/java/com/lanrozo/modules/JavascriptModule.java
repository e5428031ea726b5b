package com.lanrozo.modules;

import android.webkit.WebView;

import com.lanrozo.view.containers.JavascriptModuleViewContainer;

import java.util.Map;

/**
 * Modules are HashMap keys in ConductorService, so their equals and hashCode decide which
 * registration is found or replaced.
 */
public interface JavascriptModule {
	public String getName();

	public String getVendor();

	public Map<String, Object> getConfig();

	public long getKey();

	/**
	 * ConductorService compares this with the moduleId string sent from the page.
	 */
	public String getModuleId();

	public void setModuleId();

        public String getModuleType();

	public String getModuleAddress();

	public String getModuleNodeId();

	public String getModuleRoot();

	public String getBackgroundColor();

	public void setBackgroundColor(String bgColor);

	public String getDeviceId();

	/**
	 * Instantiates (and returns) an appropriate view container for the module
	 * provided.
	 * 
	 * @return A container equipped to handle the types of contents in the
	 *         module
	 */

	public JavascriptModuleViewContainer createModuleViewContainer(WebView module);

}
