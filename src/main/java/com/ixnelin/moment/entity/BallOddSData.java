/*
 * Plain data holder for one odds row, filled through setters with nothing derived inside the
 * class. The six odds values a to f are kept as text, so any comparison between an opening and a
 * current value needs the caller to parse them first. The three change-status ints are stored, not
 * computed here.
 */
package com.ixnelin.moment.entity;

/**
 * One company's odds row: a/b/c the opening values, d/e/f the current ones; changeStatusD/E/F
 * mark a rise (1) or fall (-1) of d/e/f as the screens compute it.
 */
public class BallOddSData {

    private long company_id;
    private String company_name;
    private String name;
    private int type;
    /**
     * Odds are Strings rather than numbers, so they keep the exact text given and may be null or
     * non-numeric.
     */
    private String a;
    private String b;
    private String c;
    private String d;
    private String e;
    private String f;
    /**
     * Kept as raw text; this class does no date parsing.
     */
    private String change_time;
    /**
     * Starts at 0, which is neither the rise value (1) nor the fall value (-1), so 0 reads as no
     * recorded change. For example, a move of d from "1.85" to "1.90" is a rise and is stored as
     * 1.
     */
    private int changeStatusD;
    /**
     * Same scale as changeStatusD, applied to e.
     */
    private int changeStatusE;
    /**
     * Same scale as changeStatusD, applied to f.
     */
    private int changeStatusF;

    public long getCompany_id() {
        return company_id;
    }

    public void setCompany_id(long company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getChange_time() {
        return change_time;
    }

    public void setChange_time(String change_time) {
        this.change_time = change_time;
    }

    public int getChangeStatusD() {
        return changeStatusD;
    }

    public void setChangeStatusD(int changeStatusD) {
        this.changeStatusD = changeStatusD;
    }

    public int getChangeStatusE() {
        return changeStatusE;
    }

    public void setChangeStatusE(int changeStatusE) {
        this.changeStatusE = changeStatusE;
    }

    public int getChangeStatusF() {
        return changeStatusF;
    }

    public void setChangeStatusF(int changeStatusF) {
        this.changeStatusF = changeStatusF;
    }
}
