package app.analyst;

/**
 * Page states: refreshing, progress at an index, or nothing to show.
 */
public abstract interface PageStateCallback {

    public abstract void onRefresh();

    public abstract void onProgress(int index);

    public abstract void onEmpty();
}
