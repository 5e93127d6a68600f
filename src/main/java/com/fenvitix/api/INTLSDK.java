package com.fenvitix.api;

import android.app.Activity;

/**
 * Holds the game's activity handed in by initialize, and the activity the SDK shows its UI from.
 */
public class INTLSDK {
    private static Activity mActivity;
    private static Activity mActivityCur;

    /**
     * The activity becomes the SDK's activity and, until another is set, its current one.
     */
    public static void initialize(Activity activity) {
        mActivity = activity;
        if (mActivityCur == null) {
            mActivityCur = activity;
        }
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static void setActivityCur(Activity activity) {
        mActivityCur = activity;
    }

    public static Activity getActivityCur() {
        return mActivityCur;
    }
}
