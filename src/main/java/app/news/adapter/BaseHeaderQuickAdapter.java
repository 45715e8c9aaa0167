package app.news.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.core.adapter.BaseQuickAdapter;

import java.util.List;

/**
 * The RecyclerView callbacks below cast every holder to SparseViewHolder, so a holder of any other
 * class throws ClassCastException. Subclasses override the SparseViewHolder overloads instead.
 */
public abstract class BaseHeaderQuickAdapter extends BaseQuickAdapter {
    // 以下为供子类覆写的空实现
    public void setLoadEnabled(boolean loadEnabled) {
    }

    public void onDataChanged(Object dataList) {
    }

    public void onLoadFinished() {
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onViewAttachedToWindow((SparseViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onViewDetachedFromWindow((SparseViewHolder) holder);
    }

    public void onViewAttachedToWindow(SparseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public void onViewDetachedFromWindow(SparseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public BaseHeaderQuickAdapter(Context context, int layoutResId, List data) {
        super(context, layoutResId, data);
    }

    public BaseHeaderQuickAdapter(Context context, int layoutResId, List data, View headerView) {
        super(context, layoutResId, data, headerView);
    }

    public BaseHeaderQuickAdapter(Context context, int layoutResId, List data, View headerView, View footerView) {
        super(context, layoutResId, data, headerView, footerView);
    }
}
