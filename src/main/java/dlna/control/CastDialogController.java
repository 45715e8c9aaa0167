/*
 * Shows a bottom popup that lists DLNA renderers found over UPnP and casts a media URI to the one
 * the user picks. open binds MyUpnpService through UpnpServiceConnector, whose
 * ControlPointCallback passes found and lost devices back through onItemAdded and onItemRemoved
 * into the shared items list that the adapter displays. A click stores the device, and
 * castToDevice sends SetAVTransportURI followed by Play. setMediaUri and stopCast reuse that
 * stored device, so they do nothing until a device has been picked. The liveType radio choice
 * decides whether the container id or the live URL is sent, and results reach the optional
 * ActionCallback.
 */
package dlna.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.utils.cast_screen.MyUpnpService;

import app.news.adapter.DeviceListAdapter;
import app.util2.DebugLogger;
import app.core.main.util.dlna.check.EmptyChecks;
import app.core.main.util.dlna.model.DeviceItem;
import com.ixnelin.moment.widget.RxPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.message.UpnpResponse;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;
import org.seamless.util.MimeType;

public class CastDialogController implements ServiceEventListener {
    /**
     * Optional; when null, success and failure are simply not reported.
     */
    public ActionCallback callback;
    /**
     * URI sent for on-demand casting (liveType 1); set by open only when it is non-empty.
     */
    public String containerId;
    /**
     * Renderer picked in the list; setMediaUri and stopCast act on it and return early while it is
     * null.
     */
    public Device device;
    public DeviceListAdapter adapter;
    public RxPopupWindow searchDialog;
    /**
     * True only after bindService returned true; stop unbinds only in that case and then resets
     * it.
     */
    public boolean serviceBound;
    public final UpnpServiceConnector connector;
    /**
     * Service type looked up on each device for every transport action (set URI, play, stop).
     */
    public static final ServiceType avTransportType = new UDAServiceType("AVTransport");
    /**
     * Backs the adapter directly, so edits run on the UI thread and are followed by
     * notifyDataSetChanged.
     */
    public final List<DeviceItem> items = new ArrayList<DeviceItem>();
    public final Activity activity;
    /**
     * Placeholder shown when no devices are listed; null until showDialog builds the popup.
     */
    public LinearLayout emptyView;
    public int liveType = 1;//1：点播，2：直播
    /**
     * Live URL passed to open, sent instead of containerId when liveType is 2.
     */
    public String searchKeyword;

    /**
     * Only builds the ServiceConnection here so that open can pass it to bindService; no binding
     * happens yet.
     */
    public CastDialogController(Activity activity) {
        this.activity = activity;
        this.connector = new UpnpServiceConnector(activity, new ControlPointCallback(this));
        this.connector.createConnection();
    }

    /**
     * Shows the placeholder for an empty list and hides it otherwise, then redraws; relies on
     * adapter having been created by showDialog.
     */
    private void refreshItems() {
        if (emptyView != null) {
            emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same update as refreshItems, run after a device leaves the list.
     */
    private void refreshItemsAfterRemove() {
        if (emptyView != null) {
            emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The m3u8 button selects live (2) and any other button on-demand (1). Without a live URL the
     * type falls back to 1, so choosing live with no URL still sends the container id.
     */
    private void onLiveTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbM3u8) {//视频直播
            liveType = 2;
        } else {//视频点播
            liveType = 1;
        }
        if (TextUtils.isEmpty(searchKeyword)) {
            liveType = 1;
        }
    }

    /**
     * The bounds check ignores a click whose position is past the current list. The device is
     * stored before casting so that later setMediaUri and stopCast calls reach it, and the popup
     * closes whether or not the cast throws.
     */
    private void onItemClick(View view, int position) {
        if (position < items.size()) {
            try {
                DeviceItem item = items.get(position);
                device = item.getDevice();

                // Example: with liveType 1 the containerId from open is sent; with liveType 2 the
                // live URL is sent.
                String keyword = liveType == 1 ? containerId : searchKeyword;
                castToDevice(keyword, device);
            } catch (Exception e) {
            }
            if (searchDialog != null) {
                searchDialog.dismiss();
            }
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onItemRemoved(DeviceItem item) {
        // Posted to the UI thread because items backs the adapter.
        activity.runOnUiThread(() -> {
            try {
                // Matching relies on DeviceItem.equals, since the callback wraps the device in a
                // new DeviceItem for every event.
                int index = this.indexOf(item);

                if (index > -1 && index < items.size())
                    items.remove(index);

                refreshItemsAfterRemove();
            } catch (Exception ignored) {
            }
        });
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onItemAdded(DeviceItem item) {
        activity.runOnUiThread(() -> {
            try {
                // An equal entry is replaced rather than appended, so the discovery-started and
                // added events for one device leave a single row.
                int i = this.indexOf(item);

                if (i == -1) {
                    items.add(item);
                } else {
                    items.set(i, item);
                }
                refreshItems();
            } catch (Exception e) {
            }
        });
    }

    /**
     * Linear scan by equals that returns -1 when the item is absent; it reads items, so it belongs
     * on the UI thread with the list edits.
     */
    public final int indexOf(DeviceItem item) {
        for (int i = 0; i < items.size(); i++) {
            DeviceItem di = items.get(i);
            if (di.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Assembles DIDL-Lite XML by hand: the root element, then the item with id, parentID and a
     * restricted flag of "1" or "0", then the title, then a res element when the item has a
     * resource.
     */
    public final String buildDidl(DIDLObject item) {
        StringBuilder metadata = new StringBuilder();
        String resolution = "<res %s %s %s>";
        final String xmlRoot = "<?xml version=\"1.0\"?><DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" >";
        final String xmlItem = "<item id=\"%s\" parentID=\"%s\" restricted=\"%s\">";
        final String xmlTitle = "<dc:title>%s</dc:title>";
        metadata.append(xmlRoot);
        metadata.append(String.format(xmlItem, item.getId(), item.getParentID(), item.isRestricted() ? "1" : "0"));
        metadata.append(String.format(xmlTitle, item.getTitle()));
        // The item's class is read but not written into the metadata
        metadata.append(String.format("", item.getClazz().getValue()));
        Res res = item.getFirstResource();
        if (res != null) {
            res.getProtocolInfo();
            // The protocol info is always video/mp4, and resolution and duration are added only
            // when non-empty; for example, duration "0:01:00" with no resolution gives <res
            // protocolInfo= "..."  duration="0:01:00">.
            String res_str = String.format(resolution, "protocolInfo= \"http-get:*:video/mp4:*;DLNA.ORG_OP=01;\"", (res.getResolution() != null && res.getResolution().length() > 0) ? String.format("resolution=\"%s\"", res.getResolution()) : "", (res.getDuration() != null && res.getDuration().length() > 0) ? String.format("duration=\"%s\"", res.getDuration()) : "");
            metadata.append(res_str);

            res.getValue();
            metadata.append("</res>");
        }
        metadata.append("</item>");
        metadata.append("</DIDL-Lite>");

        return metadata.toString();
    }

    /**
     * Unbinds only when a service is connected and the bind succeeded, then empties the list;
     * needs the adapter from showDialog.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void stop() {
        if (connector.getService() != null && serviceBound) {
            activity.unbindService(connector.getConnection());
            serviceBound = false;
        }
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps the URI in a VideoItem with a wildcard MIME type and a size of 0 so that buildDidl can
     * describe it.
     */
    public final String buildMetadata(String uri, String parentId, String title) {
        Res res = new Res(new MimeType("*", "*"), Long.valueOf(0L), uri);
        DIDLObject item = new VideoItem(parentId, "", title, "", res);
        return buildDidl(item);
    }

    /**
     * The live URL is stored even when containerId is empty, but in that case the method returns
     * without binding or showing the popup.
     */
    public void open(String containerId, String liveUrl) {
        this.searchKeyword = liveUrl;
        if (TextUtils.isEmpty(containerId)) {
            return;
        }

        this.containerId = containerId;
        // BIND_AUTO_CREATE starts the service if needed; device discovery begins only once
        // onServiceConnected runs.
        boolean ret = activity.bindService(new Intent(activity, MyUpnpService.class), connector.getConnection(), Context.BIND_AUTO_CREATE);
        if (ret) {
            this.serviceBound = true;
        }

        showDialog();
    }

    /**
     * Sends the URI with its DIDL metadata to the device's AVTransport service;
     * once it is accepted a follow-up action is sent.
     */
    public final void castToDevice(final String containerId, Device device) {
        try {
            // An empty URI ends the cast silently, and no callback fires.
            if (EmptyChecks.isEmpty(containerId))
                return;
            String nm = "name";
            final String metadata = buildMetadata(containerId, "", nm);

            // A device without AVTransport cannot receive the URI, so nothing is sent.
            final Service avTransport = device.findService(avTransportType);
            if (EmptyChecks.isEmpty(avTransport)) {
                return;
            }
            // The control point is null until the service connects, so a click before then does
            // nothing.
            final ControlPoint registry = connector.getRegistry();
            if (EmptyChecks.isEmpty(registry)) {
                return;
            }
            // execute runs the action asynchronously, so these overrides run off the UI thread;
            // that is why callback calls are posted back with runOnUiThread.
            registry.execute(new SetAVTransportURI(avTransport, containerId, metadata) {

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    activity.runOnUiThread(this::notifySuccess);
                    // Play at speed "1" starts playback; its failure is ignored, so onSuccess
                    // means only that the URI was accepted.
                    registry.execute(new Play(avTransport, "1") {
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation,
                                      String defaultMsg) {
                        }
                    });
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    activity.runOnUiThread(this::notifyFailure);
                }

                private void notifyFailure() {
                    if (callback != null)
                        callback.onFailure();
                }

                private void notifySuccess() {
                    if (callback != null)
                        callback.onSuccess();
                }
            });
        } catch (Exception e) {
        }
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends a new media URI to the selected device; the m3u8 URI is used when the live type is 2.
     */
    public void setMediaUri(String uri, String m3u8) {
        // Returns only when both URIs are empty; when just m3u8 is empty the type is forced to 1
        // so that uri is sent.
        if (EmptyChecks.isEmpty(uri) && EmptyChecks.isEmpty(m3u8)) {
            return;
        }
        if (device == null) {
            return;
        }
        if (EmptyChecks.isEmpty(m3u8)) {
            liveType = 1;
        }
        Service t = device.findService(avTransportType);

        if (EmptyChecks.isEmpty(t))
            return;
        ControlPoint registry = connector.getRegistry();
        if (EmptyChecks.isEmpty(registry))
            return;
        try {
            // Unlike castToDevice, no DIDL metadata is sent and no Play follows; success is only
            // logged, and only failure reaches the callback.
            registry.execute(new SetAVTransportURI(t, liveType == 1 ? uri : m3u8) {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    activity.runOnUiThread(this::notifyFailure);
                }

                private void notifyFailure() {
                    if (callback != null)
                        callback.onFailure();
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DebugLogger.log("Mozator", "success");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Builds the popup, list and listeners on the first call only; later calls show the same
     * window again, so items and adapter persist across opens.
     */
    public final void showDialog() {
        if (searchDialog == null) {
            RxPopupWindow.Builder builder = new RxPopupWindow.Builder(activity);
            builder.setContentView(R.layout.dialog_search_dnla);
            builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            searchDialog = new RxPopupWindow(builder);
            // The search layout doubles as the empty-list placeholder that refreshItems toggles.
            emptyView = (LinearLayout) searchDialog.getItemView(R.id.rl_search_layout);

            RadioGroup rgLiveType = (RadioGroup) searchDialog.getItemView(R.id.rgLiveType);
            rgLiveType.setOnCheckedChangeListener(this::onLiveTypeChanged);
            RecyclerView mRecyclerView = (RecyclerView) searchDialog.getItemView(R.id.mrv_recyclerview);

            adapter = new DeviceListAdapter(this.activity, items);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            mRecyclerView.setAdapter(adapter);
            try {
                adapter.setOnItemClickListener(this::onItemClick);
            } catch (Exception e) {
            }
        }
        searchDialog.setAlpha(0.5f);
        // Anchored to the activity's decor view at the bottom edge with no offset.
        searchDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends Stop to the selected device; only when Stop succeeds does it call stop on the UI
     * thread to unbind and clear the list, so a failed Stop leaves the binding in place.
     */
    public void stopCast() {
        if (device == null) {
            return;
        }
        try {
            final ControlPoint registry = connector.getRegistry();
            final Service t = device.findService(avTransportType);

            if (EmptyChecks.isEmpty(t)) {
                return;
            }
            registry.execute(new Stop(t) {

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    activity.runOnUiThread(CastDialogController.this::stop);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
