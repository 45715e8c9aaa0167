/*
 * Receives device list changes from ControlPointCallback; each call carries a newly built
 * DeviceItem.
 */
package dlna.control;

import app.core.main.util.dlna.model.DeviceItem;

public interface ServiceEventListener {
	void onItemRemoved(DeviceItem item);
	
	void onItemAdded(DeviceItem item);
}
