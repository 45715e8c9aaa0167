/*
 * Lets the user choose which tags apply to the user whose id arrives in the uid extra, then binds
 * that choice on the server and hands it back to the caller. The starting selection comes from the
 * comma-separated tags extra. loadData(0) fetches every tag, and renderAllTags draws them as
 * toggleable chips followed by a create chip. Each toggle goes through updateSelection, which
 * keeps selectedTags and the selected strip in step. Creating a tag posts it and reloads through
 * loadData(0), and saving runs loadData(1), which returns the ids and joined titles as the
 * activity result.
 */
package com.ixnelin.moment.module.contact.tags

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.net.DataConverter
import app.net.ResultCallback
import app.ui.dialog.GroupRemarkDialog
import app.ui.dialog.StringResultCallback
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.TagBean
import com.ixnelin.moment.entity.TagsData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.CustomFlowTables
import com.ixnelin.moment.widget.MultipleLayout
import okhttp3.FormBody

class FriendTagAct : BaseAct() {

    private var userId: String? = null
    /**
     * Ids of the chosen tags. initData turns null into an empty list, and updateSelection replaces
     * the list with a new one on each toggle instead of mutating it.
     */
    private var selectedTags: List<String>? = null
    /**
     * Latest full tag list from the server, refilled on every successful load; saveTitle reads
     * titles from it.
     */
    private val tagList: MutableList<TagBean> by lazy { mutableListOf() }
    /**
     * True until the first successful load has drawn the selected strip from the intent ids, so
     * later reloads, such as after creating a tag, leave the strip as the user edited it.
     */
    private var preselectPending: Boolean = true
    /**
     * Titles of the selected tags in server order, joined by 、. For ids 3 and 7 titled Work and
     * Family it gives Work、Family. It is empty when nothing is chosen or the selected strip has no
     * chips.
     */
    private val saveTitle: String
        get() {
            var title = ""
            if (!selectedTags.isNullOrEmpty() && findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.childCount > 0) {
                title = tagList.filter { selectedTags!!.contains(it.id) }.joinToString("、") { it.title }
            }
            return title
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_friend_tag
    }

    override fun initWindow() {
        initStatusBar(true)
    }

    override fun initData() {
        userId = intent.getStringExtra("uid")
        // This local tagList is the raw extra string, not the field. For tags=3,7 selectedTags
        // becomes [3, 7]; an absent or empty extra leaves an empty list, which the later !! uses
        // of selectedTags rely on.
        val tagList = intent.getStringExtra("tags")
        if (!tagList.isNullOrEmpty()) selectedTags = tagList.split(",")
        if (selectedTags == null) selectedTags = emptyList()
        loadData(0)
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.app_iv_memu_back)!!.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_save)!!.setOnClickListener {
            loadData(1)
        }
    }

    /** 0: load all tags, 1: bind the selected tags to the user */
    fun loadData(type: Int) {
        when (type) {
            0 -> {
                // On code 200 the chips are redrawn before the field list is refilled, and the
                // selected strip is built only once, from the loaded tags whose ids came in the
                // intent. Any other code just shows the server message.
                OkClientHelper.get(this@FriendTagAct, "tag/get", TagsData::class.java, object : ResultCallback {
                    override fun onFailure(error: Any?) {
                        showToast(DataConverter.getErrorMessage(error))
                    }

                    override fun onSuccess(result: Any?) {
                        val data = result as TagsData
                        if (data.code != 200) {
                            showToast(data.msg)
                            return
                        }
                        renderAllTags(data.data)
                        tagList.clear()
                        if (!data.data.isNullOrEmpty()) tagList.addAll(data.data!!)

                        if (selectedTags != null && preselectPending == true) {
                            preselectPending = false
                            renderSelectedTags(data.data.orEmpty().filter {
                                selectedTags!!.contains(it.id)
                            })
                        }
                    }
                })
            }
            1 -> {
                // Progress covers the screen while binding, and both callbacks restore the
                // content.
                findViewById<MultipleLayout>(R.id.layout_multiple)!!.showProgress()
                // tag_ids is the comma-joined selection, or an empty string when nothing is
                // chosen.
                val body = FormBody.Builder()
                    .add("tag_ids", if (!selectedTags.isNullOrEmpty()) selectedTags!!.joinToString(",") else "")
                    .add("user_id", userId.toString())
                    .build()
                OkClientHelper.post(this@FriendTagAct, "tag/bind_tag", body, BaseResData::class.java, object : ResultCallback {
                    override fun onFailure(error: Any?) {
                        showToast(DataConverter.getErrorMessage(error))
                        findViewById<MultipleLayout>(R.id.layout_multiple)!!.showContent()
                    }

                    override fun onSuccess(result: Any?) {
                        val data = result as BaseResData
                        if (data.code == 200) {
                            // On code 200 the caller gets the same comma-joined ids plus saveTitle
                            // and the screen closes; otherwise it stays open and shows the
                            // message.
                            setResult(RESULT_OK, Intent()
                                .putExtra("tags", selectedTags?.joinToString(",") ?: "")
                                .putExtra("tagTitle", saveTitle))
                            finish()
                        } else {
                            showToast(data.msg)
                        }

                        findViewById<MultipleLayout>(R.id.layout_multiple)!!.showContent()
                    }
                })
            }
        }
    }

    private fun renderAllTags(tagList: List<TagBean>?) {
        // Clearing first means a reload after creating a tag replaces the chips instead of
        // appending to them.
        findViewById<CustomFlowTables>(R.id.clFlowTables)!!.removeAllViews()
        tagList?.forEach {
            val tagView = View.inflate(this@FriendTagAct, R.layout.item_flow_tag, null)
            val textView = tagView.findViewById<TextView>(R.id.text_inf)!!
            textView.text = it.title
            // A chip starts selected when its id is in selectedTags, so a reload keeps the user's
            // current choice.
            if (selectedTags != null && selectedTags!!.contains(it.id)) {
                tagView.isSelected = true
            }
            // The view tag carries the tag id, which the click handler passes to updateSelection
            // and which the selected strip uses to find chips to remove.
            tagView.tag = it.id
            findViewById<CustomFlowTables>(R.id.clFlowTables)!!.addView(tagView)
            tagView.setOnClickListener { v ->
                v.isSelected = !v.isSelected
                updateSelection(v.isSelected, v.tag.toString(), v.findViewById<TextView>(R.id.text_inf)!!.text.toString())
            }
        }
        // A final chip, styled apart and with no id tag, opens a dialog limited to 20 characters
        // whose result goes to createTag.
        val tagView = View.inflate(this@FriendTagAct, R.layout.item_flow_tag, null)
        val textView = tagView.findViewById<TextView>(R.id.text_inf)!!
        textView.text = getString(R.string.string_create_add_new_tag)
        textView.setTextColor(ContextCompat.getColor(this@FriendTagAct, R.color.color_orange_text))
        textView.setBackgroundResource(R.drawable.shape_r_19_stroke_cap)
        findViewById<CustomFlowTables>(R.id.clFlowTables)!!.addView(tagView)
        tagView.setOnClickListener {
            val groupRemarkDialog = GroupRemarkDialog(this@FriendTagAct)
            groupRemarkDialog.setOptions(getString(R.string.string_create_new_tag), maxLength = 20)
            groupRemarkDialog.setRemarkListener(object : StringResultCallback {
                override fun onResult(remark: String?) {
                    createTag(remark)
                }
            })
            groupRemarkDialog.show()
        }
    }

    private fun createTag(remark: String?) {
        findViewById<MultipleLayout>(R.id.layout_multiple)!!.showProgress()
        // Posts the new title. On code 200 the full list is reloaded so the new chip appears, and
        // current selections survive because preselectPending is already false.
        val body = FormBody.Builder().add("title", remark.toString()).build()
        OkClientHelper.post(this@FriendTagAct, "tag/create_title", body, BaseResData::class.java, object : ResultCallback {
            override fun onFailure(error: Any?) {
                showToast(DataConverter.getErrorMessage(error))
                findViewById<MultipleLayout>(R.id.layout_multiple)!!.showContent()
            }

            override fun onSuccess(result: Any?) {
                val data = result as BaseResData
                if (data.code == 200) {
                    loadData(0)
                } else {
                    showToast(data.msg)
                }
                findViewById<MultipleLayout>(R.id.layout_multiple)!!.showContent()
            }
        })
    }

    /** @param isSelected true:更新已选 标签*/
    private fun updateSelection(isSelected: Boolean, id: String, title: String) {
        // Adding needs a selected id that is not yet in the list. Otherwise the id is dropped from
        // selectedTags and every strip chip whose view tag matches it is removed.
        if (isSelected && !selectedTags!!.contains(id)) {
            selectedTags = selectedTags?.plus(id)
            val tagView = View.inflate(this@FriendTagAct, R.layout.item_flow_tag, null)
            tagView.tag = id
            tagView.findViewById<TextView>(R.id.text_inf)!!.text = title
            findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.addView(tagView)
            // The strip shows only when it has chips, and the empty hint shows only when the strip
            // is hidden.
            findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.visibility = if (findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.childCount == 0) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_empty_selected)!!.visibility = if (findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        } else {
            selectedTags = selectedTags?.minus(id)
            findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.children.filter { it.tag.toString() == id }.forEach {
                findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.removeView(it)
            }
            findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.visibility = if (findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.childCount == 0) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_empty_selected)!!.visibility = if (findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    private fun renderSelectedTags(tagList: List<TagBean>) {
        // Rebuilds the strip from scratch. It runs once, with the intent's preselected ids matched
        // against the loaded tags, so ids the server no longer returns get no chip.
        findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.removeAllViews()
        tagList.forEach {
            val tagView = View.inflate(this@FriendTagAct, R.layout.item_flow_tag, null)
            tagView.tag = it.id
            val textView = tagView.findViewById<TextView>(R.id.text_inf)!!
            textView.text = it.title
            findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.addView(tagView)
        }
        findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.visibility = if (findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.childCount == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_empty_selected)!!.visibility = if (findViewById<CustomFlowTables>(R.id.flowTablesSelected)!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

}
