/*
 * Empty final subclass of the JPush common service; it adds no behaviour.
 */
package com.ixnelin.moment.server;

import cn.jpush.android.service.JCommonService;

public final class JPushCommonService extends JCommonService {
}
