/*
 * Wraps the system clipboard for reading and writing plain text. It also builds a modal dialog
 * that has a single positive button.
 */
package com.meldelix.basic.model;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

public class ClipboardHelper {

    ClipboardManager clipboardManager;

    public ClipboardHelper(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public String getClipText() {
        ClipData clip = clipboardManager.getPrimaryClip();

        // A missing clip or one with no items returns "" rather than null, so callers need no null
        // check.
        if (clip == null || clip.getItemCount() <= 0) {
            return "";
        }

        // Only the first item is read. An item with no text, such as a URI-only clip, also gives
        // "".
        ClipData.Item item = clip.getItemAt(0);
        return item.getText() == null ? "" : item.getText().toString();
    }

    public void setClipText(String text) {
        ClipData clip = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clip);
    }

    public void showAlertDialog(Context context, String title, String msg, DialogInterface.OnClickListener onPositiveClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The dialog is non-cancelable, so the back key and taps outside it do not dismiss it.
        // Only the "确定" button closes it.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", onPositiveClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
