/*
 * Turns UPnP registry events into add and remove calls on a ServiceEventListener, wrapping each
 * Device in a new DeviceItem. Discovery started and device added both count as additions. Local or
 * remote removal and failed discovery count as removals, so a device whose discovery fails drops
 * out of the list again. Events are dropped while the listener is null.
 */
package dlna.control;

import app.core.main.util.dlna.model.DeviceItem;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

public class ControlPointCallback extends DefaultRegistryListener {
	public ServiceEventListener listener = null;

	public ControlPointCallback(ServiceEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void localDeviceRemoved(Registry controlPoint, LocalDevice device) {
		this.notifyRemoved(device);
	}

	@Override
	public void remoteDeviceRemoved(Registry controlPoint, RemoteDevice service) {
		this.notifyRemoved(service);
	}

	@Override
	public void remoteDeviceDiscoveryFailed(Registry controlPoint, RemoteDevice service, Exception ex) {
		this.notifyRemoved(service);
	}

	@Override
	public void remoteDeviceDiscoveryStarted(Registry controlPoint, RemoteDevice service) {
		this.notifyAdded(service);
	}

	@Override
	public void remoteDeviceAdded(Registry controlPoint, RemoteDevice service) {
		this.notifyAdded(service);
	}


	public void notifyRemoved(Device device) {
		DeviceItem item = new DeviceItem(device);

		if (this.listener != null)
			this.listener.onItemRemoved(item);
	}

	public void notifyAdded(Device device) {
		DeviceItem item = new DeviceItem(device);

		if (this.listener != null)
			this.listener.onItemAdded(item);
	}
}
