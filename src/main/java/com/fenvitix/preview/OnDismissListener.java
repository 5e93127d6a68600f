/*
 * Callback that is run when something is dismissed.
 */
package com.fenvitix.preview;

public interface OnDismissListener {
    void onDismiss();
}
