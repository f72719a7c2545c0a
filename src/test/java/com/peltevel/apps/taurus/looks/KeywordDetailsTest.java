package com.peltevel.apps.taurus.looks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;

public class KeywordDetailsTest extends LooksTestSupport {

    /** J9: the look opens with the server's pages, title, dots. */
    @Test
    public void lookShowsServerPages() throws Exception {
        KeywordDetailsActivity a = openLook("301").get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.keywords_content_viewpager);
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 4, 5000));
        runFor(1500);
        assertEquals("早春风衣", ((TextView) a.findViewById(R.id.title_name)).getText().toString());
        assertEquals(4, ((LinearLayout) a.findViewById(R.id.dots_container)).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        screenshot(a, "looks-01-first");
    }
}
