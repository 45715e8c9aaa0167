/*
 * Binds one search result row: an image loaded with Glide, plus a title and an optional subtitle
 * with the search keyword highlighted through SpanTextView. Views are looked up through
 * findCachedView, which memoises findViewById results by id.
 */
package com.ixnelin.moment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixnelin.moment.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.util.ChatHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SearchContentItem extends BaseLayout {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public SearchContentItem(Context context) {
        this(context, null, 0, 6, null);
    }

    public SearchContentItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public SearchContentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Mask bit 2 replaces attrs with null and bit 4 replaces defStyleAttr with 0. The one-argument
     * constructor passes 6, so both are defaulted.
     */
    public SearchContentItem(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_search_content_item;
    }

    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View findViewById = map.get(Integer.valueOf(i));
        // Only found views are cached. A missing id returns null and is searched again on the next
        // call.
        if (findViewById == null) {
            findViewById = findViewById(i);
            if (findViewById != null) {
                map.put(Integer.valueOf(i), findViewById);
            } else {
                findViewById = null;
            }
        }
        return findViewById;
    }

    public final void bindItem(String url, String title, String subtitle, String keyword, int placeholderRes) {
        // The URL first passes through ChatHelper.replaceCdnHosts. The image is center-cropped,
        // and placeholderRes is shown while loading and on failure.
        Glide.with(getContext()).applyDefaultRequestOptions(new RequestOptions().centerCrop().placeholder(placeholderRes).error(placeholderRes)).asBitmap().load(ChatHelper.replaceCdnHosts(url)).into((ImageView) findCachedView(R.id.ivItemImage));
        SpanTextView spanTextView = (SpanTextView) findCachedView(R.id.tvItemTitle);
        // title and keyword must not be null; a null throws NullPointerException before anything
        // is highlighted.
        Intrinsics.checkNotNull(title);
        Intrinsics.checkNotNull(keyword);
        spanTextView.setHighlightedText(title, keyword);
        // A null or empty subtitle hides the subtitle view (8 is GONE). Otherwise the subtitle is
        // highlighted and shown (0 is VISIBLE), so each call sets the visibility either way.
        if (!TextUtils.isEmpty(subtitle)) {
            int subtitleId = R.id.tvItemSubtitle;
            SpanTextView subtitleView = (SpanTextView) findCachedView(subtitleId);
            Intrinsics.checkNotNull(subtitle);
            subtitleView.setHighlightedText(subtitle, keyword);
            ((SpanTextView) findCachedView(subtitleId)).setVisibility(0);
        } else {
            ((SpanTextView) findCachedView(R.id.tvItemSubtitle)).setVisibility(8);
        }
    }
}
