/*
 * Serves image bitmaps by id from an in-memory LRU cache that sits in front of PNG files read
 * through the file manager. It can also run a download task on the shared executor first.
 * startImageProcessor submits an ImageProcessorThread and keeps both the task and its Future;
 * getImage checks them when neither the cache nor the file yields a bitmap. The cache is keyed by
 * image id and sized in kilobytes, and a bitmap is cached once it has been decoded from disk.
 */
package com.lanrozo.datamanager;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.images.Images;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ImageManager {

	private static final String LOG_TAG = ImageManager.class.getSimpleName();

	// File Manager
	private FileManager fileMgr = null;

	private LruCache<Long, Bitmap> imageCache;

	private ImageProcessorThread imageProcessor;

	private Future<?> future;

	public ImageManager(FileManager fileMgr) {
		this.fileMgr = fileMgr;

		// The cache budget is an eighth of the VM's maximum heap, in KB; e.g. a 64 MB max heap
		// gives 65536 / 8 = 8192 KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

		imageCache = new LruCache<Long, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(Long key, Bitmap bitmap) {
				// Entries are measured in KB to match the budget unit above; a 100x100 ARGB_8888
				// bitmap is 40000 bytes, counted as 39.
				return getBitmapSize(bitmap) / 1024;
			}
		};
	}

	/**
	 * Returns the bitmap's byte size: getByteCount on API 12 and later, otherwise row stride times
	 * height.
	 */
	@TargetApi(12)
	static int getBitmapSize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= 12) {
			return bitmap.getByteCount();
		}

		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public void startImageProcessor(Images images) {

		if (images != null) {

			// This replaces any earlier processor and future, so getImage only looks at the most
			// recent pair.
			imageProcessor = new ImageProcessorThread(images);
			future = GlobalApplication.executorService.submit(imageProcessor);

			try {
				// Blocks the caller until every download has finished. Interruption restores the
				// interrupt status and task failures are logged.
				future.get();

			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.w(LOG_TAG, "Interrupted while waiting for image processor", e);
			} catch (ExecutionException e) {
				Log.e(LOG_TAG, "Image processor failed", e.getCause());

			}
		}
	}

	public Bitmap getImage(long imageId) {

		// An id of -1 means "no image" and skips both the cache and the disk.
		if (imageId == -1)
			return null;

		Bitmap bm = getFromCollector(imageId);

		if (bm == null) {

			bm = retrieveImage(String.valueOf(imageId) + ".png");
			// putInImageCollector ignores a null bitmap, so a missing file leaves no cache entry
			// and the next call reads the disk again.
			putInImageCollector(imageId, bm);
		}

		// Only reached when neither the cache nor the file gave a bitmap. While the processor is
		// still running, it spins until the processor moves past this id or finishes, then reads
		// the file again.
		if (bm == null && future != null && !future.isDone()) {

			// Wait until the processor has moved past this image
			do {
				// Once the processor's current id differs, the file is read again directly; the
				// result on this path is not put in the cache.
				if (imageProcessor.getCurImageId() != imageId)
					return retrieveImage(String.valueOf(imageId) + ".png");
			} while (imageProcessor.getCurImageId() == imageId && !future.isDone());

			bm = retrieveImage(String.valueOf(imageId) + ".png");
		}

		return bm;
	}

	/**
	 * Opens the named file in the "image" area and decodes it at full size with no density
	 * scaling. It returns null for a null name, a missing stream, or an out-of-memory error while
	 * decoding. The stream is closed in every case. A GC is requested when the system reports
	 * available memory at or below its low-memory threshold.
	 */
	private Bitmap retrieveImage(String imageName) {

		if (imageName == null)
			return null;

		InputStream is = fileMgr.getFileStream(imageName, "image");

		if (is == null)
			return null;

		Bitmap bm = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inScaled = false;

		try {
			bm = BitmapFactory.decodeStream(is, null, options);
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bm = null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.w(LOG_TAG, "Failed to close image stream", e);
			}
		}

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) GlobalApplication.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		if (mi.availMem <= mi.threshold) {
			System.gc();
		}

		return bm;
	}

	/**
	 * Looks up the cache and logs a debug line on a miss.
	 */
	public Bitmap getFromCollector(Long id) {

		Bitmap bm = imageCache.get(id);

		if (bm == null) Log.d(LOG_TAG, "Cache Missed for Image ID : " + id.toString());

		return bm;
	}

	public void putInImageCollector(Long id, Bitmap bm) {

		if (id == null || bm == null) {

			return;
		}

		imageCache.put(id, bm);

		// The fill ratio uses the KB units from sizeOf; e.g. 2048 of 8192 logs 25.0% full.
		Log.d(LOG_TAG, "Cache is " + ((double) imageCache.size() / imageCache.maxSize()) * 100 + "% full");
	}

}
