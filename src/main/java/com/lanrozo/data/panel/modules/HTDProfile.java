/*
 * Holds one HTD profile as an XML element with an optional profile child, exposed through a plain
 * getter and setter.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.panel.BaseElement;

import org.simpleframework.xml.Element;

@Element(name = HTDProfile.HTD_PROFILE)
public class HTDProfile extends BaseElement {

    public static final String HTD_PROFILE = "HTDProfile";
    public static final String HTD_PROFILE_KEY = "settings";
    public static final String PROFILE = "profile";

    /**
     * With required set to false, an element lacking a profile child still deserializes and leaves
     * this field null.
     */
    @Element(name = PROFILE, required = false)
    protected String profile;

    public String getProfile(){
        return profile;
    }

    public void setProfile(String profile){
        this.profile = profile;
    }
}
