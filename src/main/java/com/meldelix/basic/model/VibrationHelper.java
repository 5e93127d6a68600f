/*
 * Plays haptic patterns given as JSON objects, each with a type from 0 to 4 and, for type 0, a
 * milliseconds pause. A one-element array becomes a single one-shot vibration, and any other
 * length becomes a non-repeating waveform. Below Android 8.0 nothing is played, and JSON or
 * vibrator errors are only printed.
 */
package com.meldelix.basic.model;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VibrationHelper {

    private Vibrator vibrator;

    public VibrationHelper(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate(JSONArray pattern) {
        try {
            // An empty array takes the waveform path with zero-length arrays.
            if (pattern.length() == 1) {
                JSONObject jsonObject = pattern.getJSONObject(0);
                vibrateSingle(jsonObject);
            } else {
                vibrateWaveform(pattern);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void vibrateSingle(JSONObject jsonObject) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // type : 0 = Off, 1 = Weak, 2 = Medium, 3 = Intense, 4 = Intense and long
                int type = jsonObject.getInt("type");
                int duration;
                // Type 4 lasts 1000 ms at amplitude 255. Every other type is a 10 ms tap at the
                // amplitude toAmplitude gives it.
                if (type == 4) {
                    duration = 1000;
                } else {
                    duration = 10;
                }
                vibrator.vibrate(VibrationEffect.createOneShot(duration, toAmplitude(type)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void vibrateWaveform(JSONArray pattern) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                long[] timings = new long[pattern.length() * 2];
                int[] amplitudes = new int[pattern.length() * 2];
                // Each entry fills two slots: an on segment, then a 90 ms silent gap. For example,
                // [{type:2},{type:0,milliseconds:200}] gives timings [10,90,200,90] and amplitudes
                // [100,0,0,0], so type 0 inserts a silent pause of the given length.
                for (int i = 0; i < pattern.length(); i++) {
                    JSONObject jsonObject = pattern.getJSONObject(i);
                    int type = jsonObject.getInt("type");
                    if (type == 0) {
                        timings[i * 2] = jsonObject.getInt("milliseconds");
                    } else if (type == 4) {
                        timings[i * 2] = 500;
                    } else {
                        timings[i * 2] = 10;
                    }
                    timings[(i * 2) + 1] = 90;
                    amplitudes[i * 2] = toAmplitude(type);
                    amplitudes[(i * 2) + 1] = toAmplitude(0);
                }

                // amplitudes always has the same length as timings, so the else path is taken only
                // for an empty pattern.
                if (amplitudes.length > 0) {
                    vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
                } else {
                    vibrator.vibrate(VibrationEffect.createWaveform(timings, -1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any type other than 0, 1 or 2, unknown values included, maps to full amplitude 255.
     */
    private int toAmplitude(int type) {
        switch (type) {
            case 0: // Off
                return 0;
            case 1: // Weak
                return 50;
            case 2: // Medium
                return 100;
            default: // Intense
                return 255;
        }
    }
}
