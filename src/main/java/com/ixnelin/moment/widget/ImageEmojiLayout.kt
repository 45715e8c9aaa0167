/*
 * Shows the user's saved emoji images in a RecyclerView, always beginning with a synthetic "add"
 * entry followed by every emoji read from `DbDao`. The list is handed to `EmojiAdapter`, and later
 * changes arrive as `IdListEvent`s. The view subscribes to EventBus only while attached. An "add"
 * event inserts one emoji fetched by id, and any other type removes the emojis whose ids are
 * listed; both then redraw with `notifyDataSetChanged`.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.AppConfig
import app.news.adapter.BaseHeaderQuickAdapter
import app.event.IdListEvent
import com.ixnelin.moment.emoji.EmojiListener
import com.ixnelin.moment.R
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.EmojiCachedBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.LinkedHashMap

class ImageEmojiLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    listener: EmojiListener? = null
) : ConstraintLayout(context, attrs) {

    private val views: MutableMap<Int, View?> = LinkedHashMap()

    /**
     * `lazyList` is the list given to the adapter in init and is the one the event handler
     * changes.
     */
    private val lazyList by lazy { mutableListOf<EmojiCachedBean>() }
    private lateinit var adapter: BaseHeaderQuickAdapter<EmojiCachedBean>

    /**
     * MAIN delivery keeps list and adapter changes on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmojiChangeEvent(event: IdListEvent) {
        try {
            if (event.type == "add") {
                val emojiCachedBean =
                    DbDao.getOrCreate(context).getEmojiById(event.count)
                emojiCachedBean?.let {
                    // Index 1 keeps the "add" entry in first place. On a list holding only that
                    // entry, it appends. Any exception here is swallowed by the catch below.
                    lazyList.add(index = 1, element = it)
                    adapter.notifyDataSetChanged()
                }
            } else {
                if (lazyList.isNotEmpty() && event.ids != null) {
                    // Matches are collected first and removed afterwards, because removing inside
                    // `forEach` would change the list while it is being iterated.
                    val deleteList = mutableListOf<EmojiCachedBean>()
                    lazyList.forEach { emoji ->
                        if (event.ids?.contains(emoji.id) == true) {
                            deleteList.add(emoji)
                        }
                    }
                    lazyList.removeAll(deleteList)
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
            //ignore
        }
    }

    /**
     * `views` and `lazyList` are declared above this block, so both are ready when it runs.
     */
    init {
        lazyList.add(EmojiCachedBean().apply {
            name = "add"
        })
        DbDao.getOrCreate(AppConfig.appContext).getAllEmojis()?.let {
            lazyList.addAll(it)
        }

        // The layout must be inflated before `findView`, otherwise the lookup returns null and
        // `!!` throws.
        LayoutInflater.from(context)
            .inflate(R.layout.layout_image_emoji, this)
        adapter = EmojiAdapter(context, listener, lazyList)
        findView<RecyclerView>(R.id.emojiRecycler)!!.adapter = adapter
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach and unregistering on detach means only an attached view receives
        // emoji events.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Caches views by id. Null results are not kept and are looked up again.
     */
    fun <T : View?> findView(id: Int): T? {
        val resultView: T?
        if (views[id] == null) {
            resultView = findViewById<T>(id)
            views[id] = resultView
            return resultView
        }
        return views[id] as T
    }

}
