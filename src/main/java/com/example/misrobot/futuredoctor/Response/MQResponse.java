package com.example.misrobot.futuredoctor.Response;

/**
 * Plain holder of seven string fields; each stays null until set.
 */
public class MQResponse {
    /**
     * messagetype is stored as given; the values it may take are not checked here.
     */
    private String messagetype;
    private String roomid;
    private String examid;
    private String areaid;
    private String uid;
    private String questionid;
    private String scoresheetcode;

    /**
     * The explicit no-argument constructor lets an instance be created empty and filled through
     * the setters.
     */
    public MQResponse() {
    }

    /**
     * 获取message type
     *
     * @return 获取message type
     */
    public String getMessagetype() {
        return messagetype;
    }

    /**
     * 获取roomid
     *
     * @return 获取roomid
     */
    public String getRoomid() {
        return roomid;
    }

    /**
     * 获取areaid
     *
     * @return 获取areaid
     */
    public String getAreaid() {
        return areaid;
    }

    /**
     * 获取examid
     *
     * @return 获取examid
     */
    public String getExamid() {
        return examid;
    }

    /**
     * 获取uid
     *
     * @return 获取uid
     */
    public String getUid() {
        return uid;
    }


    /**
     * 获取questionid
     *
     * @return 获取questionid
     */
    public String getQuestionid() {
        return questionid;
    }

    /**
     * 获取scoresheetcode
     *
     * @return 获取scoresheetcode
     */
    public String getScoresheetcode() {
        return scoresheetcode;
    }

    /**
     * 设置message type
     *
     * @param messagetype message type
     */
    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    /**
     * 设置roomid
     *
     * @param roomid roomid
     */
    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    /**
     * 设置areaid
     *
     * @param areaid areaid
     */
    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    /**
     * 设置examid
     *
     * @param examid examid
     */
    public void setExamid(String examid) {
        this.examid = examid;
    }

    /**
     * 设置uid
     *
     * @param uid uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }


    /**
     * 设置questionid
     *
     * @param questionid questionid
     */
    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    /**
     * 设置scoresheetcode
     *
     * @param scoresheetcode scoresheetcode
     */
    public void setScoresheetcode(String scoresheetcode) {
        this.scoresheetcode = scoresheetcode;
    }
}
