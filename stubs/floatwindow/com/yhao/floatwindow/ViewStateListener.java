// Stand-in for yhao's FloatWindow ViewStateListener.
package com.yhao.floatwindow;

public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    /**
     * Never called here, unlike the library.
     */
    void onBackToDesktop();
}
