/*
 * Binds a new phone number to the account in two steps that share the topMap, dialog and token
 * fields. The get-code button validates the number and calls initGetCode, which sends the number,
 * encrypted with AES.getInstance(), to the "changeMobile"/"sms" request. On a success code it
 * starts a 60-second countdown that locks the button. The submit button re-validates the number,
 * requires a code of at least six characters and calls initBind, which sends the encrypted number
 * and code to "mine"/"changeMns" with sign 1. On success the number goes back to the caller under
 * result code 21 and the screen closes.
 */
package com.example.administrator.tyscandroid.activity.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.tyscandroid.R;
import com.example.administrator.tyscandroid.base.BaseActivity;
import com.example.administrator.tyscandroid.bean.MyBean;
import com.example.administrator.tyscandroid.common.RetrofitData.Response;
import com.example.administrator.tyscandroid.common.net.CallBackInterface;
import com.example.administrator.tyscandroid.common.net.CommonRequest;
import com.example.administrator.tyscandroid.common.util.StatusBarUtils;
import com.example.administrator.tyscandroid.utils.ErrorCodeRules;
import com.example.administrator.tyscandroid.utils.LogUtil;
import com.example.administrator.tyscandroid.utils.RegexValidateUtils;
import com.example.administrator.tyscandroid.utils.ToastUtil;
import com.example.administrator.tyscandroid.utils.aes.AES;
import com.example.administrator.tyscandroid.view.LoadingDialog;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

public class BindPhoneActivity extends BaseActivity{
    /**
     * Profile passed in the "bean" extra; it is only used to prefill the current phone number.
     */
    private MyBean myBean;
    private EditText ed_phone,ed_code;
    private Button bt_getCode,btn_submit;
    private Context mContext;
    private SharedPreferences sp;
    private LinkedHashMap topMap;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_bindphone);
        StatusBarUtils.setStatusBarLightMode(this);
        mContext = this;
        sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
        initView();
        setListener();
    }
    private void initView(){
        initTitlebar("绑定手机");

        // The extra may be absent, hence the null checks below.
        myBean = (MyBean) getIntent().getSerializableExtra("bean");
        bt_getCode = findViewById(R.id.bt_getCode);
        btn_submit = findViewById(R.id.btn_submit);
        ed_phone = findViewById(R.id.ed_phone);
        ed_code = findViewById(R.id.ed_code);

        if (myBean != null){
            if(myBean.getPhone() != null){
                ed_phone.setText(myBean.getPhone());
            }
        }
    }

    private void setListener(){
        bt_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is tested before format, so each case gets its own message.
                if (!RegexValidateUtils.isEmpty(ed_phone.getText().toString())) {
                    if (!RegexValidateUtils.checkCellphone(ed_phone.getText().toString())) {
                        ToastUtil.show("手机号码格式不正确");
                    } else {
                        initGetCode();
                        // The waiting dialog is stored in the shared dialog field, which
                        // initGetCode's callbacks close.
                        dialog = LoadingDialog.showWaitDialog(BindPhoneActivity.this, "获取验证码中...", false, true);
                    }
                } else {
                    ToastUtil.show("手机号码为空");
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkEdit()) {
                    if (RegexValidateUtils.isEmpty(ed_code.getText().toString())) {
                        ToastUtil.show("验证码为空");
                    }else if (ed_code.getText().toString().length() < 6) {
                        ToastUtil.show("验证码输入不完整");
                    } else {
                        // Shown before the request so that initBind's callbacks have a dialog to
                        // close.
                        dialog = LoadingDialog.showWaitDialog(BindPhoneActivity.this, "绑定手机号中...", false, true);
                        initBind();
                    }
                }
            }
        });
    }
    /**
     * Repeats the get-code button's phone checks at submit time, since the field can change after
     * a code is requested; returns false after toasting the reason.
     */
    private boolean checkEdit() {
        boolean result = true;
        if (!RegexValidateUtils.isEmpty(ed_phone.getText().toString())) {
            if (!RegexValidateUtils.checkCellphone(ed_phone.getText().toString())) {
                ToastUtil.show("手机号码格式不正确");
                result = false;
            }
        } else {
            ToastUtil.show("手机号码为空");
            result = false;
        }
        return result;
    }

    private void initBind(){
        topMap = new LinkedHashMap();
        topMap.put("token", sp.getString("token",""));
        // sign 1 selects a phone change on the shared changeMns request; ChangeNameActivity sends
        // sign 2 with a nickname under the same "mns" key.
        topMap.put("sign", 1);
        try {
            // Both values are encrypted from their UTF-8 bytes. If encoding throws, the exception
            // is only printed and the request is still sent without the values not yet added.
            String mns  = AES.getInstance().encrypt(ed_phone.getText().toString().getBytes("UTF8"));
            topMap.put("mns",mns);
            String captcha  = AES.getInstance().encrypt(ed_code.getText().toString().getBytes("UTF8"));
            topMap.put("captcha",captcha);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        CommonRequest.HostSearchType("mine", "changeMns", topMap, new CallBackInterface() {
            @Override
            public void onSuccess(String s) {
                if (s != null) {
                    Response<Object> responseBean = new Gson().fromJson(s, Response.class);
                    // Non-success codes close the dialog silently and leave the screen open.
                    if (responseBean.getCode() != null && responseBean.getCode().equals(ErrorCodeRules.resultCode)) {
                        ToastUtil.show("绑定手机号成功");
                        Intent intent = new Intent();
                        intent.putExtra("phone", ed_phone.getText().toString());
                        // The caller receives result code 21 with the plain-text number from the
                        // field in the "phone" extra.
                        setResult(21,intent);
                        finish();
                    }
                }
                LoadingDialog.closeDialog(dialog);
                LogUtil.e("---绑定手机号成功---", "========" + s);
            }

            @Override
            public void onFail(String s) {
                // Failure bodies that are not a JSON object produce no toast, only the log line.
                if (JSONObject.isValidObject(s)) {
                    Response<Object> responseBean = new Gson().fromJson(s,Response.class);
                    if(responseBean.getCode() != null){
                        // ErrorCodeRules.phoneGet gets its own string resource; other codes show
                        // the server msg, or the raw body when msg is missing.
                        if(responseBean.getCode().equals(ErrorCodeRules.phoneGet)){
                            ToastUtil.show(getString(R.string.phoneGet));
                        }else{
                            ToastUtil.show(responseBean.getMsg() != null ? responseBean.getMsg() : s);
                        }
                    }else{
                        ToastUtil.show(getString(R.string.connect_php));
                    }
                }
                LoadingDialog.closeDialog(dialog);
                LogUtil.e("---绑定手机号失败---", "========" + s);
            }
        });
    }
    private void initGetCode(){
        topMap = new LinkedHashMap();
        topMap.put("token", sp.getString("token",""));
        try {
            String phone  = AES.getInstance().encrypt(ed_phone.getText().toString().getBytes("UTF8"));
            topMap.put("phone",phone);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        CommonRequest.HostSearchType("changeMobile", "sms", topMap, new CallBackInterface() {
            @Override
            public void onSuccess(String s) {
                if (s != null) {
                    Response<Object> responseBean = new Gson().fromJson(s, Response.class);
                    // A null code shows the connection message; a non-null code other than success
                    // shows nothing and does not start the countdown.
                    if (responseBean.getCode() != null) {
                        if (responseBean.getCode().equals(ErrorCodeRules.resultCode)) {
                            // The countdown starts only here, so the button stays usable after a
                            // failed request.
                            myCountDownTimer.start();
                            ToastUtil.show("获取验证码成功");
                        }
                    } else {
                        ToastUtil.show(getString(R.string.connect_php));
                    }
                }
                LoadingDialog.closeDialog(dialog);
                LogUtil.e("---获取验证码成功---", "========" + s);
            }

            @Override
            public void onFail(String s) {
                // Uses the body's "msg" field when the body is a JSON object, otherwise a generic
                // connection message.
                JSONObject js = JSONObject.isValidObject(s) ? JSONObject.parseObject(s) : null;
                ToastUtil.show(js != null ? js.getString("msg") : getString(R.string.connect_php));
                LoadingDialog.closeDialog(dialog);
                LogUtil.e("---获取验证码失败---", "========" + s);
            }
        });
    }

    /**
     * 定义计时器
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Disables the button on every tick and shows the whole seconds left; integer division
         * truncates, so 59,400 ms remaining shows 59.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            bt_getCode.setEnabled(false);
            bt_getCode.setText(millisUntilFinished / 1000 + "秒");
        }

        /**
         * Restores the button for another request once the full interval has run out.
         */
        @Override
        public void onFinish() {
            bt_getCode.setText("重新获取验证码");
            bt_getCode.setEnabled(true);
        }
    }
    /**
     * 60,000 ms in total with a tick every 1,000 ms; this single instance is started by each
     * successful code request.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60*1000, 1000);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps pending ticks from touching the button after the screen is destroyed.
        myCountDownTimer.cancel();
    }
}
