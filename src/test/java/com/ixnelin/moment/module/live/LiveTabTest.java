package com.ixnelin.moment.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.entity.live.TVUser;
import com.ixnelin.moment.module.MainActivity;
import com.ixnelin.moment.widget.BallListView;
import com.ixnelin.moment.widget.LiveUserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.DateSelectDialog;

/** The live tab (tab_03): the matches of get_match_lists by day, football and basketball pages, the date picker, and an anchor opening LiveActivity. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {
    @Before
    public void startApp() {
        TestApp.start();
        // two esports matches on two days: the "more" page (get_match_lists/3), whose days the date picker offers
        StubServer.call("POST", "_admin/load", "{\"matches\":["
                + "{\"tournament_id\":\"7101\",\"type\":8,\"league_id\":\"90\",\"home_name_zh\":\"战队A\",\"away_name_zh\":\"战队B\",\"match_time_int\":1797336000,\"state\":0,\"home_score\":0,\"away_score\":0},"
                + "{\"tournament_id\":\"7102\",\"type\":8,\"league_id\":\"90\",\"home_name_zh\":\"战队C\",\"away_name_zh\":\"战队D\",\"match_time_int\":1797422400,\"state\":0,\"home_score\":0,\"away_score\":0}]}");
    }

    private static String rows(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            sb.append(text(a.getGroupView(g, true, null, list))).append('|');
            for (int c = 0; c < a.getChildrenCount(g); c++) sb.append(text(a.getChildView(g, c, false, null, list))).append('|');
        }
        return sb.toString();
    }

    /** The text of the row's TextViews that are not gone (the rows are made by the adapter, outside the window). */
    private static String text(View v) {
        if (v.getVisibility() == View.GONE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static LiveUserView anchor(View row) {
        if (row instanceof LiveUserView) return (LiveUserView) row;
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                LiveUserView v = anchor(((ViewGroup) row).getChildAt(i));
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The page number a BallListView was made for (its type). */
    private static int page(View v) {
        try {
            java.lang.reflect.Field f = BallListView.class.getDeclaredField("type");
            f.setAccessible(true);
            return f.getInt(v);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static BallListView pageOf(ViewPager pager, int n) {
        for (int i = 0; i < pager.getChildCount(); i++) if (page(pager.getChildAt(i)) == n) return (BallListView) pager.getChildAt(i);
        return null;
    }

    @Test
    public void liveTabListsMatchesByDayAndOpensAnAnchor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_03).performClick();
        assertTrue(main.getCurrentFragment() instanceof LiveFrag);
        ViewPager pager = main.findViewById(R.id.viewPager);
        Screens.waitFor(() -> pageOf(pager, 0) != null); // the pager adds its pages on its first layout
        BallListView all = pageOf(pager, 0);
        ExpandableListView list = all.findViewById(R.id.expandableListView);
        Screens.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() >= 3);
        String hot = rows(list); // the hot filter starts on: hot games and the hot league's
        assertTrue(hot, hot.contains("阿森纳") && hot.contains("湖人") && hot.contains("凯尔特人") && !hot.contains("切尔西"));
        all.getChildAt(all.getChildCount() - 1).performClick(); // the filter button: off, every match
        String shown = rows(list);
        assertTrue(shown, shown.contains("阿森纳") && shown.contains("切尔西") && shown.contains("湖人") && shown.contains("凯尔特人"));

        // the basketball page holds the basketball matches only
        main.findViewById(R.id.tvTab2).performClick();
        assertEquals(2, pager.getCurrentItem());
        Screens.waitFor(() -> pageOf(pager, 2) != null);
        BallListView basket = pageOf(pager, 2);
        ExpandableListView baskets = basket.findViewById(R.id.expandableListView);
        Screens.waitFor(() -> baskets.getExpandableListAdapter().getGroupCount() > 0);
        String b = rows(baskets);
        assertTrue(b, b.contains("湖人") && b.contains("热火") && !b.contains("阿森纳"));

        // the date picker offers the days of get_match_lists/3, whose count the "more" tab shows
        TextView date = main.getCurrentFragment().getView().findViewById(R.id.tvDate); // the tab's own, not a day row's
        Screens.waitFor(() -> date.getText().length() > 0);
        date.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DateSelectDialog && picker.isShowing());
        assertEquals(2, ((DateSelectDialog) picker).getDates().size());
        assertEquals("2", ((TextView) main.getCurrentFragment().getView().findViewById(R.id.tvOtherCount)).getText().toString());
        picker.findViewById(R.id.tvConfirm).performClick();
        assertEquals(((DateSelectDialog) picker).getDates().get(0).getDate(), date.getText().toString());

        // the anchor of the match being played (5003, Coco) opens the live room
        ExpandableListAdapter a = list.getExpandableListAdapter();
        LiveUserView coco = null;
        for (int g = 0; g < a.getGroupCount() && coco == null; g++) {
            for (int c = 0; c < a.getChildrenCount(g) && coco == null; c++) {
                View row = a.getChildView(g, c, false, null, list);
                if (text(row).contains("Coco")) coco = anchor(row);
            }
        }
        coco.performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("5003", live.getStringExtra("id"));
        assertEquals("10003", ((TVUser) live.getParcelableExtra("data")).getMember_id());
    }
}
