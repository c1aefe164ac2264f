package com.example.misrobot.futuredoctor.Response;

/**
 * WeChat's answer to a sign-in request: the one-time code to trade for a token.
 */
public class WXBaseRespEntity {
    String code;

    public String getCode() {
        return code;
    }
}
