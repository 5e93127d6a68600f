/*
 * Reads the device's language, OS release, model and brand from Locale and Build. isVivo and
 * isXiaomi then match the device against a fixed brand literal and a list of model fragments.
 */
package com.fenvitix;

import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

public class SystemUtil {
    /**
     * Model fragments that isVivo matches as case-insensitive substrings of Build.MODEL.
     */
    private static ArrayList<String> vivoBrands = new ArrayList<>();
    private static ArrayList<String> miBrands = new ArrayList<>();

    static {
        vivoBrands.add("vivo");
        vivoBrands.add("V1818CA");
        vivoBrands.add("Y81s");
        vivoBrands.add("Y97");
        vivoBrands.add("Y83A");
        vivoBrands.add("Y75");
        vivoBrands.add("V1813BT");

        miBrands.add("MIX 2");
        miBrands.add("MIX 2S");
        miBrands.add("Redmi Note 5");
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * True when Build.BRAND, lower-cased, equals the brand literal, or when the model contains any
     * listed fragment ignoring case. Example: model X-Y97S contains y97 and matches. A null or
     * empty model with a non-matching brand gives false.
     */
    public static Boolean isVivo() {
        String model = getSystemModel();
        String brand = getDeviceBrand();

        if (brand != null && !brand.isEmpty() && "vivo".equals(brand.toLowerCase())) {
            return true;
        }

        if (model != null && !model.isEmpty()) {
            for (String mm : vivoBrands) {
                if (model.toLowerCase().contains(mm.toLowerCase())) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Same test as isVivo, using miBrands and its own brand literal. A model containing MIX 2S
     * also contains MIX 2, so either entry matches it.
     */
    public static Boolean isXiaomi() {
        String model = getSystemModel();
        String brand = getDeviceBrand();

        if (brand != null && !brand.isEmpty() && "xiaomi".equals(brand.toLowerCase())) {
            return true;
        }

        if (model != null && !model.isEmpty()) {
            for (String mm : miBrands) {
                if (model.toLowerCase().contains(mm.toLowerCase())) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }
}
