/*
 * Runs one keyword search over three sources and shows each source's hits in its own section:
 * contacts from the local database, groups from a network request, and chat messages from an
 * asynchronous database query. A search starts from the keyboard's search action, and each new
 * search clears the completion flags first. When a source has been handled, it sets its slot in
 * loadedFlags and calls updateEmptyState. That method shows the empty hint only after all three
 * slots are set and every result list is null or empty. Tapping a section header opens its
 * full-result screen with the keyword; tapping an item opens the matching chat or message list.
 */
package com.ixnelin.moment.module.chat.search

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.db.GroupDetailsBean
import com.ixnelin.moment.entity.group.GroupListData
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.entity.user.BaseUserBean
import com.ixnelin.moment.extension.isAtLeastN
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.SearchContentItem
import com.ixnelin.moment.widget.SearchContentView
import i.f.a.decor.SimpleTextWatcher
import app.net.ResultCallback
import app.util2.Utils
import okhttp3.FormBody
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers

class SearchAllActivity : BaseAct() {

    /**
     * Results kept from the latest search so that updateEmptyState can tell whether anything was
     * found; chatResults holds messages already grouped per conversation.
     */
    private var userResults: List<BaseUserBean>? = null
    private var groupResults: List<GroupDetailsBean>? = null
    private var chatResults: List<List<MsgBean>>? = null
    /**
     * Last submitted query; it is passed as "tag" to the more-result screens and is null until the
     * first search.
     */
    private var keyword: String? = null

    // Completion flags of the contact, group and chat searches
    private val loadedFlags = BooleanArray(3)

    override fun getLayoutId() = R.layout.activity_search_all

    override fun initViews() {}

    override fun initData() {}

    /**
     * Closes with a fade-out exit animation and no enter animation for the screen underneath.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.act_exit_alpha)
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener {
            finish()
        }

        // Only the IME search action is consumed; other actions return false so the system handles
        // them. Empty input is consumed without searching, and the query is trimmed before use.
        findViewById<EditText>(R.id.etContent)!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!Utils.isInputEmpty(findViewById<EditText>(R.id.etContent)!!, 0)) {
                    search(findViewById<EditText>(R.id.etContent)!!.text.toString().trim())
                    hideKeyboard()
                }
                true
            } else {
                false
            }
        }
        findViewById<SearchContentView>(R.id.search_all_contact)!!.setOnClickListener {
            startActivity<SearchMoreContactActivity>(
                "tag" to keyword
            )
        }
        findViewById<SearchContentView>(R.id.search_all_group)!!.setOnClickListener {
            startActivity<SearchMoreGroupActivity>(
                "tag" to keyword
            )
        }
        findViewById<SearchContentView>(R.id.search_all_chat)!!.setOnClickListener {
            startActivity<SearMoreChatHistoryActivity>(
                "tag" to keyword
            )
        }
        // Clearing the field also hides all three result sections and the keyboard, but leaves the
        // stored results and keyword as they are.
        findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            findViewById<EditText>(R.id.etContent)!!.setText("")
            findViewById<SearchContentView>(R.id.search_all_chat)!!.visibility = View.GONE
            findViewById<SearchContentView>(R.id.search_all_contact)!!.visibility = View.GONE
            findViewById<SearchContentView>(R.id.search_all_group)!!.visibility = View.GONE
            hideKeyboard()
        }
        findViewById<EditText>(R.id.etContent)!!.addTextChangedListener(object :
            SimpleTextWatcher() {
            // Shows the clear icon only while the field holds text.
            override fun afterTextChanged(s: Editable?) {
                try {
                    findViewById<ImageView>(R.id.iv_close)!!.apply {
                        visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Runs the three lookups in this order: contacts synchronously, then the group request, then
     * the asynchronous message query. The flags are reset first, so a hint from an earlier search
     * cannot be shown while this one is still running.
     */
    private fun search(c: String) {
        loadedFlags[0] = false
        loadedFlags[1] = false
        loadedFlags[2] = false
        keyword = c
        // If the contact lookup returns null, slot 0 stays false, and updateEmptyState will not
        // show the hint for this keyword.
        val userDao = DbDao.getOrCreate(applicationContext).searchBaseUsers(c)
        if (userDao != null) {
            userResults = userDao
            findViewById<SearchContentView>(R.id.search_all_contact)!!.visibility =
                if (userDao.isNotEmpty()) View.VISIBLE else View.GONE
            findViewById<SearchContentView>(R.id.search_all_contact)!!.populateItems(userDao) { dao ->
                SearchContentItem(this).apply {
                    bindItem(
                        dao.avatar,
                        if (!TextUtils.isEmpty(dao.remark)) {
                            if (dao.remark.contains(c, true)) {
                                dao.remark
                            } else {
                                dao.nickname
                            }
                        } else {
                            dao.nickname
                        },
                        "鲤鱼直播号：${dao.username}",
                        c,
                        R.mipmap.icon_default_avatar
                    )
                    setOnClickListener {
                        this@SearchAllActivity.startActivity<P2PActivity>(
                            "uid" to dao.uid,
                            "name" to if (TextUtils.isEmpty(dao.remark)) {
                                dao.nickname
                            } else {
                                dao.remark
                            }
                        )
                    }
                }
            }
            loadedFlags[0] = true
            updateEmptyState()
        }

        searchGroups(c)

        // The message query is delivered on the main thread because the callback updates views.
        // Nothing is subscribed when either call in the chain returns null, and slot 2 then stays
        // false.
        DbDao.getOrCreate(applicationContext).searchTextMessages(c)?.list()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { list ->
                this.onChatResult(c, list)
            }
    }

    private fun searchGroups(c: String) {
        // Cancels any request still pending under the same tag before sending the new keyword as a
        // form field.
        OkClientHelper.cancel("search_group")
        groupResults = null
        OkClientHelper.request(
            this,
            "search_group",
            FormBody.Builder().add("keyword", c).build(),
            GroupListData::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    findViewById<SearchContentView>(R.id.search_all_group)!!.visibility = View.GONE
                    loadedFlags[1] = true
                    updateEmptyState()
                }

                override fun onFailure(data: Any?) {
                    data as GroupListData
                    if (data.data.isNullOrEmpty()) {
                        findViewById<SearchContentView>(R.id.search_all_group)!!.visibility = View.GONE
                    } else {
                        findViewById<SearchContentView>(R.id.search_all_group)!!.visibility = View.VISIBLE
                        groupResults = data.data
                        findViewById<SearchContentView>(R.id.search_all_group)!!.populateItems(data.data) { dao ->
                            SearchContentItem(this@SearchAllActivity).apply {
                                bindItem(
                                    dao.avatar,
                                    dao.groupname + if (dao.total == 0) {
                                        ""
                                    } else {
                                        "(${dao.total})"
                                    },
                                    if (!TextUtils.isEmpty(dao.name)) {
                                        "包含：${dao.name}"
                                    } else {
                                        null
                                    },
                                    c,
                                    R.mipmap.icon_default_group_avatar
                                )
                                setOnClickListener {
                                    this@SearchAllActivity.startActivity<TeamChatActivity>(
                                        "gid" to dao.gid
                                    )
                                }
                            }
                        }
                    }
                    loadedFlags[1] = true
                    updateEmptyState()
                }
            }
        )
    }

    /**
     * Uses the search field's window token, so it works whichever view currently has focus.
     */
    private fun hideKeyboard() {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            findViewById<EditText>(R.id.etContent)!!.windowToken,
            0
        )
    }

    /**
     * Fills the chat-history section with one item per conversation; the first message of each
     * group supplies its avatar, name and click target.
     */
    private fun onChatResult(c: String, list: List<MsgBean>) {
        chatResults = null
        val v = findViewById<SearchContentView>(R.id.search_all_chat)!!
        v.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
        if (list.isNotEmpty()) {
            val roomGroup = groupMessagesByKey(list)
            chatResults = roomGroup
            v.populateItems(roomGroup) { messages ->
                SearchContentItem(this@SearchAllActivity).apply {
                    bindItem(
                        if (messages[0].type == "group" || messages[0].from == App.uid) {
                            messages[0].to_avatar
                        } else {
                            messages[0].avatar
                        },
                        if (messages[0].type == "group" || messages[0].from == App.uid) {
                            messages[0].to_name
                        } else {
                            messages[0].nickname
                        },
                        "${messages.size}条相关聊天记录",
                        "",
                        if (messages[0].type == "friend") {
                            R.mipmap.icon_default_avatar
                        } else {
                            R.mipmap.icon_default_group_avatar
                        },
                    )
                    // The detail screen receives the conversation's first message and the raw
                    // query, and that screen finds the rest itself.
                    setOnClickListener {
                        this@SearchAllActivity.startActivity<SearchChatResultActivity>(
                            "data" to messages[0],
                            "tag" to c
                        )
                    }
                }
            }
        }
        // Set even when the list is empty, so a search with no messages still counts as finished.
        loadedFlags[2] = true
        updateEmptyState()
    }

    /**
     * Groups messages by key, keeping keys in first-seen order and messages in input order within
     * each group. For keys A, B, A on messages m1, m2, m3, the result is [[m1, m3], [m2]].
     */
    private fun groupMessagesByKey(messages: List<MsgBean>): List<List<MsgBean>> {
        val keys = messages.map { it.key }.distinct()

        return keys.map { key ->
            messages.filter { it.key == key }
        }.filter { it.isNotEmpty() }
    }

    /** Shows the empty hint once all three searches have finished without any result. */
    private fun updateEmptyState() {
        if (loadedFlags[0] && loadedFlags[1] && loadedFlags[2]) {
            // A null list and an empty list both count as no result for a source.
            if (userResults.isNullOrEmpty() && groupResults.isNullOrEmpty() && chatResults.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_empty)!!.visibility = View.VISIBLE
                // Android N added the overload of Html.fromHtml that takes flags; older versions
                // use the single-argument form. In both cases the keyword is inserted into the
                // format string before the HTML is parsed.
                findViewById<TextView>(R.id.tv_empty)!!.text = if (isAtLeastN()) {
                    Html.fromHtml(
                        String.format(
                            resources.getString(R.string.string_search_empty_user_regex),
                            keyword
                        ),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    Html.fromHtml(
                        String.format(
                            resources.getString(R.string.string_search_empty_user_regex),
                            keyword
                        )
                    )
                }
            } else {
                // Any result at all hides the hint, including one left showing by an earlier
                // search.
                findViewById<TextView>(R.id.tv_empty)!!.visibility = View.GONE
            }
        }
    }
}
