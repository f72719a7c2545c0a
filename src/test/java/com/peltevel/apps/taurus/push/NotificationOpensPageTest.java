/*
 * Each tap has the push callback receive a JSON message, takes the posted notification by its id,
 * and fires its content intent. It then hands the started-service intent to TaurusService and
 * expects a SplashActivity launch. The first test follows that launch to a fresh home page and
 * waits for the topics fragment. The second keeps one home page running: an event push must show
 * the events fragment, and an untyped push must reveal the centre fragment. Each tapped
 * notification must be gone afterwards.
 */
package com.peltevel.apps.taurus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.component.activity.fragment.EventsFragment;
import com.peltevel.apps.taurus.component.activity.fragment.TopicsFragment;

/** A tapped push notification starts the app, or reuses the running home, and opens the page of its type. */
public class NotificationOpensPageTest extends PushHomeSupport {

    /** The push service hands the message to the app; the user taps the notification of that id. */
    Intent tap(String message, int notificationId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushNotificationTest.pushCallback().onReceiveMessage(message, null, null, false);
        Notification n = shadowOf(PushNotificationTest.notifications()).getNotification(notificationId);
        assertNotNull(n);
        // Emptying the record of started activities means the activity found after the tap can
        // only be the one the tap caused.
        while (shadowOf(app).getNextStartedActivity() != null) { } // starts seen before the tap
        // Clears the started services for the same reason, so the next started service is the one
        // the notification's intent asked for.
        shadowOf(app).clearStartedServices();
        n.contentIntent.send();
        Intent toService = shadowOf(app).getNextStartedService();
        // In the first test no home page was opened, so no binding service exists yet and one is
        // made here.
        if (service == null) serviceForBinding();
        // Delivers the tap's intent as the system would, with flags 0 and start id 1.
        service.withIntent(toService).startCommand(0, 1);
        final Intent[] launched = new Intent[1];
        // The one-element array lets the polling lambda keep the intent it found, so it can be
        // checked and returned after the wait.
        assertTrue(waitFor(() -> (launched[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(SplashActivity.class.getName(), launched[0].getComponent().getClassName());
        return launched[0];
    }

    @Test
    public void tapWhenAppIsNotRunningStartsItAtTheTopicsPage() throws Exception {
        laterRun("999");
        // Topic messages are posted under notification id 2, so the tap takes that one.
        Intent relaunch = tap(PushNotificationTest.message("1000", "topic", "撞色专题更新了"), 2);
        // The splash is started with the intent the tap produced, which carries the parsed
        // message, instead of a launcher intent.
        ActivityController<HomePageActivity> home = openHome(relaunch);
        assertNotNull(home);
        final HomePageActivity h = home.get();
        assertTrue(waitDrawing(h, () -> h.getHomepageLeftMenuFragment().getTempOtherFragment() instanceof TopicsFragment
                && h.getHomepageLeftMenuFragment().getTempOtherFragment().isAdded(), 15000));
        runFor(500);
        screenshot(h, "push-opened-topics");
    }

    @Test
    public void tapWhileHomeRunsOpensEventsAndAGeneralPushReturnsToTheCentre() throws Exception {
        laterRun("999");
        ActivityController<HomePageActivity> home = openHome(launcherIntent());
        assertNotNull(home);
        final HomePageActivity h = home.get();
        // Lets the running home page finish its start-up before the first push arrives.
        runFor(2000);

        tap(PushNotificationTest.message("1001", "event", "春日出游穿搭上线啦"), 1);
        assertTrue(waitDrawing(h, () -> h.getHomepageLeftMenuFragment().getTempOtherFragment() instanceof EventsFragment
                && h.getHomepageLeftMenuFragment().getTempOtherFragment().isAdded(), 10000));
        // Tapping cancels the notification it came from.
        assertNull(shadowOf(PushNotificationTest.notifications()).getNotification(1));

        // With an empty id and no type the message is general; it is posted under id 0, and here
        // it brings the centre fragment back.
        tap(PushNotificationTest.message("", null, "今天降温了"), 0);
        assertTrue(waitDrawing(h, () -> !h.getHomepageCenterFragment().isHidden(), 10000));
        assertNull(shadowOf(PushNotificationTest.notifications()).getNotification(0));
    }
}
