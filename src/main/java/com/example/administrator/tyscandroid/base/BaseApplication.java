package com.example.administrator.tyscandroid.base;

import android.app.Application;
import android.content.Context;

/** Keeps the application context for helpers that have none, such as ToastUtil. */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
