/*
 * A floating mini player for a live stream, with a close button. The constructor binds playback
 * options with fixed request headers to the floating video view. setUrl starts playback, and
 * setLiveInfo stores the id, type and user that a tap sends to LiveActivity. Both tap and close
 * first pause, reset and release the video. Close also hides and destroys the keyed float window
 * and posts an event naming the room.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.event.ItemsEvent;
import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.live.TVUser;
import com.ixnelin.moment.module.live.LiveActivity;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import com.yhao.floatwindow.FloatWindow;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.greenrobot.eventbus.EventBus;

public final class FloatPlayerView extends BaseLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Sent as HTTP headers with the video requests through the option builder in the constructor.
     */
    public final Map<String, String> requestHeaders = MapsKt.mapOf(
            TuplesKt.to("referer", "https://live.player.example")

    );

    /**
     * liveId, liveType and tvUser stay null until setLiveInfo runs, so a tap before then passes
     * null extras.
     */
    public String liveId;

    public String liveType;

    public TVUser tvUser;

    public FloatPlayerView(Context context) {
        this(context, null, 0, 6, null);

    }

    public FloatPlayerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);

    }

    public FloatPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public FloatPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        new GSYVideoOptionBuilder().setMapHeadData(this.requestHeaders)
                .build((FloatingVideo) this.findCachedView(R.id.floatingVideo));
        // Lets child views draw beyond this view's bounds.
        this.setClipChildren(false);
        FloatPlayerView view = this;
        this.setOnClickListener(v -> openLive(view, context, v));

        ((ImageView) this.findCachedView(R.id.ivClose)).setOnClickListener(v -> closeVideo(view, v));
    }


    /**
     * The video is released before LiveActivity opens, so playback stops here. The activity is
     * started from the application context, which is why the new-task flag is required.
     */
    public static void openLive(FloatPlayerView this$0, Context context, View it) {
        ((FloatingVideo) this$0.findCachedView(R.id.floatingVideo)).onVideoPause();
        ((FloatingVideo) this$0.findCachedView(R.id.floatingVideo)).onVideoReset();
        ((FloatingVideo) this$0.findCachedView(R.id.floatingVideo)).release();
        Context applicationContext = context.getApplicationContext();
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP
        applicationContext.startActivity(new Intent(applicationContext, LiveActivity.class)
                .putExtra("id", this$0.liveId)
                .putExtra("type", this$0.liveType)
                .putExtra("data", this$0.tvUser)
                .addFlags(805306368));
    }

    public static void closeVideo(FloatPlayerView this$0, View it) {
        ((FloatingVideo) this$0.findCachedView(R.id.floatingVideo)).onVideoPause();
        ((FloatingVideo) this$0.findCachedView(R.id.floatingVideo)).onVideoReset();
        ((FloatingVideo) this$0.findCachedView(R.id.floatingVideo)).release();
        // Any exception from the float window or the event bus is swallowed; by then the video has
        // already been released.
        try {
            // The FloatWindow calls run only when get returns non-null and isShowing() is true for that key.
            if (FloatWindow.get("float_window_video") != null && FloatWindow.get("float_window_video").isShowing()) {
                FloatWindow.get("float_window_video").hide();
                FloatWindow.destroy("float_window_video");
            }
            EventBus eventBus = EventBus.getDefault();
            String[] rooms = new String[1];
            TVUser tvUser = this$0.tvUser;

            // The room text is "room-" plus the room id; a null tvUser gives "room-null".
            rooms[0] = "room-" + (tvUser == null ? null : tvUser.getRoomid());

            eventBus.post(new ItemsEvent(rooms, 1));
        } catch (Exception unused) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_float_player;
    }

    public final void setLiveInfo(TVUser tvUser, String id, String type) {

        this.tvUser = (tvUser);

        this.liveId = (id);

        this.liveType = (type);

    }

    /**
     * Sets the source and starts playing at once; setLiveInfo must also be called so that a tap
     * opens the matching room.
     */
    public final void setUrl(String url) {
        ((FloatingVideo) this.findCachedView(R.id.floatingVideo)).setUp(url, false, "");
        ((FloatingVideo) this.findCachedView(R.id.floatingVideo)).startPlayLogic();

    }

    /**
     * Caches each found child by id; a miss is not cached and is looked up again on the next call.
     */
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
