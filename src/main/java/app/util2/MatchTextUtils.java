/*
 * Maps integer match codes to short display labels. The two methods use separate code tables, so
 * one number can differ between them: 2 gives "2nd  " from getPeriodLabel but "中场" from
 * getStatusLabel, and 50 has a label only in the first.
 */
package app.util2;

public class MatchTextUtils {
    /**
     * 0：未；1：1st；2：2nd；3：3rd；4：4th；5：ot（5:第一个加时赛；6：第二个加时；7：第三个加时）
     * ； -1：完场；-2：待定；-3：断；-4：取消；-5：推赛；50：中场
     */
    public static String getPeriodLabel(int amTips) {
        String period = "";
        // Numbered periods and OT end with two spaces; codes 5, 6 and 7 all give "OT  ", and any
        // unlisted code, such as 8, returns the empty string.
        switch (amTips) {
            case 0:
                period = "未";
                break;
            case 1:
                period = "1st  ";
                break;
            case 2:
                period = "2nd  ";
                break;
            case 3:
                period = "3rd  ";
                break;
            case 4:
                period = "4th  ";
                break;
            case 5:
            case 6:
            case 7:
                period = "OT  ";
                break;
            case -1:
                period = "完场";
                break;
            case -3:
                period = "断";
                break;
            case -5:
                period = "推迟";
                break;
            case 50:
                period = "中场";
                break;
            case -2:
                period = "待";
                break;
            case -4:
                period = "取消";
                break;
        }
        return period;
    }

    /** Short label for a match status code; unknown codes give an empty string. */
    public static String getStatusLabel(int amTips) {
        String label = "";
        // Only the listed codes have labels, so 1 and 3, for instance, fall through to the empty
        // string.
        switch (amTips) {
            case 0:
                label = "未";
                break;
            case 2:
                label = "中场";
                break;
            case 4:
                label = "加时";
                break;
            case 5:
                label = "点球";
                break;
            case -1:
                label = "完场";
                break;
            case -14:
                label = "推迟";
                break;
            case -13:
                label = "中断";
                break;
            case -12:
                label = "腰斩";
                break;
            case -11:
                label = "待定";
                break;
            case -10:
                label = "取消";
                break;
        }
        return label;
    }
}
