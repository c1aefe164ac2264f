package com.example.misrobot.futuredoctor.Response;

/**
 * 成绩上报返回response
 */
public class SubmitScoreResponse {
    /**
     * All fields are kept as the Strings received and may be null; nothing is validated.
     */
    private String command;    //操作指令
    private String errcode;    //错误代码
    private String errdesc;    //错误描述
    /**
     * scoreid is read and written through getScoreID and setScoreID.
     */
    private String scoreid;    //成绩单编号
    private String examtype;   //考试类型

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
    public String getErrdesc() {
        return errdesc;
    }

    /**
     * 获取成绩单编号
     *
     * @return 成绩单编号
     */
    public String getScoreID() {
        return scoreid;
    }

    /**
     * 获取考试类型
     *
     * @return 考试类型
     */
    public String getExamType() {
        return examtype;
    }

    /**
     * 设置操作指令
     *
     * @param mCommand 操作指令
     */
    public void setCommand(String mCommand) {
        command = mCommand;
    }

    /**
     * 设置错误代码
     *
     * @param mErrcode 错误代码
     */
    public void setErrCode(String mErrcode) {
        errcode = mErrcode;
    }

    /**
     * 设置错误描述
     *
     * @param mErrdesc 错误描述
     */
    public void setErrdesc(String mErrdesc) {
        errdesc = mErrdesc;
    }

    /**
     * 设置成绩单编号
     *
     * @param mScoreID 成绩单编号
     */
    public void setScoreID(String mScoreID) {
        scoreid = mScoreID;
    }

    /**
     * 设置考试类型
     *
     * @param mExamType 考试类型
     */
    public void setExamType(String mExamType) {
        examtype = mExamType;
    }

}
