package com.fenvitix.stub;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the INTL SDK's native core (not available here): it keeps the plugin results that
 * the Java side hands to the core, by observer id and sequence id, so that a caller (a test, the
 * example) can read what a plugin reported; report logs are written to the log.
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

    static synchronized void onPluginRetCallback(int observerId, String resultJson, String seqId) {
        try {
            pluginResults.add(new PluginResult(observerId, seqId, new JSONObject(resultJson)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not a JSON result: " + resultJson, e);
        }
    }

    static synchronized void reportLog(String type, String seqId) {
        Log.i("INTLCore", "report log " + type + " : " + seqId);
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

    static synchronized void reset() {
        pluginResults.clear();
    }
}
