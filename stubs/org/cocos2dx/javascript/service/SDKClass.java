package org.cocos2dx.javascript.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Stand-in for the Cocos game template's base of an SDK service: the engine calls init with its
 * activity and then forwards the activity's life cycle.
 */
public abstract class SDKClass {
    public abstract void init(Context context);

    public abstract void setGLSurfaceView(GLSurfaceView view);

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onStop();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);

    public abstract void onBackPressed();

    public abstract void onConfigurationChanged(Configuration newConfig);
}
