package com.peltevel.apps.taurus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.peltevel.apps.sns.TPAcountInfo;
import com.peltevel.apps.sns.TPLoginPointManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.LoginActivity;

/** J25: logging in with a third-party account. */
public class LoginTest extends AccountTestBase {

    @Test
    public void sinaLoginFromMainPointLogsInAtServerAndOpensPersonalInfo() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TPLoginPointManager.startLoginActivity(host, null, TPLoginPointManager.LoginPoint.MAIN_LOGIN, null);
        Intent start = shadowOf(host).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        screenshot(login, "account-login");

        login.findViewById(R.id.login_sina).performClick();
        assertTrue(waitFor(() -> login.isFinishing(), 10000));

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        String uid = TPAcountInfo.getCurrentValueStr(app, TPAcountInfo.LoginCacheKey.苏格UserId);
        assertEquals("s_weibo:local_sinaweibo", server.store.accountsByUid.get(uid).type + ":"
                + server.store.accountsByUid.get(uid).platformId);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.peltevel.apps.taurus.home.login.action", sent.get(sent.size() - 1).getAction());
    }
}
