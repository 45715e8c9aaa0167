/*
 * Lets the user set their own remark name inside a group. initData reads the group id and current
 * name from the intent and prefills the field. Tapping complete posts the trimmed text to
 * "remark_group". On response code 200 it writes the remark to the cached group details and
 * updates stored sender names through DbDao. It then broadcasts a GroupLabelEvent and closes; any
 * other code shows the server message.
 */
package com.ixnelin.moment.module.chat.group

import app.event.GroupLabelEvent
import app.net.ResultCallback
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.net.OkClientHelper
import kotlinx.android.synthetic.main.activity_group_user_name.*
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

class GroupUserNameActivity : BaseAct() {
    private var groupId: String? = null

    override fun getLayoutId() = R.layout.activity_group_user_name

    override fun initViews() {
    }

    override fun initData() {
        // Holds the group id for the later save and cache updates, so it must be read before
        // saveRemark runs.
        groupId = intent.getStringExtra("gid")
        val name = intent.getStringExtra("name")
        if (name != null) {
            try {
                if (name.isNotEmpty()) {
                    etName.setText(name)
                    // Places the cursor after the prefilled text so typing continues at the end.
                    etName.setSelection(name.length)
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun bindListeners() {
        ivBack.setOnClickListener {
            finish()
        }
        tvComplete.setOnClickListener {
            // The progress view stays up until one of the callbacks calls showContent.
            multipleLayout.showProgress()
            saveRemark(0)
        }
    }

    fun saveRemark(page: Int) {
        OkClientHelper.post(this, "remark_group",
            FormBody.Builder()
                .add("gid", groupId.toString())
                .add("user_remark", etName.text.toString().trim())
                .build(), BaseResData::class.java, object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    multipleLayout.showContent()
                }

                override fun onFailure(data: Any?) {
                    // This branch receives the parsed BaseResData and decides the outcome by its
                    // code, while onSuccess only restores the content view.
                    val res = data as BaseResData
                    multipleLayout.showContent()
                    if (res.code == 200) {
                        showToast("设置成功")
                        // Only an already cached group record is changed; if none exists, nothing
                        // is created here.
                        val groupDetailsBean = DbDao.getOrCreate(applicationContext).getGroupDetails(groupId)
                        if (groupDetailsBean != null) {
                            groupDetailsBean.user_remark = etName.text.toString().trim()
                            DbDao.getOrCreate(applicationContext).updateGroupDetails(groupDetailsBean)
                        }
                        // Both the uid and groupId are force-unwrapped, so either being null
                        // throws here after the success toast.
                        DbDao.getOrCreate(applicationContext).updateFromNameAsync(App.uid!!, groupId!!, etName.text.toString().trim())
                        // Subscribers get the group id together with the same trimmed remark that
                        // was saved.
                        EventBus.getDefault().post(GroupLabelEvent(groupId!!, etName.text.toString().trim()))
                        finish()
                    } else showToast(res.msg)
                }

            })
    }
}
