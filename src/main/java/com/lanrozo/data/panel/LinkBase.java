package com.lanrozo.data.panel;

import java.util.List;

/**
 * Base interface representing relevant properties of a link. These properties
 * can be present in a "Link" or "LinkAction" element.
 */
public interface LinkBase {

    /**
     * LINK_PAGE_NAME defines a page name for a given link.
     */
    String LINK_PAGE_NAME = "pageName";

    /**
     * LINK_PAGE_NUMBER defines a page number for a given link.
     */
    String LINK_PAGE_NUMBER = "pageNumber";

    /**
     * LINK_PAGE_TYPE defines a page type for a given link.
     */
    String LINK_PAGE_TYPE = "pageType";

    /**
     * LINK_PANEL_NAME defines a panel name for a given link.
     */
    String LINK_PANEL_NAME = "panelName";

    /**
     * Retrieves the LinkBase's pageName. Required for the LinkBase interface.
     * @return The LinkBase's pageName.
     */
    String getPageName();

    /**
     * Retrieves the LinkBase's pageNumber. Required for the LinkBase interface.
     * @return The LinkBase's pageNumber.
     */
    int getPageNumber();

    /**
     * Retrieves the LinkBase's pageType. Required for the LinkBase interface.
     * @return The LinkBase's pageType.
     */
    String getPageType();

    /**
     * Retrieves the LinkBase's panelName. Required for the LinkBase interface.
     * @return The LinkBase's panelName.
     */
    String getPanelName();

    /**
     * Retrieves the LinkBase's variable list. Required for the LinkBase interface.
     * @return The LinkBases's variables list.
     */
    List<Variable> getVariables();

    /**
     * Sets the LinkBase's pageName. Required for the LinkBase interface.
     * @param pageName The desired pageName value.
     */
    void setPageName(String pageName);

    /**
     * Sets the LinkBase's pageNumber. Required for the LinkBase interface.
     * @param pageNumber The desired pageNumber value.
     */
    void setPageNumber(int pageNumber);

    /**
     * Sets the LinkBase's pageType. Required for the LinkBase interface.
     * @param pageType The desired pageType value.
     */
    void setPageType(String pageType);

    /**
     * Sets the LinkBase's panelName. Required for the LinkBase interface.
     * @param panelName The desired panelName value.
     */
    void setPanelName(String panelName);

    /**
     * Sets the LinkBase's resolvedPageNumber. Required for the LinkBase interface.
     * @param resolvedPageNumber The desired resolvedPageNumber value.
     */
    void setResolvedPageNumber(int resolvedPageNumber);

}
