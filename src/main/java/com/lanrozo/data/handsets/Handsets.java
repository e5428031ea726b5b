package com.lanrozo.data.handsets;

import com.lanrozo.datamanager.DataObjectModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of handsets.xml: the handsets of the account and the licence the server reports for it,
 * e.g. "Trial" or "Not Licensed".
 */
@Root(name = "Handsets")
public class Handsets implements DataObjectModel {

    @Attribute(name = "license", required = false)
    protected String license;

    /**
     * Left null when the document has no Handset entries.
     */
    @ElementList(entry = "Handset", inline = true, required = false)
    protected List<Handset> handset;

    /**
     * Gets the live list of handsets, created on first access.
     */
    public List<Handset> getHandset() {
        if (handset == null) {
            handset = new ArrayList<Handset>();
        }
        return this.handset;
    }

    /**
     * Gets the licence type as sent by the server; null when the document has none.
     */
    public String getLicense() {
        return license;
    }

    /**
     * Handsets do not belong to any category.
     */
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
}
