package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenvitix.foundation.INTLLog;

/**
 * Twitter web login: startWebLogin opens TwitterWebActivity on the login page; the status the page
 * reports comes back through handleWebLoginResult to that call's listener, once, on the UI thread.
 * Closing the page finishes it with RESULT_CANCELED (and 1501 when no WebView can be made) and a
 * "msg" extra, to the starting activity's onActivityResult with WEB_LOGIN_REQUEST_CODE.
 */
public class TwitterWrapper {
    public static final int WEB_LOGIN_REQUEST_CODE = 0x7717;

    public interface WebLoginListener {
        void onWebLoginResult(String loginStatus);
    }

    private static WebLoginListener sListener;

    public static void startWebLogin(Activity activity, String url, WebLoginListener listener) {
        INTLLog.i("Twitter web login : " + url);
        sListener = listener;
        Intent intent = new Intent(activity, TwitterWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, WEB_LOGIN_REQUEST_CODE);
    }

    /** Called by TwitterWebActivity, from the page's JavaScript thread or the UI thread. */
    public static void handleWebLoginResult(final String loginStatus) {
        INTLLog.i("Twitter web login result : " + loginStatus);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebLoginListener listener = sListener;
                sListener = null;
                if (listener == null) {
                    INTLLog.w("Twitter web login result without a listener");
                    return;
                }
                listener.onWebLoginResult(loginStatus);
            }
        });
    }
}
