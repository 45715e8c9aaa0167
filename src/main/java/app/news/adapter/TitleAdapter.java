/*
 * Feeds a RecyclerView from a list of title-data items, framed by an optional header view at
 * position 0 and an optional footer view after the last item. getItemViewType picks header,
 * footer, title, center or the default type for each position. onCreateViewHolder inflates
 * titleLayoutId for title rows and itemLayoutId for every other non-header, non-footer type. All
 * list rows, center ones included, are bound by the subclass's convert.
 */
package app.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.entity.BaseTitleData;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持头部、尾部、标题和居中条目的多布局适配器
 */
public abstract class TitleAdapter extends RecyclerView.Adapter<SparseViewHolder> {
    
    public final List<BaseTitleData> items;
    public final View headerView;
    public final View footerView;
    public final int footerType = 2;
    public final int headerType = 3;
    public final int titleType = 1;
    /**
     * Starts at 0, the same code as the default type, so center items use itemLayoutId unless a
     * subclass assigns another value; onCreateViewHolder has no separate branch for it.
     */
    public int centerViewType;
    public final int titleLayoutId;
    public final int itemLayoutId;
    public int footerCount;
    /**
     * The list that is counted and displayed. items keeps the caller's reference even when null,
     * while this field falls back to a new empty list.
     */
    public List<? extends BaseTitleData> dataList;

    public TitleAdapter(Context context, int titleLayoutId, int itemLayoutId, List<? extends BaseTitleData> items, View headerView, View footerView) {
        this.titleLayoutId = titleLayoutId;
        this.itemLayoutId = itemLayoutId;
        this.items = (List<BaseTitleData>) items;
        this.headerView = headerView;
        this.footerView = footerView;
        if (headerView != null) {
            headerCount = 1;
        }
        if (footerView != null) {
            footerCount = 1;
        }
        this.dataList = items == null ? new ArrayList() : items;
    }

    public final boolean isHeader(int it) {
        return it == 0;
    }

    public final boolean isFooter(int it) {
        if (dataList == null || dataList.isEmpty()) {
            return it == headerCount;
        }
        return it == (dataList == null ? 0 : dataList.size()) + headerCount;
    }

    public abstract void convert(SparseViewHolder helper, BaseTitleData item);

    /**
     * Returns null for an empty list or for an index at or past its end. The caller passes
     * position minus headerCount, which is not negative once the header position has been skipped.
     */
    public final BaseTitleData getItem(int value) {
        BaseTitleData baseTitleData;
        if (dataList == null || dataList.isEmpty()) {
           return null;
        } else {
            if (value < dataList.size()) {
                baseTitleData = dataList.get(value);
            } else {
                baseTitleData = null;
            }
        }
        return baseTitleData;
    }

    /**
     * Field initializers run before the constructor body, so this 0 does not undo the 1 the
     * constructor sets when a header view exists.
     */
    public int headerCount = 0;

    @Override
    public SparseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerType) {
            return new SparseViewHolder(headerView);
        } else if (footerType == viewType) {
            return new SparseViewHolder(footerView);
        } else if (titleType == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(titleLayoutId, parent, false);
            return new SparseViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            return new SparseViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(SparseViewHolder holder, int position) {
        if (headerCount > 0 && isHeader(position)) {
            return;
        }
        if (footerCount > 0 && isFooter(position)) {
            return;
        }
        BaseTitleData item = getItem(position - headerCount);

        // The tag holds the list index, not the adapter position; with a header, position 1 is
        // tagged 0.
        holder.itemView.setTag(position - headerCount);

        convert(holder, item);
    }


    @Override
    public int getItemCount() {
        return footerCount + headerCount +
                (dataList == null ? 0 : dataList.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (headerCount > 0 && isHeader(position)) {
            return headerType;
        } else if (footerCount > 0 && isFooter(position)) {
            return footerType;
        } else {
            boolean result;
            int viewType;
            BaseTitleData item;
            // Title is checked first, so an item flagged as both title and center gets the title
            // layout.
            result = dataList != null && (item = dataList.get(position - headerCount)) != null && item.isTitle();
            if (result) {
                viewType = titleType;
            } else {
                if (dataList != null && (item = dataList.get(position - headerCount)) != null && item.isCenter()) {
                    viewType = centerViewType;
                } else {
                    viewType = super.getItemViewType(position);
                }

            }
            return viewType;
        }
    }

}
