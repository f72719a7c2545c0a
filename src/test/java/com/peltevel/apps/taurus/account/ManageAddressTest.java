/*
 * Drives the address page through adding, setting the default and deleting. Each step is checked
 * against both the server's stored state for the current user and the list rows on screen. open()
 * fetches the list and starts the page with it, as each visit does, and type() fills the four
 * fields and submits. Row 0 of the list is a header, so addresses sit at positions 1 and up, and
 * the radio button marks the default. The second test confirms two deletions before any reply and
 * checks that the right row survives.
 */
package com.peltevel.apps.taurus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.peltevel.apps.sns.TPLoginPointManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ManageAddressActivity;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.http.ServerHelper;

import stub.server.Store;

/** Managing addresses. */
public class ManageAddressTest extends AccountTestBase {

    /** Opens the page as the personal info page does, with the addresses the server lists now. */
    private ManageAddressActivity open() throws Exception {
        Addresses[] list = new Addresses[1];
        // Fetched on its own thread and joined, so the page starts from the server's list at this
        // moment.
        Thread t = new Thread(() -> list[0] = ServerHelper.listAddresses());
        t.start();
        t.join();
        Intent i = new Intent(app, ManageAddressActivity.class);
        i.putExtra("address_list", list[0]);
        // With no address the page opens on the add form; with some, it opens on the list.
        ManageAddressActivity page = Robolectric.buildActivity(ManageAddressActivity.class, i).setup().get();
        // Lets the page finish any posted work before the test reads its views.
        runFor(300);
        return page;
    }

    /**
     * Writes the four fields without giving them focus, then submits.
     */
    private static void type(ManageAddressActivity page, String receiver, String address, String phone1, String phone2) {
        ((EditText) page.findViewById(R.id.receive_person)).setText(receiver);
        ((EditText) page.findViewById(R.id.receive_address)).setText(address);
        ((EditText) page.findViewById(R.id.receive_tel)).setText(phone1);
        ((EditText) page.findViewById(R.id.receive_other_tel)).setText(phone2);
        page.findViewById(R.id.commit_address).performClick();
    }

    /**
     * The server's stored state for the current user, read again on each call.
     */
    private Store.State user() {
        return server.store.state("u:" + uid());
    }

    @Test
    public void addTwoAddressesMakeSecondDefaultDeleteOne() throws Exception {
        loginWithSina(TPLoginPointManager.LoginPoint.MAIN_LOGIN);

        // no address yet: the add form opens directly; saving closes the page and tells the home
        ManageAddressActivity page = open();
        // The first visit shows the add-address title, since there is no address yet.
        assertEquals("新增收货地址", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
        screenshot(page, "account-address-add");
        type(page, "张三", "上海市徐汇区1号", "13800000001", "");
        // Saving the first address finishes the page.
        assertTrue(waitFor(() -> page.isFinishing(), 5000));
        assertEquals(1, user().addresses.size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast tells other screens that the addresses changed.
        assertEquals("address.action", sent.get(sent.size() - 1).getAction());

        // with one address: the list; "add" opens the form over it, saving returns to the list
        ManageAddressActivity page2 = open();
        assertEquals("管理收货地址", ((TextView) page2.findViewById(R.id.title_name)).getText().toString());
        page2.findViewById(R.id.add_receive_address).performClick();
        runFor(300);
        type(page2, "李四", "北京市朝阳区2号", "13800000002", "021-5555");
        // After this save the page swaps the form back for the list, so the list view is polled
        // for.
        assertTrue(waitFor(() -> page2.findViewById(R.id.address_list) != null, 5000));
        ListView list = (ListView) page2.findViewById(R.id.address_list);
        // The header plus two addresses gives an adapter count of 3.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, user().addresses.size());
        String second = user().addresses.get(1).path("id").asText();
        // The address just added became the default.
        assertEquals(second, user().defaultAddress);
        runFor(300);
        screenshot(page2, "account-address-list");
        // Row 1 holds the second address, shown as receiver,address,phone1 with phone2 left out,
        // and its radio is checked.
        assertEquals("李四,北京市朝阳区2号,13800000002",
                ((TextView) list.getChildAt(1).findViewById(R.id.history_address)).getText().toString());
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.radio_address)).isChecked());

        // tapping the first one's row makes it the default at the server, then the page closes
        String first = user().addresses.get(0).path("id").asText();
        // Row 2 holds the first address, so tapping it sets that one as default and closes the
        // page.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(waitFor(() -> page2.isFinishing(), 5000));
        assertEquals(first, user().defaultAddress);
        assertEquals("已设为默认地址", ShadowToast.getTextOfLatestToast());

        // long press on the default one, confirm: deleted at the server, gone from the list, and
        // the one left is made the default
        ManageAddressActivity page3 = open();
        ListView list3 = (ListView) page3.findViewById(R.id.address_list);
        // Row 1 holds the current default, the first address; the long press asks for
        // confirmation, and btn_positive confirms it.
        list3.getOnItemLongClickListener().onItemLongClick(list3, list3.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Header plus the one address left.
        assertTrue(waitFor(() -> list3.getAdapter().getCount() == 2, 5000));
        // After deleting the default, the app's last request makes the remaining address the
        // default.
        assertTrue(waitFor(() -> server.requestLog.get(server.requestLog.size() - 1).contains("cmd=setDftAddr&id=" + second), 5000));
        assertEquals(1, user().addresses.size());
        assertEquals(second, user().addresses.get(0).path("id").asText());
        assertEquals(second, user().defaultAddress);
        runFor(300);
        // The remaining address's radio is now checked.
        assertTrue(((RadioButton) list3.getChildAt(1).findViewById(R.id.radio_address)).isChecked());

        // a third one is added and made the default; on the next visit it is listed below the
        // other, which is deleted; then a fourth is added over the one left
        page3.findViewById(R.id.add_receive_address).performClick();
        runFor(300);
        type(page3, "王五", "广州市天河区3号", "13800000003", "");
        // Waits for the third address to be stored at index 1; it becomes the default.
        assertTrue(waitFor(() -> user().addresses.size() == 2, 5000));
        String third = user().addresses.get(1).path("id").asText();
        assertEquals(third, user().defaultAddress);
        ManageAddressActivity page4 = open();
        ListView list4 = (ListView) page4.findViewById(R.id.address_list);
        // The default, the third address, sits at row 2, below the second.
        assertTrue(((RadioButton) list4.getChildAt(2).findViewById(R.id.radio_address)).isChecked());
        // Long press on row 1 deletes the second address.
        list4.getOnItemLongClickListener().onItemLongClick(list4, list4.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(waitFor(() -> list4.getAdapter().getCount() == 2, 5000));
        page4.findViewById(R.id.add_receive_address).performClick();
        runFor(300);
        type(page4, "赵六", "杭州市西湖区4号", "13800000004", "");
        // Waits both for the list to come back and for two stored addresses, the third and the
        // fourth.
        assertTrue(waitFor(() -> page4.findViewById(R.id.address_list) != null && user().addresses.size() == 2, 5000));
        ListView shown = (ListView) page4.findViewById(R.id.address_list);
        runFor(300);
        assertEquals(3, shown.getAdapter().getCount());
        // The fourth address, at row 1, is now the default.
        assertTrue(((RadioButton) shown.getChildAt(1).findViewById(R.id.radio_address)).isChecked());
        assertFalse(((RadioButton) shown.getChildAt(2).findViewById(R.id.radio_address)).isChecked());
        // The third address at row 2 is listed but no longer checked.
        assertEquals("王五,广州市天河区3号,13800000003",
                ((TextView) shown.getChildAt(2).findViewById(R.id.history_address)).getText().toString());
        // a tap on the list's header leaves the default as it is
        shown.performItemClick(shown.getChildAt(0), 0, 0);
        runFor(300);
        // The header tap changed nothing: row 1 is still checked.
        assertTrue(((RadioButton) shown.getChildAt(1).findViewById(R.id.radio_address)).isChecked());
    }

    @Test
    public void twoDeletionsConfirmedBeforeTheFirstReplyEachRemoveTheirOwnRow() throws Exception {
        loginWithSina(TPLoginPointManager.LoginPoint.MAIN_LOGIN);
        // Adds three addresses straight through ServerHelper on one thread before the page opens.
        Thread t = new Thread(() -> {
            for (String receiver : new String[] {"甲", "乙", "丙"}) {
                Address a = new Address();
                a.receiver = receiver;
                a.address = "上海市徐汇区" + receiver;
                a.phone1 = "13800000001";
                ServerHelper.addAddress(a);
            }
        });
        t.start();
        t.join();
        ManageAddressActivity page = open();
        ListView list = (ListView) page.findViewById(R.id.address_list);
        // Row 3 is the one that will not be deleted; its text is kept for the final compare.
        String kept = ((TextView) list.getChildAt(3).findViewById(R.id.history_address)).getText().toString();
        // the first and second rows, each confirmed while the server has not yet answered
        for (int position : new int[] {1, 2}) {
            // Nothing runs the loopers inside this loop, so the second deletion is confirmed
            // before the first reply is handled.
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        }
        // One address left at the server, and the list shows the header plus one row.
        assertTrue(waitFor(() -> user().addresses.size() == 1 && list.getAdapter().getCount() == 2, 5000));
        runFor(300);
        // The surviving row shows the kept text, so each deletion removed the row it was confirmed
        // on.
        assertEquals(kept, ((TextView) list.getChildAt(1).findViewById(R.id.history_address)).getText().toString());
    }
}
