/*
 * Holds one labelled comparison: a name, a double value for each of home and away, and two name
 * strings per side, one plain and one with a Lose suffix. Values are stored and returned
 * unchanged, with no check that they relate to each other, so either side may hold any double,
 * including NaN.
 */
package com.ixnelin.moment.entity;

public class GamePkBean {
    /**
     * The plain and Lose name strings for a side are independent; neither is derived from the
     * other or from the side's value.
     */
    private String awayStandbyName;
    private String awayStandbyNameLose;
    /**
     * homeValue and awayValue are doubles that default to 0.0 when unset, so an unset side cannot
     * be told apart from a real zero.
     */
    private double awayValue;
    private String homeStandbyName;
    private String homeStandbyNameLose;
    private double homeValue;
    private String name;

    public String getAwayStandbyName() {
        return this.awayStandbyName;
    }

    public String getAwayStandbyNameLose() {
        return this.awayStandbyNameLose;
    }

    public double getAwayValue() {
        return this.awayValue;
    }

    public String getHomeStandbyName() {
        return this.homeStandbyName;
    }

    public String getHomeStandbyNameLose() {
        return this.homeStandbyNameLose;
    }

    public double getHomeValue() {
        return this.homeValue;
    }

    public String getName() {
        return this.name;
    }

    public void setAwayStandbyName(String awayStandbyName) {
        this.awayStandbyName = awayStandbyName;
    }

    public void setAwayStandbyNameLose(String awayStandbyNameLose) {
        this.awayStandbyNameLose = awayStandbyNameLose;
    }

    public void setAwayValue(double awayValue) {
        this.awayValue = awayValue;
    }

    public void setHomeStandbyName(String homeStandbyName) {
        this.homeStandbyName = homeStandbyName;
    }

    public void setHomeStandbyNameLose(String homeStandbyNameLose) {
        this.homeStandbyNameLose = homeStandbyNameLose;
    }

    public void setHomeValue(double homeValue) {
        this.homeValue = homeValue;
    }

    public void setName(String name) {
        this.name = name;
    }
}
