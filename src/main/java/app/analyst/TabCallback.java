package app.analyst;

/**
 * Reports tab selection by index and a title annotated non-null.
 */
public abstract interface TabCallback {

    public abstract void onTabSelected(int index);

    public abstract void onTitleChanged(@org.jetbrains.annotations.NotNull
    java.lang.String title);
}
