/*
 * Parameterized over the sample data files: each case installs all samples into fresh managers,
 * reads one file to its model, and checks that the data manager caches it. It then serializes the
 * model, looks for fragments that must survive, overwrites the file, reads it again through a new
 * DataManager and compares the two serializations. installSamples is shared with other tests,
 * which use it to start from the same stored files and loaded gateways.
 */
package com.lanrozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.globalmacros.GlobalMacros;
import com.lanrozo.data.handsets.Handsets;
import com.lanrozo.data.images.Images;
import com.lanrozo.data.metadata.DeviceMetaDatas;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.gateways.Gateways;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Each top-level file reads through DataManager as the app reads it (cached under its class and
 * id), keeps the content named, is written back as the app writes it, and after a restart (a new
 * DataManager) reads again to the same model.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DataFilesRoundTripTest {

    /**
     * Files installed before each case; panel8.xml and device6.xml have no case of their own but
     * are stored with the rest.
     */
    static final String[] FILES = { "gateways.xml", "panels.xml", "panel7.xml", "panel8.xml", "devices.xml",
            "device5.xml", "device6.xml", "globalmacros.xml", "metadata.xml", "handsets.xml", "images.xml" };

    /**
     * Each row holds the file name, the model class, the id (null for files read without one) and
     * text fragments the serialized model must still contain; the case is named after the file.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> files() {
        return Arrays.asList(new Object[][] {
                { "panels.xml", Panels.class, null, new String[] { "name=\"Kitchen\"", "home=\"true\"" } },
                { "panel7.xml", Panel.class, "7", new String[] { "<Variable name=\"text\">$state</Variable>",
                        "<Command name=\"Power On\">", "<IF left=\"0\"", "operator=\"==\"", "<OR ",
                        "evaluateAs=\"expression\">$vol+1</SetVariable>", "<MacroAction id=\"900\"",
                        "<BackgroundImage", "<TextFeedbackCode id=\"31\"", "<NavigationElement", "<SwitchModule",
                        "<IntegraModule", "<vendor>Integra</vendor>", "<Gesture name=\"Swipe left with two fingers\"",
                        "<AutoEnter name=\"MainEntry\"" } },
                { "devices.xml", Devices.class, null, new String[] { "useForVolumeControl=\"true\"",
                        "<DataElement id=\"0\" name=\"Receiver\"/>", "name=\"Amp\"" } },
                { "device5.xml", com.lanrozo.data.device.Device.class, "5", new String[] { "metadata=\"44\"",
                        "<Variable name=\"volume\" default=\"10\">$VOL$</Variable>", "<Code name=\"POWER ON\" repetition=\"1\">",
                        "<Variable name=\"data\">$VOLDATA$</Variable>" } },
                { "globalmacros.xml", GlobalMacros.class, null, new String[] { "<GlobalMacro id=\"901\"",
                        "<MacroAction id=\"901\"", "<Delay value=\"1.0\"" } },
                { "gateways.xml", Gateways.class, null, new String[] { "name=\"Receiver\"", "ipPort=\"8080\"",
                        "name=\"Embedded IR\"" } },
                { "metadata.xml", DeviceMetaDatas.class, null, new String[] { "port=\"4998\"", "protocol=\"TCP\"",
                        "parity=\"None\"", "<DiscoveryMetaData name=\"Acme\\|X100\"" } },
                { "handsets.xml", Handsets.class, null, new String[] { "license=\"Trial\"", "screenWidth=\"800\"" } },
                { "images.xml", Images.class, null, new String[] { "<Image id=\"101\"", "<Image id=\"201\"" } },
        });
    }

    private final String file;
    private final Class<?> type;
    private final String id;
    private final String[] kept;

    public DataFilesRoundTripTest(String file, Class<?> type, String id, String[] kept) {
        this.file = file;
        this.type = type;
        this.id = id;
        this.kept = kept;
    }

    @Before
    public void installFiles() throws Exception {
        installSamples();
    }

    /**
     * Stores the sample files where the app keeps its downloads and loads the gateways, which a
     * device path needs to be written.
     */
    public static void installSamples() throws Exception {
        // The storage the app keeps its files on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // New managers each time, so no model cached by an earlier test is returned in place of
        // what is read from the fresh files.
        GlobalApplication.fileManager = new FileManager();
        GlobalApplication.dataManager = new DataManager(GlobalApplication.fileManager);
        for (String name : FILES) {
            // The name resolves against this class's package on the test classpath; each file is
            // copied byte for byte to where the file manager writes.
            try (InputStream in = DataFilesRoundTripTest.class.getResourceAsStream(name);
                 OutputStream out = GlobalApplication.fileManager.getFileStreamtoWrite(name)) {
                out.write(in.readAllBytes());
            }
        }
        // Read through the data manager, so the gateways model is also cached under its class
        // name.
        GlobalApplication.gatewayManager = (Gateways) GlobalApplication.dataManager
                .getDataObjectModelById(null, Gateways.class, "gateways.xml");
        GlobalApplication.globalMacroManager = GlobalMacros.load();
        // Drops panels loaded by earlier tests; tests that need panels load them again from these
        // files.
        GlobalApplication.panels.clear();
    }

    @Test
    public void readsWritesAndReadsTheSame() {
        Object model = GlobalApplication.dataManager.getDataObjectModelById(id, type, file);
        assertNotNull(file + " not read", model);
        // The cache key is the class name followed by the id, if there is one: panel7.xml is kept
        // under "com.lanrozo.data.panel.Panel7", panels.xml under
        // "com.lanrozo.data.panels.Panels".
        assertEquals(model, GlobalApplication.dataManager.getCategoryObjectList().get(type.getName() + (id == null ? "" : id)));
        // Serialized to text only, not yet written; the fragments are checked on this text.
        String xml = GlobalApplication.dataManager.getObjectModelasStream(model, null);
        for (String part : kept) {
            assertTrue(file + " lost " + part + " in\n" + xml, xml.contains(part));
        }

        // Writing back and then starting a DataManager with an empty cache, as after a restart,
        // makes the second read come from the written file.
        assertTrue(GlobalApplication.dataManager.overWriteDataObjectModelStream(model, file));
        GlobalApplication.dataManager = new DataManager(GlobalApplication.fileManager);
        Object again = GlobalApplication.dataManager.getDataObjectModelById(id, type, file);
        assertNotNull(file + " not read back", again);
        // Equal serializations stand for the same model, so a field the writer drops or the reader
        // misses fails here.
        assertEquals(xml, GlobalApplication.dataManager.getObjectModelasStream(again, null));
    }
}
