package com.lanrozo.data.panel;

import com.lanrozo.datamanager.DataObjectModel;
import com.lanrozo.utils.Visitable;
import com.lanrozo.utils.Visitor;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Represents the collection of panels contained within a project file. The
 * panels instance contains a collection of the individual panel instances
 * defined for the project.
 *******************************************************************************
 *
 */
@Root(name = "Panels")
public class Panels implements DataObjectModel, Visitable<Visitor<Object>> {
    /**
     * Collection of panel objects grouped in a panels instance.
     */
    @ElementList(entry = "Panel", inline = true, required = false)
    protected List<Panel> panel;

    /**
     * Gets the panel.
     *
     * @return the list of panels associated with the project.
     */
    public List<Panel> getPanel() {
        // An optional inline list stays null when the file has no Panel entries, so it is created
        // on first use. The returned list is the live field.
        if (panel == null)
            panel = new ArrayList<Panel>();
        return panel;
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
	 * @see com.lanrozo.utils.Visitable#accept(com.lanrozo.utils.Visitor)
	 */
	@Override
	public void accept(final Visitor<Object> visitor) {
		// The visitor sees the collection before any of its panels.
		visitor.visit(this);
        for (Panel p : getPanel()) {
        	p.accept(visitor);
        }
	}

}
