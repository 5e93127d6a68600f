package com.fenvitix.api.cutout;

/**
 * Told the current activity's display cutout: {"has_cutout": false or true, "safe_inset_top",
 * "safe_inset_bottom", "safe_inset_left", "safe_inset_right": pixels (0 without a cutout)}.
 */
public interface INTLCutoutObserver {
    void onCutoutNotify(String cutout_json);
}
