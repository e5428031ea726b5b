package com.lanrozo.view.containers;

import android.view.View;
import android.webkit.WebView;

import com.lanrozo.data.panel.modules.CameraModule;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.network.IPGateway;
import com.lanrozo.view.elements.CustomCameraView;
import com.lanrozo.view.elements.mjpeg.MjpegView;

/**
 * Container of a camera module: the module page with a video view beneath it, an MJPEG view for
 * HTTP streams or a media player view for RTSP streams.
 */
public class CameraModuleViewContainer extends AutomationModuleViewContainer {
    private static final String LOG_TAG = CameraModuleViewContainer.class.getSimpleName();

    private View videoView;

    public CameraModuleViewContainer(WebView webView, CameraModule module) {
        super(webView, module);
        String url = getStreamUrl(module);
        if (url != null) {
            if (CameraModule.CAMERA_PROTOCOL_RTSP.equals(module.getProtocol())) {
                videoView = new CustomCameraView(context, url);
            } else {
                MjpegView mjpegView = new MjpegView(context);
                Gateway gateway = module.getGateway();
                if (gateway instanceof IPGateway) {
                    mjpegView.setSource(url, ((IPGateway) gateway).getUsername(), ((IPGateway) gateway).getPassword());
                } else {
                    mjpegView.setSource(url, null, null);
                }
                videoView = mjpegView;
            }
        }
    }

    /**
     * The stream address: the module address when it is a full URL, else the address as a path on
     * the camera's gateway, e.g. "http://192.168.1.20:80/video.mjpg". Null without either.
     */
    private static String getStreamUrl(CameraModule module) {
        String address = module.getModuleAddress();
        if (address != null && address.contains("://")) {
            return address;
        }
        Gateway gateway = module.getGateway();
        if (gateway == null || gateway.getHostAddress() == null) {
            return null;
        }
        String path = address == null ? "" : address.startsWith("/") ? address : "/" + address;
        return module.getProtocol() + "://" + gateway.getHostAddress() + ":" + gateway.getPort() + path;
    }

    /**
     * @return the video view, or null when the module has no stream address
     */
    public View getVideoView() {
        return videoView;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (videoView instanceof MjpegView) {
            ((MjpegView) videoView).stopPlayback();
        } else if (videoView instanceof CustomCameraView) {
            ((CustomCameraView) videoView).stop();
        }
        if (videoView != null && videoView.getParent() != null) {
            ((android.view.ViewGroup) videoView.getParent()).removeView(videoView);
        }
    }
}
