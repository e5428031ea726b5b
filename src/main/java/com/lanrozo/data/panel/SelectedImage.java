package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Represents a selected button image instance.
 *******************************************************************************
 *
 */
@Element(name = SelectedImage.SELECTED_IMAGE)
public class SelectedImage extends DefaultImage {
	/**
	 * Enumeration for the selected image's "deselected" tag.
	 */
	public static final String SELECTED_IMAGE_DESELECTED_TAG = "deselectedTag";
	/**
	 * Enumeration for the selected image's "selected" tag.
	 */
	public static final String SELECTED_IMAGE_SELECTED_TAG = "selectedTag";
	/**
	 * The nodes name value, determines which Element node
	 */
	public static final String SELECTED_IMAGE = "SelectedImage";
	/**
	 * Value indicating the "deselected" tag name.
	 */
	@Attribute(name = SELECTED_IMAGE_DESELECTED_TAG, required = false)
	protected String deselectedTag;
	/**
	 * Value indicating the "selected" tag name.
	 */
	@Attribute(name = SELECTED_IMAGE_SELECTED_TAG, required = false)
	protected String selectedTag;

	/**
	 * Gets the selected tag.
	 *
	 * @return selectedTag tag name.
	 */
	public String getSelectedTag() {
		return selectedTag;
	}

	/**
	 * Sets the selected tag.
	 *
	 * @param tag Value for "selected" tag.
	 */
	public void setSelectedTag(final String tag) {
		selectedTag = tag;
	}

	/**
	 * Gets the deselected tag.
	 *
	 * @return deselectedTag Value of "deselected" tag.
	 */
	public String getDeselectedTag() {
		return deselectedTag;
	}

	/**
	 * Sets the deselected tag.
	 *
	 * @param tag tag value for "deselected".
	 */
	public void setDeselectedTag(final String tag) {
		deselectedTag = tag;
	}

	/**
	 * A binding matches when its value equals var, ignoring case. The new value is stored as-is,
	 * with no parsing. Own tags are reported before the ones changed by the base class.
	 */
	@Override
	public List<String> setVariable(String var, String value) {
		List<String> alterations = new ArrayList<>();
		for(Variable variable : getVariables()) {
			String variableName = variable.getName();
			if (variable.getValue().equalsIgnoreCase(var)) {
				if(variableName.equals(SELECTED_IMAGE_SELECTED_TAG)) {
					setSelectedTag(value);
					alterations.add(variableName);
				} else if(variableName.equals(SELECTED_IMAGE_DESELECTED_TAG)) {
					setDeselectedTag(value);
					alterations.add(variableName);
				}
			}
		}
		
		alterations.addAll(super.setVariable(var, value));
		return alterations;
	}
}
