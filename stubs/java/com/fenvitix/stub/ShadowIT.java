package com.fenvitix.stub;

import com.fenvitix.tools.IT;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the INTL core's native side of IT: results and report logs go to INTLCore.
 */
@Implements(IT.class)
public class ShadowIT {
    @Implementation
    protected static void nativeOnPluginRetCallback(int observerId, String resultJson, String seqId) {
        INTLCore.onPluginRetCallback(observerId, resultJson, seqId);
    }

    @Implementation
    protected static void nativeReportLog(String type, String seqId) {
        INTLCore.reportLog(type, seqId);
    }
}
