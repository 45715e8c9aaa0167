// Stand-in for Cling's Device (a UPnP device and its services).
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

public abstract class Device {
    private final DeviceDetails details;
    private final Service[] services;

    protected Device(DeviceDetails details, Service... services) {
        this.details = details;
        this.services = services == null ? new Service[0] : services;
        for (Service s : this.services) s.device = this;
    }

    public DeviceDetails getDetails() { return details; }

    public Service[] getServices() { return services; }

    public String getDisplayString() {
        return details == null ? "" : details.getFriendlyName();
    }

    /** The device's service of that kind (or a later version of it), or null. */
    public Service findService(ServiceType serviceType) {
        for (Service s : services) {
            if (s.getServiceType().implementsVersion(serviceType)) return s;
        }
        return null;
    }
}
