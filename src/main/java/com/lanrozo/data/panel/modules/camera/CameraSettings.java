/*
 * Declares the fixed stream settings that each camera vendor class answers.
 */
package com.lanrozo.data.panel.modules.camera;

public interface CameraSettings {

    String getResolution(String resolution);

    String getProtocol();

    String getEncoder();

    Boolean hasPTZSupport();
}
