/*
 * Stores string key/value pairs in Java Properties text format, in a hidden folder on external
 * storage. Both fields are static, so every instance shares one Properties object and one File,
 * and each new instance replaces them. Each save reloads the file, applies one change and rewrites
 * the whole file. Each load rereads it. Every I/O error is printed and swallowed.
 */
package com.meldelix.basic.model;

import android.os.Environment;

import com.meldelix.basic.core.BasicSDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertyFileStore {

    private static Properties properties;
    private static File file;
    private final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.cody/" + "cat.png";

    public PropertyFileStore() {
        BasicSDKLog.d("path = " + path);
        properties = new Properties();
        file = new File(path);
    }

    public void saveProperty(String key, String value) {
        try {
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            // Loading first merges in the stored entries, so the rewritten file keeps every key
            // other than this one.
            try (FileInputStream fIn = new FileInputStream(file)) {
                properties.load(fIn);
            }
            try (OutputStream fOut = new FileOutputStream(path)) {
                properties.setProperty(key, value);
                properties.store(fOut, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String loadProperty(String key) {
        // Stays "" when the file is missing, reading fails, or the key is absent.
        String value = "";
        try {
            if (file.exists()) {
                try (FileInputStream fIn = new FileInputStream(file)) {
                    properties.load(fIn);
                }
                value = properties.getProperty(key, "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
