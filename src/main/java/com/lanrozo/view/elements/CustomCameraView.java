package com.lanrozo.view.elements;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays a camera's RTSP stream through the platform media player.
 */
public class CustomCameraView extends VideoView {
	private static final String LOG_TAG = CustomCameraView.class.getSimpleName();

	private final Uri streamUri;

	public CustomCameraView(Context context, String streamUrl) {
		super(context);
		this.streamUri = Uri.parse(streamUrl);
	}

	/**
	 * Opens the stream again and plays it, e.g. when the panel comes back to the foreground.
	 */
	public void restart() {
		setVideoURI(streamUri);
		start();
	}

	public void stop() {
		stopPlayback();
	}
}
