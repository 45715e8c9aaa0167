// Stand-in for Cling's Registry: the known devices, and who listens for them coming and going.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Device> devices = new CopyOnWriteArrayList<>();

    public void addListener(RegistryListener listener) { listeners.add(listener); }

    public void removeListener(RegistryListener listener) { listeners.remove(listener); }

    public Collection<Device> getDevices() { return new ArrayList<>(devices); }

    /**
     * Listeners run at once on the calling thread, and a device added twice is listed twice. Cling
     * runs listeners through its executor and updates a remote device it already knows.
     */
    public void addDevice(RemoteDevice device) {
        devices.add(device);
        for (RegistryListener l : listeners) l.remoteDeviceAdded(this, device);
    }

    public void addDevice(LocalDevice device) {
        devices.add(device);
        for (RegistryListener l : listeners) l.localDeviceAdded(this, device);
    }

    public boolean removeDevice(RemoteDevice device) {
        if (!devices.remove(device)) return false;
        for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, device);
        return true;
    }

    public boolean removeDevice(LocalDevice device) {
        if (!devices.remove(device)) return false;
        for (RegistryListener l : listeners) l.localDeviceRemoved(this, device);
        return true;
    }

    /** What a search answers: each known remote device, to every listener. */
    public void announceAll() {
        for (Device d : devices) {
            if (d instanceof RemoteDevice) for (RegistryListener l : listeners) l.remoteDeviceAdded(this, (RemoteDevice) d);
        }
    }
}
