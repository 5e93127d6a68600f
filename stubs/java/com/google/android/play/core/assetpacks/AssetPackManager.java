// Stand-in for Play Core's com.google.android.play.core.assetpacks.AssetPackManager (not served).
// The store is a local folder named by the system property "play.assetpacks.store", one sub-folder
// per pack holding the pack's files. An installed pack lives in files/assetpacks/<pack>, its files
// under assets/. fetch copies each pack off the main thread and tells the listeners, on the main
// thread, DOWNLOADING (bytes so far), TRANSFERRING and COMPLETED, or FAILED for a pack the store
// lacks.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    public static final String STORE_PROPERTY = "play.assetpacks.store";
    // Play Core's AssetPackErrorCode values
    private static final int PACK_UNAVAILABLE = -2;
    private static final int INTERNAL_ERROR = -100;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : packNames) {
            File pack = storePack(name);
            long total = pack == null ? 0 : size(pack);
            if (location(name).isDirectory()) {
                states.put(name, new AssetPackState(name, AssetPackStatus.COMPLETED, 0, total, total, 100));
            } else {
                states.put(name, new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, pack == null ? PACK_UNAVAILABLE : 0, 0, total, 0));
            }
        }
        return new Task<>(new AssetPackStates(states), null);
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        final List<String> names = new ArrayList<>(packNames);
        new Thread(() -> {
            for (String name : names) download(name);
        }, "asset-pack-fetch").start();
        return getPackStates(names);
    }

    public Task<Void> removePack(String packName) {
        delete(location(packName));
        return new Task<>(null, null);
    }

    public AssetPackLocation getPackLocation(String packName) {
        File location = location(packName);
        return location.isDirectory() ? new AssetPackLocation(location.getAbsolutePath()) : null;
    }

    public Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new HashMap<>();
        File[] packs = new File(context.getFilesDir(), "assetpacks").listFiles();
        if (packs != null) {
            for (File pack : packs) locations.put(pack.getName(), new AssetPackLocation(pack.getAbsolutePath()));
        }
        return locations;
    }

    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        // The local store uses no mobile data, so no pack ever waits for Wi-Fi.
        return new Task<>(null, new IllegalStateException("No pack is waiting for Wi-Fi"));
    }

    /**
     * Updates for a pack in the store begin at DOWNLOADING, and no PENDING update is ever posted;
     * Play Core's fetch normally reports PENDING before the download starts.
     */
    private void download(String name) {
        File pack = storePack(name);
        if (pack == null) {
            post(new AssetPackState(name, AssetPackStatus.FAILED, PACK_UNAVAILABLE, 0, 0, 0));
            return;
        }
        long total = size(pack);
        if (location(name).isDirectory()) {
            post(new AssetPackState(name, AssetPackStatus.COMPLETED, 0, total, total, 100));
            return;
        }
        File staging = new File(context.getCacheDir(), "assetpacks/" + name);
        try {
            delete(staging);
            copy(pack, new File(staging, "assets"), name, 0, total);
            location(name).getParentFile().mkdirs();
            if (!staging.renameTo(location(name))) throw new IOException("cannot move " + staging + " to " + location(name));
            // TRANSFERRING is posted only once, already at 100 percent, right before COMPLETED,
            // once the files have been copied and moved. Play Core instead reports
            // transferProgressPercentage rising while the pack is being transferred.
            post(new AssetPackState(name, AssetPackStatus.TRANSFERRING, 0, total, total, 100));
            post(new AssetPackState(name, AssetPackStatus.COMPLETED, 0, total, total, 100));
        } catch (IOException e) {
            Log.e("AssetPackManager", Log.getStackTraceString(e));
            delete(staging);
            post(new AssetPackState(name, AssetPackStatus.FAILED, INTERNAL_ERROR, 0, total, 0));
        }
    }

    private long copy(File from, File to, String name, long done, long total) throws IOException {
        if (!to.mkdirs()) throw new IOException("cannot create " + to);
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                done = copy(file, target, name, done, total);
            } else {
                Files.copy(file.toPath(), target.toPath());
                done += file.length();
                post(new AssetPackState(name, AssetPackStatus.DOWNLOADING, 0, done, total, 0));
            }
        }
        return done;
    }

    private void post(final AssetPackState state) {
        mainHandler.post(() -> {
            for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) listener.onStateUpdate(state);
        });
    }

    private File storePack(String name) {
        String store = System.getProperty(STORE_PROPERTY);
        File pack = store == null ? null : new File(store, name);
        return pack != null && pack.isDirectory() ? pack : null;
    }

    private File location(String name) {
        return new File(new File(context.getFilesDir(), "assetpacks"), name);
    }

    private static long size(File file) {
        if (file.isFile()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) size += size(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) delete(child);
        }
        file.delete();
    }
}
