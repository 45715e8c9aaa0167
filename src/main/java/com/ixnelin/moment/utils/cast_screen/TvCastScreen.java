/*
 * Casts a media URL from an Activity to a UPnP/DLNA renderer found on the local network. The
 * constructor sets up a ManagerDLNA around a BrowseRegistryListener that holds this instance.
 * addDevice and deleteDevice are the DeviceRegistry callbacks that fill the device list. searchTV
 * binds the UPnP service and shows a bottom popup listing the devices. Tapping a device stores it
 * in mDevice and sends SetAVTransportURI with DIDL-Lite metadata built by pushMediaToRender and
 * createItemMetadata. setNextUrl and stopTV reuse mDevice, so they return without acting until a
 * device has been picked; results reach the DeviceStatus listener on the UI thread and the static
 * curState.
 */
package com.ixnelin.moment.utils.cast_screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.core.adapter.DeviceAdapter;
import com.ixnelin.moment.utils.LogUtils;
import com.ixnelin.moment.utils.cast_screen.Utils.Utils;
import com.ixnelin.moment.utils.cast_screen.device.CastDevice;
import com.ixnelin.moment.widget.RxPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;
import org.seamless.util.MimeType;

public class TvCastScreen implements DeviceRegistry {
    private static final String TAG = "TvCastScreen";
    /**
     * Looked up on the chosen device by setAVTransportURI, setNextUrl and stopTV; if a device
     * lacks this service, each of them returns without sending anything.
     */
    public static final ServiceType AV_TRANSPORT_SERVICE = new UDAServiceType("AVTransport");

    /* 等待播放*/
    public static final int STOP = 3;
    /* 正在播放状态*/
    public static final int PLAY = 1;
    /* 错误状态*/
    public static final int ERROR = 5;
    /* 当前状态*/
    private static int curState;
    private static TvCastScreen instance;
    private final ManagerDLNA managerDLNA;
    /**
     * The same list object is handed to DeviceAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<CastDevice> listCastDevice = new ArrayList<>();
    private RxPopupWindow rxPopupWindow;
    private DeviceAdapter adapter;
    /**
     * Set by searchTV and read later by the item click handler, so the click casts whichever URL
     * was searched last.
     */
    private String url;
    /**
     * Guards unbindService so it runs at most once per successful bind.
     */
    private boolean isBindService;
    /**
     * The renderer picked in the popup; setNextUrl and stopTV act only on this device.
     */
    private Device mDevice;
    private DeviceStatus deviveStatus;
    private Activity mActivity;
    /*投屏布局*/
    private LinearLayout mSearchLayout;

    public TvCastScreen(Activity activity) {
        this.mActivity = activity;
        BrowseRegistryListener listener = new BrowseRegistryListener(this);
        managerDLNA = new ManagerDLNA(activity, listener);
        // Connection is set up before any bind, so the ServiceConnection passed in searchTV
        // already exists.
        managerDLNA.initConnection();
    }

    public void setDeviveStatus(DeviceStatus device) {
        this.deviveStatus = device;
    }

    /**
     * A null or empty url does nothing at all; otherwise the popup is shown even when bindService
     * returns false, which leaves an empty list.
     */
    public void searchTV(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            if (mActivity.bindService(
                    new Intent(
                            mActivity,
                            MyUpnpService.class
                    ),
                    managerDLNA.getServiceConnection(),
                    Context.BIND_AUTO_CREATE)
            ) {
                isBindService = true;
            }
            showPopupWindow();
        }
    }

    /**
     * Expects the popup to have been shown once, because the adapter it notifies is created in
     * showPopupWindow.
     */
    public void noSearchTV() {
        if (managerDLNA.getUpnpService() != null) {
            if (isBindService) {
                mActivity.unbindService(managerDLNA.getServiceConnection());
                isBindService = false;
            }
        }
        listCastDevice.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addDevice(CastDevice device) {
        try {
            // The list change and view work are both posted with runOnUiThread, so this method
            // can be called from any thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Matching uses CastDevice.equals, so a device announced again replaces its
                    // old entry at the same position instead of being listed twice.
                    int pos = contains(device);
                    if (pos == -1) {
                        listCastDevice.add(device);
                    } else {
                        listCastDevice.set(pos, device);
                    }
                    if (mSearchLayout != null) {
                        // The search layout is shown only while the list is empty; for example,
                        // after the first device arrives the size is 1 and it becomes GONE.
                        mSearchLayout.setVisibility(listCastDevice.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception exception) {
        }
    }

    @Override
    public void deleteDevice(CastDevice device) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int pos = contains(device);
                    // contains returns -1 for an unknown device, so removing a device that was
                    // never listed changes nothing but still refreshes the view.
                    if (pos > -1 && pos < listCastDevice.size()) {
                        listCastDevice.remove(pos);
                    }
                    if (mSearchLayout != null) {
                        mSearchLayout.setVisibility(listCastDevice.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception exception) {
        }
    }

    /**
     * The popup, adapter and click handler are built only on the first call; later calls just show
     * the same window again.
     */
    private void showPopupWindow() {

        if (rxPopupWindow == null) {
            RxPopupWindow.Builder builder = new RxPopupWindow.Builder(mActivity);
            builder.setContentView(R.layout.dialog_search_dnla);
            builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            rxPopupWindow = new RxPopupWindow(builder);
            mSearchLayout = (LinearLayout) rxPopupWindow.getItemView(R.id.rl_search_layout);
            RecyclerView recyclerView = (RecyclerView) rxPopupWindow.getItemView(R.id.mrv_recyclerview);
            adapter = new DeviceAdapter(mActivity, listCastDevice);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            recyclerView.setAdapter(adapter);
            try {
                adapter.setOnItemClickListener((view, position) -> {
                    // Bounds check against the live list, since a device may have been removed
                    // between drawing and the tap.
                    if (position < listCastDevice.size()) {
                        try {
                            Device device = listCastDevice.get(position).getDevice();
                            mDevice = device;
                            setAVTransportURI(url, device);
                        } catch (Exception e) {
                        }
                        // The popup closes even when casting throws, because the exception is
                        // swallowed just above.
                        if (rxPopupWindow != null) {
                            rxPopupWindow.dismiss();
                        }
                    }
                });
            } catch (Exception exception) {
            }

        }
        rxPopupWindow.setAlpha(0.5f);
        rxPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Linear scan by equals that returns the first matching index, or -1 when no entry matches or
     * the list is empty.
     */
    private int contains(CastDevice device) {
        for (int i = 0; i < listCastDevice.size(); i++) {
            if (listCastDevice.get(i).equals(device)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each guard returns silently, so a missing URL, metadata, service or control point never
     * reaches deviveStatus.
     */
    private void setAVTransportURI(String url, final Device device) {
        try {
            if (Utils.isNull(url)) {
                return;
            }

            // The item always gets the fixed id and title passed here, not values taken from the
            // media.
            String metadata = pushMediaToRender(url, "id", "name");
            if (Utils.isNull(metadata)) {
                return;
            }

            Service avTransportService = device.findService(AV_TRANSPORT_SERVICE);
            if (Utils.isNull(avTransportService)) {
                return;
            }

            ControlPoint controlPoint = managerDLNA.getControlPoint();
            if (Utils.isNull(controlPoint)) {
                return;
            }

            // execute runs the action asynchronously, and its callbacks may arrive off the main
            // thread, hence runOnUiThread before touching the listener.
            controlPoint.execute(new SetAVTransportURI(avTransportService, url, metadata) {

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    curState = PLAY;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (deviveStatus != null) deviveStatus.onSuccess();
                        }
                    });

                }

                @Override
                public void failure(ActionInvocation invocation,
                                    UpnpResponse operation, String defaultMsg) {
                    curState = ERROR;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (deviveStatus != null) deviveStatus.onFailure();
                        }
                    });

                }
            });
        } catch (Exception exception) {
        }
    }

    /**
     * Sends only the new URI with no DIDL-Lite metadata to the device picked earlier; a success is
     * only logged and leaves curState unchanged.
     */
    public void setNextUrl(String nextUrl) {
        if (Utils.isNull(nextUrl)) {
            return;
        }

        if (mDevice == null) {
            return;
        }

        Service avTransportService = mDevice.findService(AV_TRANSPORT_SERVICE);
        if (Utils.isNull(avTransportService)) {
            return;
        }

        ControlPoint controlPoint = managerDLNA.getControlPoint();
        if (Utils.isNull(controlPoint)) {
            return;
        }


        try {
            controlPoint.execute(new SetAVTransportURI(avTransportService, nextUrl) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    curState = ERROR;
                    mActivity.runOnUiThread(() -> {
                        if (deviveStatus != null) deviveStatus.onFailure();
                    });
                }

                @Override
                public void success(ActionInvocation invocation) {
                    LogUtils.d("Mozator", "success");
                }
            });
        } catch (Exception exception) {
        }
    }

    private String pushMediaToRender(String url, String id, String name) {
        // Wildcard MIME type and size 0 describe the resource when its real type and length are
        // not known.
        Res res = new Res(new MimeType("*", "*"), 0L, url);
        // Parent id "0" and the creator text become parentID and upnp:artist in the generated
        // metadata.
        VideoItem videoItem = new VideoItem(id, "0", name, "unknow", res);
        return createItemMetadata(videoItem);
    }

    private static final String DIDL_LITE_FOOTER = "</DIDL-Lite>";
    private static final String DIDL_LITE_HEADER = "<?xml version=\"1.0\"?>"
            + "<DIDL-Lite"
            + " xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
            + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";

    /**
     * Builds the DIDL-Lite XML by string formatting: header, one item with title, artist, class
     * and current date, an optional res element, then the footer.
     */
    private String createItemMetadata(DIDLObject item) {
        StringBuilder metadata = new StringBuilder();
        metadata.append(DIDL_LITE_HEADER);
        metadata.append(String.format("<item id=\"%s\" parentID=\"%s\" restricted=\"%s\">", item.getId(), item.getParentID(),
                item.isRestricted() ? "1" : "0"));
        metadata.append(String.format("<dc:title>%s</dc:title>", item.getTitle()));
        String creator = item.getCreator();
        if (creator != null) {
            // Angle brackets are replaced so the creator cannot open tags, e.g. "<a>" becomes
            // "_a_"; a null creator is written as the text "null" by String.format.
            creator = creator.replaceAll("<", "_").replaceAll(">", "_");
        }
        metadata.append(String.format("<upnp:artist>%s</upnp:artist>", creator));
        metadata.append(String.format("<upnp:class>%s</upnp:class>", item.getClazz().getValue()));
        // Formatted in the device's local time with no zone suffix.
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat sdf  = new SimpleDateFormat(dateFormat);
        String time = sdf.format(new Date());
        metadata.append(String.format("<dc:date>%s</dc:date>", time));

        Res res = item.getFirstResource();
        if (res != null) {
            // protocolinfo
            String protocolinfo = "";
            ProtocolInfo pi = res.getProtocolInfo();
            if (pi != null) {
                protocolinfo = String.format("protocolInfo=\"%s:%s:%s:%s\"",
                        pi.getProtocol(),
                        pi.getNetwork(),
                        pi.getContentFormatMimeType(),
                        pi.getAdditionalInfo());
            }
            // resolution
            String resolution = "";
            // Attributes that are absent stay empty strings, so the res tag can contain extra
            // spaces, e.g. "<res protocolInfo="..."  >".
            if (res.getResolution() != null && res.getResolution().length() > 0) {
                resolution = String.format("resolution=\"%s\"", res.getResolution());
            }

            // duration
            String duration = "";
            if (res.getDuration() != null && res.getDuration().length() > 0) {
                duration = String.format("duration=\"%s\"", res.getDuration());
            }
            metadata.append(String.format("<res %s %s %s>", protocolinfo, resolution, duration));
            // The URL is HTML-encoded so characters such as & become &amp; and keep the XML well
            // formed.
            metadata.append(TextUtils.htmlEncode(res.getValue()));
            metadata.append("</res>");
        }
        metadata.append("</item>");
        metadata.append(DIDL_LITE_FOOTER);
        return metadata.toString();
    }


    /**
     * 停止投屏
     */
    public void stopTV() {
        // With no device picked, the stop request is never sent.
        if (mDevice != null) {
            try {
                ControlPoint controlPoint = managerDLNA.getControlPoint();
                Service avTransportService = mDevice.findService(AV_TRANSPORT_SERVICE);
                if (Utils.isNull(avTransportService)) {
                    return;
                }
                // A failed stop is ignored, so the device list and popup state stay as they were.
                controlPoint.execute(new Stop(avTransportService) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        // Runs on the UI thread because noSearchTV unbinds the service and
                        // notifies the adapter.
                        mActivity.runOnUiThread(() -> noSearchTV());
                    }

                    @Override
                    public void failure(ActionInvocation invocation,
                                        UpnpResponse operation, String defaultMsg) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
