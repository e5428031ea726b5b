/*
 * Builds the on-screen view for a video player module, sized and placed on the page by scaling the
 * module's width, height, column and row. The video view is given the module's file URL and,
 * depending on the module's flags, a media controller, autoplay and looping. It is returned
 * wrapped in a MediaElementViewContainer. Touching the video sets a static flag on
 * SimpleGestureFilter. Variable changes are ignored for this element type.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.data.panel.VideoPlayerModule;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.MediaElementViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;

public class VideoElementProcessor extends ElementProcessor
{

	public VideoElementProcessor()
	{
		super(VideoPlayerModule.class);
	}

	protected VideoElementProcessor(Class<?> clazz)
	{
		super(clazz);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object element, Context context, float scaleWidth, float scaleHeight, boolean showTitleBar)
	{
		// Rejects anything but a VideoPlayerModule up front, so the cast below cannot fail.
		if (!VideoPlayerModule.class.isInstance(element))
		{
			throw new IllegalArgumentException(
					"Processor can only process instances of " + VideoPlayerModule.class.toString());
		}
		VideoPlayerModule module = VideoPlayerModule.class.cast(element);

		CustomVideoView videoView = new CustomVideoView(context, module.getName());
		// The int cast truncates: a width of 200 at scale 1.5 gives 300, while 201 at 1.5 gives
		// 301 (from 301.5).
		int scaledWidth = (int) (module.getWidth() * scaleWidth);
		int scaledHeight = (int) (module.getHeight() * scaleHeight);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
		int left = (int) (module.getColumn() * scaleWidth);
		lp.leftMargin = left;
		int top = (int) (module.getRow() * scaleHeight);
		// With a title bar the view is pushed down by the shared top margin so it is not hidden
		// beneath the bar.
		if (showTitleBar)
			top += Utility.getTopMargin();
		lp.topMargin = top;
		videoView.setLayoutParams(lp);
		videoView.setVideoURI(Uri.parse(module.getFileUrl()));
		if (module.isShowControl())
		{
			videoView.enableMediaController();
		}
		videoView.requestFocus();

		if (module.isAutoPlay())
		{
			videoView.start();
		}
		if (module.isVideoLoop())
		{
			videoView.setLooping(true);
		}
		videoView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Sets a static flag that SimpleGestureFilter exposes; returning false lets the
				// video view still handle the touch itself.
				SimpleGestureFilter.isModuleTouched = true;
				v.requestFocus();
				return false;
			}
		});
		return new MediaElementViewContainer(videoView, element, scaleWidth, scaleHeight, showTitleBar);
	}

	/**
	 * Empty, so setting a variable on a video element changes nothing on screen.
	 */
	@Override
	public void onSetVariable(PageElementViewContainer toUpdate, String key, Context context, float scaleWidth, float scaleHeight,
			boolean showTitleBar)
	{}
}
