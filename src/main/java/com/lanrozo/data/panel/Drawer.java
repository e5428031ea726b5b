/*
 * Describes a drawer that shows one page of a named panel, with its position, pin, open-at-start
 * and percentage settings kept as XML attributes. setVariable replaces the attribute values that
 * match a variable name, converting the text to int, boolean or double as each field needs. A page
 * name is not stored. Instead it is turned into a zero-based page index by looking up the panel in
 * the application's panel map and scanning its portrait or landscape page list.
 */
package com.lanrozo.data.panel;

import com.lanrozo.GlobalApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "Drawer")
public class Drawer extends PageElement {
    public static final String DRAWER = "Drawer";
    public static final String DRAWER_PANEL_NAME = "panelName";
    public static final String DRAWER_PAGE_NUMBER = "pageNumber";
    /**
     * No field uses this name; it is only recognised in setVariable, where a page name is resolved
     * into a page number.
     */
    public static final String DRAWER_PAGE_NAME = "pageName";
    public static final String DRAWER_PAGE_TYPE = "pageType";
    public static final String DRAWER_POSITION = "position";
    public static final String DRAWER_PINNED = "pinned";
    public static final String DRAWER_INITIALLY_OPEN = "initiallyOpen";
    public static final String DRAWER_PERCENTAGE = "percentage";

    @Attribute(name = DRAWER_PANEL_NAME, required = true)
    protected String panelName;

    /**
     * Stored as a boxed Integer; getPageNumber unboxes it to an int.
     */
    @Attribute(name = DRAWER_PAGE_NUMBER, required = true)
    protected Integer pageNumber;

    /**
     * Compared exactly with "Portrait" in setVariable to choose which page list a page name is
     * searched in; any other value uses the landscape pages.
     */
    @Attribute(name = DRAWER_PAGE_TYPE, required = true)
    protected String pageType;

    @Attribute(name = DRAWER_POSITION, required = true)
    protected String position;

    @Attribute(name = DRAWER_PINNED, required = true)
    protected boolean pinned;

    @Attribute(name = DRAWER_INITIALLY_OPEN, required = true)
    protected boolean initiallyOpen;

    @Attribute(name = DRAWER_PERCENTAGE, required = true)
    protected double percentage;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPanelName() {
        return panelName;
    }

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean getPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean getInitiallyOpen() {
        return initiallyOpen;
    }

    public void setInitiallyOpen(boolean initiallyOpen) {
        this.initiallyOpen = initiallyOpen;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    @Override
    public List<String> setVariable(String findVal, String replaceWithVal) {
        List<String> usedVars = new ArrayList<String>();

        // Variables are handled in list order, so a page-name lookup sees substituted panelName
        // and pageType values only if their variables come earlier in the list.
        List<Variable> variables = getVariables();
        for (Variable variable : variables) {
            String attrName = variable.getName();
            String attrValue = variable.getValue();
            if (attrValue.equalsIgnoreCase(findVal)) {
                if (attrName.equals(DRAWER_PANEL_NAME)) {
                    setPanelName(replaceWithVal);
                    usedVars.add(attrName);

                } else if (attrName.equals(DRAWER_PAGE_NAME)) {
                    // Stays -1 unless a page is found, including when no panel has the drawer's
                    // panel name.
                    int pageNumber = -1;
                    // Several panels may share a name; the search moves on to the next panel until
                    // a page matches.
                    for (Map.Entry<Long, Panel> entry : GlobalApplication.getPanels().entrySet()) {
                        Panel panel = entry.getValue();
                        if (panel != null) {
                            if (panel.getName().equals(getPanelName())) {
                                // Uses a case-sensitive equals on the current pageType, so
                                // "portrait" in lowercase falls through to the landscape list.
                                if (getPageType().equals("Portrait")) {
                                    List<Page> pages = panel.getPortraitPages().getPage();
                                    pageNumber = findPageNumber(pages, replaceWithVal);
                                    if (pageNumber >= 0) {
                                        break;
                                    }
                                } else {
                                    List<Page> pages = panel.getLandscapePages().getPage();
                                    pageNumber = findPageNumber(pages, replaceWithVal);
                                    if (pageNumber >= 0) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Falls back to the first page, index 0, when the name is not found. Example:
                    // with pages Home, Lights and Media, the value Lights gives 1 and Garage gives
                    // 0.
                    if (pageNumber < 0) {
                        pageNumber = 0;
                    }
                    setPageNumber(pageNumber);
                    usedVars.add(attrName);

                } else if (attrName.equals(DRAWER_PAGE_NUMBER)) {
                    // Integer.parseInt throws on text that is not an integer, such as "2.0", which
                    // ends the rest of the substitution.
                    setPageNumber(Integer.parseInt(replaceWithVal));
                    usedVars.add(attrName);

                } else if (attrName.equals(DRAWER_PAGE_TYPE)) {
                    setPageType(replaceWithVal);
                    usedVars.add(attrName);

                } else if (attrName.equals(DRAWER_POSITION)) {
                    setPosition(replaceWithVal);
                    usedVars.add(attrName);

                } else if (attrName.equals(DRAWER_PINNED)) {
                    // Boolean.parseBoolean never throws; any text other than true, ignoring case,
                    // gives false.
                    setPinned(Boolean.parseBoolean(replaceWithVal));
                    usedVars.add(attrName);

                } else if (attrName.equals(DRAWER_INITIALLY_OPEN)) {
                    setInitiallyOpen(Boolean.parseBoolean(replaceWithVal));
                    usedVars.add(attrName);

                } else if (attrName.equals(DRAWER_PERCENTAGE)) {
                    setPercentage(Double.parseDouble(replaceWithVal));
                    usedVars.add(attrName);
                }
            }
        }

        // The parent's attributes are handled after this class's own, and their names are appended
        // to the result.
        usedVars.addAll(super.setVariable(findVal, replaceWithVal));
        return usedVars;
    }

    /**
     * Gets the page number for the searched for name.
     *
     * @param page The pages to search.
     * @param name The name of the page.
     * @return The page number found, or -1 if no page has that name.
     */
    private int findPageNumber(List<Page> page, String name) {
        // Returns the zero-based position of the first page whose name matches exactly, with case
        // counted.
        int count = 0;
        for (Page p : page) {
            if (p.getName().equals(name)) {
                return count;
            }
            count++;
        }
        return -1;
    }
}
