package app.listener;

/** A tap on one of the odds tabs of OddsTitleView; index is the tab's position. */
public interface OnOddIndexClickListener {
    void onOddIndexClick(int index);
}
