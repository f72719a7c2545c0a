/*
 * Drives the personal-info page end to end against the stub server. A known account is seeded into
 * server.store, the user logs in through the side menu, and the page's fields are checked against
 * the seeded profile. Each edit (gender and age through dialogs, phone and email as text) shows
 * the save button, and saving writes the values into the server's per-user state, which user()
 * reads back. The address block hands off to ManageAddressActivity through the intent the page
 * starts, and logout is checked on the menu entry, on the local uid and at the server.
 */
package com.peltevel.apps.taurus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.LoginActivity;
import com.peltevel.apps.taurus.component.activity.ManageAddressActivity;
import com.peltevel.apps.taurus.component.activity.fragment.PersonalInfoFragment;
import com.peltevel.apps.taurus.entity.Addresses;

import stub.server.Store;

/** Personal info, reached from the menu after logging in: profile, address block, logout. */
public class PersonalInfoTest extends AccountTestBase {

    /**
     * Looks up the stub server's state for the account logged in now, keyed "u:" plus the uid; it
     * is called again after each save so every check reads the server side.
     */
    private Store.State user() {
        return server.store.state("u:" + uid());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void profileEditSaveFirstAddressAndLogout() throws Exception {
        HomePageActivity home = openHome();
        TextView entry = (TextView) home.findViewById(R.id.slide_left_login);
        // a Sina Weibo user the server knows already, with a profile
        Store.Account known = new Store.Account();
        // The uid is "2" followed by nanoTime modulo 100000, so up to five digits; for example a
        // nanoTime ending in 12345 gives "212345".
        known.uid = "2" + System.nanoTime() % 100000;
        known.type = "s_weibo";
        known.platformId = "local_sinaweibo";
        // The account is put in both maps, once under "type:platformId" and once under its uid, so
        // it can be found either way.
        server.store.accounts.put("s_weibo:local_sinaweibo", known);
        server.store.accountsByUid.put(known.uid, known);
        // Gender 1 is seeded here, which the page must show as "男"; the avatar url and city are
        // left empty.
        server.store.state("u:" + known.uid).profile = new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode()
                .put("gender", 1).put("age", 30).put("phone", "13900000000").put("email", "a@b.cn").put("disp_name", "小明")
                .put("aurl", "").put("city", "");
        PersonalInfoFragment info = loginFromMenu(home);
        String uid = uid();
        // Logging in from the menu must land on the seeded account rather than create a new one.
        assertEquals(known.uid, uid);
        View page = info.getView();
        // The profile loads asynchronously, so the test waits up to 8 seconds for the phone field
        // to show the seeded number before it reads the other fields.
        assertTrue(waitDrawing(home, () -> "13900000000".equals(text(page, R.id.edit_tel)), 8000));
        assertEquals("男", text(page, R.id.edit_sex));
        assertEquals("30", text(page, R.id.edit_age));
        assertEquals("a@b.cn", text(page, R.id.edit_email));
        // With no address saved, the address line shows the add prompt.
        assertEquals("添加收货地址", text(page, R.id.receive_address));
        screenshot(home, "account-personal-info");

        // gender: tap the field, pick "girl", confirm; age: turn the picker to 28, confirm
        tap(home, R.id.edit_sex);
        // The dialog is taken as the latest one shown, so the tap must have opened it before this
        // line.
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.girl).performClick();
        sex.findViewById(R.id.btn_positive).performClick();
        assertEquals("女", text(page, R.id.edit_sex));
        // Any change makes the save button visible; it is hidden again once a save finishes.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_share).getVisibility());
        tap(home, R.id.edit_age);
        Dialog age = ShadowDialog.getLatestDialog();
        ((NumberPicker) age.findViewById(R.id.num_picker)).setValue(28);
        // Confirming copies the picker's value, 28, into the age field.
        age.findViewById(R.id.btn_positive).performClick();
        assertEquals("28", text(page, R.id.edit_age));
        tap(home, R.id.edit_tel);
        ((EditText) page.findViewById(R.id.edit_tel)).setText("13911112222");
        tap(home, R.id.edit_email);
        ((EditText) page.findViewById(R.id.edit_email)).setText("");
        page.findViewById(R.id.btn_share).performClick();
        // The save button going GONE marks the end of the save round trip; the server state is
        // read only after that.
        assertTrue(waitFor(() -> page.findViewById(R.id.btn_share).getVisibility() == View.GONE, 5000));
        // The girl option is stored as 2, against the seeded 1 for boy.
        assertEquals(2, user().profile.path("gender").asInt());
        assertEquals(28, user().profile.path("age").asInt());
        assertEquals("13911112222", user().profile.path("phone").asText());
        assertEquals("", user().profile.path("email").asText());
        // gender again: "boy" picked, then the dialog cancelled; saving keeps "girl"
        tap(home, R.id.edit_sex);
        sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.boy).performClick();
        // The negative button drops the boy pick, so the field still reads girl.
        sex.findViewById(R.id.btn_negative).performClick();
        assertEquals("女", text(page, R.id.edit_sex));
        // Cancelling still leaves the save button visible, and saving again must keep gender 2 at
        // the server.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_share).getVisibility());
        page.findViewById(R.id.btn_share).performClick();
        assertTrue(waitFor(() -> page.findViewById(R.id.btn_share).getVisibility() == View.GONE, 5000));
        assertEquals(2, user().profile.path("gender").asInt());

        // the address block: no address yet, so the add form; after saving, the page shows it
        page.findViewById(R.id.address_layout).performClick();
        // The intent the home page started carries the current address list, which is empty here.
        Intent manage = startedBy(home);
        assertEquals(0, ((Addresses) manage.getSerializableExtra("address_list")).addresses.length);
        // The manage screen is built by hand from that intent, because the test environment does
        // not start activities on its own.
        ManageAddressActivity addresses = Robolectric.buildActivity(ManageAddressActivity.class, manage).setup().get();
        runFor(300);
        ((EditText) addresses.findViewById(R.id.receive_person)).setText("张三");
        ((EditText) addresses.findViewById(R.id.receive_address)).setText("上海市徐汇区1号");
        ((EditText) addresses.findViewById(R.id.receive_tel)).setText("13800000001");
        addresses.findViewById(R.id.commit_address).performClick();
        // Committing the form closes the manage screen; after that, the personal page reloads and
        // shows the receiver.
        assertTrue(waitFor(() -> addresses.isFinishing(), 5000));
        assertTrue(waitDrawing(home, () -> "张三".equals(text(page, R.id.receiver_name)), 8000));
        assertEquals("上海市徐汇区1号", text(page, R.id.receive_address));
        assertEquals(1, user().addresses.size());

        // logout: the account is gone here and at the server, the menu says "login" again
        page.findViewById(R.id.login_out).performClick();
        // Logout is complete once the menu entry reads the login label again.
        assertTrue(waitDrawing(home, () -> "登录".equals(entry.getText().toString()), 8000));
        // The stored uid is now empty, while the local uid variable still holds the old id for the
        // server check below.
        assertEquals("", uid());
        assertFalse(server.store.accountsByUid.get(uid).signedIn);
        // The personal-info fragment must leave the resumed state, so the page itself is closed.
        assertTrue(waitDrawing(home, () -> !info.isResumed(), 5000));
    }
}
