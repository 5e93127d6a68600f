// Stand-in for com.ano.gshell.AnoApplication, the game shell's Application base class (not served):
// a plain Application.
package com.ano.gshell;

import android.app.Application;

public class AnoApplication extends Application {
}
