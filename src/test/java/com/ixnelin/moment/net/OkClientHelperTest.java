/*
 * Tests OkClientHelper's post and get against the stub server. The first test logs in with a form
 * post, stores the returned session, and makes a get that needs it. The second test checks that
 * MainPresenter's config load ends up in prefs. The third test makes a request to a refused port
 * and a request for a non-JSON body, and checks that each reaches its error branch. Got records
 * which callback was called, and every test waits because the results arrive asynchronously.
 */
package com.ixnelin.moment.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnelin.moment.Screens;
import com.ixnelin.moment.StubServer;
import com.ixnelin.moment.TestApp;
import com.ixnelin.moment.core.App;
import com.ixnelin.moment.entity.user.ExtUserBean;
import com.ixnelin.moment.entity.user.FriendsRequestData;
import com.ixnelin.moment.entity.user.UserInfoData;
import com.ixnelin.moment.module.MainPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

import app.net.ResultCallback;
import app.util2.PrefsUtils;
import okhttp3.FormBody;

/**
 * OkClientHelper against stubs/server: requests carry their parameters and the session, and the
 * parsed bean or the error reaches the branch that each caller's callback form reads it in.
 */
@RunWith(RobolectricTestRunner.class)
public class OkClientHelperTest {
    /**
     * The application returned by TestApp.start, used as the context for every request and pref.
     */
    private App app;

    @Before
    public void startApp() {
        app = TestApp.start();
    }

    /** A callback in the common form: the bean in onFailure, a transport error in onSuccess. */
    private static final class Got implements ResultCallback {
        /**
         * bean is set from onFailure and error from onSuccess; the tests wait until one of them is
         * non-null.
         */
        Object bean, error;

        @Override
        public void onSuccess(Object response) {
            error = response;
        }

        @Override
        public void onFailure(Object t) {
            bean = t;
        }
    }

    @Test
    public void postAndGetReachTheServerAndTheBeanReachesOnFailure() {
        Got login = new Got();
        OkClientHelper.post(app, "login", new FormBody.Builder().add("username", "13800000002")
                .add("password", "123456").add("device_id", "test-device-7").build(), UserInfoData.class, login);
        Screens.waitFor(() -> login.bean != null || login.error != null);
        // No error means the parsed UserInfoData arrived in onFailure, which is where Got records
        // the bean.
        assertNull(login.error);
        UserInfoData user = (UserInfoData) login.bean;
        assertEquals(200, user.getCode());
        assertEquals("10002", user.getData().getUid());
        // The stub server's dump containing the device id shows that the form body reached the
        // server.
        assertTrue(StubServer.dump().contains("test-device-7"));

        // The session as login keeps it; search_friend answers only a known token.
        App.uid = user.getData().getUid();
        // Stores the uid and token the same way login keeps them, so the get below is sent with a
        // token the server knows.
        PrefsUtils.putString(app, "token", user.getData().getToken());
        Got search = new Got();
        OkClientHelper.get(app, "search_friend?keyword=Alice", FriendsRequestData.class, search);
        Screens.waitFor(() -> search.bean != null || search.error != null);
        assertNull(search.error);
        FriendsRequestData found = (FriendsRequestData) search.bean;
        assertEquals(200, found.getCode());
        assertEquals(1, found.getData().size());
        ExtUserBean alice = found.getData().get(0);
        assertEquals("10001", alice.getUid());
    }

    @Test
    public void mainPresenterReadsTheConfigInOnSuccess() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // The update listener is left empty; the result is read from the prefs, where the config's
        // values end up.
        new MainPresenter(activity, updateData -> { }).loadConfig();
        // seed.json's config: forward_chat_count 9
        Screens.waitFor(() -> PrefsUtils.getInt2(app, "forward_chat_count", 0) == 9);
    }

    @Test
    public void refusedConnectionAndNonJsonBodyReachTheOtherBranch() throws IOException {
        int closed;
        // Binding port 0 gets a free port, and closing it right away leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Got refused = new Got();
        // Passed as a full URL, unlike the relative paths used elsewhere, so the request goes to
        // the closed port.
        OkClientHelper.get(app, "http://127.0.0.1:" + closed + "/config", UserInfoData.class, refused);
        Screens.waitFor(() -> refused.bean != null || refused.error != null);
        assertNull(refused.bean);
        assertTrue(refused.error instanceof IOException);

        // Puts an HTML body on the stub server that cannot parse as the JSON of UserInfoData.
        StubServer.call("PUT", "moment/page.html", "<html>not json</html>");
        Object[] got = new Object[2];
        // In the OkResponse form success takes the bean and onFailure the error, so the parse
        // failure must reach onFailure as an Exception.
        OkClientHelper.get(app, "files/page.html", UserInfoData.class, new OkResponse() {
            @Override
            public void success(Object object) {
                got[0] = object;
            }

            @Override
            public void onFailure(Object object) {
                got[1] = object;
            }
        });
        Screens.waitFor(() -> got[0] != null || got[1] != null);
        assertNull(got[0]);
        assertTrue(got[1] instanceof Exception);
    }
}
