// Stand-in for Cling's LocalDevice (a device this app itself offers).
package org.fourthline.cling.model.meta;

public class LocalDevice extends Device {
    public LocalDevice(DeviceDetails details, Service... services) {
        super(details, services);
    }
}
