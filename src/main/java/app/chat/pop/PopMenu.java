/*
 * Builds a popup menu of PopItems and places it next to an anchor view. Callers chain setList and
 * setListener, then call show. show builds a PopContentView, sizes a PopupWindow from the item
 * count, and opens it below the anchor, or above it when the anchor is near the screen bottom.
 * dismiss closes the window from the latest show. setList must run before show, or show throws the
 * uninitialized-property exception.
 */
package app.chat.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixnelin.moment.widget.chatPop.PopContentView;

import app.util2.Utils;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PopMenu {
    public final Context context;
    /**
     * Null until setList; show throws while it is still null.
     */
    public List<PopItem> list;
    public PopItemListener listener;
    /**
     * Null until the first show; each show replaces it with a new window.
     */
    public PopupWindow popupWindow;

    public PopMenu(Context context2) {
        Intrinsics.checkNotNullParameter(context2, "context");
        this.context = context2;
    }

    public final PopMenu setList(List<PopItem> list2) {
        Intrinsics.checkNotNullParameter(list2, "list");
        this.list = list2;
        return this;
    }

    /**
     * Default-argument bridge: when bit 2 of the mask is set, z becomes false; i is passed through
     * unchanged.
     */
    public static void show$default(PopMenu popMenu, View view, boolean z, int i, int i2, Object obj) {
        if ((i2 & 2) != 0) {
            z = false;
        }
        popMenu.show(view, z, i);
    }

    public final PopMenu setListener(PopItemListener popItemListener) {
        Intrinsics.checkNotNullParameter(popItemListener, "listener");
        this.listener = popItemListener;
        return this;
    }

    /**
     * Does nothing before the first show.
     */
    public final void dismiss() {
        PopupWindow popupWindow2 = this.popupWindow;
        if (popupWindow2 != null) {
            popupWindow2.dismiss();
        }
    }

    public final void show(View view, boolean z, int i) {
        Intrinsics.checkNotNullParameter(view, "view");
        int i2 = i;
        PopContentView contentView = new PopContentView(this.context);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) Utils.Companion.dpToPx(this.context, 98.0f)));
        List<PopItem> list2 = this.list;
        if (list2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_list");
            throw null;
        }
        contentView.populate(list2);
        // Selections go to the listener; the extra callback lets the content view close this menu.
        contentView.setListeners(this.listener, new DismissListener() {
            @Override
            public void onDismiss() {
                PopMenu.this.dismiss();
            }
        });
        List<PopItem> list3 = this.list;
        if (list3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_list");
            throw null;
        }
        // Width is four 50dp columns for 7 or more items, otherwise three; e.g. 7 items give 200dp
        // and 5 items give 150dp.
        float dpToPx = (list3.size() >= 7 ? 4 : 3) * Utils.Companion.dpToPx(this.context, 50.0f);
        List<PopItem> list4 = this.list;
        if (list4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_list");
            throw null;
        }
        // Height is one 45dp row for fewer than 3 items, otherwise two, plus 8dp; e.g. 2 items
        // give 53dp and 6 items give 98dp.
        int dpToPx2 = (int) ((list4.size() < 3 ? 1 : 2) * Utils.Companion.dpToPx(this.context, 45.0f) + Utils.Companion.dpToPx(this.context, 8.0f));
        this.popupWindow = new PopupWindow((View) contentView, (int) dpToPx, dpToPx2, true);
        int[] iArr = new int[2];
        // iArr gets the anchor's screen position: iArr[0] is x, iArr[1] is y.
        view.getLocationOnScreen(iArr);
        int height;
        // The popup goes below only if the anchor's bottom edge is above the screen height minus
        // 50dp minus the status bar height.
        if ((iArr[1] + view.getHeight()) < (Utils.Companion.getScreenHeight(this.context) - Utils.Companion.dpToPx(this.context, 50.0f)) - Utils.Companion.getStatusBarHeight(this.context)) {
            height = iArr[1] + view.getHeight();
        } else {
            // Not enough room below the anchor: open the popup above it
            contentView.setIconVisible(false);
            // The popup's top is the anchor top minus the popup height, raised a further 18dp when
            // z is true.
            height = iArr[1] - dpToPx2 - (z ? (int) Utils.Companion.dpToPx(this.context, 18.0f) : 0);
        }
        // i == 1 aligns the popup to the right side of the screen, otherwise to the left
        if (!(i2 == 1)) {
            // dpToPx2 now holds the x offset. Left case: 55dp from the left edge, plus half the
            // excess when the anchor is wider than the popup; e.g. anchor 300px, popup 200px gives
            // 55dp + 50px, centring the popup over the anchor.
            dpToPx2 = view.getWidth() > dpToPx ? (int) Utils.Companion.dpToPx(this.context, 55.0f) + ((view.getWidth() - ((int) dpToPx)) / 2) : (int) Utils.Companion.dpToPx(this.context, 55.0f);
        } else if (view.getWidth() > dpToPx) {
            // Right case: the popup's right edge sits 55dp from the screen's right edge; the next
            // line shifts it left by half the excess width.
            dpToPx2 = (Utils.Companion.getScreenWidth(this.context) - ((int) Utils.Companion.dpToPx(this.context, 55.0f))) - ((int) dpToPx);
            dpToPx2 -= (view.getWidth() - ((int) dpToPx)) / 2;
        } else {
            dpToPx2 = (Utils.Companion.getScreenWidth(this.context) - ((int) Utils.Companion.dpToPx(this.context, 55.0f))) - ((int) dpToPx);
        }
        // The icon offset is half the anchor width when the anchor is narrower than the popup,
        // otherwise half the popup width.
        if (view.getWidth() < dpToPx) {
            contentView.setIconMargin(i2, view.getWidth() / 2);
        } else {
            contentView.setIconMargin(i2, (int) (dpToPx / ((float) 2)));
        }
        PopupWindow popupWindow2 = this.popupWindow;
        if (popupWindow2 != null) {
            // Gravity 0 makes x and y offsets from the screen's top-left corner.
            popupWindow2.showAtLocation(view, 0, dpToPx2, height);
        }
    }
}
