/*
 * Searches users by a typed keyword and lists the matches; tapping a row opens that user's detail
 * screen. Each non-empty edit of etSearch calls searchFriends, which posts the trimmed keyword to
 * "search_friend". The parsed FriendsRequestData reply arrives in onFailure, where code 200
 * replaces mData and refreshes the adapter, while onSuccess only shows a toast. The adapter, the
 * row click listener and the cancel button all share mData. Because adapter is lateinit and only
 * assigned in initData, initListener throws if it runs first.
 */
package com.ixnelin.moment.module.contact

import android.annotation.SuppressLint
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.entity.user.FriendsRequestData
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.net.OkClientHelper

import app.util.ChatHelper
import app.net.DataConverter
import app.net.ResultCallback
import app.news.adapter.BaseHeaderQuickAdapter
import app.news.adapter.SparseViewHolder
import app.util2.TimeUtils

import kotlinx.android.synthetic.main.activity_search_friends.*

import okhttp3.FormBody

class SearchFriendActivity : BaseAct() {

    /**
     * The adapter is given this list itself, so every update changes it in place and then calls
     * notifyDataSetChanged.
     */
    private val mData: ArrayList<BaseUserBean> by lazy {
        arrayListOf()
    }

    private lateinit var adapter: BaseHeaderQuickAdapter<BaseUserBean>

    override fun initData() {
        rvList.layoutManager = LinearLayoutManager(this)
        adapter = object : BaseHeaderQuickAdapter<BaseUserBean>(
            this, R.layout.item_contact, mData
        ) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: SparseViewHolder?, bean: BaseUserBean?) {
                com.bumptech.glide.Glide.with(this@SearchFriendActivity).asBitmap()
                    .load(ChatHelper.replaceCdnHosts(bean!!.avatar)).into(holder!!.getImageView(R.id.ivAvatar))
                holder.getTextView(R.id.tvName).text =
                    if (!TextUtils.isEmpty(bean.remark)) bean.remark else bean.nickname
                // The selected state marks a user who is not "online".
                holder.getView(R.id.viewOnline).isSelected = bean.state != "online"
                holder.getView(R.id.viewOnline).visibility = View.VISIBLE
                holder.getTextView(R.id.tvOriginalName).visibility = View.VISIBLE
                // For offline users the elapsed seconds since logout are formatted: a current time
                // of 1,000,100 s and a logout_timestamp of 1,000,000 pass 100 to
                // formatOnlineStatus.
                holder.getTextView(R.id.tvOriginalName).text =
                    if (bean.state == "online") "在线" else TimeUtils.formatOnlineStatus((System.currentTimeMillis() / 1000) - bean.logout_timestamp)

            }

        }

        rvList.adapter = adapter
    }

    override fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                try {
                    // Empty text sends no request, so the previous results stay until tvCancel
                    // clears them. A null s fails at s!! and the catch drops the whole update.
                    if (s!!.isNotEmpty()) {
                        searchFriends(0)
                    }
                    // This is reached only when s is non-null, so tvCancel shows exactly while
                    // there is text.
                    tvCancel.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                } catch (e: Exception) {
                }
            }

        })

        // The position indexes mData directly, and that row's uid is passed under the "uid" extra.
        adapter.setOnItemClickListener { _, position ->
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, UserDetailsActivity::class.java, arrayOf("uid" to mData[position].uid))
        }

        rvList.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Hides the keyboard when any touch on the list begins. Returning false lets rows
                // still receive clicks and scrolling.
                if (e.action == MotionEvent.ACTION_DOWN) {
                    val inputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(etSearch.windowToken, 0)
                }
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

        })

        // Setting empty text fires afterTextChanged, which hides tvCancel without searching. The
        // results themselves are cleared here.
        tvCancel.setOnClickListener {
            etSearch.setText("")
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initView() {
        initStatusBar(true)
    }

    override fun getLayoutId(): Int = R.layout.activity_search_friends

    /**
     * The keyword is read from etSearch when the call runs, not when it was scheduled.
     */
    fun searchFriends(requestCode: Int) {
        OkClientHelper.Companion.post(
            this, "search_friend",
            FormBody.Builder().add("keyword", etSearch.text.toString().trim()).build(),
            FriendsRequestData::class.java,
            object : ResultCallback {
                override fun onSuccess(success: Any?) {
                    showToast(DataConverter.toMessage(success))
                }

                @SuppressLint("SetTextI18n")
                override fun onFailure(failure: Any?) {
                    // Any code other than 200 leaves mData holding the previous search's results.
                    val baseBean = failure as FriendsRequestData
                    if (baseBean.code == 200) { // 刷新
                        mData.clear()
                        // A null data list leaves mData empty after the clear, so the empty state
                        // below takes over.
                        baseBean.data?.let {
                            transLayout.showContent()
                            mData.addAll(it)
                        }
                        adapter.notifyDataSetChanged()
                    }
                    // This check runs for every response code, so the empty view shows whenever no
                    // results are held.
                    if (mData.isEmpty()) {
                        transLayout.showEmpty()
                        transLayout.findViewById<TextView>(R.id.tvEmpty)!!.text =

                            if (isAtLeastN()) {
                                Html.fromHtml(
                                    String.format(
                                        resources.getString(R.string.string_search_empty_user),
                                        TextUtils.htmlEncode(etSearch.text.toString().trim())
                                    ), Html.FROM_HTML_MODE_LEGACY
                                )
                            } else {
                                Html.fromHtml(
                                    String.format(
                                        resources.getString(R.string.string_search_empty_user),
                                        TextUtils.htmlEncode(etSearch.text.toString().trim())
                                    )
                                )
                            }
                    }
                }
            }
        )
    }
}
