package com.taltadex.eyenakClient.utils;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

/**
 * The application: keeps its context for code that has no other, and listens for the blacklisted
 * broadcast that signs the user out.
 */
public class MyApplication extends Application {
    public static Context appContext;
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        registerReceiver(new EyenakGuestAppBroadCastReceiver(),
                new IntentFilter(Constants.BROADCAST_ACTION_BLACKLISTED));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
