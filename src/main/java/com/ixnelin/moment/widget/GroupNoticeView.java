/*
 * Banner that stays hidden until showNotice stores a group notice message in currentMsg and shows
 * its content. The close button and a tap on the banner both read currentMsg. Each saves the
 * message's mid as the nearby notice mid of the group named by the message's to field, through
 * DbDao, and then hides the banner. The tap also opens GroupNoticeDetailsActivity with the message
 * before saving.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;


import com.ixnelin.moment.R;
import com.ixnelin.moment.db.DbDao;
import com.ixnelin.moment.db.GroupDetailsBean;
import com.ixnelin.moment.entity.msg.MsgBean;
import com.ixnelin.moment.module.chat.group.GroupNoticeDetailsActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GroupNoticeView extends BaseLayout {
    public MsgBean currentMsg;
    /**
     * Maps a view id to its child view and is filled lazily by findCachedView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public GroupNoticeView(@NotNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts gone, and showNotice is what makes it visible.
        setVisibility(GONE);
        GroupNoticeView that = this;

        // tvClose must be found as soon as the superclass constructor returns, because
        // setOnClickListener on a null result would throw.
        this.findCachedView(R.id.tvClose).setOnClickListener(v -> {
            // 关闭这则公告
            if (currentMsg != null) {
                // 在当前群下显示
                GroupDetailsBean groupDetails = DbDao.Companion.getOrCreate(context
                        .getApplicationContext()).getGroupDetails(currentMsg.getTo());

                // When the group has no details row, nothing is saved, but the banner still hides.
                if (groupDetails != null) {
                    groupDetails.setNearbyNoticeMid(currentMsg.getMid());
                    DbDao.Companion.getOrCreate(context
                            .getApplicationContext()).updateGroupDetails(groupDetails);
                }
            }

            that.setVisibility(GONE);
        });

        this.setOnClickListener(v -> {
            // 跳转群公告详情
            // 匹配群下的信息
            if (currentMsg != null) {
                // The message reaches the activity as an extra named "data".
                AnkoInternals.internalStartActivity(context,
                        GroupNoticeDetailsActivity.class,
                        new Pair[]{
                                kotlin.TuplesKt.to("data", currentMsg)
                        }
                );

                // 在当前群下显示
                GroupDetailsBean groupDetails = DbDao.Companion.getOrCreate(context
                        .getApplicationContext()).getGroupDetails(currentMsg.getTo());

                if (groupDetails != null) {
                    groupDetails.setNearbyNoticeMid(currentMsg.getMid());
                    DbDao.Companion.getOrCreate(context
                            .getApplicationContext()).updateGroupDetails(groupDetails);
                }

                // Unlike the close button, a tap with no currentMsg leaves the banner shown.
                that.setVisibility(GONE);
            }
        });
    }

    public GroupNoticeView(@NotNull Context context) {
        this(context, null, 0);
    }

    public GroupNoticeView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_group_notice_view;
    }

    /**
     * 显示此条群公告
     */
    public final void showNotice(@NotNull MsgBean msgBean) {
        currentMsg = msgBean;
        // A later notice just replaces currentMsg and the text while the banner stays visible.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        TextView tvNotice = (TextView) this.findCachedView(R.id.tvNoticeContent);
        tvNotice.setText(msgBean.getContent());
    }

    /**
     * Looks up a child view by id, caching it once found.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // Only views that are found get cached, so a missing id is looked up again on each call
        // and null is returned.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }
}
