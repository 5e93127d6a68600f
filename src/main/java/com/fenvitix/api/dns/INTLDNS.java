/*
 * Resolves host names on a new thread per query and caches each result as a ";"-joined string
 * keyed by name. queryIpByHost posts the JSON answer to the main looper, where notifyObserver uses
 * whichever observer is set at that moment. getIpByHost only reads the cache, so it returns ""
 * until a query for that name has succeeded.
 */
package com.fenvitix.api.dns;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host name lookups with the system resolver (InetAddress), off the UI thread. queryIpByHost
 * resolves a name, keeps its addresses and tells the observer; getIpByHost answers from what was
 * kept: the addresses joined with ";", or "" for a name never resolved.
 */
public class INTLDNS {
    /**
     * A concurrent map because worker threads write while other threads read; an entry is replaced
     * on each successful query and never removed.
     */
    private static final Map<String, String> sIpCache = new ConcurrentHashMap<String, String>();
    /**
     * volatile so an observer set on one thread is seen by notifyObserver on the main thread.
     */
    private static volatile INTLDNSObserver sObserver;

    public static String getIpByHost(String hostName) {
        if (EmptyUtils.isEmpty(hostName)) {
            return "";
        }
        String ips = sIpCache.get(hostName);
        return ips == null ? "" : ips;
    }

    public static void queryIpByHost(final String hostName) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray ips = new JSONArray();
                if (EmptyUtils.isNonEmpty(hostName)) {
                    try {
                        StringBuilder joined = new StringBuilder();
                        for (InetAddress address : InetAddress.getAllByName(hostName)) {
                            ips.put(address.getHostAddress());
                            joined.append(joined.length() == 0 ? "" : ";").append(address.getHostAddress());
                        }
                        // Reached only when resolution succeeds; after a failure an older cached
                        // entry for the name is kept.
                        sIpCache.put(hostName, joined.toString());
                    } catch (Exception e) {
                        INTLLog.w("queryIpByHost " + hostName + " failed : " + Log.getStackTraceString(e));
                    }
                }
                // Posted after a failure or an empty name too, so such a query still reaches
                // notifyObserver, with an empty "ips" array.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyObserver(hostName, ips);
                    }
                });
            }
        }, "INTLDNS").start();
    }

    public static void setDNSObserver(INTLDNSObserver observer) {
        sObserver = observer;
    }

    private static void notifyObserver(String hostName, JSONArray ips) {
        // Read once into a local so a concurrent setDNSObserver(null) can't clear it between the
        // check and the call.
        INTLDNSObserver observer = sObserver;
        if (observer == null) {
            INTLLog.w("queryIpByHost " + hostName + " : no DNS observer set");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("host", hostName);
            json.put("ips", ips);
            observer.onDNSNotify(json.toString());
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }
}
