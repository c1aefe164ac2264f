package com.example.misrobot.futuredoctor.Response;

/**
 * WeChat's answer to a sign-in request: errCode, and the one-time code to trade for a token.
 */
public class WXBaseRespEntity {
    int errCode;
    String code;
    String state;

    public int getErrCode() {
        return errCode;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }
}
