/*
 * Describes one season: a season name, int cate and is_current values, and an optional list of
 * GroupData. getCurrentGroupPosition turns the groups' is_current markers into a list index and
 * falls back to 0.
 */
package com.ixnelin.moment.entity.league;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LeagueSeasonData {
    private int cate;
    @Nullable
    private List<GroupData> group;
    @NotNull
    private String season = "";
    private int is_current;

    public final int getCate() {
        return this.cate;
    }

    // Index of the first group marked as current, or 0 if none is.
    public final int getCurrentGroupPosition() {
        // Example: markers [0, 1, 1] give 1, because the first match wins; [0, 0] and an empty
        // list both give 0, the same result as when index 0 itself is current. Only the value 1
        // counts, so a marker of 2 is treated as not current.
        List<GroupData> list = this.group;
        int i = 0;
        if (list == null) {
            return 0;
        }
        int size = list.size();
        while (i < size) {
            // next is computed before the check but used only to advance the loop; returning
            // inside the loop skips it.
            int next = i + 1;
            if (list.get(i).is_current() == 1) {
                return i;
            }
            i = next;
        }
        return 0;
    }

    @Nullable
    public final List<GroupData> getGroup() {
        return this.group;
    }

    @NotNull
    public final String getSeason() {
        return this.season;
    }

    public final int is_current() {
        return this.is_current;
    }

    public final void setCate(int cate) {
        this.cate = cate;
    }

    public final void setGroup(@Nullable List<GroupData> group) {
        this.group = group;
    }

    public final void setSeason(@NotNull String season) {
        this.season = season;
    }

    public final void set_current(int is_current) {
        this.is_current = is_current;
    }
}
