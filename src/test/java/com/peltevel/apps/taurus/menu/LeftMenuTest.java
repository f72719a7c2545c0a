/*
 * Checks the home page's left menu: opening it by button and by swipe, swapping the centre page,
 * the highlight colour of the chosen entry, the back key, and the new mark on banners. leftOpen
 * reads the sliding view's horizontal scroll, where a negative value means the left side is
 * showing. centre() is null while the home centre is shown. Each test begins with openHome, which
 * goes through the splash, so it starts on the home centre with the menu closed.
 */
package com.peltevel.apps.taurus.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.fragment.AboutSugarFragment;
import com.peltevel.apps.taurus.component.activity.fragment.CollectionsTabHostFragment;
import com.peltevel.apps.taurus.component.activity.fragment.HomepageLeftMenuFragment;
import com.peltevel.apps.taurus.component.activity.fragment.TopicsFragment;
import com.peltevel.apps.taurus.lastpage.LastEventPage;
import com.peltevel.apps.taurus.lastpage.LastPageManager;
import com.peltevel.apps.taurus.lastpage.LastShopPage;
import com.peltevel.apps.taurus.lastpage.LastTopicPage;
import com.peltevel.apps.taurus.util.AppIdDataHelper;

/** The left menu opens, its entries replace the centre and are highlighted, and the back key. */
public class LeftMenuTest extends MenuTestBase {

    @Test
    public void menuOpensAndEntriesReplaceTheCentre() throws Exception {
        openHome();
        assertFalse(leftOpen());
        tap(home.findViewById(R.id.homepage_center_slide_left_menu));
        assertTrue("the menu button opens the menu", leftOpen());
        screenshot(home, "menu-01-left-menu");

        tapMenu(R.id.slide_left_collection);
        assertTrue(centre() instanceof CollectionsTabHostFragment);
        assertTrue(centre().isVisible());
        assertFalse("the menu closes", leftOpen());
        // The chosen entry takes the selected colour and the home entry returns to the normal
        // colour. The same swap is checked at every step that follows.
        assertEquals(colour(R.color.slide_left_text_selected_color), textColor(R.id.slide_left_collection));
        assertEquals(colour(R.color.slide_left_text_normal_color), textColor(R.id.text_homepage));

        // swipeRight drags from x=20 to x=520 in ten moves of 50 pixels over 220 ms, starting from
        // the left edge at mid-height.
        swipeRight();
        assertTrue("a swipe opens the menu", leftOpen());
        tapMenu(R.id.slide_left_about_sugar);
        assertTrue(centre() instanceof AboutSugarFragment);
        assertEquals(colour(R.color.slide_left_text_selected_color), textColor(R.id.about_sugar_text));
        assertEquals(colour(R.color.slide_left_text_normal_color), textColor(R.id.slide_left_collection));

        // On a menu page the title bar's back button opens the menu rather than leaving the page.
        tap(home.findViewById(R.id.title_back));
        assertTrue("the page's menu button opens the menu", leftOpen());
        tapMenu(R.id.slide_left_homepage);
        // The home entry clears the centre page to null and shows the home centre fragment again.
        assertNull("home shows the centre again", centre());
        assertTrue(home.getHomepageCenterFragment().isVisible());
        assertEquals(colour(R.color.slide_left_text_selected_color), textColor(R.id.text_homepage));
        assertEquals(colour(R.color.slide_left_text_normal_color), textColor(R.id.about_sugar_text));
    }

    @Test
    public void backClosesTheMenuWalksWebHistoryReturnsHomeAndTwiceLeaves() throws Exception {
        openHome();
        tap(home.findViewById(R.id.homepage_center_slide_left_menu));
        // The first back press closes the open menu and changes nothing else.
        pressBack();
        assertFalse("back closes the open side", leftOpen());

        tap(home.findViewById(R.id.homepage_center_slide_left_menu));
        tapMenu(R.id.slide_left_collection);
        pressBack();
        assertNull("back returns to the home centre", centre());
        assertTrue(home.getHomepageCenterFragment().isVisible());

        tap(home.findViewById(R.id.homepage_center_slide_left_menu));
        tapMenu(R.id.slide_left_topic);
        WebView web = ((TopicsFragment) centre()).getWebView();
        String index = loadPage(web);
        follow(web, links(index, "taurus://page_jump?page=topic").get(0));
        // Following a link and loading it pushes a second history entry, which is why canGoBack
        // becomes true.
        loadPage(web);
        assertTrue(web.canGoBack());
        pressBack();
        assertTrue("back walks the page's history first", centre() instanceof TopicsFragment);
        // The back key called goBack once and kept the topics page in the centre instead of
        // leaving it.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // With the history forced empty, the next back press leaves the topics page for the home
        // centre.
        shadowOf(web).setCanGoBack(false);
        pressBack();
        assertNull(centre());

        // Two presses on the home centre, quickly one after the other.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Both presses reuse one event and the clock does not move between them, so the gap is
        // zero. The first press only shows the prompt toast; the second finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.prompt_back), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue("a second back within two seconds leaves", home.isFinishing());
    }

    /** A banner counts as new until its page is seen; the seen token is kept across starts. */
    @Test
    public void bannersAreNewUntilTheirPageIsSeen() throws Exception {
        openHome();
        // Opening the home page has to ask the server for the banner pages before any of them can
        // be marked as seen.
        assertTrue(requests("/api/appDailyAttire", "cmd=getLastPages") > 0);
        String tag = HomepageLeftMenuFragment.LAST_PAGE_TAG;
        LastPageManager pages = LastPageManager.getInstance();
        assertFalse(pages.isLastPageClicked(tag, LastShopPage.class));
        assertFalse(pages.isLastPageClicked(tag, LastTopicPage.class));
        assertFalse(pages.isLastPageClicked(tag, LastEventPage.class));

        tap(home.findViewById(R.id.homepage_center_slide_left_menu));
        tapMenu(R.id.slide_left_topic);
        // Opening the topics entry stores the name of the topic page seen and marks only the topic
        // banner as seen.
        assertEquals("20140310.html", AppIdDataHelper.getLastSeenTopic());
        assertTrue(pages.isLastPageClicked(tag, LastTopicPage.class));
        assertFalse(pages.isLastPageClicked(tag, LastEventPage.class));

        // Started again: the topic seen before is no longer new, the others still are.
        reopenHome();
        assertTrue(pages.isLastPageClicked(tag, LastTopicPage.class));
        assertFalse(pages.isLastPageClicked(tag, LastEventPage.class));
        assertFalse(pages.isLastPageClicked(tag, LastShopPage.class));
    }
}
