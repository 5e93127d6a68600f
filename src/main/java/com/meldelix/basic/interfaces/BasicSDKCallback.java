package com.meldelix.basic.interfaces;

/**
 * Receives a JSON result, e.g. {"level","state"} from monitorBattery.
 */
public interface BasicSDKCallback {
    void callback(String json);
}
