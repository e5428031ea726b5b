package com.lanrozo.view.containers;

import com.lanrozo.data.panel.Drawer;
import com.lanrozo.paging.CustomSlidingDrawer;

/**
 * Pairs a drawer element with the sliding drawer built for it, so variable changes reach the view.
 */
public class DrawerLayoutContainer {
    private final CustomSlidingDrawer drawerLayout;
    private final Drawer element;

    public DrawerLayoutContainer(CustomSlidingDrawer drawerLayout, Drawer element) {
        this.drawerLayout = drawerLayout;
        this.element = element;
    }

    public Drawer getElement() {
        return element;
    }

    public CustomSlidingDrawer getDrawerLayout() {
        return drawerLayout;
    }
}
