// Stand-in for Cling's ControlPoint. There is no UPnP network here: a search finds nothing beyond
// the devices already in the registry, and an action succeeds when its device is in the registry.
package org.fourthline.cling.controlpoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;

public class ControlPoint {
    private final Registry registry;
    private final List<ActionInvocation> received = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    public Registry getRegistry() { return registry; }

    /** The actions that reached a device, in order, as the renderers received them (for a run or a test to read). */
    public List<ActionInvocation> getReceived() { return received; }

    /** Tells the listeners again about each known device. */
    public void search() {
        registry.announceAll();
    }

    public void execute(final ActionCallback callback) {
        final ActionInvocation invocation = callback.getActionInvocation();
        final Device device = invocation.getService() == null ? null : invocation.getService().getDevice();
        main.post(() -> {
            if (device != null && registry.getDevices().contains(device)) {
                received.add(invocation);
                callback.success(invocation);
            } else {
                callback.failure(invocation, new UpnpResponse(404, "Not Found"), "Device not reachable");
            }
        });
    }
}
