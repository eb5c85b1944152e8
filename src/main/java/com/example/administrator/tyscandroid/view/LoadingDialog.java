package com.example.administrator.tyscandroid.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.example.administrator.tyscandroid.R;

public class LoadingDialog {

    /** Shows a waiting dialog. isTransBg leaves the screen undimmed, isCancelable lets back close it. */
    public static Dialog showWaitDialog(Context context, String msg, boolean isTransBg, boolean isCancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.tv_loading)).setText(msg);
        dialog.setCancelable(isCancelable);
        if (isTransBg) {
            dialog.getWindow().setDimAmount(0f);
        }
        dialog.show();
        return dialog;
    }

    /** Dismisses the dialog, if it is there and showing. */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
