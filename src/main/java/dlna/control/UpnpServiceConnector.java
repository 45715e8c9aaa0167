/*
 * Holds the binding to the cling Android UPnP service and exposes its control point.
 * createConnection must run before bindService, because it builds the ServiceConnection. On
 * connect, the registry listener is attached, the control point is cached and a network search
 * starts, after which found devices reach the callback. Until then getService and getRegistry
 * return null; on disconnect only the service is cleared, so the cached control point stays set.
 */
package dlna.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.RegistryListener;

public class UpnpServiceConnector {

    public AndroidUpnpService service = null;

    public RegistryListener callback = null;

    public ServiceConnection connection = null;

    public ControlPoint registry = null;

    /**
     * The context is not kept; only the listener is stored for attaching on connect.
     */
    public UpnpServiceConnector(Context context, ControlPointCallback callback) {
        this.callback = callback;
    }

    public ControlPoint getRegistry() {
        return registry;
    }

    public ServiceConnection getConnection() {
        return connection;
    }

    public AndroidUpnpService getService() {
        return service;
    }

    public void createConnection() {
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                setService((AndroidUpnpService) service);
                try {
                    // The listener is attached before the search so that devices answering it are
                    // reported.
                    getService().getRegistry().addListener(callback);

                    registry = getService().getControlPoint();
                    // search() with no arguments asks the network for all devices.
                    getService().getControlPoint().search();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName paramAnonymousComponentName) {
                UpnpServiceConnector.this.service = null;
            }
        };
    }

    public void setService(AndroidUpnpService service) {
        this.service = service;
    }
}
