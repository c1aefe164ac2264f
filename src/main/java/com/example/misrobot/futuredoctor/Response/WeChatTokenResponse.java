/*
 * Read-only holder of an access token and the open id it belongs to.
 */
package com.example.misrobot.futuredoctor.Response;

/**
 * WeChat's sns/oauth2/access_token reply.
 */
public class WeChatTokenResponse {
    String access_token;
    String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
