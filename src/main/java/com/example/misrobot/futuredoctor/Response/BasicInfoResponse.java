/*
 * Holds eleven nullable string fields describing an exam session and passes them between Android
 * components as a Parcelable. The parcel constructor, writeToParcel and the full constructor all
 * handle the fields in the same fixed order, examineeid through subject. CREATOR rebuilds an
 * instance by reading the strings back in that order. Adding or moving a field means changing both
 * parcel methods together, or every later value lands in the wrong field.
 */
package com.example.misrobot.futuredoctor.Response;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicInfoResponse implements Parcelable {
    private String examineeid;     //考生编号
    private String examid;         //考试编号
    private String placeid;        //考试地点
    private String placeroomnum;   //考室编号
    private String dispalyname;    //展示名，考生名称/试卷名称
    private String examinerid;     //考官编号
    private String scoresheetcode; //试卷编号
    private String scoretype;      //成绩单类型
    private String learnid;
    private String studentname;      //学生姓名
    private String subject;      //科目

    public String getLearnid() {
        return learnid;
    }

    public void setLearnid(String learnid) {
        this.learnid = learnid;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getExamineeid() {
        return examineeid;
    }

    public String getExamid() {
        return examid;
    }

    public String getPlaceid() {
        return placeid;
    }

    public String getPlaceroomnum() {
        return placeroomnum;
    }

    public String getDispalyname() {
        return dispalyname;
    }

    public String getExaminerid() {
        return examinerid;
    }

    public String getScoresheetcode() {
        return scoresheetcode;
    }

    public String getScoretype() {
        return scoretype;
    }

    public void setExamineeid(String examineeid) {
        this.examineeid = examineeid;
    }

    public void setExamid(String examid) {
        this.examid = examid;
    }

    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }

    public void setPlaceroomnum(String placeroomnum) {
        this.placeroomnum = placeroomnum;
    }

    public void setDispalyname(String dispalyname) {
        this.dispalyname = dispalyname;
    }

    public void setExaminerid(String examinerid) {
        this.examinerid = examinerid;
    }

    public void setScoresheetcode(String scoresheetcode) {
        this.scoresheetcode = scoresheetcode;
    }

    public void setScoretype(String scoretype) {
        this.scoretype = scoretype;
    }

    /**
     * Arguments follow the same order as the parcel layout; all are plain strings and null is
     * accepted for any of them.
     */
    public BasicInfoResponse(String examineeid, String examid, String placeid, String placeroomnum, String dispalyname, String examinerid, String scoresheetcode, String scoretype,String learnid,String studentname,String subject) {
        this.examineeid = examineeid;
        this.examid = examid;
        this.placeid = placeid;
        this.placeroomnum = placeroomnum;
        this.dispalyname = dispalyname;
        this.examinerid = examinerid;
        this.scoresheetcode = scoresheetcode;
        this.scoretype = scoretype;
        this.learnid=learnid;
        this.studentname=studentname;
        this.subject=subject;
    }

    /**
     * Reads strings strictly in the order writeToParcel writes them, because a Parcel has no field
     * names. A null written with writeString comes back as null from readString, so unset fields
     * round-trip unchanged.
     */
    protected BasicInfoResponse(Parcel in) {
        examineeid = in.readString();
        examid = in.readString();
        placeid = in.readString();
        placeroomnum = in.readString();
        dispalyname = in.readString();
        examinerid = in.readString();
        scoresheetcode = in.readString();
        scoretype = in.readString();
        learnid=in.readString();
        studentname=in.readString();
        subject=in.readString();
    }

    /**
     * Android finds this public static final field by name when unparceling, so it must keep that
     * name and modifiers.
     */
    public static final Creator<BasicInfoResponse> CREATOR = new Creator<BasicInfoResponse>() {
        @Override
        public BasicInfoResponse createFromParcel(Parcel in) {
            return new BasicInfoResponse(in);
        }

        @Override
        public BasicInfoResponse[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the platform to
            // fill.
            return new BasicInfoResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the parcel constructor, one writeString per field.
        dest.writeString(examineeid);
        dest.writeString(examid);
        dest.writeString(placeid);
        dest.writeString(placeroomnum);
        dest.writeString(dispalyname);
        dest.writeString(examinerid);
        dest.writeString(scoresheetcode);
        dest.writeString(scoretype);
        dest.writeString(learnid);
        dest.writeString(studentname);
        dest.writeString(subject);
    }
}
