/*
 * Checks how a push-notification click uses the message's "target" extra, under Robolectric. A URI
 * that the shadow package manager resolves to an activity is opened with a VIEW intent in a new
 * task. A scheme with no resolving activity starts nothing, and so does an empty target.
 */
package com.evtetor.wdeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushClickTest extends AppTestBase {

    @Test
    public void clickOpensHandledTargetAndIgnoresUnhandledOrEmptyOne() {
        UMessage msg = new UMessage();
        msg.extra.put("target", "http://k.api-host.example/api/v1/page/about");
        // This is a minimal activity entry, with application info and package and class name set.
        // It is registered below for exactly this VIEW intent, so the click's target resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://k.api-host.example/api/v1/page/about")), browser);
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickNotification(msg);
        // getNextStartedActivity removes the start it returns, so each later assertNull sees only
        // starts made by the click just before it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://k.api-host.example/api/v1/page/about", intent.getDataString());
        // Android requires this flag for an activity started from a non-activity context, such as
        // the application passed to getInstance.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // No activity handles this scheme: the click must not start (and on a device crash on) it.
        msg.extra.put("target", "wdeg://album/5");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickNotification(msg);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An empty target must start nothing either.
        msg.extra.put("target", "");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickNotification(msg);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
