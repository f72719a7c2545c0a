package com.peltevel.apps.taurus.web;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import org.robolectric.Robolectric;

import com.peltevel.apps.taurus.TaurusTestBase;

/**
 * What a page would do in a WebView that runs it: the page is fetched through the proxy (the
 * backend stand-in) and its links are handed to the app's own WebViewClient.
 */
public abstract class WebTestBase extends TaurusTestBase {

    /** The first link on the page that starts with prefix. */
    protected static String link(String html, String prefix) {
        for (String l : links(html, "")) {
            if (l.startsWith(prefix)) return l;
        }
        throw new AssertionError("no link " + prefix + " in\n" + html);
    }

    protected static String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Hands a link to the app's WebViewClient as the page would when tapped. */
    protected static boolean tap(WebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertNotNull(client);
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /** The page loaded in webView tells the app its page info, as its onload does. */
    protected static String loadPage(WebView webView) throws Exception {
        String html = fetch(loadedUrl(webView));
        if (html.contains("taurus://get_page_info")) {
            tap(webView, link(html, "taurus://get_page_info"));
            runFor(200);
        }
        return html;
    }

    /** Starts the activity that the app started last from the given one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
