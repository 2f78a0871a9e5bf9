package com.evsatro.application;

import android.app.Application;

public class RunFastApplication extends Application {

    private static RunFastApplication appInstance;

    public static int batteryLevel;

    public static RunFastApplication getAppInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
    }
}
