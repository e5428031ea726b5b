package com.lanrozo.data.handsets;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Handset entry. Its five attributes without defaults must all be present in the XML.
 */
@Element(name = "Handset")
public class Handset {
	
    /**
     * Reading fails if handsetType, id, name, screenHeight or screenWidth is missing.
     */
    @Attribute(name = "handsetType", required = true)
    protected String handsetType;
    @Attribute(name = "id", required = true)
    protected Long id;
    @Attribute(name = "name", required = true)
    protected String name;
    /**
     * Boxed, so callers unboxing these values get an exception if they were never set in code.
     */
    @Attribute(name = "screenHeight", required = true)
    protected Integer screenHeight;
    @Attribute(name = "screenWidth", required = true)
    protected Integer screenWidth;
    /**
     * Optional primitive flags. When the attribute is absent they stay false.
     */
    @Attribute(name = "pinNavigator", required = false)
    protected boolean pinNavigator;
    /**
     * Like pinNavigator, this defaults to false when absent from the XML.
     */
    @Attribute(name = "fullScreenMode", required = false)
    protected boolean fullScreenMode;

    /**
     * Gets the value of the handsetType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHandsetType() {
        return handsetType;
    }

    /**
     * Sets the value of the handsetType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHandsetType(String value) {
        this.handsetType = value;
    }

    /**
     * This is the id for the handset.
     * 
     * @return Long
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setId(Long value) {
        this.id = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the screenHeight property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getScreenHeight() {
        return screenHeight;
    }

    /**
     * Sets the value of the screenHeight property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setScreenHeight(Integer value) {
        this.screenHeight = value;
    }

    /**
     * Gets the value of the screenWidth property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getScreenWidth() {
        return screenWidth;
    }

    /**
     * Sets the value of the screenWidth property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setScreenWidth(Integer value) {
        this.screenWidth = value;
    }
    
    /**
     * Specifies whether or not the navigator pin should be displayed.  Use this
     * only for handsets that can display a pin in the button.  Some can not.
     */
    public boolean isPinNavigator() {
    	return pinNavigator;
    }
    
    /**
     * Stored as given. It is written back as the pinNavigator attribute on save.
     */
    public void setPinNavigator(boolean val) {
    	this.pinNavigator = val;
    }

    /**
     * Pins the window to be full screen mode
     */
    public boolean isFullScreenMode() {
    	return fullScreenMode;
    }
    
    /**
     * Stored as given. It is written back as the fullScreenMode attribute on save.
     */
    public void setFullScreenMode(boolean val) {
    	this.fullScreenMode = val;
    }
}
