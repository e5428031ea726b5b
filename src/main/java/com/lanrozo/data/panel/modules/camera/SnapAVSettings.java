/*
 * Reports fixed SnapAV stream settings: resolutions come back as plain size text, the protocol is
 * HTTP, and the encoder MJPEG. It is the only settings class here that reports no pan-tilt-zoom
 * support.
 */
package com.lanrozo.data.panel.modules.camera;

public class SnapAVSettings implements CameraSettings {


    // constants
    public final static String CAMERA_RESOLUTION_720 = "1280x720";
    public final static String CAMERA_RESOLUTION_640 = "640x480";
    public final static String CAMERA_RESOLUTION_320 = "320x240";


    /**
     * No input produces an empty string. Any value other than "640x480" or "1280x720", such as
     * "1920x1080" or "", falls back to "320x240", while null still throws NullPointerException.
     */
    @Override
    public String getResolution(String resolution) {
        if (resolution.equals("640x480")) {
            return CAMERA_RESOLUTION_640;
        } else if (resolution.equals("1280x720")) {
            return CAMERA_RESOLUTION_720;
        } else {
            return CAMERA_RESOLUTION_320;
        }
    }

    @Override
    public String getProtocol() {
        return "http";
    }

    @Override
    public String getEncoder(){
        return "MJPEG";
    }

    @Override
    public Boolean hasPTZSupport(){
        return false;
    }
}
