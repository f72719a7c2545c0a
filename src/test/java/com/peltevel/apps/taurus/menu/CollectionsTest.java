package com.peltevel.apps.taurus.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.fragment.CollectionsTabHostFragment;
import com.peltevel.apps.taurus.http.ServerHelper;

/** The favourite looks and items, with paging, delete on long press and the empty views. */
public class CollectionsTest extends MenuTestBase {

    /**
     * Opens the menu with the home page's own button, then taps the collections entry. The cast
     * fails unless that entry put the tabbed collections page in the centre.
     */
    private CollectionsTabHostFragment openCollections() throws Exception {
        tap(home.findViewById(R.id.homepage_center_slide_left_menu));
        tapMenu(R.id.slide_left_collection);
        return (CollectionsTabHostFragment) centre();
    }

    /**
     * A ListView only creates its child rows during layout, so the list is measured and laid out
     * at a fixed 720x1280 first. Without that, getChildAt would find no rows. The index counts
     * rows on screen, which matches adapter positions here because nothing is scrolled. The items
     * test also calls this before counting page requests.
     */
    private static View row(ListView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(index);
    }

    /**
     * Depth-first search for a TextView with exactly this text. It returns true only if that view
     * and all its ancestors are visible and attached, so a matching but hidden label does not
     * count.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.isShown();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Long press on the row's picture, then the dialog's confirm button. */
    private void deleteByLongPress(View target) throws Exception {
        // performLongClick returns true only when a long-click listener handled the press, so this
        // proves the picture has one. The 300 ms wait gives the dialog time to appear.
        assertTrue(target.performLongClick());
        runFor(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The 1500 ms after confirming covers the delete request and the list refresh that follows
        // it.
        dialog.findViewById(R.id.btn_positive).performClick();
        runFor(1500);
    }

    @Test
    public void favouriteLooksAreListedDeletedOnLongPressAndDroppedWhenUnfavouritedElsewhere() throws Exception {
        openHome();
        ServerHelper.requestKwdFav("301");
        ServerHelper.requestKwdFav("302");
        ServerHelper.requestKwdFav("303");
        CollectionsTabHostFragment tabs = openCollections();
        ListView list = tabs.getView().findViewById(R.id.collections_keywords_list);
        // The adapter count includes footer views, so three looks with one footer gives 4. Every
        // row check below subtracts the footers.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 + list.getFooterViewsCount(), 5000));
        runFor(1000);
        assertEquals("all favourites came with the first page: no further page is asked for",
                1, requests("cmd=kwdFavList"));
        View first = row(list, 0);
        // Deleting this first row sends kid=303, the last of the three seeded, so the list puts
        // the most recent favourite first.
        assertEquals("撞色", ((TextView) first.findViewById(R.id.collections_keywords_item__text)).getText().toString());
        screenshot(home, "menu-06-collections-looks");

        deleteByLongPress(first.findViewById(R.id.collections_keywords_item_content_container));
        assertEquals(1, requests("cmd=kwdUnfav", "kid=303"));
        // Three rows before the delete, minus the one removed, leaves 2.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

        // Unfavourited on the look's own page, which tells the server and then the collections.
        ServerHelper.requestKwdUnfav("302");
        // The broadcast carries only the look id. The list must drop that row without a new
        // request, going from 2 rows to 1.
        home.sendBroadcast(new Intent("keywords.action").putExtra("keyword_id_unfav", "302"));
        runFor(500);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The only row left is look 301. Removing it empties the list, so the empty-view text must
        // now be visible.
        deleteByLongPress(row(list, 0).findViewById(R.id.collections_keywords_item_content_container));
        assertEquals(1, requests("cmd=kwdUnfav", "kid=301"));
        assertTrue("the empty view shows", shows(tabs.getView(), home.getString(R.string.collections_keywords_none)));
    }

    @Test
    public void favouriteItemsArePagedDeletedOnLongPressAndDroppedWhenUnfavouritedElsewhere() throws Exception {
        openHome();
        for (String id : new String[] {"20001", "20002", "20003", "20004", "20005", "20006"}) {
            ServerHelper.addFavItem(id);
        }
        CollectionsTabHostFragment tabs = openCollections();
        // Tapping the second tab moves the view pager to page index 1, where the items grid lives.
        tap(tabs.getView().findViewById(R.id.collections_tabhost_tab2));
        assertEquals(1, tabs.getCollectionsViewpager().getCurrentItem());
        ListView grid = tabs.getView().findViewById(R.id.pull_refresh_grid);
        // Six items fill three rows because each row holds two items, side by side in item groups.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3 + grid.getFooterViewsCount(), 5000));
        row(grid, 0);
        runFor(1500);
        // The end of the list asks once more from what was seen, and stops when nothing is left.
        assertEquals(1, requests("cmd=favList", "last_seen=6"));
        row(grid, 0);
        runFor(1000);
        // The first page plus the one follow-up request make 2. Laying out again asks for nothing
        // more, because the follow-up came back empty.
        assertEquals(2, requests("cmd=favList"));
        screenshot(home, "menu-07-collections-items");

        View pair = row(grid, 0);
        // Only the first character is compared, so the price number itself can be anything after
        // the currency sign.
        assertEquals("￥" , ((TextView) pair.findViewById(R.id.collections_itemgroup1)
                .findViewById(R.id.item_collections_or_similar_price)).getText().toString().substring(0, 1));
        deleteByLongPress(pair.findViewById(R.id.collections_itemgroup1).findViewById(R.id.item_collections_or_similar_img_container));
        // The first item of the first row is 20006, the last seeded, so items are also listed
        // newest first.
        assertEquals(1, requests("cmd=delFav", "id=20006"));

        // Unfavourited on an item page while the collections were behind it.
        homeController.pause().stop();
        HashMap<String, Integer> changes = new HashMap<>();
        // The map goes from item id to 0. A like on an item page sends 1 under the same key, as
        // the web page test checks.
        changes.put("20005", 0);
        home.sendBroadcast(new Intent("item.action.unfav").putExtra("return_key", changes));
        runFor(300);
        homeController.restart().start().resume();
        runFor(500);
        // 4 items left: two rows.
        assertEquals(2, grid.getAdapter().getCount() - grid.getFooterViewsCount());
        TextView brand = row(grid, 0).findViewById(R.id.collections_itemgroup1).findViewById(R.id.item_collections_or_similar_brand);
        assertTrue(brand.getText().length() > 0);
    }

    @Test
    public void emptyCollectionsShowTheirEmptyViews() throws Exception {
        openHome();
        CollectionsTabHostFragment tabs = openCollections();
        assertTrue(waitFor(() -> shows(tabs.getView(), home.getString(R.string.collections_keywords_none)), 5000));
        tap(tabs.getView().findViewById(R.id.collections_tabhost_tab2));
        assertTrue(waitFor(() -> shows(tabs.getView(), home.getString(R.string.collections_items_none)), 5000));
    }
}
