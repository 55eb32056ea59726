/*
 * Application subclass that installs MultiDex as soon as the base context is attached, before
 * onCreate runs, and keeps a static reference to itself once created.
 */
package com.cyrovan.slowmotionvideomaker.Help;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class AppController extends Application {
    public static final String TAG = "AppController";
    private static AppController instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
