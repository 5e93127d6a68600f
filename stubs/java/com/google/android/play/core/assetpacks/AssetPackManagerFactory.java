// Stand-in for Play Core's com.google.android.play.core.assetpacks.AssetPackManagerFactory (not
// served): hands out the local-store AssetPackManager below.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private AssetPackManagerFactory() {
    }

    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context.getApplicationContext());
    }
}
