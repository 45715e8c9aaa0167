// Stand-in for Cling's RemoteDevice (a device found on the network).
package org.fourthline.cling.model.meta;

public class RemoteDevice extends Device {
    public RemoteDevice(DeviceDetails details, Service... services) {
        super(details, services);
    }
}
