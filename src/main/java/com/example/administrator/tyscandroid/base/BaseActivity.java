package com.example.administrator.tyscandroid.base;

import android.app.Activity;
import android.view.View;

import com.example.administrator.tyscandroid.R;
import com.example.administrator.tyscandroid.view.TitlebarView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

/** Base of the app's screens: the title bar, finishing with a transition, the picture picker. */
public class BaseActivity extends Activity {

    /** Shows the title in the layout's titlebar1, whose back arrow closes the screen. */
    public void initTitlebar(String title) {
        TitlebarView titlebarView = findViewById(R.id.titlebar1);
        titlebarView.initTitle(R.mipmap.back_icon, title, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.imageView_roll_back) {
                    finish(R.anim.left_in, R.anim.right_out);
                }
            }
        });
    }

    public void finish(int enterAnim, int exitAnim) {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** Picks at most maxSelectable images, for activity.onActivityResult with requestCode. */
    public void getPicUtil(Activity activity, int requestCode, int maxSelectable) {
        Matisse.from(activity).choose(MimeType.ofImage()).maxSelectable(maxSelectable).forResult(requestCode);
    }
}
