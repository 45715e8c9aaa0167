/*
 * Keeps one OkHttp WebSocket per listener open and reopens it when it drops. The constructor opens
 * the socket at once; onOpen sends the subclass's init message and every text frame is passed to
 * handleMessage. On failure a retry is posted to the main thread after 2 seconds, for at most 100
 * failures. sendHeartbeat answers the server and forces a fresh connection when the send fails.
 * The active flag is shared by every path and stops retries once reConnect(false, ...) is called.
 */
package app.live.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.net.UrlConfig;
import app.util2.Utils;

import com.ixnelin.moment.net.OkClientHelper;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;

/**
 * 直播数据 WebSocket 连接基类：统一重连、心跳处理。
 * 子类实现 [buildInitMessage] 与 [handleMessage] 处理。
 */
public abstract class BaseSocketListener extends WebSocketListener {
    public final Context appContext;
    public WebSocket socket;
    public final Handler mainHandler;
    /**
     * Cleared only by reConnect(false, ...). The retry, heartbeat and reconnect paths all check it
     * first.
     */
    public boolean active = true;
    /**
     * Counts failure-driven retries. A failed heartbeat resets it to zero, and so does reConnect
     * with isReset true.
     */
    public int retryCount;

    public BaseSocketListener(Context context) {
        super();
        this.appContext = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        openSocket();
    }

    public abstract String buildInitMessage() throws JSONException;

    public abstract void handleMessage(String msg);

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        try {
            webSocket.send(buildInitMessage());
        } catch (JSONException e) {
            // Checked JSON errors from the subclass are thrown unwrapped out of the OkHttp
            // callback.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        handleMessage(text);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (!active) {
            return;
        }
        // Failures from a socket that has already been replaced are ignored.
        synchronized (this) {
            // A socket that reConnect has closed and replaced can still report a failure here.
            // This check keeps it from scheduling an extra retry.
            if (socket != null && webSocket != socket) {
                return;
            }
        }
        if (!Utils.Companion.isNetworkAvailable(appContext)) {
            return;
        }
        retryCount++;
        // Example: the 101st failure since the last reset posts no retry. After that, only
        // sendHeartbeat or an outside reConnect call opens a new socket.
        if (retryCount > 100) {
            return;
        }
        // reconnectIfActive checks active again, because reConnect(false, ...) may have run during
        // the 2-second delay.
        mainHandler.postDelayed(() -> reconnectIfActive(BaseSocketListener.this), 2000L);
    }

    public final void sendHeartbeat() {
        if (!active) {
            return;
        }
        WebSocket current = socket;
        // A send that returns false, or a missing socket, is treated as a dead link.
        boolean sent = current != null && current.send("{\"init\":\"pong\"}");
        if (!sent) {
            retryCount = 0;
            reConnect(true, false);
        }
    }

    public final void openSocket() {
        Request request = new Request.Builder()
                .addHeader("origin", "wss://ws.app.example")
                .url(UrlConfig.wsBackupUrl)
                .build();
        socket = OkClientHelper.Companion.getClient().newWebSocket(request, this);
    }

    /**
     * Synchronized with the check in onFailure, so the socket field is swapped as one step.
     */
    public final synchronized void reConnect(boolean enable, boolean isReset) {
        this.active = enable;
        if (isReset) {
            this.retryCount = 0;
        }
        WebSocket current = socket;
        if (current != null) {
            // Close code 1000 is followed by cancel, so the old connection is dropped at once.
            // Nulling the field stops sendHeartbeat from reusing it.
            current.close(1000, "");
            current.cancel();
            socket = null;
        }
        if (enable) {
            openSocket();
        }
    }

    private static void reconnectIfActive(BaseSocketListener self) {
        if (self.active) {
            self.reConnect(true, false);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
