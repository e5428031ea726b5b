/*
 * Translates frame sizes into LILIN stream names and reports fixed settings: RTSP protocol, MJPEG
 * encoder and pan-tilt-zoom support. Among the settings classes here, it is the only one that
 * accepts 1920x1080.
 */
package com.lanrozo.data.panel.modules.camera;

public class LILINSettings implements CameraSettings {


    // constants
    public final static String CAMERA_RESOLUTION_1080 = "h2641080p";
    public final static String CAMERA_RESOLUTION_720 = "h264720p";
    public final static String CAMERA_RESOLUTION_640 = "jpeg480p";
    /**
     * Holds the same value as CAMERA_RESOLUTION_640, so requests for 320x240 and 640x480 produce
     * the same stream name.
     */
    public final static String CAMERA_RESOLUTION_320 = "jpeg480p";

    /**
     * Four exact-match branches: for example, "1920x1080" returns "h2641080p". Anything unlisted
     * returns an empty string, and null throws NullPointerException.
     */
    @Override
    public String getResolution(String resolution) {
        if (resolution.equals("320x240")) {
            return CAMERA_RESOLUTION_320;
        } else if (resolution.equals("640x480")) {
            return CAMERA_RESOLUTION_640;
        } else if (resolution.equals("1280x720")) {
            return CAMERA_RESOLUTION_720;
        } else if (resolution.equals("1920x1080")) {
            return CAMERA_RESOLUTION_1080;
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
