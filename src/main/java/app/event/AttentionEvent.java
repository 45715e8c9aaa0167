package app.event;

/**
 * A match's follow state changed: id of the match, ballType 1 football / 2 basketball,
 * isAttention 1 followed / 0 not; from names the page that changed it, which is not told again.
 */
public final class AttentionEvent {
    public final long id;
    public final int ballType;
    public final int isAttention;
    public final String from;

    public AttentionEvent(long id, int ballType, int isAttention, String from) {
        this.id = id;
        this.ballType = ballType;
        this.isAttention = isAttention;
        this.from = from;
    }

    public AttentionEvent(long id, int ballType, int isAttention) {
        this(id, ballType, isAttention, "");
    }
}
