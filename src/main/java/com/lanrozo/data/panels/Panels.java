/*
 * Serves as the root of a panels XML document, with Panel entries written inline and no wrapper
 * element. Its category id is null, so DataManager caches it under the bare class name. A visitor
 * sees this container first and then each panel.
 */
package com.lanrozo.data.panels;

import com.lanrozo.datamanager.DataObjectModel;
import com.lanrozo.utils.Visitable;
import com.lanrozo.utils.Visitor;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Panels")
public class Panels implements DataObjectModel, Visitable<Visitor<Object>> {

    @ElementList(entry = "Panel", inline = true, required = false)
    protected List<Panel> panels;

    /**
     * When the XML has no Panel entries, an immutable empty list is returned, so callers can
     * iterate without a null check.
     */
    public List<Panel> getPanel() {
        return panels != null ? this.panels : Collections.<Panel>emptyList();
    }

    @Override
    public String getCategoryId() {
        return null;
    }

    @Override
    public String getCategoryName() {
        return null;
    }

    @Override
    public boolean isHome() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    /**
     * Visits the container before its panels, in list order.
     */
    @Override
    public void accept(Visitor<Object> visitor) {
        visitor.visit(this);
        for (Panel p : getPanel()) {
            p.accept(visitor);
        }
    }
}
