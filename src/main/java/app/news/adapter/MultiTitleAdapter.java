/*
 * Feeds a RecyclerView from a list of title-data items, with an optional header view first and an
 * optional footer view last. Each adapter position is mapped to a view type by checking header,
 * then footer, then the item's isTitle and isCenter flags. onCreateViewHolder turns that type into
 * the header or footer view, or into an inflated news, comment-title or comment layout. Binding
 * skips header and footer, fills the comment-count line for center items itself, and hands every
 * other row to the subclass's convert.
 */
package app.news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.entity.BaseTitleData;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持头部、尾部、标题、评论标题和评论条目的多布局适配器
 */
public abstract class MultiTitleAdapter<T extends BaseTitleData> extends RecyclerView.Adapter<SparseViewHolder> {

    /**
     * Receives the row's item, which is null when the list holds a null element; the row's
     * itemView tag carries the index into items.
     */
    public abstract void convert(SparseViewHolder helper, BaseTitleData item);
    public final List<T> sourceItems;
    public final View headerView;
    public final View footerView;
    public final int footerType;
    public final int headerType;
    public final int titleType;
    public int headerCount;
    public int footerCount;
    public final int centerType;
    /**
     * The list that is counted and displayed. It is the constructor's list, or a new empty list
     * when that was null, while sourceItems keeps the original reference.
     */
    public List<? extends T> items;

    public MultiTitleAdapter(Context context, List<? extends T> sourceItems, View headerView, View footerView) {
        this.sourceItems = (List<T>) sourceItems;
        this.headerView = headerView;
        this.footerView = footerView;
        // Type codes 1 to 4 all differ from 0, the RecyclerView.Adapter default returned for
        // ordinary comment rows, so no two row kinds share a type.
        this.headerType=3;
        titleType=1;
        footerType=2;
        centerType=4;
        // headerCount and footerCount become 1 only when the matching view is given. Positions are
        // turned into list indexes by subtracting headerCount.
        if (headerView != null) {
            headerCount = 1;
        }
        if (footerView != null) {
            footerCount = 1;
        }

        this.items = sourceItems == null ? new ArrayList() : sourceItems;
    }

    public final boolean isHeader(int it) {
        return it == 0;
    }

    /**
     * With a header and three items, the footer sits at position 4. With no items, it sits
     * directly after the header, at headerCount.
     */
    public final boolean isFooter(int it) {
        if (items == null || items.isEmpty()) {
            return it == headerCount;
        }
        return it == (items == null ? 0 : items.size()) + headerCount;
    }

    public final T getItem(int it) {
        T t;
        if (items == null || items.isEmpty()) {
            t = null;
        } else {
            if (it < items.size()) {
                t = items.get(it);
            } else {
                t = null;
            }
        }
        return t;
    }

    @Override
    public SparseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SparseViewHolder baseViewHolder;
        if (viewType == headerType) {
            baseViewHolder = new SparseViewHolder(headerView);
        } else if (footerType == viewType) {
            baseViewHolder = new SparseViewHolder(footerView);
        } else if (titleType == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mews, parent, false);
            baseViewHolder = new SparseViewHolder(itemView);
        } else if (centerType == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_details_comment_titls, parent, false);
            baseViewHolder = new SparseViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            baseViewHolder = new   SparseViewHolder(itemView);
        }
        return baseViewHolder;
    }



    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(SparseViewHolder helper, int position) {
        // isHeader is true for position 0 even when no header view exists, so the headerCount
        // guard is what keeps the first item from being skipped.
        if (headerCount > 0 && isHeader(position)) {
            return;
        }
        if (footerCount > 0 && isFooter(position)) {
            return;
        }
        T item = getItem(position - headerCount);
        // Center items are bound here and never reach convert. Other rows, including null
        // elements, are tagged with their list index before convert runs.
        if (item != null && item.isCenter()) {
            TextView textView = helper.getTextView(R.id.tvMoreInfo);
            String commentsSize = item.getCommentsSize();
            if (commentsSize == null) {
                commentsSize = "0";
            }
            textView.setText("全部评论（" + commentsSize + "）");
            } else {
            helper.itemView.setTag(position - headerCount);
            convert(helper, item);
        }
    }


    @Override
    public int getItemCount() {
        return footerCount + headerCount + (items == null ? 0 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        boolean result;

        if (headerCount > 0 && isHeader(position)) {
            viewType = headerType;
        } else if (footerCount > 0 && isFooter(position)) {
            viewType = footerType;
        } else {
            T item;
            // Title is tested before center, so an item with both flags gets the news layout.
            // Items with neither flag fall to the default type 0, which onCreateViewHolder
            // inflates as a comment row.
            if (items != null && (item = items.get(position - headerCount)) != null && item.isTitle()) {
                result = true;
            } else result = false;
            if (result) {
                viewType = titleType;
            } else {
                if (items != null && (item = items.get(position - headerCount)) != null && item.isCenter()) {
                    viewType = centerType;
                } else {
                    viewType = super.getItemViewType(position);
                }

            }
        }
        return viewType;
    }

}
