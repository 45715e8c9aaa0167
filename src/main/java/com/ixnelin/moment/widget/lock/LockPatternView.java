/*
 * Turns a one-finger drag across a 3 x 3 grid into an ordered list of dots and draws it. Touch
 * events go through hitCell into addCell, which keeps the pattern list and the selected flags in
 * step; onDraw reads both, plus displayMode and the last touch point. After judging a pattern,
 * callers set its colour with setPattern and clear it with clearPattern or clearPatternDelayed,
 * which share one posted runnable, so only the latest delay stands.
 */
package com.ixnelin.moment.widget.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3 x 3 gesture lock. A finger down starts a pattern (onPatternStart), each dot the finger passes
 * joins it once, and lifting the finger hands the dots in order to onPatternDetected. The screen
 * then shows the pattern as DEFAULT or ERROR and clears it, at once or after a delay.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        DEFAULT, ERROR
    }

    /** One dot of the grid; index = row * 3 + column, 0..8. */
    public static final class Cell {
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getIndex() {
            return row * 3 + column;
        }

        /**
         * The nine cells are built once here, and Cell.of hands out these instances, so each call
         * for a dot returns the same object; an index outside 0..8 throws.
         */
        private static final Cell[] CELLS = new Cell[9];

        static {
            for (int i = 0; i < 9; i++) {
                CELLS[i] = new Cell(i / 3, i % 3);
            }
        }

        public static Cell of(int index) {
            return CELLS[index];
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Dots in the order they joined; selected below holds the same set by index for quick
     * duplicate checks.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[] selected = new boolean[9];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One shared instance, so removeCallbacks can cancel a clear posted earlier.
     */
    private final Runnable clearRunnable = this::clearPattern;
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    /**
     * True from a finger down until the up or cancel; moves outside a stroke are ignored.
     */
    private boolean drawing;
    private float touchX, touchY;

    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_DEFAULT = 0xFF3364E5;
    private static final int COLOR_ERROR = 0xFFFF433B;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** Shows the current pattern in the given mode. */
    public void setPattern(DisplayMode mode) {
        // Only the colours change; the dots stay as they are.
        displayMode = mode;
        invalidate();
    }

    public List<Cell> getPattern() {
        // A copy, so callers cannot change the view's list.
        return new ArrayList<>(pattern);
    }

    /** Clears what is drawn; a stroke in progress goes on. */
    public void clearPattern() {
        removeCallbacks(clearRunnable);
        pattern.clear();
        for (int i = 0; i < 9; i++) {
            selected[i] = false;
        }
        // A cleared view also drops back to the default colours.
        displayMode = DisplayMode.DEFAULT;
        invalidate();
    }

    public void clearPatternDelayed(long delayMillis) {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    public void cancelClearPattern() {
        removeCallbacks(clearRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is a square of the smaller side; if one side measures 0, the larger side is
        // used so the grid still gets room.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // Uses the width only, which equals the height because onMeasure makes the view square.
        return getWidth() / 3f;
    }

    private float centerX(int column) {
        return cellSize() * column + cellSize() / 2f;
    }

    private float centerY(int row) {
        return cellSize() * row + cellSize() / 2f;
    }

    /** The dot under (x, y), within a third of a cell from its centre, or null. */
    private Cell hitCell(float x, float y) {
        float size = cellSize();
        if (size <= 0) {
            return null;
        }
        int column = (int) (x / size);
        int row = (int) (y / size);
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // Example: at width 300 a cell is 100, so a touch at (150, 160) is 10 from the centre of
        // cell 4 and hits it, while (190, 150) is 40 away, past the 33.3 radius, and hits nothing.
        float radius = size / 3f;
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row * 3 + column) : null;
    }

    private void addCell(Cell cell) {
        if (cell != null && !selected[cell.getIndex()]) {
            if (!pattern.isEmpty()) {
                // A dot lying half way between the last dot and this one joins too.
                Cell last = pattern.get(pattern.size() - 1);
                // Example: from (0, 0) to (0, 2), dr is 0 and dc is 2, so the middle is (0, 1),
                // index 1; a step where either difference is 1, such as (0, 0) to (1, 2), has no
                // dot between and skips this.
                int dr = cell.getRow() - last.getRow();
                int dc = cell.getColumn() - last.getColumn();
                if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
                    Cell middle = Cell.of((last.getRow() + dr / 2) * 3 + last.getColumn() + dc / 2);
                    // A middle dot already in the pattern is not added twice.
                    if (!selected[middle.getIndex()]) {
                        selected[middle.getIndex()] = true;
                        pattern.add(middle);
                    }
                }
            }
            selected[cell.getIndex()] = true;
            pattern.add(cell);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting a stroke wipes the last pattern, its error colour and any pending
                // delayed clear.
                clearPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                // The dot under the first touch joins at once; a miss adds nothing.
                addCell(hitCell(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addCell(hitCell(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    if (!pattern.isEmpty() && listener != null) {
                        // Listeners get a copy, which outlives a later clearPattern; a stroke that
                        // hit no dot reports nothing.
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without a callback.
                drawing = false;
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        int active = displayMode == DisplayMode.ERROR ? COLOR_ERROR : COLOR_DEFAULT;
        if (!pattern.isEmpty()) {
            linePaint.setColor(active);
            // At width 300 the line is 100 / 24, about 4.2 px; selected dots have a radius of
            // about 16.7 and the others 12.5.
            linePaint.setStrokeWidth(size / 24f);
            Path path = new Path();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
                } else {
                    path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
                }
            }
            // While the finger is down, the line runs on from the last dot to the finger.
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            dotPaint.setColor(selected[i] ? active : COLOR_NORMAL);
            canvas.drawCircle(centerX(i % 3), centerY(i / 3), size / (selected[i] ? 6f : 8f), dotPaint);
        }
    }
}
