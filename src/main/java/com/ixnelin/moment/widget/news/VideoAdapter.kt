/*
 * Binds each NewsBean to the item's SampleCoverVideo: the cover image from img, the video_url
 * source with its title, and the "NewsContainerVideo" play tag that NewsContainerVideo checks
 * before pausing and releasing the player.
 */
package com.ixnelin.moment.widget.news

import android.content.Context

import com.ixnelin.moment.R
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.widget.SampleCoverVideo

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder

class VideoAdapter(context: Context, list: MutableList<NewsBean>) : BaseHeaderQuickAdapter<NewsBean>(context, R.layout.item_news_video, list) {
    override fun convert(holder: SparseViewHolder?, model: NewsBean?) {
        (holder!!.getView(R.id.coverVideo) as SampleCoverVideo).loadCover(model?.img, 0)
        (holder.getView(R.id.coverVideo) as SampleCoverVideo).setUp(model?.video_url, true, model?.title)
        (holder.getView(R.id.coverVideo) as SampleCoverVideo).setPlayTag("NewsContainerVideo")
    }

}
