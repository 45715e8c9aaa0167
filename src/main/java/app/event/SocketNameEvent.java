/*
 * Holds one socket string, rejected at construction if null, and returns it from getSocket.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class SocketNameEvent {
    public final String socket;

    public final String getSocket() {
        return this.socket;
    }

    public SocketNameEvent(String socket) {
        Intrinsics.checkNotNullParameter(socket, "socket");
        this.socket = socket;
    }

}
