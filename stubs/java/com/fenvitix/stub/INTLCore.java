package com.fenvitix.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the INTL SDK's native core (not available here): it keeps what the Java side hands
 * to the core, the plugin results by observer id and sequence id, and the report logs, so that a
 * caller (a test, the example) can read what a plugin reported.
 */
public class INTLCore {
    public static final String VERSION = "1.0.0-standin";

    public static class PluginResult {
        public final int observerId;
        public final String seqId;
        public final JSONObject result;

        PluginResult(int observerId, String seqId, JSONObject result) {
            this.observerId = observerId;
            this.seqId = seqId;
            this.result = result;
        }
    }

    private static final List<PluginResult> pluginResults = new ArrayList<>();
    private static final List<String> reportLogs = new ArrayList<>();

    static synchronized void onPluginRetCallback(int observerId, String resultJson, String seqId) {
        try {
            pluginResults.add(new PluginResult(observerId, seqId, new JSONObject(resultJson)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not a JSON result: " + resultJson, e);
        }
    }

    static synchronized void reportLog(String type, String seqId) {
        reportLogs.add(type + ":" + seqId);
    }

    /** The results reported to observerId, oldest first. */
    public static synchronized List<PluginResult> pluginResults(int observerId) {
        List<PluginResult> found = new ArrayList<>();
        for (PluginResult r : pluginResults) {
            if (r.observerId == observerId) {
                found.add(r);
            }
        }
        return found;
    }

    /** Every result reported, oldest first. */
    public static synchronized List<PluginResult> pluginResults() {
        return new ArrayList<>(pluginResults);
    }

    /** "type:seqId" of each report log, oldest first. */
    public static synchronized List<String> reportLogs() {
        return new ArrayList<>(reportLogs);
    }

    static synchronized void reset() {
        pluginResults.clear();
        reportLogs.clear();
    }
}
