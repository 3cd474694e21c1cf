/*
 * Receives WeChat SDK callbacks and forwards login results to Unity. Unity code sets the target
 * object and method through the static setters. onCreate creates and registers the API with
 * MainActivity.APPID, then handleIntent dispatches the intent to onReq or onResp, and onResp sends
 * the message and finishes.
 */
package com.game.wjsl.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.game.wjsl.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Both targets start empty and are static across activity instances, so they must be set
     * before a login response arrives.
     */
    public static  String gameObjectName = "";
    public static  String callBackFunctionName = "";

    public IWXAPI wxapi = null;

    public static void setGameObjectName(String name)
    {
        gameObjectName = name;
    }

    public static void setCallBackFunctionName(String name)
    {
        callBackFunctionName = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(null == wxapi)
        {
            wxapi = WXAPIFactory.createWXAPI(this, MainActivity.APPID);
        }
        wxapi.registerApp(MainActivity.APPID);

        wxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only auth responses send a message. Success sends the auth code, while cancel, denial
        // and any other code send fixed strings that the Unity side must match exactly. Every
        // response, of any type, ends with finish.
        if(baseResp.getType()== ConstantsAPI.COMMAND_SENDAUTH){

            if(baseResp.errCode==BaseResp.ErrCode.ERR_OK){
                UnityPlayer.UnitySendMessage(gameObjectName,callBackFunctionName, ((SendAuth.Resp)baseResp).code);
            }else if(baseResp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
                UnityPlayer.UnitySendMessage(gameObjectName,callBackFunctionName, "cancel");
            }else if(baseResp.errCode==BaseResp.ErrCode.ERR_AUTH_DENIED){
                UnityPlayer.UnitySendMessage(gameObjectName,callBackFunctionName, "reject");
            }else{
                UnityPlayer.UnitySendMessage(gameObjectName,callBackFunctionName, "oterError");
            }
        }
        finish();
    }
}
