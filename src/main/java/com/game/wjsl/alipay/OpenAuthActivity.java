/*
 * Hosts one Alipay account-authorization request and returns its result to Unity. launchAuth
 * starts the activity with an AUTH_URL extra, and onCreate then runs openAuth, which passes that
 * URL to OpenAuthTask. When the callback arrives, the result Bundle is flattened to text, sent to
 * the Unity object Main_CallBack_Obj, and the activity finishes.
 */
package com.game.wjsl.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.OpenAuthTask;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OpenAuthActivity extends Activity {
    public String scheme_name = "com.app.market.alipay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openAuth();
    }

    private void openAuth() {
        try {
            String authUrl = getIntent().getStringExtra("AUTH_URL");
            // Without a URL nothing is started and finish is not called.
            if (authUrl == null || authUrl.isEmpty()) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("url", authUrl);

            // The callback holds the activity only weakly, so a pending task does not keep a
            // closed activity alive. If the activity has been collected, the result is dropped.
            WeakReference<Activity> activityRef = new WeakReference<>(this);

            new OpenAuthTask(this).execute(scheme_name, OpenAuthTask.BizType.AccountAuth, params, (resultCode, memo, result) -> {
                Activity activity = activityRef.get();
                if (activity == null) return;

                // The result is handled on the main thread and only while the activity is alive,
                // so finish and the Unity message never run for a finishing or destroyed activity.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {

                        sendToUnity(bundleToString(result));
                        activity.finish();
                    }
                });
            }, true);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "启动支付宝失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Unity 消息接收
    private void sendToUnity(String message) {
        try {
            UnityPlayer.UnitySendMessage("Main_CallBack_Obj", "OnAuthResult", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each entry as key=value; in keySet order, so a Bundle holding a=1 and b=x gives
     * a=1;b=x; and a null Bundle gives the text null.
     */
    private String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key)
                    .append("=")
                    .append(bundle.get(key))
                    .append(";");
        }
        return sb.toString();
    }

    public static void launchAuth(Activity currentActivity, String appId, String authUrl) {
        Intent intent = new Intent(currentActivity, OpenAuthActivity.class);
        intent.putExtra("APP_ID", appId);
        intent.putExtra("AUTH_URL", authUrl);
        currentActivity.startActivity(intent);
    }

    /**
     * Presence is tested by asking PackageManager for the package. A NameNotFoundException shows a
     * toast and gives false.
     */
    private boolean isAliPayInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.eg.android.AlipayGphone", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "检查是否支付宝", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
