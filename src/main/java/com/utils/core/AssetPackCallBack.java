/*
 * Receives asset pack download progress, success and error reports, each as a JSON string.
 */
package com.utils.core;

interface AssetPackCallBack {
    void onAssetPackDownloading(String json);
    void onAssetPackDownloadSuccess(String json);
    void onAssetPackDownloadError(String json);
}
