package com.ixnelin.moment.utils.cast_screen;

import com.ixnelin.moment.utils.cast_screen.device.CastDevice;

/** Receives the renderers that BrowseRegistryListener finds and loses. */
public interface DeviceRegistry {
    void addDevice(CastDevice device);

    void deleteDevice(CastDevice device);
}
