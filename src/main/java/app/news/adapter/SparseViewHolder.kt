/*
 * RecyclerView holder that caches child views by id in a SparseArray, so a view that was found
 * once is returned later without another findViewById. The typed getters all go through findView,
 * whose result is cast unchecked to the requested type.
 */
package app.news.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A null view throws here because of the !! assertion.
 */
open class SparseViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
    @JvmField
    val views: SparseArray<View> = SparseArray()


    fun getImageView(viewId: Int): ImageView {
        return findView(viewId)
    }

    fun getTextView(viewId: Int): TextView {
        return findView(viewId)
    }

    fun getView(viewId: Int): View {
        return findView(viewId)
    }


    fun <T : View> findView(viewId: Int): T {
        var targetView: T? = views.get(viewId) as T?
        if (targetView == null) {
            targetView = itemView.findViewById(viewId)
            views.put(viewId, targetView)
        }
        return targetView as T
    }
}
