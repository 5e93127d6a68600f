/*
 * Receives a DeviceInfoHolder value; for network_type it is 0, 1 or 2.
 */
package com.fenvitix.core.device_info;

public interface IDeviceInfoObserver {
    void onDeviceInfoNotify(int info);
}
