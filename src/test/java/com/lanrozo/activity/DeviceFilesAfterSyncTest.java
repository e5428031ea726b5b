/*
 * Checks that device and gateway files written by sync and by backup restore read back correctly
 * after the app restarts. Before each test, sample files are installed. restart() replaces both
 * global managers, so the reads that follow come from disk and not from anything cached. The sync
 * test calls RestAsyncTask's encryptDeviceCodes step through reflection, and the restore tests
 * pass the text of backup.xml, edited in some cases, to restoreGatewaysFromBackup.
 */
package com.lanrozo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.DataFilesRoundTripTest;
import com.lanrozo.data.device.Code;
import com.lanrozo.data.device.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.network.HTTPGateway;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What sync and gateway restore write must read back the same after the app restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFilesAfterSyncTest {

    @Before
    public void installFiles() throws Exception {
        // Runs before every test, so each test starts from the same files on disk.
        DataFilesRoundTripTest.installSamples();
    }

    /** A restart: new file and data managers, nothing cached. */
    private static void restart() {
        // The file manager must be made first because the new data manager is built on it.
        GlobalApplication.fileManager = new FileManager();
        GlobalApplication.dataManager = new DataManager(GlobalApplication.fileManager);
    }

    @Test
    public void syncedDeviceKeepsMetadataVariablesAndReadableDatabaseCodes() throws Exception {
        // Built only so its encryption step can be called directly; the task itself is never run.
        RestAsyncTask sync = new RestAsyncTask(RuntimeEnvironment.getApplication(), "user", "token", null, "3",
                InitApplication.class.getName());
        // What sync does after downloading device6.xml.
        Method encrypt = RestAsyncTask.class.getDeclaredMethod("encryptDeviceCodes", Class.class, String.class,
                String.class);
        // Lifts Java's access check so the test can call a method that RestAsyncTask does not
        // expose.
        encrypt.setAccessible(true);
        // Encrypts device 6's codes in device6.xml in place and returns true when that succeeds.
        assertTrue((Boolean) encrypt.invoke(sync, Device.class, "6", "device6.xml"));
        // The plain code text no longer appears in the stored file.
        assertFalse(GlobalApplication.fileManager.getFileStreamasString("device6.xml", "xml").contains("IN $IN$"));

        restart();
        // Read from disk after the restart, so the encrypted codes are decoded on this load.
        Device device = (Device) GlobalApplication.dataManager.getDataObjectModelById("6", Device.class, "device6.xml");
        assertEquals(Long.valueOf(45), device.getMetadataId());
        assertEquals("2", device.getVariables().get(0).getDefaultValue());
        Code code = device.getCode("Database Codes", "INPUT");
        assertEquals("IN $IN$", code.getContent());
        // $IN$ is replaced with the default of the device's first variable, "2", which gives "IN
        // 2".
        assertEquals("IN 2", code.replaceContentVariableWithValue(device.getVariables()));
        // The code's own variable keeps its placeholder value; only the content is filled in.
        assertEquals("$INDATA$", code.getVariables().get(0).getValue());
    }

    @Test
    public void restoredDevicePathsAreReadAfterRestart() throws Exception {
        restore(backup());

        restart();
        // devices.xml is read fresh after the restart, so device 6's gateway name must come from
        // what restore wrote.
        Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        assertEquals("Receiver", devices.getDevice(6L).getPath().getGatewayName());
    }

    @Test
    public void restoreTakesAGatewayAddressWithAUserAndNoPassword() throws Exception {
        // A user before the "@" with no password must still be accepted; the restore must return
        // true and keep "admin".
        assertTrue(restore(backup().replace("ipAddress=\"127.0.0.1\"", "ipAddress=\"http://admin@127.0.0.1\"")));

        restart();
        Gateways gateways = (Gateways) GlobalApplication.dataManager.getDataObjectModelById(null, Gateways.class, "gateways.xml");
        assertEquals("admin", ((HTTPGateway) gateways.getGateway(Gateways.HTTP, "Receiver")).getUsername());
    }

    private static String backup() throws Exception {
        // backup.xml is looked up next to DataFilesRoundTripTest's package, not this one.
        try (InputStream in = DataFilesRoundTripTest.class.getResourceAsStream("backup.xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean restore(String backup) {
        // Loads devices.xml into the data manager before the restore runs; the returned model is
        // not used.
        GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
        // Built only to call restoreGatewaysFromBackup on the given text, which reports whether
        // the restore succeeded.
        return new BackupRestoreAsyncTask(RuntimeEnvironment.getApplication(), null, "token", null, "3",
                InitApplication.class.getName(), true).restoreGatewaysFromBackup(backup);
    }
}
