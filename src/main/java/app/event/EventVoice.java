/*
 * A value type made of event, type, uid and a nullable groupId, whose equality, hash and string
 * form are all built from those four fields.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

/**
 * groupId is not final and, unlike the other three fields, is never passed to Intrinsics.checkNotNullParameter.
 */
@kotlin.Metadata
public final class EventVoice {

    public final String event;
    public final String type;
    public final String uid;
    public String groupId;

    public final String getEvent() {
        return this.event;
    }

    public final String getGroupId() {
        return this.groupId;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUid() {
        return this.uid;
    }

    public EventVoice(String event, String type, String uid, String groupId) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(uid, "uid");
        this.event = event;
        this.type = type;
        this.uid = uid;
        this.groupId = groupId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventVoice)) {
            return false;
        }
        EventVoice eventVoice = (EventVoice) obj;
        // Intrinsics.areEqual accepts null on either side, so two instances whose groupId is null
        // compare equal when the other three strings match.
        return Intrinsics.areEqual(this.event, eventVoice.event) && Intrinsics.areEqual(this.type, eventVoice.type) && Intrinsics.areEqual(this.uid, eventVoice.uid) && Intrinsics.areEqual(this.groupId, eventVoice.groupId);
    }

    @Override
    public int hashCode() {
        // Folds the four fields in declaration order with a multiplier of 31, and a null groupId
        // adds 0 instead of throwing. With event, type and uid hashes a, b and c and a null
        // groupId, the result is ((a*31+b)*31+c)*31. Int overflow wraps around silently.
        int hashCode = (((((this.event.hashCode() * 31) + this.type.hashCode()) * 31) + this.uid.hashCode()) * 31) + (this.groupId == null ? 0 : this.groupId.hashCode());
        return hashCode;
    }

    @Override
    public String toString() {
        // A missing groupId prints as null, e.g. EventVoice(event=e, type=t, uid=u, groupId=null).
        return "EventVoice(event=" + this.event + ", type=" + this.type + ", uid=" + this.uid + ", groupId=" + this.groupId + ")";
    }
}
