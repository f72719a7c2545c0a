/*
 * Follows a first login from the home page's left menu. It checks the entry's label, logs in with
 * Sina Weibo, and checks the success toast and the server's signed-in Sina Weibo account for the
 * app's uid. It then waits for the personal info page and the entry's new label.
 */
package com.peltevel.apps.taurus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.LoginActivity;
import com.peltevel.apps.taurus.component.activity.fragment.PersonalInfoFragment;

import stub.server.Store;

/** Logging in with a third-party account, from the menu's login entry. */
public class LoginTest extends AccountTestBase {

    @Test
    public void sinaLoginFromMenuLogsInAtServerAndOpensPersonalInfo() throws Exception {
        HomePageActivity home = openHome();
        home.toggleLeftView();
        // A condition that never holds, so the call only gives the drawer up to 1.5 s to open.
        waitDrawing(home, () -> false, 1500);
        TextView entry = (TextView) home.findViewById(R.id.slide_left_login);
        assertEquals("登录", entry.getText().toString());
        entry.performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startedBy(home)).setup().get();
        // Saves an image of the login page under the name account-login.
        screenshot(login, "account-login");

        login.findViewById(R.id.login_sina).performClick();
        assertTrue(waitFor(() -> login.isFinishing(), 10000));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Store.Account account = server.store.accountsByUid.get(uid());
        assertEquals("s_weibo:local_sinaweibo", account.type + ":" + account.platformId);
        // The server marks the account as signed in, not only created.
        assertTrue(account.signedIn);

        // the home opens the personal info page, and the menu entry now leads there
        assertNotNull(waitForPage(home, PersonalInfoFragment.class));
        // The same TextView read before the login now shows the new label.
        assertEquals("个人中心", entry.getText().toString());
    }
}
