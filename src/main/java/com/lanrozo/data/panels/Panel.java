/*
 * Represents one panel read from XML by the Simple framework, with optional hidden and home
 * attributes that stay false when absent. setVariable applies incoming updates to these flags
 * through variable bindings, then passes the update to the base element and returns the names that
 * changed.
 */
package com.lanrozo.data.panels;

import com.lanrozo.data.panel.BaseElement;
import com.lanrozo.data.panel.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name="Panel")
public class Panel extends BaseElement {

    public final static String PANEL_HIDDEN = "hidden";
    public final static String PANEL_HOME = "home";

    @Attribute(name = PANEL_HIDDEN, required = false)
    protected boolean hidden;

    @Attribute(name = PANEL_HOME, required = false)
    protected boolean home;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean value) {
        this.hidden = value;
    }

    public boolean isHome() {
        return home;
    }

    public void setHome(boolean value) {
        this.home = value;
    }

    /**
     * A variable whose value equals id, ignoring case, is a binding; if its name is "hidden" or
     * "home", that flag is set from value. Boolean.parseBoolean treats any text other than "true"
     * in some case as false, so "yes" clears the flag. Names changed here come before those the
     * base class returns.
     */
    @Override
    public List<String> setVariable(String id, String value) {
        List<String> dataModelFilesStatus = new ArrayList<>();
        Iterator it = this.getVariables().iterator();
        while(it.hasNext()) {
            Variable variable = (Variable)it.next();
            String name = variable.getName();
            if(variable.getValue().equalsIgnoreCase(id)) {
                if(name.equals(PANEL_HIDDEN)) {
                    this.setHidden(Boolean.parseBoolean(value));
                    dataModelFilesStatus.add(name);
                } else if(name.equals(PANEL_HOME)) {
                    this.setHome(Boolean.parseBoolean(value));
                    dataModelFilesStatus.add(name);
                }
            }
        }

        dataModelFilesStatus.addAll(super.setVariable(id, value));
        return dataModelFilesStatus;
    }

}
