/*
 * Collects a written feedback description plus one to five picked images and submits them through
 * CommonRequest.Feedback with the stored token. totalImageList is the shared state: index 0 holds
 * a placeholder item named "pic0" with only its name set, and real images follow as pic1, pic2 and
 * so on. AdvicePicAdapter renders that list and calls back here to add or delete images. Picks
 * arrive in onActivityResult, where they are de-duplicated, appended and redrawn by initpic.
 * Submission copies the list without the placeholder.
 */
package com.example.administrator.tyscandroid.activity.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.administrator.tyscandroid.R;
import com.example.administrator.tyscandroid.adapter.AdvicePicAdapter;
import com.example.administrator.tyscandroid.base.BaseActivity;
import com.example.administrator.tyscandroid.bean.ImageItem;
import com.example.administrator.tyscandroid.common.RetrofitData.Response;
import com.example.administrator.tyscandroid.common.net.CallBackInterface;
import com.example.administrator.tyscandroid.common.net.CommonRequest;
import com.example.administrator.tyscandroid.common.util.StatusBarUtils;
import com.example.administrator.tyscandroid.utils.ErrorCodeRules;
import com.example.administrator.tyscandroid.utils.LogUtil;
import com.example.administrator.tyscandroid.utils.ToastUtil;
import com.example.administrator.tyscandroid.view.LoadingDialog;
import com.example.administrator.tyscandroid.view.recycleview.SpaceItemDecoration;
import com.google.gson.Gson;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AdviceActivity extends BaseActivity{
    private LinearLayout lin_nochoose_pic,lin_toAdd;
    private ImageView img_addPic;
    private EditText ed_feedback;

    private RecyclerView recycle_pic;
    private AdvicePicAdapter advicePicAdapter;
    /**
     * Images newly accepted from the latest picker result; the list is rebuilt on each result
     * before its items are appended to totalImageList.
     */
    private List<ImageItem> selImageList = new ArrayList<>();
    /**
     * Scratch reference that deletePic uses to hold the old list while totalImageList is rebuilt.
     */
    private List<ImageItem> chooseImageList = new ArrayList<>();
    /**
     * Holds the placeholder at index 0 plus the real images, so size 1 means nothing is chosen and
     * size 6 means the five-image limit is reached.
     */
    ArrayList<ImageItem> totalImageList = new ArrayList<>();
    private Context mContext;
    /**
     * Request code passed to getPicUtil; onActivityResult only handles results that carry it
     * together with RESULT_OK.
     */
    public final static int REQUEST_CODE_CHOOSE = 101;
    private SharedPreferences sp;
    private LinkedHashMap topMap;
    private Dialog dialog;
    private List<ImageItem> submitImageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advice);
        StatusBarUtils.setStatusBarLightMode(this);
        mContext = this;
        // The "account" preferences hold the login token that initData sends.
        sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
        initView();
        setListener();
    }

    private void initView(){
        initTitlebar("意见反馈");
        lin_nochoose_pic = findViewById(R.id.lin_nochoose_pic);
        lin_toAdd = findViewById(R.id.lin_toAdd);
        img_addPic = findViewById(R.id.img_addPic);
        ed_feedback = findViewById(R.id.ed_feedback);
        recycle_pic = findViewById(R.id.recycle_pic);
        // Lays the pictures out four per row in a vertical grid.
        recycle_pic.setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space);
        recycle_pic.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

    }
    private void setListener(){
        img_addPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh list holding only the placeholder, so earlier picks are discarded
                // and the picker may return up to five images.
                totalImageList = new ArrayList<ImageItem>();
                ImageItem imageItem = new ImageItem();
                imageItem.setName("pic0");
                totalImageList.add(imageItem);
                getPicUtil(AdviceActivity.this, REQUEST_CODE_CHOOSE, 5);
            }
        });
        lin_toAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: non-empty text first, then at least one real image (size
                // above 1 because of the placeholder); only then does initData send.
                if (ed_feedback.getText().toString().equals("")) {
                    ToastUtil.show("问题描述为空，请先填写文字再提交反馈");
                } else if (totalImageList.size() <= 1) {
                    ToastUtil.show("反馈问题，必须添加图片哦！");
                } else {
                    initData();
                }
            }
        });

    }
    public void initData(){
        topMap = new LinkedHashMap();
        topMap.put("token", sp.getString("token",""));
        // copy so that dropping the placeholder item does not alter the displayed list
        submitImageList = new ArrayList<>(totalImageList);
        // Index 0 is always the placeholder, so removing it leaves exactly the real images to
        // upload.
        submitImageList.remove(0);
        dialog = LoadingDialog.showWaitDialog(mContext, "加载中...", false, true);
        CommonRequest.Feedback(mContext,"mine", "feedback", submitImageList, sp.getString("token",""), ed_feedback.getText().toString(), new CallBackInterface() {
            @Override
            public void onSuccess(String s) {
                LogUtil.e("---意见反馈成功---","========"+s);
                if (s != null) {
                    Response<Object> responseBean = new Gson().fromJson(s, Response.class);
                    // Only a code equal to ErrorCodeRules.resultCode counts as success. Any other
                    // code, or a null body, closes the dialog and leaves the user on this screen
                    // with no message.
                    if (responseBean.getCode() != null && responseBean.getCode().equals(ErrorCodeRules.resultCode)) {
                        ToastUtil.show("反馈成功！");
                        LoadingDialog.closeDialog(dialog);
                        finish();
                    }
                }
                LoadingDialog.closeDialog(dialog);
            }

            @Override
            public void onFail(String s) {
                // Failures are only logged; the user sees the dialog close without a toast.
                LoadingDialog.closeDialog(dialog);
                LogUtil.e("---意见反馈失败---","========"+s);
            }
        });
    }

    /**
     * Rebuilds the grid from totalImageList. The empty-state view shows only while the list holds
     * just the placeholder. A new adapter is built over the current list object, which deletePic
     * replaces.
     */
    private void initpic() {
        if (totalImageList.size() > 1) {
            lin_nochoose_pic.setVisibility(View.GONE);
        } else {
            lin_nochoose_pic.setVisibility(View.VISIBLE);
        }
        advicePicAdapter = new AdvicePicAdapter(totalImageList, mContext, new AdvicePicAdapter.AdviceCallBack() {
            @Override
            public void clickPic() {
                // Worked limit: the placeholder plus two images gives size 3, so up to 6 - 3 = 3
                // more may be picked; at size 6 five images are present and picking is refused.
                if (totalImageList.size() < 6) {
                    //选择照片的最大数目
                    int bigsize = (6 - totalImageList.size());
                    getPicUtil(AdviceActivity.this, REQUEST_CODE_CHOOSE, bigsize);
                } else {
                    ToastUtil.show("最多选择五张，如需更改，请先删减图片");
                }
            }

            @Override
            public void deletePic(int position) {
                // position is used directly as an index into totalImageList, where index 0 is the
                // placeholder.
                totalImageList.remove(position);
                chooseImageList = totalImageList;
                // Rebuilds from scratch so names are renumbered without gaps: pic0, pic1, pic2,
                // pic3 with position 2 deleted becomes pic0, pic1, pic2, where the new pic2 is the
                // former pic3.
                totalImageList = new ArrayList<>();
                ImageItem imageItem = new ImageItem();
                imageItem.setName("pic0");
                totalImageList.add(0, imageItem);
                for (int i = 0; i < chooseImageList.size(); i++) {
                    // Items with a null path are skipped, which leaves out the old placeholder
                    // (created with only a name); the fresh placeholder added above takes its
                    // place.
                    if (chooseImageList.get(i).getPath() != null) {
                        chooseImageList.get(i).setName("pic" + totalImageList.size());
                        totalImageList.add(chooseImageList.get(i));
                    }
                }
                initpic();
            }
        });
        recycle_pic.setAdapter(advicePicAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under other request codes, and cancelled picks, are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            selImageList = new ArrayList<>();
            // Each picked path i is compared with every existing item j, and a candidate is built
            // whenever the path differs from item j's path. The contains checks, which rely on
            // ImageItem equality, keep one copy of each path not already present. The
            // placeholder's path never equals a real path, so each pick gets at least one chance
            // to be added.
            for (int i = 0; i < Matisse.obtainResult(data).size(); i++) {
                for (int j = 0; j < totalImageList.size(); j++) {
                    if (!Matisse.obtainPathResult(data).get(i).equals(totalImageList.get(j).getPath())) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.setPath(Matisse.obtainPathResult(data).get(i));
                        if (!selImageList.contains(imageItem) && !totalImageList.contains(imageItem)) {
                            selImageList.add(imageItem);
                        }
                    }

                }
            }
            // New items are named by the list size at the moment of appending, so with the
            // placeholder plus two images the next two become pic3 and pic4.
            if (selImageList.size() > 0) {
                for (int i = 0; i < selImageList.size(); i++) {
                    selImageList.get(i).setName("pic" + totalImageList.size());
                    totalImageList.add(selImageList.get(i));
                }
                initpic();
            } else {
                // Reached when every picked path was already in the list.
                ToastUtil.show("选择有重复，请选择未选过的图片");
            }
        }

    }
}
