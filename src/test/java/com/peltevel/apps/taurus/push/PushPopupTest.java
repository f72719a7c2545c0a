/*
 * With last seen push id 1, the home page asks the stub server for newer messages and gets message
 * 2, a topic, shown as a pop-up. The first test checks the query, the pop-up's texts, and that the
 * shown id becomes the last seen one. It then checks that a restart asks with lastseen=2 and shows
 * no push pop-up. The second test presses confirm and waits for the topics page. requested
 * searches the server's request log.
 */
package com.peltevel.apps.taurus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.fragment.TopicsFragment;
import com.peltevel.apps.taurus.util.AppIdDataHelper;

/** The server's push pop-up shows on the home page once per message id; its confirm opens its page. */
public class PushPopupTest extends PushHomeSupport {

    /**
     * Matching is by substring, and the scan holds the log's lock so that it doesn't run alongside
     * appends made under that same lock.
     */
    static boolean requested(String part) {
        synchronized (server.requestLog) {
            for (String line : server.requestLog) if (line.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void popupShowsOncePerMessageId() throws Exception {
        laterRun("1"); // message 1 was seen before: the server offers message 2, a topic
        ActivityController<HomePageActivity> home = openHome(launcherIntent());
        assertNotNull(home);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertTrue(requested("cmd=getPushMsg&appid=taurus2&lastseen=1"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("撞色专题", ((TextView) popup.findViewById(R.id.push_title)).getText().toString());
        assertEquals("撞色专题更新了", ((TextView) popup.findViewById(R.id.push_content)).getText().toString());
        assertEquals("下次吧", ((Button) popup.findViewById(R.id.push_cancle_btn)).getText().toString());
        Button confirm = (Button) popup.findViewById(R.id.push_confirm_btn);
        assertEquals("去看看", confirm.getText().toString());
        runFor(1000);
        screenshot(home.get(), "push-popup-home");
        screenshot(popup, "push-popup");
        // The id is stored as last seen as soon as the pop-up shows, before either button is
        // pressed.
        assertEquals("2", AppIdDataHelper.getLastSeenIDAboutCustomPush());

        popup.findViewById(R.id.push_cancle_btn).performClick();
        assertTrue(!popup.isShowing());

        // the next start asks with the larger id seen, and nothing newer is shown
        home.pause().stop().destroy();
        // Forgets the dialogs from the first home page, so getLatestDialog after the restart can
        // only return dialogs from the new one.
        ShadowDialog.reset();
        ActivityController<HomePageActivity> again = openHome(launcherIntent());
        assertNotNull(again);
        assertTrue(waitFor(() -> requested("cmd=getPushMsg&appid=taurus2&lastseen=2"), 10000));
        runFor(2000);
        // Passes if there is no dialog, if the latest one is closed, or if it is some other dialog
        // without a push title; only the push pop-up must be absent.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog().findViewById(R.id.push_title) == null);
    }

    @Test
    public void popupConfirmOpensItsPage() throws Exception {
        laterRun("1");
        ActivityController<HomePageActivity> home = openHome(launcherIntent());
        assertNotNull(home);
        final HomePageActivity h = home.get();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog popup = ShadowDialog.getLatestDialog();
        // Confirm closes the pop-up and opens the page of the message's type, here the topics
        // fragment.
        popup.findViewById(R.id.push_confirm_btn).performClick();
        assertTrue(!popup.isShowing());
        assertTrue(waitDrawing(h, () -> h.getHomepageLeftMenuFragment().getTempOtherFragment() instanceof TopicsFragment
                && h.getHomepageLeftMenuFragment().getTempOtherFragment().isAdded(), 10000));
        runFor(1000);
        screenshot(h, "push-popup-confirmed");
    }
}
