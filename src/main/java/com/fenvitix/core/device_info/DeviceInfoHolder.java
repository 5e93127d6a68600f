/*
 * Lazy singleton that reads the connection type from ConnectivityManager and pushes its changes to
 * observers registered per key. Registering a network_type observer installs a connectivity
 * broadcast receiver on the application context. The receiver compares each broadcast with the
 * last type seen and queues only real changes on a single-thread executor. The executor copies the
 * observer list under the lock and calls each observer outside it. Removing the last network_type
 * observer unregisters the receiver. Any other key reads as 0 and is never notified.
 */
package com.fenvitix.core.device_info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvitix.api.INTLSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Device facts read on demand. "network_type" is 0 without a network, 1 on Wi-Fi and 2 on any other
 * connection; its sustainable observers are told each change, in order, on a worker thread (an
 * observer may block: ChatFragment's reconnect sleeps before it connects).
 */
public class DeviceInfoHolder {
    public static final String NETWORK_TYPE = "network_type";

    public static class LongDeviceInfo {
        public Long value;

        LongDeviceInfo(Long value) {
            this.value = value;
        }
    }

    private static DeviceInfoHolder instance;

    private final HashMap<String, List<IDeviceInfoObserver>> observers = new HashMap<>();
    private BroadcastReceiver networkReceiver;
    private Context receiverContext;
    /**
     * Changed only in onReceive, so each change is reported once: Wi-Fi (1) to mobile (2) queues
     * 2, and a repeated broadcast with 2 queues nothing.
     */
    private long lastNetworkType;
    /**
     * One worker thread keeps notifications in broadcast order and lets an observer block without
     * holding up the broadcast thread or the lock.
     */
    private final ExecutorService notifier = Executors.newSingleThreadExecutor();

    public static synchronized DeviceInfoHolder GetInstance() {
        if (instance == null) {
            instance = new DeviceInfoHolder();
        }
        return instance;
    }

    /**
     * Requires INTLSDK.initialize to have run first; with no activity this throws
     * NullPointerException.
     */
    private Context context() {
        return INTLSDK.getActivity().getApplicationContext();
    }

    public LongDeviceInfo getLongDeviceInfo(String key) {
        if (NETWORK_TYPE.equals(key)) {
            return new LongDeviceInfo(readNetworkType());
        }
        return new LongDeviceInfo(0L);
    }

    private long readNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, such as mobile or Ethernet, counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * The observer is told each later change of the key; with notifyNow it is also told the
     * current value at once.
     */
    public synchronized void addSustainableDeviceInfoObserver(IDeviceInfoObserver observer, String key, boolean notifyNow) {
        List<IDeviceInfoObserver> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
        // A receiver is registered when none exists or the application context differs from the
        // one it was registered on; lastNetworkType is first set to the current type, so only a
        // later change is reported.
        if (NETWORK_TYPE.equals(key) && (networkReceiver == null || receiverContext != context())) {
            lastNetworkType = readNetworkType();
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final long type = readNetworkType();
                    if (type != lastNetworkType) {
                        lastNetworkType = type;
                        notifier.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The cast to int loses nothing, since the type is 0, 1 or 2.
                                notifyObservers(NETWORK_TYPE, (int) type);
                            }
                        });
                    }
                }
            };
            receiverContext = context();
            receiverContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (notifyNow) {
            // The current value is read now and given on the caller's thread with the lock held,
            // unlike later changes, which come from the worker.
            observer.onDeviceInfoNotify(getLongDeviceInfo(key).value.intValue());
        }
    }

    public synchronized void removeDeviceInfoObserver(IDeviceInfoObserver observer, String key) {
        List<IDeviceInfoObserver> list = observers.get(key);
        if (list != null) {
            list.remove(observer);
        }
        // The receiver is dropped only when no network_type observer remains.
        if (NETWORK_TYPE.equals(key) && (list == null || list.isEmpty()) && networkReceiver != null) {
            receiverContext.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void notifyObservers(String key, int info) {
        List<IDeviceInfoObserver> list;
        synchronized (this) {
            // Copied under the lock so that adding or removing observers during a notification
            // can't disturb the loop; the calls run without the lock, so a blocking observer
            // doesn't stall registration.
            list = observers.containsKey(key) ? new ArrayList<>(observers.get(key)) : new ArrayList<IDeviceInfoObserver>();
        }
        for (IDeviceInfoObserver observer : list) {
            observer.onDeviceInfoNotify(info);
        }
    }
}
