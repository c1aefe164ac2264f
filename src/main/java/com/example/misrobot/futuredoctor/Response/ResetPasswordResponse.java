/*
 * Reply wrapper with only the command name, an error code and its description; it carries no other
 * result data.
 */
package com.example.misrobot.futuredoctor.Response;

/**
 * Reply of usr/resetpasswordrequest, usr/resetpassword and usr/changepassword.
 */
public class ResetPasswordResponse {
    String command;
    String errcode;
    String errdesc;

    public String getCommand() {
        return command;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrdesc() {
        return errdesc;
    }
}
