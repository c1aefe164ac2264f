package com.example.misrobot.futuredoctor.Response;

import java.util.ArrayList;

/**
 * 考试内容返回response
 *
 * @param <T1>
 * @param <T2>
 */
public class GradeResponse<T1, T2> {
    private String command;            //操作指令
    private String errcode;            //错误代码
    private String errdesc;            //错误描述
    private String scoresheetcode;     //成绩单编号
    private String operatetime;        //更新时间
    /**
     * GradeItem's content getters show this instead of null. They store it, so the field stays
     * non-null afterwards until a setter writes null again.
     */
    private static final String NULL_CONTENT = "无内容";

    /**
     * The caller picks the element type T1; GradeItem is the item shape declared here.
     */
    private ArrayList<T1> queryresult;

    /**
     * 获取考试项目
     *
     * @return 考试项目
     */
    public ArrayList<T1> getQueryresult() {
        return queryresult;
    }

    /**
     * 设置考试项目
     *
     * @param list 考试项目
     */
    public void setQueryResult(ArrayList<T1> list) {
        // The setter is named setQueryResult while the getter is getQueryresult; both act on
        // queryresult.
        this.queryresult = list;
    }

    /**
     * 获取操作指令
     *
     * @return 操作指令
     */
    public String getCommand() {
        return command;
    }

    /**
     * 设置操作指令
     *
     * @param mCommand 操作指令
     */
    public void setCommand(String mCommand) {
        this.command = mCommand;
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
     * 设置错误代码
     *
     * @param mErrCode 错误代码
     */
    public void setErrCode(String mErrCode) {
        this.errcode = mErrCode;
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
     * 设置错误描述
     *
     * @param errdesc 错误描述
     */
    public void setErrdesc(String errdesc) {
        this.errdesc = errdesc;
    }

    /**
     * 获取试卷编号
     *
     * @return 试卷编号
     */
    public String getScoresheetCode() {
        return scoresheetcode;
    }

    /**
     * 设置试卷编号
     *
     * @param mScoresheetCode 试卷编号
     */
    public void setScoresheetCode(String mScoresheetCode) {
        this.scoresheetcode = mScoresheetCode;
    }

    /**
     * 获取更新时间
     *
     * @return 更新时间
     */
    public String getOperateTime() {
        return operatetime;
    }

    /**
     * 设置更新时间
     *
     * @param mOperateTime 更新时间
     */
    public void setOperateTime(String mOperateTime) {
        this.operatetime = mOperateTime;
    }

    /**
     * One scored step of a score sheet. T2 is the attachment element type, for instance
     * SubAttachment.
     */
    public static class GradeItem<T2> {
        private String itemno;              //子项编号
        private String opstepcontent;         //操作步骤内容
        private String rightoperation;      //正确操作
        private String gradeitemcontent;    //考试项目内容
        /**
         * gradeitemscore is text while subitemscore is a Float, so they need different handling
         * when compared or summed.
         */
        private String gradeitemscore;      //考试项目分数
        private String subitemcontent;      //考试子项目内容
        /**
         * Scores and the step unit are nullable Floats; check for null before doing arithmetic.
         */
        private Float subitemscore;         //考试子项目分数
        private String deducting;           //是否扣分
        private Float adjuststepunit;       //每次减少分数单位(自定义)
        private Boolean isinput;            //是否需要输入
        private ArrayList<T2> subattachment;//考试子项目附件

        /**
         * A missing isinput reads as false.
         */
        public Boolean getIsInput() {
            return isinput == null ? false : isinput;
        }

        public void setIsInput(Boolean mInput) {
            this.isinput = mInput;
        }

        /**
         * 获取子项编号
         *
         * @return 子项编号
         */
        public String getItemno() {
            return itemno;
        }

        /**
         * 设置子项编号
         *
         * @param mItemNo 子项编号
         */
        public void setItemNo(String mItemNo) {
            this.itemno = mItemNo;
        }

        /**
         * 获取操作步骤内容
         *
         * @return 操作步骤内容
         */
        public String getOpstepcontent() {
            // A null field is replaced by NULL_CONTENT and kept, so this getter never returns
            // null.
            if (this.opstepcontent == null) {
                this.opstepcontent = NULL_CONTENT;
            }
            return this.opstepcontent;
        }

        /**
         * 设置操作步骤内容
         *
         * @param mOpstepContent 操作步骤内容
         */
        public void setOpstepContent(String mOpstepContent) {
            this.opstepcontent = mOpstepContent;
        }

        /**
         * 获取正确操作内容
         *
         * @return 正确操作内容
         */
        public String getRightOperation() {
            return rightoperation;
        }

        /**
         * 设置正确操作内容
         *
         * @param mRightOperation 正确操作内容
         */
        public void setRightOperation(String mRightOperation) {
            this.rightoperation = mRightOperation;
        }

        /**
         * 获取考试项目内容
         *
         * @return 考试项目内容
         */
        public String getGradeItemContent() {
            // Same null handling as getOpstepcontent: NULL_CONTENT is stored and returned.
            if (gradeitemcontent == null) {
                gradeitemcontent = NULL_CONTENT;
            }
            return gradeitemcontent;
        }

        /**
         * 设置考试项目内容
         *
         * @param mGradeItemContent 考试项目内容
         */
        public void setGradeItemContent(String mGradeItemContent) {
            this.gradeitemcontent = mGradeItemContent;
        }

        /**
         * 获取考试项目分数
         *
         * @return 考试项目分数
         */
        public String getGradeItemScore() {
            return gradeitemscore;
        }

        /**
         * 设置考试项目分数
         *
         * @param mGradeItemScore 考试项目分数
         */
        public void setGradeItemScore(String mGradeItemScore) {
            this.gradeitemscore = mGradeItemScore;
        }

        /**
         * 获取考试子项目内容
         *
         * @return 考试子项目内容
         */
        public String getSubItemContent() {
            return subitemcontent;
        }

        /**
         * 设置考试子项目内容
         *
         * @param mSubItemContent 考试子项目内容
         */
        public void setSubItemContent(String mSubItemContent) {
            this.subitemcontent = mSubItemContent;
        }

        /**
         * 获取考试子项目分数
         *
         * @return 考试子项目分数
         */
        public Float getSubItemScore() {
            return subitemscore;
        }

        /**
         * 设置考试子项目分数
         *
         * @param mSubItemScore 考试子项目分数
         */
        public void setSubItemScore(Float mSubItemScore) {
            this.subitemscore = mSubItemScore;
        }

        /**
         * 获取是否扣分
         *
         * @return 是否扣分
         */
        public Boolean getDeducting() {
            // Stored as text. Only "1" reads as true; null, "0" and every other string read as
            // false.
            if (deducting == null) return false;
            if ("0".equals(deducting)) return false;
            if ("1".equals(deducting)) return true;
            return false;
        }

        /**
         * 设置是否扣分
         *
         * @param mDeducting 扣分布尔型数 0：不扣分；1：扣分
         */
        public void setDeducting(Boolean mDeducting) {
            // The argument must not be null, since unboxing a null Boolean throws
            // NullPointerException. true stores "1" and false stores "0".
            if (mDeducting) {
                this.deducting = "1";
            } else {
                this.deducting = "0";
            }
        }

        /**
         * 设置是否扣分
         *
         * @param mDeducting 扣分布尔型数 0：不扣分；1：扣分(0和1为自定义)
         */
        public void setDeducting(String mDeducting) {
            // Stores the string unchecked; anything other than "1" later reads as false.
            this.deducting = mDeducting;
        }

        /**
         * 获取考试子项目附件
         *
         * @return 考试子项目附件
         */
        public ArrayList<T2> getSubattachment() {
            return subattachment;
        }

        /**
         * 设置考试子项目附件
         *
         * @param mSubattachment 考试子项目附件
         */
        public void setSubattachment(ArrayList<T2> mSubattachment) {
            this.subattachment = mSubattachment;
        }

        /**
         * 获取每次减少分数单位(自定义)
         *
         * @return 每次减少分数单位(自定义)
         */
        public Float getAdjuststepunit() {
            return adjuststepunit;
        }

        /**
         * 设置每次减少分数单位(自定义)
         *
         * @param f 每次减少分数单位(自定义)
         */
        public void setAdjuststepunit(Float f) {
            this.adjuststepunit = f;
        }
    }

    /**
     * Title and URL pair, stored as given with no checking.
     */
    public static class SubAttachment {
        private String title;   //子标题
        private String url;     //子URL

        /**
         * 获取子标题
         *
         * @return 子标题
         */
        public String getTitle() {
            return title;
        }

        /**
         * 获取子URL
         *
         * @return 子URL
         */
        public String getUrl() {
            return url;
        }


        /**
         * 设置子标题
         *
         * @param mTitle 子标题
         */
        public void setTitle(String mTitle) {
            this.title = mTitle;
        }

        /**
         * 设置子URL
         *
         * @param mUrl 子URL
         */
        public void setUrl(String mUrl) {
            this.url = mUrl;
        }
    }
}
