/*
 * Tests voting on a look from start to end. openOnSecondPage opens a look through
 * LooksTestSupport.openLook, waits until its pager holds more than one page and moves to the
 * second page. The first test votes, checks the result dialog, the vote the server keeps in
 * server.store.votes (found by lastVote) and the share text. It then reopens the look to check
 * that the server's count and the used button carry over, that a used button sends nothing, and
 * that sharing follows the newest vote. The second test checks that a swipe to the last page pops
 * the vote dialog for the first look but not for a later one.
 */
package com.peltevel.apps.taurus.looks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;

public class KeywordVoteTest extends LooksTestSupport {

    /** Vote from the look's vote button, see that button's share, share it; the server then reports the vote. */
    @Test
    public void voteReachesServerAndShowsShare() throws Exception {
        // Look 303 must have no votes yet, because the first-voter header with keyword_name is
        // expected.
        KeywordDetailsActivity a = openOnSecondPage("303");
        a.findViewById(R.id.interact_btn).performClick();
        Dialog vote = ShadowDialog.getLatestDialog();
        assertTrue(vote.isShowing());
        // nobody has voted on this look yet: the first-voter header with the look's word
        assertEquals("撞色", ((TextView) vote.findViewById(R.id.keyword_name)).getText().toString());
        runFor(500);
        screenshot(vote, "looks-03-vote");

        // Voting closes the vote dialog and opens a separate result dialog labelled with the
        // tapped button's text.
        vote.findViewById(R.id.good_btn).performClick();
        Dialog result = ShadowDialog.getLatestDialog();
        assertNotSame(vote, result);
        assertFalse(vote.isShowing());
        assertTrue(result.isShowing());
        assertEquals("赞！", ((Button) result.findViewById(R.id.btn_text)).getText().toString());
        runFor(1500);
        screenshot(result, "looks-05-vote-result");
        // 1 % is what the result's bounds show for a raw share of 0 or 1, as KeywordVoteRulesTest
        // checks.
        assertEquals("1%", ((TextView) result.findViewById(R.id.point)).getText().toString());
        // The vote reaches the server asynchronously, so it is polled for. voteTo is the button's
        // text and button 0 is good_btn.
        assertTrue(waitFor(() -> lastVote("303") != null, 5000));
        assertEquals("赞！", lastVote("303").path("voteTo").asText());
        assertEquals(0, lastVote("303").path("button").asInt());

        result.findViewById(R.id.share_sns).performClick();
        OnekeyShare shared = OnekeyShare.lastShown();
        // The share text carries the word of the vote just made.
        assertEquals("我觉得这个LOOK赞，你也来看看吧", shared.getText());
        assertTrue(shared.getUrl().contains("/api/taurusShareKeyword/303"));
        result.dismiss();
        a.finish();

        // Back on the look: the server counts one voter and the used button stays used.
        a = openOnSecondPage("303");
        a.findViewById(R.id.interact_btn).performClick();
        vote = ShadowDialog.getLatestDialog();
        // After one vote the dialog shows a line with the voter count instead of the first-voter
        // header.
        assertEquals("1", ((TextView) vote.findViewById(R.id.line1_value)).getText().toString());
        Button good = (Button) vote.findViewById(R.id.good_btn);
        // The used button has the btn_white background.
        assertEquals(R.drawable.btn_white, shadowOf(good.getBackground()).getCreatedFromResId());
        runFor(500);
        screenshot(vote, "looks-04-vote-again");
        // Tapping the used button must neither open a new dialog nor add a vote. Both are compared
        // against state taken before the tap.
        int votes = server.store.votes.size();
        good.performClick();
        runFor(500);
        assertSame(vote, ShadowDialog.getLatestDialog());
        assertEquals(votes, server.store.votes.size());

        // An unused button still votes, and the server's newest vote for the look then names it.
        vote.findViewById(R.id.intimate_btn).performClick();
        result = ShadowDialog.getLatestDialog();
        assertEquals("好贴心～", ((Button) result.findViewById(R.id.btn_text)).getText().toString());
        assertTrue(waitFor(() -> "好贴心～".equals(lastVote("303").path("voteTo").asText()), 5000));

        // a second vote on the same look shares the second vote's text
        result.dismiss();
        a.findViewById(R.id.interact_btn).performClick();
        // A further vote in the same activity brings back the same result dialog object, and the
        // share follows this newest vote's text.
        ShadowDialog.getLatestDialog().findViewById(R.id.lose_weight_btn).performClick();
        assertSame(result, ShadowDialog.getLatestDialog());
        result.findViewById(R.id.share_sns).performClick();
        assertEquals("我觉得这个LOOK显瘦，你也来看看吧", OnekeyShare.lastShown().getText());
    }

    /** Swiping to a look's last page pops the vote up by itself, once ever. */
    @Test
    public void swipeToLastPagePopsVoteOnce() throws Exception {
        // The smooth scroll to page 2 runs during runFor, after which the vote dialog has popped
        // by itself.
        KeywordDetailsActivity a = openOnSecondPage("302");
        ViewPager pager = (ViewPager) a.findViewById(R.id.keywords_content_viewpager);
        pager.setCurrentItem(2, true);
        runFor(1000);
        Dialog vote = ShadowDialog.getLatestDialog();
        assertTrue(vote != null && vote.isShowing());
        assertEquals("针织开衫", ((TextView) vote.findViewById(R.id.keyword_name)).getText().toString());
        vote.dismiss();
        a.finish();

        a = openOnSecondPage("301");
        pager = (ViewPager) a.findViewById(R.id.keywords_content_viewpager);
        // On the second look the swipe shows nothing: the latest dialog is still the dismissed one
        // from the first look.
        pager.setCurrentItem(3, true);
        runFor(1000);
        assertSame(vote, ShadowDialog.getLatestDialog());
        assertFalse(vote.isShowing());
    }

    /**
     * Returns the activity, unlike KeywordFavouriteTest.openOnLastPage, which returns the
     * controller.
     */
    static KeywordDetailsActivity openOnSecondPage(String id) throws Exception {
        KeywordDetailsActivity a = openLook(id).get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.keywords_content_viewpager);
        // The adapter is checked for null before its count is read, so a pager still without an
        // adapter keeps the wait polling instead of throwing.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1, 8000));
        pager.setCurrentItem(1);
        runFor(1000);
        return a;
    }

    /**
     * Scans from the newest vote backwards, so the latest vote for kid wins. It returns null when
     * the server holds none for that look.
     */
    static ObjectNode lastVote(String kid) {
        // Locks the votes list for the scan, so code that also synchronizes on it cannot change it
        // mid-loop.
        synchronized (server.store.votes) {
            for (int i = server.store.votes.size() - 1; i >= 0; i--) {
                if (kid.equals(server.store.votes.get(i).path("kid").asText())) {
                    return server.store.votes.get(i);
                }
            }
        }
        return null;
    }
}
