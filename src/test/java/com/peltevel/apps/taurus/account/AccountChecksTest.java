/*
 * Drives the profile form on the home page and the add-address form through their input checks. It
 * counts the matching server commands in the request log to show that a rejected form sends
 * nothing. Each test logs in first, then types into fields with set, which focuses each field
 * before writing to it. It then taps the submit view and reads the newest toast or dialog. Closing
 * the phone check dialog by its button means a later phoneCheckShown call sees a closed dialog and
 * returns false, so each check must raise a new one.
 */
package com.peltevel.apps.taurus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.peltevel.apps.sns.TPLoginPointManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.ManageAddressActivity;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.http.ServerHelper;

/** The checks of the profile (phone, email) and of the add-address form. */
public class AccountChecksTest extends AccountTestBase {

    /**
     * Counts logged requests that contain "cmd=<name>&". The trailing & keeps a short name from
     * matching a longer one, so cmd=add would not count a cmd=addAddr request.
     */
    private long calls(String cmd) {
        return server.requestLog.stream().filter(l -> l.contains("cmd=" + cmd + "&")).count();
    }

    /** The toast the app shows now (the app posts its toasts to the main looper). */
    private static String toast() throws Exception {
        // Runs the loopers for 200 ms first, so a toast the app posted but has not yet shown
        // becomes the latest before its text is read.
        runFor(200);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void set(Activity page, int id, String text) {
        // Gives the field focus first, as a user's tap would, so the activity reports it as the
        // current focus while its text changes.
        tap(page, id);
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** The dialog shown now, if it is the phone check (null otherwise); it is closed by its button. */
    private static boolean phoneCheckShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing dialog, a closed one, or a showing dialog without the i_know view all count as
        // no phone check.
        if (d == null || !d.isShowing() || d.findViewById(R.id.i_know) == null) return false;
        d.findViewById(R.id.i_know).performClick();
        return true;
    }

    @Test
    public void profilePhoneAndEmailChecks() throws Exception {
        HomePageActivity home = openHome();
        loginFromMenu(home);
        runFor(2000);
        // Profile saves already logged at this point; later asserts compare against this baseline
        // rather than against zero.
        long saves = calls("upBasic");

        set(home, R.id.edit_tel, "1380000");
        // btn_share submits the profile here; a phone of 1380000 must raise the phone check
        // dialog.
        home.findViewById(R.id.btn_share).performClick();
        assertTrue(phoneCheckShown());

        set(home, R.id.edit_tel, "021-5555");
        set(home, R.id.edit_email, "bad@mail");
        home.findViewById(R.id.btn_share).performClick();
        // With the phone now 021-5555, the email bad@mail is the field rejected, with its toast.
        assertEquals("请填写正确的邮箱", toast());
        runFor(500);
        // Half a second later, neither rejected tap has sent upBasic.
        assertEquals(saves, calls("upBasic"));

        set(home, R.id.edit_email, "good@mail.cn");
        home.findViewById(R.id.btn_share).performClick();
        // With both fields accepted, exactly one more upBasic reaches the server within 5 s.
        assertTrue(waitFor(() -> calls("upBasic") == saves + 1, 5000));
        // The server's state for u:<uid> holds the phone and email as typed.
        assertEquals("021-5555", server.store.state("u:" + uid()).profile.path("phone").asText());
        assertEquals("good@mail.cn", server.store.state("u:" + uid()).profile.path("email").asText());
    }

    @Test
    public void addAddressChecks() throws Exception {
        // Logs in without the home page, then fetches the address list on its own thread and joins
        // it, so the page opens with the list the server has now.
        loginWithSina(TPLoginPointManager.LoginPoint.MAIN_LOGIN);
        Addresses[] none = new Addresses[1];
        Thread t = new Thread(() -> none[0] = ServerHelper.listAddresses());
        t.start();
        t.join();
        Intent i = new Intent(app, ManageAddressActivity.class).putExtra("address_list", none[0]);
        // setup() takes the activity through create, start and resume before the checks begin.
        ManageAddressActivity page = Robolectric.buildActivity(ManageAddressActivity.class, i).setup().get();
        runFor(300);
        View commit = page.findViewById(R.id.commit_address);
        // addAddr calls so far; the rejected submits below must leave this count unchanged.
        long adds = calls("addAddr");

        // With an empty form, the receiver is the first field checked.
        commit.performClick();
        assertEquals("请填写收货人", toast());
        set(page, R.id.receive_person, "王五");
        commit.performClick();
        // Once a receiver is given, the address is checked next.
        assertEquals("请填写收货地址", toast());
        set(page, R.id.receive_address, "广州市天河区3号");
        set(page, R.id.receive_tel, "  ");
        // A phone of only two spaces gets the same toast as an empty phone.
        commit.performClick();
        assertEquals("请填写联系电话", toast());
        set(page, R.id.receive_tel, "1380000000");
        commit.performClick();
        // A first phone of 1380000000 raises the phone check dialog.
        assertTrue(phoneCheckShown());
        set(page, R.id.receive_tel, "020-8888");
        set(page, R.id.receive_other_tel, "139");
        commit.performClick();
        // An accepted first phone is not enough: a second phone of 139 also raises the check.
        assertTrue(phoneCheckShown());
        runFor(300);
        // None of the rejected submits sent addAddr.
        assertEquals(adds, calls("addAddr"));

        // an address the server has already: it says so and the form stays
        set(page, R.id.receive_other_tel, "");
        // Seeds the server with an address equal to the form's values, with phone2 empty after the
        // clear above, so the next submit meets a duplicate.
        server.store.state("u:" + uid()).addresses.add(new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode()
                .put("id", "old").put("receiver", "王五").put("address", "广州市天河区3号").put("phone1", "020-8888").put("phone2", ""));
        commit.performClick();
        // This toast follows the server's reply, so it is polled for up to 5 s instead of being
        // read once.
        assertTrue(waitFor(() -> "该地址已存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(page.isFinishing());
        // Only the seeded address is stored; the duplicate was not added.
        assertEquals(1, server.store.state("u:" + uid()).addresses.size());
        // The commit view is still present, so the form was not swapped for the list.
        assertNotNull(page.findViewById(R.id.commit_address));
    }
}
