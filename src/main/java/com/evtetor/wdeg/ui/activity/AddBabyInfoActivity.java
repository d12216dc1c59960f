/*
 * Collects a baby's sex, nickname and birthday for the user id in the "uid" extra and sends them
 * to the login API's updateBabyInfo. initView finds the views and initData reads the uid.
 * initListener attaches handlers to the views found in initView, so it must run after initView.
 * Taps fill mSelectedBabySex and mDate, and the save button reads both when it builds the bean.
 */
package com.evtetor.wdeg.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.evtetor.wdeg.R;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.model.bean.BabyInfoBean;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Same checks as BabyInfoFragment (sex, name, birthday). On success the sent bean is posted, so
 * MeActivity saves and shows it, and the screen closes.
 */
public class AddBabyInfoActivity extends FullScreenBaseActivity implements View.OnClickListener {
    private View ivBack;
    private View ivBabyBoy;
    private View ivBabyGirl;
    private EditText etBabyName;
    private View llBabyBirthday;
    private TextView tvBabyBirthday;
    private View btnRestore;
    private String mUid;
    /**
     * 0 means nothing chosen yet, which checkInput rejects. selectBabySex sets 1 from the boy icon
     * and 2 from the girl icon.
     */
    private int mSelectedBabySex;
    /**
     * Only the date picker sets this, and the save button reads it. It stays null until a date is
     * picked.
     */
    private Date mDate;

    /**
     * A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
     * added. The application context is one such case.
     */
    public static void launchActivity(Context context, String uid) {
        Intent intent = new Intent(context, AddBabyInfoActivity.class);
        intent.putExtra("uid", uid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_baby_info;
    }

    @Override
    public void initView() {
        super.initView();
        ivBack = findViewById(R.id.iv_back);
        ivBabyBoy = findViewById(R.id.iv_baby_boy);
        ivBabyGirl = findViewById(R.id.iv_baby_girl);
        etBabyName = findViewById(R.id.et_baby_name);
        llBabyBirthday = findViewById(R.id.ll_baby_birthday);
        tvBabyBirthday = findViewById(R.id.tv_baby_birthday);
        btnRestore = findViewById(R.id.btn_restore);
    }

    @Override
    public void initData() {
        super.initData();
        mUid = getIntent().getStringExtra("uid");
    }

    @Override
    public void initListener() {
        super.initListener();
        ivBack.setOnClickListener(this);
        ivBabyBoy.setOnClickListener(this);
        ivBabyGirl.setOnClickListener(this);
        llBabyBirthday.setOnClickListener(this);
        btnRestore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_baby_boy:
                selectBabySex(1);
                break;
            case R.id.iv_baby_girl:
                selectBabySex(2);
                break;
            case R.id.ll_baby_birthday:
                // The boolean array turns the picker's hour, minute and second columns off,
                // leaving year, month and day. The chosen date is kept whole in mDate, and the
                // label shows it as yyyy-MM-dd, for example 2020-05-06.
                new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        mDate = date;
                        tvBabyBirthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                    }
                }).setType(new boolean[]{true, true, true, false, false, false}).build().show();
                break;
            case R.id.btn_restore:
                if (checkInput()) {
                    BabyInfoBean bean = new BabyInfoBean();
                    bean.uid = mUid;
                    bean.sex = mSelectedBabySex;
                    bean.name = etBabyName.getText().toString().trim();
                    // The birthday is sent as epoch milliseconds.
                    bean.birthday = mDate.getTime();
                    requestUpdateBaby(bean);
                }
                break;
        }
    }

    /**
     * One icon is always highlighted over the other: the chosen one is selected at full opacity,
     * and the other is dimmed to 0.4. For example, sex 2 selects and brightens the girl icon.
     */
    private void selectBabySex(int sex) {
        mSelectedBabySex = sex;
        ivBabyBoy.setSelected(sex == 1);
        ivBabyGirl.setSelected(sex == 2);
        ivBabyBoy.setAlpha(sex == 1 ? 1f : .4f);
        ivBabyGirl.setAlpha(sex == 2 ? 1f : .4f);
    }

    /**
     * The checks run in order, and only the first one that fails shows its toast. The method
     * returns true only when all three pass. Because the name is trimmed, a name of spaces alone
     * counts as empty.
     */
    private boolean checkInput() {
        if (mSelectedBabySex == 0) {
            ToastUtils.showToast("请选择性别");
        } else if (TextUtils.isEmpty(etBabyName.getText().toString().trim())) {
            ToastUtils.showToast("请填写宝贝小名");
        } else if (TextUtils.isEmpty(tvBabyBirthday.getText().toString().trim())) {
            ToastUtils.showToast("请选择宝贝生日");
        } else {
            return true;
        }
        return false;
    }

    private void requestUpdateBaby(final BabyInfoBean bean) {
        // The call is asynchronous. Retrofit on Android calls back on the main thread, so finish
        // and toasts run directly.
        FlowApplication.getInstance().getLoginApiService().updateBabyInfo(bean).enqueue(new Callback<ResultBean<BabyInfoBean>>() {
            @Override
            public void onResponse(Call<ResultBean<BabyInfoBean>> call, Response<ResultBean<BabyInfoBean>> response) {
                ResultBean<BabyInfoBean> resultBean = response.body();
                // A response with no parsed body, such as an HTTP error, takes the failure path
                // and shows the same network toast.
                if (resultBean == null) {
                    onFailure(call, null);
                    return;
                }
                // Status 0 means success. The local bean that was sent is posted, not server data,
                // so subscribers get exactly what the user entered. Any other status shows the
                // server's msg.
                if (resultBean.status == 0) {
                    EventBus.getDefault().post(bean);
                    finish();
                } else {
                    ToastUtils.showToast(resultBean.msg);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<BabyInfoBean>> call, Throwable t) {
                ToastUtils.showToast("网络异常，请稍后重试");
            }
        });
    }
}
