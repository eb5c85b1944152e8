/*
 * Shows a short toast through the application context, so callers need no Context.
 * BaseApplication.onCreate must have run first.
 */
package com.example.administrator.tyscandroid.utils;

import android.widget.Toast;

import com.example.administrator.tyscandroid.base.BaseApplication;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
