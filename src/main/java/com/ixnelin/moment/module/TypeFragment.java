/*
 * Eight fragment types; getAllTypes returns an array of them in declaration order, from Home to
 * LeagueData.
 */
package com.ixnelin.moment.module;

public enum TypeFragment {
    Home,
    Recent,
    Chat,
    Live,
    User,
    Match,
    Viewer,
    LeagueData;

    private TypeFragment() {
    }

    public static final TypeFragment[] getAllTypes() {
        return values();
    }
}
