package com.ixnelin.moment.entity.live;

/**
 * One day of the live schedule (date_list of get_match_lists): date and its match count.
 */
public class LiveTimeData {

    private String date;
    private String day;
    private int num;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
