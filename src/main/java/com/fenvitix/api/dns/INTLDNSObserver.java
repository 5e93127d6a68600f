package com.fenvitix.api.dns;

/**
 * Told on the UI thread what INTLDNS.queryIpByHost found:
 * {"host": the name, "ips": ["127.0.0.1", ...]} ("ips" empty when the name can't be resolved).
 */
public interface INTLDNSObserver {
    void onDNSNotify(String dns_json);
}
