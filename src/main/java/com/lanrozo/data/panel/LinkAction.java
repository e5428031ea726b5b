package com.lanrozo.data.panel;

import com.lanrozo.operations.CommandInformation;
import com.lanrozo.utils.LinkUtility;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * The command form of a link. Unlike Link, pageNumber and pageType are optional here.
 */
@Element(name = LinkAction.LINK_ACTION)
public class LinkAction extends BaseElement implements Executable, LinkBase {

    public static final String LINK_ACTION = "LinkAction";

    /**
     * The page name
     */
    private String pageName;

    /**
     * The page number to link to
     */
    @Attribute(name = LinkBase.LINK_PAGE_NUMBER, required = false)
    private int pageNumber;

    /**
     * The type of page to link to
     */
    @Attribute(name = LinkBase.LINK_PAGE_TYPE, required = false)
    private String pageType;

    /**
     * The panel name for this link action
     */
    @Attribute(name = LinkBase.LINK_PANEL_NAME, required = true)
    private String panelName;

    /**
     * Resolved page number that corresponds to a pageName value in the LinkBase interface.
     * Not serialized; takes precedence over pageNumber when set.
     */
    private int resolvedPageNumber = -1;

    /**
     * Gets the panel name.
     * @return The panel name.
     */
    @Override
    public String getPanelName() {
        return panelName;
    }

    /**
     * Sets the panel name.
     * @param panelName The desired panel name.
     */
    @Override
    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    /**
     * Gets the page type.
     * @return The page type.
     */
    @Override
    public String getPageType() {
        return pageType;
    }

    /**
     * Sets the page type.
     * @param pageType The desired page type.
     */
    @Override
    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    @Override
    public int getPageNumber() {
        // Any resolved number of 0 or more overrides pageNumber. This differs from Link, where it
        // applies only while pageNumber is -1.
        return resolvedPageNumber >= 0 ? resolvedPageNumber : pageNumber;
    }

    @Override
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        // Clears the resolved number so an explicitly set page is not hidden by an earlier
        // resolution.
        this.resolvedPageNumber = -1;
    }

    @Override
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public void setResolvedPageNumber(int resolvedPageNumber) {
        this.resolvedPageNumber = resolvedPageNumber;
    }

    @Override
    public CommandInformation getCommandInformation() {
        CommandInformation info = new CommandInformation();
        info.setLinkAction(true);
        info.setPanelName(getPanelName());
        info.setPageType(getPageType());
        // This goes through getPageNumber, so the resolved page is what the command carries.
        info.setPageNumber(getPageNumber());

        return info;
    }

    @Override
    public boolean canToggle() {
        return false;
    }

    @Override
    public List<String> setVariable(String oldValue, String newValue) {
        // Link keys are handled by LinkUtility. The returned list is appended to, so it must be
        // modifiable.
        List<String> changed = LinkUtility.setVariable(this,
                oldValue,
                newValue);
        changed.addAll(super.setVariable(oldValue, newValue));

        return changed;
    }
}
