/*
 * Reports fixed GrandStream stream settings: known resolutions are returned as the same size text,
 * the protocol is RTSP, the encoder MJPEG, and pan-tilt-zoom is supported.
 */
package com.lanrozo.data.panel.modules.camera;

public class GrandStreamSettings implements CameraSettings {


    // constants
    public final static String CAMERA_RESOLUTION_720 = "1280x720";
    public final static String CAMERA_RESOLUTION_640 = "640x480";
    public final static String CAMERA_RESOLUTION_320 = "320x240";

    /**
     * The match is exact and case-sensitive, so "640x480" returns "640x480" and an unlisted size
     * such as "1920x1080" returns an empty string. A null argument throws NullPointerException.
     */
    @Override
    public String getResolution(String resolution) {
        if (resolution.equals("320x240")) {
            return CAMERA_RESOLUTION_320;
        } else if (resolution.equals("640x480")) {
            return CAMERA_RESOLUTION_640;
        } else if (resolution.equals("1280x720")) {
            return CAMERA_RESOLUTION_720;
        } else {
            return "";
        }
    }

    @Override
    public String getProtocol() {
        return "rtsp";
    }

    @Override
    public String getEncoder(){
        return "MJPEG";
    }

    @Override
    public Boolean hasPTZSupport(){
        return true;
    }
}
