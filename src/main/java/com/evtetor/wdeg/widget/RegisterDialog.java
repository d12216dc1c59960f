/*
 * Shows a phone dialog that either registers a new account or resets a forgotten password, chosen
 * by the page tag passed to the constructor. Creation sizes the window, binds the views, sets up
 * the chosen mode and a 60-second count-down, and then wires the clicks. Tapping the code link
 * checks the phone number; in register mode it first asks the server whether the number is taken,
 * then requests an SMS code while the link is locked and counting down. Submitting checks every
 * field, sends the phone, code and encoded password, and on success posts the returned user to
 * EventBus and closes.
 */
package com.evtetor.wdeg.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetor.wdeg.R;
import com.evtetor.wdeg.ui.activity.RegisterProtocolActivity;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.model.bean.RegisterBean;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.model.bean.UserBean;
import com.mappkit.flowapp.utils.CommonUtils;
import com.mappkit.flowapp.utils.ScreenUtils;
import com.mappkit.flowapp.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterDialog extends AlertDialog implements View.OnClickListener {

    private final Activity mContext;
    private ImageView ivBack;
    private TextView tvPageName;
    private CustomClearEdtitText edtNewPassWord;
    private View btnLogin;
    private TextView tvRegister;
    private TextView tvForgetPwd;
    private ImageView ivLoginWx;
    private ImageView ivLoginQQ;
    /**
     * Only "register" or "forgetPwd" select a mode. Any other value, including the null left by
     * the other two constructors, matches no branch, so the code link and submit button then do
     * nothing except move focus.
     */
    private String mPageTag;
    private CustomClearEdtitText edtPhoneNumber;
    private CustomClearEdtitText edtPassWord;
    private CustomClearEdtitText edtVerifyCode;
    /**
     * These are filled by registerCheckInput on each submit and read by requestLogin straight
     * after, so they hold the last submitted text, not live field contents.
     */
    private String mPhoneNumber;
    private String mPassWord;
    private String mVerifyCode;
    private TextView tvVerifyCode;
    /**
     * Created once in initData and restarted for every code request; setGetVerifyBtnEnable(true)
     * cancels it.
     */
    private CountDownTimer mCountDownTimer;
    private String mNewPwd;
    private TextView tvLogin;
    private LinearLayout llProtocol;
    private CheckBox cbRegisterLicence;
    private TextView tvServiceProtocol;
    private TextView tvPrivacyPolicy;

    public RegisterDialog(@NonNull Activity context, String pageTag) {
        super(context, R.style.LoginDialog);
        this.mContext = context;
        this.mPageTag = pageTag;
    }

    public RegisterDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected RegisterDialog(@NonNull Activity context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_register, null);
        Window window = getWindow();
        if (window != null) {
            // AlertDialog windows can carry these flags, which keep the soft keyboard from opening
            // for the EditTexts. Clearing them and asking for a visible input state lets typing
            // start at once.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window takes a fixed share of the screen. On a 1080x1920 screen it is
            // (int)(1080/1.3)=830 wide and (int)(1920/1.2)=1600 high, centred.
            lp.width = (int) (ScreenUtils.getScreenWidth(mContext) / 1.3);
            lp.height = (int) (ScreenUtils.getScreenHeight(mContext) / 1.2);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        // Outside taps don't close it; only the back icon, the back key or a successful submit do.
        setCanceledOnTouchOutside(false);
        setContentView(view);
        // Order matters: initData and initListener use views that initView looks up first.
        initView(view);
        initData();
        initListener();
    }

    private void initView(View view) {
        ivBack = view.findViewById(R.id.iv_back);
        tvPageName = view.findViewById(R.id.tv_page_name);
        edtPhoneNumber = view.findViewById(R.id.edt_phone_number);
        edtPassWord = view.findViewById(R.id.edt_password);
        edtVerifyCode = view.findViewById(R.id.edt_verify_code);
        edtNewPassWord = view.findViewById(R.id.edt_new_password);
        tvVerifyCode = view.findViewById(R.id.tv_verify_code);
        btnLogin = view.findViewById(R.id.btn_login);
        tvLogin = view.findViewById(R.id.tv_login);
        llProtocol = view.findViewById(R.id.ll_protocol);
        cbRegisterLicence = view.findViewById(R.id.cb_register_licence);
        tvServiceProtocol = view.findViewById(R.id.tv_service_protocol);
        tvPrivacyPolicy = view.findViewById(R.id.tv_privacy_policy);
        // Phone and code fields take digits only; the password fields keep the layout's input
        // type.
        edtPhoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void initData() {
        // Register mode hides the new-password field. Forgot-password mode hides the password
        // field and the protocol row, so the licence check box never blocks it.
        if (TextUtils.equals(mPageTag, "register")) {
            edtNewPassWord.setVisibility(View.GONE);
            tvPageName.setText(mContext.getResources().getString(R.string.login_register));
            tvLogin.setText("立即注册");
        } else if (TextUtils.equals(mPageTag, "forgetPwd")) {
            edtPassWord.setVisibility(View.GONE);
            llProtocol.setVisibility(View.GONE);
            tvPageName.setText(mContext.getResources().getString(R.string.login_find_password));
            tvLogin.setText("完成");
        }
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, by integer division: 45800 ms shows 45.
                tvVerifyCode.setText("重新获取( " + millisUntilFinished / 1000 + " )");
            }

            @Override
            public void onFinish() {
                // When the 60 s run out, the link becomes tappable again with its original text.
                setGetVerifyBtnEnable(true);
            }
        };

        // The licence box starts ticked, so registration passes that check unless the user unticks
        // it.
        cbRegisterLicence.setChecked(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The count-down ends with the dialog, so it no longer updates views of a dismissed one.
        setGetVerifyBtnEnable(true);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        tvVerifyCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvServiceProtocol.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.tv_verify_code:
                // Register mode asks the server for a "register" code, forgot-password mode for an
                // "update" code.
                if (TextUtils.equals(mPageTag, "register"))
                    getVerifyCode("register");
                else if (TextUtils.equals(mPageTag, "forgetPwd")) {
                    getVerifyCode("update");
                }
                // Focus moves to the code field even when the phone number was rejected.
                edtVerifyCode.requestFocus();
                break;
            case R.id.btn_login:
                if (TextUtils.equals(mPageTag, "register"))
                    requestLogin("register");
                else if (TextUtils.equals(mPageTag, "forgetPwd")) {
                    requestLogin("update");
                }
                break;
            case R.id.tv_service_protocol:
            case R.id.tv_privacy_policy:
                // Both links open the same protocol activity.
                mContext.startActivity(new Intent(mContext, RegisterProtocolActivity.class));
                break;
        }
    }

    /**
     * The answer arrives later in the Retrofit callback, which decides whether a code is
     * requested; the return value doesn't carry that answer.
     */
    private boolean checkIsRegister(final String phoneNumber, final String operation) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", FlowApplication.getInstance().getAppModel().getAppId());
        params.put("phone", phoneNumber);
        FlowApplication.getInstance().getLoginApiService().checkPhoneIsRegister(params).enqueue(new Callback<ResultBean<RegisterBean>>() {
            @Override
            public void onResponse(Call<ResultBean<RegisterBean>> call, Response<ResultBean<RegisterBean>> response) {
                ResultBean<RegisterBean> resultBean = response.body();
                // An empty body is handled as a network failure and shows the same toast.
                if (resultBean == null) {
                    onFailure(call, null);
                } else if (resultBean.status == 0) {
                    RegisterBean registerBean = resultBean.data;
                    // An already-registered number gets the server's message and no code is sent.
                    if (registerBean.isregister) {
                        ToastUtils.showToast(resultBean.msg);
                    } else {
                        // The link is locked and the count-down starts before the code request
                        // goes out; requestVerifyCode's failure path undoes both.
                        setGetVerifyBtnEnable(false);
                        mCountDownTimer.start();
                        requestVerifyCode(phoneNumber, operation);
                    }
                } else {
                    ToastUtils.showToast(resultBean.msg);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<RegisterBean>> call, Throwable t) {
                ToastUtils.showToast("网络异常，请稍后重试");
            }
        });
        return false;
    }

    private void getVerifyCode(String operation) {
        String phoneNumber = edtPhoneNumber.getText().toString().trim();
        if (isMobileNO(phoneNumber)) {
            // The update path skips the registration check and locks the link at once.
            if (operation.equals("register")) {
                checkIsRegister(phoneNumber, operation);
            } else {
                setGetVerifyBtnEnable(false);
                mCountDownTimer.start();
                requestVerifyCode(phoneNumber, operation);
            }
        } else {
            ToastUtils.showToast("请输入有效手机号");
        }
    }

    /**
     * Enabling cancels any running count-down and restores the label. Disabling only blocks taps
     * and leaves the text to the timer's ticks.
     */
    private void setGetVerifyBtnEnable(boolean isEnable) {
        if (isEnable) {
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            tvVerifyCode.setClickable(true);
            tvVerifyCode.setText(mContext.getString(R.string.get_verify_code));
        } else {
            tvVerifyCode.setClickable(false);
        }
    }

    private void requestVerifyCode(String phoneNumber, String operation) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", FlowApplication.getInstance().getAppModel().getAppId());
        params.put("phone", phoneNumber);
        params.put("operation", operation);
        FlowApplication.getInstance().getLoginApiService().getPhoneCode(params).enqueue(new Callback<ResultBean<Object>>() {
            @Override
            public void onResponse(Call<ResultBean<Object>> call, Response<ResultBean<Object>> response) {
                ResultBean resultBean = response.body();
                if (resultBean == null) {
                    onFailure(call, null);
                } else if (resultBean.status != 0) {
                    ToastUtils.showToast(resultBean.msg);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<Object>> call, Throwable t) {
                // No code was sent: the count-down stops and the button can be tapped again.
                setGetVerifyBtnEnable(true);
                ToastUtils.showToast("网络异常，请稍后重试");
            }
        });
    }

    /**
     * 注册或找回密码,发送手机号，密码和验证码到服务器上
     */
    private void requestLogin(String operation) {
        if (registerCheckInput()) {
            Map<String, String> params = new HashMap<>();
            // Register sends the password field, forgot-password sends the new-password field.
            // Both are passed through CommonUtils.encodeByMD5 and never sent as typed.
            if (TextUtils.equals(mPageTag, "register")) {
                params.put("password", CommonUtils.encodeByMD5(mPassWord));
            } else if (TextUtils.equals(mPageTag, "forgetPwd")) {
                params.put("password", CommonUtils.encodeByMD5(mNewPwd));
            }
            params.put("app_id", FlowApplication.getInstance().getAppModel().getAppId());
            params.put("phone", mPhoneNumber);
            params.put("code", mVerifyCode);
            params.put("operation", operation);
            FlowApplication.getInstance().getLoginApiService().loginByPhone(params).enqueue(new Callback<ResultBean<UserBean>>() {
                @Override
                public void onResponse(Call<ResultBean<UserBean>> call, Response<ResultBean<UserBean>> response) {
                    ResultBean<UserBean> resultBean = response.body();
                    if (resultBean == null) {
                        onFailure(call, null);
                    } else if (resultBean.status == 0) {
                        UserBean userBean = resultBean.data;
                        // The user object goes to the default EventBus for whatever subscribers
                        // are registered; then the dialog closes.
                        EventBus.getDefault().post(userBean);
                        dismiss();
                    } else {
                        // A failed status with no message fails silently.
                        if (resultBean.msg != null) {
                            ToastUtils.showToast(resultBean.msg);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultBean<UserBean>> call, Throwable t) {
                    ToastUtils.showToast("网络异常，请稍后重试");
                }
            });
        }
    }

    private boolean registerCheckInput() {
        // Checks run in order and stop at the first failure, showing its toast. Register mode:
        // phone empty, phone format, password, licence box, code. Forgot-password mode: phone
        // empty, phone format, code, new password.
        boolean valid = false;
        mPhoneNumber = edtPhoneNumber.getText().toString().trim();
        mPassWord = edtPassWord.getText().toString().trim();
        mVerifyCode = edtVerifyCode.getText().toString().trim();
        mNewPwd = edtNewPassWord.getText().toString().trim();
        if (TextUtils.isEmpty(mPhoneNumber)) {
            ToastUtils.showToast("手机号不能为空");
        } else if (!isMobileNO(mPhoneNumber)) {
            ToastUtils.showToast("手机号格式错误");
        } else if (TextUtils.equals(mPageTag, "register") && TextUtils.isEmpty(mPassWord)) {
            ToastUtils.showToast("密码不能为空");
        } else if (TextUtils.equals(mPageTag, "register") && !cbRegisterLicence.isChecked()) {
            ToastUtils.showToast("请同意协议");
        } else if (TextUtils.isEmpty(mVerifyCode)) {
            ToastUtils.showToast("验证码不能为空");
        } else if (TextUtils.equals(mPageTag, "forgetPwd") && TextUtils.isEmpty(mNewPwd)) {
            ToastUtils.showToast("密码不能为空");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 正则表达式：验证手机号
     */
    public static boolean isMobileNO(String mobileNums) {
        // Accepts 11 digits: a 1, an allowed second and third digit, then 8 more. "13812345678"
        // passes; "15412345678" fails on 15[^4]; a 10-digit number fails on \d{8}$.
        String telRegex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(16[0-9])|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[0-9]))\\d{8}$";
        if (TextUtils.isEmpty(mobileNums)) return false;
        else return mobileNums.matches(telRegex);
    }

}
