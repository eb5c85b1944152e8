/*
 * Shows the user's nickname and phone from one MyBean and opens the nickname, phone and feedback
 * screens with that bean in the "bean" extra. Each screen is started for a result. When a screen
 * finishes with result code 21, any "name" or "phone" it returned is written into the same bean
 * and both text views are refreshed. Because every launch sends the current bean, a screen opened
 * after an edit starts from the latest values.
 */
package com.example.administrator.tyscandroid.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.tyscandroid.R;
import com.example.administrator.tyscandroid.base.BaseActivity;
import com.example.administrator.tyscandroid.bean.MyBean;
import com.example.administrator.tyscandroid.common.util.StatusBarUtils;

/**
 * The start: shows the nickname and phone of its MyBean, opens the screens that change them with
 * the "bean" extra, and shows what they return with result code 21.
 */
public class MyActivity extends BaseActivity {
    /**
     * The bean is shared by all launches and every accepted result. Both fields start as null
     * until a screen returns them.
     */
    private MyBean myBean = new MyBean();
    private TextView tv_name, tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        StatusBarUtils.setStatusBarLightMode(this);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        // Only these three views start screens. Each click sends the bean as it stands at click
        // time, not at wiring time.
        open(tv_name, ChangeNameActivity.class);
        open(tv_phone, BindPhoneActivity.class);
        open(findViewById(R.id.tv_advice), AdviceActivity.class);
    }

    private void open(View view, final Class<?> screen) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three screens use request code 1. onActivityResult ignores the request code,
                // so which field changed is known only from the extras present.
                startActivityForResult(new Intent(MyActivity.this, screen).putExtra("bean", myBean), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 21 is applied; a cancel or back press leaves the bean and views as they were.
        // A result with code 21 must carry a non-null Intent, because hasExtra is called on it
        // directly.
        if (resultCode == 21) {
            if (data.hasExtra("name")) {
                myBean.setUser_name(data.getStringExtra("name"));
            }
            if (data.hasExtra("phone")) {
                myBean.setPhone(data.getStringExtra("phone"));
            }
            // Both views are rewritten on every result. A name result therefore also redraws the
            // phone from the bean's stored phone.
            tv_name.setText(myBean.getUser_name());
            tv_phone.setText(myBean.getPhone());
        }
    }
}
