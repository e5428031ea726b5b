package com.lanrozo.data.panel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Represents a single recipient (or target) object within the project file.
 *******************************************************************************
 *
 */
@Element(name = "Recipient")
public class Recipient extends BaseElement {
	/**
	 * Represents an instance of a recipient (or target) object.
	 * 
	 * @param id Identification number of the target object.
	 * @param name Name of target object.
	 */	
	public Recipient(@Attribute(name = "id", required = true) Long id,
			@Attribute(name = "name", required = true) String name) {
		// Simple XML builds a Recipient through this constructor from the required id and name
		// attributes. The fields are inherited from BaseElement.
		this.id = id;
		this.name = name;
	}
}
