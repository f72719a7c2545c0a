/*
 * Checks the login rules against the server's request log and the broadcasts the app sent. The
 * first test taps two providers in a row and expects one tplogin. It then logs in again from
 * another login point and expects the cached login to be reused. Finally it moves the saved login
 * times back 61 minutes, which must force a new server login for the same uid. The second test
 * logs in with QQ from the order point and checks the last two broadcasts. It also recomputes the
 * _uvk token from the server account's secret and finds it, with _uid, on a later address call.
 */
package com.peltevel.apps.taurus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.peltevel.apps.sns.TPAcountInfo;
import com.peltevel.apps.sns.TPLoginPointManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.LoginActivity;
import com.peltevel.apps.taurus.entity.OrderParameters;

import stub.server.Store;

/** The rules logging in rests on: one login at a time, the login cache of one hour, the _uvk token, the login points. */
public class LoginRulesTest extends AccountTestBase {

    /**
     * Counts tplogin requests to /api/register in the request log.
     */
    private long tplogins() {
        return server.requestLog.stream().filter(l -> l.contains("/api/register?cmd=tplogin")).count();
    }

    /**
     * Every broadcast the app sent, in order; the tests read the entries at its end.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void oneLoginAtATimeAndTheCacheLastsOneHour() throws Exception {
        // tplogin requests before this test's taps, as the baseline.
        long before = tplogins();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TPLoginPointManager.startLoginActivity(host, null, TPLoginPointManager.LoginPoint.MAIN_LOGIN, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startedBy(host)).setup().get();
        login.findViewById(R.id.login_sina).performClick();
        // The Douban tap comes before the Sina Weibo login finishes, so it must not start a second
        // login.
        login.findViewById(R.id.login_douban).performClick();
        assertTrue(waitFor(() -> login.isFinishing(), 10000));
        runFor(500);
        // Two taps, but only one tplogin reached the server.
        assertEquals(before + 1, tplogins());
        String uid = uid();

        // again within the hour (here from order query): no server login, the same user, that point's page
        loginWithSina(TPLoginPointManager.LoginPoint.ORDER_QUERY_LOGIN);
        assertEquals(before + 1, tplogins());
        assertEquals(uid, uid());
        // No server login happened, yet the last broadcast is the one for the order query point.
        assertEquals("com.peltevel.apps.taurus.order.query.login.action", broadcasts().get(broadcasts().size() - 1).getAction());

        // 61 minutes later the cache is stale: the app logs in at the server again
        long stale = System.currentTimeMillis() - 61 * 60 * 1000L;
        // Sets both the general login time and the Sina Weibo key to now minus 3,660,000 ms (61 ×
        // 60 × 1000), past the one-hour limit.
        app.getSharedPreferences("taurus_login_record", Context.MODE_PRIVATE).edit().putLong("login_time", stale)
                .putLong("login_time_SinaWeibo_local_sinaweibo", stale).commit();
        loginWithSina(TPLoginPointManager.LoginPoint.MAIN_LOGIN);
        // The stale cache costs one more tplogin, and the server gives the same Sina Weibo account
        // the same uid.
        assertEquals(before + 2, tplogins());
        assertEquals(uid, uid());
    }

    @Test
    public void laterCallsCarryTheUvkTokenAndOrderLoginHandsBackTheOrder() throws Exception {
        // Order parameters with item i1, which the order login point must hand back in its
        // broadcast.
        OrderParameters op = new OrderParameters();
        op.itemId = "i1";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TPLoginPointManager.startLoginActivity(host, null, TPLoginPointManager.LoginPoint.ORDER_LOGIN, op);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startedBy(host)).setup().get();
        // Logs in with the QQ button this time.
        login.findViewById(R.id.login_qq).performClick();
        assertTrue(waitFor(() -> login.isFinishing(), 10000));

        List<Intent> sent = broadcasts();
        // The general login broadcast comes second to last and the order login broadcast comes
        // last, in that order.
        assertEquals("com.peltevel.apps.taurus.other.login.action", sent.get(sent.size() - 2).getAction());
        Intent order = sent.get(sent.size() - 1);
        assertEquals("com.peltevel.apps.taurus.order.login.action", order.getAction());
        // The order parameters come back in the login_with_parameters extra with the same itemId.
        assertEquals("i1", ((OrderParameters) order.getSerializableExtra("login_with_parameters")).itemId);

        // _uvk = MD5(s + u + s from index 13), and the server takes the calls as this user's
        Store.Account account = server.store.accountsByUid.get(uid());
        // The QQ login maps to the server account keyed qq:local_qzone.
        assertEquals("qq:local_qzone", account.type + ":" + account.platformId);
        String s = account.secret;
        // The token is the MD5 of s + uid + s.substring(13), written as 32 lowercase hex digits.
        // %032x restores any leading zeros that BigInteger drops. substring(13) throws if the
        // secret is shorter than 13 characters.
        String uvk = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((s + account.uid + s.substring(13)).getBytes("UTF-8"))));
        assertEquals(uvk, TPAcountInfo.getCurrentValueStr(app, TPAcountInfo.LoginCacheKey.苏格UVK));
        Object[] listed = new Object[1];
        // The address call runs on its own thread and is joined, so its request is logged before
        // the asserts read the log.
        Thread t = new Thread(() -> listed[0] = com.peltevel.apps.taurus.http.ServerHelper.listAddresses());
        t.start();
        t.join();
        assertTrue(listed[0] != null);
        // The newest logged request, which must be the listAddresses call just made.
        String last = server.requestLog.get(server.requestLog.size() - 1);
        // The request text is the failure message. _uid and _uvk must appear adjacent and in that
        // order.
        assertTrue(last, last.contains("cmd=listAddresses") && last.contains("_uid=" + account.uid + "&_uvk=" + uvk));
    }
}
