/*
 * Gives read and write access to an element's label text and its styling (alignment, font, weight,
 * size, colour); the label text itself can only be read through this interface.
 */
package com.lanrozo.data.panel;

public interface HasLabel {
	// label
	public boolean hasLabel();
	public String getLabelText();
	public String getTextAlignment();
	public String getTextVerticalAlignment();
	public String getFont();
	public boolean isBold();
	public int getFontSize();
	public String getTextColor();
		
	public void setTextAlignment(String align);
	public void setTextVerticalAlignment(String align);
	public void setFont(String font);
	public void setBold(boolean bold);
	public void setFontSize(int size);
	public void setTextColor(String color);
}
