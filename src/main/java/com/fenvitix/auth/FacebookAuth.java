/*
 * Runs Facebook sign-in and sign-out for the SDK's auth layer and reports outcomes through
 * IT.onPluginRetCallback, tagged with the request's seq_id_. login first clears any earlier
 * Facebook session and builds the permission list. It then puts a handler into
 * FacebookLifeCycleObserver's activity queue under key 1, which forwards the next activity result
 * to a fresh CallbackManager. Next it registers success, cancel and error callbacks on that
 * manager, and only then starts the login screen. A success goes through notifyLoginParams, which
 * packs the access token into JSON and sends it with code 106; cancel and errors are sent with
 * code 101.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth implements AuthInterface {
    /**
     * Facebook login process result of reporting type
     */
    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookAuth";

    /**
     * Constructor
     * @param TAG : tag
     */
    public FacebookAuth(String TAG) {

        // Creating the auth object runs FacebookUtil.initialize with the caller's tag, so this
        // setup happens before any login on this instance.
        INTLLog.i("[ " + TAG + "] Facebook Login initialize start");
        FacebookUtil.initialize(TAG);
    }


    /**
     * Logs the user in, with default permissions email and public_profile
     *
     * @param baseParams : method_id_, seq_id_, extra_json_
     * @param permsJson  : comma separated permissions
     */
    @Override
    public void login(final INTLBaseParams baseParams, String permsJson) {
        INTLLog.i("[ " + baseParams.seq_id_ + " ] methodID : " + baseParams.method_id_ + ", login with permissions : " + permsJson + ", extra : " + baseParams.extra_json_);


        // Logging out first drops any session left from an earlier login, so the new request
        // starts fresh. If this throws because the device has no WebView package, login reports
        // 1501 and stops. Any other exception is only printed, and login goes on.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            if (message != null && message.contains("android.webkit.WebViewFactory$MissingWebViewPackageException")) {
                IT.onPluginRetCallback(101, new INTLAuthResult(baseParams.method_id_, 1501, "facebook error occur", 1501, message), baseParams.seq_id_);
                return;
            }
        }


        List<String> permissions = new ArrayList<String>();

        //transfer permsJson to list
        if (EmptyUtils.isNonEmpty(permsJson)) {
            // Trimming first and splitting on commas with any surrounding spaces turns " email ,
            // user_friends " into ["email", "user_friends"].
            Collections.addAll(permissions, permsJson.trim().split("\\s*,\\s*"));
        }

        //default permissions
        if (permissions.size() == 0) {
            permissions.add("email");
            permissions.add("public_profile");
        }

        INTLLog.i("[ " + baseParams.seq_id_ + " ] facebook permission list : " + Arrays.deepToString(permissions.toArray()));

        // Each login call makes a new CallbackManager. The activity handler and the Facebook
        // callback both capture it, and that is how the result Intent reaches onSuccess, onCancel
        // or onError.
        final CallbackManager callbackManager = CallbackManager.Factory.create();

        //result callback
        FacebookLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + baseParams.seq_id_ + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // The result is forwarded before the entry is deleted. Deleting it afterwards
                // stops later activity results from reaching this login's manager.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + baseParams.seq_id_ + " ] onDestroy");
                // On destroy the entry is deleted without forwarding anything, so this path fires
                // no login callback.
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });

        //callback register
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                INTLLog.i("[ " + baseParams.seq_id_ + " ] onSuccess");
                //notify login params
                notifyLoginParams(baseParams.seq_id_, baseParams.method_id_, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                INTLLog.i("[ " + baseParams.seq_id_ + " ] onCancel");

                // A cancelled login is reported with code 101 and INTLAuthResult(method_id_, 2,
                // -1).
                IT.onPluginRetCallback(101, new INTLAuthResult(baseParams.method_id_, 2, -1), baseParams.seq_id_);
            }

            @Override
            public void onError(FacebookException error) {
                INTLLog.w("[ " + baseParams.seq_id_ + " ] onError,  msg : " + error.getMessage());
                //send plugin callback
                IT.onPluginRetCallback(101, new INTLAuthResult(baseParams.method_id_, 9999, "facebook error occur", -1, error.getMessage()), baseParams.seq_id_);

            }
        });


        // Any exception while starting the login is reported as 9999 with inner code 11 and is not
        // thrown to the caller.
        try {
            //request login
            LoginManager.getInstance().logInWithReadPermissions(INTLSDK.getActivity(), permissions);
        } catch (Exception e) {
            INTLLog.w("[ " + baseParams.seq_id_ + " ] logInWithReadPermissions error, message : " + e.getMessage());
            //send plugin callback
            IT.onPluginRetCallback(101, new INTLAuthResult(baseParams.method_id_, 9999, "facebook error occur", 11, e.getMessage()), baseParams.seq_id_);
        }

        // This report is logged as soon as the login has started or failed to start, not when the
        // Facebook result arrives.
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, baseParams.seq_id_);

    }


    /**
     * Call this if you need to do actions on logout
     *
     * @param baseParams : method_id_, seq_id_, extra_json_
     */
    @Override
    public void logout(INTLBaseParams baseParams) {
        //logout facebook
        LoginManager.getInstance().logOut();

        INTLLog.i("[ " + baseParams.seq_id_ + " ] logout success");
        // Once logOut returns, success is reported with INTLResult(107, 0). An exception from
        // logOut is not caught and skips this callback.
        IT.onPluginRetCallback(105, new INTLResult(107, 0), baseParams.seq_id_);
    }

    /**
     * notify login params to result callback
     */
    private void notifyLoginParams(String seqID, int methodID, AccessToken accessToken) {

        //auth plugin result
        final INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodID);

        // A fixed channel name and id mark this result as coming from Facebook.
        pluginResult.channel_ = "Facebook";
        pluginResult.channelid_ = 4;


        //format game channel data
        JSONObject channelData = new JSONObject();
        // plugin_data_ becomes a JSON object with the single key access_token holding the token
        // string. If the put fails, the error is only logged and the result is still sent, without
        // plugin_data_ set here.
        try {
            channelData.put("access_token", accessToken.getToken());
            pluginResult.plugin_data_ = channelData.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + seqID + " ] login json op error: " + e.getMessage());
        }

        INTLLog.i("[ " + seqID + " ] methodID : " + methodID + ", pluginResult : " + pluginResult.toString() + ", graph domain : " + accessToken.getGraphDomain());


        //send plugin callback
        IT.onPluginRetCallback(106, pluginResult, seqID);

    }
}
