/*
 * Edits the account nickname. The title bar's right-hand "完成" action sends the field text
 * unencrypted to the "mine"/"changeMns" request, with sign 2 and the stored token. On a success
 * code it returns the new name to the caller under result code 21 and closes. The field is
 * prefilled from the "bean" extra once initView has found the views.
 */
package com.example.administrator.tyscandroid.activity.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.example.administrator.tyscandroid.utils.ToastUtil;
import com.example.administrator.tyscandroid.view.LoadingDialog;
import com.example.administrator.tyscandroid.view.TitlebarView;
import com.google.gson.Gson;

import java.util.LinkedHashMap;

public class ChangeNameActivity extends BaseActivity{
    private EditText et_name;
    private MyBean myBean;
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
        setContentView(R.layout.activity_my_changename);
        StatusBarUtils.setStatusBarLightMode(this);
        mContext = this;
        sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
        initView();
        setListener();
    }
    private void initView(){
        TitlebarView titlebarView = findViewById(R.id.titlebar1);
        // If the layout has no titlebar1 view, neither the back action nor the submit action is
        // wired.
        if (titlebarView != null) {
            titlebarView.initTitle(R.mipmap.back_icon, "修改昵称", "完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves both title-bar targets, which it tells apart by view id.
                    if (v.getId() == R.id.imageView_roll_back){
                        // Closes through BaseActivity's finish overload with slide animations.
                        finish(R.anim.left_in, R.anim.right_out);
                    }
                    if (v.getId() == R.id.tv_title_right){
                        // Empty text is ignored without a message; text made only of spaces still
                        // passes and is sent.
                        if (!et_name.getText().toString().equals("")){
                            initData();
                        }
                    }

                }
            });
        }
        // Null when no "bean" extra was passed, which setListener checks for.
        myBean = (MyBean) getIntent().getSerializableExtra("bean");
        // The nickname field uses the view id et_phoneNumber.
        et_name = findViewById(R.id.et_phoneNumber);
    }
    private void initData(){
        topMap = new LinkedHashMap();
        topMap.put("token", sp.getString("token",""));
        // sign 2 marks a nickname change on the request that BindPhoneActivity uses with sign 1;
        // here "mns" carries the plain nickname.
        topMap.put("sign", 2);
        topMap.put("mns", et_name.getText().toString());
        CommonRequest.HostSearchType("mine", "changeMns", topMap, new CallBackInterface() {
            @Override
            public void onSuccess(String s) {
                if (s != null) {
                    Response<Object> responseBean = new Gson().fromJson(s, Response.class);
                    // A null code shows the connection message; a non-null code other than success
                    // leaves the screen open with no message.
                    if (responseBean.getCode() != null){
                        if (responseBean.getCode().equals(ErrorCodeRules.resultCode)){
                            ToastUtil.show("修改昵称成功");
                            Intent intent = new Intent();
                            intent.putExtra("name", et_name.getText().toString());
                            // The caller reads the new nickname from the "name" extra under result
                            // code 21.
                            setResult(21,intent);
                            finish();
                        }
                    }else{
                        ToastUtil.show(getString(R.string.connect_php));
                    }
                }
                LoadingDialog.closeDialog(dialog);
                LogUtil.e("---修改昵称成功---", "========" + s);
            }

            @Override
            public void onFail(String s) {
                // Shows the server's "msg" field when the failure body is a JSON object, otherwise
                // a generic connection message.
                JSONObject js = JSONObject.isValidObject(s) ? JSONObject.parseObject(s) : null;
                ToastUtil.show(js != null ? js.getString("msg") : getString(R.string.connect_php));
                LoadingDialog.closeDialog(dialog);
                LogUtil.e("---修改昵称失败---", "========" + s);
            }
        });
    }
    private void setListener(){
        // This runs after initView, so et_name and myBean are already set when the nickname
        // is prefilled.
        if (myBean != null){
            if (myBean.getUser_name() != null){
                et_name.setText(myBean.getUser_name());
            }
        }
    }
}
