/*
 * A vertical index bar of "#" and A–Z in equal slots, with a hot icon drawn in place of "#". Each
 * touch is mapped from its y position to a slot. While the finger moves, each new in-range slot is
 * highlighted and reported through onLetterChanged. On release or cancel, the highlight is cleared
 * and the slot under the finger is reported through onLetterSelected.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnelin.moment.R;

import app.util2.Utils;

public class SideHotBar extends View{
	// 显示的字母列表
	public static String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public Bitmap hotIcon;
	public OnLetterTouchListener listener;
	// 这个SideBar的指示索引值
	public int selectedIndex = -1;
	// 画笔
	public final Paint textPaint = new Paint();

	public SideHotBar(Context context) {
		this(context, null);
	}

	public SideHotBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideHotBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.hotIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_index_bar_hot);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 按下或移动的时候
		int action = event.getAction();
		float y = event.getY();
		int oldShowIndex = selectedIndex;
		final OnLetterTouchListener currentListener = listener;
		// 算出字母的索引
		int c = (int) (y / getHeight() * letters.length);
		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				selectedIndex = -1;
				invalidate();
				if (currentListener != null) {
					try {
						// If the finger is lifted above or below the bar, c falls outside letters.
						// The resulting exception is swallowed, so no letter is reported for that
						// release.
						currentListener.onLetterSelected(letters[c]);
					}catch (Exception ignored){}
				}
				break;
			default: // 第一次touch或者down后移动
				// Only a change of slot is reported, so moving within one letter does not repeat
				// onLetterChanged. Out-of-range slots leave the previous highlight.
				if (oldShowIndex != c) { // 选中的索引不同的情况
					if (c >= 0 && c < letters.length) { // 选中的字母在索引范围内
						if (currentListener != null) {
							try {
								currentListener.onLetterChanged(letters[c]);
							} catch (Exception ignored) {
							}
						}
						selectedIndex = c;
						invalidate();
					}
				}
				break;
		}
		// Returning true consumes every event, so this view receives the whole gesture.
		return true;
	}

	/**
	 * 重写这个方法
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		// The text baseline sits at the bottom of each slot. With height 540 each slot is 20px, so
		// slot 5 ("E") spans 100–120 and is drawn at y 120.
		int singleHeight = height / letters.length;// 获取每一个字母的高度

		for(int i = 0; i < letters.length; i++) {
			float xPos = width / 2.0f - textPaint.measureText(letters[i]) / 2.0f;
			float yPos = singleHeight * i + singleHeight;
			if("#".equals(letters[i])) {
				int bitMapHeight = hotIcon.getHeight();
				// The icon is vertically centred on the "#" slot's baseline.
				canvas.drawBitmap(hotIcon, xPos, yPos  - bitMapHeight / 2f, null);
				continue;
			}
			// 设置字体的颜色
			textPaint.setColor(Color.rgb(33, 65, 98));
			textPaint.setColor(Color.parseColor("#8b8b8b"));
			textPaint.setAntiAlias(true); // 设置抗锯齿
			textPaint.setTextSize(Utils.Companion.dpToPx(getContext(), 12f)); // 设置字体大小
			// x is measured again after the 12dp text size is set, because the earlier measure
			// used the paint as left by the previous reset.
			xPos = width / 2.0f - textPaint.measureText(letters[i]) / 2.0f;
			if(i == selectedIndex) { // 选中的字母
				textPaint.setColor(Color.parseColor("#000000"));
				textPaint.setFakeBoldText(true);
			}
			canvas.drawText(letters[i], xPos, yPos, textPaint);
			// reset clears a selected letter's black colour and bold style so they do not carry
			// over to the next letter.
			textPaint.reset();
		}
	}

	/**
	 * 向外公开的方法
	 *
	 * @param listener touch事件监听
	 */
	public void setOnTouchingLetterChangedListener(
			OnLetterTouchListener listener) {
		this.listener = listener;
	}

	/**
	 * 接口
	 */
	public interface OnLetterTouchListener {
		/**
		 * 抬起时触摸的字母
		 *
		 * @param text 当前触摸的字母
		 */
		void onLetterSelected(String text);

		/**
		 * 字母改变
		 *
		 * @param text 更改后的字母
		 */
		void onLetterChanged(String text);
	}
}
