/*
 * Shows the system permission prompt for the permission names in the launching intent, then
 * finishes with RESULT_OK so the caller gets its result. It asks only on a fresh start, with
 * needGrant set, a non-empty list and Android 6.0 or newer; any other fresh start finishes at once
 * with the same result.
 */
package com.meldelix.basic.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionActivity extends Activity
{
   private static final int REQUEST_CODE = 1;

   public PermissionActivity()
   {

   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      ArrayList<String> permissions = getIntent().getStringArrayListExtra("permissions");
      // Checking that savedInstanceState is null keeps a recreated activity from asking again
      // while the first prompt is still open.
      if (savedInstanceState == null && getIntent().getBooleanExtra("needGrant", false)
              && permissions != null && !permissions.isEmpty()
              && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
         requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
      }
      else if (savedInstanceState == null)
      {
         // Nothing to ask: permissions were granted at install.
         setResult(RESULT_OK);
         finish();
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      // The user answered (granted or not): BasicSDK.onActivityResult calls the listener.
      setResult(RESULT_OK);
      finish();
   }
}
