/*
 * Shows the app name and version on an about screen and lets the user check for, download and
 * install a newer build. Tapping the check link runs checkVersion, which requests get_version and,
 * when the server's version compares higher than the installed one, opens an UpdateDialog whose
 * button passes the URL, version and MD5 to downloadApk. downloadApk installs an APK already saved
 * that day in the app's external apk folder, or else starts ApkDownloader. The activity registers
 * with EventBus in initView and unregisters in onDestroy; downApkEvent and downloadApk touch
 * updateDialog only while it is showing.
 */
package com.ixnelin.moment.module.user.userInfo

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View

import androidx.core.content.FileProvider

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.UpdateData
import com.ixnelin.moment.net.OkClientHelper

import app.ui.dialog.UpdateDialog
import app.event.RatioEvent
import app.net.ApkDownloader
import app.net.ResultCallback
import app.net.UrlChecker
import app.util2.Md5Utils
import app.util2.TimeUtils
import app.util2.utils

import java.io.File

import kotlinx.android.synthetic.main.activity_about_us.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AboutUsActivity : BaseAct() {

    /**
     * Null until checkVersion finds a newer version, then replaced by a new dialog on each such
     * result, so every use below is guarded by a null check and isShowing.
     */
    private var updateDialog: UpdateDialog? = null

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Paired with the unregister in onDestroy; downApkEvent receives RatioEvent posts only
        // between the two calls.
        EventBus.getDefault().register(this)
        // For example, version name "2.1.3" gives the app name followed by " v2.1.3".
        tv_version.text = resources.getString(R.string.app_name) + " v" + utils.getAppVersionName(this)
    }

    override fun initListener() {
        rl_back.setOnClickListener { _ -> finish() }
        tv_version_update.setOnClickListener { _ -> checkVersion(0) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initData() {
        initStatusBar(true)
        val underLine = SpannableString(getString(R.string.string_check_version))
        // The span runs from index 0 to the string's length, so the whole link text is underlined;
        // EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at either end.
        underLine.setSpan(UnderlineSpan(), 0, underLine.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_version_update.text = underLine
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus from delivering events to this destroyed activity and from
        // keeping a reference to it.
        EventBus.getDefault().unregister(this)
    }

    // 下载进度。
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun downApkEvent(event: RatioEvent) {
        // Id 1 carries download progress for the dialog and id 3 asks for the dialog to close; any
        // other id is ignored.
        if (event.id == 1) {
            // 限制在顶底弹框的情况下
            if (updateDialog != null && updateDialog?.isShowing == true) {
                // A ratio of 1.0 or more counts as finished, so the dialog's selection is reset
                // before the final progress is shown.
                if (event.ratio >= 1.0) {
                    updateDialog?.resetSelection();
                }
                updateDialog?.updateProgress(event.ratio);
            }
        } else if (event.id == 3) {
            // The dialog stays open when its updateType is 1.
            if (updateDialog != null && updateDialog?.isShowing == true && updateDialog?.updateType != 1) {
                updateDialog?.dismiss();
            }
        }
    }

    // 下载apk.
    private fun downloadApk(apkUrl: String, ver: String, md5: String) {
        // A URL that UrlChecker rejects ends the flow here after closing a shown dialog, so
        // nothing is downloaded or installed.
        if (!UrlChecker.isWebUrl(apkUrl)) {
            if (updateDialog != null && updateDialog?.isShowing == true) {
                updateDialog!!.dismiss()
            }
            return
        }
        val apkDir = getExternalFilesDir(PATH_APK)
        // The name joins the version with dots replaced and today's compact date, e.g. ver "2.1.3"
        // gives "app_2_1_3_<date>.apk" (the name ApkDownloader saves under), so a file is reused only for the same version on the same
        // date.
        val apkFile = File(apkDir, "app_" + ver.replace(".", "_") + "_" + TimeUtils.formatCompactDate(System.currentTimeMillis()) + ".apk")
        // An existing file skips the download and goes straight to installApk, which still
        // verifies its MD5 first.
        if (apkFile.exists() && apkFile.isFile) {
            if (updateDialog != null && updateDialog?.isShowing == true) {
                updateDialog!!.resetSelection()
            }
            installApk(apkFile, md5)
        } else {
            showToast("正在下载")
            // The download is given the application context rather than this activity.
            ApkDownloader.downloadApk(getApplicationContext(), apkUrl, ver, md5)
        }
    }

    // 检查应用版本.
    fun checkVersion(from: Int) {
        // The loading view stays up until a callback calls showContent.
        loading.showLoading()
        val channelParam: String = if ("lyzb".isEmpty()) "" else "?channel=lyzb"
        OkClientHelper.get(
            this,
            "get_version" + channelParam, UpdateData::class.java,
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    loading.showContent()
                }

                override fun onFailure(data: Any?) {
                    val updateData = data as UpdateData
                    if (updateData.data != null) {
                        // The versions are compared part by part as numbers, so the dialog appears
                        // only when the server version is newer than the installed version name.
                        if (utils.compareVersions(updateData.data.ver, utils.getAppVersionName(this@AboutUsActivity)) > 0) {
                            updateDialog = UpdateDialog(this@AboutUsActivity)
                            updateDialog!!.setUpdateInfo(
                                updateData.data.state,
                                updateData.data.content,
                                updateData.data.ver,
                                updateData.data.force_ver
                            )
                            // The listener reads url, ver and md5_sign from the same response; an
                            // empty url shows a failure toast instead of starting a download.
                            updateDialog?.setClickListener { _: View ->
                                val resultData = data
                                if (!TextUtils.isEmpty(resultData.data.url)) {
                                    downloadApk(
                                        resultData.data.url,
                                        resultData.data.ver,
                                        resultData.data.md5_sign
                                    )
                                } else {
                                    showToast("下载失败")
                                }
                            }
                            updateDialog?.show()
                        } else {
                            showToast("已是最新版本")
                        }
                    } else {
                        showToast("已是最新版本")
                    }
                    // Reached on every branch, so the loading view is cleared whether or not a
                    // dialog was shown.
                    loading.showContent()
                }
            }
        )
    }

    // 安装apk.
    private fun installApk(apkFile: File, md5: String?) {
        try {
            // An empty expected MD5 or a digest mismatch deletes the file, so the next downloadApk
            // call finds no file and downloads it again instead of reusing a bad copy.
            if (TextUtils.isEmpty(md5) || md5 != Md5Utils.md5Of(apkFile)) {
                showToast("安装失败, 请重新下载")
                apkFile.delete()
                return
            }
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 8.0 the app needs permission to install unknown apps; without it
                // the settings page for this package opens and the method returns without
                // installing, so the user must tap again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 判断是否允许安装未知来源应用
                    val canInstall: Boolean = this.packageManager.canRequestPackageInstalls()
                    if (!canInstall) {
                        val packageUri = Uri.parse("package:" + getPackageName())
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
                        startActivity(intent)
                    } else {
                        // FileProvider turns the private file into a content URI under the app's
                        // authority; the read grant lets the installer open it and NEW_TASK starts
                        // the installer in its own task.
                        val apkUri = FileProvider.getUriForFile(
                            this, "com.ixnelin.moment.fileprovider",
                            apkFile
                        )
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                        startActivity(intent)
                    }
                    return
                }
                // Android 7.x also needs a content URI with a read grant, since exposing a file
                // URI to another app throws FileUriExposedException from Android 7.0 on.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val apkUri = FileProvider.getUriForFile(
                    this, "com.ixnelin.moment.fileprovider",
                    apkFile
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            } else {
                // Below Android 7.0 the installer accepts a plain file URI.
                intent.setDataAndType(
                    Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive"
                )
            }
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Subfolder name passed to getExternalFilesDir for saved APK files.
         */
        const val PATH_APK = "apk"
    }
}
