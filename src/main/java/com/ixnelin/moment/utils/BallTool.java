/*
 * Converts numeric match data for football and basketball into display text: status labels for
 * both sports, a push-state suffix and a running match minute. Each method is a stand-alone lookup
 * or calculation, and the lookups return an empty string for codes without a case.
 */
package com.ixnelin.moment.utils;

public class BallTool {
    public static String setPushState(int pushState) {
        String blank = "";
        // Codes 2 and 50 share the half-time label; any unlisted code returns the empty string.
        switch (pushState) {
            case 1:
                blank = "(上半场开始)";
                break;
            case 2:
            case 50:
                blank = "(中场)";
                break;
            case 3:
                blank = "(下半场开始)";
                break;
            case -1:
                blank = "(完场)";
                break;
        }
        return blank;
    }

    public static String setFootballStartTime(int matchState, long startTime) {
        // startTime is in epoch seconds; the result is elapsed whole minutes plus one, so 600 s
        // elapsed gives 10 + 1 = 11, shown as "11'".
        long minute = ((System.currentTimeMillis() / 1000) - startTime) / 60;
        minute = minute + 1;
        String rightTime = minute + "'";
        // A start time in the future can make minute 0 or less, for example 90 s ahead gives -1 +
        // 1 = 0, and then "1" is returned without the apostrophe.
        if (minute < 1) {
            return "1";
        }
        // State 1 caps the display at "45+'" once past minute 45.
        if (matchState == 1) {
            rightTime = minute > 45 ? "45+'" : minute + "'";
        }
        // State 3 counts on from 45: 50 minutes elapsed gives 51 + 45 = 96, shown as "90+'". Other
        // states keep the uncapped minute.
        if (matchState == 3) {
            minute = minute + 45;
            rightTime = minute > 90 ? "90+'" : minute + "'";
        }
        return rightTime;
    }


    public static String isFootBallState(int match_state) {
        String state = "";
        // Codes such as 1 and 3 have no case here and return the empty string.
        switch (match_state) {
            case -14:
                state = "推迟";
                break;
            case -10:
                state = "取消";
                break;
            case -13:
                state = "中断";
                break;
            case -12:
                state = "腰斩";
                break;
            case -11:
                state = "待定";
                break;
            case -1:
                state = "完赛";
                break;
            case 0:
                state = "未";
                break;
            case 2:
                state = "中场";
                break;
            case 4:
                state = "加时";
                break;
            case 5:
                state = "点球";
                break;
        }
        return state;
    }

    public static String isBasketBallState(int match_state) {
        String state = "";
        // Codes 1 to 4 give period labels and 5 to 7 all give the overtime label, each padded with
        // two trailing spaces; 50 gives the half-time label.
        switch (match_state) {
            case -5:
                state = "推迟";
                break;
            case -4:
                state = "取消";
                break;
            case -3:
                state = "断";
                break;
            case -2:
                state = "待";
                break;
            case -1:
                state = "完赛";
                break;
            case 0:
                state = "未";
                break;
            case 1:
                state = "1st  ";
                break;
            case 2:
                state = "2nd  ";
                break;
            case 3:
                state = "3rd  ";
                break;
            case 4:
                state = "4th  ";
                break;
            case 5:
            case 6:
            case 7:
                state = "OT  ";
                break;
            case 50:
                state = "中场";
                break;
        }
        return state;
    }
}
