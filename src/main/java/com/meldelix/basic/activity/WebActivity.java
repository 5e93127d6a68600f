package com.meldelix.basic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;

/**
 * Target of loadUrl for every type except 2 and 3.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends Activity {

}
