package com.ixnelin.moment.entity;

/**
 * The response envelope every API answer shares: code (200 = OK) and msg. Subclasses add data.
 */
public class BaseResData {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
