/*
 * Exercises MeActivity's parental-control features: sleep alarms and the AlarmManager entries they
 * schedule, the eye-shield usage timer held by WApplication and the arithmetic quiz that follows
 * it, the ban-time window, sharing, rating and the feedback form. open() builds MeActivity and
 * taps into parental control, setting mc, me and root, which the UI tests rely on. Small helpers
 * tap a view and then idle the main looper, read the newest dialog, set a time in a
 * TimePickerDialog and key quiz digits. Private timer fields are read and written by reflection,
 * so time-outs can be reached without waiting out full counts.
 */
package com.evtetor.wdeg;

import static com.evtetor.wdeg.R.id.*;
import static com.evtetor.wdeg.widget.TimeUtil.String2Time;
import static com.mappkit.flowapp.utils.TimeUtils.isIntervalDate;
import static android.content.Intent.*;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.evtetor.wdeg.ui.activity.*;
import com.evtetor.wdeg.widget.*;
import com.mappkit.flowapp.utils.PreUtils;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/**
 * Acting as the quiz's result listener lets won and gaveUp count the success and giveUp calls.
 */
public class ParentsControlTest extends AppTestBase implements ParentalControDialog.CalculateResultListener {
    private ActivityController<MeActivity> mc;
    private MeActivity me;
    private View root;
    private int won, gaveUp;

    public void success() {
        won++;
    }

    public void giveUp() {
        gaveUp++;
    }

    private View open() {
        // mc is kept alongside the activity so eyeShield can pause and resume it.
        me = (mc = Robolectric.buildActivity(MeActivity.class).setup()).get();
        root = me.getWindow().getDecorView();
        tap(root, me_parents_control);
        return root;
    }

    private static void tap(View v, int id) {
        tap(v.findViewById(id));
    }

    /**
     * The click itself runs at once, but work it posts to the main thread only runs when the
     * looper is idled, so every tap idles afterwards.
     */
    private static void tap(View v) {
        v.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dlg() {
        return ShadowDialog.getLatestDialog();
    }

    private static View top() {
        return dlg().getWindow().getDecorView();
    }

    private static void pick(int h, int m) {
        // The newest dialog must be a TimePickerDialog. Its time is set and then confirmed with
        // the positive button, so pick(21, 30) stores 21:30.
        TimePickerDialog t = (TimePickerDialog) dlg();
        t.updateTime(h, m);
        tap(t.getButton(TimePickerDialog.BUTTON_POSITIVE));
    }

    private static View item(View d, int list, int pos) {
        return ((RecyclerView) d.findViewById(list)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int product(View q) {
        return Integer.parseInt(text(q, tv_factor_one)) * Integer.parseInt(text(q, tv_factor_two));
    }

    private static void key(View q, int digit) {
        // Keypad digit d sits at adapter position (d + 9) % 10: digit 1 is at 0, digit 9 at 8 and
        // digit 0 at 9.
        tap(item(q, rv_select_result, (digit + 9) % 10));
    }

    private static int wrong(View q) {
        // Returns the first digit of the product plus one, wrapped, so it can never be the correct
        // first key. For a product of 42 it is 5. parentalQuiz keys it repeatedly until a product
        // of the size it wants appears, which relies on a wrong key bringing up a new question.
        return (("" + product(q)).charAt(0) - '0' + 1) % 10;
    }

    private View quiz() {
        // A fresh quiz dialog is shown with this test as its listener, and its decor view is
        // returned for reading factors and tapping keys.
        ParentalControDialog p = new ParentalControDialog(me);
        p.setOnCalculateResultListener(this);
        p.show();
        idle();
        return top();
    }

    private static Field f(Class<?> c, String name) throws Exception {
        Field x = c.getDeclaredField(name);
        x.setAccessible(true);
        return x;
    }

    @Test
    public void sleepAlarms() throws Exception {
        // Two alarms are added at 21:30 and 22:15 and both must be scheduled. The first is
        // switched off and the second deleted, and then the tag and the stored JSON are checked.
        // Finally the remaining scheduled alarm is fired, and clearing the lock on the screen it
        // opens must bring up the quiz dialog.
        open();
        tap(root, rl_me_alarm);
        View d = top();
        tap(d, btn_add_alarm);
        pick(21, 30);
        tap(d, btn_add_alarm);
        pick(22, 15);
        ShadowAlarmManager am = shadowOf(me.getSystemService(AlarmManager.class));
        Set<String> at = new TreeSet<>();
        // %tR formats each trigger time as hours and minutes in the default time zone, and the
        // TreeSet sorts the times and drops duplicates.
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) at.add(String.format("%tR", a.getTriggerAtMs()));
        assertEquals("[21:30, 22:15]", "" + at);
        tap(item(d, rv_sleep_alarm, 0), iv_switch);
        tap(d, iv_back);
        assertEquals("已开启", text(root, tv_sleep_alarm_tag));
        tap(root, rl_me_alarm);
        d = top();
        tap(item(d, rv_sleep_alarm, 1), ll_delete);
        tap(d, iv_back);
        assertEquals("已关闭", text(root, tv_sleep_alarm_tag));
        // Only the first alarm is left in the stored list, and it is closed.
        assertEquals("[{\"alarmTime\":\"21:30\",\"isOpen\":false}]", PreUtils.getString("sp_key_sleep_alarm", ""));
        am.getNextScheduledAlarm().operation.send();
        idle();
        tap(top(), tv_clear_lock);
        assertTrue(dlg() instanceof ParentalControDialog);
    }

    @Test
    public void eyeShield() throws Exception {
        tap(open(), rl_me_eyeshield);
        View d = top();
        WApplication app = WApplication.getInstance();
        // timer holds the app's current CanResetTimer. count is that timer's progress, which the
        // test sets directly to skip ahead.
        Field timer = f(WApplication.class, "mAlarmTimer"), count = f(CanResetTimer.class, "count");
        tap(d, btn_add_time_switch);
        assertNotNull(timer.get(app));
        tap(d, rl_add_time);
        // Choosing the first duration in the list sets the timer's repeatCount to 900.
        shadowOf((AlertDialog) dlg()).clickOnItem(0);
        Object t = timer.get(app);
        assertEquals(900, f(CanResetTimer.class, "repeatCount").getInt(t));
        tap(d, btn_add_time_switch);
        // cancel() returns false for a task that was already cancelled, so this proves switching
        // off stopped the timer.
        assertFalse(((TimerTask) f(CanResetTimer.class, "mTimerTask").get(t)).cancel());
        // A time-out with no screen in front shows nothing, and the next one still shows the quiz.
        tap(d, btn_add_time_switch);
        // Setting count to 899 of 900 leaves the timer one step from its end. With the activity
        // paused, about a second of real time lets it expire while no screen is in front.
        count.setInt(timer.get(app), 899);
        mc.pause();
        Thread.sleep(1100);
        idle();
        assertFalse(dlg() instanceof ParentalControDialog);
        mc.resume();
        // The switch is toggled off and on, and then the timer now held by the app is set one step
        // short again.
        tap(d, btn_add_time_switch);
        tap(d, btn_add_time_switch);
        t = timer.get(app);
        count.setInt(t, 899);
        await(() -> dlg() instanceof ParentalControDialog);
        View q = top();
        // Each digit of the product is keyed in turn. A correct answer makes the app hold a
        // different timer than before.
        for (char c : ("" + product(q)).toCharArray()) key(q, c - '0');
        assertNotSame(t, timer.get(app));
        // The player starts its own count-down: the one running before must stop, not run on untracked.
        Object running = timer.get(app);
        Robolectric.buildActivity(PlayVideoActivity.class).setup();
        assertFalse(((TimerTask) f(CanResetTimer.class, "mTimerTask").get(running)).cancel());
        Calendar c = getInstance();
        // The ban window runs from one hour ago to one hour ahead, so the current time falls
        // inside it. isBanTime stays false until the ban switch is turned on.
        c.add(HOUR_OF_DAY, -1);
        tap(d, tv_bantime_first);
        pick(c.get(HOUR_OF_DAY), c.get(MINUTE));
        assertEquals(String.format("%tR", c), PreUtils.getString("sp_key_ban_time_first", ""));
        c.add(HOUR_OF_DAY, 2);
        tap(d, tv_bantime_second);
        pick(c.get(HOUR_OF_DAY), c.get(MINUTE));
        assertFalse(TimeUtil.isBanTime());
        tap(d, btn_ban_time_switch);
        assertTrue(TimeUtil.isBanTime());
        // Stops the app-level timer that was started during this test.
        app.stopAlarm();
    }

    @Test
    public void eyeShieldTagIsOnWithOneSwitchOn() {
        // Setting only the eye-shield switch preference before opening is enough for the tag to
        // read as on.
        PreUtils.putBoolean("sp_key_eye_shield_switch", true);
        assertEquals("已开启", text(open(), tv_eyeshield_tag));
    }

    @Test
    public void parentalQuiz() {
        open();
        View q = quiz();
        while (product(q) < 10) key(q, wrong(q));
        int p = product(q);
        // A correct tens digit is echoed in the result field. For p = 42, keying 4 shows "4", and
        // then keying 3, which is (42 + 1) % 10, is wrong and clears the field.
        key(q, p / 10);
        assertEquals("" + p / 10, text(q, tv_result));
        key(q, (p + 1) % 10);
        assertEquals("", text(q, tv_result));
        while (product(q) > 9) key(q, wrong(q));
        key(q, product(q));
        assertFalse(dlg().isShowing());
        assertEquals("1 0", won + " " + gaveUp);
        // Cancelling a new quiz counts one give-up and no extra success.
        tap(quiz(), iv_cancel);
        assertEquals("1 1", won + " " + gaveUp);
    }

    @Test
    public void noWifiSwitch() {
        tap(open(), switch_no_wifi_play);
        // A second MeActivity shows the switch still selected, so its state is read back when the
        // screen opens.
        assertTrue(open().findViewById(switch_no_wifi_play).isSelected());
    }

    @Test
    public void share() {
        // Sharing opens a chooser that wraps an ACTION_SEND intent whose subject equals the
        // chooser title. Its text is a line of description followed by the download page address
        // on the next line.
        tap(open(), iv_share);
        Intent c = shadowOf(me).getNextStartedActivity();
        assertEquals(ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SEND, s.getAction());
        assertEquals(c.getStringExtra(EXTRA_TITLE), s.getStringExtra(EXTRA_SUBJECT));
        assertTrue(s.getStringExtra(EXTRA_TEXT).matches("海量.+\nhttp://app.share-host.example/kid/dist/page/down.html"));
    }

    @Test
    public void rateOnlyWithMarket() {
        // With nothing able to handle a market: intent, tapping starts no activity. Once the
        // package manager resolves one, tapping opens the market page for this app's own package.
        tap(open(), iv_evaluate);
        assertNull(shadowOf(me).getNextStartedActivity());
        shadowOf(me.getPackageManager()).addResolveInfoForIntent(
                new Intent(ACTION_VIEW, Uri.parse("market://details?id=android.browser")), new ResolveInfo());
        tap(root, iv_evaluate);
        assertEquals("market://details?id=" + me.getPackageName(), shadowOf(me).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedback() throws Exception {
        tap(open(), iv_feedback);
        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        EditText content = fb.findViewById(edt_feedback_content), contact = fb.findViewById(edt_feedback_contact);
        View v = fb.getWindow().getDecorView();
        contact.setText("a@b.c");
        // Validation checks the content before the contact, and a contact of a single space counts
        // as missing.
        tap(v, tv_send);
        assertEquals("请输入建议反馈", ShadowToast.getTextOfLatestToast());
        content.setText("more songs");
        contact.setText(" ");
        tap(v, tv_send);
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        contact.setText("a@b.c");
        // With the host refusing connections, sending ends in the network-error toast.
        whileDown(false, () -> {
            tap(v, tv_send);
            await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        });
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        h.createContext("/", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("{\"status\":2,\"msg\":\"busy\"}".getBytes());
            x.close();
        });
        h.start();
        // whileDown has restored the previous host, so the host is pointed at a server whose reply
        // carries status 2. The reply's msg is shown as a toast, and the screen stays open.
        System.setProperty("flowapp.api.host", "http://127.0.0.1:" + h.getAddress().getPort());
        tap(v, tv_send);
        await(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
        h.stop(0);
        assertFalse(fb.isFinishing());
        // startServer points the host back at a server on the normal data, where sending succeeds
        // and the screen finishes.
        startServer();
        tap(v, tv_send);
        await(fb::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intervalAndWindowRules() {
        // Duration labels convert to seconds, 900 and 3600. The 22:00 to 7:00 window crosses
        // midnight: 23:30 is inside, the end time 07:00 still counts, 07:01 is outside, and
        // "07:00" matches the end "7:00".
        assertEquals(900, String2Time("15分钟"));
        assertEquals(3600, String2Time("1小时"));
        assertTrue(isIntervalDate("23:30", "22:00", "7:00"));
        assertTrue(isIntervalDate("07:00", "22:00", "7:00"));
        assertFalse(isIntervalDate("07:01", "22:00", "7:00"));
    }

    @Test
    public void timerTimesOutAfterItsCount() throws Exception {
        // The count sits in an array so the listener lambda can change it. A timer built with 0,
        // 50 and 3 must call its listener exactly once, no sooner than 100 ms after start, and not
        // again in the following 200 ms.
        int[] n = {0};
        CanResetTimer t = new CanResetTimer(0, 50, 3);
        t.setOnTimingListener(x -> n[0]++);
        long start = System.currentTimeMillis();
        t.start();
        await(() -> n[0] == 1);
        assertTrue(System.currentTimeMillis() - start >= 100);
        Thread.sleep(200);
        idle();
        assertEquals(1, n[0]);
        t.destroy();
    }
}
