/*
 * Reply wrapper pairing a command name, error code and description with a list of T, where
 * IpConfBean is the per-site element whose string fields carry the values named in the type
 * comment. The wrapper does no validation: every field is returned exactly as stored, and any
 * field never set reads as null.
 */
package com.example.misrobot.futuredoctor.Response;

import java.util.List;

/**
 * Reply of commparaconf/querycommparaconflist: the sites. paramvalue is a site's name, param1
 * and param2 its server address and port, param3 its Wi-Fi name, param5 its push alias prefix,
 * param8 its upload address and param10 its registration page.
 */
public class IpConfResponse<T> {
    String command;
    String errcode;
    String errdesc;
    /**
     * Null until filled, so callers check it before iterating; an empty list means no entries.
     */
    List<T> commparaconflist;

    public String getCommand() {
        return command;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrdesc() {
        return errdesc;
    }

    public List<T> getCommparaconflist() {
        return commparaconflist;
    }

    /**
     * Each field has both a getter and a setter, so an entry can be built in code as well as read.
     * All fields are strings, so a port held in param2 must be parsed by the caller before use as
     * a number.
     */
    public static class IpConfBean {
        String paramcode;
        String paramvalue;
        String param1;
        String param2;
        String param3;
        String param5;
        String param8;
        String param10;

        /**
         * Accessors do no conversion or checks; null comes back for any field never set.
         */
        public String getParamcode() {
            return paramcode;
        }

        public void setParamcode(String paramcode) {
            this.paramcode = paramcode;
        }

        public String getParamvalue() {
            return paramvalue;
        }

        public void setParamvalue(String paramvalue) {
            this.paramvalue = paramvalue;
        }

        public String getParam1() {
            return param1;
        }

        public void setParam1(String param1) {
            this.param1 = param1;
        }

        public String getParam2() {
            return param2;
        }

        public void setParam2(String param2) {
            this.param2 = param2;
        }

        public String getParam3() {
            return param3;
        }

        public void setParam3(String param3) {
            this.param3 = param3;
        }

        public String getParam5() {
            return param5;
        }

        public void setParam5(String param5) {
            this.param5 = param5;
        }

        public String getParam8() {
            return param8;
        }

        public void setParam8(String param8) {
            this.param8 = param8;
        }

        public String getParam10() {
            return param10;
        }

        public void setParam10(String param10) {
            this.param10 = param10;
        }
    }
}
