/*
 * Describes one group entry within a league season: a display name, two round identifiers and an
 * int current-marker. LeagueSeasonData.getCurrentGroupPosition scans a list of these and picks the
 * first one whose is_current() equals 1.
 */
package com.ixnelin.moment.entity.league;

import org.jetbrains.annotations.NotNull;

public final class GroupData {
    @NotNull
    private String current_round = "";
    @NotNull
    private String name_chs = "";
    @NotNull
    private String round_id = "";
    /**
     * Compared against 1 by LeagueSeasonData; any other value, including the default 0, counts as
     * not current there.
     */
    private int is_current;

    @NotNull
    public final String getCurrent_round() {
        return this.current_round;
    }

    @NotNull
    public final String getName_chs() {
        return this.name_chs;
    }

    @NotNull
    public final String getRound_id() {
        return this.round_id;
    }

    public final int is_current() {
        return this.is_current;
    }

    public final void setCurrent_round(@NotNull String current_round) {
        this.current_round = current_round;
    }

    public final void setName_chs(@NotNull String name_chs) {
        this.name_chs = name_chs;
    }

    public final void setRound_id(@NotNull String round_id) {
        this.round_id = round_id;
    }

    public final void set_current(int is_current) {
        this.is_current = is_current;
    }
}
