/*
 * Relays the registry's add and remove callbacks for remote and local devices to DeviceRegistry,
 * wrapping each device in a new CastDevice every time. Adds are filtered by service through
 * added(), while removals are passed on unfiltered.
 */
package com.ixnelin.moment.utils.cast_screen;

import com.ixnelin.moment.utils.cast_screen.device.CastDevice;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/** Passes the devices that can play a URL (they have AVTransport) on to the DeviceRegistry. */
public class BrowseRegistryListener extends DefaultRegistryListener {
    private final DeviceRegistry deviceRegistry;

    public BrowseRegistryListener(DeviceRegistry deviceRegistry) {
        this.deviceRegistry = deviceRegistry;
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        added(device);
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        // Removal has no service check, so deleteDevice can receive a device that was never added.
        // A fresh wrapper still equals an earlier one because CastDevice.equals compares the
        // wrapped devices.
        deviceRegistry.deleteDevice(new CastDevice(device));
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        added(device);
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        deviceRegistry.deleteDevice(new CastDevice(device));
    }

    private void added(Device device) {
        // findService returns null when the device lacks the service, and such devices are never
        // added.
        if (device.findService(TvCastScreen.AV_TRANSPORT_SERVICE) != null) {
            deviceRegistry.addDevice(new CastDevice(device));
        }
    }
}
