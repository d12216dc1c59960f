/*
 * Presents a phone-and-password login form in a centered dialog and offers WeChat and QQ login
 * through UMShareAPI. Button taps go through onClick. A phone login runs checkInput and then
 * requestLoginByPhone. A platform login runs getPlatformInfo, whose result reaches authListener,
 * which passes the returned user map to requestLoginByWx or requestLoginByQQ. All three requests
 * go through the login API service on FlowApplication and share one response rule. On status 0 the
 * UserBean is posted on the default EventBus and the dialog closes. Any other status shows the
 * server message, and a missing body or network failure shows a network toast.
 */
package com.evtetor.wdeg.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetor.wdeg.R;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.model.bean.UserBean;
import com.mappkit.flowapp.utils.CommonUtils;
import com.mappkit.flowapp.utils.ScreenUtils;
import com.mappkit.flowapp.utils.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Kept as an Activity because it is handed to UMShareAPI.get, to getPlatformInfo and to
     * RegisterDialog, as well as being used for inflating and screen sizing.
     */
    private final Activity mContext;
    private ImageView ivBack;
    private CustomClearEdtitText edtPhoneNumber;
    private CustomClearEdtitText edtPassWord;
    private View btnLogin;
    private TextView tvRegister;
    private TextView tvForgetPwd;
    private ImageView ivLoginWx;
    private ImageView ivLoginQQ;
    /**
     * Set by checkInput and read by requestLoginByPhone, so they hold checked values only after
     * checkInput has returned true.
     */
    private String mPhoneNumber;
    private String mPassWord;
    /**
     * Null until initData runs from onCreate; the WeChat and QQ branches of onClick depend on that
     * having happened.
     */
    private UMShareAPI mUmShareAPI;

    /**
     * Uses R.style.LoginDialog as the theme; the three-argument constructor leaves the theme to
     * AlertDialog.
     */
    public LoginDialog(@NonNull Activity context) {
        super(context, R.style.LoginDialog);
        this.mContext = context;
    }

    public LoginDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected LoginDialog(@NonNull Activity context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root's layout size is ignored and the window
        // attributes set below decide the size.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_login, null);
        Window window = getWindow();
        if (null != window) {
            // Clearing these flags lets the window take focus and show the keyboard for the text
            // fields, and SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the dialog appears.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The size follows the screen: on a 1080 by 1920 screen the width is 1080 / 1.3 = 830
            // after truncation and the height is 1920 / 1.2 = 1600.
            lp.width = (int) ((ScreenUtils.getScreenWidth(mContext)) / 1.3);//宽高可设置具体大小
            lp.height = (int) ((ScreenUtils.getScreenHeight(mContext)) / 1.2);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        // A tap outside does not close the form, so half-typed input is not lost by accident.
        setCanceledOnTouchOutside(false);
        setContentView(view);
        // Views must be found before listeners are attached, and initData must create mUmShareAPI
        // before any platform button can be tapped.
        initView(view);
        initData();
        initListener();
    }

    private void initView(View view) {
        ivBack = view.findViewById(R.id.iv_back);
        edtPhoneNumber = view.findViewById(R.id.edt_phone_number);
        edtPassWord = view.findViewById(R.id.edt_password);
        btnLogin = view.findViewById(R.id.btn_login);
        tvRegister = view.findViewById(R.id.tv_register);
        tvForgetPwd = view.findViewById(R.id.tv_forget_pwd);
        ivLoginWx = view.findViewById(R.id.iv_login_wx);
        ivLoginQQ = view.findViewById(R.id.iv_login_qq);
        // Limits the phone field to a number keypad; the format is still checked by isMobileNO on
        // submit.
        edtPhoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void initData() {
        mUmShareAPI = UMShareAPI.get(mContext);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        ivLoginWx.setOnClickListener(this);
        ivLoginQQ.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            dismiss();
        } else if (viewId == R.id.btn_login) {
            requestLoginByPhone();
        } else if (viewId == R.id.tv_register) {
            // Opens RegisterDialog with a mode string and closes this dialog; the forgot-password
            // branch below does the same with its own mode.
            new RegisterDialog(mContext, "register").show();
            dismiss();
        } else if (viewId == R.id.tv_forget_pwd) {
            new RegisterDialog(mContext, "forgetPwd").show();
            dismiss();
        } else if (viewId == R.id.iv_login_wx) {
            // Asks UMShareAPI for the platform's user info. The answer arrives later in
            // authListener, not as a return value.
            mUmShareAPI.getPlatformInfo(mContext, SHARE_MEDIA.WEIXIN, authListener);
        } else if (viewId == R.id.iv_login_qq) {
            mUmShareAPI.getPlatformInfo(mContext, SHARE_MEDIA.QQ, authListener);
        }
    }

    private boolean checkInput() {
        boolean pass = false;
        // Both fields are trimmed before checking, so input made only of spaces counts as empty.
        // The checks run in order and stop at the first failure, which shows a toast.
        mPhoneNumber = edtPhoneNumber.getText().toString().trim();
        mPassWord = edtPassWord.getText().toString().trim();
        if (TextUtils.isEmpty(mPhoneNumber)) {
            Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!isMobileNO(mPhoneNumber)) {
            Toast.makeText(mContext, "手机号格式错误", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mPassWord)) {
            Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            pass = true;
        }
        return pass;
    }

    /**
     * Accepts only strings that match the whole pattern: a listed three-character prefix followed
     * by exactly eight digits. For example, 13800000000 passes as 138 plus eight digits, while the
     * ten-digit 1380000000 fails.
     */
    public static boolean isMobileNO(String mobileNums) {
        String telRegex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(16[0-9])|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[0-9]))\\d{8}$";
        // Null or empty input returns false before the regex runs.
        if (TextUtils.isEmpty(mobileNums)) return false;
        else return mobileNums.matches(telRegex);
    }

    private void requestLoginByPhone() {
        if (checkInput()) {
            Map<String, String> params = new HashMap<>();
            // The app id from the app model is sent with every request, and operation is fixed to
            // login.
            params.put("app_id", FlowApplication.getInstance().getAppModel().getAppId());
            params.put("phone", mPhoneNumber);
            // The map gets the result of CommonUtils.encodeByMD5 on the password, not the typed
            // text.
            params.put("password", CommonUtils.encodeByMD5(mPassWord));
            params.put("operation", "login");
            FlowApplication.getInstance().getLoginApiService().loginByPhone(params).
                    enqueue(new Callback<ResultBean<UserBean>>() {
                        @Override
                        public void onResponse(Call<ResultBean<UserBean>> call, Response<ResultBean<UserBean>> response) {
                            // Retrofit gives a null body for unsuccessful HTTP responses or an
                            // empty payload; that case is routed to onFailure with a null
                            // Throwable, so it shows the same network toast.
                            ResultBean<UserBean> resultBean = response.body();
                            if (resultBean == null) {
                                onFailure(call, null);
                            } else if (resultBean.status == 0) {
                                UserBean userBean = resultBean.data;
                                // Subscribers elsewhere receive the logged-in UserBean through the
                                // default EventBus, and this dialog only closes.
                                EventBus.getDefault().post(userBean);
                                dismiss();
                            } else {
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

    private void requestLoginByWx(Map<String, String> data) {
        // A null map from the platform sends no request and gives no feedback.
        if (data != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("app_id", FlowApplication.getInstance().getAppModel().getAppId());
            // Renames the platform keys openid and iconurl to open_id and icon_url. A key missing
            // from the map is sent as a null value.
            params.put("open_id", data.get("openid"));
            params.put("name", data.get("name"));
            params.put("icon_url", data.get("iconurl"));
            params.put("gender", data.get("gender"));
            FlowApplication.getInstance().getLoginApiService().loginByWx(params).
                    enqueue(new Callback<ResultBean<UserBean>>() {
                        @Override
                        public void onResponse(Call<ResultBean<UserBean>> call, Response<ResultBean<UserBean>> response) {
                            ResultBean<UserBean> resultBean = response.body();
                            if (resultBean == null) {
                                onFailure(call, null);
                            } else if (resultBean.status == 0) {
                                UserBean userBean = resultBean.data;
                                EventBus.getDefault().post(userBean);
                                dismiss();
                            } else {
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

    /**
     * Builds the same parameters and handles the response the same way as requestLoginByWx,
     * differing only in calling loginByQQ.
     */
    private void requestLoginByQQ(Map<String, String> data) {
        if (data != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("app_id", FlowApplication.getInstance().getAppModel().getAppId());
            params.put("open_id", data.get("openid"));
            params.put("name", data.get("name"));
            params.put("icon_url", data.get("iconurl"));
            params.put("gender", data.get("gender"));
            FlowApplication.getInstance().getLoginApiService().loginByQQ(params).
                    enqueue(new Callback<ResultBean<UserBean>>() {
                        @Override
                        public void onResponse(Call<ResultBean<UserBean>> call, Response<ResultBean<UserBean>> response) {
                            ResultBean<UserBean> resultBean = response.body();
                            if (resultBean == null) {
                                onFailure(call, null);
                            } else if (resultBean.status == 0) {
                                UserBean userBean = resultBean.data;
                                EventBus.getDefault().post(userBean);
                                dismiss();
                            } else {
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

    /**
     * Created with the object, so it exists before any platform button can be tapped. onComplete
     * chooses the request by the platform that answered, and a platform other than WeChat or QQ is
     * ignored.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            if (share_media == SHARE_MEDIA.WEIXIN) {
                requestLoginByWx(map);
            } else if (share_media == SHARE_MEDIA.QQ) {
                requestLoginByQQ(map);
            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Authorization failures and cancellations only show a toast, and the dialog stays
            // open.
            ToastUtils.showToast("授权失败");

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            ToastUtils.showToast("取消授权");

        }
    };
}
