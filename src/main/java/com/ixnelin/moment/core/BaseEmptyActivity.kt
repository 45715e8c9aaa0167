package com.ixnelin.moment.core

import android.os.Bundle

/**
 * Base of the screens without swipe-back (main tabs, splash, login, camera, ...): the window and
 * status bar, then the layout, then the init hooks in a fixed order: views, data, listeners.
 * Each screen overrides only the hooks it needs; the hook names differ from screen to screen.
 */
open class BaseEmptyActivity : SuperActivity() {

    open fun getLayoutId(): Int = getLayoutResId()

    open fun getLayoutResId(): Int = 0

    /** Status bar of the screen; runs before the content is set. */
    open fun setupStatusBar() {}

    open fun initView() {}
    open fun initViews() {}
    open fun findViews() {}
    open fun setupSurface() {}
    open fun initCamera() {}

    open fun initData() {}
    open fun initEventBus() {}

    open fun initListener() {}
    open fun bindListeners() {}
    open fun setListeners() {}
    open fun initEvent() {}

    /** Runs last, once every hook has run. */
    open fun onLoadComplete() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        setupStatusBar()
        val layoutId = getLayoutId()
        if (layoutId != 0) setContentView(layoutId)
        runViewHooks()
        runDataHooks()
        runListenerHooks()
        onLoadComplete()
    }

    protected open fun runViewHooks() {
        findViews()
        initView()
        initViews()
        setupSurface()
        initCamera()
    }

    protected open fun runDataHooks() {
        initEventBus()
        initData()
    }

    protected open fun runListenerHooks() {
        initListener()
        bindListeners()
        setListeners()
        initEvent()
    }
}
