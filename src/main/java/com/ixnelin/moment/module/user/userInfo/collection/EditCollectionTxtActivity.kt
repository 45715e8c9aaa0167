/*
 * Lets the user edit the text of one collection entry passed in through the intent extra "data".
 * The original text is kept in content, and the save button only counts as active once the edited
 * text differs from it. An entry without an id is saved only locally through saveEdit. An entry
 * with an id is first posted to the server, and saveEdit runs when the response reports code 200.
 * Leaving by the back icon or the back key always goes through a discard confirmation dialog.
 */
package com.ixnelin.moment.module.user.userInfo.collection

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import app.ui.dialog.ExitLoginDialog
import app.event.MidEvent
import app.net.DataConverter
import app.net.ResultCallback
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.CollectionMsgBean
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.net.OkClientHelper
import kotlinx.android.synthetic.main.activity_edit_collection_txt.*
import okhttp3.FormBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

class EditCollectionTxtActivity : BaseAct(){

    /**
     * The entry being edited; saveEdit writes the new text into it and its nested bean before
     * storing it in the database.
     */
    private var collectionMsg: CollectionMsgBean? = null
    /**
     * Text as it was when the screen opened, the baseline for deciding whether anything changed.
     */
    private var content: String? = null

    override fun initData() {
        collectionMsg = intent.getParcelableExtra<CollectionMsgBean?>("data")
        content = collectionMsg?.content
        et_content.setText(content)
        // Places the cursor after the last character of the loaded text.
        et_content.setSelection(content!!.length)
    }

    override fun initListeners() {
        et_content.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Selected state marks unsaved changes: with original "abc", typing "abcd" selects
                // the button, and deleting back to "abc" clears it so clicks are ignored again.
                btn_save.isSelected = content != s!!.toString()
            }

        })
        btn_save.setOnClickListener {
            if (btn_save.isSelected){
                // An entry without an id is saved only locally; otherwise the server edit has to
                // report code 200 before the local copy changes.
                if (collectionMsg?.id.isNullOrEmpty()) {
                    saveEdit()
                } else {
                    updateCollection(0)
                }
            }
        }
        iv_back.setOnClickListener {
            val dialog = ExitLoginDialog(this)
            dialog.setTexts("是否放弃编辑？", null)
            dialog.setClickListener { finish() }
            dialog.show()
        }
    }

    override fun setupStatusBar() {
        initStatusBar(true)
    }

    /**
     * Sends the entry id and the current text to the server, with a progress view shown until a
     * callback answers.
     */
    fun updateCollection(num: Int) {
        multiple_status_view.showProgress()
        val body: RequestBody =
            FormBody.Builder()
            .add("id",collectionMsg?.id.toString())
            .add("content", et_content.text.toString())
            .build()
        OkClientHelper.post(this,
            "user/favorite/edit", body,
            BaseResData::class.java, object : ResultCallback {
                override fun onSuccess(any: Any?) {
                    multiple_status_view.showContent()
                    showToast(DataConverter.toMessage(any))
                }

                override fun onFailure(any: Any?) {
                    multiple_status_view.showContent()
                    val data = any as? BaseResData
                    // A response with code 200 arrives here and leads into the local save and
                    // finish; any other response only shows its message and keeps the screen open.
                    if (data?.code == 200) {
                            saveEdit()
                    } else if (data != null)
                        showToast(data.msg)
                    else
                        showToast(DataConverter.toMessage(any))
                }
            })
    }

    /**
     * The hardware back key shows the same discard dialog as the back icon and consumes the event;
     * other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val dialog = ExitLoginDialog(this)
            dialog.setTexts("是否放弃编辑？", null)
            dialog.setClickListener { finish() }
            dialog.show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Copies the edited text into the entry and its bean, updates the database, and posts a
     * MidEvent of type 1 carrying the entry key and the new text so subscribers can refresh.
     * finish runs even when there is no entry to save.
     */
    fun saveEdit() {
        collectionMsg?.content = et_content.text.toString()
        collectionMsg?.bean?.content = et_content.text.toString()
        collectionMsg?.let {
            DbDao.getInstance(applicationContext)
                .updateCollection(it)
            EventBus.getDefault().post(
                MidEvent(
                    1,
                    it.key,et_content.text.toString()
                )
            )
            showToast("保存成功")
        }
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_collection_txt
    }
}
