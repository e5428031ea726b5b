package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The entrances of a panel. A page names its entrance in its entrance attribute; entrances named
 * by no page run when the panel opens.
 */
@Root(name = "Entrances")
public class Entrances {

    @ElementList(entry = AutoEnter.AUTO_ENTER, inline = true, required = false)
    protected List<AutoEnter> autoEnter;

    /**
     * Never null; a panel without entrances gives an empty list.
     */
    public List<AutoEnter> getAutoEnter() {
        if (autoEnter == null) {
            autoEnter = new ArrayList<AutoEnter>();
        }
        return autoEnter;
    }
}
