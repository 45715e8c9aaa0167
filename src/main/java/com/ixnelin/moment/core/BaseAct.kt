package com.ixnelin.moment.core

import android.content.pm.PackageManager
import android.os.Build
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

/**
 * Base of the app's inner screens: BaseEmptyActivity's layout and hook order, with the longer
 * hook set these screens use (title bars, lists, web views, ...), a white status bar with dark
 * icons by default, hiding the keyboard on an outside touch, and the runtime-permission checks.
 */
open class BaseAct : BaseEmptyActivity() {

    /** Another name of the layout hook. */
    open fun getInternalId(): Int = 0

    override fun getLayoutResId(): Int = getInternalId()

    override fun setupStatusBar() {
        initStatusBar(true)
    }

    open fun initStatusBar() {}
    open fun initExtras() {}
    open fun initState() {}
    open fun initTitle() {}
    open fun initToolbar() {}
    open fun initTitleBar() {}
    open fun initUi() {}
    open fun setupViews() {}
    open fun initViewState() {}
    open fun initWebView() {}
    open fun initTabs() {}
    open fun initRecyclerView() {}
    open fun initRecyclerViews() {}
    open fun initAdapter() {}
    open fun initAdapters() {}
    open fun hideSearchBar() {}

    open fun loadData() {}
    open fun initLoad() {}
    open fun initOther() {}
    open fun afterViews() {}
    open fun onViewsBound() {}

    open fun initListeners() {}
    open fun setListener() {}

    override fun runViewHooks() {
        initStatusBar()
        initExtras()
        initState()
        initTitle()
        initToolbar()
        initTitleBar()
        // Lists get their layout manager before initView inflates headers against them.
        initRecyclerView()
        super.runViewHooks()
        initUi()
        setupViews()
        initViewState()
        initWebView()
        initTabs()
        initRecyclerViews()
        initAdapter()
        initAdapters()
        hideSearchBar()
    }

    override fun runDataHooks() {
        super.runDataHooks()
        loadData()
        initLoad()
        initOther()
        afterViews()
        onViewsBound()
    }

    override fun runListenerHooks() {
        super.runListenerHooks()
        initListeners()
        setListener()
    }

    private var hideKeyboardOnTouch = false

    /** With true, a touch outside the focused input hides the soft keyboard. */
    fun setHideKeyboardOnTouch(hide: Boolean) {
        hideKeyboardOnTouch = hide
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (hideKeyboardOnTouch && ev?.action == MotionEvent.ACTION_DOWN) {
            val focused = currentFocus
            if (focused != null) {
                val location = IntArray(2)
                focused.getLocationOnScreen(location)
                val inside = ev.rawX >= location[0] && ev.rawX <= location[0] + focused.width &&
                        ev.rawY >= location[1] && ev.rawY <= location[1] + focused.height
                if (!inside) {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(focused.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** Runtime permissions are asked for from Android 6 on. */
    fun needsPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun isPermissionDenied(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
}
