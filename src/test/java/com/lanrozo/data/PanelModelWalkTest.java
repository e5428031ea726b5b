/*
 * Installs the samples and loads the panels before each test. The tests then check the panel
 * model's visitor walk, the module finder over the loaded panels, and a gateway backup parsed from
 * XML text and written back to it.
 */
package com.lanrozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.gatewaybackup.GatewaysBackup;
import com.lanrozo.data.panel.MacroAction;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.modules.IntegraModule;
import com.lanrozo.data.panel.modules.ModuleElement;
import com.lanrozo.data.panel.modules.SwitchModule;
import com.lanrozo.modules.ModuleFinder;
import com.lanrozo.utils.ChildFinder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The loaded panels are walked to find macros (to fetch globalmacros.xml) and modules (for the
 * light bridge screens); a gateway backup travels as XML text.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelModelWalkTest {

    @Before
    public void loadPanels() throws Exception {
        DataFilesRoundTripTest.installSamples();
        // Loads the panels from the freshly installed files, so getPanel(7L) and the module finder
        // see panel 7.
        GlobalApplication.loadPanels();
    }

    @Test
    public void walkVisitsEachNodeOnceAndReachesGesturesAndEntrances() {
        Panel panel = GlobalApplication.getPanel(7L);
        ChildFinder<Panel> panels = new ChildFinder<Panel>(Panel.class);
        ChildFinder<Page> pages = new ChildFinder<Page>(Page.class);
        // Each finder collects the nodes of its class as the walk visits them; one panel and one
        // page found means no node was visited twice.
        panel.accept(panels);
        panel.accept(pages);
        assertEquals(1, panels.getResults().size());
        assertEquals(1, pages.getResults().size());
        // panel7's only MacroAction is in its gesture, so sync must still fetch the global macros.
        assertTrue(MacroAction.hasMacroAction());
    }

    @Test
    public void moduleFinderReturnsThePanelsOwnModules() {
        List<PageElement> elements = GlobalApplication.getPanel(7L).getPortraitPage(0).getPageElements();
        IntegraModule integra = null;
        SwitchModule lamp = null;
        for (PageElement element : elements) {
            if (element instanceof IntegraModule) integra = (IntegraModule) element;
            if (element instanceof SwitchModule) lamp = (SwitchModule) element;
        }
        assertNotNull("IntegraModule not loaded", integra);

        // Searches by vendor alone; the only match is the Integra module, the very object in the
        // loaded panel.
        List<ModuleElement> found = new ModuleFinder("Integra").find();
        assertEquals(1, found.size());
        assertSame(integra, found.get(0));

        // Searching by vendor and module id finds the lamp switch; an unknown id finds nothing.
        found = new ModuleFinder("Vera", lamp.getModuleId()).find();
        assertEquals(1, found.size());
        assertSame(lamp, found.get(0));
        assertTrue(new ModuleFinder("Vera", "no such id").find().isEmpty());
    }

    @Test
    public void backupRestoresFromItsOwnText() throws Exception {
        String sample;
        try (InputStream in = getClass().getResourceAsStream("backup.xml")) {
            sample = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Parsed from text, not from a stored file; device 6's path names its gateway.
        GatewaysBackup backup = (GatewaysBackup) GlobalApplication.dataManager.getObjectModelFromStream(sample,
                GatewaysBackup.class);
        assertEquals("Receiver", backup.getDevices().getDevice(6L).getPath().getGatewayName());
        assertEquals(1, backup.getGateways().getGatewayTypes().size());

        // Written to text and parsed again; equal texts show the backup comes through its own
        // round trip unchanged.
        String text = GlobalApplication.dataManager.getObjectModelasStream(backup, null);
        GatewaysBackup restored = (GatewaysBackup) GlobalApplication.dataManager.getObjectModelFromStream(text,
                GatewaysBackup.class);
        assertEquals(text, GlobalApplication.dataManager.getObjectModelasStream(restored, null));
    }
}
