/*
 * Robolectric tests for login, registration, password reset and baby info. They drive MeActivity,
 * its dialogs and AddBabyInfoActivity against the server behind the login API service. The helpers
 * share state in fields: at is the activity whose views m and tap use, d is the dialog dlg last
 * picked up, and next is the intent started last took. A toast is checked by waiting for its text
 * and then clearing the record. SMS codes are read from the output the server prints.
 */
package com.evtetor.wdeg;

import static com.evtetor.wdeg.R.id.*;
import static com.evtetor.wdeg.R.mipmap.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.evtetor.wdeg.ui.activity.*;
import com.evtetor.wdeg.ui.fragment.ParentsControlFragment;
import com.evtetor.wdeg.widget.*;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.model.bean.BabyInfoBean;
import com.mappkit.flowapp.model.bean.UserBean;
import com.mappkit.flowapp.utils.BabyInfoUtil;

import java.io.*;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class AccountTest extends AppTestBase {
    /**
     * This is the same text AddBabyInfoActivity shows when the network fails.
     */
    static final String NET = "网络异常，请稍后重试";
    MeActivity me;
    /**
     * m and tap look up views here. me sets it, and some tests point it at AddBabyInfoActivity
     * instead.
     */
    Activity at;
    /**
     * This is whatever dialog was shown last, and it is null when none has been shown yet.
     */
    Dialog d;
    Intent next;

    void me(Intent i) {
        at = me = Robolectric.buildActivity(MeActivity.class, i).setup().get();
    }

    View m(int id) {
        return at.findViewById(id);
    }

    /**
     * Idling the main looper lets work posted by the click finish before any assert runs.
     */
    void tap(int id) {
        m(id).performClick();
        idleMainLooper();
    }

    void dlg(View v) {
        v.performClick();
        d = ShadowDialog.getLatestDialog();
    }

    void click(int id) {
        d.findViewById(id).performClick();
    }

    void set(int id, String s) {
        ((TextView) d.findViewById(id)).setText(s);
    }

    void send(String toast) {
        click(btn_login);
        toast(toast);
    }

    void save(String toast) {
        tap(btn_restore);
        toast(toast);
    }

    /**
     * The record is reset after a match so a later check cannot match an old toast. This lets two
     * network toasts in a row each be checked.
     */
    static void toast(String s) {
        await(() -> ShadowToast.showedToast(s));
        ShadowToast.reset();
    }

    /**
     * An image is identified by the resource id its drawable was created from.
     */
    static int img(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    int bg() {
        return shadowOf(m(btn_restore).getBackground()).getCreatedFromResId();
    }

    void shows(String name, int head) {
        assertEquals(name, ((TextView) me.findViewById(et_baby_name)).getText().toString());
        assertEquals(head, img(me.findViewById(me_user_head)));
    }

    /**
     * Waits for an activity start, consumes it into next and returns its uid extra. Because the
     * start is consumed, the next call sees only later starts.
     */
    String started(Class<?> c) {
        await(() -> shadowOf(me).peekNextStartedActivity() != null);
        next = shadowOf(me).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return next.getStringExtra("uid");
    }

    String addBaby() {
        return started(AddBabyInfoActivity.class);
    }

    // Reads the code from the SMS line the server prints.
    String code(String phone) {
        // Output is copied into buf and also still written to the real stream until it is restored
        // once the line appears.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                buf.write(b);
                out.write(b);
            }
        }, true));
        set(edt_phone_number, phone);
        click(tv_verify_code);
        await(() -> buf.toString().contains("SMS to " + phone));
        System.setOut(out);
        // Keeps only the six digits after this phone's SMS line. The (?s) flag lets .* run across
        // line breaks, so a line "SMS to <phone>: code 123456" yields 123456.
        return buf.toString().replaceAll("(?s).*SMS to " + phone + ": code (\\d{6}).*", "$1");
    }

    /**
     * Signs in with one of the two single sign-on buttons in the head dialog and returns the uid
     * that was passed on to AddBabyInfoActivity.
     */
    String sso(int id) {
        dlg(m(me_user_head));
        click(id);
        return addBaby();
    }

    void open(int link) {
        dlg(m(me_user_head));
        dlg(d.findViewById(link));
    }

    /**
     * Registers the phone with password pw from a fresh MeActivity and returns the new user's uid.
     */
    String signUp(String phone) {
        me(null);
        open(tv_register);
        set(edt_verify_code, code(phone));
        set(edt_password, "pw");
        click(btn_login);
        return addBaby();
    }

    /**
     * With a uid, the bean is also stored on the server synchronously. With null, only the local
     * bean is built.
     */
    static BabyInfoBean baby(String uid) throws IOException {
        BabyInfoBean b = new BabyInfoBean();
        b.uid = uid;
        b.sex = 1;
        b.name = "Tom";
        if (uid != null) FlowApplication.getInstance().getLoginApiService().updateBabyInfo(b).execute();
        return b;
    }

    /**
     * The month is zero-based as in DatePickerDialog, so (2020, 4, 6) means 6 May 2020.
     */
    void pick(int y, int mo, int day) {
        tap(ll_baby_birthday);
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(y, mo, day);
        p.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    @Test
    public void meScreenTabsLogoutAndMainHead() throws Exception {
        BabyInfoBean b = baby(null);
        BabyInfoUtil.saveBabyInfo(b);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        View mh = mc.get().findViewById(iv_head_img);
        assertEquals(hone_img_boy, img(mh));
        mh.performClick();
        me(shadowOf(mc.get()).getNextStartedActivity());
        dlg(m(me_user_head));
        // With baby info saved but no one logged in, tapping the head opens no dialog.
        assertNull(d);
        tap(me_parents_control);
        assertTrue(me.getSupportFragmentManager().findFragmentById(me_frame) instanceof ParentsControlFragment);
        tap(me_baby_info);
        shows("Tom", flag_boy);
        tap(me_logout);
        assertNull(BabyInfoUtil.getBabyInfo());
        assertEquals(flag_question, img(m(me_user_head)));
        assertFalse(m(me_logout).isShown());
        assertTrue(m(ll_login).isShown());
        // The main screen refreshes its head image from the saved baby info on resume: the default
        // image after logout, then the girl image after sex 2 is saved.
        mc.pause().resume();
        assertEquals(hone_img_def, img(mh));
        b.sex = 2;
        BabyInfoUtil.saveBabyInfo(b);
        mc.pause().resume();
        assertEquals(hone_img_girl, img(mh));
    }

    @Test
    public void phoneLoginChecksInputAndPassword() throws Exception {
        String p = "15000000004";
        // The new account gets baby info on the server, so the later login finds it.
        baby(signUp(p));
        dlg(m(btn_login));
        send("手机号不能为空");
        set(edt_phone_number, "1500000000");
        send("手机号格式错误");
        set(edt_phone_number, p);
        send("密码不能为空");
        set(edt_password, "bad");
        send("手机号或密码错误");
        whileDown(true, () -> send(NET));
        whileDown(false, () -> send(NET));
        UserBean user = new UserBean();
        user.uid = "1";
        // Posting a UserBean on the bus here also ends in the network toast.
        whileDown(false, () -> {
            EventBus.getDefault().post(user);
            toast(NET);
        });
        set(edt_password, "pw");
        click(btn_login);
        // The correct password loads the server's baby info. Because that info exists, no
        // AddBabyInfoActivity is started.
        await(() -> BabyInfoUtil.getBabyInfo() != null);
        assertFalse(d.isShowing());
        shows("Tom", flag_boy);
        assertNull(shadowOf(me).getNextStartedActivity());
    }

    @Test
    public void weChatAndQqSignInFindOrCreateTheUser() throws Exception {
        me(null);
        whileDown(true, () -> {
            dlg(m(me_user_head));
            click(iv_login_wx);
            toast(NET);
            click(iv_login_qq);
            toast(NET);
        });
        String wx = sso(iv_login_wx);
        assertFalse(d.isShowing());
        // The same WeChat sign-in gives back the same uid, while QQ gives a different user.
        assertEquals(wx, sso(iv_login_wx));
        assertNotEquals(wx, sso(iv_login_qq));
    }

    @Test
    public void registerNeedsNewPhoneAndRightCode() throws Exception {
        me(null);
        open(tv_register);
        TextView t = d.findViewById(tv_verify_code);
        whileDown(true, () -> {
            set(edt_phone_number, "13900000002");
            click(tv_verify_code);
            toast(NET);
        });
        assertTrue(t.isClickable());
        String p = "13900000002", c = code(p);
        assertFalse(t.isClickable());
        // Once the 61-second count-down ends, the code button can be tapped again and shows its
        // first label.
        idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(t.isClickable());
        assertEquals("获取验证码", t.getText().toString());
        click(tv_privacy_policy);
        started(RegisterProtocolActivity.class);
        click(tv_service_protocol);
        started(RegisterProtocolActivity.class);
        WebView web = Robolectric.buildActivity(RegisterProtocolActivity.class, next).setup().get().findViewById(web_view);
        assertEquals(System.getProperty("flowapp.api.host") + "/api/v1/protocol", shadowOf(web).getLastLoadedUrl());
        set(edt_password, "pw");
        set(edt_verify_code, "" + (Integer.parseInt(c) + 1));
        send("验证码错误");
        set(edt_verify_code, c);
        click(btn_login);
        addBaby();
        // Registering the same phone again is refused before a code is sent, and the button stays
        // clickable.
        open(tv_register);
        set(edt_phone_number, p);
        click(tv_verify_code);
        toast("该手机号已注册");
        assertTrue(d.findViewById(tv_verify_code).isClickable());
        // Closed during the count-down: the count-down ends with it.
        t = d.findViewById(tv_verify_code);
        code("19900000012");
        click(iv_back);
        idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("获取验证码", t.getText().toString());
    }

    @Test
    public void forgottenPasswordReplacesOldOne() throws Exception {
        String p = "13700000003";
        signUp(p);
        open(tv_forget_pwd);
        whileDown(false, () -> {
            set(edt_phone_number, p);
            click(tv_verify_code);
            toast(NET);
        });
        assertTrue(d.findViewById(tv_verify_code).isClickable());
        set(edt_verify_code, code(p));
        set(edt_new_password, "new");
        whileDown(true, () -> send(NET));
        click(btn_login);
        addBaby();
        dlg(m(btn_login));
        set(edt_phone_number, p);
        set(edt_password, "pw");
        // After the reset, the old password fails and the new one logs in.
        send("手机号或密码错误");
        set(edt_password, "new");
        click(btn_login);
        addBaby();
    }

    @Test
    public void addBabyChecksSexNameBirthdayInOrder() throws Exception {
        signUp("18600000005");
        at = Robolectric.buildActivity(AddBabyInfoActivity.class, next).setup().get();
        save("请选择性别");
        tap(iv_baby_girl);
        save("请填写宝贝小名");
        ((TextView) m(et_baby_name)).setText("Amy");
        save("请选择宝贝生日");
        pick(2020, 4, 6);
        whileDown(true, () -> save(NET));
        tap(btn_restore);
        // Success closes the screen, and MeActivity shows the bean that was posted.
        await(at::isFinishing);
        shows("Amy", flag_girl);
    }

    @Test
    public void babyInfoEditsAreSavedOnServer() throws Exception {
        String uid = signUp("18900000006");
        BabyInfoUtil.saveBabyInfo(baby(uid));
        me(null);
        // The save button's background follows the name field: the selector while a name is set,
        // grey while it is empty.
        assertEquals(R.drawable.btn_confirm_selector, bg());
        TextView name = (TextView) m(et_baby_name);
        name.setText("");
        assertEquals(R.drawable.bg_round_rect_gray, bg());
        save("请填写宝贝小名");
        name.setText("Jerry");
        assertEquals(R.drawable.btn_confirm_selector, bg());
        tap(iv_baby_girl);
        pick(2021, 0, 2);
        whileDown(true, () -> save(NET));
        save("修改成功");
        shows("Jerry", flag_girl);
        // Reading back from the server shows the edit was stored there and not only on the device.
        assertEquals("Jerry", FlowApplication.getInstance().getLoginApiService()
                .queryBabyInfo(Collections.singletonMap("uid", uid)).execute().body().data.name);
    }

    @Test
    public void testScreenOpensOnMeLayout() {
        at = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(m(me_user_head).isShown() && m(me_parents_control).isShown());
    }

    @Test
    public void mobileNumberRule() {
        // Eleven-digit numbers with these prefixes must pass, and the login and register dialogs
        // must agree.
        for (String s : "13012345678 14512345678 15912345678 16612345678 17812345678 18012345678 19912345678".split(" "))
            assertTrue(s, LoginDialog.isMobileNO(s) && RegisterDialog.isMobileNO(s));
        // Prefixes 154, 146 and 172 fail, as do lengths 10 and 12. Null returns false rather than
        // throwing.
        for (String s : "15412345678 14612345678 17212345678 1301234567 130123456789".split(" "))
            assertFalse(s, LoginDialog.isMobileNO(s));
        assertFalse(LoginDialog.isMobileNO(null));
    }
}
