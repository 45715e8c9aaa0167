package com.ixnelin.moment.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.news.adapter.SparseViewHolder;

/**
 * Single-layout list adapter: an optional header view, the items (bound by convert) and an
 * optional footer view, which is the load-more view once attachToRecyclerView has given one.
 * The footer shows while more pages can load (READY, LOADING); reaching the last item in READY
 * state calls the load-more listener once and moves to LOADING until the caller reports the
 * next state.
 */
public abstract class BaseQuickAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public enum ELoadState {EMPTY, READY, GONE, LOADING}

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;
    protected View headerView;
    protected View footerView;
    /** With false the header takes no row although it is set. */
    private boolean headerVisible = true;
    protected ELoadState loadState = ELoadState.GONE;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnLoadMoreListener loadMoreListener;

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        this(context, layoutResId, data, null, null);
    }

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data, View headerView) {
        this(context, layoutResId, data, headerView, null);
    }

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data, View headerView, View footerView) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data;
        this.headerView = headerView;
        this.footerView = footerView;
    }

    protected abstract void convert(VH holder, T item);

    /** The holder of a row; SparseViewHolder unless a subclass uses another holder. */
    @SuppressWarnings("unchecked")
    protected VH createHolder(View itemView) {
        return (VH) new SparseViewHolder(itemView);
    }

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView != null && headerVisible ? 1 : 0;
    }

    private boolean footerShown() {
        return footerView != null && (loadState == ELoadState.READY || loadState == ELoadState.LOADING);
    }

    public boolean isHeader(int position) {
        return headerCount() == 1 && position == 0;
    }

    public boolean isFooter(int position) {
        return footerShown() && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + (data == null ? 0 : data.size()) + (footerShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) return TYPE_HEADER;
        if (isFooter(position)) return TYPE_FOOTER;
        return 0;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = detach(headerView);
        } else if (viewType == TYPE_FOOTER) {
            view = detach(footerView);
        } else {
            view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }
        return createHolder(view);
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        if (isHeader(position) || isFooter(position)) return;
        final int index = position - headerCount();
        // The rows' convert reads its data index from itemView.tag.
        holder.itemView.setTag(index);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition() - headerCount());
            }
        });
        holder.itemView.setOnLongClickListener(v -> onItemLongClickListener != null
                && onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition() - headerCount()));
        // after the adapter's own listeners, so that a row's convert may set its own on itemView
        convert(holder, data.get(index));
        // The last item comes into view: ask for the next page once.
        if (loadState == ELoadState.READY && loadMoreListener != null && index == data.size() - 1) {
            loadState = ELoadState.LOADING;
            loadMoreListener.onLoadMore();
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Sets the adapter and layout manager on the list and makes loadMoreView the footer. In a grid
     * the header and footer take a whole row.
     */
    public void attachToRecyclerView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, View loadMoreView) {
        this.footerView = loadMoreView;
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(recyclerView.getContext());
        }
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeader(position) || isFooter(position) ? grid.getSpanCount() : inner.getSpanSize(position);
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this);
    }

    public void updateLoadState(ELoadState state) {
        this.loadState = state;
        notifyDataSetChanged();
    }

    public ELoadState getLoadState() {
        return loadState;
    }
}
