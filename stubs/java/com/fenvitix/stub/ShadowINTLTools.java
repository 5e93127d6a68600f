package com.fenvitix.stub;

import com.fenvitix.api.tool.INTLTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the INTL core's native INTLTools.getSDKVersion: answers the stand-in core's version.
 */
@Implements(INTLTools.class)
public class ShadowINTLTools {
    @Implementation
    protected static String getSDKVersion() {
        return INTLCore.VERSION;
    }
}
