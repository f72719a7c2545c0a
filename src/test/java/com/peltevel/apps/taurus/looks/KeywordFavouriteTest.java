/*
 * Robolectric tests of the heart on a look's last page and of the picture tap there. Each test
 * opens look 301 or 302 through openOnLastPage, which builds KeywordDetailsActivity from a listed
 * keyword, waits until its pager holds more than one page and moves to the last page. The
 * favourite test checks the count label, the heart drawable, the toast, the server's record and
 * the keywords.action broadcasts across two activity lifecycles. favText, label and
 * unfavBroadcasts read the count view, give the expected label and filter the broadcasts.
 */
package com.peltevel.apps.taurus.looks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.entity.UserKeywordInfo;
import com.peltevel.apps.taurus.http.ServerHelper;

public class KeywordFavouriteTest extends LooksTestSupport {

    /** The heart favourites and unfavourites the look, the count follows the server; leaving it unfavourited tells My collections. */
    @Test
    public void heartFavouritesAndUnfavourites() throws Exception {
        // Unfavouriting first gives a known start: the look is not favourited, and favNum is the
        // baseline that every later check adds one to or comes back to.
        ServerHelper.requestKwdUnfav("301");
        int favNum = ServerHelper.getUserKeywordInfo("301").favNum;

        ActivityController<KeywordDetailsActivity> c = openOnLastPage("301");
        KeywordDetailsActivity a = c.get();
        // The expected label comes from label(), so a baseline of 0 expects the word and a
        // baseline of 4 expects "4".
        assertEquals(label(favNum), favText(a));
        assertEquals(R.drawable.heart_normal, shadowOf(a.findViewById(R.id.keyword_heart).getBackground()).getCreatedFromResId());

        a.findViewById(R.id.keyword_fav_container).performClick();
        // Lets the click's scheduled work run before the toast, count and heart are read.
        runFor(200);
        assertEquals("已收藏，可在“我的收藏”中查看", ShadowToast.getTextOfLatestToast());
        // After a favourite there is at least one favourite, so the plain number is expected here
        // and not label(): a baseline of 0 expects "1".
        assertEquals(String.valueOf(favNum + 1), favText(a));
        assertEquals(R.drawable.heart_highlight, shadowOf(a.findViewById(R.id.keyword_heart).getBackground()).getCreatedFromResId());
        screenshot(a, "looks-06-favourited");
        // The server write may land after the screen updates, so the server's fav flag is polled
        // for up to five seconds.
        assertTrue(waitFor(() -> ServerHelper.getUserKeywordInfo("301").fav == 1, 5000));
        // Broadcasts counted before the activity is torn down. Leaving while the look is still
        // favourited must add none.
        int broadcasts = unfavBroadcasts().size();
        c.pause().stop().destroy();
        assertEquals(broadcasts, unfavBroadcasts().size());

        // Back on the look: the server reports the favourite and its count.
        c = openOnLastPage("301");
        a = c.get();
        // A fresh server read after reopening, so the checks below do not rely on state kept in
        // the first activity.
        UserKeywordInfo reported = ServerHelper.getUserKeywordInfo("301");
        assertEquals(1, reported.fav);
        assertEquals(favNum + 1, reported.favNum);
        assertEquals(String.valueOf(favNum + 1), favText(a));
        assertEquals(R.drawable.heart_highlight, shadowOf(a.findViewById(R.id.keyword_heart).getBackground()).getCreatedFromResId());

        a.findViewById(R.id.keyword_fav_container).performClick();
        runFor(200);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // Unfavouriting brings the label back to the baseline form, which is the word again when
        // the baseline is 0.
        assertEquals(label(favNum), favText(a));
        assertTrue(waitFor(() -> ServerHelper.getUserKeywordInfo("301").fav == 0, 5000));
        // After a favourite and an unfavourite, the server's count equals the baseline again.
        assertEquals(favNum, ServerHelper.getUserKeywordInfo("301").favNum);
        c.pause().stop().destroy();
        List<Intent> unfav = unfavBroadcasts();
        // Once the unfavourited look is destroyed, exactly one more keywords.action broadcast has
        // been sent. Its keyword_id_unfav extra names the look.
        assertEquals(broadcasts + 1, unfav.size());
        assertEquals("301", unfav.get(unfav.size() - 1).getStringExtra("keyword_id_unfav"));
    }

    /** The last page's picture shows and hides its text on taps. */
    @Test
    public void pictureTapTogglesText() throws Exception {
        KeywordDetailsActivity a = openOnLastPage("302").get();
        View popup = a.findViewById(R.id.popup_level);
        // The text popup starts hidden. The first tap shows it and the second tap hides it again.
        assertEquals(View.GONE, popup.getVisibility());
        a.findViewById(R.id.layout_image).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("喜欢就收藏吧", ((TextView) a.findViewById(R.id.popup_level_text)).getText().toString());
        // Gives the shown popup half a second of scheduled work before it is captured.
        runFor(500);
        screenshot(a, "looks-07-last-page-text");
        a.findViewById(R.id.layout_image).performClick();
        assertEquals(View.GONE, popup.getVisibility());
    }

    /**
     * Returns the controller and not the activity, so callers can take it through pause, stop and
     * destroy. KeywordThingsTest reuses it.
     */
    static ActivityController<KeywordDetailsActivity> openOnLastPage(String id) throws Exception {
        ActivityController<KeywordDetailsActivity> c = openLook(id);
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.keywords_content_viewpager);
        // Waits for more than one page, so the last index is not the first. Up to eight seconds
        // are allowed for the look's content to load.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() > 1, 8000));
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // The favourite container is polled for after the move, because it is looked up from the
        // last page's views.
        assertTrue(waitFor(() -> c.get().findViewById(R.id.keyword_fav_container) != null, 3000));
        runFor(1000);
        return c;
    }

    private static String favText(KeywordDetailsActivity a) {
        return ((TextView) a.findViewById(R.id.keyword_fav_num)).getText().toString();
    }

    /** The count, or the word when nobody has the look (unfavourited). */
    private static String label(int favNum) {
        // Any count of 0 or below gives the word. For example, 0 gives the word and 7 gives "7".
        return favNum > 0 ? String.valueOf(favNum) : "收藏";
    }

    private static List<Intent> unfavBroadcasts() {
        // Every broadcast the application sent during the test, in send order.
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Keeps only keywords.action intents, so the list's size counts those broadcasts and its
        // last element is the newest.
        all.removeIf(i -> !"keywords.action".equals(i.getAction()));
        return all;
    }
}
