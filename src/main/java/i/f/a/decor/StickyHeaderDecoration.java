/*
 * Draws section headers over a RecyclerView and keeps the current section's header pinned at the
 * top; subclasses supply each adapter position's header text through getHeaderText. getItemOffsets
 * reserves headerHeight pixels above the first item of each group, meaning a position whose text
 * differs from the previous position's. onDrawOver paints into that gap, either as a rectangle
 * with text or as the bitmap of a view from headerProvider. Header views are cached by adapter
 * position in headerCache, which an adapter data observer empties on any change. onDrawOver also
 * records the bottom y of each drawn header and installs a touch listener whose GestureDetector
 * turns single taps into clickListener calls, so taps are matched against the last drawn frame.
 */
package i.f.a.decor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.Utils;

import java.util.HashMap;
import java.util.Map;

public abstract class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    
    /**
     * Field default only: the constructor replaces it with 36dp, and getItemOffsets replaces it
     * once with the measured provider view height when a provider is set.
     */
    public int headerHeight = 136;
    public int textSize;
    /**
     * Amount added to a header's vertical midpoint to get the text baseline that visually centers
     * the glyphs. It is fixed at construction, so later setTextSize calls do not update it.
     */
    public final float baseline;
    
    /**
     * Horizontal pixel inset of the header text from the left edge.
     */
    public int textOffset = 50;
    /**
     * Copied into the paints only in the constructor; use setTextColor and setBackgroundColor
     * afterwards, because assigning these fields alone leaves the paints unchanged.
     */
    public int textColor = 0xFF5D5D5D;
    public int backgroundColor = 0xFFFFFFFF;
    
    
    /**
     * When set, headers are drawn as bitmaps of the views it creates instead of the plain
     * rectangle with text.
     */
    public HeaderViewProvider headerProvider;
    
    public Paint textPaint;
    public Paint backgroundPaint;
    
    /**
     * Guards the one-time measurement of headerHeight from the provider's view for position 0.
     */
    public boolean headerMeasured = false;
    
    // adapter position of each visible header -> its bottom y, used for tap detection
    public SparseArray<Integer> headerPositions = new SparseArray<>();
    /**
     * Created lazily on the first onDrawOver, together with the parent's touch listener.
     */
    public GestureDetector gestureDetector;
    public HeaderClickListener clickListener;
    public RecyclerView recyclerView;
    /**
     * Header views keyed by adapter position; each supplies its drawing-cache bitmap, which is
     * reused across frames.
     */
    public Map<Integer, View> headerCache = new HashMap<>();
    
    /**
     * The adapter currently registered with cacheObserver, kept so that a replaced adapter can be
     * unregistered.
     */
    private RecyclerView.Adapter<?> observedAdapter;
    /**
     * Empties headerCache on every kind of adapter change, because views cached by position may
     * then belong to a different group.
     */
    private final RecyclerView.AdapterDataObserver cacheObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            headerCache.clear();
        }
        
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            headerCache.clear();
        }
        
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            headerCache.clear();
        }
        
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            headerCache.clear();
        }
        
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            headerCache.clear();
        }
    };
    
    public StickyHeaderDecoration(Context context) {
        new HashMap<>();
        
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        // 13dp converted to pixels for the current display.
        textSize = (int) Utils.Companion.dpToPx(context, 13);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // This works out to -(ascent + descent) / 2. Example: ascent -30, descent 8 gives 11, so
        // text drawn at midpoint + 11 spans midpoint - 19 to midpoint + 19.
        baseline = -fm.ascent + (fm.ascent + fm.descent) / 2 - fm.descent;
        headerHeight = (int) Utils.Companion.dpToPx(context, 36);
    }
    
    /**
     * Only single taps are handled; every other gesture callback returns false.
     */
    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        
        @Override
        public void onShowPress(MotionEvent e) {
            
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            
            // A tap hits a header when its y lies within headerHeight above that header's stored
            // bottom. Example: bottom 300 and height 108 match y from 192 to 300; the first match
            // reports its adapter position key.
            for (int i = 0; i < headerPositions.size(); i++) {
                int itemPosition = headerPositions.valueAt(i);
                float downY = e.getY();
                
                if (itemPosition - headerHeight <= downY && downY <= itemPosition) {
                    
                    if (clickListener != null) {
                        clickListener.onHeaderClick(headerPositions.keyAt(i));
                    }
                    
                    // Returns true even when no click listener is set.
                    return true;
                }
            }
            
            return false;
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
            
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        
        super.getItemOffsets(outRect, view, parent, state);
        
        if (recyclerView == null) {
            recyclerView = parent;
        }
        
        // Measures one provider view, for position 0, with unspecified size; that single height is
        // then used for every header.
        if (headerProvider != null && !headerMeasured) {
            
            View headerView = headerProvider.createHeaderView(0);
            
            headerView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerHeight = headerView.getMeasuredHeight();
            
            headerMeasured = true;
        }
        
        // The raw result goes to getHeaderText, including RecyclerView.NO_POSITION for a view that
        // is no longer bound.
        int pos = parent.getChildAdapterPosition(view);
        
        String headerName = getHeaderText(pos);
        // Items without header text get no top offset.
        if (headerName == null) return;
        
        // first item of a group reserves room for its header
        if (pos == 0 || !headerName.equals(getHeaderText(pos - 1))) {
            outRect.top = headerHeight;
        }
    }
    
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        backgroundPaint.setColor(color);
    }
    
    /**
     * If a provider is set and has not been measured yet, the next getItemOffsets call overwrites
     * this value.
     */
    public void setHeaderHeight(int height) {
        headerHeight = height;
    }
    
    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
    }

    public void setTextSize(int size) {
        textSize = size;
        textPaint.setTextSize(size);
    }
    
    public void setTextOffset(int offset) {
        textOffset = offset;
    }
    
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        
        super.onDrawOver(canvas, parent, state);
        
        if (recyclerView == null) {
            recyclerView = parent;
        }
        
        // When the parent's adapter changes, the observer moves to the new adapter and cached
        // views from the old data are dropped.
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter != observedAdapter) {
            if (observedAdapter != null) observedAdapter.unregisterAdapterDataObserver(cacheObserver);
            if (adapter != null) adapter.registerAdapterDataObserver(cacheObserver);
            observedAdapter = adapter;
            headerCache.clear();
        }
        
        int left = 0;
        // Headers span from x 0 to the parent's right edge minus its right padding.
        int right = parent.getRight() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        
        
        // The pinned header belongs to the first visible child; translationY later shifts it
        // upward when the next header comes close.
        String currentHeader = null;
        int currentHeaderPosition = 0;
        int translationY = 0;
        
        // setOnTouchListener replaces any touch listener already set on the RecyclerView.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(parent.getContext(), gestureListener);
            parent.setOnTouchListener((v, event) -> handleTouch(v, event));
        }
        
        // Rebuilt on every frame, so only headers drawn in this frame can be tapped.
        headerPositions.clear();
        
        for (int i = 0; i < childCount; i++) {
            
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            
            String headerText = getHeaderText(position);
            
            if (headerText == null) continue;
            
            
            // Only the first child sets the pinned header. If that child has null text, nothing is
            // pinned, even when later children have text.
            if (i == 0) {
                currentHeader = headerText;
                currentHeaderPosition = position;
            }
            
            int top = child.getTop();
            
            
            // Same group-start test as in getItemOffsets, so each header lands in the gap reserved
            // for it.
            if (position == 0 || !headerText.equals(getHeaderText(position - 1))) {
                
                
                if (headerProvider != null) {
                    
                    // Header views are cached per adapter position; the cache is cleared when
                    // the adapter's data changes.
                    if (headerCache.get(position) == null) {
                        
                        View headerView = headerProvider.createHeaderView(position);
                        
                        headerView.measure(
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        headerView.setDrawingCacheEnabled(true);
                        
                        // Lays the view out at headerHeight rather than its own measured height.
                        // Its drawing-cache bitmap is drawn at top - headerHeight, which is inside
                        // the reserved gap.
                        headerView.layout(0, 0, right, headerHeight);
                        
                        headerCache.put(position, headerView);
                        
                        canvas.drawBitmap(headerView.getDrawingCache(), left, top - headerHeight, null);
                    } else {
                        
                        canvas.drawBitmap(headerCache.get(position).getDrawingCache(), left, top - headerHeight, null);
                    }
                    
                } else {
                    
                    canvas.drawRect(left, top - headerHeight, right, top, backgroundPaint);
                    
                    // Vertical midpoint of the gap; adding baseline centers the text.
                    int positionY = top - headerHeight / 2;
                    
                    canvas.drawText(headerText, left + textOffset, positionY + baseline, textPaint);
                }
                
                // the next header pushes the pinned one up as it approaches
                if (headerHeight < top && top <= 2 * headerHeight) {
                    
                    // Example: with headerHeight 108 and top 150, translationY = 150 - 216 = -66.
                    // The pinned header then spans -66 to 42 and ends where the incoming header
                    // starts (150 - 108 = 42).
                    translationY = top - 2 * headerHeight;
                }
                
                // Stores the child's top, which is the header's bottom edge, for tap matching.
                headerPositions.put(position, 0 + top);
            }
        }
        
        if (currentHeader == null) return;
        
        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        
        canvas.translate(left, translationY);
        
        if (headerProvider != null) {
            
            if (headerCache.get(currentHeaderPosition) == null) {
                
                View headerView = headerProvider.createHeaderView(currentHeaderPosition);
                
                headerView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                headerView.setDrawingCacheEnabled(true);
                
                headerView.layout(0, 0, right, headerHeight);
                
                headerCache.put(currentHeaderPosition, headerView);
                
                canvas.drawBitmap(headerView.getDrawingCache(), left, 0, null);
            } else {
                
                canvas.drawBitmap(headerCache.get(currentHeaderPosition).getDrawingCache(), left, 0, null);
            }
            
        } else {
            
            // Drawn in translated coordinates at y 0 to headerHeight, over the top of the list.
            canvas.drawRect(left, 0, right, headerHeight, backgroundPaint);
            
            int positionY = headerHeight / 2;
            canvas.drawText(currentHeader, left + textOffset, positionY + baseline, textPaint);
        }
        
        canvas.restore();
    }
    
    private boolean handleTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
    
    /**
     * Returns the group label for an adapter position, or null for no header. Consecutive
     * positions with equal text form one group, and position - 1 is also queried to find where
     * groups start.
     */
    public abstract String getHeaderText(int pos);
    
    public interface HeaderViewProvider {
        View createHeaderView(int pos);
    }
    
    public interface HeaderClickListener {
        void onHeaderClick(int position);
    }
}
