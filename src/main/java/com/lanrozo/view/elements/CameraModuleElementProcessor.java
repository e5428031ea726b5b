/*
 * A camera page is built in two steps: the superclass builds the module's container, then this
 * processor prepares the video view that CameraModuleViewContainer made for its stream. It
 * detaches the view from any old parent, gives it a copy of the page view's layout parameters so
 * both share one cell, and starts playback, or restarts an RTSP view. ModuleRepository keeps
 * containers while pages are rebuilt, so the same video view may come back here each time. This
 * processor does not add the view to a parent.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanrozo.data.panel.modules.CameraModule;
import com.lanrozo.view.ModuleRepository;
import com.lanrozo.view.containers.CameraModuleViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;
import com.lanrozo.view.elements.mjpeg.MjpegView;

/**
 * Lays out a camera module's page and, in the same cell beneath it, its video view, and starts an
 * stream.
 */
public class CameraModuleElementProcessor extends ConductorModuleElementProcessor {

    public CameraModuleElementProcessor(ModuleRepository moduleRepo) {
        super(moduleRepo, CameraModule.class);
    }

    @Override
    public PageElementViewContainer getViewContainer(Object element, Context context, float horizontalScale, float verticalScale, boolean alignWithinMenu) {
        // The type is checked before the superclass runs, so an element of another type fails
        // here.
        if (!CameraModule.class.isInstance(element)) {
            throw new IllegalArgumentException("Processor can only process instances of " + CameraModule.class.toString());
        }
        PageElementViewContainer container = super.getViewContainer(element, context, horizontalScale, verticalScale, alignWithinMenu);
        // Other containers are returned unchanged.
        if (container instanceof CameraModuleViewContainer) {
            View videoView = ((CameraModuleViewContainer) container).getVideoView();
            // Null when the module has neither a full URL nor a gateway host.
            if (videoView != null) {
                // An Android view can have only one parent, so a view still attached to an earlier
                // page must be removed before it can be added again.
                if (videoView.getParent() != null) {
                    ((ViewGroup) videoView.getParent()).removeView(videoView);
                }
                // The copy carries the page view's size and placement rules; the cast needs the
                // page view to hold RelativeLayout parameters.
                videoView.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) container.getView().getLayoutParams()));
                if (videoView instanceof MjpegView) {
                    ((MjpegView) videoView).startPlayback();
                } else if (videoView instanceof CustomCameraView) {
                    ((CustomCameraView) videoView).restart();
                }
            }
        }
        return container;
    }
}
