package dlna.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import p.b.a.e.c;
import p.b.a.g.b;
import p.b.a.j.g_2;

public class UpnpServiceConnector {

    public c service = null;

    public g_2 callback = null;

    public ServiceConnection connection = null;

    public b registry = null;

    public UpnpServiceConnector(Context context, ControlPointCallback callback) {
        this.callback = callback;
    }

    public b getRegistry() {
        return registry;
    }

    public ServiceConnection getConnection() {
        return connection;
    }

    public c getService() {
        return service;
    }

    public void createConnection() {
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                setService((c) service);
                try {
                    getService().d().n(callback);

                    registry = getService().c();
                    getService().c().b();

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

    public void setService(c service) {
        this.service = service;
    }
}
