package com.lanrozo.datamanager;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.DataFilesRoundTripTest;
import com.lanrozo.data.images.Images;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * An image that cannot be read is given up once the image download has finished, also when it was
 * the last image downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerTest {

    @Test
    public void unreadableLastImageIsGivenUpAfterTheDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DataFilesRoundTripTest.installSamples();
        // both images are on disk already, so nothing is downloaded; the last one is not an image
        byte[] broken = "not a png".getBytes(StandardCharsets.US_ASCII);
        assertTrue(GlobalApplication.fileManager.saveFile(broken, "101.png", "image"));
        assertTrue(GlobalApplication.fileManager.saveFile(broken, "201.png", "image"));
        final ImageManager images = new ImageManager(GlobalApplication.fileManager);
        images.startImageProcessor((Images) GlobalApplication.dataManager.getDataObjectModelById(null, Images.class, "images.xml"));

        Future<Object> read = Executors.newSingleThreadExecutor().submit(new Callable<Object>() {
            public Object call() {
                return images.getImage(201);
            }
        });
        assertNull(read.get(5, TimeUnit.SECONDS));
    }
}
