/*
 * Drives SearchMatchActivity with the stub server's default data, nothing extra loaded. search
 * types a word and fires the keyboard's search action. findPages walks the view tree to find the
 * pager's anchor and live pages. The single test checks the hot words, that a hot word fills the
 * box, and that a typed search is saved to prefs and the history strip. It then opens an anchor's
 * live room, reads a live room on the third tab and shows the empty view with the tabs hidden for
 * a word with no result.
 */
package com.ixnelin.moment.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.entity.live.TVUser;
import com.ixnelin.moment.module.live.LiveActivity;
import com.ixnelin.moment.widget.searchMatch.SearchAnchorView;
import com.ixnelin.moment.widget.searchMatch.SearchLivingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util2.PrefsUtils;

/** SearchMatchActivity (home search box): hot words, a search by keyword kept in the history, its anchors and live rooms opening LiveActivity, and no result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void startApp() {
        TestApp.start();
    }

    private static RecyclerView listOf(View page) {
        return page.findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out at 1080x5000 first so the view holder at the position exists instead
        // of being null.
        Screens.layout(list, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void search(SearchMatchActivity a, String word) {
        EditText input = a.findViewById(R.id.inputETxt);
        input.setText(word);
        // onEditorAction with IME_ACTION_SEARCH runs the box's editor listener the same way the
        // keyboard's search key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchShowsHotWordsAnchorsAndLiveRoomsAndKeepsHistory() {
        SearchMatchActivity a = Robolectric.buildActivity(SearchMatchActivity.class).setup().get();
        ViewGroup hot = a.findViewById(R.id.flowTables);
        Screens.waitFor(() -> hot.getChildCount() == 2);
        // Screens.text ends each hot-word chip with a newline, so the two chips read "阿森纳\nNBA\n".
        assertEquals("阿森纳\nNBA\n", Screens.text(hot));

        hot.getChildAt(0).performClick(); // a hot word fills the box and searches
        assertEquals("阿森纳", ((EditText) a.findViewById(R.id.inputETxt)).getText().toString());
        View tabs = a.findViewById(R.id.tabLayout);
        Screens.waitFor(() -> tabs.getVisibility() == View.VISIBLE);

        search(a, "Coco");
        // History is stored as a JSON array string under the key search_tag. Only Coco is there,
        // so the earlier hot-word search was not saved.
        assertEquals("[\"Coco\"]", PrefsUtils.getString2(a, "search_tag", ""));
        ViewGroup history = a.findViewById(R.id.history_flow);
        assertEquals("Coco\n", Screens.text(history));
        // One-element arrays let the recursive findPages hand back the pages it finds.
        SearchAnchorView[] anchors = new SearchAnchorView[1];
        SearchLivingView[] living = new SearchLivingView[1];
        findPages(a.getWindow().getDecorView(), anchors, living);
        RecyclerView anchorList = listOf(anchors[0]);
        Screens.waitFor(() -> anchorList.getAdapter().getItemCount() > 0 && Screens.text(row(anchorList, 0)).contains("Coco"));
        row(anchorList, 0).performClick();
        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("5003", live.getStringExtra("id"));
        assertEquals("10003", ((TVUser) live.getParcelableExtra("data")).getMember_id());

        search(a, "阿森纳");
        ((com.google.android.material.tabs.TabLayout) tabs).getTabAt(2).select();
        // The tree is scanned again after the tab change, so living[0] holds the page found in the
        // current tree.
        findPages(a.getWindow().getDecorView(), anchors, living);
        RecyclerView livingList = listOf(living[0]);
        Screens.waitFor(() -> livingList.getAdapter().getItemCount() > 0 && Screens.text(row(livingList, 0)).contains("阿森纳 VS 利物浦")); // the room of 5003
        // History keeps the oldest entry first: Coco, then the typed 阿森纳.
        assertEquals("Coco\n阿森纳\n", Screens.text(history));

        search(a, "不存在的球队");
        View empty = a.findViewById(R.id.empty_view);
        Screens.waitFor(() -> empty.getVisibility() == View.VISIBLE && ((android.widget.TextView) empty).getText().toString().contains("不存在的球队"));
        // With no result the tabs are hidden and the empty view shows the searched word.
        assertEquals(View.GONE, tabs.getVisibility());
    }

    /** The anchor and live pages of the pager (the tabs' own views, not those inside the "all" page). */
    private static void findPages(View v, SearchAnchorView[] anchors, SearchLivingView[] living) {
        // A match whose parent is a LinearLayout named SearchAllMatchView is skipped. Any other
        // SearchAnchorView replaces the previous one, so the last one found in the walk wins.
        if (v instanceof SearchAnchorView && !(v.getParent() instanceof android.widget.LinearLayout && ((View) v.getParent()).getClass().getSimpleName().equals("SearchAllMatchView"))) anchors[0] = (SearchAnchorView) v;
        // For the live page only the parent's class name is compared, so any parent named
        // SearchAllMatchView excludes it.
        if (v instanceof SearchLivingView && !(((View) v.getParent()).getClass().getSimpleName().equals("SearchAllMatchView"))) living[0] = (SearchLivingView) v;
        // A depth-first walk visits every child of every ViewGroup, and later matches overwrite
        // earlier ones in the arrays.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findPages(((ViewGroup) v).getChildAt(i), anchors, living);
    }
}
