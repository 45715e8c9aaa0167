package com.ixnelin.moment.utils.cast_screen;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

/**
 * The UPnP service that TvCastScreen binds to find renderers on the local network; its binder
 * hands out the registry and the control point.
 */
public class MyUpnpService extends AndroidUpnpServiceImpl {
}
