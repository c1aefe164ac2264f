/*
 * Mutable data holder for one scoring entry: its link to a parent entry, display text, scoring
 * rules and the score given, plus when it was scored. Fields are only reached through accessors;
 * mainItemID, sort and subAttachments have a setter and no getter.
 */
package com.example.misrobot.futuredoctor.Bean;

import java.util.ArrayList;

/**
 * 评分表子项（评分项），level 为 2
 */
public class SubItemBean {
    private String id;
    private String mainItemID;
    private Integer level;
    private int sort;
    private String content;
    private String rightOperation;
    /**
     * The Boolean and Float fields are boxed and stay null until set, so unboxing a getter result
     * such as getDeducting() or getTotalScore() into a primitive throws NullPointerException.
     */
    private Boolean deducting;
    private Boolean isInput;
    private Float totalScore;
    private Float unitScore;
    private Float operationScore;
    /**
     * Primitive, so an entry never marked reads as false rather than null.
     */
    private boolean isScored;
    /**
     * Stays 0 until setScoreTime is called; the time base is whatever the caller passes.
     */
    private long scoreTime;
    /**
     * Wildcard type: any list can be stored, but its elements are only known as Object.
     */
    private ArrayList<?> subAttachments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMainItemID(String mainItemID) {
        this.mainItemID = mainItemID;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRightOperation() {
        return rightOperation;
    }

    public void setRightOperation(String rightOperation) {
        this.rightOperation = rightOperation;
    }

    public Boolean getDeducting() {
        return deducting;
    }

    public void setDeducting(Boolean deducting) {
        this.deducting = deducting;
    }

    public Boolean getIsInput() {
        return isInput;
    }

    public void setIsInput(Boolean isInput) {
        this.isInput = isInput;
    }

    public Float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Float totalScore) {
        this.totalScore = totalScore;
    }

    public Float getUnitScore() {
        return unitScore;
    }

    public void setUnitScore(Float unitScore) {
        this.unitScore = unitScore;
    }

    public Float getOperationScore() {
        return operationScore;
    }

    public void setOperationScore(Float operationScore) {
        this.operationScore = operationScore;
    }

    public boolean getIsScored() {
        return isScored;
    }

    public void setIsScored(boolean isScored) {
        this.isScored = isScored;
    }

    public long getScoreTime() {
        return scoreTime;
    }

    public void setScoreTime(long scoreTime) {
        this.scoreTime = scoreTime;
    }

    public void setSubAttachments(ArrayList<?> subAttachments) {
        this.subAttachments = subAttachments;
    }
}
