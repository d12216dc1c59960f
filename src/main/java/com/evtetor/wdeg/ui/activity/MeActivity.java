/*
 * Profile screen that shows either a baby-info panel or a parents-control panel in one frame, and
 * treats a cached BabyInfoBean as the login state. Tapping the head while logged out opens a login
 * dialog. A UserBean event then starts a baby-info query, whose result either opens
 * AddBabyInfoActivity when the returned uid is empty or is posted on EventBus again as a
 * BabyInfoBean. receiveBabyInfo stores that bean, saves it, and pushes it to the header and the
 * baby-info fragment. Logout clears the stored info and refreshes the same views; the bus
 * subscription is set up in onStart and removed in onDestroy.
 */
package com.evtetor.wdeg.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.evtetor.wdeg.R;
import com.evtetor.wdeg.ui.fragment.BabyInfoFragment;
import com.evtetor.wdeg.ui.fragment.ParentsControlFragment;
import com.evtetor.wdeg.widget.LoginDialog;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.model.bean.BabyInfoBean;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.model.bean.UserBean;
import com.mappkit.flowapp.ui.base.BaseFragment;
import com.mappkit.flowapp.utils.BabyInfoUtil;
import com.mappkit.flowapp.utils.ScreenUtils;
import com.mappkit.flowapp.utils.ToastUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeActivity extends FullScreenBaseActivity implements View.OnClickListener {
    private static final String TAG_FRAGMENT_PARENTSCONTROL = "tag_fragment_parentscontrol";
    private static final String TAG_FRAGMENT_BABYINFO = "tag_fragment_babyinfo";
    private View mBtnParentsControl;
    private View mBtnBabyInfo;
    private UMShareAPI mUmShareAPI;
    private ImageView mUserHead;
    private View mBack;
    /**
     * Null means logged out; it decides the header icon, whether logout is visible and whether a
     * head tap opens the login dialog.
     */
    private BabyInfoBean mBabyInfoBean;
    private View mLogout;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_me;
    }

    @Override
    public void initView() {
        super.initView();
        mBack = findViewById(R.id.me_back);
        mUserHead = findViewById(R.id.me_user_head);
        mBtnBabyInfo = findViewById(R.id.me_baby_info);
        mBtnParentsControl = findViewById(R.id.me_parents_control);
        mLogout = findViewById(R.id.me_logout);
    }

    @Override
    public void initData() {
        super.initData();
        // Cached value from BabyInfoUtil, null when nothing is saved; it must be set before
        // showBabyInfoView and updateLoginState read it.
        mBabyInfoBean = BabyInfoUtil.getBabyInfo();
        mUmShareAPI = UMShareAPI.get(this);
        showBabyInfoView();
        updateLoginState();
    }

    /**
     * Replacing the frame's content means only one panel exists at a time; the tag lets
     * updateBabyInfoFragment find the baby-info panel later.
     */
    private void replaceFragment(BaseFragment fg, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.me_frame, fg, tag);
        ft.commit();
    }

    @Override
    public void initListener() {
        super.initListener();
        mBack.setOnClickListener(this);
        mUserHead.setOnClickListener(this);
        mBtnBabyInfo.setOnClickListener(this);
        mBtnParentsControl.setOnClickListener(this);
        mLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_back:
                finish();
                break;
            case R.id.me_user_head:
                // Taps on the head do nothing while logged in.
                if (mBabyInfoBean == null) {
                    createLoginDialog();
                }
                break;
            case R.id.me_baby_info:
                showBabyInfoView();
                break;
            case R.id.me_parents_control:
                showParentsControlView();
                break;
            case R.id.me_logout:
                // Clears both the saved and the in-memory info, then refreshes the header and the
                // fragment, which receives null.
                BabyInfoUtil.clearBabyInfo();
                mBabyInfoBean = null;
                updateLoginState();
                updateBabyInfoFragment();
                break;
        }
    }

    private void updateLoginState() {
        if (mBabyInfoBean == null){
            mUserHead.setImageResource(R.mipmap.flag_question);
            mLogout.setVisibility(View.GONE);
        }else {
            // sex 1 selects the boy icon and 2 the girl icon; any other value leaves whatever
            // image was set before.
            if (mBabyInfoBean.sex == 1){
                mUserHead.setImageResource(R.mipmap.flag_boy);
            }else if (mBabyInfoBean.sex == 2){
                mUserHead.setImageResource(R.mipmap.flag_girl);
            }
            mLogout.setVisibility(View.VISIBLE);
        }
    }

    private void showBabyInfoView() {
        // translationXBy is relative, so the selected-state checks make each button shift only
        // once: tapping baby info twice does not move it another 50dp, while switching from
        // parents control moves baby info +50dp and parents control -50dp.
        if (!mBtnBabyInfo.isSelected()) {
            mBtnBabyInfo.animate().translationXBy(ScreenUtils.dp2px(this,50)).setDuration(100).start();
        }
        if (mBtnParentsControl.isSelected()) {
            mBtnParentsControl.animate().translationXBy(-ScreenUtils.dp2px(this,50)).setDuration(100).start();
        }
        mBtnBabyInfo.setSelected(true);
        mBtnParentsControl.setSelected(false);
        Bundle bundle = new Bundle();
        // The current bean, possibly null, is passed in a new fragment each time this panel is
        // shown.
        bundle.putSerializable("baby_info", mBabyInfoBean);
        replaceFragment(BabyInfoFragment.getInstance(bundle), TAG_FRAGMENT_BABYINFO);
    }

    private void showParentsControlView() {
        // Mirrors showBabyInfoView, but with no setDuration call, so these slides use the default
        // animation length.
        if (mBtnBabyInfo.isSelected()) {
            mBtnBabyInfo.animate().translationXBy(-ScreenUtils.dp2px(this,50)).start();
        }
        if (!mBtnParentsControl.isSelected()) {
            mBtnParentsControl.animate().translationXBy(ScreenUtils.dp2px(this,50)).start();
        }
        mBtnBabyInfo.setSelected(false);
        mBtnParentsControl.setSelected(true);
        replaceFragment(ParentsControlFragment.getInstance(), TAG_FRAGMENT_PARENTSCONTROL);
    }

    public void createLoginDialog() {
        LoginDialog dialog = new LoginDialog(this);
        dialog.show();
    }

    @Subscribe
    public void onLoginCompleted(UserBean userBean) {
        Log.e("wp","onLoginCompleted: ");
        queryBabyInfo(userBean);
    }

    private void queryBabyInfo(final UserBean userBean) {
        HashMap<String, String> map = new HashMap<>();
        // The logged-in user's uid is the only query parameter.
        map.put("uid", userBean.uid);
        FlowApplication.getInstance().getLoginApiService().queryBabyInfo(map).enqueue(new Callback<ResultBean<BabyInfoBean>>() {
            @Override
            public void onResponse(Call<ResultBean<BabyInfoBean>> call, Response<ResultBean<BabyInfoBean>> response) {
                ResultBean<BabyInfoBean> resultBean = response.body();
                // A missing body is treated as a network failure, with a null throwable.
                if (resultBean == null) {
                    onFailure(call, null);
                    return;
                }
                if (resultBean.status == 0) {
                    BabyInfoBean babyInfoBean = resultBean.data;
                    updateBabyInfo(userBean.uid, babyInfoBean);
                }else if (resultBean.msg != null){
                    ToastUtils.showToast(resultBean.msg);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<BabyInfoBean>> call, Throwable t) {
                ToastUtils.showToast("网络异常，请稍后重试");
            }
        });
    }

    private void updateBabyInfo(String uid,BabyInfoBean babyInfoBean) {
        // An empty uid in the returned info means no baby profile exists yet, so the add screen
        // opens with the user's uid; otherwise the bean goes onto the bus, where receiveBabyInfo
        // handles it like any other posted BabyInfoBean.
        if (StringUtils.isEmpty(babyInfoBean.uid)) {
            AddBabyInfoActivity.launchActivity(this,uid);
        } else {
            EventBus.getDefault().post(babyInfoBean);
        }
    }

    @Subscribe
    public void receiveBabyInfo(final BabyInfoBean babyInfo) {
        // The field is set first because updateLoginState and updateBabyInfoFragment both read it.
        mBabyInfoBean = babyInfo;
        BabyInfoUtil.saveBabyInfo(babyInfo);
        updateLoginState();
        updateBabyInfoFragment();
    }

    private void updateBabyInfoFragment() {
        // Null while the parents-control panel occupies the frame; the update is then skipped, and
        // showBabyInfoView passes the current bean when the panel returns.
        BabyInfoFragment babyInfoFragment = (BabyInfoFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_BABYINFO);
        if (babyInfoFragment != null) {
            babyInfoFragment.updateBabyInfo(mBabyInfoBean);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerEventBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to UMShareAPI so that flows it started from this
        // activity receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
