package app.moment.core.util.barrage;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * One line of the live barrage: it enters at the right edge at a random height and speed and
 * moves left one step per frame. step() reports true once the text has left the screen (or the
 * slot is empty), so the view can hand the slot the next text.
 */
public class BarrageItem {
    private final int viewWidth;
    private final int viewHeight;
    private final Random random;
    private final float charWidth;
    private String title;
    private float x;
    private float y;
    private float speed;
    private float textWidth;

    public BarrageItem(String title, int viewWidth, int viewHeight, Random random, float charWidth) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.random = random;
        this.charWidth = charWidth;
        setTitle(title);
    }

    public String getTitle() {
        return title;
    }

    /** Takes a new text and starts it again from the right edge. */
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        textWidth = this.title.length() * charWidth;
        x = viewWidth + random.nextInt(Math.max(1, viewWidth / 2));
        float lineHeight = Math.max(charWidth, 1f) * 1.5f;
        y = lineHeight + random.nextInt(Math.max(1, (int) (viewHeight - 2 * lineHeight)));
        speed = 2 + random.nextInt(4);
    }

    public void draw(Canvas canvas, Paint paint) {
        if (title.isEmpty()) return;
        textWidth = paint.measureText(title);
        canvas.drawText(title, x, y, paint);
    }

    public boolean step() {
        if (title.isEmpty()) return true;
        x -= speed;
        if (x + textWidth < 0) {
            setTitle("");
            return true;
        }
        return false;
    }
}
