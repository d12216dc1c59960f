/*
 * Collects a feedback text and a contact string, checks that both are non-empty, and posts them
 * with the app id through the API service's sendFeedBack call. Both fields share one text watcher,
 * and each edit re-reads and trims them to switch the send button's background between an active
 * and a gray drawable. The button stays clickable either way, so checkInput repeats the check when
 * it is tapped. A response with status 0 shows a success toast and closes the screen; any other
 * status shows the server message and leaves the form filled in.
 */
package com.evtetor.wdeg.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetor.wdeg.R;
import com.evtetor.wdeg.WApplication;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackActivity extends FullScreenBaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = FeedBackActivity.class.getSimpleName();
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText edtContact;
    private EditText edtContent;
    private TextView tvSend;
    /**
     * Trimmed text written by both checkInput and updateButtonState; the request sends the values
     * checkInput stored just before it.
     */
    private String mContact;
    private String mContent;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        super.initView();
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        edtContact = findViewById(R.id.edt_feedback_contact);
        edtContent = findViewById(R.id.edt_feedback_content);
        tvSend = findViewById(R.id.tv_send);
    }

    @Override
    public void initListener() {
        super.initListener();
        ivBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        edtContent.addTextChangedListener(this);
        edtContact.addTextChangedListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        tvTitle.setText("建议反馈");
        tvTitle.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                sendFeedBack();
                break;
        }
    }

    private void sendFeedBack() {
        // checkInput both validates and refreshes mContent and mContact, so it must run before
        // those fields are read for the request.
        if (checkInput()){
            // The app id from the application's model is what gets sent as the package name.
            String pkgName = WApplication.getInstance().getAppModel().getAppId();
            FlowApplication.getInstance().apiService().sendFeedBack(pkgName,mContent,mContact).enqueue(new Callback<ResultBean<Object>>() {
                @Override
                public void onResponse(Call<ResultBean<Object>> call, Response<ResultBean<Object>> response) {
                    ResultBean resultBean = response.body();
                    // A missing body is a failed request: its message shows, and the form stays open.
                    if (resultBean == null) {
                        onFailure(call, null);
                        return;
                    }
                    // Only status 0 closes the screen, so a rejected submission keeps the typed
                    // text for another try.
                    if (resultBean.status == 0){
                        ToastUtils.showToast("提交成功");
                        finish();
                    }else {
                        ToastUtils.showToast(resultBean.msg);
                    }
                }

                @Override
                public void onFailure(Call<ResultBean<Object>> call, Throwable t) {
                    // Handles transport errors and also empty bodies passed on from onResponse; in
                    // that case t is null, and it is not read here.
                    ToastUtils.showToast("网络异常，请稍后重试");
                }
            });
        }
    }

    /**
     * Content is checked before contact, so with both empty only the feedback prompt shows;
     * trimming makes whitespace-only input count as empty, e.g. "   " becomes "".
     */
    private boolean checkInput() {
        boolean result = false;
        mContact = edtContact.getText().toString().trim();
        mContent = edtContent.getText().toString().trim();
        if (TextUtils.isEmpty(mContent)){
            ToastUtils.showToast("请输入建议反馈");
        }else if (TextUtils.isEmpty(mContact)){
            ToastUtils.showToast("请输入联系方式");
        }else {
            result = true;
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after a change in either field, because the activity is the watcher on both.
        updateButtonState();
    }

    /**
     * Only the background changes here; the click listener stays active, so sending still depends
     * on checkInput.
     */
    private void updateButtonState() {
        mContact = edtContact.getText().toString().trim();
        mContent = edtContent.getText().toString().trim();
        boolean canSend = true;
        if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mContact)){
            canSend = false;
        }
        if (canSend){
            tvSend.setBackgroundResource(R.drawable.btn_confirm_selector);
        }else {
            tvSend.setBackgroundResource(R.drawable.bg_round_rect_gray);
        }
    }
}
