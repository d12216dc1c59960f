package com.evtetor.wdeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushClickTest extends AppTestBase {

    @Test
    public void clickOpensValidTargetAndIgnoresEmptyOne() {
        UMessage msg = new UMessage();
        msg.extra.put("target", "http://k.api-host.example/api/v1/page/about");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickNotification(msg);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://k.api-host.example/api/v1/page/about", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        msg.extra.put("target", "");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickNotification(msg);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
