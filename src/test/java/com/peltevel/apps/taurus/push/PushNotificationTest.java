/*
 * Covers four parts of the push path. Starting the splash registers with the push client and
 * uploads a token to the stub server under the device's mid. A message given to the app's callback
 * posts a notification whose tap goes through TaurusService to a SplashActivity launch carrying
 * the parsed PushMessage. The notification id follows the message's wpType. The stored last-seen
 * push id only grows. The static helpers pushCallback, message and notifications are also used by
 * the other push tests.
 */
package com.peltevel.apps.taurus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.taurus.MiPushClientCallbackImpl;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.component.service.TaurusService;
import com.peltevel.apps.taurus.entity.PushMessage;
import com.peltevel.apps.taurus.entity.PushMessageWpType;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import stub.server.Store;

/** Push registration, a message handed to the app's push callback, and its notification tapped. */
public class PushNotificationTest extends PushHomeSupport {

    /** The callback the app gave the push client at start, as the push service holds it. */
    static MiPushClient.MiPushClientCallback pushCallback() throws Exception {
        // Reads the private static field callback of MiPushClient; it holds whatever callback the
        // app handed the client, or null if nothing has set one yet.
        Field f = MiPushClient.class.getDeclaredField("callback");
        f.setAccessible(true);
        return (MiPushClient.MiPushClientCallback) f.get(null);
    }

    /**
     * Values are pasted in without escaping, so they must not contain quotes. For example,
     * message("7","topic","x") gives
     * {"aps":{"alert":"x","badge":1,"sound":"default"},"i":"7","wpType":"topic","time":"20260101"};
     * with a null type the wpType member is left out.
     */
    static String message(String id, String type, String alert) {
        return "{\"aps\":{\"alert\":\"" + alert + "\",\"badge\":1,\"sound\":\"default\"},\"i\":\"" + id + "\""
                + (type != null ? ",\"wpType\":\"" + type + "\"" : "") + ",\"time\":\"20260101\"}";
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startRegistersAndUploadsTokenUnderTheDevicesMid() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        // The stub server keeps the device's record under "m:" followed by the mid that Env
        // derives for this application.
        final Store.State device = server.store.state("m:" + Env.obtainMid(RuntimeEnvironment.getApplication()));
        assertTrue(waitFor(() -> device.pushToken != null, 10000));
        // Registration left the app's own callback in the client, which is what the other tests
        // reach through reflection.
        assertTrue(pushCallback() instanceof MiPushClientCallbackImpl);
        assertEquals(36, device.pushToken.length());
    }

    @Test
    public void messageShowsNotificationAndTapRelaunchesAppWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The final false is the case in which the app posts the notification itself; with true it
        // posts none, as the id test shows.
        pushCallback().onReceiveMessage(message("7", "topic", "撞色专题更新了"), null, null, false);

        Notification n = shadowOf(notifications()).getNotification(2);
        assertNotNull(n);
        ShadowNotification sn = shadowOf(n);
        assertEquals("每日着装", sn.getContentTitle());
        assertEquals("撞色专题更新了", sn.getContentText());

        // the user taps it: the system hands the PendingIntent's intent to TaurusService
        PendingIntent tap = n.contentIntent;
        // The tap is aimed at a service, not an activity, so the test has to start TaurusService
        // itself with the sent intent.
        assertTrue(shadowOf(tap).isServiceIntent());
        tap.send();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(TaurusService.class.getName(), serviceIntent.getComponent().getClassName());
        // A fresh TaurusService is built just for this start command, separate from the one that
        // activities bind to.
        Robolectric.buildService(TaurusService.class, serviceIntent).create().startCommand(0, 1);

        final Intent[] launched = new Intent[1];
        assertTrue(waitFor(() -> (launched[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(SplashActivity.class.getName(), launched[0].getComponent().getClassName());
        // TaurusService passes the parsed message to the splash under this extra key.
        PushMessage pm = (PushMessage) launched[0].getSerializableExtra(
                "transfer_custom_mipush_msg_after_click_notification_to_launch");
        assertEquals("7", pm.i);
        assertEquals(PushMessageWpType.topic, pm.wpType);
        // Handling the tap also stored the message's id as the last seen push.
        assertEquals("7", AppIdDataHelper.getLastSeenIDAboutCustomPush());
    }

    @Test
    public void notificationIdFollowsTheMessageType() throws Exception {
        MiPushClient.MiPushClientCallback cb = pushCallback();
        // Expected ids: untyped goes to 0, event to 1, topic to 2 and shop to 3.
        cb.onReceiveMessage(message("1", null, "general"), null, null, false);
        cb.onReceiveMessage(message("2", "event", "event"), null, null, false);
        cb.onReceiveMessage(message("3", "topic", "topic"), null, null, false);
        cb.onReceiveMessage(message("4", "shop", "shop"), null, null, false);
        // "Shop" differs from shop in case, so it is handled like an untyped message and posted
        // under id 0, replacing message 1. That is why id 0 shows "unknown type".
        cb.onReceiveMessage(message("5", "Shop", "unknown type"), null, null, false);
        // Passing true posts nothing, and the count of four depends on it.
        cb.onReceiveMessage(message("6", "event", "shown by the push service"), null, null, true);
        // Text that isn't JSON posts no notification, and it must not throw out of the callback.
        cb.onReceiveMessage("not json", null, null, false);

        assertEquals("unknown type", shadowOf(shadowOf(notifications()).getNotification(0)).getContentText());
        assertEquals("event", shadowOf(shadowOf(notifications()).getNotification(1)).getContentText());
        assertEquals("topic", shadowOf(shadowOf(notifications()).getNotification(2)).getContentText());
        assertEquals("shop", shadowOf(shadowOf(notifications()).getNotification(3)).getContentText());
        assertEquals(4, shadowOf(notifications()).size());
    }

    @Test
    public void lastSeenPushIdKeepsTheLarger() throws Exception {
        // Ids are compared as numbers: "12" replaces "5", even though "5" sorts after it as text.
        // Then "9" is smaller and the empty string is ignored, so "12" stays.
        AppIdDataHelper.setLastSeenIDByCustomPush("5");
        AppIdDataHelper.setLastSeenIDByCustomPush("12");
        assertEquals("12", AppIdDataHelper.getLastSeenIDAboutCustomPush());
        AppIdDataHelper.setLastSeenIDByCustomPush("9");
        AppIdDataHelper.setLastSeenIDByCustomPush("");
        assertEquals("12", AppIdDataHelper.getLastSeenIDAboutCustomPush());
    }
}
