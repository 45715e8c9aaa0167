/*
 * Draws a spinner of twelve rounded bars around the view's centre and redraws itself every 50 ms,
 * moving the colour pattern one bar per frame. onMeasure sets the square side and the bar sizes
 * that onDraw turns into the bar rectangle, and currentIndex, cycling 0 to 11, picks each bar's
 * colour.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class JuhuaLoading extends View {
    public Paint paint;
    public int currentIndex = 0;
    public int size;
    public int height;
    public RectF rect;
    public int unitSize;
    public int barHeight;
    /**
     * Entries after the first carry an alpha byte in #AARRGGBB form over the same base colour, so
     * the bars fade along the array; onDraw parses one per bar each frame.
     */
    public String[] colors = {"#1E1E20","#bf1E1E20","#a61E1E20","#591E1E20","#401E1E20","#261E1E20"};
    public JuhuaLoading(Context context) {
        this(context,null);
    }

    public JuhuaLoading(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public JuhuaLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect == null){
            // Built on first draw, after onMeasure has set size, unitSize and barHeight.
            rect = new RectF((size-unitSize)/2,0,(size+unitSize)/2,barHeight);
        }
        for (int i=0;i<12;i++){
            // With d = i - currentIndex: d 0..4 uses colors[d], d -11..-8 wraps to colors[12 + d],
            // and every other d uses colors[5]; e.g. currentIndex 10 and i 2 give d -8 and
            // colors[4].
            if ((i-currentIndex >= 5)){
                paint.setColor(Color.parseColor(colors[5]));
            }else if (i-currentIndex >=0 && (i-currentIndex)<5){
                paint.setColor(Color.parseColor(colors[i-currentIndex]));
            }else if ((i-currentIndex) >= -7 && (i-currentIndex)<0){
                paint.setColor(Color.parseColor(colors[5]));
            }else if ((i-currentIndex) >= -11 && (i-currentIndex)<-7){
                paint.setColor(Color.parseColor(colors[12+i-currentIndex]));
            }
            // Twelve 30-degree turns total 360, returning the canvas to where it started.
            canvas.rotate(30,size/2,size/2);
            canvas.drawRoundRect(rect,rect.bottom-rect.top,rect.bottom-rect.top,paint);
        }
        currentIndex ++;
        if (currentIndex > 11){
            currentIndex = 0;
        }
        // Queues the next frame from inside the draw.
        postInvalidateDelayed(50);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        size = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        size = Math.min(size,height);
        // Square of the smaller side; e.g. 240 by 300 gives size 240, unitSize 20 and barHeight
        // 60.
        unitSize = size/12;
        barHeight = unitSize*3;
        setMeasuredDimension(size,size);
    }
    public void setAuto(boolean auto){

    }
    public void setCurrent(float current){

    }
}
