/*
 * Maps a league-selection response whose data holds hot leagues and a letter-keyed JSON object of
 * leagues. When setList receives that object, it keeps the object as is and also flattens it into
 * leagueList. It walks the letters A to Z in fixed order and, for each letter present, adds a
 * header SelectionBase followed by that letter's entries parsed by fastjson. leagueList is the
 * shared state: it starts empty, setList only appends to it and setLeagueList replaces it, so the
 * order of those calls decides what the list ends up holding.
 */
package com.ixnelin.moment.entity.score;

import com.alibaba.fastjson.JSONObject;
import com.ixnelin.moment.entity.BaseResData;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class LeagueScoreData extends BaseResData {

    /**
     * Response payload; null until setData is called.
     */
    private LeagueEntity data;

    public LeagueEntity getData() {
        return data;
    }

    public void setData(LeagueEntity data) {
        this.data = data;
    }

    /**
     * Static nested, so it is built without any LeagueScoreData instance and holds no reference to
     * one.
     */
    public static class LeagueEntity {
        /**
         * hot is filled only by setHot; setList never touches it, so this class does not copy hot
         * leagues into leagueList.
         */
        private List<SelectionBase> hot;//热门
        private JSONObject list; //联赛
        /**
         * Starts as an empty ArrayList so setList can append without a null check; setList never
         * clears it.
         */
        private List<SelectionBase> leagueList = new ArrayList<>();

        public List<SelectionBase> getHot() {
            return hot;
        }

        /**
         * Returns the live list, so a caller that adds or removes rows changes what later setList
         * calls append to.
         */
        public List<SelectionBase> getLeagueList() {
            return leagueList;
        }

        public JSONObject getList() {
            return list;
        }

        public void setHot(List<SelectionBase> hot) {
            this.hot = hot;
        }

        /**
         * Replaces the whole list, and a later setList call appends to the new list. Passing null
         * means a later non-null setList adds nothing, because its first add throws and the catch
         * below ends the walk.
         */
        public void setLeagueList(List<SelectionBase> leagueList) {
            this.leagueList = leagueList;
        }

        // 按首字母 A-Z 依次加入分组头和该组联赛
        public void setList(JSONObject list) {
            // The raw object is stored even when null, and getList returns it unchanged beside the
            // flattened leagueList. Calling setList twice with the same object appends every
            // header and entry a second time, since nothing removes earlier rows.
            this.list = list;
            // A null list leaves leagueList untouched.
            if (null != list) {
                // One try covers all 26 letters, so an exception at any letter stops the walk:
                // rows already added stay and later letters are skipped. Example: if the value
                // under "C" cannot be parsed, leagueList keeps the A and B groups plus the C
                // header with no C entries.
                try {
                    // Letters are checked in the fixed order A to Z, so the output order does not
                    // depend on the order of keys in the JSON. Example: {"B":[x],"A":[y,z]}
                    // becomes header A, y, z, header B, x. Only single uppercase letters are read;
                    // a key such as "a" or "#" is never added.
                    if (list.containsKey("A")) {
                        // The header row goes in first so it sits directly above its group.
                        leagueList.add(new SelectionBase(true, "A"));
                        // getString turns the group's JSON value into text, which parseArray
                        // converts into SelectionBase rows; an empty array leaves the header with
                        // no rows under it.
                        leagueList.addAll(JSON.parseArray(list.getString("A"), SelectionBase.class));
                    }

                    if (list.containsKey("B")) {
                        leagueList.add(new SelectionBase(true, "B"));
                        leagueList.addAll(JSON.parseArray(list.getString("B"), SelectionBase.class));
                    }

                    if (list.containsKey("C")) {
                        leagueList.add(new SelectionBase(true, "C"));
                        leagueList.addAll(JSON.parseArray(list.getString("C"), SelectionBase.class));
                    }

                    if (list.containsKey("D")) {
                        leagueList.add(new SelectionBase(true, "D"));
                        leagueList.addAll(JSON.parseArray(list.getString("D"), SelectionBase.class));
                    }

                    if (list.containsKey("E")) {
                        leagueList.add(new SelectionBase(true, "E"));
                        leagueList.addAll(JSON.parseArray(list.getString("E"), SelectionBase.class));
                    }

                    if (list.containsKey("F")) {
                        leagueList.add(new SelectionBase(true, "F"));
                        leagueList.addAll(JSON.parseArray(list.getString("F"), SelectionBase.class));
                    }

                    if (list.containsKey("G")) {
                        leagueList.add(new SelectionBase(true, "G"));
                        leagueList.addAll(JSON.parseArray(list.getString("G"), SelectionBase.class));
                    }

                    if (list.containsKey("H")) {
                        leagueList.add(new SelectionBase(true, "H"));
                        leagueList.addAll(JSON.parseArray(list.getString("H"), SelectionBase.class));
                    }

                    if (list.containsKey("I")) {
                        leagueList.add(new SelectionBase(true, "I"));
                        leagueList.addAll(JSON.parseArray(list.getString("I"), SelectionBase.class));
                    }

                    if (list.containsKey("J")) {
                        leagueList.add(new SelectionBase(true, "J"));
                        leagueList.addAll(JSON.parseArray(list.getString("J"), SelectionBase.class));
                    }

                    if (list.containsKey("K")) {
                        leagueList.add(new SelectionBase(true, "K"));
                        leagueList.addAll(JSON.parseArray(list.getString("K"), SelectionBase.class));
                    }

                    if (list.containsKey("L")) {
                        leagueList.add(new SelectionBase(true, "L"));
                        leagueList.addAll(JSON.parseArray(list.getString("L"), SelectionBase.class));
                    }

                    if (list.containsKey("M")) {
                        leagueList.add(new SelectionBase(true, "M"));
                        leagueList.addAll(JSON.parseArray(list.getString("M"), SelectionBase.class));
                    }

                    if (list.containsKey("N")) {
                        leagueList.add(new SelectionBase(true, "N"));
                        leagueList.addAll(JSON.parseArray(list.getString("N"), SelectionBase.class));
                    }

                    if (list.containsKey("O")) {
                        leagueList.add(new SelectionBase(true, "O"));
                        leagueList.addAll(JSON.parseArray(list.getString("O"), SelectionBase.class));
                    }

                    if (list.containsKey("P")) {
                        leagueList.add(new SelectionBase(true, "P"));
                        leagueList.addAll(JSON.parseArray(list.getString("P"), SelectionBase.class));
                    }

                    if (list.containsKey("Q")) {
                        leagueList.add(new SelectionBase(true, "Q"));
                        leagueList.addAll(JSON.parseArray(list.getString("Q"), SelectionBase.class));
                    }

                    if (list.containsKey("R")) {
                        leagueList.add(new SelectionBase(true, "R"));
                        leagueList.addAll(JSON.parseArray(list.getString("R"), SelectionBase.class));
                    }

                    if (list.containsKey("S")) {
                        leagueList.add(new SelectionBase(true, "S"));
                        leagueList.addAll(JSON.parseArray(list.getString("S"), SelectionBase.class));
                    }

                    if (list.containsKey("T")) {
                        leagueList.add(new SelectionBase(true, "T"));
                        leagueList.addAll(JSON.parseArray(list.getString("T"), SelectionBase.class));
                    }

                    if (list.containsKey("U")) {
                        leagueList.add(new SelectionBase(true, "U"));
                        leagueList.addAll(JSON.parseArray(list.getString("U"), SelectionBase.class));
                    }

                    if (list.containsKey("V")) {
                        leagueList.add(new SelectionBase(true, "V"));
                        leagueList.addAll(JSON.parseArray(list.getString("V"), SelectionBase.class));
                    }

                    if (list.containsKey("W")) {
                        leagueList.add(new SelectionBase(true, "W"));
                        leagueList.addAll(JSON.parseArray(list.getString("W"), SelectionBase.class));
                    }

                    if (list.containsKey("X")) {
                        leagueList.add(new SelectionBase(true, "X"));
                        leagueList.addAll(JSON.parseArray(list.getString("X"), SelectionBase.class));
                    }

                    if (list.containsKey("Y")) {
                        leagueList.add(new SelectionBase(true, "Y"));
                        leagueList.addAll(JSON.parseArray(list.getString("Y"), SelectionBase.class));
                    }

                    if (list.containsKey("Z")) {
                        leagueList.add(new SelectionBase(true, "Z"));
                        leagueList.addAll(JSON.parseArray(list.getString("Z"), SelectionBase.class));
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
