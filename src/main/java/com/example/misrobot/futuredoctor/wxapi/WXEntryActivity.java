/*
 * Receives the result of a WeChat login and turns it into the user's profile. The SDK's
 * handleIntent, called from onCreate, onNewIntent and onActivityResult, dispatches responses to
 * onResp. On success, the authorization code is exchanged for an access token, and the token is
 * used to fetch the user info. The info is then posted on the default EventBus for WebViewFragment
 * and LoginActivity before the activity closes. A failure at each step shows a long toast.
 */
package com.example.misrobot.futuredoctor.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import com.example.misrobot.futuredoctor.Activity.LoginActivity;
import com.example.misrobot.futuredoctor.Fragment.WebViewFragment;
import com.example.misrobot.futuredoctor.Response.WXBaseRespEntity;
import com.example.misrobot.futuredoctor.Response.WeChatInfoResponse;
import com.example.misrobot.futuredoctor.Response.WeChatTokenResponse;
import com.example.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import http.OkHttpUtils;
import http.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler
{
	/**
	 * Command tag carried by both posted events, so their subscribers can tell this message apart.
	 */
	public static final String WECHAT_INFO_CMD="WeChat";

	// IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI api;
    
    private Gson mGson = new Gson();
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    	api.registerApp("YOUR_WECHAT_APP_ID");
        
    	// handleIntent返回false说明入参未被SDK处理，直接结束当前界面
    	try {
    	    if(!api.handleIntent(getIntent(), this)) {
    	        finish();
            }
        } catch (Exception e) {
    	    e.printStackTrace();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands any result delivered to this activity to the SDK, so it can also reach onResp.
		api.handleIntent(data, this);
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// setIntent comes first, so later getIntent calls see this intent rather than the one that
		// created the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
		finish();
    }

	@Override
	public void onReq(BaseReq req)
	{
        mGson.toJson(req).toString();
	}

	@Override
	public void onResp(BaseResp resp)
	{
        WXBaseRespEntity baseRespEntity;
        
        String jsonValue = "";
        
        try{
            // The SDK response is round-tripped through JSON into WXBaseRespEntity so its code can
            // be read as a plain field. If parsing fails, it toasts with errCode and returns
            // before the switch.
            Type type = new TypeToken<WXBaseRespEntity>(){}.getType();
            jsonValue = mGson.toJson(resp).toString();
            baseRespEntity = mGson.fromJson(jsonValue, type);
        } catch (Exception e) {
            showToast("Json解析出错! ErrorCode  = " + resp.errCode);
            return;
        }
		// Any code not listed below leads to no action here.
		switch (resp.errCode)
        {
            case BaseResp.ErrCode.ERR_BAN:
                showToast("签名错误");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                showToast("发送被拒绝");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                showToast("发送取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Exchanges the one-time code from the login response for an access token and
                // openid. The request runs asynchronously, so break is reached before the reply
                // arrives.
                OkHttpUtils.get()
                        .url("https://api.weixin.qq.com/sns/oauth2/access_token")
                        .addParams("appid", "YOUR_WECHAT_APP_ID")
                        .addParams("secret", "YOUR_WECHAT_APP_SECRET")
                        .addParams("code", baseRespEntity.getCode())
                        .addParams("grant_type", "authorization_code")
                        .build()
                        .execute(new StringCallback()
                        {
                            @Override
                            public void onError(Call call, Exception e, int id)
                            {
                                showToast("请求错误..");
                            }
    
                            @Override
                            public void onResponse(String response, int id)
                            {
                                WeChatTokenResponse tokenResponse;
                                try{
                                    Type type = new TypeToken<WeChatTokenResponse>(){}.getType();
                                    tokenResponse = mGson.fromJson(response, type);
                                } catch (Exception e) {
                                    showToast("Json解析出错!");
                                    return;
                                }
                                // Gson returns null for an empty body, and an error reply (such as
                                // an expired code) has no token; both end here with a toast.
                                if(tokenResponse != null && !StringUtils.nullOrEmpty(tokenResponse.getAccess_token())) {
                                    getUserInfo(tokenResponse);
                                }else {
                                    showToast("获取失败");
                                }
                            }
                        });
                break;
        }
	}
	
	/**
	 * Second request: fetches the profile with the token and openid returned by the first. On
	 * success, it copies the profile fields into a string map, posts the events and closes the
	 * activity.
	 */
	private void getUserInfo(WeChatTokenResponse tokenResponse) {
        OkHttpUtils.get()
                .url("https://api.weixin.qq.com/sns/userinfo")
                .addParams("access_token", tokenResponse.getAccess_token())
                .addParams("openid", tokenResponse.getOpenid())
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        showToast("获取错误...");
                    }
        
                    @Override
                    public void onResponse(String response, int id)
                    {
                        WeChatInfoResponse infoResponse;
						try{
                            Type type = new TypeToken<WeChatInfoResponse>(){}.getType();
                            infoResponse = mGson.fromJson(response, type);
                        } catch (Exception e) {
                            showToast("Json解析出错!");
                            return;
                        }
						HashMap<String, String> mapData = new HashMap<String, String>();
                        mapData.put("openid", infoResponse.getOpenid());
                        mapData.put("nickname", infoResponse.getNickname());
                        mapData.put("sex", String.valueOf(infoResponse.getSex()));
                        mapData.put("language", infoResponse.getLanguage());
                        mapData.put("city", infoResponse.getCity());
                        mapData.put("province", infoResponse.getProvince());
                        mapData.put("country",infoResponse.getCountry());
                        mapData.put("headimgurl",infoResponse.getHeadimgurl());
                        mapData.put("unionid",infoResponse.getUnionid());
						// WebViewFragment receives the full map, while LoginActivity receives only
						// the unionid; both events are tagged WECHAT_INFO_CMD.
						EventBus.getDefault().post(new WebViewFragment.MessageEvent(WECHAT_INFO_CMD, mapData));
						EventBus.getDefault().post(new LoginActivity.MessageEvent(WECHAT_INFO_CMD,infoResponse.getUnionid()));
						finish();
                    }
                });
    }
	
    /**
     * Ignores null or empty messages. Every toast uses LENGTH_LONG with this activity as context.
     */
    private void showToast(String message) {
		if(StringUtils.nullOrEmpty(message)) 
            return;
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
