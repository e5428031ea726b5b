package com.lanrozo.data.panel.modules;

import com.lanrozo.data.converter.ModuleElementConverter;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.modules.camera.ACTiSettings;
import com.lanrozo.data.panel.modules.camera.AxisSettings;
import com.lanrozo.data.panel.modules.camera.CameraSettings;
import com.lanrozo.data.panel.modules.camera.ChannelVisionSettings;
import com.lanrozo.data.panel.modules.camera.FoscamSettings;
import com.lanrozo.data.panel.modules.camera.GrandStreamSettings;
import com.lanrozo.data.panel.modules.camera.ICRealtimeSettings;
import com.lanrozo.data.panel.modules.camera.LILINSettings;
import com.lanrozo.data.panel.modules.camera.SnapAVSettings;

import java.util.Map;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/*
 * CameraModule models a brand independent ip camera module
 */
@Root(name = CameraModule.CAMERA_MODULE)
@Convert(ModuleElementConverter.CameraModuleConverter.class)
public class CameraModule extends AutomationModule {

    // the element as it appears in the IDF file.
    public static final String CAMERA_MODULE = "CameraModule";
    // the identifier for this type of module.
    public static final String CAMERA_MODULE_TYPE = "camera";
    // known camera vendors.
    public static final String CAMERA_VENDOR_ACTI = "ACTi";
    /**
     * These strings are compared with equals in getSettings, so the page file's vendor text must
     * match exactly, spaces and case included.
     */
    public static final String CAMERA_VENDOR_GRANDSTREAM = "GrandStream";
    public static final String CAMERA_VENDOR_CHANNELVISION = "Channel Vision";
    public static final String CAMERA_VENDOR_LILIN = "LILIN";
    public static final String CAMERA_VENDOR_FOSCAM = "Foscam";
    public static final String CAMERA_VENDOR_AXIS = "Axis";
    public static final String CAMERA_VENDOR_ICREALTIME = "ICRealtime";
    public static final String CAMERA_VENDOR_SNAPAV = "SnapAV";

    // the protocols supported
    public static final String CAMERA_PROTOCOL_RTSP = "rtsp";
    public static final String CAMERA_PROTOCOL_HTTP = "http";
    // the encoders supported:
    public static final String CAMERA_ENCODER_MJPEG = "MJPEG";

    // the players supported:
    public static final String CAMERA_PLAYER_MJPEG = "MJPEG";
    public static final String CAMERA_PLAYER_FFMPEG = "FFMPEG";


    // common resolutions
    public static final String CAMERA_RESOLUTION_320 = "320x240";
    public static final String CAMERA_RESOLUTION_640 = "640x480";
    public static final String CAMERA_RESOLUTION_720 = "1280x720";
    public static final String CAMERA_RESOLUTION_1080 = "1920x1080";
    // the video quality
    private static final int CAMERA_VIDEO_QUALITY = 70;
    // the fps (for mjpeg streaming)
    private static final int CAMERA_FPS = 15;

    // a reference to the camera settings available in the module (depending on  the selected vendor)
    CameraSettings settings;

    /*
   constructor
   @param config a Map of parsed configuration information as appeared in the page file.
   @param command the target of this module.
    */
    public CameraModule(Map<String, String> config, Command command) {
        // The superclass parses the font attributes and draws a new id from the shared counter.
        // Vendor settings are not built here but on first use.
        super(config, command);
    }

    /**
     * getModuleRoot method gets the root folder for this module.
     * @return the root folder.
     */
    @Override
    public String getModuleRoot() {
        return "";
    }
    
    /**
     * getModuleType method gets the type of this module.
     * @return the module type.
     */
    @Override
    public String getModuleType()
    {
    	return CAMERA_MODULE_TYPE;
    }

    /**
     * getVendor method gets the vendor for this module.
     * @return the vendor.
     */
    @Override
    public String getVendor() {
        return (String) config.get(AUTOMATION_MODULE_VENDOR);
    }

    /**
     * getModuleAddress method gets the target address of this module.
     * @return the module address.
     */
    @Override
    public String getModuleAddress() {
        return (String) config.get(AUTOMATION_MODULE_ADDRESS);
    }

    /**
     * getModuleNodeId method gets the module node id for this module.
     * @return the module node id.
     */
    @Override
    public String getModuleNodeId() {
        return (String)config.get(AUTOMATION_MODULE_NODE_ID);
    }
    /*
     * getResolution method gets the resolution for this module.
     * @return the resolution.
     */
    public String getResolution()
    {
        // Lazy lookup. For an unknown or missing vendor getSettings returns null, so the lookup is
        // repeated on each call.
        if(settings == null)
            settings = getSettings();

        // With vendor settings, the raw "resolution" attribute is mapped by them. Otherwise the
        // raw value, possibly null, is returned.
        return (settings != null) ? settings.getResolution((String)config.get("resolution")) : (String) config.get("resolution");
    }

    /*
     * getChannelId method gets the channel id for this module.
     * @return the channel id.
     */
    public int getChannelId()
    {
        // A missing or empty "channel" gives 0. Non-numeric text throws NumberFormatException. For
        // example "2" gives 2.
        return (config.get("channel") != null && !config.get("channel").equals("")) ? Integer.parseInt((String) config.get("channel")) : 0;
    }

    /*
     * getSubstream method gets the substream string for this module.
     * @return the substream string.
     */
    public String getSubstream()
    {
        // Never null: a missing "stream" gives "".
        return (config.get("stream") != null) ? (String) config.get("stream") : "";
    }

    /*
     * getEncoder method gets the encoder used for this module.
     * @return the encoder.
     */
    public String getEncoder()
    {
        if(settings == null)
            settings = getSettings();

        // Falls back to MJPEG when the vendor has no settings class.
        return (settings != null) ? settings.getEncoder() : CAMERA_ENCODER_MJPEG;
    }

    /*
     * getProtocol method gets the protocol used for this module.
     * @return the protocol.
     */
    public String getProtocol()
    {
        if(settings == null)
            settings = getSettings();

        // Falls back to http when the vendor has no settings class.
        return (settings != null) ? settings.getProtocol() : CAMERA_PROTOCOL_HTTP;
    }

    /*
     * isPanTiltZoom method checks if pan / tilt / zoom is enabled in the configuration.
     * @return the result.
     */
    public Boolean isPanTiltZoom()
    {
        // Only "true", in any case, gives true. A missing attribute gives false.
        return Boolean.parseBoolean((String)config.get("pan_tilt_zoom"));
    }

    /*
     * hasPTZSupport checks if the camera has PTZ functionality.
     * @return the result.
     */
    public Boolean hasPTZSupport()
    {
        if(settings == null)
            settings = getSettings();

        // A known vendor without PTZ support always gives false. An unknown vendor or a
        // PTZ-capable one follows the pan_tilt_zoom attribute.
        return (settings != null && !settings.hasPTZSupport()) ? false : isPanTiltZoom();
    }
    /*
     * getSettings method gets the a settings object based on the vendor.
     * @return the camera settings.
     */
    private CameraSettings getSettings() {

        CameraSettings cameraSettings = null;

        // A null vendor, or one not listed below, leaves the result null, and callers then use
        // their own defaults.
        if(getVendor() != null) {
            if (getVendor().equals(CAMERA_VENDOR_ACTI)) {
                cameraSettings = new ACTiSettings();

            } else if (getVendor().equals(CAMERA_VENDOR_AXIS)) {
                cameraSettings = new AxisSettings();

            } else if (getVendor().equals(CAMERA_VENDOR_CHANNELVISION)) {
                cameraSettings = new ChannelVisionSettings();

            } else if (getVendor().equals(CAMERA_VENDOR_FOSCAM)) {
                cameraSettings = new FoscamSettings();

            } else if (getVendor().equals(CAMERA_VENDOR_GRANDSTREAM)) {
                cameraSettings = new GrandStreamSettings();

            } else if (getVendor().equals(CAMERA_VENDOR_ICREALTIME)) {
                cameraSettings = new ICRealtimeSettings();

            } else if (getVendor().equals(CAMERA_VENDOR_LILIN)) {
                cameraSettings = new LILINSettings();

            } else if (getVendor().equals(CAMERA_VENDOR_SNAPAV)) {
                cameraSettings = new SnapAVSettings();

            }
        }
        return cameraSettings;
    }

    /*
     * getFPS method gets the FPS used for the module when streaming mjpeg.
     * @return the fps.
     */
    public int getFPS() {
        // Fixed at 15 for every camera, whatever the vendor.
        return CAMERA_FPS;
    }

    /*
    * videoQuality method gets the JPEG quality.
    * @return the video quality (0 - 100)
     */
    public int videoQuality() {
        // Fixed at 70 on the 0 to 100 scale for every camera.
        return CAMERA_VIDEO_QUALITY;
    }
}
