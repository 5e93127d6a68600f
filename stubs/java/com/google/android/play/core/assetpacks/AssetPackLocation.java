// Stand-in for Play Core's com.google.android.play.core.assetpacks.AssetPackLocation (not served):
// the folder an installed pack lives in; its files are under path()/assets.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}
