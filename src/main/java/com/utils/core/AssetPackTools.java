/*
 * Fetches a list of asset packs through the Play asset pack manager, copies each finished pack's
 * files into the app's files directory, and reports progress, success and errors as JSON strings
 * to one AssetPackCallBack. assetPackDownload starts a run: it queries pack states, copies packs
 * that are already completed but not yet flagged, and fetches the rest while a state listener
 * routes updates to the report helpers. Per-run state (callback, name list, pack counter, size
 * info) lives in fields of the shared singleton, so each new call resets it. Completion flags are
 * kept in SharedPreferences and keyed by pack name and app version code, so a pack copied once is
 * skipped until the version code changes.
 */
package com.utils.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetPackTools {
    /**
     * Also used as the SharedPreferences file name in saveString and getString.
     */
    private String TAG = "AssetPackTools";
    private static AssetPackTools mInstance;
    private AssetPackManager assetPackManager;
    /**
     * Names to handle in this run; packs already flagged as copied are removed from it, and its
     * size is the target for assetPackCount.
     */
    private List<String> assetPackNames;
    private AssetPackStateUpdateListener assetPackStateUpdateListener;
    /**
     * Used for preferences, package info and the cellular data dialog, so it must be set before
     * any of those run.
     */
    private Activity activity;
    /**
     * Keeps the cellular data dialog from being shown again on every WAITING_FOR_WIFI update until
     * the user answers it.
     */
    private boolean waitForWifiConfirmationShown = false;
    /**
     * Lazily creates one shared instance; synchronized so two first calls cannot create two
     * instances.
     */
    public static synchronized AssetPackTools getInstance() {
        if (mInstance == null) {
            mInstance = new AssetPackTools();
        }
        return mInstance;
    }
    /**
     * One-based index of the pack now being finished; it is compared with the size of
     * assetPackNames to detect the last pack.
     */
    private int assetPackCount;
    private AssetPackCallBack assetPackCallBack;
    private String currentPackName;
    /**
     * Name and byte size of each pack that was not completed at query time, sent as "packages" in
     * progress and error reports.
     */
    private JSONArray assetsPathInfo;
    /**
     * Starts a run for the pack names in value, and isCover forces the packs to be removed first.
     * Results come back only through assetPackCallBack, from the task and state listeners.
     */
    public void assetPackDownload(final Activity activity, JSONArray value, boolean isCover, AssetPackCallBack assetPackCallBack){
        this.activity = activity;
        assetPackManager = AssetPackManagerFactory.getInstance(this.activity.getApplicationContext());
        assetPackCount=1;
        this.assetPackCallBack = assetPackCallBack;
        assetPackNames = new ArrayList();
        assetsPathInfo = new JSONArray();
        // Entries that are not strings are logged and skipped, so the list can be shorter than
        // value.
        for (int i = 0; i < value.length(); i++) {
            try {
                assetPackNames.add(value.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Removal runs when no pack has ever been flagged in this preferences file, or when the
        // caller asks to overwrite.
        if(getString("isDownloaded","false").equals("false") || isCover){
            for (String assetPackName : assetPackNames){
                assetPackManager.removePack(assetPackName);
            }
        }
        Task<AssetPackStates> assetPackStatesTask = assetPackManager.getPackStates(assetPackNames);
        assetPackStatesTask.addOnSuccessListener(
                new OnSuccessListener<AssetPackStates>() {
                    @Override
                    public void onSuccess(AssetPackStates assetPackStates) {
                        Log.d(TAG,"AssetPackStates addOnSuccessListener");
                        List<AssetPackState> completedStates = new ArrayList<>();
                        // Each pack is sorted: a completed pack is either queued for copying or
                        // dropped from the list, and every other status is recorded with its size
                        // and left to be fetched.
                        for (AssetPackState assetPackState : assetPackStates.packStates().values()) {
                            if(assetPackState.status() == AssetPackStatus.COMPLETED){
                                // The key joins pack name, version code and "_downloaded", so pack
                                // "base" at version 12 gives "base12_downloaded". A new version
                                // code therefore makes an already-copied pack copy again.
                                if(getString(assetPackState.name()+""+getVersionCode()+"_downloaded","false").equals("false")){
                                    completedStates.add(assetPackState);
                                }else{
                                    // Dropping it shrinks assetPackNames, so the completion count
                                    // in assetPackDownloadCompleted covers only packs handled in
                                    // this run.
                                    assetPackNames.remove(assetPackState.name());
                                }
                            }else{
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("name",assetPackState.name());
                                    jsonObject.put("size",assetPackState.totalBytesToDownload());
                                    assetsPathInfo.put(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Installed packs are copied once the copied ones are dropped, so the count
                        // meets the list's size; they are not fetched again. With nothing left to
                        // fetch, the listener is never registered and success is reported at once.
                        List<String> fetchNames = new ArrayList<>(assetPackNames);
                        // fetchNames is a copy, so removing the locally copied packs from it
                        // leaves assetPackNames whole for the completion count.
                        for (AssetPackState completedState : completedStates){
                            fetchNames.remove(completedState.name());
                            assetPackDownloadCompleted(completedState);
                        }
                        if(fetchNames.size() != 0){
                            assetPackRegisterListener();
                            assetPackManager.fetch(fetchNames);
                        }else if(completedStates.isEmpty()){
                            assetPackAllDownload(null);
                        }
                    }
                });
        assetPackStatesTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // When the state query fails, no pack is touched and the error payload uses -1 for
                // both status and errorCode.
                String message = e.getMessage();
                Log.e(TAG,"AssetPackStates addOnFailureListener  "+message);
                JSONObject jsonObject = new JSONObject();
                try{
                    jsonObject.put("status",-1);
                    jsonObject.put("errorMsg",message);
                    jsonObject.put("errorCode",-1);
                    AssetPackTools.this.assetPackCallBack.onAssetPackDownloadError(jsonObject.toString());
                }catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
    private void assetPackRegisterListener(){
        // Only one listener is kept, and repeated fetches reuse it until
        // assetPackUnRegisterListener clears it.
        if(assetPackStateUpdateListener != null)return;
        assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState state) {
                switch (state.status()) {
                    case AssetPackStatus.DOWNLOADING:
                        assetPackDownloading(state);
                        break;
                    case AssetPackStatus.TRANSFERRING:
                        // Transfer fills the 0–30 band of the progress scale, and integer division
                        // truncates first: 75 percent gives 75/10 = 7, then 7*3 = 21.
                        int percent = (int) Math.floor(state.transferProgressPercentage() / 10 * 3);
                        assetPackTransferring(percent);
                        break;
                    case AssetPackStatus.PENDING:
                        Log.d(TAG,"Pending");
                        break;
                    case AssetPackStatus.COMPLETED:
                        Log.d(TAG,"Completed");
                        // Copying runs right here, inside the listener callback.
                        assetPackDownloadCompleted(state);
                        break;
                    case AssetPackStatus.FAILED:
                        Log.e(TAG,String.valueOf(state.errorCode()));
                        // FAILED, CANCELED and NOT_INSTALLED all go to the error report, which
                        // also unregisters the listener.
                        assetPackDownloadError(state);
                        break;
                    case AssetPackStatus.CANCELED:
                        Log.d(TAG,"Canceled");
                        assetPackDownloadError(state);
                        break;
                    case AssetPackStatus.WAITING_FOR_WIFI:
                        if (!waitForWifiConfirmationShown) {
                            // The dialog result is used only to allow the dialog again after the
                            // user accepts or declines it.
                            assetPackManager.showCellularDataConfirmation(activity)
                                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                        @Override
                                        public void onSuccess(Integer resultCode) {
                                            if (resultCode == Activity.RESULT_OK) {
                                                waitForWifiConfirmationShown = false;
                                                Log.d(TAG,"Confirmation dialog has been accepted.");
                                            } else if (resultCode == Activity.RESULT_CANCELED) {
                                                waitForWifiConfirmationShown = false;
                                                Log.d(TAG,"Confirmation dialog has been denied by the user.");
                                            }
                                        }
                                    });
                            // The waiting state is also reported as progress, with errorMsg
                            // "Waiting for Wi-Fi".
                            assetPackWaitingForWiFi(state);
                            waitForWifiConfirmationShown = true;
                        }
                        Log.d(TAG,"Waiting for Wi-Fi");
                        break;
                    case AssetPackStatus.NOT_INSTALLED:
                        Log.d(TAG,"Not installed");
                        assetPackDownloadError(state);
                        break;
                    case AssetPackStatus.UNKNOWN:
                        break;
                }
            }
        };
        Log.d(TAG,"new AssetPackStateUpdateListener");
        assetPackManager.registerListener(assetPackStateUpdateListener);
    }
    private void assetPackUnRegisterListener(){
        if(assetPackStateUpdateListener != null){
            Log.d(TAG,"assetPackUnRegisterListener");
            // clearListeners drops every listener on this manager, not just this one. The field is
            // reset so the next fetch registers a new listener.
            assetPackManager.clearListeners();
            assetPackStateUpdateListener = null;
        }
    }
    /**
     * Copies in 5 KB chunks. Try-with-resources closes both streams even when a read or write
     * throws, and the exception goes to the caller.
     */
    private void copyFile(File sourceFile, File targetFile) throws IOException {
        try (BufferedInputStream inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
             BufferedOutputStream outBuff = new BufferedOutputStream(new FileOutputStream(targetFile))) {
            byte[] b = new byte[1024 * 5];
            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            outBuff.flush();
        }
    }
    /**
     * Walks the pack's folder tree depth first and writes files to the matching path under
     * targetFolder, with the "/assets" segment stripped. Entries whose names contain "_metadata"
     * are skipped.
     */
    private void copyFolder(String sourceFolder,String targetFolder) throws IOException {
        File file = new File(sourceFolder);
        File[] fileArray = file.listFiles();
        for (int i = 0; i < fileArray.length; i++) {
            if(fileArray[i].getName().contains("_metadata"))continue;
            if (fileArray[i].isFile()) {
                File sourceFile=fileArray[i];
                // Strips the "/assets" segment, so ".../files/assets/img" becomes ".../files/img"
                // and ".../files/assets" becomes ".../files".
                File targetFolderFile=new File((targetFolder+"/").replace("/assets/","/"));
                File targetFile=new File(targetFolderFile.getAbsolutePath()+File.separator+fileArray[i].getName());
                if(!targetFolderFile.exists()){targetFolderFile.mkdirs();}
                copyFile(sourceFile,targetFile);
            }
            if (fileArray[i].isDirectory()) {
                String dir1=sourceFolder + "/" + fileArray[i].getName();
                String dir2=targetFolder + "/"+ fileArray[i].getName();
                copyFolder(dir1,dir2);
                // After each subdirectory except the first, progress is reported on the 30–90
                // band: index 2 of 5 entries gives floor(2/5*60)+30 = 54. Every recursion level
                // reports, so the value can drop between calls.
                if(i>0){
                    int percent = (int) Math.floor(i / (float)fileArray.length * 60) +30;
                    assetPackTransferring(percent);
                }
            }
        }
    }
    /**
     * Deletes the children before the directory itself, because File.delete only removes empty
     * directories; the delete results are not checked.
     */
    private void deleteFolder(File targetFile){
        if (targetFile.isDirectory()) {
            File[] files = targetFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                this.deleteFolder(files[i]);
            }
            targetFile.delete();
        }else{
            if(targetFile.exists()){targetFile.delete();}
        }
    }
    private void saveString(String key,String value){
        // commit writes synchronously, so a flag is stored before the next step reads preferences.
        SharedPreferences.Editor editor = activity.getSharedPreferences(TAG,Context.MODE_PRIVATE).edit();
        editor.putString(key,value);
        editor.commit();
    }
    private String getString(String key,String defaultValue){
        SharedPreferences preferences = activity.getSharedPreferences(TAG,Context.MODE_PRIVATE);
        return preferences.getString(key,defaultValue);
    }
    /**
     * Returns 0 when the package lookup fails, and that 0 then becomes part of the per-pack flag
     * key.
     */
    private int getVersionCode() {
        PackageManager manager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = manager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * The map is not read; the payload carries only the COMPLETED status and isFinish true, and
     * unregistering ends listening for the run.
     */
    private void assetPackAllDownload(Map<String, AssetPackLocation> map){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status",AssetPackStatus.COMPLETED);
            jsonObject.put("isFinish",true);
            assetPackCallBack.onAssetPackDownloadSuccess(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        assetPackUnRegisterListener();
    }
    private void assetPackDownloading(AssetPackState state){
        int status = state.status();
        long downloaded = state.bytesDownloaded();
        long total = state.totalBytesToDownload();
        // Whole-number percent, so 450 of 1000 bytes gives 45.
        int percent = (int) Math.floor(100 * downloaded / total);
        currentPackName = state.name();
        // An update with no bytes yet only records the current name and sends nothing.
        if(downloaded <= 0)return;
        Log.d(TAG,"assetPackDownloading percent："+"   "+downloaded+" / "+total+"   "+percent);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status",status);
            jsonObject.put("name",currentPackName);
            jsonObject.put("downloaded",downloaded);
            jsonObject.put("percent",percent);
            jsonObject.put("index",assetPackCount);
            jsonObject.put("packages",assetsPathInfo);
            assetPackCallBack.onAssetPackDownloading(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shares onAssetPackDownloading with real downloads; the TRANSFERRING status and the current
     * pack name tell them apart.
     */
    private void assetPackTransferring(int percent){
        Log.d(TAG,"assetPackTransferring percent："+"   "+percent);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status",AssetPackStatus.TRANSFERRING);
            jsonObject.put("name",currentPackName);
            jsonObject.put("percent",percent);
            jsonObject.put("index",assetPackCount);
            jsonObject.put("packages",assetsPathInfo);
            assetPackCallBack.onAssetPackDownloading(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the pack into the files directory, reports 90, deletes the pack's own assets folder,
     * reports 100 and then sets both flags. The flags are saved only after a successful copy.
     */
    private void assetPackDownloadCompleted(AssetPackState state){
        Log.d(TAG,"assetPackDownloadCompleted status："+"   "+state.status());
        try {
            AssetPackLocation packageLocation = assetPackManager.getPackLocation(state.name());
            String filesDir=activity.getFilesDir().getAbsolutePath();
            copyFolder(packageLocation.path(), filesDir);
            assetPackTransferring(90);
            deleteFolder(new File(packageLocation.path()+"/assets"));
            assetPackTransferring(100);
        } catch (IOException e) {
            e.printStackTrace();
            // Not flagged as downloaded, so the next request copies the pack again.
            assetPackDownloadError(state);
            return;
        }
        // Marks that at least one pack has been copied, which turns off the removal step in later
        // runs unless isCover is set.
        saveString("isDownloaded","true");
        saveString(state.name()+""+getVersionCode()+"_downloaded","true");
        // With two packs, the first completion sees 1 of 2 and sends isFinish false for that pack,
        // and the second sees 2 of 2 and sends the final success.
        if(assetPackCount == assetPackNames.size()){
            Log.d(TAG,"assetPackDownloadCompleted Completed");
            assetPackAllDownload(assetPackManager.getPackLocations());
        }else{
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status",state.status());
                jsonObject.put("name",state.name());
                jsonObject.put("isFinish",false);
                assetPackCallBack.onAssetPackDownloadSuccess(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Incremented after the comparison, so the next completed pack gets the next index.
        assetPackCount++;
    }
    /**
     * Reports status, name and the pack manager's error code, then unregisters, so updates for
     * packs still being fetched no longer reach this class.
     */
    private void assetPackDownloadError(AssetPackState state){
        int status = state.status();
        String name = state.name();
        int errorCode = state.errorCode();
        Log.d(TAG,"assetPackDownloadError status："+"   "+status);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status",status);
            jsonObject.put("name",name);
            jsonObject.put("errorCode",errorCode);
            jsonObject.put("packages",assetsPathInfo);
            jsonObject.put("index",assetPackCount);
            assetPackCallBack.onAssetPackDownloadError(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        assetPackUnRegisterListener();
    }
    private void assetPackWaitingForWiFi(AssetPackState state){
        int status = state.status();
        // Same whole-number percent as in assetPackDownloading, for example 300 of 1000 bytes
        // gives 30.
        int percent = (int) Math.floor(100 * state.bytesDownloaded() / state.totalBytesToDownload());
        String name = state.name();
        int errorCode = state.errorCode();
        Log.d(TAG,"assetPackWaitingForWiFi status："+"   "+status);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status",status);
            jsonObject.put("name",name);
            jsonObject.put("percent",percent);
            jsonObject.put("errorCode",errorCode);
            jsonObject.put("packages",assetsPathInfo);
            jsonObject.put("index",assetPackCount);
            jsonObject.put("errorMsg","Waiting for Wi-Fi");
            assetPackCallBack.onAssetPackDownloading(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
