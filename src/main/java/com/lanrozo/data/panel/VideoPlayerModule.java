/*
 * Reads a VideoPlayerModule XML element whose settings are optional child elements kept as raw
 * text; the three flags are parsed into booleans only when asked for.
 */
package com.lanrozo.data.panel;

import org.simpleframework.xml.Element;

@Element(name = "VideoPlayerModule")
public class VideoPlayerModule extends PageElement {
    public static final String VIDEO_PLAYER_MODULE = "VideoPlayerModule";
    public static final String VIDEO_PLAYER_MODULE_FILE_URL = "fileUrl";
    public static final String VIDEO_PLAYER_MODULE_SHOW_CONTROL = "showControl";
    public static final String VIDEO_PLAYER_MODULE_AUTO_PLAY = "autoPlay";
    public static final String VIDEO_PLAYER_MODULE_VIDEO_LOOP = "videoLoop";

    @Element(name = "fileUrl", required = false)
    private String fileUrl;

    @Element(name = "showControl", required = false)
    private String showControl;

    @Element(name = "autoPlay", required = false)
    private String autoPlay;

    @Element(name = "videoLoop", required = false)
    private String videoLoop;

    public String getFileUrl() {
        return fileUrl;
    }

    public Boolean isShowControl() {
        // Boolean.parseBoolean gives true only for "true" in any case, so a missing element (null)
        // or any other text reads as false. The same holds for autoPlay and videoLoop.
        return Boolean.parseBoolean(showControl);
    }

    public Boolean isAutoPlay() {
        return Boolean.parseBoolean(autoPlay);
    }

    public Boolean isVideoLoop() {
        return Boolean.parseBoolean(videoLoop);
    }

}
