/*
 * Builds one avatar tile for a live list: with a TVUser it loads the face and name and opens
 * LiveActivity on tap, and with null it shows an empty-slot image and hides the name. getLayoutId
 * names layout_living_user for BaseLayout, and children are found through a per-instance cache.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.live.LiveListData;
import com.ixnelin.moment.entity.live.TVUser;
import com.ixnelin.moment.module.live.LiveActivity;
import app.util.ChatHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

public final class LiveUserView extends BaseLayout {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public LiveUserView(Context context, TVUser data, LiveListData.LiveBean parent) {
        super(context);
        if (data != null) {
            ((TextView) getCachedView(R.id.tvUserName)).setVisibility(View.VISIBLE);
            try {
                // The face URL passes through ChatHelper.replaceCdnHosts; a failed load shows the
                // default avatar, and an exception here skips the name text but leaves the name
                // view visible.
                Glide.with(context).asBitmap().load(ChatHelper.replaceCdnHosts(data.getFace()))
                        .apply(new RequestOptions().error(R.mipmap.icon_default_avatar))
                        .into((CustomRoundImageView) getCachedView(R.id.ivAvatar));
                ((TextView) getCachedView(R.id.tvUserName)).setText(data.getUsername());
            } catch (Exception e) {
                // 加载失败时保持默认显示
            }
            // Only real users get a click listener here.
            setOnClickListener(view -> startLiveActivity(context, data, parent, view));
        } else {
            Glide.with(context).load(R.mipmap.icon_empty_live_user_1)
                    .into((CustomRoundImageView) getCachedView(R.id.ivAvatar));
            ((TextView) getCachedView(R.id.tvUserName)).setVisibility(View.GONE);
        }
    }

    /**
     * Passes the user as "data" plus the parent's tournament type, id and state; parent must be
     * non-null, as its getters run at tap time.
     */
    public static final void startLiveActivity(Context context, TVUser data, LiveListData.LiveBean parent, View view) {
        AnkoInternals.internalStartActivity(context, LiveActivity.class,
                new Pair[]{TuplesKt.to("data", data), TuplesKt.to("type", parent.getTournament_type()),
                TuplesKt.to("id", parent.getTournament_id()), TuplesKt.to("state", parent.getState())});
    }

    public View getCachedView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_living_user;
    }
}
