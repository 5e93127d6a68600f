/*
 * Takes parameters from the "pikachu" query value of a VIEW intent and hands them out only to
 * callers whose sign checks out. setValue Base64-decodes the value into a query string and an
 * expected signature, both kept in static fields. getValue and getJsonMap read from that query
 * string once checkSign passes. Until setValue succeeds both fields are "", and checkSign always
 * fails because the computed sign starts with "sign=".
 */
package com.meldelix.pokeball;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Pokeball {
    private static Pokeball instance;

    private Pokeball() {

    }

    private static String TAG = "Pokeball";
    private static String uriStr = "";
    private static String signStr = "";

    public static Pokeball getInstance() {
        if (instance == null) {
            instance = new Pokeball();
        }
        return instance;
    }

    public void setValue(Intent intent) {
        if (intent == null) {
            return;
        }
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri u = intent.getData();
        String s = u.getQueryParameter("pikachu");
        if (s == null || "".equals(s)) {
            return;
        }
        String pikachu = RSAUtil.decode(s);
        // Exactly one ";" separator is required. split drops trailing empty parts, so "a=1;" gives
        // one part and is rejected. A failed decode ("") is rejected the same way.
        String[] strings = pikachu.split(";");
        if (strings.length != 2) {
            return;
        }
        uriStr = strings[0];
        signStr = strings[1];
    }

    /**
     * key:获取的key，sign:校验的签名
     *
     * @param key  获取的键
     * @param sign 校验码
     * @return 值
     */
    public String getValue(String key, String sign) {
        String value = "";
        if (checkSign(sign)) {
            Uri u = Uri.parse("pokeball://?" + uriStr);
            // For a repeated key this returns the first occurrence, decoded. A missing key gives
            // "".
            value = u.getQueryParameter(key);
            if (value == null) {
                value = "";
            }
        } else {
            Log.d(TAG, "check sign error");
        }
        return value;
    }

    public String getJsonMap(String sign) {
        JSONObject jsonObject = new JSONObject();
        if (checkSign(sign)) {
            Uri codyScheme = Uri.parse("pokeball://?" + uriStr);
            String queryStr = codyScheme.getQuery();
            // Splits the raw query by hand so that every key is included. A pair without "=" maps
            // to "", and a repeated key keeps its last value; for example "a=1&b&a=2" gives
            // {"a":"2","b":""}.
            String[] map = queryStr.split("&");
            for (int i = 0; i < map.length; i++) {
                String[] kv = map[i].split("=", 2);
                try {
                    jsonObject.put(Uri.decode(kv[0]), kv.length > 1 ? Uri.decode(kv[1]) : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    private boolean checkSign(String sign) {
        // The caller's sign is appended to the stored query string before hashing. The result must
        // equal the stored signature exactly.
        String realSign = "sign=" + MD5.getMD5(uriStr + sign);
        return realSign.equals(signStr);
    }


}
