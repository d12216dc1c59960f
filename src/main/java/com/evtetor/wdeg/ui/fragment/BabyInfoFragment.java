/*
 * Edits a baby profile (sex, nickname and birthday) and saves it through the login API service, or
 * shows a login prompt when no profile is held. The profile comes from the arguments under
 * "baby_info", or later from updateBabyInfo(BabyInfoBean). updateBabyInfo() copies it into the sex
 * images, the name field and the birthday text. Every input change runs updateDetermineState,
 * which only restyles the confirm button, so checkInput alone decides whether a tap saves. A
 * successful save posts the submitted bean on the default EventBus.
 */
package com.evtetor.wdeg.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evtetor.wdeg.R;
import com.evtetor.wdeg.ui.activity.MeActivity;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.model.bean.BabyInfoBean;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.ui.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BabyInfoFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private ImageView ivBabyBoy;
    private ImageView ivBabyGirl;
    private EditText etBabyName;
    private TextView tvBabyBirthday;
    private View llBabyBirthday;
    private View btnDetermine;

    /**
     * 0 means no sex is chosen yet; onClick sets 1 for the boy image and 2 for the girl image.
     */
    private int mSelectedBabySex;
    private String mBabyName;
    private String mBabyBirthday;
    /**
     * The profile being edited. While it is null the form is hidden and the login panel shows, and
     * its uid is copied into every save.
     */
    private BabyInfoBean mBabyInfoBean;
    /**
     * The birthday that gets sent. It is set together with tvBabyBirthday's text both when a
     * profile is loaded and when a date is picked, whereas mBabyBirthday holds the shown text and
     * is only tested for emptiness.
     */
    private Date mDate;

    private View btnLogin;
    private View llLogin;
    private View viewBabyInfo;


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_baby_info;
    }

    /**
     * The bundle is expected to carry a BabyInfoBean under "baby_info", which initData reads back.
     */
    public static BabyInfoFragment getInstance(Bundle bundle) {
        BabyInfoFragment babyInfoFragment = new BabyInfoFragment();
        babyInfoFragment.setArguments(bundle);
        return babyInfoFragment;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void initView(View view) {
        super.initView(view);
        ivBabyBoy = view.findViewById(R.id.iv_baby_boy);
        ivBabyGirl = view.findViewById(R.id.iv_baby_girl);
        etBabyName = view.findViewById(R.id.et_baby_name);
        tvBabyBirthday = view.findViewById(R.id.tv_baby_birthday);
        llBabyBirthday = view.findViewById(R.id.ll_baby_birthday);
        // The confirm button is the view with id btn_restore, which is the id that onClick matches
        // for saving.
        btnDetermine = view.findViewById(R.id.btn_restore);

        btnLogin = view.findViewById(R.id.btn_login);
        llLogin = view.findViewById(R.id.ll_login);
        viewBabyInfo = view.findViewById(R.id.baby_info_view);
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments or no "baby_info" entry, mBabyInfoBean stays null and
            // updateBabyInfo shows the login panel.
            mBabyInfoBean = (BabyInfoBean) bundle.get("baby_info");
        }
        updateBabyInfo();
    }

    private void updateBabyInfo() {
        if (mBabyInfoBean != null) {
            viewBabyInfo.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);
            selectBabySex(mBabyInfoBean.sex);
            etBabyName.setText(mBabyInfoBean.name);
            // The stored birthday is epoch millis, shown as yyyy-MM-dd in the device's default
            // time zone.
            String babyBirthday = TimeUtils.millis2String(mBabyInfoBean.birthday, new SimpleDateFormat("yyyy-MM-dd"));
            tvBabyBirthday.setText(babyBirthday);
            mDate = TimeUtils.millis2Date(mBabyInfoBean.birthday);
            // This runs after name and birthday are filled in, because the call inside
            // selectBabySex ran while those fields could still be empty.
            updateDetermineState();
        } else {
            viewBabyInfo.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        ivBabyBoy.setOnClickListener(this);
        ivBabyGirl.setOnClickListener(this);
        llBabyBirthday.setOnClickListener(this);
        btnDetermine.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        etBabyName.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit of the name re-evaluates the confirm button style.
        updateDetermineState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_baby_boy:
                selectBabySex(1);
                break;
            case R.id.iv_baby_girl:
                selectBabySex(2);
                break;
            case R.id.ll_baby_birthday:
                selectBabyBirthday();
                break;
            case R.id.btn_restore:
                if (checkInput()) {
                    // A new bean carries the edited fields plus the held profile's uid, and
                    // mBabyInfoBean itself is left unchanged here.
                    BabyInfoBean babyInfoBean = new BabyInfoBean();
                    babyInfoBean.sex = mSelectedBabySex;
                    babyInfoBean.uid = mBabyInfoBean.uid;
                    babyInfoBean.name = mBabyName;
                    babyInfoBean.birthday = TimeUtils.date2Millis(mDate);
                    requestUpdateBaby(babyInfoBean);
                }
                break;
            case R.id.btn_login:
                // The cast assumes the host is MeActivity, and any other host throws
                // ClassCastException. A null activity, when the fragment is detached, is skipped.
                MeActivity meActivity = (MeActivity) getActivity();
                if (meActivity != null) {
                    meActivity.createLoginDialog();
                }
                break;
        }
    }

    /**
     * Checks sex, then name, then birthday, and stops at the first missing one with a short toast,
     * so one tap shows at most one message. It also refreshes mBabyName and mBabyBirthday from the
     * views, and the save reads mBabyName right after.
     */
    private boolean checkInput() {
        boolean isValid = false;
        mBabyName = etBabyName.getText().toString().trim();
        mBabyBirthday = tvBabyBirthday.getText().toString().trim();
        if (mSelectedBabySex == 0) {
            ToastUtils.showShort("请选择性别");
        } else if (TextUtils.isEmpty(mBabyName)) {
            ToastUtils.showShort("请填写宝贝小名");
        } else if (TextUtils.isEmpty(mBabyBirthday)) {
            ToastUtils.showShort("请选择宝贝生日");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The background is gray while the name, the birthday text or the sex is missing, and the
     * selector background is used otherwise. The button is never disabled, so taps still reach
     * checkInput.
     */
    public void updateDetermineState() {
        mBabyName = etBabyName.getText().toString().trim();
        mBabyBirthday = tvBabyBirthday.getText().toString().trim();
        if (StringUtils.isEmpty(mBabyName) || StringUtils.isEmpty(mBabyBirthday) || mSelectedBabySex == 0) {
            btnDetermine.setBackgroundResource(R.drawable.bg_round_rect_gray);
        } else {
            btnDetermine.setBackgroundResource(R.drawable.btn_confirm_selector);
        }
    }

    private void selectBabyBirthday() {
        // A picker with default settings is built on every tap, and the chosen Date replaces both
        // mDate and the shown yyyy-MM-dd text.
        TimePickerView pvTime = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mDate = date;
                tvBabyBirthday.setText(TimeUtils.date2String(date, new SimpleDateFormat("yyyy-MM-dd")));
                updateDetermineState();
            }
        }).build();
        pvTime.show();
    }

    /**
     * Any value other than 1 highlights the girl image and shrinks the boy image to 0.8 scale over
     * 200 ms. A loaded sex of 0 therefore shows as girl but leaves mSelectedBabySex at 0, which
     * checkInput still rejects.
     */
    private void selectBabySex(int sex) {
        mSelectedBabySex = sex;
        if (sex == 1) {
            ivBabyBoy.setSelected(true);
            ivBabyGirl.setSelected(false);
            ivBabyBoy.animate().scaleX(1).scaleY(1).setDuration(200).setInterpolator(new LinearInterpolator()).start();
            ivBabyGirl.animate().scaleX(.8f).scaleY(.8f).setDuration(200).setInterpolator(new LinearInterpolator()).start();
        } else {
            ivBabyBoy.setSelected(false);
            ivBabyGirl.setSelected(true);
            ivBabyBoy.animate().scaleX(.8f).scaleY(.8f).setDuration(200).setInterpolator(new LinearInterpolator()).start();
            ivBabyGirl.animate().scaleX(1).scaleY(1).setDuration(200).setInterpolator(new LinearInterpolator()).start();
        }
        updateDetermineState();
    }

    private void requestUpdateBaby(final BabyInfoBean babyInfoBean) {
        FlowApplication.getInstance().getLoginApiService().updateBabyInfo(babyInfoBean).enqueue(new Callback<ResultBean<BabyInfoBean>>() {
            @Override
            public void onResponse(Call<ResultBean<BabyInfoBean>> call, Response<ResultBean<BabyInfoBean>> response) {
                ResultBean<BabyInfoBean> resultBean = response.body();
                // A response without a body is handled like a transport failure, with a null
                // Throwable passed to onFailure.
                if (resultBean == null) {
                    onFailure(call, null);
                } else if (resultBean.status == 0) {
                    com.mappkit.flowapp.utils.ToastUtils.showToast("修改成功");
                    // The object posted is the bean that was submitted, not resultBean.data.
                    EventBus.getDefault().post(babyInfoBean);
                } else {
                    // For other statuses the server message is shown only when present. Transport
                    // failures and a missing body end in onFailure.
                    if (resultBean.msg != null) com.mappkit.flowapp.utils.ToastUtils.showToast(resultBean.msg);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<BabyInfoBean>> call, Throwable t) {
                com.mappkit.flowapp.utils.ToastUtils.showToast("网络异常，请稍后重试");
            }
        });
    }

    /**
     * Replaces the held profile and re-renders the form. Passing null switches the view to the
     * login panel.
     */
    public void updateBabyInfo(BabyInfoBean babyInfoBean) {
        mBabyInfoBean = babyInfoBean;
        updateBabyInfo();
    }
}
