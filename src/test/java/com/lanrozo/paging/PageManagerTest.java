/*
 * Checks that PageManager.addPageLayout places panel elements on a grid computed from the display
 * size and each page's row and column counts. The @Before step installs the sample panel files and
 * resets the static containers of StartApplicationLaunch, which addPageLayout fills, so every test
 * starts from empty lists. The first test lays out panel 7's first portrait page in a plain
 * activity and finds each element's view through those containers. The second copies panel9.xml
 * over the samples and checks that a drawer lays out its own page on its own grid, while the outer
 * page's later elements keep the outer grid.
 */
package com.lanrozo.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.DataFilesRoundTripTest;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.ImageManager;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.containers.PageElementViewContainer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A panel page is laid out on a grid of cells (screen size / rows and columns), each element in a
 * view of its own at its cell, modules from the module repository with their device's conductor.
 */
@RunWith(RobolectricTestRunner.class)
public class PageManagerTest {

    @Before
    public void loadPanel() throws Exception {
        // the app keeps its files on external storage when it is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The sample files have to be on disk before loadPanels reads them; feedbacks.xml is then
        // written as an empty Feedbacks element, so the panel loads with no feedback entries.
        DataFilesRoundTripTest.installSamples();
        try (OutputStream out = GlobalApplication.fileManager.getFileStreamtoWrite("feedbacks.xml")) {
            out.write("<Feedbacks/>".getBytes(StandardCharsets.UTF_8));
        }
        GlobalApplication.loadPanels();
        GlobalApplication.imageManager = new ImageManager(GlobalApplication.fileManager);
        // addPageLayout appends to these static containers, so fresh ones keep views from an
        // earlier test out of the counts asserted below; mainLayout is cleared for the same
        // reason.
        StartApplicationLaunch.panelElementViewContainer = new ArrayList<PageElementViewContainer>();
        StartApplicationLaunch.panelConductorContainer = new HashMap<>();
        StartApplicationLaunch.backgroundImageLayoutContainer = new ArrayList<>();
        StartApplicationLaunch.drawerLayoutContainer = new ArrayList<>();
        StartApplicationLaunch.mainLayout = null;
        // Modules are loaded from every loaded panel, so that getConductor("5") in the test finds
        // the conductor whose view the layout adds.
        ModuleRepository.get().load(GlobalApplication.getPanels().values());
    }

    @Test
    public void pageLaysOutOneViewPerElementAtItsCell() {
        // Robolectric takes the activity through its setup lifecycle so it can serve as the
        // context for the created views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = GlobalApplication.getPanel(7L).getPortraitPage(0);

        RelativeLayout layout = new PageManager(null, ModuleRepository.get()).addPageLayout("portrait", page, activity, false, true);

        // Cell width is the usable display width divided by the column count. For example, a width
        // of 800 over 4 columns gives 200 per column, so an element in column 3 must get a left
        // margin of 600.
        float cellWidth = (float) Utility.getDisplayRealEstate(null).width() / page.getNumberOfColumns();
        // Cell height is the display height less the status bar and top margin, divided by the row
        // count.
        float cellHeight = (float) (Utility.getDisplayHeight() - Utility.getTopStatusBarHeight() - Utility.getTopMargin()) / page.getNumberOfRows();
        // one view per element, and beneath them the conductor of the Vera switch's device
        assertEquals(page.getPageElements().size() + 1, layout.getChildCount());
        // The conductor's view is the first child, so it sits beneath every element view.
        assertSame(ModuleRepository.get().getConductor("5").getView(), layout.getChildAt(0));
        assertEquals(page.getPageElements().size(), StartApplicationLaunch.panelElementViewContainer.size());
        for (PageElement element : page.getPageElements()) {
            View view = viewOf(element);
            assertSame(element.getName(), layout, view.getParent());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // The left margin must match the column start exactly, truncated to int in the same
            // way the assertion truncates it.
            assertEquals(element.getName(), (int) (element.getColumn() * cellWidth), params.leftMargin);
            // The top margin only has to fall inside the element's rows: from the start of its
            // first row up to, but not including, the end of its last row.
            assertTrue(element.getName() + " top " + params.topMargin, params.topMargin >= (int) (element.getRow() * cellHeight)
                    && params.topMargin < (element.getRow() + element.getHeight()) * cellHeight);
        }
    }

    @Test
    public void drawerHoldsItsOwnPageAndLeavesTheOuterCellsAlone() throws Exception {
        // Panel 9 holds a drawer; both its file and panels.xml are copied from the test class's
        // resources over the installed samples.
        for (String file : new String[] { "panel9.xml", "panels.xml" }) {
            try (InputStream in = getClass().getResourceAsStream(file);
                 OutputStream out = GlobalApplication.fileManager.getFileStreamtoWrite(file)) {
                out.write(in.readAllBytes());
            }
        }
        // A new DataManager is made after the copy and before getPanel(9L) reads the panel.
        GlobalApplication.dataManager = new DataManager(GlobalApplication.fileManager);
        // The activity is only built, not set up; it serves as the context and as the first
        // argument of PageManager.
        ActivityController<StartApplicationLaunch> screen = Robolectric.buildActivity(StartApplicationLaunch.class);
        Page outer = GlobalApplication.getPanel(9L).getPortraitPage(0);

        RelativeLayout layout = new PageManager(screen.get(), ModuleRepository.get()).addPageLayout("portrait", outer, screen.get(), false, true);

        int width = Utility.getDisplayRealEstate(null).width();
        int height = Utility.getDisplayHeight() - Utility.getTopStatusBarHeight() - Utility.getTopMargin();
        // Exactly two element views: the one inside the drawer's page and the one after the drawer
        // on the outer page.
        assertEquals(2, StartApplicationLaunch.panelElementViewContainer.size());
        TextView inside = (TextView) StartApplicationLaunch.panelElementViewContainer.get(0).getView();
        TextView after = (TextView) StartApplicationLaunch.panelElementViewContainer.get(1).getView();
        assertEquals("Inside", ((PageElement) StartApplicationLaunch.panelElementViewContainer.get(0).getElement()).getName());
        // the drawer page's own grid: 2 columns, 8 rows
        assertEquals((int) (1 * (width / 2f)), ((RelativeLayout.LayoutParams) inside.getLayoutParams()).leftMargin);
        assertEquals((int) (1 * (height / 8f)), ((RelativeLayout.LayoutParams) inside.getLayoutParams()).topMargin);
        // the outer page's grid after the drawer: 4 columns, 4 rows
        assertEquals((int) (3 * (width / 4f)), ((RelativeLayout.LayoutParams) after.getLayoutParams()).leftMargin);
        // The element after the drawer sits at column 3, row 3 of the outer 4 by 4 grid; with a
        // width of 800 its left margin is 600.
        assertEquals((int) (3 * (height / 4f)), ((RelativeLayout.LayoutParams) after.getLayoutParams()).topMargin);

        // The drawer itself is added to the outer page's layout, and its content holds a layout
        // that contains the drawer page's element views.
        CustomSlidingDrawer drawer = StartApplicationLaunch.drawerLayoutContainer.get(0).getDrawerLayout();
        assertSame(layout, drawer.getParent());
        assertSame(inside.getParent(), ((ViewGroup) drawer.getContent()).getChildAt(0));
        assertNotNull(drawer.getHandle());
    }

    /**
     * Finds the view recorded for an element, either by the element held in a container or, where
     * the container holds the element's non-null WebView, by that view. Because && binds tighter
     * than ||, the WebView branch needs a non-null view. assertNotNull with null always fails, so
     * a missing view ends the test with the element's name.
     */
    private static View viewOf(PageElement element) {
        for (PageElementViewContainer container : StartApplicationLaunch.panelElementViewContainer) {
            if (container.getElement() == element || container.getView() == element.getWebView() && element.getWebView() != null) {
                return container.getView();
            }
        }
        assertNotNull("no view for " + element.getName(), null);
        return null;
    }
}
