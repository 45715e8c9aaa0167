package com.ixnelin.moment.widget.actionTabar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnelin.moment.R;

/**
 * The bottom tab bar of MainActivity: home, live, match, messages and "me". A tap on another tab
 * asks the listener (canSelectTab) and selects the tab if it agrees; a tap on the selected tab is
 * reported through onTabSelected (MainActivity scrolls the chats to the next unread one). The
 * messages tab carries the unread badge (flag id 0) and is hidden in night mode.
 */
public class ActionBarView extends FrameLayout {

    public interface OnTabClickListener {
        /** The tab that is already selected was tapped again. */
        void onTabSelected(View view);

        /** May the tapped tab become the selected one? */
        boolean canSelectTab(View view);
    }

    private static final int[] TAB_IDS = {R.id.tab_00, R.id.tab_03, R.id.tab_05, R.id.tab_01, R.id.tab_06};
    /** Badge slots by flag id: 0 is the messages tab. */
    private static final int[] FLAG_IDS = {R.id.tab_01_flag, R.id.tab_06_flag};

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF3364E5;

    private OnTabClickListener listener;
    private int currentIndex = -1;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_action_bar_view, this, true);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> onTabClick(index, v));
        }
        setCurrentSelect(0);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    private void onTabClick(int index, View view) {
        if (index == currentIndex) {
            if (listener != null) {
                listener.onTabSelected(view);
            }
            return;
        }
        if (listener == null || listener.canSelectTab(view)) {
            setCurrentSelect(index);
        }
    }

    /** Marks the tab at index (0 home ... 4 me) selected, without asking the listener. */
    public void setCurrentSelect(int index) {
        currentIndex = index;
        for (int i = 0; i < TAB_IDS.length; i++) {
            ViewGroup tab = findViewById(TAB_IDS[i]);
            tab.setSelected(i == index);
            ((TextView) tab.getChildAt(0)).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    public int getCurrentSelect() {
        return currentIndex;
    }

    public void setChatTabHidden(boolean hidden) {
        findViewById(R.id.tab_01).setVisibility(hidden ? GONE : VISIBLE);
    }

    /** Shows count on the badge of flag id (0 is the messages tab); 0 or less hides it. */
    public void setTabButtonFlag(int count, int id) {
        if (id < 0 || id >= FLAG_IDS.length) {
            return;
        }
        TextView flag = findViewById(FLAG_IDS[id]);
        flag.setText(count > 99 ? "99+" : String.valueOf(count));
        flag.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void resetButtonFlags() {
        for (int flagId : FLAG_IDS) {
            findViewById(flagId).setVisibility(GONE);
        }
    }
}
