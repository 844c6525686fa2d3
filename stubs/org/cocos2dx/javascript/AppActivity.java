package org.cocos2dx.javascript;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the Cocos game's activity: it has no GL thread, so work for the GL thread runs on
 * the activity's UI thread. A FragmentActivity, as the engines' AppCompat (GameActivity) hosts
 * are, so that the SDK's dialogs can show over it.
 */
public class AppActivity extends FragmentActivity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
