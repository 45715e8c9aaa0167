/*
 * Avatar view built on BaseLayout from layout_circle_image. loadAvatar passes the image URL
 * through ChatHelper.replaceCdnHosts and has Glide load it into iv_avatar, center-cropped, with a
 * default avatar shown on error. It also stores the id passed with the latest load.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixnelin.moment.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.util.ChatHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户头像
 */
public final class CircleLayoutImage extends BaseLayout {
    public String uid;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public final void loadAvatar(String avatar, String id) {
        // Stored before the load starts, so getUid gives the id from the latest call even while
        // that image is still loading.
        uid = id;
        // The two apply calls merge their options, so the request uses both centerCrop and the
        // error drawable.
        Glide.with(getContext()).load(ChatHelper.replaceCdnHosts(avatar)).apply(new RequestOptions().centerCrop()).apply(new RequestOptions().error(R.mipmap.icon_default_avatar))
                .into((ImageView) findCachedViewById(R.id.iv_avatar));
    }

    public final String getUid() {
        return uid;
    }

    public CircleLayoutImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleLayoutImage(Context context) {
        this(context, null, 0);
    }

    public CircleLayoutImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Null results aren't cached, so an absent id is searched again on every call.
     */
    public View findCachedViewById(int id) {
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
        return R.layout.layout_circle_image;
    }
}
