/*
 * Holds the list of pages read from XML and offers lookups across them: all elements of a given
 * class, and the index of the home page.
 */
package com.lanrozo.data.panel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class Pages {

    @Attribute(name = "lastPage", required = false)
    protected Integer lastPage;

    @ElementList(entry = "Page", required = false, inline = true)
    protected List<Page> page;

    public List<Page> getPage() {
        return page == null ? Collections.emptyList() : page;
    }

    public Integer getLastPage() {
        return lastPage;
    }

    public void setLastPage(Integer lastPage) {
        this.lastPage = lastPage;
    }

    public Collection<PageElement> getPageElements(final Class<? extends PageElement> klass) {
        List<PageElement> elements = new ArrayList<PageElement>();

        for (Page page : getPage()) {
            for (PageElement element : page.getPageElements()) {
                // isInstance also matches subclasses, and results keep page order, then element
                // order within each page.
                if (klass.isInstance(element)) {
                    elements.add(element);
                }
            }
        }

        return elements;
    }

    /**
     * Returns the index of the first page flagged as home. With pages [A, B(home), C(home)] it
     * returns 1; with no home page or no pages it returns 0, the same as when the first page is
     * home.
     */
    public int getHomePageIndex() {
        int pageIndex = 0;

        for (Page page : getPage()) {
            if (page.getIsHome()) {
                return pageIndex;
            }

            pageIndex++;
        }

        return 0;
    }
}
