package com.fenvitix.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvitix.api.INTLResult;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.UUID;

/**
 * Inner tools of the SDK: sequence ids, the hand-off of plugin results and report logs to the INTL
 * core, and bitmap files.
 */
public class IT {

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Hands a plugin's result, as JSON, to the INTL core, which answers the observer observerId.
     */
    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        String json = result == null ? "{}" : result.toJSONString();
        INTLLog.i("[ " + seqId + " ] onPluginRetCallback observer : " + observerId + ", result : " + json);
        nativeOnPluginRetCallback(observerId, json, seqId);
    }

    public static void reportLog(String type, String seqId) {
        nativeReportLog(type, seqId);
    }

    /**
     * Decodes the file off the UI thread and answers on the UI thread, once: onNotify with the
     * bitmap keyed by its path, or onResult when it can't be decoded.
     */
    public static void queryBitmap(final INTLInnerCallback<HashMap<String, Bitmap>> callback, final String path) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            INTLResult result = new INTLResult(0, -1);
                            result.ret_msg_ = "can't decode " + path;
                            callback.onResult(result);
                        } else {
                            HashMap<String, Bitmap> bitmaps = new HashMap<>();
                            bitmaps.put(path, bitmap);
                            callback.onNotify(bitmaps);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the bitmap as JPEG to dir/name under the app's files folder; null when that fails.
     */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String dir, String name, int quality) {
        try {
            File folder = new File(context.getFilesDir(), dir);
            folder.mkdirs();
            File file = new File(folder, name);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return file;
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
            return null;
        }
    }

    // the INTL core (native)
    private static native void nativeOnPluginRetCallback(int observerId, String resultJson, String seqId);

    private static native void nativeReportLog(String type, String seqId);
}
