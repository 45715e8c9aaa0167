/*
 * Represents one row of the league selection list. A row is either a letter header made by the
 * two-argument constructor, which passes its arguments to DirectionBean, or a league entry created
 * with the no-argument constructor, which LeagueScoreData obtains through JSON.parseArray.
 * isCheckBox holds a per-row checked flag that changes only through setCheckBox.
 */
package com.ixnelin.moment.entity.score;

import com.ixnelin.moment.core.adapter.DirectionBean;

public class SelectionBase extends DirectionBean {

    private String big_short;
    private String en_short;
    private String gb_short;
    private String sort;
    private int is_hot;
    private int level;
    private long league_id;
    private int league_status;
    private int num;
    private int type;
    private int weight;
    /**
     * Exposed as isCheckBox() and setCheckBox(boolean), so under JavaBeans naming the property is
     * checkBox; it starts false.
     */
    private boolean isCheckBox;//是否选中

    /**
     * No-argument constructor for league entry rows; every field keeps its default until a setter
     * runs.
     */
    public  SelectionBase() {

    }
    /**
     * Header rows set only what DirectionBean receives; all league fields stay null, 0 or false.
     */
    public SelectionBase(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public String getBig_short() {
        return big_short;
    }

    public String getEn_short() {
        return en_short;
    }

    public String getGb_short() {
        return gb_short;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public int getLevel() {
        return level;
    }

    public long getLeague_id() {
        return league_id;
    }

    public int getLeague_status() {
        return league_status;
    }

    public int getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public String getSort() {
        return sort;
    }

    public boolean isCheckBox() {
        return isCheckBox;
    }

    public void setBig_short(String big_short) {
        this.big_short = big_short;
    }

    public void setCheckBox(boolean checkBox) {
        isCheckBox = checkBox;
    }

    public void setEn_short(String en_short) {
        this.en_short = en_short;
    }

    public void setGb_short(String gb_short) {
        this.gb_short = gb_short;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLeague_id(long league_id) {
        this.league_id = league_id;
    }

    public void setLeague_status(int league_status) {
        this.league_status = league_status;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

}
