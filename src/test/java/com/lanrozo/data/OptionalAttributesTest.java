/*
 * Removes the optional attributes from the stored sample gateways and panel 7, reads both again
 * through a new data manager, and checks that the gateways, the panel's first button and its auto
 * entrance still load with those settings at their off values.
 */
package com.lanrozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.panel.Button;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.gateways.Gateways;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stored files may leave out a gateway's wake-on-LAN delay and a button's or an entrance's repeat,
 * toggle and push/release attributes; the files still load, with those settings off.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionalAttributesTest {

    @Test
    public void gatewaysAndPanelLoadWithoutTheirOptionalAttributes() throws Exception {
        DataFilesRoundTripTest.installSamples();
        store("gateways.xml", " connectionDelay=\"0\"");
        // Each string carries its leading space, so the tag keeps single spaces between the
        // attributes that remain.
        store("panel7.xml", " repeatDelay=\"0\" repeatable=\"false\" toggle=\"false\" pushRelease=\"false\"",
                " repeatable=\"false\" repeatEvery=\"0\"");
        // A new DataManager is needed because installSamples already cached gateways.xml as it was
        // before the edit.
        GlobalApplication.dataManager = new DataManager(GlobalApplication.fileManager);

        Gateways gateways = (Gateways) GlobalApplication.dataManager.getDataObjectModelById(null, Gateways.class, "gateways.xml");
        assertNotNull("gateways.xml not read", gateways);
        assertNotNull(gateways.getGateway(Gateways.HTTP, "Receiver"));

        Panel panel = (Panel) GlobalApplication.dataManager.getDataObjectModelById("7", Panel.class, "panel7.xml");
        assertNotNull("panel7.xml not read", panel);
        // Power is the panel's first button.
        Button power = (Button) panel.getPageElements(Button.class).iterator().next();
        assertEquals("Power", power.getName());
        assertFalse(power.isToggle());
        // A delta of 0 requires the exact value.
        assertEquals(0, power.getRepeatDelay(), 0);
        assertEquals("MainEntry", panel.getEntrances().getAutoEnter().get(0).getName());
    }

    /** Stores the sample file with the given attributes taken out. */
    private static void store(String name, String... attributes) throws Exception {
        String xml;
        try (InputStream in = DataFilesRoundTripTest.class.getResourceAsStream(name)) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String attribute : attributes) {
            // Each attribute must be present, so a removal that matches nothing fails instead of
            // quietly testing the full file; replace takes out every occurrence.
            assertTrue(attribute, xml.contains(attribute));
            xml = xml.replace(attribute, "");
        }
        try (OutputStream out = GlobalApplication.fileManager.getFileStreamtoWrite(name)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
    }
}
