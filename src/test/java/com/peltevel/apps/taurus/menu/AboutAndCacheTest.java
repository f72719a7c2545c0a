/*
 * Tests two entries of the home page's left menu with the MenuTestBase helpers openHome, tap,
 * tapMenu, centre and requests. The about test checks the version texts and runs the update check
 * twice. With the server at the app's version it expects an up-to-date alert, and with the
 * server's site version raised it expects a view intent for the apk. It then checks the share,
 * business page and feedback entries. The cache test writes three files into the picture cache,
 * two named after today's outfit, and checks that clearing keeps those two and deletes the third.
 */
package com.peltevel.apps.taurus.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.component.activity.fragment.AboutSugarFragment;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.UserIdDataHelper;
import com.umeng.fb.FeedbackAgent;

/** About (version, share, business page, update check, feedback) and clear cache. */
public class AboutAndCacheTest extends MenuTestBase {

    /**
     * The first update check expects the up-to-date alert, so the app's "1.8.7" must equal the
     * server's site version.
     */
    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndOpensItsPages() throws Exception {
        openHome();
        tap(home.findViewById(R.id.homepage_center_slide_left_menu));
        tapMenu(R.id.slide_left_about_sugar);
        View about = ((AboutSugarFragment) centre()).getView();
        assertEquals("1.8.7", ((TextView) about.findViewById(R.id.cur_version)).getText().toString());
        assertEquals(home.getString(R.string.current_version),
                ((TextView) about.findViewById(R.id.about_publish_version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.new_image).getVisibility());
        screenshot(home, "menu-05-about");

        // getDataState requests counted before the tap. A larger count afterwards shows that the
        // check reached the server.
        long checks = requests("cmd=getDataState");
        tap(about.findViewById(R.id.update_version));
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        assertTrue(requests("cmd=getDataState") > checks);
        assertEquals(home.getString(R.string.newest_version),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The server has a newer version: the update downloads the server's apk path.
        ObjectNode site = (ObjectNode) server.store.site;
        site.put("version", "1.9.0");
        try {
            tap(about.findViewById(R.id.update_version));
            // A one-element holder, because the lambda can capture only effectively final locals.
            // The intent is stored inside the wait condition so it is kept once found.
            Intent[] download = new Intent[1];
            assertTrue(waitFor(() -> (download[0] = shadowOf(home).getNextStartedActivity()) != null, 5000));
            assertEquals(Intent.ACTION_VIEW, download[0].getAction());
            // The apk path is built from the server host the app uses.
            assertEquals(UrlConstants.SERVER_HOST + "/download/taurus2.apk", download[0].getDataString());
        } finally {
            site.put("version", "1.8.7");
        }

        tap(about.findViewById(R.id.about_share_app));
        // The about share passes the fixed about share url.
        assertEquals(UrlConstants.ABOUT_SHARE_URL, OnekeyShare.lastShown().getUrl());

        tap(about.findViewById(R.id.about_business_coop));
        Intent coop = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowWebViewActivity.class.getName(), coop.getComponent().getClassName());
        assertEquals(UrlConstants.BUSINESS_COOP_URL, coop.getStringExtra("显示Webview页面的url"));

        tap(about.findViewById(R.id.about_opinion_feedback));
        assertTrue(FeedbackAgent.wasStarted());
    }

    /** Clear cache removes cached pictures except those of the outfit shown now. */
    @Test
    public void clearCacheKeepsTheCurrentOutfitsPictures() throws Exception {
        openHome();
        WeatherAttire attire = UserIdDataHelper.getWeatherAttrie();
        assertNotNull("the home page cached today's outfit", attire);
        // The cache directory that the three test files are written into.
        File dir = AppIdDataHelper.getCachedImageFile("");
        // Two files are named as the cache names today's outfit pictures: the street snap by its
        // url, and the first item's image with "_thumb". "99999" stands for an older picture.
        File snap = new File(dir, attire.l[0].streetSnapPicUrl);
        File item = new File(dir, attire.l[0].items[0].img + "_thumb");
        File old = new File(dir, "99999");
        for (File f : new File[] {snap, item, old}) {
            // A non-empty body, so each file exists before the cache is cleared.
            FileUtils.writeStringToFile(f, "x", "UTF-8");
        }

        tap(home.findViewById(R.id.homepage_center_slide_left_menu));
        tapMenu(R.id.slide_left_clear_cache);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("a progress dialog shows while cleaning", progress instanceof android.app.ProgressDialog);
        // The cleaning counts as done once the progress dialog has closed, within five seconds.
        assertTrue(waitFor(() -> !progress.isShowing(), 5000));

        // The current outfit's snap and item thumbnail remain, and the unrelated file is gone.
        assertTrue(snap.exists());
        assertTrue(item.exists());
        assertFalse(old.exists());
    }
}
