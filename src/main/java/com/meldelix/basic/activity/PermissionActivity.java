package com.meldelix.basic.activity;

import android.app.Activity;

/**
 * Started by requestNeedPermission with "needGrant" and, on API 23+, "permissions" extras.
 */
public class PermissionActivity extends Activity
{
   public PermissionActivity()
   {

   }
}
