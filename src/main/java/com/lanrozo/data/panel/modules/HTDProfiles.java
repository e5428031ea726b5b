/*
 * Holds the HTD profiles stored under an HTDProfiles root element, where each entry is an inline
 * HTDProfile element. The list is created only when the first profile is added.
 */
package com.lanrozo.data.panel.modules;

import com.lanrozo.data.panel.BaseElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = HTDProfiles.HTD_PROFILES)
public class HTDProfiles extends BaseElement {

    public static final String HTD_PROFILES = "HTDProfiles";
    public static final String HTD_PROFILES_FILENAME = "HTDProfiles.xml";

    /**
     * HTD Profiles
     * Allows HTD Profiles to be manually added.
     */
    @ElementList(entry = "HTDProfile", inline = true, required = false)
    protected List<HTDProfile> htdProfiles;

    public List<HTDProfile> getProfiles(){
        // A document with no entries leaves the field null. Callers then get an immutable empty
        // list, so new profiles must go through addProfile rather than through the returned list.
        return htdProfiles != null ? htdProfiles : Collections.<HTDProfile>emptyList();
    }

    public void addProfile (HTDProfile profile){
        // Creates the list on the first add, so a freshly built object and a document without
        // entries both start with a null field.
        if(htdProfiles == null){
            htdProfiles = new ArrayList<>();
        }
        htdProfiles.add(profile);
    }
}
