/*
 * Pins the holder type to BaseAdapterHelper and offers only the constructor without header or
 * footer.
 */
package com.ixnelin.moment.core.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/** BaseQuickAdapter whose rows are BaseAdapterHelper holders. */
public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected BaseAdapterHelper createHolder(View itemView) {
        // Header and footer rows are wrapped here too.
        return new BaseAdapterHelper(itemView);
    }
}
