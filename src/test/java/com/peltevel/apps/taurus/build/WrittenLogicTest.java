/*
 * Checks helpers the app relies on, each test standing alone. It covers MD5 hex digests and
 * position text, RSA signing and checking with a key pair generated per run, and JSON parsing into
 * typed objects and maps. Three custom views get synthetic touch events or scrolls. Each listener
 * call is appended to one list, and the list is compared as text.
 */
package com.peltevel.apps.taurus.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.entity.Position;
import com.peltevel.apps.pay.alipay.Rsa;
import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.entity.Styles;
import com.peltevel.apps.util.JsonUtil;
import com.peltevel.apps.util.MD5;
import com.peltevel.apps.view.MonitorScrollView;
import com.peltevel.apps.view.NoReboundScrollView;
import com.peltevel.apps.view.PullRefreshLayout;

/** The project's own logic that the first commit used and lacked. */
public class WrittenLogicTest extends TaurusTestBase {

    @Test
    public void md5AndPositionText() {
        // The lowercase hex MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encrypt("abc"));
        // The two constructor values are joined by a comma, in the order given.
        assertEquals("121.47,31.23", new Position(121.47, 31.23).toString());
    }

    @Test
    public void rsaSignatureChecksOnlyTheSignedContent() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit pair per run; both keys are passed to Rsa as Base64 of their standard
        // encodings, without line breaks.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // The content is signed with the private key and checked with the public one; changing
        // total_fee from 9.9 to 0.1 must fail the check.
        String sign = Rsa.sign("partner=\"1\"&total_fee=\"9.9\"", privateKey);
        assertTrue(Rsa.doCheck("partner=\"1\"&total_fee=\"9.9\"", sign, publicKey));
        assertFalse(Rsa.doCheck("partner=\"1\"&total_fee=\"0.1\"", sign, publicKey));
        // A key string that cannot be decoded makes sign return null instead of throwing.
        assertNull(Rsa.sign("x", "not a key"));
    }

    @Test
    public void jsonUtilReturnsTheAskedTypes() throws Exception {
        String json = "{\"u_style\":3,\"styles\":[]}";
        // parseJson fills fields by name and keeps the raw input in originalJsonText.
        Styles styles = JsonUtil.parseJson(json, Styles.class);
        assertEquals(3, styles.u_style);
        assertEquals(json, styles.originalJsonText);
        Map<String, Integer> map = JsonUtil.parseJsonToMap("{\"k1\":2}");
        assertEquals(Integer.valueOf(2), map.get("k1"));
    }

    /**
     * Sends one event at x 10 and the given y, with equal down and event times, then recycles it
     * so the pooled object is returned.
     */
    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void scrollAndPullViewsCallTheirListeners() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // The first child, 100 pixels high, acts as the pull action view, and the FrameLayout
        // after it acts as the content.
        PullRefreshLayout pull = new PullRefreshLayout(RuntimeEnvironment.getApplication(), null);
        TextView action = new TextView(RuntimeEnvironment.getApplication());
        action.setHeight(100);
        pull.addView(action);
        pull.addView(new FrameLayout(RuntimeEnvironment.getApplication()));
        // onFinishInflate is protected and only runs on XML inflation, so it is called by
        // reflection here because the layout is built in code.
        java.lang.reflect.Method finishInflate = View.class.getDeclaredMethod("onFinishInflate");
        finishInflate.setAccessible(true);
        finishInflate.invoke(pull);
        pull.setOnActionPullListener(new PullRefreshLayout.OnPullListener() {
            public void onHide() { calls.add("hide"); }
            public void onShow() { calls.add("show"); }
            public void onSnapToTop() { calls.add("snap"); }
        });
        // Measuring and laying out at 360 by 640 gives the children real sizes before any touch
        // arrives.
        pull.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 360, 640);
        // Dragging down 200 pixels, from y 100 to 300, then lifting must report show once.
        touch(pull, MotionEvent.ACTION_DOWN, 100);
        touch(pull, MotionEvent.ACTION_MOVE, 150);
        touch(pull, MotionEvent.ACTION_MOVE, 200);
        touch(pull, MotionEvent.ACTION_MOVE, 300);
        touch(pull, MotionEvent.ACTION_UP, 300);
        assertEquals("[show]", calls.toString());
        // Dragging back up 60 pixels, from 300 to 240, must add snap and then hide.
        touch(pull, MotionEvent.ACTION_DOWN, 300);
        touch(pull, MotionEvent.ACTION_MOVE, 250);
        touch(pull, MotionEvent.ACTION_MOVE, 240);
        touch(pull, MotionEvent.ACTION_UP, 240);
        assertEquals("[show, snap, hide]", calls.toString());

        MonitorScrollView monitor = new MonitorScrollView(RuntimeEnvironment.getApplication(), null);
        monitor.setOnMonitorScrollListener(new MonitorScrollView.OnMonitorScrollChangedListener() {
            public void onMonitorScrollChanged(int l, int t, int oldl, int oldt) { calls.add("scroll " + t); }
        });
        TextView tall = new TextView(RuntimeEnvironment.getApplication());
        // The 2000-pixel child makes an offset of 50 reachable in a 640-high view.
        tall.setHeight(2000);
        monitor.addView(tall);
        monitor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        monitor.layout(0, 0, 360, 640);
        monitor.scrollTo(0, 50);
        assertEquals("scroll 50", calls.get(calls.size() - 1));

        NoReboundScrollView noRebound = new NoReboundScrollView(RuntimeEnvironment.getApplication());
        noRebound.setOverScrollTinyListener(new NoReboundScrollView.OverScrollTinyListener() {
            public void scrollDistance(int endY, int oldY) { calls.add("pulled " + oldY); }
            public void scrollLoosen() { calls.add("loosen"); }
        });
        // This view is never measured; the events alone drive it. A first move at the same y
        // reports 0, a move 40 pixels lower reports -40, and the release reports loosen.
        touch(noRebound, MotionEvent.ACTION_DOWN, 100);
        touch(noRebound, MotionEvent.ACTION_MOVE, 100);
        touch(noRebound, MotionEvent.ACTION_MOVE, 140);
        touch(noRebound, MotionEvent.ACTION_UP, 140);
        assertEquals("[pulled 0, pulled -40, loosen]", calls.subList(calls.size() - 3, calls.size()).toString());
    }
}
