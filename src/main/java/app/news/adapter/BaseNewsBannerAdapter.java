/*
 * Base for banner adapters in which every page, whatever its view type, is the news banner layout
 * wrapped in a SparseViewHolder; subclasses supply the binding.
 */
package app.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnelin.moment.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public abstract class BaseNewsBannerAdapter<T> extends BannerAdapter<T, SparseViewHolder> {

    public BaseNewsBannerAdapter(List<? extends T> list) {
        // The unchecked cast lets callers pass a list of a subtype of T.
        super((List<T>) list);
    }

    @Override
    public SparseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_banner, parent, false);
        return new SparseViewHolder(view);
    }
}
