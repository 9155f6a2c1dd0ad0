/*
 * Application subclass that keeps a static reference to itself and tracks the most recently
 * created or resumed activity through lifecycle callbacks it registers on itself. getInstance
 * returns null until onCreate runs. currentAct is never cleared, so it keeps pointing at the last
 * such activity even after that activity is destroyed.
 */
package com.zenvitor.files;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApp instance;
    private Activity currentAct;

    public static MyApp getInstance() {
        return instance;
    }

    public Activity getCurrentAct() {
        return currentAct;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the callbacks are registered, so getInstance already works when the first
        // activity is created.
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on create as well as on resume, so an activity counts as current before it reaches
        // the foreground.
        currentAct = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume makes an earlier activity current again when the user returns to it.
        currentAct = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
