/*
 * Describes one media item by type, contentType, path, mid and uid, plus source and target
 * strings. The first four are public mutable fields that can be reassigned after construction,
 * whereas uid, source and target are final.
 */
package app.event;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class MediaEvent {
    public String type;
    public String contentType;
    public String path;
    public String mid;
    public final String uid;
    public final String source;
    public final String target;

    public final String getType() {
        return this.type;
    }

    public final String getContentType() {
        return this.contentType;
    }

    public final String getPath() {
        return this.path;
    }
    
    public final String getMid() {
        return this.mid;
    }

    public final String getUid() {
        return this.uid;
    }
    
    public final String getSource() {
        return this.source;
    }

    public final String getTarget() {
        return this.target;
    }
    
    /**
     * source and target are not passed to Intrinsics.checkNotNullParameter and are stored as given, so they may be
     * null.
     */
    public MediaEvent(String type, String contentType, String path, String mid, String uid, String source, String target) {
        // These five checks run before any field is assigned. A null among type, contentType,
        // path, mid or uid therefore throws, and the caller never receives an instance.
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(mid, "mid");
        Intrinsics.checkNotNullParameter(uid, "uid");
        this.type = type;
        this.contentType = contentType;
        this.path = path;
        this.mid = mid;
        this.uid = uid;
        this.source = source;
        this.target = target;
    }

}
