/*
 * Checks that the manifest routes WeChat's refresh broadcast to exactly one exported receiver,
 * WXAppRegisterReceiver. It also checks that Robolectric registered an instance of that class, and
 * that sending the broadcast runs the receiver without throwing.
 */
package com.peltevel.apps.taurus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.pay.wxpay.WXAppRegisterReceiver;
import com.peltevel.apps.taurus.TaurusTestBase;

/** WeChat's refresh broadcast reaches the app's receiver, which registers the app with WeChat. */
public class WXAppRegisterReceiverTest extends TaurusTestBase {

    @Test
    public void wechatRefreshBroadcastReachesTheReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");

        // The package manager resolves from the manifest declaration. The broadcast comes from
        // another app, which is why the receiver must be exported.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(refresh, 0);
        assertEquals(1, found.size());
        assertEquals(WXAppRegisterReceiver.class.getName(), found.get(0).activityInfo.name);
        assertTrue(found.get(0).activityInfo.exported);

        // The shadow application lists the receiver instances actually registered for this action,
        // separately from the manifest query above.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(refresh);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof WXAppRegisterReceiver);
        // as WeChat sends it: the receiver runs and registers the app without failing
        app.sendBroadcast(refresh);
        // Gives queued work time to run so the receiver handles the broadcast; an exception there
        // would fail the test.
        runFor(100);
    }
}
