package app.analyst;

/**
 * Page states: refreshing, progress at an index, or nothing to show. Its hosts also host ChatFrag,
 * which reaches them as a LiveOperatorListener.
 */
public abstract interface PageStateCallback extends com.ixnelin.moment.module.live.LiveOperatorListener {

    public abstract void onRefresh();

    public abstract void onProgress(int index);

    public abstract void onEmpty();
}
