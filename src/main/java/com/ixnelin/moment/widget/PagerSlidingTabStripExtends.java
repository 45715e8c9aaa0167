/*
 * Builds a horizontal tab strip bound to a ViewPager. setViewPager registers listeners, and
 * rebuildTabs fills a LinearLayout inside this scroll view with one tab per adapter page: an
 * ImageButton when the adapter implements TabIconProvider, otherwise a FrameViewPagerLayout
 * holding a TextView title. As the pager scrolls, PageListener records currentPage and
 * positionOffset, scrolls the strip to keep the active tab in view and redraws. onDraw then slides
 * a rounded indicator between the two tabs, with an underline and dividers beneath. The same
 * events go to a PagerIndicatorHelper registered with this view as its listener, whose
 * onScrollForward and onScrollBackward callbacks scale and colour-blend single titles.
 * scrollOffset serves both as every tab's width and as the lead-in subtracted when scrolling.
 */
package com.ixnelin.moment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixnelin.moment.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.Locale;

public class PagerSlidingTabStripExtends extends HorizontalScrollView implements PagerIndicatorHelper.PagerIndicatorListener {

    public interface TabIconProvider {
        int getIconResource(int index);
    }

    public PagerSlidingTabStripExtends(Context context) {
		this(context, (AttributeSet)null);
	}

    public PagerSlidingTabStripExtends(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Defaults are declared in dp (sp for textSize) and converted to pixels first, then XML values
	 * override them. The styleable is read after TEXT_ATTRS, so its text size and color win over
	 * android:textSize and android:textColor when both are set.
	 */
	public PagerSlidingTabStripExtends(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setFillViewport(true);
		this.setWillNotDraw(false);
		this.tabsContainer = new LinearLayout(context);
		this.tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.tabsContainer.setLayoutParams(new LayoutParams(-1, -1));
		this.addView(this.tabsContainer);
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		// Unit 1 is TypedValue dp and unit 2 is sp; e.g. indicatorHeight 8 dp becomes 16 px at
		// density 2.
		this.scrollOffset = (int)TypedValue.applyDimension(1, (float)this.scrollOffset, displayMetrics);
		this.indicatorHeight = (int)TypedValue.applyDimension(1, (float)this.indicatorHeight, displayMetrics);
		this.underlineHeight = (int)TypedValue.applyDimension(1, (float)this.underlineHeight, displayMetrics);
		this.dividerPadding = (int)TypedValue.applyDimension(1, (float)this.dividerPadding, displayMetrics);
		this.tabPaddingLeftRight = (int)TypedValue.applyDimension(1, (float)this.tabPaddingLeftRight, displayMetrics);
		this.strokeWidth = (int)TypedValue.applyDimension(1, (float)this.strokeWidth, displayMetrics);
		this.textSize = (int)TypedValue.applyDimension(2, (float)this.textSize, displayMetrics);
		// Indices 0 and 1 follow the order of TEXT_ATTRS: textSize, then textColor.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
		this.textSize = typedArray.getDimensionPixelSize(0, this.textSize);
		this.textColor = typedArray.getColor(1, this.textColor);
		typedArray.recycle();
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStripExtends);
		this.indicatorColor = typedArray.getColor(2, this.indicatorColor);
		this.underlineColor = typedArray.getColor(14, this.underlineColor);
		this.dividerColor = typedArray.getColor(0, this.dividerColor);
		this.indicatorHeight = typedArray.getDimensionPixelSize(3, this.indicatorHeight);
		this.underlineHeight = typedArray.getDimensionPixelSize(15, this.underlineHeight);
		this.dividerPadding = typedArray.getDimensionPixelSize(1, this.dividerPadding);
		this.tabPaddingLeftRight = typedArray.getDimensionPixelSize(10, this.tabPaddingLeftRight);
		this.tabBackground = typedArray.getResourceId(9, this.tabBackground);
		this.shouldExpand = typedArray.getBoolean(8, this.shouldExpand);
		this.scrollOffset = typedArray.getDimensionPixelSize(5, this.scrollOffset);
		this.allCaps = typedArray.getBoolean(13, this.allCaps);
		this.textSize = typedArray.getDimensionPixelSize(12, this.textSize);
		this.textColor = typedArray.getColor(11, this.textColor);
		this.tabTextSize = typedArray.getDimensionPixelSize(7, this.tabTextSize);
		this.selectedTextColor = typedArray.getColor(6, this.selectedTextColor);
		this.indicatorBottomMargin = typedArray.getDimensionPixelSize(4, 0);
		// Focus colors keep their default of 0 unless the attribute is present.
		if (typedArray.hasValue(17)) {
			this.selectedFocusTextColor = typedArray.getColor(17, 0);
		}

		if (typedArray.hasValue(16)) {
			this.focusTextColor = typedArray.getColor(16, 0);
		}

		// Ratio of the resting title size to the size the TextViews are created with. E.g.
		// textSize 36 px and tabTextSize 48 px give 0.75. It is computed after both sizes are
		// read, so it reflects XML values.
		this.textScale = (float)this.textSize * 1.0F / (float)this.tabTextSize;
		if (typedArray.hasValue(6)) {
			typedArray.getResourceId(6, 0);
		}

		if (typedArray.hasValue(11)) {
			typedArray.getResourceId(11, 0);
		}

		if (typedArray.hasValue(2)) {
			typedArray.getResourceId(2, 0);
		}

		typedArray.recycle();
		this.indicatorPaint = new Paint();
		this.indicatorPaint.setAntiAlias(true);
		this.indicatorPaint.setStyle(Paint.Style.FILL);
		this.dividerPaint = new Paint();
		this.dividerPaint.setAntiAlias(true);
		// Dividers are drawn as lines, so this stroke width is their thickness.
		this.dividerPaint.setStrokeWidth((float)this.strokeWidth);
		new LinearLayout.LayoutParams(-2, -1);
		new LinearLayout.LayoutParams(0, -1, 1.0F);
		if (this.locale == null) {
			this.locale = this.getResources().getConfiguration().locale;
		}

	}

	/**
	 * Any adapter swap on the pager rebuilds every tab from the new adapter.
	 */
	private void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
		this.rebuildTabs();
	}

	/**
	 * Switches the pager without smooth scrolling. When an interceptor is set, it can veto the
	 * switch by returning false from canSelectTab. viewPager must already be set by setViewPager.
	 */
	private void onTabClicked(int position, View view) {
		if (this.tabInterceptor != null) {
			if (this.tabInterceptor.canSelectTab(position)) {
				this.viewPager.setCurrentItem(position, false);
			}
		} else {
			this.viewPager.setCurrentItem(position, false);
		}

	}

	/**
	 * Restyles only FrameLayout children, so icon tabs are skipped. A title's color depends on
	 * whether the strip view itself is selected: focus colors when it is, plain colors otherwise.
	 * The tab at selectedPosition gets the selected variant. allCaps only ever turns caps on here.
	 */
	public final void updateTabStyles() {
		for(int i = 0; i < this.tabCount; ++i) {
			View child = this.tabsContainer.getChildAt(i);
			if (child instanceof FrameLayout) {
				FrameLayout tabLayout = (FrameLayout)child;
				TextView tabText = (TextView)tabLayout.getChildAt(0);
				tabText.setTypeface(this.typeface, this.typefaceStyle);
				if (this.isSelected()) {
					tabText.setTextColor(this.focusTextColor);
				} else {
					tabText.setTextColor(this.textColor);
				}

				if (this.allCaps) {
					tabText.setAllCaps(true);
				}

				if (this.selectedPosition == i) {
					if (this.isSelected()) {
						tabText.setTextColor(this.selectedFocusTextColor);
					} else {
						tabText.setTextColor(this.selectedTextColor);
					}
				}

			}
		}

	}

	@Override
	public void onScrollForward(int index, int totalCount, float fraction, boolean toRight) {
		// Scale runs linearly from textScale at fraction 0 to 1 at fraction 1. It is then limited
		// to at most 1 and at least textScale; e.g. textScale 0.75 and fraction 0.4 give 0.85.
		float scale = this.textScale + (1.0F - this.textScale) * fraction;
		float clampedScale = scale;
		if (scale > 1.0F) {
			clampedScale = 1.0F;
		}

		scale = clampedScale;
		if (clampedScale < this.textScale) {
			scale = this.textScale;
		}

		// Icon tabs are not FrameLayouts and are left unscaled and uncolored.
		if (!(this.tabsContainer.getChildAt(index) instanceof FrameLayout)) {
			return;
		}

		// Scale the tab title in both directions
		ViewHelper.setScaleX(this.getTabView(index).getChildAt(0), scale);
		ViewHelper.setScaleY(this.getTabView(index).getChildAt(0), scale);
		// The title color blends from the resting color toward the highlight color by the same
		// fraction, using the focus pair when the strip view is selected.
		int normalColor;
		if (this.isSelected()) {
			normalColor = this.focusTextColor;
		} else {
			normalColor = this.textColor;
		}

		int highlightColor;
		if (this.isSelected()) {
			highlightColor = this.selectedFocusTextColor;
		} else {
			highlightColor = this.selectedTextColor;
		}

		((TextView) this.getTabView(index).getChildAt(0)).setTextColor(this.blendColors(fraction, normalColor, highlightColor));
	}

	@Override
	public void onScrollBackward(int index, int totalCount, float fraction, boolean toRight) {
		// Mirrors onScrollForward with the fraction inverted, so fraction 0 gives full size 1 and
		// fraction 1 gives textScale. E.g. textScale 0.75 and fraction 0.4 give 0.9.
		float scale = this.textScale + (1.0F - this.textScale) * (1.0F - fraction);
		float clampedScale = scale;
		if (scale > 1.0F) {
			clampedScale = 1.0F;
		}

		scale = clampedScale;
		if (clampedScale < this.textScale) {
			scale = this.textScale;
		}

		// Any exception here is ignored, such as getTabView returning null for an out-of-range
		// index or its cast failing on an icon tab.
		try {
			ViewHelper.setScaleX(this.getTabView(index).getChildAt(0), scale);
			ViewHelper.setScaleY(this.getTabView(index).getChildAt(0), scale);
			int normalColor;
			if (this.isSelected()) {
				normalColor = this.focusTextColor;
			} else {
				normalColor = this.textColor;
			}

			int highlightColor;
			if (this.isSelected()) {
				highlightColor = this.selectedFocusTextColor;
			} else {
				highlightColor = this.selectedTextColor;
			}

			((TextView)this.getTabView(index).getChildAt(0)).setTextColor(this.blendColors(1.0F - fraction, normalColor, highlightColor));
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onTabReselected(int index, int totalCount) {
	}

	@Override
	public void onTabSelected(int index, int totalCount) {
	}

	public int getDividerColor() {
		return this.dividerColor;
	}

	public int getDividerPadding() {
		return this.dividerPadding;
	}

	public int getIndicatorColor() {
		return this.indicatorColor;
	}

	public int getIndicatorHeight() {
		return this.indicatorHeight;
	}

	public int getScrollOffset() {
		return this.scrollOffset;
	}

	public boolean getShouldExpand() {
		return this.shouldExpand;
	}

	public int getTabBackground() {
		return this.tabBackground;
	}

	public int getTabPaddingLeftRight() {
		return this.tabPaddingLeftRight;
	}

	public int getTextColor() {
		return this.textColor;
	}

	public int getTextSize() {
		return this.textSize;
	}

	public int getUnderlineColor() {
		return this.underlineColor;
	}

	public int getUnderlineHeight() {
		return this.underlineHeight;
	}

	/**
	 * Icon tabs get the same click handling and width as text tabs through addTabView.
	 */
	public final void addIconTab(int position, int resId) {
		ImageButton button = new ImageButton(this.getContext());
		button.setImageResource(resId);
		this.addTabView(position, button);
	}

	public void setTabInterceptor(PagerSlidingTabStripExtends.TabInterceptor interceptor) {
		this.tabInterceptor = interceptor;
	}

	/**
	 * The click handler captures position at creation, so a tab must be added at the index it
	 * represents; rebuildTabs adds them in order from 0. Every tab gets scrollOffset pixels of
	 * width and full height, which is why rebuildTabs sets scrollOffset before adding tabs.
	 */
	public final void addTabView(int position, View tab) {
		tab.setFocusable(true);
		tab.setOnClickListener(clicked -> onTabClicked(position, clicked));
		// scrollOffset doubles as the width of each tab
		tab.setLayoutParams(new RelativeLayout.LayoutParams(scrollOffset, -1));
		this.tabsContainer.addView(tab, position);
	}

	/**
	 * The title is sized in pixels (unit 0) at tabTextSize, centered (gravity 17) on a single
	 * line, with a transparent background. It must be the FrameLayout's first child, because
	 * updateTabStyles and the scroll callbacks read getChildAt(0).
	 */
	public final void addTextTab(int position, String title) {
		FrameLayout tabLayout = new FrameViewPagerLayout(this.getContext());
		TextView tabText = new TextView(this.getContext());
		tabText.setBackgroundColor(0);
		tabText.setTextSize(0, (float)this.tabTextSize);
		tabText.setText(title);
		tabText.setGravity(17);
		tabText.setSingleLine();
		tabLayout.addView(tabText);
		this.addTabView(position, tabLayout);
	}

	/**
	 * Returns null when position is at or beyond the child count; the cast assumes a FrameLayout
	 * tab.
	 */
	public final FrameLayout getTabView(int position) {
		if (this.tabsContainer.getChildCount() > position) {
			return (FrameLayout)this.tabsContainer.getChildAt(position);
		}
		return null;
	}

	// Interpolates each ARGB channel from startColor towards endColor
	public final int blendColors(float fraction, int startColor, int endColor) {
		// Each channel moves by (end - start) * fraction, truncated toward zero. E.g. fraction 0.5
		// from 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F.
		int startAlpha = startColor >> 24 & 255;
		int endAlpha = endColor >> 24 & 255;
		int startRed = startColor >> 16 & 255;
		int endRed = endColor >> 16 & 255;
		int startGreen = startColor >> 8 & 255;
		int endGreen = endColor >> 8 & 255;
		int startBlue = startColor & 255;
		int endBlue = endColor & 255;
		return (startAlpha + (int)((float)(endAlpha - startAlpha) * fraction)) << 24 | (startRed + (int)((float)(endRed - startRed) * fraction)) << 16 | (startGreen + (int)((float)(endGreen - startGreen) * fraction)) << 8 | startBlue + (int)((float)(endBlue - startBlue) * fraction);
	}

	/**
	 * Scrolls so the tab at position, shifted by offset pixels, sits scrollOffset pixels from the
	 * left edge; only the first tab at rest aligns to 0. E.g. tabs 270 px wide, position 2 (left
	 * 540) and offset 135 give 540 + 135 - 270 = 405. lastScrollX skips scrollTo when the target
	 * is unchanged, and nothing happens while there are no tabs.
	 */
	public final void scrollToChild(int position, int offset) {
		if (this.tabCount != 0) {
			int newScrollX = this.tabsContainer.getChildAt(position).getLeft() + offset;
			if (position > 0 || offset > 0) {
				newScrollX = newScrollX - this.scrollOffset;
			}

			if (newScrollX != this.lastScrollX) {
				this.lastScrollX = newScrollX;
				this.scrollTo(newScrollX, 0);
			}

		}
	}

	/**
	 * Draws the indicator, underline and dividers over the tabs. Nothing is drawn in the layout
	 * editor or with no tabs, and any exception, such as a missing child, is printed instead of
	 * propagating.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 防止在这里崩
		try {
			if (this.isInEditMode() || this.tabCount == 0) {
				return;
			}

			int height = this.getHeight();
			this.indicatorPaint.setColor(this.indicatorColor);
			View tab = this.tabsContainer.getChildAt(this.currentPage);
			float currentLeft = (float)tab.getLeft();
			float currentRight = (float)tab.getRight();
			float lineLeft = currentLeft;
			float lineRight = currentRight;
			// While the pager is between pages, the indicator edges interpolate from the current
			// tab toward the next. E.g. current 0..270, next 270..540 and positionOffset 0.25 give
			// 67.5..337.5. On the last tab there is no next tab, so the indicator stays on it.
			if (this.positionOffset > 0.0F) {
				lineLeft = currentLeft;
				lineRight = currentRight;
				if (this.currentPage < this.tabCount - 1) {
					tab = this.tabsContainer.getChildAt(this.currentPage + 1);
					lineLeft = (float)tab.getLeft();
					lineRight = (float)tab.getRight();
					float offset = this.positionOffset;
					lineLeft = lineLeft * offset + currentLeft * (1.0F - offset);
					lineRight = lineRight * offset + currentRight * (1.0F - offset);
				}
			}

			float leftPadding = (float)this.dividerPadding;
			float indicatorTop = (float)(height - this.indicatorHeight);
			int bottomMargin = this.indicatorBottomMargin;
			float indicatorBottom = (float)height;
			float rightPadding = (float)this.dividerPadding;
			float underlineBottom = (float)height;
			float margin = (float)bottomMargin;
			// The indicator is inset by dividerPadding on both sides, has 5 px rounded corners and
			// is raised indicatorBottomMargin above the bottom edge.
			canvas.drawRoundRect(lineLeft + leftPadding, indicatorTop - margin, lineRight - rightPadding, indicatorBottom - margin, 5.0F, 5.0F, this.indicatorPaint);
			this.indicatorPaint.setColor(this.underlineColor);
			// The underline reuses indicatorPaint with its color switched and spans the whole tab
			// container width.
			canvas.drawRect(0.0F, (float)height - (float)this.underlineHeight, (float)this.tabsContainer.getWidth(), underlineBottom, this.indicatorPaint);
			this.dividerPaint.setColor(this.dividerColor);

			// One divider per gap, at each tab's right edge except the last one, inset vertically
			// by dividerPadding.
			for (int i = 0; i < this.tabCount - 1; ++i) {
				View child = this.tabsContainer.getChildAt(i);
				canvas.drawLine((float)child.getRight(), (float)this.dividerPadding, (float)child.getRight(), (float)(height - this.dividerPadding), this.dividerPaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects the SavedState produced by onSaveInstanceState. Only currentPage is restored, then a
	 * layout is requested.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState savedState = (SavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());
		this.currentPage = savedState.currentPage;
		this.requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.currentPage = this.currentPage;
		return savedState;
	}

	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
	}

	public void setDividerColor(int color) {
		this.dividerColor = color;
		this.invalidate();
	}

	public void setDividerColorResource(int resId) {
		this.dividerColor = this.getResources().getColor(resId);
		this.invalidate();
	}

	public void setDividerPadding(int padding) {
		this.dividerPadding = padding;
		this.invalidate();
	}

	public void setIndicatorColor(int color) {
		this.indicatorColor = color;
		this.invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		this.indicatorColor = this.getResources().getColor(resId);
		this.invalidate();
	}

	public void setIndicatorHeight(int height) {
		this.indicatorHeight = height;
		this.invalidate();
	}

	/**
	 * Stores an extra listener that PageListener and rebuildTabs forward events to; it is not
	 * registered with the pager itself.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * Tab widths are fixed when tabs are added, so this only affects tabs added later. rebuildTabs
	 * may overwrite it when the tab count changes.
	 */
	public void setScrollOffset(int offset) {
		this.scrollOffset = offset;
		this.invalidate();
	}

	/**
	 * Toggling the view's selected state switches titles between the focus and plain color sets.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		this.updateTabStyles();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		this.requestLayout();
	}

	public void setTabBackground(int resId) {
		this.tabBackground = resId;
	}

	public void setTabPaddingLeftRight(int padding) {
		this.tabPaddingLeftRight = padding;
		this.updateTabStyles();
	}

	public void setTextColor(int color) {
		this.textColor = color;
		this.updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		this.textColor = this.getResources().getColor(resId);
		this.updateTabStyles();
	}

	public void setTextSize(int size) {
		this.textSize = size;
		this.updateTabStyles();
	}

	public void setUnderlineColor(int color) {
		this.underlineColor = color;
		this.invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		this.underlineColor = this.getResources().getColor(resId);
		this.invalidate();
	}

	public void setUnderlineHeight(int height) {
		this.underlineHeight = height;
		this.invalidate();
	}

	/**
	 * The pager must already have an adapter, otherwise IllegalStateException is thrown after
	 * viewPager has been assigned. The helper is given the adapter's current count, then the page
	 * and adapter listeners are added and the tabs built.
	 */
	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		} else {
			this.scrollHelper = new PagerIndicatorHelper();
			this.scrollHelper.setTotalCount(pager.getAdapter().getCount());
			this.scrollHelper.setScrollListener(this);
			pager.addOnPageChangeListener(this.pageListener);
			pager.addOnAdapterChangeListener((changedPager, oldAdapter, newAdapter) -> {
				this.onAdapterChanged(changedPager, oldAdapter, newAdapter);
			});
			this.rebuildTabs();
		}
	}

	/**
	 * Discards all tabs and recreates them from the adapter. Icon tabs are used when the adapter
	 * implements TabIconProvider; otherwise each page title, which must not be null, becomes a
	 * text tab.
	 */
	public void rebuildTabs() {
		this.tabsContainer.removeAllViews();
		this.tabCount = this.viewPager.getAdapter().getCount();
		// Each tab takes an equal share of the screen width
		if (this.tabCount != 0 && (this.scrollOffset == 0 || this.lastTabCount != this.tabCount)) {
			// Integer division happens before the 0.5 is added, so the width is rounded down; e.g.
			// 1080 px across 7 tabs gives 154.
			this.scrollOffset = (int)(this.getResources().getDisplayMetrics().widthPixels / this.tabCount + 0.5F);
		}

		this.lastTabCount = this.tabCount;

		for(int i = 0; i < this.tabCount; ++i) {
			if (this.viewPager.getAdapter() instanceof TabIconProvider) {
				this.addIconTab(i, ((TabIconProvider)this.viewPager.getAdapter()).getIconResource(i));
			} else {
				this.addTextTab(i, this.viewPager.getAdapter().getPageTitle(i).toString());
			}
		}

		this.updateTabStyles();
		// Runs once after the next layout, when tab positions are known. It removes itself, takes
		// the pager's current item and scrolls the strip to it.
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressLint({"NewApi"})
			public void onGlobalLayout() {
				PagerSlidingTabStripExtends.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				PagerSlidingTabStripExtends.this.currentPage = viewPager.getCurrentItem();
				PagerSlidingTabStripExtends.this.scrollToChild(PagerSlidingTabStripExtends.this.currentPage, 0);
				ViewPager.OnPageChangeListener listener = PagerSlidingTabStripExtends.this.pageChangeListener;
				if (listener != null) {
					// The external listener is told the pager's current item.
					listener.onPageSelected(PagerSlidingTabStripExtends.this.currentPage);
				}
			}
		});
	}

	/**
	 * Only FrameViewPagerLayout tabs can show a badge; out-of-range positions and icon tabs are
	 * ignored.
	 */
	public void setTabBadge(int position, int count) {
		if (this.tabsContainer.getChildCount() > position) {
			View child = this.tabsContainer.getChildAt(position);
			if (child instanceof FrameViewPagerLayout) {
				((FrameViewPagerLayout)child).setBadgeCount(count);
			}
		}

	}

    /**
     * Order matters: the constructor reads textSize at index 0 and textColor at index 1.
     */
    public static final int[] TEXT_ATTRS;

	/**
	 * Registered on the pager by setViewPager; drives scrolling, redraws and selection updates.
	 */
	public final PageListener pageListener = new PageListener();

	public ViewPager.OnPageChangeListener pageChangeListener;

	public interface TabInterceptor {
		boolean canSelectTab(int position);
	}

    public PagerSlidingTabStripExtends.TabInterceptor tabInterceptor;

	public LinearLayout tabsContainer;

	public ViewPager viewPager;

	/**
	 * Set from the adapter count in rebuildTabs; onDraw and scrollToChild do nothing while it is
	 * 0.
	 */
	public int tabCount;

	/**
	 * Left page of the pair being scrolled. It is updated in onPageScrolled and restored from
	 * SavedState, and onDraw anchors the indicator here.
	 */
	public int currentPage = 0;

	/**
	 * Fraction from 0 to 1 of the way from currentPage to the next page, used to interpolate the
	 * indicator.
	 */
	public float positionOffset = 0.0F;

	public Paint indicatorPaint;

	public Paint dividerPaint;

	public int indicatorColor = -10066330;

	public int underlineColor = 16777215;

	public int dividerColor = 16777215;

	public boolean shouldExpand = false;

	public boolean allCaps = true;

	/**
	 * Starts as dp and becomes pixels in the constructor, then doubles as tab width. rebuildTabs
	 * recomputes it when it is 0 or the tab count has changed.
	 */
	public int scrollOffset = 0;

	public int indicatorHeight = 8;

	public int underlineHeight = 2;

	public int dividerPadding = 0;

	public int tabPaddingLeftRight = 24;

	public int strokeWidth = 1;

	public int textSize = 18;

	public int textColor = -65536;

	public int tabTextSize = 18;

	public int selectedTextColor = -65536;

	/**
	 * Tab that updateTabStyles gives the selected colors; set in onPageSelected.
	 */
	public int selectedPosition;

	public PagerIndicatorHelper scrollHelper;

	public int indicatorBottomMargin = 0;

	public Typeface typeface = null;

	public int typefaceStyle = 0;

	/**
	 * Last position passed to scrollTo, so repeated scroll events to the same spot are skipped.
	 */
	public int lastScrollX = 0;

	public int tabBackground = 0;

	/**
	 * Used instead of selectedTextColor while the strip view is selected; 0 unless set in XML.
	 */
	public int selectedFocusTextColor = 0;

	/**
	 * Used instead of textColor while the strip view is selected; 0 unless set in XML.
	 */
	public int focusTextColor = 0;

    /**
     * Tab count at the previous rebuild; a change forces scrollOffset to be recomputed.
     */
    public int lastTabCount = 0;

	public float textScale = 1.0F;

	public Locale locale;

	static {
        TEXT_ATTRS = new int[]{android.R.attr.textSize, android.R.attr.textColor};
	}

	/**
	 * Carries currentPage across save and restore. writeToParcel and the Parcel constructor must
	 * write and read it in the same order, after the superclass state.
	 */
	public static class SavedState extends BaseSavedState {
        public static final Creator<PagerSlidingTabStripExtends.SavedState> CREATOR = new Creator<PagerSlidingTabStripExtends.SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		public int currentPage;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(this.currentPage);
		}

		public SavedState(Parcel source) {
			super(source);
			this.currentPage = source.readInt();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}
	}

	/**
	 * Forwards each pager event to scrollHelper first and updates this strip. It then passes the
	 * event on to pageChangeListener when one is set.
	 */
	public class PageListener implements ViewPager.OnPageChangeListener {
		public PageListener() {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollHelper.onPageScrollStateChanged(state);
			// State 0 is ViewPager.SCROLL_STATE_IDLE: once scrolling settles, the strip snaps to
			// the current item.
			if (state == 0) {
				scrollToChild(viewPager.getCurrentItem(), 0);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}

		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			scrollHelper.onPageScrolled(position, offset, offsetPixels);
			currentPage = position;
			positionOffset = offset;
			// The strip scrolls by the same fraction of the current tab's width; e.g. a 270 px tab
			// at offset 0.5 adds 135 px.
			int scrollBy = (int)((float)tabsContainer.getChildAt(position).getWidth() * offset);
			scrollToChild(position, scrollBy);
			invalidate();
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, offset, offsetPixels);
			}

		}

		@Override
		public void onPageSelected(int position) {
			scrollHelper.onPageSelected(position);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}

			// selectedPosition is set only after the external listener has run, then titles are
			// restyled.
			selectedPosition = position;
			updateTabStyles();
		}
	}
}
