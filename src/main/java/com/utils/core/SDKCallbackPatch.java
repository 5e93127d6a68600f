/*
 * Forwards SDK events to the one SDKCallbacker held in gcb by calling finish with a fixed numeric
 * event code and a JSON string. Events with no data send "{}", such as dialog OK (1004) and the
 * back button (99999).
 */
package com.utils.core;

import android.util.Log;

/**Android SDK**/
public class SDKCallbackPatch {
    /**
     * Must be assigned before any method here runs, because every method calls it without a check.
     */
    static SDKCallbacker gcb;
    /**登录**/
    static void needLogin(String json) {
        gcb.finish(20001, json);
    }
    /**支付回调**/
    static void chargeResponse(String productType, String json) {
        // Payment results are split by productType: "0" gives 20004, "2" gives 20009 and "4" gives
        // 20008. Any other type is only logged, and no callback is sent.
        switch (productType) {
            case "0":
                gcb.finish(20004, json);
                break;
            case "2":
                gcb.finish(20009, json);
                break;
            case "4":
                gcb.finish(20008, json);
                break;
            default:
                Log.e("SDK", "productTypeError");
                return;
        }
    }
    /**支付初始化完成**/
    static void midasInit(String json) {
        gcb.finish(20003, json);
    }
    /**查询商品信息**/
    static void getProductInfo(String json) {
        gcb.finish(20005, json);
    }
    /**查询优惠信息**/
    static void getIntroPriceInfo(String json) {
        gcb.finish(20007, json);
    }
    /**电池状态**/
    static void batteryChange(String json) {
        gcb.finish(1001, json);
    }
    /**网络状态**/
    static void networkChange(String json) {
        gcb.finish(1002, json);
    }
    /**权限返回**/
    static void getPermissions(String json) {
        gcb.finish(1003, json);
    }
    /**Google Asset下载中**/
    static void assetPackDownloading(String json) {
        // Codes 100, 101 and 102 cover asset pack progress, success and error, one for each
        // AssetPackCallBack method.
        gcb.finish(100, json);
    }
    /**Google Asset下载成功**/
    static void assetPackDownloadSuccess(String json) {
        gcb.finish(101, json);
    }
    /**Google Asset下载失败**/
    static void assetPackDownloadError(String json) {
        gcb.finish(102, json);
    }
    /**显示评分软件成功**/
    static void ratingAlertSuccess() { gcb.finish(1008, "{}");}
    /**显示评分软件失败**/
    static void ratingAlertFail(){gcb.finish(1009, "{}");}

    /**
     * dialog按钮ok
     * */
    static void dialogOK(){gcb.finish(1004, "{}");}
    /**
     * 返回键按下
     * */
    public static void backBtnPress(){gcb.finish(99999, "{}");}
}
