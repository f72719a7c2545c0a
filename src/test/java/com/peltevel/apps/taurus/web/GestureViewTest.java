/*
 * openViewer loads an item page, taps the page's image_info link, follows the started activity to
 * ShowGestureViewActivity and waits for its bitmap. The first test long-presses the image for the
 * action dialog and views the source image once, after which that offer is hidden. It then saves
 * the image to the camera file named from the MD5 of its path, and checks the toasts for saving it
 * again and for saving without external storage. A plain tap finishes the viewer. The second test
 * saves from the page's own action=save link, with the WebView's hit test faked.
 */
package com.peltevel.apps.taurus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.component.activity.ShowGestureViewActivity;
import com.peltevel.apps.taurus.util.SaveUtil;
import com.peltevel.apps.taurus.view.ShowGestureView;
import com.peltevel.apps.util.MD5;

/** The item's image in the gesture viewer, its source image, and saving it. */
public class GestureViewTest extends WebTestBase {

    static ShowGestureViewActivity openViewer() throws Exception {
        ItemWebActivity item = Robolectric.buildActivity(ItemWebActivity.class, ItemPageTest.itemIntent("20003", 1)).setup().get();
        WebView web = item.findViewById(R.id.item_webview);
        tap(web, link(loadPage(web), "taurus://image_info?url="));
        ShowGestureViewActivity viewer = startNext(item, ShowGestureViewActivity.class);
        // The gesture view is the first child of the content frame, and its own first child is the
        // image view that the clicks go to.
        ShowGestureView gesture = (ShowGestureView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue("image shown", waitFor(() -> gesture.getBmp() != null, 10000));
        return viewer;
    }

    static View image(ShowGestureViewActivity viewer) {
        ShowGestureView gesture = (ShowGestureView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        return gesture.getChildAt(0);
    }

    static Dialog longPress(ShowGestureViewActivity viewer) {
        // Runs posted main-thread work first, so the image view is ready for the long click.
        shadowOf(Looper.getMainLooper()).idle();
        image(viewer).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void viewSourceImageAndSave() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShowGestureViewActivity viewer = openViewer();
        screenshot(viewer, "web-03-gesture");
        // The saved file is named from the MD5 of the image path plus .jpg. Deleting it first
        // makes the first save a new one.
        String file = SaveUtil.getCameraFile(MD5.encrypt("/image/1103") + ".jpg");
        new File(file).delete();

        Dialog dialog = longPress(viewer);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.source_img).getVisibility());
        // A second long press while the dialog is open must not stack another dialog.
        image(viewer).performLongClick();
        assertEquals("one dialog at a time", dialog, ShadowDialog.getLatestDialog());
        dialog.findViewById(R.id.source_img).performClick();
        assertFalse(dialog.isShowing());
        runFor(500);

        dialog = longPress(viewer);
        // After the source image has been viewed, the dialog no longer offers it.
        assertEquals("source image shown: no second offer", View.GONE, dialog.findViewById(R.id.source_img).getVisibility());
        dialog.findViewById(R.id.save_img).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(file).length() > 0);

        // Saving when the file already exists gives the already-saved toast.
        longPress(viewer).findViewById(R.id.save_img).performClick();
        assertEquals("图片已经保存过了", ShadowToast.getTextOfLatestToast());

        new File(file).delete();
        // With the file gone and storage marked removed, saving shows the no-SD-card toast and, as
        // the check below shows, writes nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        longPress(viewer).findViewById(R.id.save_img).performClick();
        assertEquals("没有SD卡，无法保存图片", ShadowToast.getTextOfLatestToast());
        runFor(300);
        assertFalse(new File(file).exists());

        // A single tap on the image closes the viewer.
        image(viewer).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** image_info?action=save in the page: the dialog for the image under the finger, then the download. */
    @Test
    public void saveImageFromPage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ItemWebActivity item = Robolectric.buildActivity(ItemWebActivity.class, ItemPageTest.itemIntent("20005", 1)).setup().get();
        WebView web = item.findViewById(R.id.item_webview);
        String page = loadPage(web);
        String image = "http://app.vendorshop.example/image/1105";
        // Here the name is hashed from the full image URL rather than from a path.
        String file = SaveUtil.getCameraFile(MD5.encrypt(image) + ".jpg");
        new File(file).delete();

        // the long-pressed spot is the page's image, as the WebView reports it
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        assertTrue(tap(web, links(page, "taurus://image_info").stream().filter(l -> l.endsWith("action=save")).findFirst().get()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.source_img).getVisibility());
        dialog.findViewById(R.id.save_img).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(file).length() > 0);
        // The saved bytes were fetched from the stub server, which logged the image's request.
        assertTrue(server.requestLog.stream().anyMatch(l -> l.endsWith("/image/1105")));
    }
}
