/*
 * Static helpers: one tells whether the current clock time falls inside the stored ban interval
 * while eye shield is on; the other turns an hour or minute label into seconds.
 */
package com.evtetor.wdeg.widget;

import com.evtetor.wdeg.GlobalConstant;
import com.evtetor.wdeg.WApplication;
import com.mappkit.flowapp.utils.PreUtils;
import com.mappkit.flowapp.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static boolean isBanTime() {
        boolean isBanTime = false;

        // With eye shield off the result is false and the stored times aren't read.
        if (WApplication.getInstance().isOpenEyeShield) {
            //当前时间 格式 HH:mm
            String nowTime = new SimpleDateFormat("HH:mm").format(new Date());

            //用户没有设置禁玩时间时使用默认时间
            String banTimeFirst = PreUtils.getString(GlobalConstant.SP_KEY_BAN_TIME_FIRST, "22:00");
            String banTimeSecond = PreUtils.getString(GlobalConstant.SP_KEY_BAN_TIME_SECOND, "7:00");
            // The "HH:mm" time is tested against the interval from the first stored time to the
            // second.
            isBanTime = TimeUtils.isIntervalDate(nowTime, banTimeFirst, banTimeSecond);
        }
        return isBanTime;
    }

    public static int String2Time(String strTime) {
        int time = 0;
        // The last two characters are the unit: "2小时" gives 7200, "30分钟" gives 1800, any other
        // unit 0. Shorter strings or non-numeric counts throw.
        String postFix = strTime.substring(strTime.length() - 2);
        if (postFix.equals("小时")) {
            int hour = Integer.parseInt(strTime.substring(0, strTime.length() - 2));
            time = hour * 60 * 60;
        } else if (postFix.equals("分钟")) {
            int minute = Integer.parseInt(strTime.substring(0, strTime.length() - 2));
            time = minute * 60;
        }
        return time;
    }
}
