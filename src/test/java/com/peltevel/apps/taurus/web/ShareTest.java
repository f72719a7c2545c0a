/*
 * Checks what the share panel receives from three places: a web event page's share button, the
 * UrlConstants templates, and the home outfit share. Each share URL is also fetched from the
 * server and its body searched for a known text, so a template that builds an unserved URL fails
 * here. The home test reuses ProductsAndBannersTest.openHome. It keeps clicking share until a new
 * panel appears, because sharing waits for a picture and a server share page.
 */
package com.peltevel.apps.taurus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.junit.Test;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.config.UrlConstants;

/** What a web page's share button hands the share panel, and the share URL templates. */
public class ShareTest extends WebTestBase {

    @Test
    public void eventPageSharesItsPageInfo() throws Exception {
        ShowWebViewActivity web = WebPagesTest.openWeb("app.vendorshop.example/m/taurus_events/20140301.html", "活动", 13);
        WebView view = web.findViewById(R.id.webview);
        assertEquals("http://app.vendorshop.example/m/taurus_events/20140301.html", loadedUrl(view));
        loadPage(view);
        assertEquals("春日出游穿搭", WebPagesTest.title(web));
        View share = web.findViewById(R.id.btn_share);
        // Share shows after page info here, unlike the buy info page opened with entry code 9.
        assertEquals(View.VISIBLE, share.getVisibility());
        screenshot(web, "web-04-event");

        share.performClick();
        OnekeyShare shown = OnekeyShare.lastShown();
        assertEquals("春日出游穿搭", shown.getTitle());
        assertEquals("天气转暖，出门踏青穿什么？", shown.getText());
        assertEquals("http://app.vendorshop.example/fqimage/1202", shown.getImageUrl());
        // The shared URL is the jump endpoint with the event path percent-encoded in to=, not the
        // loaded page URL.
        assertEquals("http://app.vendorshop.example/api/jump?to=%2Fm%2Ftaurus_events%2F20140301.html", shown.getUrl());
        // Fetching proves the server serves the shared address.
        assertTrue(fetch(shown.getUrl()).contains("春日出游穿搭"));
    }

    /** Each template filled as its callers fill it gives a page that the server serves. */
    @Test
    public void shareUrlTemplates() throws Exception {
        String channel = "&channel=" + Env.getChannel();
        // Every filled template ends with the channel parameter, so a non-empty channel is
        // required for the expected strings to mean anything.
        assertTrue(Env.getChannel() != null && !Env.getChannel().isEmpty());

        // MessageFormat fills the template's first argument. Keyword id 301 gives the
        // taurusShareKeyword/301 path, then the fixed mms value and the channel.
        String keyword = MessageFormat.format(UrlConstants.SHARE_KEYWORD_URL, "301");
        assertEquals("http://app.vendorshop.example/api/taurusShareKeyword/301?mms=087e4ce490df47a5b5c3c9c8dc6d83c9" + channel, keyword);
        assertTrue(fetch(keyword).contains("早春风衣"));

        String item = MessageFormat.format(UrlConstants.ITEM_SHARE_WX_URL, "20001");
        assertEquals("http://app.vendorshop.example/api/taurusShareItem/20001?mms=379dfc66cf7a46c0b111e35a6e6d5ed5" + channel, item);
        assertTrue(fetch(item).contains("米白色针织开衫"));

        // This template takes a whole URL as its argument and appends mms and channel.
        String attire = MessageFormat.format(UrlConstants.SHARE_ATTIRE, "http://app.vendorshop.example/api/taurusShare/1");
        assertEquals("http://app.vendorshop.example/api/taurusShare/1?mms=e12bd4655c1943d087a6d9628e0eca19" + channel, attire);

        // This URL takes no argument and ends with its mms value, with no channel after it.
        assertTrue(UrlConstants.ABOUT_SHARE_URL.endsWith("&mms=a597b2fa220947bca4757a77760f4546"));
        assertTrue(fetch(UrlConstants.ABOUT_SHARE_URL).contains("下载安卓版"));

        // The argument is passed already percent-encoded, like the event path in the jump URL.
        String ad = MessageFormat.format(UrlConstants.SHARE_KEYWORD_AD_URL, "%2Fm%2Ftaurus_events%2F20140301.html");
        assertTrue(fetch(ad).contains("春日出游穿搭"));
    }

    /** The home outfit: its picture, the outfit text and the share page that the server made. */
    @Test
    public void homeOutfitShare() throws Exception {
        HomePageActivity home = ProductsAndBannersTest.openHome();
        View share = home.findViewById(R.id.homepage_center_share);
        // The earlier panel is kept so that a new one can be told apart by reference.
        OnekeyShare before = OnekeyShare.lastShown();
        // Clicks repeatedly for up to 20 seconds. An early click may show a waiting dialog, which
        // is dismissed so a later click can go through.
        assertTrue("shared once the picture and the share page are ready", waitFor(() -> {
            share.performClick();
            android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (wait != null) wait.dismiss();
            return OnekeyShare.lastShown() != before;
        }, 20000));
        OnekeyShare shown = OnekeyShare.lastShown();
        assertEquals("每日着装", shown.getTitle());
        String day = ((android.widget.TextView) home.findViewById(R.id.homepage_center_title_which_day)).getText().toString();
        // The text must start with 上海, then the day label shown on the home screen, then a space.
        assertTrue(shown.getText(), !day.isEmpty() && shown.getText().startsWith("上海 " + day + " "));
        assertTrue(shown.getText(), shown.getText().contains("今天这样穿："));
        assertTrue(shown.getImageUrl(), shown.getImageUrl().contains("/fqimage/"));
        // \w+ accepts whatever share id the server created. The mms and channel suffix match the
        // SHARE_ATTIRE result checked in shareUrlTemplates.
        assertTrue(shown.getUrl(), Pattern.matches("http://app\\.vendorshop\\.example/api/taurusShare/\\w+\\?mms=e12bd4655c1943d087a6d9628e0eca19&channel=" + Env.getChannel(), shown.getUrl()));
        assertTrue(fetch(shown.getUrl()).contains("今天穿什么"));
    }
}
