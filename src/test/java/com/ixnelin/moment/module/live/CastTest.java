/*
 * Robolectric test of LiveActivity's casting flow, run against a real MyUpnpService binder rather
 * than a mock. Setup seeds that service's registry with three remote devices and routes the app's
 * bindService call to the same binder. The test opens a playing room and taps the TV button. It
 * checks that the popup lists only the AVTransport devices, and that picking one records a
 * SetAVTransportURI carrying the room's stream URL. Quitting must then record a Stop to that same
 * device and empty the list. The upnp field is the single shared handle: it seeds devices and
 * reads back the actions the control point received.
 */
package com.ixnelin.moment.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnelin.moment.R;
import com.ixnelin.moment.Screens;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.entity.live.TVUser;
import com.ixnelin.moment.utils.cast_screen.MyUpnpService;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Casting the live room's stream: the player's TV button lists the renderers MyUpnpService finds, one is sent the stream, quitting stops it. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * Holds the bound service, used both to seed the registry before the activity exists and to
     * read the recorded invocations afterwards.
     */
    private AndroidUpnpService upnp;

    @Before
    public void startApp() {
        TestApp.start();
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate first, so onBind is asked for a binder from a
        // started service.
        MyUpnpService service = Robolectric.buildService(MyUpnpService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, MyUpnpService.class));
        // The cast only holds if MyUpnpService's binder implements AndroidUpnpService; otherwise
        // setup fails here with a ClassCastException.
        upnp = (AndroidUpnpService) binder;
        // two TVs on the network, and a speaker that cannot play video
        upnp.getRegistry().addDevice(new RemoteDevice(new DeviceDetails("客厅电视"), new Service(new UDAServiceType("AVTransport"))));
        // Its only service is RenderingControl, without AVTransport, which is why the list below
        // expects two rows out of three devices.
        upnp.getRegistry().addDevice(new RemoteDevice(new DeviceDetails("音箱"), new Service(new UDAServiceType("RenderingControl"))));
        upnp.getRegistry().addDevice(new RemoteDevice(new DeviceDetails("卧室电视"), new Service(new UDAServiceType("AVTransport"))));
        // Any bindService for MyUpnpService made by the activity now receives this same binder, so
        // the scan sees exactly the three devices added above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyUpnpService.class), binder);
    }

    @Test
    public void castsTheStreamToAChosenTvAndStops() {
        TVUser user = new TVUser();
        user.setMember_id("10003");
        // This URL is the value expected later as CurrentURI and inside the DIDL metadata.
        user.setUrl("http://127.0.0.1/live/7001.m3u8");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("id", "5003").putExtra("data", user).putExtra("state", 2).putExtra("type", "1");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // Waiting for the match title ensures the room's data has loaded before the player's
        // buttons are used.
        Screens.waitFor(() -> "阿森纳 VS 利物浦".contentEquals(((android.widget.TextView) live.findViewById(R.id.tvTitle)).getText()));

        View player = live.findViewById(R.id.livePlayer);
        player.findViewById(R.id.ivTvScan).performClick();
        // The popup is read from the shadow application, because the activity exposes no handle to
        // it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        RecyclerView tvs = popup.getContentView().findViewById(R.id.mrv_recyclerview);
        Screens.waitFor(() -> tvs.getAdapter().getItemCount() == 2); // not the speaker
        // Forcing a layout creates the view holders; findViewHolderForAdapterPosition gives null
        // for positions never laid out.
        Screens.layout(tvs, 1080, 2000);
        // Rows are expected in the order the devices were added, with the speaker skipped between
        // them.
        assertEquals("客厅电视\n", Screens.text(tvs.findViewHolderForAdapterPosition(0).itemView));
        assertEquals("卧室电视\n", Screens.text(tvs.findViewHolderForAdapterPosition(1).itemView));
        // The searching indicator must be hidden once devices are listed.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.rl_search_layout).getVisibility());

        // Position 1 is the bedroom TV, so a device other than the first is chosen.
        tvs.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The waits below re-read this same list object, so they pass only if the control point
        // keeps appending to it.
        List<ActionInvocation> received = upnp.getControlPoint().getReceived();
        Screens.waitFor(() -> received.size() == 1);
        assertTrue(!popup.isShowing());
        ActionInvocation cast = received.get(0);
        assertEquals("SetAVTransportURI", cast.getActionName());
        assertEquals("卧室电视", cast.getService().getDevice().getDisplayString());
        assertEquals("http://127.0.0.1/live/7001.m3u8", cast.getInput("CurrentURI"));
        // The metadata only has to contain a res element with that protocolInfo whose text is the
        // stream URL; the rest of the DIDL is not checked.
        assertTrue(cast.getInput("CurrentURIMetaData").contains("<res protocolInfo=\"http-get:*:*/*:*\"") && cast.getInput("CurrentURIMetaData").contains(">http://127.0.0.1/live/7001.m3u8</res>"));

        // The player's quit button ends the cast.
        player.findViewById(R.id.tv_quit).performClick();
        Screens.waitFor(() -> received.size() == 2);
        assertEquals("Stop", received.get(1).getActionName());
        // The Stop must go to the device chosen above, not to the first TV in the list.
        assertEquals("卧室电视", received.get(1).getService().getDevice().getDisplayString());
        assertEquals(0, tvs.getAdapter().getItemCount()); // stopping lets the TVs go
    }
}
