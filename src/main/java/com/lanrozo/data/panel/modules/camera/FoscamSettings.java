/*
 * Translates frame sizes into Foscam resolution codes and reports fixed settings: HTTP protocol,
 * MJPEG encoder and pan-tilt-zoom support.
 */
package com.lanrozo.data.panel.modules.camera;

public class FoscamSettings implements CameraSettings {


    // constants
    public final static String CAMERA_RESOLUTION_720 = "720p";
    public final static String CAMERA_RESOLUTION_640 = "32";
    public final static String CAMERA_RESOLUTION_320 = "8";

    /**
     * Returns the stored code constants unchanged: "320x240" gives "8", "640x480" gives "32" and
     * "1280x720" gives "720p". Any other size gives an empty string, and null throws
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
        } else{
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
