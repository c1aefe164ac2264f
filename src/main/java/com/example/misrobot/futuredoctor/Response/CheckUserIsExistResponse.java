package com.example.misrobot.futuredoctor.Response;

/**
 * Reply of user/checkuserisexist: whether an account has the phone number.
 */
public class CheckUserIsExistResponse {
    String command;
    String errcode;
    String errdesc;
    boolean isexist;

    public String getCommand() {
        return command;
    }

    public String getErrcode() {
        return errcode;
    }

    public boolean getIsexist() {
        return isexist;
    }
}
