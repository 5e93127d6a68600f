/*
 * Callback for a click on a view, with a text string.
 */
package com.fenvitix.listener;

import android.view.View;

public interface AiClickListener {
    void onClick(View view, String text);
}
