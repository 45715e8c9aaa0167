/*
 * Identifies a tournament action by tournamentId, memberId, type and roomId, which are exposed
 * only through getters.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

/**
 * All four string fields go through Intrinsics.checkNotNullParameter and are final; there are no setters.
 */
@kotlin.Metadata
public final class TournamentEvent {
    public final String tournamentId;
    public final String memberId;
    public final String type;
    public final String roomId;

    public final String getMemberId() {
        return this.memberId;
    }
    
    public final String getRoomId() {
        return this.roomId;
    }

    public final String getTournamentId() {
        return tournamentId;
    }

    public final String getType() {
        return type;
    }

    public TournamentEvent(String tournamentId, String memberId, String type, int code, String roomId) {
        // The four checks run in parameter order before any assignment. The first null among
        // tournamentId, memberId, type and roomId is the one reported, and no instance reaches the
        // caller.
        Intrinsics.checkNotNullParameter(tournamentId, "tournamentId");
        Intrinsics.checkNotNullParameter(memberId, "memberId");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        this.tournamentId = tournamentId;
        this.memberId = memberId;
        this.type = type;
        this.roomId = roomId;
    }

}
