/*
 * Describes a wake-on-LAN action read from XML with a required MAC address. getCommandInformation
 * turns it into a CommandInformation flagged as wake-on-LAN that carries the address, and
 * setVariable lets matching variable bindings replace the address before delegating to the parent.
 */
package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@SuppressWarnings("serial")
@Element(name = "WakeOnLan")
public class WakeOnLan extends BaseElement implements Executable {

	public static final String WOL_MAC_ADDRESS = "macAddress";
	
	@Attribute(name = WOL_MAC_ADDRESS, required = true)
	protected String macAddress;
	
	@Override
	public CommandInformation getCommandInformation() {
		// A new object each call, so callers may change it without affecting this element.
		CommandInformation cInfo = new CommandInformation();
		cInfo.setWakeOnLan(true);
		cInfo.setMacAddress(macAddress);
		return cInfo;
	}
	
	@Override
	public boolean canToggle() {
		return true;
	}
	
	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	@Override
	public List<String> setVariable(String variableName, String variableValue) {
		List<String> variablesSet = new ArrayList<>();
		
		for (Variable variable : getVariables()) {
			String varName = variable.getName();
			// Matches a binding by its value against the requested name, ignoring case; only a
			// binding named macAddress changes anything here.
			if (variable.getValue().equalsIgnoreCase(variableName)) {
				if (varName.equals(WOL_MAC_ADDRESS)) {
					setMacAddress(variableValue);
					variablesSet.add(varName);
				}
			}
		}
		
		variablesSet.addAll(super.setVariable(variableName, variableValue));
		return variablesSet;
	}
}
