package com.example.misrobot.futuredoctor.Response;

/**
 * 登陆返回response
 */
public class LoginResponse {
    /**
     * Every field is kept as the String received, including the counts and times. Nothing is
     * parsed or defaulted, so any getter may return null.
     */
    private String command;        //操作指令
    private String errcode;        //错误代码
    private String errdesc;        //错误描述
    private String sessionid;      //sessionid
    private String lastloginip;    //最后一次登陆ip地址
    private String lastlogintime;  //最后一次登陆时间
    /**
     * The counts arrive as text; a caller needing a number has to parse them and deal with null or
     * non-numeric values.
     */
    private String failtimes;      //登陆失败次数
    private String successtimes;   //登陆成功次数
    private String userid;         //用户ID
    private String name;           //用户名称
    /**
     * currenttime and lastlogintime stay in the sender's text format; no parsing happens here.
     */
    private String currenttime;    //当前时间

    /**
     * 获取操作指令
     *
     * @return 操作指令
     */
    public String getCommand() {
        return command;
    }

    /**
     * 获取错误代码
     *
     * @return 错误代码
     */
    public String getErrCode() {
        return errcode;
    }

    /**
     * 获取错误描述
     *
     * @return 错误描述
     */
    public String getErrDesc() {
        return errdesc;
    }

    /**
     * 获取Sessionid
     *
     * @return Sessionid
     */
    public String getSessionId() {
        return sessionid;
    }

    /**
     * 获取最后一次登陆IP地址
     *
     * @return 最后一次登陆IP地址
     */
    public String getLastLoginIp() {
        return lastloginip;
    }

    /**
     * 获取最后一次登陆时间
     *
     * @return 最后一次登陆时间
     */
    public String getLastLoginTime() {
        return lastlogintime;
    }

    /**
     * 获取登陆失败次数
     *
     * @return 登陆失败次数
     */
    public String getFailTimes() {
        return failtimes;
    }

    /**
     * 获取登陆成功次数
     *
     * @return 登陆成功次数
     */
    public String getSuccessTimes() {
        return successtimes;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public String getUserId() {
        return userid;
    }

    /**
     * 设置操作指令
     *
     * @param  mCommand 操作指令
     */
    public void setCommand(String mCommand) {
        command = mCommand;
    }

    /**
     * 设置错误代码
     *
     * @param  mErrcode 错误代码
     */
    public void setErrCode(String mErrcode) {
        errcode = mErrcode;
    }

    /**
     * 设置错误描述
     *
     * @param  mErrdesc 错误描述
     */
    public void setErrDesc(String mErrdesc) {
        errdesc = mErrdesc;
    }

    /**
     * 设置Sessionid
     *
     * @param  mSessionid Sessionid
     */
    public void setSessionId(String mSessionid) {
        sessionid = mSessionid;
    }

    /**
     * 设置最后一次登陆IP
     *
     * @param  mLastLoginIp 最后一次登陆IP
     */
    public void setLastLoginIp(String mLastLoginIp) {
        lastloginip = mLastLoginIp;
    }

    /**
     * 设置最后一次登陆时间
     *
     * @param  mLastLoginTime 最后一次登陆时间
     */
    public void setLastLoginTime(String mLastLoginTime) {
        lastlogintime = mLastLoginTime;
    }

    /**
     * 设置登陆失败次数
     *
     * @param  mFailTimes 登陆失败次数
     */
    public void setFailTimes(String mFailTimes) {
        failtimes = mFailTimes;
    }

    /**
     * 设置登陆成功次数
     *
     * @param  mSuccessTimes 登陆成功次数
     */
    public void setSuccessTimes(String mSuccessTimes) {
        successtimes = mSuccessTimes;
    }

    /**
     * 设置用户ID
     *
     * @param  mUserId 用户ID
     */
    public void setUserId(String mUserId) {
        userid = mUserId;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(String currenttime) {
        this.currenttime = currenttime;
    }
}
