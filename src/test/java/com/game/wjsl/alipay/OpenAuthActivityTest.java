/*
 * Robolectric tests for OpenAuthActivity. launchAuth passes the app id and auth URL as extras, and
 * the activity hands the request to the Alipay SDK. It then sends the result to Unity's
 * Main_CallBack_Obj.OnAuthResult and finishes, and the UnityPlayer stub logs that message. The
 * first test runs the whole round trip against a fake installed Alipay package. The others cover
 * the SDK refusing a call right after boot, and a missing URL that must start nothing.
 */
package com.game.wjsl.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.AlipayResultActivity;
import com.game.wjsl.MainActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OpenAuthActivityTest {

    @Test
    public void authResultFromAlipayReachesUnityAndFinishes() throws Exception {
        // MainActivity stands in for the Unity activity that calls launchAuth.
        Activity unity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OpenAuthActivity.launchAuth(unity, "2021000000000001", "https://authweb.alipay.com/auth?id=7");
        // launchAuth only starts the activity, so the test builds OpenAuthActivity itself from the
        // recorded intent.
        Intent launch = shadowOf(unity).getNextStartedActivity();
        assertEquals(OpenAuthActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("2021000000000001", launch.getStringExtra("APP_ID"));
        assertEquals("https://authweb.alipay.com/auth?id=7", launch.getStringExtra("AUTH_URL"));

        // An Alipay app is installed, so the SDK hands the request to it. Its signature is no
        // certificate, which the SDK's key comparison skips. The device has been up longer than
        // the SDK's 3 s guard against repeated requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.versionCode = 200;
        alipay.signatures = new Signature[] {new Signature(new byte[] {1})};
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        // From here the package manager reports the fake Alipay package as installed.
        shadowOf(unity.getPackageManager()).installPackage(alipay);

        OpenAuthActivity auth = Robolectric.buildActivity(OpenAuthActivity.class, launch).setup().get();
        // Runs the posted SDK work so that the request to the Alipay app is started.
        shadowOf(Looper.getMainLooper()).idle();
        // The request uses the alipays scheme, and its payload query value is Base64 JSON whose
        // session the result must echo back.
        Uri request = shadowOf(auth).getNextStartedActivity().getData();
        assertEquals("alipays", request.getScheme());
        JSONObject payload = new JSONObject(new String(Base64.decode(request.getQueryParameter("payload"), Base64.DEFAULT), "UTF-8"));
        // The activity stays open while it waits for Alipay's answer.
        assertFalse(auth.isFinishing());

        // Alipay returns to the app through the SDK's result activity.
        Bundle result = new Bundle();
        result.putString("auth_code", "c0de");
        result.putString("result_code", "SUCCESS");
        // Echoing the payload's session ties this result to the pending request.
        Intent back = new Intent(auth, AlipayResultActivity.class)
                .putExtra("session", payload.getString("session")).putExtra("result", result);
        Robolectric.buildActivity(AlipayResultActivity.class, back).create();
        // Delivers the SDK's result callback to OpenAuthActivity.
        shadowOf(Looper.getMainLooper()).idle();

        String message = unityMessage();
        // Each bundle entry is sent as key=value; and the order of entries is not asserted.
        assertTrue(message, message.startsWith("Main_CallBack_Obj.OnAuthResult: "));
        assertTrue(message, message.contains("auth_code=c0de;"));
        assertTrue(message, message.contains("result_code=SUCCESS;"));
        // The exact length rules out any further entries or text beyond the two pairs.
        assertEquals(message.length(), "Main_CallBack_Obj.OnAuthResult: auth_code=c0de;result_code=SUCCESS;".length());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void sdkErrorWithNullBundleReachesUnityAsNull() {
        // Right after boot the SDK refuses the call as repeated within 3 s, with a null Bundle.
        Intent launch = new Intent().putExtra("AUTH_URL", "https://authweb.alipay.com/auth?id=7");
        // There is no APP_ID extra, only the URL.
        OpenAuthActivity auth = Robolectric.buildActivity(OpenAuthActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A null result Bundle reaches Unity as the literal text "null".
        assertEquals("Main_CallBack_Obj.OnAuthResult: null", unityMessage());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void missingUrlStartsNothing() {
        // Both null and empty URLs count as missing.
        for (String url : new String[] {null, ""}) {
            Intent launch = new Intent().putExtra("AUTH_URL", url);
            OpenAuthActivity auth = Robolectric.buildActivity(OpenAuthActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // With no URL, nothing is started and the activity stays open.
            assertNull(shadowOf(auth).getNextStartedActivity());
            assertFalse(auth.isFinishing());
        }
        // Neither case sends anything to Unity.
        assertNull(unityMessage());
    }

    /**
     * Returns only the first UnityPlayer log message, or null if there is none.
     */
    private static String unityMessage() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            return item.msg;
        }
        return null;
    }
}
