package com.example.misrobot.futuredoctor.Response;

/**
 * WeChat's sns/oauth2/access_token reply.
 */
public class WeChatTokenResponse {
    String access_token;
    int expires_in;
    String refresh_token;
    String openid;
    String scope;
    String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
