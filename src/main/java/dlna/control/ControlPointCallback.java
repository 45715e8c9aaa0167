package dlna.control;

import app.core.main.util.dlna.model.DeviceItem;

import p.b.a.h.o.b;
import p.b.a.h.o.f_2;
import p.b.a.h.o.j_2;
import p.b.a.j.a;
import p.b.a.j.c;

public class ControlPointCallback extends a {
	public ServiceEventListener listener = null;

	public ControlPointCallback(ServiceEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void c(c controlPoint, f_2 device) {
		this.notifyRemoved(device);
	}

	@Override
	public void d(c controlPoint, j_2 service) {
		this.notifyRemoved(service);
	}

	@Override
	public void e(c controlPoint, j_2 service, Exception ex) {
		this.notifyRemoved(service);
	}

	@Override
	public void f(c controlPoint, j_2 service) {
		this.notifyAdded(service);
	}

	@Override
	public void h(c controlPoint, j_2 service) {
		this.notifyAdded(service);
	}


	public void notifyRemoved(b device) {
		DeviceItem item = new DeviceItem(device);

		if (this.listener != null)
			this.listener.onItemRemoved(item);
	}

	public void notifyAdded(b device) {
		DeviceItem item = new DeviceItem(device);

		if (this.listener != null)
			this.listener.onItemAdded(item);
	}
}
