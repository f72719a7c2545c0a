/*
 * Checks the keyword details screen against the stub server. The first test goes from the home
 * page's keyword list into look 301, with ShadowMediaPlayer reporting a 60-second track and
 * collecting every player created. It checks the four pages and dots, the downloaded audio playing
 * without looping, paging, the two-step back key and the requests made. The second test opens look
 * 302 with various modified values, counts detail requests to show when the cached detail is
 * reused, then removes the network to get the no-connection toast.
 */
package com.peltevel.apps.taurus.looks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.config.Constants;
import com.peltevel.apps.taurus.entity.Keyword;

public class KeywordDetailsTest extends LooksTestSupport {

    /** From the launcher through the home's keyword list: the look opens with the server's pages and dots, plays its audio, pages with swipes and the back key. */
    @Test
    public void lookShowsServerPagesAndPlaysAudio() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source is reported as 60 seconds long, so preparing the audio works without
        // real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Collects each player the screen creates so the first one can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File audio = new File(Constants.TAURUS_AUDIO_DIR, "look.wav");
        // With the cached file gone, the audio must be downloaded, which is checked below against
        // stubs/server/data/audio/look.wav and the /api/audio/look.wav request.
        FileUtils.deleteQuietly(audio); // a fresh install: the audio is not cached yet
        int logStart = server.requestLog.size();

        KeywordDetailsActivity a = openLookFromHome(0).get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.keywords_content_viewpager);
        // Waits for four pages and a playing player together, since the pages and the audio arrive
        // separately.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 4 && !players.isEmpty() && players.get(0).isPlaying(), 15000));
        runFor(1000);
        assertEquals("早春风衣", ((TextView) a.findViewById(R.id.title_name)).getText().toString());
        LinearLayout dots = (LinearLayout) a.findViewById(R.id.dots_container);
        assertEquals(4, dots.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.interact_btn).getVisibility());
        // The player must be given the path of the cached file.
        assertEquals(DataSource.toDataSource(audio.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
        assertTrue(FileUtils.contentEquals(new File("stubs/server/data/audio/look.wav"), audio));
        assertFalse(players.get(0).isLooping());
        screenshot(a, "looks-01-first");

        pager.setCurrentItem(1);
        runFor(500);
        // On page 1 that page's dot uses dot_selector and the dot of page 0 goes back to
        // dot_default.
        assertEquals(R.drawable.dot_selector, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_default, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // The interact button is hidden on page 0 and shown on page 1.
        assertEquals(View.VISIBLE, a.findViewById(R.id.interact_btn).getVisibility());
        assertTrue(textShown(pager, "驼色风衣百搭，内搭针织衫就很好看。"));
        screenshot(a, "looks-02-content");

        // The first back key returns to page 0 and is consumed without finishing; the second back
        // key finishes the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        runFor(300);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        // Only this test's requests are joined, so earlier ones cannot satisfy the checks.
        String log = String.join("\n", server.requestLog.subList(logStart, server.requestLog.size()));
        assertTrue(log.contains("cmd=kwdDetail&kid=301"));
        assertTrue(log.contains("cmd=getUserKeywordInfo&kid=301"));
        assertTrue(log.contains("/api/audio/look.wav"));
    }

    /** The cached detail is reused while it is as new as the list's modified; newer, blank or bad modified fetch again. */
    @Test
    public void detailCacheFollowsModified() throws Exception {
        Keyword listed = listedKeyword("302");
        // The calls build on each other: the first fills the cache, so an equal or older 2014
        // value reuses it, while 2099, a blank and an unparsable value each fetch once.
        assertEquals(1, detailFetches(listed.modifiedString));
        assertEquals(0, detailFetches(listed.modifiedString));
        assertEquals(0, detailFetches("2014-01-01 00:00:00"));
        assertEquals(1, detailFetches("2099-01-01 00:00:00"));
        assertEquals(1, detailFetches(""));
        assertEquals(1, detailFetches("yesterday"));

        // with no network, a look that has to be fetched tells the user so
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, and the 2099 value makes a fetch necessary,
        // so the screen must show the no-connection toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        listed.modifiedString = "2099-01-01 00:00:00";
        KeywordDetailsActivity a = Robolectric.buildActivity(KeywordDetailsActivity.class, detailsIntent(listed)).setup().get();
        assertTrue(waitFor(() -> "没有网络连接".equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    /** Opens look 302 with this modified; returns how many times its detail was asked of the server. */
    private static int detailFetches(String modified) throws Exception {
        int logStart = server.requestLog.size();
        Keyword k = new Keyword();
        k._id = "302";
        k.modifiedString = modified;
        // Waits until the title shows look 302's name, so the request log is complete for this
        // open before it is counted.
        KeywordDetailsActivity a = Robolectric.buildActivity(KeywordDetailsActivity.class, detailsIntent(k)).setup().get();
        assertTrue(waitFor(() -> "针织开衫".equals(((TextView) a.findViewById(R.id.title_name)).getText().toString()), 8000));
        int n = 0;
        for (String line : server.requestLog.subList(logStart, server.requestLog.size())) {
            if (line.contains("cmd=kwdDetail&kid=302")) {
                n++;
            }
        }
        // Finishes the screen before the next call opens another one.
        a.finish();
        return n;
    }

    /**
     * Searches the view tree depth-first for a TextView with exactly this text that isShown, so
     * text in a hidden view or under a hidden parent does not count.
     */
    static boolean textShown(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (textShown(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
