/*
 * Implements the friend interface on top of Android's system share sheet. share picks the parts to
 * send by request type and copies the description and link into a SystemShareData. For image
 * shares it first loads the bitmap through IT.queryBitmap, writes it to a local file and wraps it
 * in a URI. openShareSheet then builds an ACTION_SEND intent, starts the chooser from the current
 * activity and reports the outcome through IT.onPluginRetCallback with the request's seq id.
 * sendMessage and queryFriends only report that they are unsupported.
 */
package com.fenvitix.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.HashMap;

/**
 * Shares text, links and images through the system share sheet.
 * Images are saved to a local file and exposed via a FileProvider URI on Android N and above.
 */
public class SystemFriend implements FriendInterface {
    private final String SYSTEM_SHARE_DIRECTORY = "system_share";
    private final String SYSTEM_SHARE_FILE = "image";
    private final int IMAGE_COMPRESSION_QUALITY = 100; // range 0-100
    /**
     * Content URI authority, built from the host package name plus ".system.provider";
     * FileProvider.getUriForFile accepts it only if a provider with exactly this authority is
     * declared for the app.
     */
    private final String SYSTEM_PROVIDER_AUTH;

    public SystemFriend(String seq_id_) {
        // Reads the current activity at construction, so an activity must be available when this
        // object is built.
        SYSTEM_PROVIDER_AUTH = (INTLSDK.getActivityCur().getPackageName() + ".system.provider");
        INTLLog.i(String.format("[%s] SystemFriend init", seq_id_));
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams params, int iPlatform) {
        // Reports no backend support for any platform.
        return false;
    }

    @Override
    public void share(INTLBaseParams params, INTLFriendReqInfo info) {
        String seq_id_ = params.seq_id_;
        INTLLog.i(String.format("[%s] with args reqInfo : %s", seq_id_, info.toString()));
        // Later steps save files with the current activity and start the chooser from it, so a
        // missing activity is reported with code 201 and the share stops here.
        if (INTLSDK.getActivityCur() == null) {
            INTLLog.e(String.format("[%s] activity is null", seq_id_));
            IT.onPluginRetCallback(201, new INTLResult(201, -1, -1, "Activity is null"), seq_id_);
            return;
        }
        SystemShareData data = new SystemShareData();
        // Each type adds to the one before: 10000 shares the description, 10001 adds the link, and
        // 10002 also adds an image. Missing parts are only logged, so type 10001 with an empty
        // description still shares just the link.
        switch (info.type_) {
            case 10000:
                addTextToShare(data, info, seq_id_);
                openShareSheet(data, 201, 201, seq_id_);
                break;
            case 10001:
                addTextToShare(data, info, seq_id_);
                addLinkToShare(data, info, seq_id_);
                openShareSheet(data, 201, 201, seq_id_);
                break;
            case 10002:
                addTextToShare(data, info, seq_id_);
                addLinkToShare(data, info, seq_id_);
                shareWithImage(data, info, 201, 201, seq_id_);
                break;
            default:
                INTLLog.e(String.format("[%s], no support for system share type : %d", params.seq_id_, info.type_));
                // Unsupported types answer with code 7, the same code that sendMessage and
                // queryFriends return.
                IT.onPluginRetCallback(201, new INTLResult(201, 7), params.seq_id_);
        }
    }

    @Override
    public void sendMessage(INTLBaseParams params, INTLFriendReqInfo req_info) {
        INTLLog.e(String.format("[%s], no support for sendMessage", params.seq_id_));
        IT.onPluginRetCallback(201, new INTLResult(202, 7), params.seq_id_);
    }

    @Override
    public boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo info) {
        return false;
    }

    @Override
    public void queryFriends(INTLBaseParams params, int start, int count, boolean get_app_friends) {
        INTLLog.e(String.format("[%s], no support for sendMessage", params.seq_id_));
        IT.onPluginRetCallback(202, new INTLResult(203, 7), params.seq_id_);
    }

    /**
     * Adds the description as a text line, which also becomes the chooser title; an empty
     * description is skipped with a warning.
     */
    private void addTextToShare(SystemShareData data, INTLFriendReqInfo reqInfo, String seq_id) {
        String text = reqInfo.description_;
        if (EmptyUtils.isNonEmpty(text)) {
            data.setText(text);
        } else {
            INTLLog.w(String.format("[%s] reqInfo.description_ is empty", seq_id));
        }
    }

    private void addLinkToShare(SystemShareData data, INTLFriendReqInfo reqInfo, String seq_id) {
        String link = reqInfo.link_;
        if (EmptyUtils.isNonEmpty(link)) {
            data.setLink(link);
        } else {
            INTLLog.w(String.format("[%s] reqInfo.link_ is empty", seq_id));
        }
    }

    private void shareWithImage(
            SystemShareData data,
            INTLFriendReqInfo reqInfo,
            int observerID,
            int methodID,
            String seqID
    ) {
        // With no image path the share goes ahead with whatever text and link were gathered.
        String imagePath = reqInfo.image_path_;
        if (EmptyUtils.isEmpty(imagePath)) {
            INTLLog.w(String.format("[%s] reqInfo.image_path_ is empty", seqID));
            openShareSheet(data, observerID, methodID, seqID);
            return;
        }

        // The bitmap arrives asynchronously, so the share sheet is opened from the callbacks
        // rather than after this call returns; both onResult and onNotify call openShareSheet.
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(INTLResult result) {
                INTLLog.i("[ " + seqID + " ] queryBitmap onResult: " + result.toString());
                openShareSheet(data, observerID, methodID, seqID);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> bitmaps) {
                if (EmptyUtils.isEmpty(bitmaps)) {
                    INTLLog.w(String.format("[%s] query bitmap onNotify has empty result", seqID));
                } else {
                    // The result map is keyed by the requested path. A missing entry gives a null
                    // bitmap, which getFileUri turns into a null URI, so openShareSheet then
                    // attaches no image stream.
                    Bitmap bitmap = bitmaps.get(imagePath);
                    Uri uri = getFileUri(bitmap, seqID);
                    if (uri == null) {
                        INTLLog.w(String.format("[%s] fail to create image Uri", seqID));
                    }
                    data.setImage(uri);
                }
                openShareSheet(data, observerID, methodID, seqID);
            }
        }, imagePath);
    }

    /**
     * Saves the bitmap at full quality (100) under the system_share directory with the name image
     * and returns a URI for the file. Returns null when the bitmap is null or already recycled.
     */
    private Uri getFileUri(Bitmap bitmap, String seq_id) {
        if (bitmap == null || bitmap.isRecycled()) {
            INTLLog.w(String.format("[%s] saveBitmapToFile invalid bitmap", seq_id));
            return null;
        }
        File file = IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, SYSTEM_SHARE_DIRECTORY, SYSTEM_SHARE_FILE, IMAGE_COMPRESSION_QUALITY);

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            INTLLog.i("[ " + seq_id + " ] providerAuth path : " + SYSTEM_PROVIDER_AUTH);
            uri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), SYSTEM_PROVIDER_AUTH, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private void openShareSheet(SystemShareData data, int observerID, int methodID, String seq_id) {
        // When there is nothing to send (no text, link or image), code 11 is reported instead of
        // opening an empty chooser.
        if (data.isEmpty()) {
            INTLLog.e(String.format("[%s] : no data to share", seq_id));
            IT.onPluginRetCallback(201, new INTLResult(201, 11), seq_id);
            return;
        }
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType(data.getShareType());

        // The description and link go into one text extra, one per line. For example, "Hi" and a
        // link become "Hi", a line break, then the link.
        String texts = TextUtils.join("\n", data.getTexts());
        share.putExtra(Intent.EXTRA_TEXT, texts);
        if (data.getImage() != null) {
            share.putExtra(Intent.EXTRA_STREAM, data.getImage());
            // Lets the app the user picks read the content URI that FileProvider produced.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent chooserIntent = Intent.createChooser(share, data.getTitle());
        INTLSDK.getActivityCur().startActivity(chooserIntent);

        // Success (0) is reported once the chooser has started, not when the user has picked a
        // target or finished sharing.
        IT.onPluginRetCallback(observerID, new INTLResult(methodID, 0), seq_id);
    }
}
