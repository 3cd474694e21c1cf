/*
 * Detects a blank WebView ad page by drawing the WebView's parent into a bitmap and counting pure
 * white pixels. A checker wraps a JSON config built by parse or fromJson. checkWebView first needs
 * isSampled and hasEnoughMemory to pass, then draws the snapshot on the calling thread and hands
 * it to a task given to v.dv. In that task, analyzeBitmap shrinks and scans the snapshot, and when
 * more than 95% is white it passes the ad's url, ad_id and cid to ab.lx().v.
 */
package com.bytedance.sdk.openadsdk.core.screenshot;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.bytedance.sdk.component.qz.lb;
import com.bytedance.sdk.component.qz.v;
import com.bytedance.sdk.openadsdk.core.g.j;
import com.bytedance.sdk.openadsdk.core.jx.ab;
import com.bytedance.sdk.openadsdk.core.n_2;
import com.bytedance.sdk.openadsdk.core.o.dv;

import org.json.JSONException;
import org.json.JSONObject;

public class BlankScreenChecker {

    private JSONObject config;

    @Override
    public String toString() {
        if (config == null) return "";
        return config.toString();
    }

    /**
     * Returns false with no config, or when "type" is missing or not positive, since optInt gives
     * 0 for a missing key. Otherwise the answer comes from dv.lx given the "rate" value, which
     * optDouble makes NaN when the key is missing.
     */
    public boolean isSampled() {
        if (config == null) return false;
        if (config.optInt("type") <= 0) return false;
        return dv.lx((float) config.optDouble("rate"), false);
    }

    /**
     * Null, empty or malformed JSON gives null rather than a checker, so callers must check the
     * result.
     */
    public static BlankScreenChecker parse(String content) {
        if (TextUtils.isEmpty(content)) return null;
        try {
            return fromJson(new JSONObject(content));
        } catch (JSONException e) {
            return null;
        }
    }

    public static BlankScreenChecker fromJson(JSONObject config) {
        BlankScreenChecker checker = new BlankScreenChecker();
        checker.config = config;
        return checker;
    }

    public void checkWebView(final WebView webView, final j adInfo) {
        if (!isSampled()) return;
        if (webView == null) return;
        try {
            if (webView.getLayerType() != View.LAYER_TYPE_HARDWARE) return; // 只对使用硬件加速的webview校验
            View view = (View) webView.getParent();
            if (view == null) return;
            // The capture is 60% of the parent's measured size, so a 1000x2000 parent gives
            // 600x1200. A parent not yet measured gives 0, createBitmap then throws, and the outer
            // catch ends the check.
            int w = (int) (view.getMeasuredWidth() * 0.6);
            int h = (int) (view.getMeasuredHeight() * 0.6);
            if (!hasEnoughMemory(n_2.getContext(), w, h)) {
                return;
            }
            final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            view.draw(new Canvas(bitmap));
            // From here the task owns the bitmap. analyzeBitmap recycles it itself, and the
            // finally recycles it only if that step never ran, which isRecycled guards.
            v.dv(new lb(""){
                @Override
                public void run() {
                    try {
                        analyzeBitmap(bitmap, adInfo);
                    } catch (Throwable e) {
                    } finally {
                        try {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    private void analyzeBitmap(Bitmap bitmap, j adInfo) throws JSONException {
        final int w, h;
        Matrix matrix = new Matrix();
        // Scaling each side by 0.4 turns 600x1200 into 240x480, or 115200 pixels, which keeps the
        // per-pixel getPixel loop short.
        matrix.setScale(0.4f, 0.4f); // shrink to 16% of the area
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // 回收原bitmap
        try {
            bitmap.recycle();
        } catch (Throwable e) {
        }
        w = scaledBitmap.getWidth();
        h = scaledBitmap.getHeight();
        float whitePixels = 0;
        float allPixels = w * h;
        for (int i = 0; i < w; i ++) {
            for (int j = 0; j < h; j ++) {
                int pixel = scaledBitmap.getPixel(i, j);
                if (pixel == Color.WHITE) whitePixels ++;
            }
        }
        try {
            scaledBitmap.recycle();
        } catch (Throwable e) {
        }

        float whiteRatio = (whitePixels / allPixels) * 100;
        // 超过95%区域均为白色，认为是白屏
        if (whiteRatio > 95) {
            JSONObject json = new JSONObject();
            if (adInfo != null) {
                json.put("url", adInfo.dw());
                json.put("ad_id", adInfo.ig());
                json.put("cid", adInfo.rs());
            }
            ab.lx().v(json);
        }
    }

    /**
     * 检查内存是否足够分配一个Bitmap.
     *
     * <p>阈值
     * <li>系统不位于低内存状态</li>
     * <li>对于系统总内存在阈值以上时，可用内存需要大于阈值</li>
     * <li>对于给定宽高来说，可用内存需要大于2倍所需内存(包含系统分配2倍可用内存给大内存的情况)</li>
     */
    public boolean hasEnoughMemory(Context context, int bitmapWidth, int bitmapHeight) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            if (memoryInfo.lowMemory) {
                return false;
            }
            // The threshold is the largest of 2% of total memory, 50 MiB, and twice the RGB_565
            // bitmap size at 2 bytes per pixel. For a 600x1200 capture the bitmap term is 2880000
            // bytes, so on a 4 GiB device the 2% term of about 82 MiB decides. Any exception gives
            // false.
            long threshold = Math.max((long) (memoryInfo.totalMem * 0.02), 50 * 1024 * 1024);
            threshold = Math.max(threshold, (long) (bitmapWidth * bitmapHeight * 2 * 2.0f));
            return memoryInfo.availMem > threshold;
        } catch (Exception e) {
            return false;
        }
    }
}
