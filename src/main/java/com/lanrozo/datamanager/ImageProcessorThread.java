/*
 * Downloads each image referenced by an Images model that is not already stored as "<id>.png" in
 * the "image" area. One connector is built for the server's downloadImage endpoint and reused for
 * every image. For each one, the id is added as the "image" parameter, the file is fetched and
 * saved, and the parameters are cleared. The id currently being handled is published in a volatile
 * field so another thread can wait on it.
 */
package com.lanrozo.datamanager;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.data.images.Images;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;


public class ImageProcessorThread implements Runnable {

	// File Manager
	private FileManager fileMgr = null;

	private Images images;

	/**
	 * Written by the download loop and read by ImageManager.getImage on another thread; it stays 0
	 * until the first nonzero id.
	 */
	private volatile long curImageId;

	public ImageProcessorThread(Images images) {

		this.images = images;

		this.fileMgr = GlobalApplication.fileManager;
	}

	public long getCurImageId() {
		return curImageId;
	}

	@Override
	public void run() {

		downloadImages();
	}

	private void downloadImages() {

		if (images.getImageLibrary() != null) {

			URLConnector connector = new URLConnector(new StringBuilder(Utility.getServerUrl(ResourceStrings.getHostName(),
					"http://")).append("/iruleweb/downloadImage").toString(), null, false);

			for (int j = 0; j < images.getImageLibrary().size(); j++) {

				if (images.getImageLibrary().get(j).getImage() != null) {

					for (int i = 0; i < images.getImageLibrary().get(j).getImage().size(); i++) {

						long imageId = images.getImageLibrary().get(j).getImage().get(i).getId();

						// An id of 0 is skipped and never becomes the current id.
						if (imageId == 0)
							continue;

						curImageId = imageId;

						connector.addParam("image", String.valueOf(imageId));

						getImagefromStream(connector, imageId);

						// Clearing keeps the next request from carrying this id's parameter.
						connector.clearParam();
					}
				}
			}
		}
	}

	public boolean isImageExist(String imageId) {

		if (imageId == null)
			return false;

		return fileMgr.isFileExist(imageId.concat(".png"), "image");
	}

	/**
	 * Returns true when the file already exists, otherwise the result of downloading and saving
	 * it; an id of 0 gives false.
	 */
	public synchronized boolean getImagefromStream(URLConnector connector, long imageId) {

		if (imageId == 0)
			return false;

		if (!isImageExist(String.valueOf(imageId)))
			return downloadImage(connector, String.valueOf(imageId));
		else
			return true;
	}

	/**
	 * Any exception from the request or the save is printed and reported as false.
	 */
	private boolean downloadImage(URLConnector connector, String imageId) {

		boolean isSuccess = false;

		try {

			byte[] b = connector.executeUrl(URLConnector.RequestMethod.GET);

			isSuccess = fileMgr.saveFile(b, imageId.concat(".png"), "image");

		} catch (Exception e) {

			e.printStackTrace();
		}

		return isSuccess;
	}

}
