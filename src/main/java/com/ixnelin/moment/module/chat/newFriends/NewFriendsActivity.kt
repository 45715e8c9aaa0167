/*
 * Lets the user search for other users by keyword and open one user's details. Each non-empty edit
 * in etContent calls searchUsers, which posts the trimmed keyword to "search". On success it
 * replaces mData and refreshes the adapter, while mTransLayout switches between content, empty and
 * offline states. adapter is lateinit and set in initAdapter, so initListeners throws if it runs
 * first.
 */
package com.ixnelin.moment.module.chat.newFriends

import android.text.Editable
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.entity.user.FriendsRequestData
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.contact.UserDetailsActivity
import com.ixnelin.moment.net.OkClientHelper

import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util.replaceCdnHosts
import app.net.ResultCallback
import app.net.toMessage
import app.util2.Utils
import i.f.a.decor.SimpleTextWatcher

import kotlinx.android.synthetic.main.activity_new_friends.*

import okhttp3.FormBody

import org.jetbrains.anko.startActivity

class NewFriendsActivity : BaseAct() {
    /**
     * The adapter is built on this same list, so rows change only by editing it and then calling
     * notifyDataSetChanged.
     */
    private val mData by lazy { arrayListOf<BaseUserBean>() }
    private lateinit var adapter: BaseHeaderQuickAdapter<BaseUserBean>

    override fun getLayoutId() = R.layout.activity_new_friends

    override fun initView() {
        initStatusBar(true)
        rvSearchResult.layoutManager = LinearLayoutManager(this)

    }

    override fun initAdapter() {
        adapter = object : BaseHeaderQuickAdapter<BaseUserBean>(this, R.layout.item_contact, mData) {
            override fun convert(holder: SparseViewHolder?, item: BaseUserBean?) {
                // item and holder are force-unwrapped, so a null from the adapter throws; the
                // avatar URL goes through replaceCdnHosts before loading.
                Glide.with(this@NewFriendsActivity).asBitmap()
                    .load(item!!.avatar.replaceCdnHosts())
                    .apply(RequestOptions().placeholder(R.mipmap.icon_default_avatar))
                    .into(holder!!.getImageView(R.id.ivAvatar))
                holder.getTextView(R.id.tvName).text = item.nickname
            }
        }
        rvSearchResult.adapter = adapter
    }

    override fun initListeners() {
        ivBack.setOnClickListener { finish() }
        etContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // On the search key the listener returns Utils.isInputValid's result; any other
                // action returns false and is not consumed.
                return@setOnEditorActionListener Utils.isInputValid(etContent, 0)
            } else false
        }
        // position indexes mData directly, so mData must match what the adapter currently shows.
        adapter.setOnItemClickListener { _, position ->
            startActivity<UserDetailsActivity>("type" to 1, "uid" to mData[position].uid)
        }
        etContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Any exception here, including a null editable, is caught and ignored, leaving
                // the views unchanged.
                try {
                    // Every non-empty edit sends a new request; emptying the field only shows
                    // content and leaves mData as it was.
                    if (editable!!.length > 0) {
                        // From Android N on, fromHtml needs the flags overload.
                        tvSearchTips.text = if (isAtLeastN()) {
                            Html.fromHtml( String.format(resources.getString(R.string.string_search_empty_content),
                                editable), Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            Html.fromHtml(String.format(resources.getString(R.string.string_search_empty_content), editable))
                        }
                        searchUsers(0)
                    } else {
                        mTransLayout.showContent()
                    }
                    ivDelete.visibility = if (editable.isEmpty()) View.GONE else View.VISIBLE
                } catch (e: Exception) {
                }
            }
        })
        // setText("") fires the watcher's empty branch; the list is then cleared here.
        ivDelete.setOnClickListener {
            etContent.setText("")
            mData.clear()
            adapter.notifyDataSetChanged()
        }

    }

    fun searchUsers(index: Int) {
        val mFormBody = FormBody.Builder()
            .add("keyword", etContent.text.toString().trim())
            .build()
        OkClientHelper.post(
            this@NewFriendsActivity, "search",
            mFormBody, FriendsRequestData::class.java,
            object : ResultCallback {
                // Failures show the empty state plus a toast.
                override fun onFailure(t: Any?) {
                    mTransLayout.showEmpty()
                    showToast(t.toMessage())
                }

                override fun onSuccess(t: Any?) {
                    val friendsRequestData = t as FriendsRequestData
                    // Only code 200 counts as success; any other code toasts msg and shows the
                    // offline state.
                    if (friendsRequestData.code == 200) {
                        val list = friendsRequestData.data
                        // A non-null list replaces the rows. For an empty list, rows are cleared,
                        // then the check below shows empty. For a null list, old rows stay but the
                        // empty state is shown.
                        list?.let {
                            mTransLayout.showContent()
                            mData.clear()
                            mData.addAll(list)
                            adapter.notifyDataSetChanged()
                        }
                        if (list.isNullOrEmpty()) {
                            mTransLayout.showEmpty()
                        }
                    } else {
                        showToast(friendsRequestData.msg)
                        mTransLayout.showOffline()
                    }
                }
            }
        )
    }

}
