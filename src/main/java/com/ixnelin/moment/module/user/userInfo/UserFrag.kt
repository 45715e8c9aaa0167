/*
 * Shows the signed-in user's profile (avatar, nickname, sign, account) and opens the settings and
 * profile screens from it. initData registers with EventBus and paints the profile cached under
 * "userCache", also saving uid, avatar and nickname to the database. fetchUserInfo refreshes that
 * cache, userBean, the views and app-wide AppConfig. It runs after a login event, any PingEvent, a
 * tab selection while resumed, or a resume after a mode 3 selection. userBean is the shared state
 * the click handlers read, and EventBus registration in initData is paired with unregistering in
 * onDestroy.
 */
package com.ixnelin.moment.module.user.userInfo

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.lifecycleScope

import app.common.ui.AppConfig
import app.common.ui.BaseLazyFragment
import i.f.a.decor.IndexCallback
import app.ui.dialog.CleanCacheDialog
import app.event.LoginSuccessEvent
import app.event.PingEvent
import app.util.ChatHelper
import app.net.ResultCallback
import app.moment.core.util.CacheCleaner
import app.util2.JsonPrefs

import com.ixnelin.moment.R
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.user.ExtUserBean
import com.ixnelin.moment.entity.user.UserInfoData
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.net.OkClientHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.frag_user.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.internals.AnkoInternals

class UserFrag : BaseLazyFragment(), IndexCallback {

    override fun initView() {

    }



    private var userBean: ExtUserBean? = null
    // set when selected with mode 3; the user info is then reloaded on resume
    private var needsRefresh: Boolean = false


     /**
      * Only a code 200 reply changes anything, and it writes the same "userCache" key initData
      * reads. Failures and other codes keep the previous profile, views and config.
      */
     private fun fetchUserInfo(mode:Int) {
        OkClientHelper.request(
            activity,
            "get_user",
            UserInfoData::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    if ((data as UserInfoData).code == 200) {
                        JsonPrefs.putObject(activity, "userCache", data.data)
                        userBean = data.data
                        // A detached fragment (signed out, another tab shown) has no views to fill.
                        if (view != null) showUserInfo(data.data)

                        // These config writes come after the cache and view updates, so an
                        // exception here still leaves the new profile shown and stored. A CDN host
                        // is replaced only when the server sends a non-empty value. Example: role
                        // 3 gives setMode(3), and role 2 with is_assistant 0 gives setMode(2).
                        try {
                            // role 2 with the assistant flag is stored as 5
                              AppConfig.setMode(if((data as UserInfoData).data.role==2 && (data as UserInfoData).data.is_assistant!=0)5 else (data as UserInfoData).data.role)
                            AppConfig.mode=(data as UserInfoData).data.country_type
                             if(!TextUtils.isEmpty((data as UserInfoData).data.qiniu_url_1)){
                                 AppConfig.imageCdnUrl= (data as UserInfoData).data.qiniu_url_1
                             }
                            if(!TextUtils.isEmpty((data as UserInfoData).data.qiniu_url_2)){
                                AppConfig.asiaCdnUrl=(data as UserInfoData).data.qiniu_url_2
                            }
                        }catch (e: Exception){

                        }
                    }
                }

                override fun onFailure(errorInfo: Any?) {

                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun showUserInfo(data: ExtUserBean) {
        val options =
            RequestOptions().centerCrop().error(R.mipmap.icon_default_avatar)
        Glide.with(requireContext()).asBitmap().load(ChatHelper.replaceCdnHosts(data.avatar))
            .apply(options).into(qiv_avatar)


        tv_name.text = data.nickname
        tv_sign.text = data.sign
        tv_account.text = "鲤鱼直播号：${data.username}"
    }

    /**
     * Each selection overwrites needsRefresh, so choosing any other mode cancels a pending reload.
     * When not resumed, only a mode 3 selection leads to a fetch, done later in onResume.
     */
    override fun onSelect(mode: Int) {
        needsRefresh = mode == 3
        if (isResumed) {
            fetchUserInfo(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginSuccessEvent) {
        if (event.isLogin) {
            fetchUserInfo(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData. Events can still arrive after onDestroyView,
        // and fetchUserInfo's view check covers that case.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()

        // needsRefresh stays true, so every resume after a mode 3 selection refetches until
        // another selection clears it.
        if (needsRefresh) {
            fetchUserInfo(0)
        }
    }


    override fun initData() {
        // EventBus throws if the same subscriber registers twice, so initData must run once per
        // instance.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        // This is null before the first successful fetch, and then nothing is drawn until
        // fetchUserInfo succeeds.
        userBean = JsonPrefs.getObject<ExtUserBean>(activity, "userCache", ExtUserBean::class.java)
        userBean?.let { user ->      // ← 若非空才走进来

            showUserInfo(user)

            // 写入数据库
            DbDao.getInstance(requireActivity().applicationContext)
                .saveUser(user.uid, user.avatar, user.nickname)
    
        }
    }




    override fun initListener() {



        // Handlers that read userBean do nothing while it is null. The plain navigation items
        // below always open their screen.
        qiv_avatar.setOnClickListener {
            userBean?.run {
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    ShowPicActivity::class.java,
                    arrayOf("path" to avatar)
                )
                requireActivity().overridePendingTransition(R.anim.act_enter_alpha, 0)
            }
        }

        iv_qrcode.setOnClickListener {
            userBean?.apply {
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    UserQrCodeActivity::class.java,
                    arrayOf("uid" to uid)
                )
            }
        }


        uiv_collection.setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                CollectionActivity::class.java,
                arrayOf()
            )

        }

        tv_copy.setOnClickListener {
            userBean?.let {
                val cm = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the account's username as plain text, not the prefixed label shown in
                // tv_account.
                cm.setPrimaryClip(ClipData.newPlainText("Label", it.username))
                showToast("复制成功")
            }
        }


        rl_user_info.setOnClickListener {

            AnkoInternals.internalStartActivity(
                requireActivity(),
                UserInfoActivity::class.java,
                arrayOf()
            )
        }

  uiv_emoji.setOnClickListener {

            AnkoInternals.internalStartActivity(
                requireActivity(),
                UserEmojiActivity::class.java,
                arrayOf()
            )
        }

        uiv_feedback.setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                FeedbackActivity::class.java,
                arrayOf()
            )
        }

        uiv_about.setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                AboutUsActivity::class.java,
                arrayOf()
            )
        }

        uiv_other_set.setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                OtherSetActivity::class.java,
                arrayOf()
            )
        }

        uiv_clear_cache.setOnClickListener {

             val  dialog= CleanCacheDialog(requireContext())

            // The view passed to the dialog callback is ignored, and confirming simply runs
            // clearCache.
            dialog.setClickListener { view -> clearCache()
             }
            dialog.show()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateInfo(pingEvent:PingEvent){
        fetchUserInfo(0)
    }


    fun showTopIcon() {
        // Only makes the icon visible, and its click handler still needs a loaded userBean.
        iv_qrcode.visibility = View.VISIBLE
    }


    private fun clearCache() {
        // The video cache is cleared on the calling main thread. Glide's clearDiskCache must run
        // off the main thread, hence the IO dispatcher.
        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().clearAllDefaultCache(AppConfig.appContext)

        lifecycleScope.launch(Dispatchers.IO){
            Glide.get(AppConfig.appContext).clearDiskCache()
            CacheCleaner().clear(AppConfig.appContext)
            // The toast is switched back to Main. Because the work runs in lifecycleScope, it is
            // cancelled if the fragment is destroyed first.
            launch(Dispatchers.Main) {
                showToast("清理成功")
            }
        }
    }


    /**
     * The synthetic view references used throughout the class come from this layout.
     */
    override fun getLayoutId() = R.layout.frag_user





    override fun onDestroyView() {
        super.onDestroyView()

    }

}
