/*
 * Robolectric tests for BlankScreenChecker. Each test builds a checker from a JSON config and
 * passes it laid-out WebViews with ad data through checkWebView. Reports are read back from the
 * "BlankScreen" log tag, which is where the ab.v stub writes them. The test has to wait for them
 * because checks run on the single background thread of the v stub. The tests also expect parse to
 * return null for null, empty or malformed JSON. They expect hasEnoughMemory to refuse when the
 * low-memory flag is set or when free memory is under the threshold.
 */
package com.bytedance.sdk.openadsdk.core.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.g.j;
import com.bytedance.sdk.openadsdk.core.n_2;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlankScreenCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // n_2 keeps only the application context, and it has to be set before any check runs.
        n_2.setContext(app);
        // Sets 1 GiB free of 4 GiB with no low flag. This is well above the 2% (about 82 MiB)
        // threshold, so memory never blocks a check unless a test changes it.
        setMemory(false, 1L << 30, 4L << 30);
    }

    @Test
    public void reportsOnlyAWhiteHardwareLayerPage() throws Exception {
        // A rate of 1 makes dv.lx always true, because nextFloat is always below 1, so sampling
        // never skips a check.
        BlankScreenChecker checker = BlankScreenChecker.parse("{\"type\":1,\"rate\":1}");
        // The background thread runs checks in order, so once the last one reports, all ran.
        checker.checkWebView(webView(Color.BLUE, View.LAYER_TYPE_HARDWARE), new j("u0", "a0", "c0"));
        // A white page on a software layer must not be reported either.
        checker.checkWebView(webView(Color.WHITE, View.LAYER_TYPE_SOFTWARE), new j("u1", "a1", "c1"));
        // A config with type 0 must not report, even for a white hardware-layer page.
        BlankScreenChecker.parse("{\"type\":0,\"rate\":1}").checkWebView(webView(Color.WHITE, View.LAYER_TYPE_HARDWARE), new j("u2", "a2", "c2"));
        // A config without a type key must not report either.
        BlankScreenChecker.parse("{\"rate\":1}").checkWebView(webView(Color.WHITE, View.LAYER_TYPE_HARDWARE), new j("u3", "a3", "c3"));
        // This is the only call that meets every condition, and its ad data lets the assertions
        // identify the one report.
        checker.checkWebView(webView(Color.WHITE, View.LAYER_TYPE_HARDWARE), new j("https://ad.example/p", "ad-7", "cid-9"));

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("BlankScreen");
        // Polls up to 100 times at 100 ms each (about 10 s) and stops at the first report.
        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            Thread.sleep(100);
            reports = ShadowLog.getLogsForTag("BlankScreen");
        }
        // Any report from the four earlier checks would have been logged before this one, so the
        // size would be above 1.
        assertEquals(1, reports.size());
        // ab.v logs the report JSON through String.valueOf, so the message parses back into the
        // same fields.
        JSONObject report = new JSONObject(reports.get(0).msg);
        assertEquals("https://ad.example/p", report.getString("url"));
        assertEquals("ad-7", report.getString("ad_id"));
        assertEquals("cid-9", report.getString("cid"));
    }

    @Test
    public void parseGivesNullForMissingOrBadJson() {
        assertNull(BlankScreenChecker.parse(null));
        assertNull(BlankScreenChecker.parse(""));
        assertNull(BlankScreenChecker.parse("{type:"));
    }

    @Test
    public void notEnoughMemoryWhenLowOrUnderThreshold() {
        BlankScreenChecker checker = BlankScreenChecker.parse("{\"type\":1,\"rate\":1}");
        // The low-memory flag alone must refuse the check, even with 1 GiB free.
        setMemory(true, 1L << 30, 4L << 30);
        assertFalse(checker.hasEnoughMemory(app, 300, 600));
        // 2% of 4 GiB is about 82 MiB, above 60 MiB available.
        setMemory(false, 60L << 20, 4L << 30);
        assertFalse(checker.hasEnoughMemory(app, 300, 600));
    }

    /**
     * Replaces the shadow ActivityManager's memory info, and each call overwrites the one before.
     */
    private void setMemory(boolean low, long available, long total) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.lowMemory = low;
        info.availMem = available;
        info.totalMem = total;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
    }

    /**
     * Places a 100×100 WebView in a 500×1000 parent of the given colour. Without measure and
     * layout, both views would stay zero-sized.
     */
    private WebView webView(int background, int layerType) {
        FrameLayout parent = new FrameLayout(app);
        parent.setBackgroundColor(background);
        WebView webView = new WebView(app);
        webView.setLayerType(layerType, null);
        parent.addView(webView, new FrameLayout.LayoutParams(100, 100));
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 1000);
        return webView;
    }
}
