/*
 * Shows quoted text full screen in an EmojiTextView, taking the text from the "content" extra. A
 * tap on the close icon or on the text itself clears the text's focus and closes the screen.
 * finish is overridden so every close, on either path, skips the exit animation. Views are looked
 * up through findViewCached, which keeps found views in viewCache.
 */
package com.ixnelin.moment.module.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.SuperActivity;
import com.ixnelin.moment.widget.EmojiTextView;


import java.util.LinkedHashMap;
import java.util.Map;

public final class ShowQuoteTxtAct extends SuperActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindow();
        initStatusBar(true);
        setContentView(R.layout.activity_show_quote_txt);

        // A missing "content" extra passes null to setEmojiText.
        final String content = getIntent().getStringExtra("content");
        ((EmojiTextView) findViewCached(R.id.tvContent)).setEmojiText(content, null);
        ((ImageView) findViewCached(R.id.ivClose)).setOnClickListener(view -> onCloseClick(this, view));
        ((EmojiTextView) findViewCached(R.id.tvContent)).setOnClickListener(view -> onContentClick(this, view));
    }

    /**
     * Clears focus on the text before finishing. The content click handler below does exactly the
     * same.
     */
    public static final void onCloseClick(ShowQuoteTxtAct activity, View view) {
        ((EmojiTextView) activity.findViewCached(R.id.tvContent)).clearFocus();
        activity.finish();
    }

    public static final void onContentClick(ShowQuoteTxtAct activity, View view) {
        ((EmojiTextView) activity.findViewCached(R.id.tvContent)).clearFocus();
        activity.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations after super.finish removes the transition for every exit
        // path.
        overridePendingTransition(0, 0);
    }

    /**
     * Returns the cached view, or finds it and caches it when it is non-null. A null lookup is
     * retried on each call.
     */
    public View findViewCached(int id) {
        final Map<Integer, View> map = this.viewCache;
        View viewCached = map.get(id);

        if (viewCached == null) {
            viewCached = findViewById(id);

            if (viewCached != null) {
                map.put(id, viewCached);
            }

        }
        return viewCached;
    }
}
