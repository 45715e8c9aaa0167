/*
 * Wraps one RecyclerView item view and caches the child views it looks up by id, so each id
 * normally goes through findViewById once per holder. The typed getters all delegate to
 * retrieveView, which casts to whatever type the caller expects.
 */
package com.ixnelin.moment.core.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseAdapterHelper extends RecyclerView.ViewHolder{
    private SparseArray<View> views ;
    public BaseAdapterHelper(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    /**
     * 获取TextView
     */
    public TextView getTextView(int resId){
        return retrieveView(resId);

    }

    /**
     * 获取Button
     */
    public Button getButton(int resId){
        return retrieveView(resId);
    }

    /**
     * 获取ImageView
     */
    public ImageView getImageView(int resId){
        return retrieveView(resId);
    }

    public View getView(int resId){
        return retrieveView(resId);
    }

    /**
     * 尝试从缓存中获取view, 如果没有则,使用findViewById查找
     */
    protected <T extends View> T retrieveView(int resId) {
        View v = views.get(resId);
        if (v != null) {
            return (T) v;
        } else {
            T view = (T) itemView.findViewById(resId);
            views.put(resId, view);
            return view;
        }
    }


}
