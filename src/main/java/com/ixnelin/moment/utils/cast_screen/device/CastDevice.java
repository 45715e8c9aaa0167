/*
 * Wraps a Cling device for the cast list, reading its name and services through it. Equality and
 * hash code are delegated to the device, so two wrappers of one device act as one key in sets and
 * maps.
 */
package com.ixnelin.moment.utils.cast_screen.device;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;

/** One renderer in the cast list; two entries are equal when they wrap the same device. */
public class CastDevice {
    private final Device device;

    public CastDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public String getName() {
        return device.getDetails().getFriendlyName();
    }

    public Service findService(ServiceType type) {
        return device.findService(type);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without touching device.
        return o instanceof CastDevice && device.equals(((CastDevice) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
