/*
 * Reply wrapper with the command name, an error code and description, and a list of entries whose
 * type T the caller picks, ConfBean being the key and value shape.
 */
package com.example.misrobot.futuredoctor.Response;

import java.util.ArrayList;

/**
 * Reply of conf/queryconflist: configuration entries as key and value.
 */
public class ConfResponse<T> {
    String command;
    String errcode;
    String errdesc;
    /**
     * Null until filled, so callers check it before iterating.
     */
    ArrayList<T> conflist;

    public String getCommand() {
        return command;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrdesc() {
        return errdesc;
    }

    public ArrayList<T> getConflist() {
        return conflist;
    }

    /**
     * Only value has a getter; key is reachable only inside this package.
     */
    public static class ConfBean {
        String key;
        String value;

        public String getValue() {
            return value;
        }
    }
}
