/*
 * Tests the "see more" button on a look's last page, opened through
 * KeywordFavouriteTest.openOnLastPage. For look 301 the button starts KeywordThingsActivity for a
 * result, carrying the look's id. The test builds that activity from the captured intent, waits
 * for its grid to fill, and checks that an item row starts ItemWebActivity while a link row starts
 * ShowWebViewActivity, each with its own entry code. For look 303 the button's label differs and
 * it opens the look's own web page instead. The four constants are the extra keys those intents
 * are read with.
 */
package com.peltevel.apps.taurus.looks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.component.activity.KeywordThingsActivity;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;

public class KeywordThingsTest extends LooksTestSupport {

    /**
     * ITEM_ID and ITEM_ENTRY key the item intent, and WEB_URL and WEB_ENTRY key the web page
     * intent. Each must match the app's key character for character, or getStringExtra returns
     * null and getIntExtra returns the -1 default.
     */
    static final String ITEM_ID = "\u53c2\u6570\u540d_\u5546\u54c1id";
    static final String ITEM_ENTRY = "\u53c2\u6570\u540d_\u67e5\u770b\u5546\u54c1\u5165\u53e3\u4ee3\u7801";
    static final String WEB_URL = "\u663e\u793aWebview\u9875\u9762\u7684url";
    static final String WEB_ENTRY = "\u53c2\u6570\u540d_\u67e5\u770b\u7f51\u9875\u5165\u53e3\u4ee3\u7801";

    /** "See more" opens the look's things from the server; an item opens the item page, a link its web page. */
    @Test
    public void seeMoreShowsThingsThatOpenByType() throws Exception {
        KeywordDetailsActivity look = KeywordFavouriteTest.openOnLastPage("301").get();
        TextView seeMore = (TextView) look.findViewById(R.id.keywords_smilar_btn_text);
        assertEquals("查看相关商品", seeMore.getText().toString());
        seeMore.performClick();
        // The look starts the things screen for a result, so the intent is taken together with its
        // request code.
        ShadowActivity.IntentForResult started = shadowOf(look).getNextStartedActivityForResult();
        assertEquals(KeywordThingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits hold the request code. For example, fragment bits 0x1 above 0x02BC
        // make 0x102BC (66236), and masking with 0xffff leaves 0x2BC, which is 700.
        assertEquals(700, started.requestCode & 0xffff); // the fragment index rides in the high bits
        assertEquals("301", started.intent.getStringExtra("keywords_id"));

        // Builds the things screen from the exact intent the look sent, so that intent's
        // keywords_id extra decides what it loads.
        KeywordThingsActivity things = Robolectric.buildActivity(KeywordThingsActivity.class, started.intent).setup().get();
        GridView grid = (GridView) things.findViewById(R.id.keywords_item_grid);
        // Both the adapter count and the laid-out children must reach 4, because rows are read
        // through getChildAt below and a row not yet laid out would be null.
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4, 8000));
        // More scheduled work runs so the rows' contents are in place before texts are read and
        // the screen is captured.
        runFor(1500);
        assertEquals("相关单品", ((TextView) things.findViewById(R.id.title_name)).getText().toString());
        assertEquals(View.GONE, things.findViewById(R.id.keywords_item_bar).getVisibility());
        // Row 0 is an item with brand and price. Row 3 is a link whose title sits in the same
        // brand view.
        assertEquals("北岸", text(grid.getChildAt(0), R.id.item_collections_or_similar_brand));
        assertEquals("￥459", text(grid.getChildAt(0), R.id.item_collections_or_similar_price));
        assertEquals("春日出游穿搭", text(grid.getChildAt(3), R.id.item_collections_or_similar_brand));
        screenshot(things, "looks-08-things");

        // Tapping an item row's picture starts ItemWebActivity with the item's id and entry code
        // 3.
        grid.getChildAt(0).findViewById(R.id.item_collections_or_similar_img_container).performClick();
        Intent item = shadowOf(things).getNextStartedActivity();
        assertEquals(ItemWebActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("20003", item.getStringExtra(ITEM_ID));
        assertEquals(3, item.getIntExtra(ITEM_ENTRY, -1));

        // Tapping a link row's picture starts ShowWebViewActivity with the link's url and entry
        // code 10, the same code the look's own page uses below.
        grid.getChildAt(3).findViewById(R.id.item_collections_or_similar_img_container).performClick();
        Intent link = shadowOf(things).getNextStartedActivity();
        assertEquals(ShowWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://app.vendorshop.example/m/taurus_events/20140301.html", link.getStringExtra(WEB_URL));
        assertEquals(10, link.getIntExtra(WEB_ENTRY, -1));
    }

    /** A look with its own url opens that page instead of its things. */
    @Test
    public void lookWithUrlOpensItsPage() throws Exception {
        KeywordDetailsActivity look = KeywordFavouriteTest.openOnLastPage("303").get();
        TextView seeMore = (TextView) look.findViewById(R.id.keywords_smilar_btn_text);
        // A look with its own url labels the button differently. A click then starts an ordinary
        // activity, not one for a result.
        assertEquals("查看专题", seeMore.getText().toString());
        seeMore.performClick();
        Intent page = shadowOf(look).getNextStartedActivity();
        assertEquals(ShowWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.vendorshop.example/m/taurus_events/20140310.html", page.getStringExtra(WEB_URL));
        assertEquals(10, page.getIntExtra(WEB_ENTRY, -1));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
