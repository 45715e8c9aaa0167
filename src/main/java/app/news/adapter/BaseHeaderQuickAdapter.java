/*
 * Shared base for list adapters built on BaseQuickAdapter with SparseViewHolder rows. Its
 * constructors forward the optional header and footer views to the base class. It adds no-op hooks
 * for load state, load completion and data changes.
 */
package app.news.adapter;

import android.content.Context;
import android.view.View;

import com.ixnelin.moment.core.adapter.BaseQuickAdapter;

import java.util.List;

/**
 * BaseQuickAdapter over SparseViewHolder rows; subclasses override the SparseViewHolder callbacks.
 */
public abstract class BaseHeaderQuickAdapter<T> extends BaseQuickAdapter<T, SparseViewHolder> {
    // 以下为供子类覆写的空实现
    public void setLoadEnabled(boolean loadEnabled) {
    }

    public void onDataChanged(T dataList) {
    }

    public void onLoadFinished() {
    }

    /**
     * Both window callbacks only forward to the base class, so behaviour is unchanged until a
     * subclass overrides them.
     */
    @Override
    public void onViewAttachedToWindow(SparseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(SparseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public BaseHeaderQuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    public BaseHeaderQuickAdapter(Context context, int layoutResId, List<T> data, View headerView) {
        super(context, layoutResId, data, headerView);
    }

    public BaseHeaderQuickAdapter(Context context, int layoutResId, List<T> data, View headerView, View footerView) {
        super(context, layoutResId, data, headerView, footerView);
    }
}
