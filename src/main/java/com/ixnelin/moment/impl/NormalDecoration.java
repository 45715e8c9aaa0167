/*
 * Draws grouped section headers over a RecyclerView and keeps the current group's header pinned at
 * the top; the subclass names each adapter position's group. getItemOffsets reserves headerHeight
 * above the first item of every group. onDrawOver paints headers into those gaps, records where
 * each sits, then paints the pinned header, pushed up as the next group's header arrives. A header
 * is either a plain colored bar with text or a view from OnDecorationHeadDraw, cached per position
 * as a drawing-cache bitmap. Taps are matched against the recorded header positions.
 */
package com.ixnelin.moment.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util2.Utils;

import java.util.HashMap;
import java.util.Map;

public abstract class NormalDecoration extends RecyclerView.ItemDecoration {

    /**
     * Fills the plain header bar used when no OnDecorationHeadDraw is set.
     */
    private Paint mHeaderContentPaint;
    //头部字体画笔
    private Paint mHeaderTxtPaint;
    //头部标签高度
    protected int headerHeight = 136;
    //头部标签文字起始位置
    private int textPaddingLeft = 50;
    //文字大小
    private int textSize;
    //文字颜色
    private int textColor = 0xFF5D5D5D;

    private int headerContentColor = 0xFFFFFFFF;

    //是否第一次绘制
    private boolean isInitHeight = false;
    /**
     * Distance from a header's vertical centre down to the text baseline, fixed in the constructor
     * from the font metrics.
     */
    private final float txtYAxis;
    protected String TAG = "QDX";
    /**
     * Maps the adapter position of each header drawn in the last frame to that header's bottom y;
     * onDrawOver rebuilds it and the tap handler reads it.
     */
    private SparseArray<Integer> stickyHeaderPosArray = new SparseArray<>();
    /**
     * Captured on the first getItemOffsets or onDrawOver call; loadImage reads its context, so it
     * must not run before the list has drawn.
     */
    private RecyclerView mRecyclerView;
    private OnDecorationHeadDraw headerDrawEvent;
    private OnHeaderClickListener headerClickEvent;
    /**
     * Built header views keyed by adapter position and reused across frames; loadImage removes an
     * entry to force a rebuild.
     */
    private Map<Integer, View> headViewMap = new HashMap<>();
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false lets the down event reach RecyclerView's own touch handling, so
            // scrolling keeps working.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Only y is tested: each header covers headerHeight pixels above its stored bottom,
            // and the first span holding the tap reports its position. E.g. bottom 200 and height
            // 108 match y 92 to 200, anywhere across the width.
            for (int position = 0; position < stickyHeaderPosArray.size(); position++) {
                int headerPosition = stickyHeaderPosArray.valueAt(position);
                //标签 view 所处位置
                float top = headerPosition - headerHeight;
                float bottom = headerPosition;
                float y = e.getY();
                if (top <= y && y <= bottom) {
                    if (headerClickEvent != null) {
                        headerClickEvent.headerClick(stickyHeaderPosArray.keyAt(position));
                    }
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

    //获取对应position的标签名称
    public abstract String getHeaderName(int pos);

    //已加载的图片缓存
    private Map<String, Drawable> imgDrawableMap = new HashMap<>();

    /**
     * Text size and header height are set in dp, replacing the 136 px field default; a measured
     * custom header replaces the height again later.
     */
    public NormalDecoration(Context context) {
        mHeaderTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeaderTxtPaint.setColor(textColor);
        textSize = (int) Utils.Companion.dpToPx(context, 13);
        mHeaderTxtPaint.setTextSize(textSize);
        mHeaderTxtPaint.setTextAlign(Paint.Align.LEFT);

        mHeaderContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHeaderContentPaint.setColor(headerContentColor);

        Paint.FontMetrics fontMetrics = mHeaderTxtPaint.getFontMetrics();
        // ascent is negative, so this is half the text height minus descent, which centres glyphs
        // on a baseline at centre plus this value. E.g. ascent -30 and descent 8 give 19 - 8 = 11.
        txtYAxis = (-fontMetrics.ascent + fontMetrics.descent) / 2 - fontMetrics.descent;
        headerHeight = (int) Utils.Companion.dpToPx(context, 36);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mRecyclerView == null) {
            mRecyclerView = parent;
        }

        //头部高度
        if (headerDrawEvent != null && !isInitHeight) {
            // Measured once, unconstrained, from the header for position 0; every group's header
            // is then laid out at this height.
            View layout = headerDrawEvent.getHeaderView(0);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            layout.measure(widthMeasureSpec, heightMeasureSpec);
            headerHeight = layout.getMeasuredHeight();
            isInitHeight = true;
        }

        final int pos = parent.getChildAdapterPosition(view);
        // A null name means no header and no top gap for this item.
        String name = getHeaderName(pos);
        if (name == null) return;

        //等于0肯定要有titile的
        if (pos == 0) {
            outRect.top = headerHeight;
        } else {
            //不为0 比较要显示的 跟前一个展示的是否一样
            //同一个 tag，说明是同一组
            if (name.equals(getHeaderName(pos - 1))) {
                outRect.top = 0;
            } else {//不同，说明有新的组
                // A different or null previous name starts a new group, so the gap for its header
                // is reserved.
                outRect.top = headerHeight;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        if (mRecyclerView == null) {
            mRecyclerView = parent;
        }

        //用一个自定义touch事件
        if (gestureDetector == null) {
            // Set up lazily on the first draw; this replaces any OnTouchListener already on the
            // list.
            gestureDetector = new GestureDetector(parent.getContext(), gestureListener);
            parent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        stickyHeaderPosArray.clear();

        final int count = parent.getChildCount();

        // Vertical shift for the pinned header: 0 unless the next group's header is pushing it up.
        int top = 0;
        String tag = null;
        int headX = parent.getLeft() + parent.getPaddingLeft();
        int headY = 0;
        String preName;
        int right = parent.getRight() - parent.getPaddingRight();
        int topPos = 0;//第一个可见的itempos
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(view);

            preName = getHeaderName(position);
            // The first attached child supplies the pinned header's name and position; a null name
            // there skips pinning for this frame.
            if (i == 0) {
                tag = preName;
                topPos = position;
            }

            if (preName == null) continue;

            //获取当前view的Top
            int viewTop = view.getTop();
            // headY is taken as the header's bottom edge; the header fills the headerHeight above
            // it, the gap getItemOffsets reserved.
            headY = viewTop + parent.getPaddingTop();

            //新的一组，绘制该组的头部
            if (position == 0 || (!preName.equals(getHeaderName(position - 1)))) {
                // Custom headers are built once per position, laid out to the list's right edge
                // and headerHeight, and drawn from their drawing-cache bitmap.
                if (headerDrawEvent != null) {
                    View layout = headViewMap.get(position);
                    if (layout == null) {
                        layout = headerDrawEvent.getHeaderView(position);
                        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        layout.measure(widthMeasureSpec, heightMeasureSpec);
                        layout.setDrawingCacheEnabled(true);
                        layout.layout(0, 0, right, headerHeight);
                        headViewMap.put(position, layout);
                        canvas.drawBitmap(layout.getDrawingCache(), headX, headY - headerHeight, null);
                    } else {
                        canvas.drawBitmap(headViewMap.get(position).getDrawingCache(), headX, headY - headerHeight, null);

                    }

                } else {
                    //这里要 -headerHeight ,是因为 top 是最底部item的top ，利用top -headerHeight 才是 头部部分的top
                    canvas.drawRect(headX, headY - headerHeight, right, headY, mHeaderContentPaint);
                    canvas.drawText(preName, textPaddingLeft + headX, headY - headerHeight / 2 + txtYAxis, mHeaderTxtPaint);
                }
                //得到标签堆前一个标签高度，改变当前头部的偏移量
                if (headerHeight < headY && headY <= headerHeight * 2) {
                    // Once the incoming header's bottom is within (h, 2h], the pinned one moves up
                    // to sit on it. E.g. h 100 and headY 150 give top = -50, so the pinned header
                    // spans -50 to 50 and the incoming one 50 to 150.
                    top = -(headerHeight * 2 - headY);
                }


                // The stored y is the header's bottom, which onSingleTapUp tests taps against.
                stickyHeaderPosArray.put(position, headY);//储存每一个静止的头部 位置

            }
        }
        // 第一个可见item没有标签名称时，不绘制悬浮头部
        if (tag == null) {
            return;
        }


        //保存当前画布
        canvas.save();
        // Shifts everything until restore by top, so the pinned header is drawn at y 0 and the
        // translate alone supplies the push-up.
        canvas.translate(0, top);
        if (headerDrawEvent != null) {
            // Built from the first position of the first visible item's group, and shares that
            // cache key with the header drawn in the list for that group.
            int groupPos = topPos;
            // E.g. topPos 7 in a group starting at 4: names at 6, 5 and 4 match and 3 differs, so
            // groupPos stops at 4.
            while (groupPos > 0 && tag.equals(getHeaderName(groupPos - 1))) {
                groupPos--;
            }
            View layout = headViewMap.get(groupPos);
            if (layout == null) {
                layout = headerDrawEvent.getHeaderView(groupPos);
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                layout.measure(widthMeasureSpec, heightMeasureSpec);
                layout.setDrawingCacheEnabled(true);
                layout.layout(0, 0, right, headerHeight);
                headViewMap.put(groupPos, layout);
                canvas.drawBitmap(layout.getDrawingCache(), headX, 0, null);
            } else {
                canvas.drawBitmap(headViewMap.get(groupPos).getDrawingCache(), headX, 0, null);
            }

        } else {
            canvas.drawRect(headX, 0, right, headerHeight, mHeaderContentPaint);
            canvas.drawText(tag, headX + textPaddingLeft, headerHeight / 2 + txtYAxis, mHeaderTxtPaint);
        }

        //恢复画布到之前保存的状态
        canvas.restore();

    }

    public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
        headerClickEvent = headerClickListener;
    }

    public void setOnDecorationHeadDraw(OnDecorationHeadDraw headerView) {
        headerDrawEvent = headerView;
    }

    /**
     * 加载图片
     *
     * @param url  当前图片地址
     * @param pos  当前position 刷新对应的view
     * @param view 设置加载好的图片
     */
    public void loadImage(final String url, final int pos, final ImageView view) {
        // A cached drawable is set at once. Otherwise Glide loads it, the cached header at pos is
        // dropped and the list is redrawn, so getHeaderView runs again and finds the image here.
        if (getImg(url) != null) {
            view.setImageDrawable(getImg(url));
        } else {
            // pos must be the key headViewMap uses, the group's first adapter position, or the old
            // header view keeps being drawn.
            Glide.with(mRecyclerView.getContext()).load(url).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    //移除缓存的头部view，重绘时重新生成
                    headViewMap.remove(pos);
                    imgDrawableMap.put(url, resource);
                    // The list may be released by onDestory before the load completes.
                    if (mRecyclerView != null) {
                        mRecyclerView.postInvalidate();
                    }
                }
            });
        }
    }

    private Drawable getImg(String url) {
        return imgDrawableMap.get(url);
    }

    /**
     * Clears caches, listeners and the list reference; the touch listener stays attached to the
     * list, and the next draw recaptures it.
     */
    public void onDestory() {
        headViewMap.clear();
        imgDrawableMap.clear();
        stickyHeaderPosArray.clear();
        mRecyclerView = null;
        setOnHeaderClickListener(null);
        setOnDecorationHeadDraw(null);
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setTextPaddingLeft(int textPaddingLeft) {
        this.textPaddingLeft = textPaddingLeft;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        mHeaderTxtPaint.setTextSize(textSize);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        mHeaderTxtPaint.setColor(textColor);
    }

    public void setHeaderContentColor(int headerContentColor) {
        this.headerContentColor = headerContentColor;
        mHeaderContentPaint.setColor(headerContentColor);
    }


    public interface OnHeaderClickListener {
        void headerClick(int headerPosition);
    }


    /**
     * Called with a group's first adapter position, and once with 0 to measure the header height.
     */
    public interface OnDecorationHeadDraw {
        View getHeaderView(int pos);
    }
}
