/*
 * Carries a score query reply: the command, an error code and description, the total score, and a
 * list of per-item entries of type T. The nested ScoreBean is one such entry, with the item
 * number, score and time. Every value, totals included, is stored as a string, and no conversion
 * or arithmetic happens here.
 */
package com.example.misrobot.futuredoctor.Response;

import java.util.ArrayList;

public class QueryScoreResponse<T> {
    private String command;     //操作指令
    private String errcode;     //错误代码
    private String errdesc;     //错误描述
    private String totalscore;  //总成绩
    /**
     * The list is read and written only through getQueryresult and setQueryresult, whose names
     * differ from this field's.
     */
    private ArrayList<T> scoreitems;

    private String anotherscore;
    private String maxdifference;

    public String getCommand() {
        return command;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrdesc() {
        return errdesc;
    }

    public String getTotalscore() {
        return totalscore;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this response.
     */
    public ArrayList<T> getQueryresult() {
        return scoreitems;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrdesc(String errdesc) {
        this.errdesc = errdesc;
    }

    public void setTotalscore(String totalscore) {
        this.totalscore = totalscore;
    }

    public void setQueryresult(ArrayList<T> queryresult) {
        this.scoreitems = queryresult;
    }

    public String getAnotherscore() {
        return anotherscore;
    }

    public void setAnotherscore(String anotherscore) {
        this.anotherscore = anotherscore;
    }

    public String getMaxdifference() {
        return maxdifference;
    }

    public void setMaxdifference(String maxdifference) {
        this.maxdifference = maxdifference;
    }

    /**
     * Immutable only by convention; the setters replace values freely. The three-argument
     * constructor is the only way to create one.
     */
    public static class ScoreBean {
        private String itemno;
        private String score;
        private String scoretime;

        /**
         * Takes the three values in the order item number, score, time; none are checked or
         * parsed.
         */
        public ScoreBean(String itemno, String score, String scoretime) {
            this.itemno = itemno;
            this.score = score;
            this.scoretime = scoretime;
        }

        public String getItemno() {
            return itemno;
        }

        public String getScore() {
            return score;
        }

        public String getScoretime() {
            return scoretime;
        }

        public void setItemno(String itemno) {
            this.itemno = itemno;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setScoretime(String scoretime) {
            this.scoretime = scoretime;
        }
    }
}
