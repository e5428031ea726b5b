/*
 * Maps three frame sizes to ACTi resolution tokens and reports fixed stream settings: HTTP
 * protocol, MJPEG encoder and pan-tilt-zoom support.
 */
package com.lanrozo.data.panel.modules.camera;

public class ACTiSettings implements CameraSettings {


    // constants
    public final static String CAMERA_RESOLUTION_720 = "N1280x720";
    public final static String CAMERA_RESOLUTION_640 = "N640x480";
    public final static String CAMERA_RESOLUTION_320 = "N320x240";

    /**
     * The match is exact and case-sensitive, so "640x480" yields "N640x480" but "640X480" yields
     * an empty string. Any unlisted size also yields an empty string, and a null argument throws
     * NullPointerException.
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
        return "http";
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
