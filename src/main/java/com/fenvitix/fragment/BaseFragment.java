package com.fenvitix.fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.fenvitix.foundation.INTLLog;

import java.io.File;

/**
 * A page of the help center.
 */
public class BaseFragment extends Fragment {

    /**
     * Reloads the page after the retry button: its view is built again.
     */
    public void doOnRefresh() {
        if (isAdded()) {
            // Two transactions: detach and attach in one would leave the view as it is.
            getParentFragmentManager().beginTransaction().detach(this).commitNow();
            getParentFragmentManager().beginTransaction().attach(this).commitNow();
        }
    }

    /**
     * The folder type/name under the app's files, made if needed; null when it can't be.
     */
    protected String getFileDirPath(String name, String type) {
        try {
            File dir = new File(new File(requireContext().getFilesDir(), type), name);
            if (dir.isDirectory() || dir.mkdirs()) {
                return dir.getAbsolutePath();
            }
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
        return null;
    }
}
