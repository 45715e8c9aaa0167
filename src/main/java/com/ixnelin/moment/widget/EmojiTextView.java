/*
 * A text view that replaces bracketed tokens with inline 20dp images and keeps a long press from
 * also acting as a tap. setEmojiText scans the text with emojiPattern and maps each known token to
 * an asset path through EmojiFaces.staticFaceInfo. It decodes that asset once into a drawable
 * shared through EmojiFaces.stakeDraw. onTouchEvent feeds every event to a gesture detector, whose
 * long-press callback sets the flag that the touch handling reads and resets.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import app.util2.Utils;
import app.util2.span.CenteredImageSpan;
import app.shared.core.util.emoji.EmojiFaces;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EmojiTextView extends AppCompatTextView {

    public static final Companion companion = new Companion(null);

    /**
     * Matches the shortest bracket pair with no bracket inside. In "a[x[smile]b" the only match is
     * "[smile]", because the inner "[" ends the first candidate.
     */
    public static final Pattern emojiPattern = Pattern.compile("\\[[^\\[\\]]*?\\]");

    public final GestureDetector gestureDetector;

    public boolean longPressed;

    public EmojiTextView(Context context) {
        this(context, null, 0, 6, null);
    }

    public EmojiTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public EmojiTextView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public EmojiTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        new LinkedHashMap<>();
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
            }
        };
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    public final void setEmojiText(CharSequence charSequence) {
        setEmojiText(charSequence, null);
    }

    /**
     * integer caps how many tokens become images, and null means no cap. Tokens missing from
     * staticFaceInfo stay as text and do not count toward the cap; once the cap is reached, the
     * remaining tokens also stay as text.
     */
    public final void setEmojiText(CharSequence charSequence, Integer integer) {
        try {
            // Clears the view first, so a null argument ends with empty text rather than the
            // previous content.
            setText("");
            if (charSequence != null) {
                SpannableString spannableString = new SpannableString(charSequence);
                Matcher matcher = emojiPattern.matcher(charSequence);
                int size = 0;
                while (true) {
                    if (matcher.find()) {
                        String group = matcher.group();
                        if (integer != null) {
                            // The cap is checked before replacing, so at most integer images
                            // are drawn; for example, integer 2 gives two.
                            if (size >= integer) {
                                break;
                            }
                        }
                        if (EmojiFaces.staticFaceInfo.containsKey(group)) {
                            String dir = EmojiFaces.staticFaceInfo.get(group);
                            // Drawables are cached by asset path, so each asset file is opened and
                            // decoded only on first use; later tokens, in this view or others,
                            // reuse the same object.
                            BitmapDrawable mapDraw = EmojiFaces.stakeDraw.get(dir);
                            if (mapDraw == null) {
                                Resources resources = getContext().getResources();
                                AssetManager asset = getContext().getAssets();
                                try (InputStream stream = asset.open(dir)) {
                                    mapDraw = new BitmapDrawable(resources, stream);
                                }
                                EmojiFaces.stakeDraw.put(dir, mapDraw);
                            }
                            int width = (int) Utils.Companion.dpToPx(getContext(), 20.0f);
                            int height = (int) Utils.Companion.dpToPx(getContext(), 20.0f);
                            int left = 0;
                            // The cached drawable is shared, so its bounds are set again on every
                            // use; because every use sets 20dp square, the size stays consistent.
                            mapDraw.setBounds(left, 0, width + left, height);
                            spannableString.setSpan(new CenteredImageSpan(mapDraw), matcher.start(), matcher.end(), 33);
                            size++;
                        }
                    } else {
                        break;
                    }
                }
                setText(spannableString);
                charSequence = spannableString;
            }
            if (charSequence == null) {
                setText("");
            }
        } catch (Throwable th) {
            // Any failure, including an IOException from opening the asset, leaves unchecked
            // through sneakyThrow, so callers see the original exception type.
            throw sneakyThrow(th);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The detector sees each event first, so longPressed is already set when the release is
        // checked.
        gestureDetector.onTouchEvent(motionEvent);
        if (motionEvent != null && motionEvent.getAction() == 1) {
            // swallow the release that ends a long press
            if (longPressed) {
                return true;
            }
        } else if (motionEvent != null && motionEvent.getAction() == 0) {
            // Resetting the flag on each new press lets a later ordinary tap reach super and click
            // again.
            longPressed = false;
        }
        return super.onTouchEvent(motionEvent);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the same static pattern, so other code can match tokens exactly as this view
         * does.
         */
        public final Pattern getPattern() {
            return EmojiTextView.emojiPattern;
        }

    }
}
