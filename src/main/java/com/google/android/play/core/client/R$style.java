/*
 * Holds one style resource id as a constant; the class cannot be instantiated.
 */
package com.google.android.play.core.client;

public final class R$style {
    public static final int Theme_PlayCore_Transparent = 2131689842;

    private R$style() {
    }
}
