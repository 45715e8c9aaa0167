/*
 * Base banner adapter that inflates layout_home_banner for every page and wraps it in a
 * SparseViewHolder. It is abstract, so subclasses bind the data. The list passed in is cast
 * unchecked to List<T>.
 */
package app.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnelin.moment.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public abstract class HomeBannerAdapter<T> extends BannerAdapter<T, SparseViewHolder> {

    public HomeBannerAdapter(List<? extends T> list) {
        super((List<T>) list);
    }

    @Override
    public SparseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_banner, parent, false);
        return new SparseViewHolder(itemView);
    }
}
