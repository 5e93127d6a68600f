package com.fenvitix;

import android.content.Intent;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook plugin's lifecycle observer: the INTL core constructs it and calls it from the game
 * activity's onActivityResult and onDestroy; it hands them to the handlers the Facebook plugin
 * queued in mActivityMessageQueue (FacebookAuth queues one per login, which passes the login
 * activity's result to Facebook's CallbackManager).
 */
public class FacebookLifeCycleObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<IActivityEventHandler>();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.d("FacebookLifeCycleObserver onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
        for (IActivityEventHandler handler : queuedHandlers()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        INTLLog.d("FacebookLifeCycleObserver onDestroy");
        for (IActivityEventHandler handler : queuedHandlers()) {
            handler.onDestroy();
        }
    }

    // a copy, since the handlers take themselves out of the queue when called
    private static List<IActivityEventHandler> queuedHandlers() {
        List<IActivityEventHandler> handlers = new ArrayList<IActivityEventHandler>();
        for (int i = 0; i < mActivityMessageQueue.size(); i++) {
            handlers.add(mActivityMessageQueue.valueAt(i));
        }
        return handlers;
    }
}
