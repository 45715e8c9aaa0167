package com.ixnelin.moment.entity;

/**
 * A reply whose data is one text.
 */
public class StringData extends BaseResData {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
