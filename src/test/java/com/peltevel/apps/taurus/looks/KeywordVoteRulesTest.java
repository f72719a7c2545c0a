/*
 * Tests two display rules of the vote dialogs apart from the voting flow. The first is how
 * ShowKeywordVoteDialog lays out a UserKeywordInfo's captions for each vote type. The second is
 * how ShowKeywordVoteResultDialog bounds the share it shows. info builds a UserKeywordInfo from
 * JSON with every field but type and captions zeroed. show opens a vote dialog for it on a look
 * 302 activity and returns the latest dialog. text reads a TextView of a dialog. Each test opens
 * the look first, because both dialogs are built on that activity.
 */
package com.peltevel.apps.taurus.looks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.dialog.ShowKeywordVoteDialog;
import com.peltevel.apps.taurus.dialog.ShowKeywordVoteResultDialog;
import com.peltevel.apps.taurus.entity.UserKeywordInfo;
import com.peltevel.apps.util.JsonUtil;

public class KeywordVoteRulesTest extends LooksTestSupport {

    /** Captions split at ${number:N} and ${word}; the vote type picks the header: 0 first voter, 1 few, 2 many. */
    @Test
    public void captionsAndVoteTypeHeaders() throws Exception {
        KeywordDetailsActivity a = openLook("302").get();

        // Type 0 uses only the first caption, as the header. The look's word fills keyword_name,
        // and the layout has no line views, so line1_value is null.
        UserKeywordInfo none = info(0, "[\"给密斯苏点个赞吧：\", \"\", \"\", \"\"]");
        Dialog d = show(a, none);
        assertEquals("给密斯苏点个赞吧：", text(d, R.id.text));
        assertEquals("针织开衫", text(d, R.id.keyword_name));
        assertNull(d.findViewById(R.id.line1_value));
        d.dismiss();

        // Parsing splits each caption at its placeholder. For example, "已有${number:3}位姑娘" gives
        // left "已有", value "3" and right "位姑娘". "${word}" is kept as the value until the dialog
        // puts the look's word there.
        UserKeywordInfo few = info(1, "[\"来投票：\", \"已有${number:3}位姑娘\", \"为${word}投了票\", \"快来说说你的看法\"]");
        assertEquals("已有", few.captions[0].left);
        assertEquals("3", few.captions[0].value);
        assertEquals("位姑娘", few.captions[0].right);
        assertEquals("${word}", few.captions[1].value);
        d = show(a, few);
        assertEquals("来投票：", text(d, R.id.text));
        // The three parts are joined with spaces, so one assertion checks the left, value and
        // right views of a line.
        assertEquals("已有 3 位姑娘", text(d, R.id.line1_left) + " " + text(d, R.id.line1_value) + " " + text(d, R.id.line1_right));
        assertEquals("为 针织开衫 投了票", text(d, R.id.line2_left) + " " + text(d, R.id.line2_value) + " " + text(d, R.id.line2_right));
        assertEquals("快来说说你的看法", text(d, R.id.line3_left));
        // The type 1 layout has line views but no keyword_name.
        assertNull(d.findViewById(R.id.keyword_name));
        d.dismiss();

        // In type 2 the lone "${word}" caption comes first among the lines. The line2 views
        // therefore show the number caption, and line3 shows a caption with no placeholder.
        UserKeywordInfo many = info(2, "[\"大家都在投票：\", \"${word}\", \"已有${number:12}人投票\", \"你也来一票吧\"]");
        d = show(a, many);
        assertEquals("已有 12 人投票", text(d, R.id.line2_left) + " " + text(d, R.id.line2_value) + " " + text(d, R.id.line2_right));
        assertEquals("你也来一票吧", text(d, R.id.line3_left));
        // A caption with no placeholder fills only its left view. The value view exists and is
        // left empty.
        assertEquals("", text(d, R.id.line3_value));
        d.dismiss();
    }

    /** The result never shows 0 % or 100 %: 0 is shown as 1 %, 100 as 99 %, the rest as they are. */
    @Test
    public void resultShareBounds() throws Exception {
        KeywordDetailsActivity a = openLook("302").get();
        ShowKeywordVoteResultDialog result = new ShowKeywordVoteResultDialog(a, "302", "针织开衫");
        // Pairs of {given share, shown share}. 0 and 100 are moved inward, while 1, 99 and 42 show
        // unchanged.
        int[][] shown = {{0, 1}, {100, 99}, {42, 42}, {1, 1}, {99, 99}};
        for (int[] s : shown) {
            // The same result dialog object is reused on each pass. The shown dialog is read back
            // as the latest one and dismissed before the next pass.
            result.showDialogVoteResult(R.layout.dialog_keyword_vote_result, "赞！", s[0], R.color.color_green, 1);
            // Gives the dialog time to fill the point view before it is read.
            runFor(1500);
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(s[1] + "%", text(d, R.id.point));
            d.dismiss();
        }
    }

    private static UserKeywordInfo info(int type, String captions) throws Exception {
        // The JSON is built by concatenation, so captions must already be a JSON array literal
        // with its quotes escaped.
        return JsonUtil.parseJson("{\"type\":" + type + ",\"fav\":0,\"favNum\":0,\"peopleNumber\":0,"
                + "\"btnResults\":[0,0,0,0,0,0],\"captions\":" + captions + "}", UserKeywordInfo.class);
    }

    private static Dialog show(KeywordDetailsActivity a, UserKeywordInfo info) throws Exception {
        // The title matches the keywords_title that detailsIntent puts for a look.
        new ShowKeywordVoteDialog(info, "302", "针织开衫", a, "今日LOOK").showDialogInteractionVote(null, 1);
        runFor(300);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
