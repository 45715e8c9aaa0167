/*
 * A floating call badge that shows the caller's avatar and a running call duration; tapping it
 * reopens the voice call screen. setCallInfo sets the start time and starts a one-second cycle. In
 * that cycle, updateTask calls refreshDuration, which redraws the elapsed time and posts
 * updateTask again.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.util.ChatHelper;
import app.util2.TimeUtils;
import com.bumptech.glide.Glide;
import com.ixnelin.moment.R;
import com.ixnelin.moment.module.chat.VoiceCallActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FloatCallView extends BaseLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Call start in epoch milliseconds; it is subtracted from System.currentTimeMillis to get the
     * elapsed seconds.
     */
    public long startTime;
    public FloatCallView(Context context) {
        this(context, null, 0, 6, null);
    }

    public FloatCallView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public FloatCallView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public FloatCallView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setOnClickListener(v -> startVoiceCall(context, v));
        FloatCallView floatCallView = this;
        updateTask = () -> FloatCallView.onTick(floatCallView);
    }
    /**
     * Starts from the constructor's context; the new-task flag lets it start even when that
     * context is not an activity.
     */
    public static void startVoiceCall(Context context, View it) {
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP
        context.startActivity(new Intent(context, VoiceCallActivity.class).addFlags(805306368));
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_float_call_view;
    }

    public final Runnable updateTask;

    public static void onTick(FloatCallView this$0) {
        this$0.refreshDuration((Long) null);
    }

    public final void setCallInfo(String avatar, long time) {
        if (avatar != null) {
            Glide.with(getContext()).load(ChatHelper.replaceCdnHosts(avatar)).into((CustomRoundImageView) this.findCachedView(R.id.ivAvatar));
        }
        // A time of 0 or less keeps the old start time and starts no timer. For example, a start
        // 90000 ms ago shows formatDuration(90).
        if (time > 0) {
            this.startTime = time;
            ((TextView) this.findCachedView(R.id.tvDuration)).setText(TimeUtils.formatDuration((int) ((System.currentTimeMillis() - this.startTime) / 1000)));
            this.postDelayed(this.updateTask, 1000L);
        }
    }

    public final void refreshDuration(Long time) {
        // The timer passes null, which keeps the current start; a non-null time restarts the count
        // from that moment.
        if (time != null) {
            long longValue = time.longValue();
            this.startTime = longValue;
        }
        ((TextView) this.findCachedView(R.id.tvDuration)).setText(TimeUtils.formatDuration((int) ((System.currentTimeMillis() - this.startTime) / 1000)));
        // Every call posts the next tick, so one call keeps the display updating each second.
        this.postDelayed(this.updateTask, 1000L);
    }

    public View findCachedView(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
