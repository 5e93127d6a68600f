/*
 * Keeps process-wide help-center state in static fields, namely the current Setting and the cached
 * login info, and opens the help-center screen. showHelpCenter keeps the existing Setting only
 * when both sign and openID match the stored ones. Otherwise it drops the cached login info and
 * starts a fresh Setting. It then overwrites every field and starts CustomerMainActivity from the
 * SDK's current activity.
 */
package com.fenvitix;

import android.content.Intent;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.customer.INTLCustomerLoginInfo;

import java.util.Objects;

public class Customer {

    private static INTLCustomerLoginInfo loginResultInfo;

    public static Setting cfg;

    public static final String TAG = "INTLCustomer";

    public static String getSDKLanguage() {
        if (cfg != null) {
            return cfg.lang;
        }
        // Returns an empty string until showHelpCenter has created cfg.
        return "";
    }

    public static INTLCustomerLoginInfo getLoginResultInfo() {
        return loginResultInfo;
    }

    public static void setLoginResultInfo(INTLCustomerLoginInfo info) {
        loginResultInfo = info;
    }

    public static Setting getSetting() {
        return cfg;
    }

    public void showHelpCenter(String langCode, String sign, String openID, String nickname, String lvl, String headImg, String customParam1, String customParam2, String customParam3, String customParam4, String customParam5) {
        // Objects.equals accepts null on either side, so a stored null sign matches an incoming
        // null sign.
        if (cfg == null || !Objects.equals(cfg.sign, sign) || !Objects.equals(cfg.openID, openID)) {
            // Clearing the cached info makes CustomerMainActivity.loadData query the user info
            // again for the new identity.
            loginResultInfo = null;
            cfg = new Setting();
        }
        cfg.lang = langCode;
        cfg.sign = sign;
        cfg.openID = openID;
        // data is reset on every call, even when the Setting is reused.
        cfg.data = "";
        cfg.nickname = nickname;
        cfg.lvl = lvl;
        cfg.headimg = headImg;
        cfg.customParam1 = customParam1;
        cfg.customParam2 = customParam2;
        cfg.customParam3 = customParam3;
        cfg.customParam4 = customParam4;
        cfg.customParam5 = customParam5;

        Intent intent = new Intent();
        intent.setClass(INTLSDK.getActivity(), CustomerMainActivity.class);
        INTLSDK.getActivity().startActivity(intent);
    }
}
