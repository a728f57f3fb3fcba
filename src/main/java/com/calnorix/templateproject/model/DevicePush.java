/*
 * An immutable value of token, version and name, with the device type fixed.
 */
package com.calnorix.templateproject.model;

/**
 * The device as it registers for push messages.
 */
public class DevicePush {

    private final String deviceToken;
    private final String version;
    private final String deviceName;

    public DevicePush(String deviceToken, String version, String deviceName) {
        this.deviceToken = deviceToken;
        this.version = version;
        this.deviceName = deviceName;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Always "android"; no field holds it.
     */
    public String getDeviceType() {
        return "android";
    }

    public String getDeviceName() {
        return deviceName;
    }
}
