package com.ixnelin.moment.emoji;

/**
 * Events of the emoji panel (EmojiLayout relays those of its pages): the delete key pressed or
 * released, an emoji face picked (its code and asset path), and an image emoji picked (its url
 * and the size remark that goes with the message).
 */
public interface EmojiListener {

    void onTouchStateChanged(boolean pressed);

    void onEmojiSelected(String name, String assetPath);

    void onEmojiResult(String imageUrl, String remark);
}
