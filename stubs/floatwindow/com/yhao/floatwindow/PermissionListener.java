// Stand-in for yhao's FloatWindow PermissionListener.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
