package com.ixnelin.moment.entity;

/**
 * One face of the emoji panel: name is the code typed into the text, suffix the asset file that
 * shows it.
 */
public class EmojiData {

    private String name;
    private String suffix;

    public EmojiData(String name, String suffix) {
        this.name = name;
        this.suffix = suffix;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }
}
