/*
 * Hides the soft keyboard through InputMethodManager, using the window token of the activity's
 * focused view.
 */
package com.fenvitix.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {
    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideInputForce(Activity activity) {
        // With no activity or no focused view there is no window token to use, so nothing is done.
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays open.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
