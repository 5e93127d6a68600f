// Stand-in for Play Core's com.google.android.play.core.assetpacks.AssetPackStates (not served).
package com.google.android.play.core.assetpacks;

import java.util.Map;

/**
 * Play Core's AssetPackStates also offers totalBytes(); this stub only has packStates().
 */
public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
