package org.cocos2dx.javascript;

import android.app.Activity;

/**
 * Stand-in for the Cocos game's activity: it has no GL thread, so work for the GL thread runs on
 * the activity's UI thread.
 */
public class AppActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
