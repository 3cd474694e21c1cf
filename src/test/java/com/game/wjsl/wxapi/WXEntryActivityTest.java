/*
 * Robolectric tests for WXEntryActivity. Each test builds a WeChat response and sends it through
 * the SDK's MMessageActV2 the way the WeChat app would. It then opens the activity with the
 * resulting intent and reads what was passed to Unity from the UnityPlayer log. setUp sets the
 * Unity target to Login_Obj.OnWxLogin and installs a package named com.tencent.mm with a one-byte
 * signature. The tests expect the auth code on success, fixed words for the three error codes,
 * nothing for a non-auth response, and the activity finishing every time.
 */
package com.game.wjsl.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.game.wjsl.MainActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        // These names form the "Login_Obj.OnWxLogin: " prefix that every expected message starts
        // with.
        WXEntryActivity.setGameObjectName("Login_Obj");
        WXEntryActivity.setCallBackFunctionName("OnWxLogin");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature(new byte[] {1})};
        // After this, the package manager knows a com.tencent.mm package with that signature.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void authCodeReachesUnityAndFinishes() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "0a1b2c";
        WXEntryActivity activity = open(resp);
        assertEquals(List.of("Login_Obj.OnWxLogin: 0a1b2c"), unityMessages());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void authErrorsSendFixedWords() {
        // In this order, the codes must map to "cancel", "reject" and "oterError", spelled exactly
        // as asserted below.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM};
        for (int code : codes) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = code;
            assertTrue(open(resp).isFinishing());
        }
        assertEquals(List.of("Login_Obj.OnWxLogin: cancel", "Login_Obj.OnWxLogin: reject",
                "Login_Obj.OnWxLogin: oterError"), unityMessages());
    }

    @Test
    public void otherResponseSendsNothingAndFinishes() {
        // A share response is not an auth response, so no message is sent, but the activity must
        // still finish.
        assertTrue(open(new SendMessageToWX.Resp()).isFinishing());
        assertEquals(List.of(), unityMessages());
    }

    /** Sends the response as WeChat does, through the SDK's own sender, and opens the activity with it. */
    private static WXEntryActivity open(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields into the bundle that travels with the intent.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        List<Intent> sent = new ArrayList<>();
        // This context poses as the WeChat app by its package name and records startActivity calls
        // instead of launching anything.
        Context wechat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent.add(intent);
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The response is addressed to this app's package.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        // The content carries MainActivity.APPID, the id that WXEntryActivity registers with.
        args.content = "weixin://sendresp?appid=" + MainActivity.APPID;
        args.bundle = bundle;
        // send must report that it delivered the response.
        assertTrue(MMessageActV2.send(wechat, args));
        // On newer Android the SDK sends through a PendingIntent, which the application starts.
        Intent intent = sent.isEmpty() ? Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : sent.get(0);
        // The SDK has to route the response to WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the full lifecycle, so handling the response and finishing must both happen
        // during it.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /**
     * Collects every UnityPlayer message in the order it was logged.
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
