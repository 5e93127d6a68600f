/*
 * Callback that delivers a network response as a string.
 */
package com.fenvitix.listener;

public interface INetWorkListener {
    void onNetWorkNotify(String data);
}
