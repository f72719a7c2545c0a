package com.peltevel.apps.taurus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.peltevel.apps.sns.TPLoginPointManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.ManageAddressActivity;
import com.peltevel.apps.taurus.component.activity.fragment.PersonalInfoFragment;
import com.peltevel.apps.taurus.entity.Addresses;

import stub.server.Store;

/** J26: personal info. */
public class PersonalInfoTest extends AccountTestBase {

    /** Hosts the page as the home does after a MAIN_LOGIN (stand-in until the home page is built). */
    public static class Host extends HomePageActivity {
        @Override
        protected void onInitView(Bundle savedInstanceState) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PersonalInfoFragment()).commit();
        }
    }

    private Store.State user() {
        return server.store.state("u:" + uid());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileAndAddressEditsAndSaves() throws Exception {
        loginWithSina(TPLoginPointManager.LoginPoint.MAIN_LOGIN);
        user().profile.put("gender", 1).put("age", 30).put("phone", "13900000000").put("email", "a@b.cn");
        ObjectNode address = user().addresses.isEmpty() ? new com.fasterxml.jackson.databind.ObjectMapper()
                .createObjectNode().put("id", "a1").put("receiver", "张三").put("address", "上海市徐汇区1号")
                .put("phone1", "13800000001").put("phone2", "") : null;
        user().addresses.add(address);
        user().defaultAddress = "a1";

        Host home = Robolectric.buildActivity(Host.class).setup().get();
        View page = home.getWindow().getDecorView();
        assertTrue(waitFor(() -> "13900000000".equals(text(page, R.id.edit_tel)) && "张三".equals(text(page, R.id.receiver_name)), 8000));
        assertEquals("男", text(page, R.id.edit_sex));
        assertEquals("30", text(page, R.id.edit_age));
        assertEquals("a@b.cn", text(page, R.id.edit_email));
        assertEquals("上海市徐汇区1号", text(page, R.id.receive_address));
        screenshot(home, "account-personal-info");

        // gender: tap the field, pick "girl", confirm
        tap(home, R.id.edit_sex);
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.girl).performClick();
        sex.findViewById(R.id.btn_positive).performClick();
        assertEquals("女", text(page, R.id.edit_sex));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_share).getVisibility());
        // age: tap the field, turn the picker to 28, confirm
        tap(home, R.id.edit_age);
        Dialog age = ShadowDialog.getLatestDialog();
        ((NumberPicker) age.findViewById(R.id.num_picker)).setValue(28);
        age.findViewById(R.id.btn_positive).performClick();
        assertEquals("28", text(page, R.id.edit_age));
        tap(home, R.id.edit_tel);
        ((EditText) page.findViewById(R.id.edit_tel)).setText("13911112222");
        tap(home, R.id.edit_email);
        ((EditText) page.findViewById(R.id.edit_email)).setText("");
        page.findViewById(R.id.btn_share).performClick();

        assertTrue(waitFor(() -> page.findViewById(R.id.btn_share).getVisibility() == View.GONE, 5000));
        assertEquals(2, user().profile.path("gender").asInt());
        assertEquals(28, user().profile.path("age").asInt());
        assertEquals("13911112222", user().profile.path("phone").asText());
        assertEquals("", user().profile.path("email").asText());

        // the address block opens the address page with the addresses shown
        page.findViewById(R.id.address_layout).performClick();
        Intent manage = startedBy(home);
        assertEquals(ManageAddressActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("a1", ((Addresses) manage.getSerializableExtra("address_list")).addresses[0].id);
    }
}
