package com.lanrozo.utils;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.LinkBase;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Variable substitution shared by Link and LinkAction for the properties of LinkBase.
 */
public class LinkUtility {

    /**
     * Sets each link property whose Variable refers to findVal (in any case) to replaceWithVal. A
     * page name is also resolved to its index in the link's panel, by the link's page type, or -1
     * when no such page is loaded.
     *
     * @return the names of the changed properties, in a list the caller may add to
     */
    public static List<String> setVariable(LinkBase link, String findVal, String replaceWithVal) {
        List<String> usedVars = new ArrayList<String>();
        List<Variable> variables = link.getVariables();
        if (variables == null) {
            return usedVars;
        }
        for (Variable variable : variables) {
            String attrName = variable.getName();
            String attrValue = variable.getValue();
            if (attrValue == null || !attrValue.equalsIgnoreCase(findVal)) {
                continue;
            }
            if (LinkBase.LINK_PANEL_NAME.equals(attrName)) {
                link.setPanelName(replaceWithVal);
                usedVars.add(attrName);
            } else if (LinkBase.LINK_PAGE_TYPE.equals(attrName)) {
                link.setPageType(replaceWithVal);
                usedVars.add(attrName);
            } else if (LinkBase.LINK_PAGE_NUMBER.equals(attrName)) {
                link.setPageNumber(Integer.parseInt(replaceWithVal));
                usedVars.add(attrName);
            } else if (LinkBase.LINK_PAGE_NAME.equals(attrName)) {
                link.setPageName(replaceWithVal);
                link.setResolvedPageNumber(findPageNumber(link.getPanelName(), link.getPageType(), replaceWithVal));
                usedVars.add(attrName);
            }
        }
        return usedVars;
    }

    private static int findPageNumber(String panelName, String pageType, String pageName) {
        Map<Long, Panel> panels = GlobalApplication.getPanels();
        if (panels == null || panelName == null) {
            return -1;
        }
        for (Panel panel : panels.values()) {
            if (panel == null || !panelName.equals(panel.getName())) {
                continue;
            }
            List<Page> pages = "Portrait".equals(pageType) ? panel.getPortraitPages().getPage() : panel.getLandscapePages().getPage();
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getName().equals(pageName)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
