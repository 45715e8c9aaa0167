// Stand-in for Cling's AndroidUpnpServiceImpl: the Android service whose binder is the
// AndroidUpnpService (a registry and a control point; see ControlPoint).
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {
    protected final Registry registry = new Registry();
    protected final ControlPoint controlPoint = new ControlPoint(registry);
    protected final Binder binder = new LocalBinder();

    protected class LocalBinder extends Binder implements AndroidUpnpService {
        @Override public Registry getRegistry() { return registry; }

        @Override public ControlPoint getControlPoint() { return controlPoint; }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
