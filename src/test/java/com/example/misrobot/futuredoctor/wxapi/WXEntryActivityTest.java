/*
 * Exercises the WeChat sign-in path from the page's bridge call to the profile handed back to it.
 * The helpers build the intent the WeChat app would start the entry activity with, carrying a
 * SendAuth response with a given error code and auth code. The activity trades that code for a
 * token and then a profile from the test server; the profile is returned to the page's pending
 * bridge callback and posted as a login event on EventBus. The second test covers each error code
 * and each failure point of the two requests, and needs the server restarted at the end.
 */
package com.example.misrobot.futuredoctor.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.example.misrobot.futuredoctor.Activity.LoginActivity;
import com.example.misrobot.futuredoctor.Activity.MainActivity;
import com.example.misrobot.futuredoctor.AppRun;
import com.example.misrobot.futuredoctor.R;
import com.gzsll.jsbridge.WVJBWebView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import http.OkHttpUtils;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppRun {
    /**
     * Filled by the EventBus subscriber below, and only while the test has this instance
     * registered.
     */
    private final List<String> loginEvents = new ArrayList<>();

    @Subscribe
    public void onLoginEvent(LoginActivity.MessageEvent event) {
        loginEvents.add(event.getKey() + ":" + event.getContent());
    }

    /** WeChat's answer, in the intent WeChat starts the entry activity with. */
    static Intent weChatAnswer(int errCode, String code) {
        // The state value is fixed; only the error code and auth code vary between calls.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "none";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
    }

    /**
     * setup() runs the full create-start-resume sequence, so the entry activity handles the answer
     * before it is returned.
     */
    static WXEntryActivity answer(int errCode, String code) {
        return Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(errCode, code)).setup().get();
    }

    @Test
    public void signInTradesTheCodeForTheProfileAndHandsItOn() throws Exception {
        storeSite("北京协和医院");
        server.version().addProperty("versionCode", 1);
        Robolectric.buildActivity(LoginActivity.class).setup();
        EventBus.getDefault().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(LoginActivity.USER_INFO_TAG, "{}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The sign page lives in a fragment found by its tag; its web view is the bridge endpoint
        // the page talks through.
        WVJBWebView page = main.getSupportFragmentManager().findFragmentByTag("SignFragment").getView().findViewById(R.id.webview);
        // A bridge call to the GetWeChatInfo handler with callback id "wx"; the profile later
        // comes back as a reply whose responseId is that id.
        page.handleMessage("{\"handlerName\":\"GetWeChatInfo\",\"data\":\"\",\"callbackId\":\"wx\"}");
        // The request went to the WeChat SDK, which finds no WeChat app here.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq")));

        // Once the token and profile requests succeed, the reply is evaluated as JavaScript in the
        // page; the wait matches the callback id inside that script.
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK, "wx-code-zhangsan");
        waitUntil("the profile", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"responseId\":\"wx\""));
        JSONObject profile = new JSONObject(lastToPage(page).getString("responseData"));
        assertEquals("oZS1001", profile.getString("openid"));
        assertEquals("张三", profile.getString("nickname"));
        assertEquals("1", profile.getString("sex"));
        assertEquals("zh_CN", profile.getString("language"));
        assertEquals("Beijing", profile.getString("city"));
        assertEquals("CN", profile.getString("country"));
        assertEquals("http://img.example/zs.png", profile.getString("headimgurl"));
        assertEquals("uZS1001", profile.getString("unionid"));
        // The login event's key is the sign-in kind and its content the unionid from the profile,
        // and the entry activity finishes afterwards.
        assertEquals(List.of("WeChat:uZS1001"), loginEvents);
        assertTrue(entry.isFinishing());

        // The page's callback is used once.
        page.evaluateJavascript("", null);
        answer(BaseResp.ErrCode.ERR_OK, "wx-code-zhangsan");
        waitUntil("the second profile", () -> loginEvents.size() == 2);
        assertEquals("", shadowOf(page).getLastEvaluatedJavascript());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void errorCodesAndFailedRequestsGiveTheirToasts() {
        // Denied and cancelled answers show their toast and close the entry activity; a banned
        // answer shows its toast but leaves the activity open.
        WXEntryActivity denied = answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("发送被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        WXEntryActivity cancelled = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("发送取消", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        WXEntryActivity banned = answer(BaseResp.ErrCode.ERR_BAN, null);
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        assertFalse(banned.isFinishing());

        // A code WeChat no longer knows gets an error reply without a token.
        answer(BaseResp.ErrCode.ERR_OK, "wx-code-expired");
        waitUntil("the token error", () -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));

        // The interceptor lets the token request through and fails only the profile path, so the
        // failure lands on the second request.
        OkHttpUtils.setOkHttpClient(server.client().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals("/sns/userinfo")) throw new IOException("no profile");
            return chain.proceed(chain.request());
        }).build());
        answer(BaseResp.ErrCode.ERR_OK, "wx-code-zhangsan");
        waitUntil("the profile failure", () -> "获取错误...".equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped, the token request itself fails; restartServer then brings the
        // server back for the tests that follow.
        server.stop();
        answer(BaseResp.ErrCode.ERR_OK, "wx-code-zhangsan");
        waitUntil("the token failure", () -> "请求错误..".equals(ShadowToast.getTextOfLatestToast()));
        restartServer();
    }

}
