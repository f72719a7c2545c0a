/*
 * Provides the helpers the order tests share. They log in through the weibo platform, tpLogin and
 * the private TPAcountInfo.putUserData, save addresses on the server, and open orders the way the
 * item page's link does. They also type into and read views, find the showing dialog, save
 * screenshots, and search the test server's request log. Tests call login first, then optionally
 * addAddress, then openOrder, since the order and address calls run as the logged-in user.
 */
package com.peltevel.apps.taurus.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.peltevel.apps.sns.TPAcountInfo;
import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.activity.ConfirmOrderActivity;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.entity.TPLoginResult;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.web.HandleInfoWebViewClient;

/** What the order tests share: the login, the item page's order link and the screen helpers. */
public abstract class OrdersTestBase extends TaurusTestBase {

    /** Logs in as sns/TPAcount does after the platform's authorization: tplogin, then the user data. */
    protected static void login(String nick) throws Exception {
        // The user id sent to tpLogin is the platform user id, then "_", then the nick, so each
        // nick gives a separate account.
        Context app = RuntimeEnvironment.getApplication();
        Platform weibo = new SinaWeibo(app);
        weibo.authorize();
        TPLoginResult result = ServerHelper.tpLogin("s_weibo", weibo.getDb().getUserId() + "_" + nick, nick,
                weibo.getDb().getToken(), "{}", "{}");
        // putUserData is private, so it is reached through getDeclaredMethod and setAccessible; it
        // is invoked with a null receiver, so it must be static.
        Method put = TPAcountInfo.class.getDeclaredMethod("putUserData", Context.class, Platform.class, TPLoginResult.class);
        put.setAccessible(true);
        put.invoke(null, app, weibo, result);
    }

    /** Adds an address at the server as the address book (ManageAddAddressFragment) does. */
    protected static void addAddress(String receiver, String address, String phone1) {
        Address a = new Address();
        a.receiver = receiver;
        a.address = address;
        a.phone1 = phone1;
        ServerHelper.addAddress(a);
    }

    /** The dialog shown last, if it is showing. */
    protected static Dialog dialog() {
        // Gives null both when no dialog has been shown and when the latest dialog has been
        // dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Writes what a dialog shows to target/screens/NAME.png. */
    protected static void shot(Dialog dialog, String name) throws Exception {
        View view = dialog.getWindow().getDecorView();
        // Math.max keeps both sides at least 1 pixel, because createBitmap rejects a zero width or
        // height, which a dialog that was never laid out would give.
        Bitmap bmp = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        File file = new File("target/screens/" + name + ".png");
        // The screens directory is created before the stream opens, since FileOutputStream does
        // not create missing parent directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the item page's taurus://order_click link and returns the activity that it starts. */
    protected static Intent tapOrderOnItemPage(String itemId) throws Exception {
        // Takes the first order_click link on the fetched item page; get(0) throws if the page has
        // none.
        String url = links(fetch(UrlConstants.SERVER_HOST + "/api/appDailyAttire/pages/item/" + itemId), "taurus://order_click").get(0);
        Activity itemPage = Robolectric.buildActivity(Activity.class).setup().get();
        // The client handles the link with entry code 1, as the item page would, and starts the
        // next activity from itemPage.
        new HandleInfoWebViewClient(null, itemPage, null, null, 1, null, null)
                .shouldOverrideUrlLoading(new WebView(itemPage), url);
        return shadowOf(itemPage).getNextStartedActivity();
    }

    protected static ConfirmOrderActivity openOrder(String itemId) throws Exception {
        Intent intent = tapOrderOnItemPage(itemId);
        // setup takes the activity through create, start and resume, so it has begun loading the
        // order when it is returned.
        ActivityController<ConfirmOrderActivity> c = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup();
        return c.get();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View v) {
        return v != null && v.isShown();
    }

    /**
     * Scans from the end so that the newest matching request is returned, or null if none matches;
     * it locks the log because server threads append to it.
     */
    protected static String log(String part) {
        synchronized (server.requestLog) {
            for (int i = server.requestLog.size() - 1; i >= 0; i--) {
                if (server.requestLog.get(i).contains(part)) return server.requestLog.get(i);
            }
        }
        return null;
    }

    /**
     * Counts every logged request that contains the given part, under the same lock as log.
     */
    protected static int count(String part) {
        int n = 0;
        synchronized (server.requestLog) {
            for (String line : server.requestLog) if (line.contains(part)) n++;
        }
        return n;
    }
}
