/*
 * Keeps an activity's binding to the UPnP service. initConnection builds the ServiceConnection, so
 * getServiceConnection returns null until it has run. On connect the service is stored, the
 * listener is registered and a search starts. On disconnect the stored service is cleared, so
 * getUpnpService and getControlPoint return null again until the next connect.
 */
package com.ixnelin.moment.utils.cast_screen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.RegistryListener;

/**
 * The connection to MyUpnpService: once bound it registers the listener and starts a search
 * (which also reports the devices already known); the control point then sends the cast actions.
 */
public class ManagerDLNA {
    private final Activity activity;
    private final RegistryListener listener;
    private ServiceConnection serviceConnection;
    private AndroidUpnpService upnpService;

    public ManagerDLNA(Activity activity, RegistryListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void initConnection() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The listener is added before search() so that it receives the devices the search
                // reports.
                upnpService = (AndroidUpnpService) service;
                upnpService.getRegistry().addListener(listener);
                upnpService.getControlPoint().search();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                upnpService = null;
            }
        };
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    public ControlPoint getControlPoint() {
        // upnpService is null before the first connect and after a disconnect, so callers must
        // expect null here.
        return upnpService == null ? null : upnpService.getControlPoint();
    }
}
