/*
 * Shows a bitmap full screen in a translucent dialog through one shared instance. build must run
 * first with a context to create the dialog and its ImageViewerView. show then sets the bitmap and
 * displays it, and does nothing if build was never called. Tapping the view or pressing back
 * closes the dialog, and the caller's listener is then told.
 */
package com.fenvitix.preview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

public class ImageViewer implements DialogInterface.OnKeyListener, OnDismissListener {
    private static final String TAG = "ImageViewer";
    private static final ImageViewer instance = new ImageViewer();
    private static Context context;
    private AlertDialog dialog;
    private ImageViewerView viewer;
    private OnDismissListener onDismissListener;
    private Bitmap bitmap;

    private ImageViewer() {}

    protected void setViewSource(Bitmap source, OnDismissListener onDismissListener) {
        this.bitmap = source;
        this.onDismissListener = onDismissListener;
        // A null source leaves the image from the previous show in place.
        viewer.setBitmapResource(source);
    }

    protected void createDialog(Context context) {
        viewer = new ImageViewerView(context);
        viewer.setOnDismissListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        builder.setView(viewer);
        builder.setOnKeyListener(this);
        dialog = builder.create();
        // Fires on both dismiss and cancel, so the caller's listener is told however the dialog
        // closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != onDismissListener) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    protected void show() {
        dialog.show();
    }

    public static void build(Context buildContext) {
        // Each call replaces the dialog and view, so later shows use the most recent context.
        context = buildContext;
        instance.createDialog(buildContext);
    }

    public static void show(Bitmap bitmap, OnDismissListener onDismissListener) {
        if (null == context) {
            return;
        }
        instance.setViewSource(bitmap, onDismissListener);
        instance.show();
    }

    public static void show(Bitmap bitmap) {
        ImageViewer.show(bitmap, null);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Closes only when an uncancelled back press is released. Returning true consumes every
        // key, so the dialog never gets its default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            this.dialog.cancel();
        }
        return true;
    }

    @Override
    public void onDismiss() {
        this.dialog.dismiss();
    }
}
