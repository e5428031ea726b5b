/*
 * Brings the stored gateway types in line with what the synced panels use. It loads every panel
 * listed in panels.xml, reads the "vendor" config of each module element and sets one flag per
 * vendor. It also probes the on-board IR gateway by connecting to it. Then, for each vendor group,
 * it adds the matching types if the flag is set and removes them otherwise. The HTD flag is also
 * set when the app's package name equals PackageNames.HTD. createGateway saves at once, while
 * removeGatewayType changes only the in-memory list.
 */
package com.lanrozo.operations;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.modules.ModuleElement;
import com.lanrozo.data.panels.Panel;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.OnBoardIRGateway;
import com.lanrozo.utils.PackageNames;

import java.util.Iterator;

public class GatewayTypeActivator implements PostSyncAction {

    private Panels panels;
    private Gateways gateways;

    @Override
    public void run() {
        // Each flag turns true if any module on any panel names that vendor; nothing resets it
        // during the scan.
        boolean hai = false;
        boolean nest = false;
        boolean htd = false;
        boolean kramer = false;
        boolean tcc = false;
        boolean hue = false;

        gateways = GlobalApplication.gatewayManager;
        panels = (Panels) GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, "panels.xml");

        if(GlobalApplication.getApplication().getPackageName().equals(PackageNames.HTD)){
            htd = true;
        }

        for (Panel panelXML : panels.getPanel()) {
            String filename = "panel" + panelXML.getId() + ".xml";
            // Each panel is loaded from "panel<id>.xml", e.g. id 3 gives "panel3.xml"; a panel
            // that returns null is skipped.
            com.lanrozo.data.panel.Panel panel = (com.lanrozo.data.panel.Panel) GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(panelXML.getId()),com.lanrozo.data.panel.Panel.class, filename);
            if (panel != null) {
                for (PageElement element : panel.getPageElements(ModuleElement.class)) {
                    ModuleElement module = (ModuleElement) element;
                    String vendor = (String) module.getConfig().get("vendor");
                    if (vendor != null) {
                        // HAI, Nest, HTD and KRAMER must match the whole string, ignoring case;
                        // the first branch that matches wins.
                        if ("HAI".equalsIgnoreCase(vendor)) {
                            hai = true;
                        } else if ("Nest".equalsIgnoreCase(vendor)) {
                            nest = true;
                        } else if ("HTD".equalsIgnoreCase(vendor)) {
                            htd = true;
                        } else if ("KRAMER".equalsIgnoreCase(vendor)) {
                            kramer = true;
                        } else if ("Honeywell TCC".contains(vendor)) {
                            tcc = true;
                        } else if ("Philips Hue".contains(vendor)) {
                            hue = true;
                        }
                    }
                }
            }
        }

        boolean onboardGateway = false;

        // A throwaway gateway is used only to probe. Any exception counts as not connected, and it
        // is always disconnected afterwards.
        Gateway gw = new OnBoardIRGateway("DUMMY GATEWAY");
        try {
            if (gw.connect() == ConnectionStatus.CONNECTED) {
                onboardGateway = true;
            }
        } catch (Exception e) {

        } finally {
            gw.disconnect();
        }

        if (onboardGateway) {
            createGateway("Embedded IR");
        } else {
            removeGatewayType("Embedded IR");
        }

        if (hai) {
            createGateway("HAI");
        } else {
            removeGatewayType("HAI");
        }

        if (nest) {
            createGateway("Nest");
        } else {
            removeGatewayType("Nest");
        }

        // HTD controls two types at once.
        if (htd) {
            createGateway("HTD IR");
            createGateway("HTD RS232");
        } else {
            removeGatewayType("HTD IR");
            removeGatewayType("HTD RS232");
        }

        if (kramer) {
            createGateway("Kramer Via");
        } else {
            removeGatewayType("Kramer Via");
        }

        if (tcc) {
            createGateway("Honeywell TCC");
        } else {
            removeGatewayType("Honeywell TCC");
        }

        if (hue) {
            createGateway("Philips Hue");
        } else {
            removeGatewayType("Philips Hue");
        }

    }

    /**
     * Removes every type whose name matches, ignoring case. Going through the iterator avoids a
     * ConcurrentModificationException.
     */
    private void removeGatewayType(String name) {
        Iterator<GatewayType> iter = gateways.getGatewayTypes().iterator();
        while (iter.hasNext()) {
            GatewayType gatewayType = iter.next();
            if (gatewayType.getName().equalsIgnoreCase(name)) {
                iter.remove();
            }
        }
    }

    /**
     * Adds a type only when no existing name matches, ignoring case, so repeated runs create no
     * duplicates. "Embedded IR" is given an OnBoardIRGateway, and the list is saved right after
     * the add.
     */
    private void createGateway(String name) {
        boolean added = false;

        for (GatewayType gatewayType : gateways.getGatewayTypes()) {
            if (gatewayType.getName().equalsIgnoreCase(name)) {
                added = true;
            }
        }

        if (!added) {
            GatewayType gatewayType = new GatewayType(name, false, null);
            if (name.equalsIgnoreCase("Embedded IR")) {
                gatewayType.getGateways().add(new OnBoardIRGateway("Embedded IR"));
            }

            gateways.getGatewayTypes().add(gatewayType);
            gateways.saveGateways();
        }
    }
}
