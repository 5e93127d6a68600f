package com.meldelix.basic.interfaces;

/**
 * Called with the result code once PermissionActivity returns RESULT_OK.
 */
public interface BasicSDKPermissionListener {
    void finish(int code);
}
