/*
 * Builds click listeners that open an androidx PopupMenu anchored on whatever view was clicked. A
 * new menu is built on each click: the optional callbacks fill it before it is shown and are told
 * after it is shown, and the most recent menu is kept in a field. Setters return this so setup can
 * be chained, and the listener and gravity fields are read only at click time, so they can change
 * after the click listener has been created.
 */
package ui.popup;

import popupres.PopupDefaults;
import popupres.PopupThemeRes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

public class PopupMenuHelper {
    private final Context context;
    private final View anchor;
    private final ViewGroup container;
    private PopupMenuCallbacks listener;

    /**
     * Stored by setGravity, which also sets menuGravity used to open the menu.
     */
    private int gravity = Gravity.TOP | Gravity.LEFT;
    private boolean dismissOnTouch;

    private PopupMenu popupMenu;


    private int alpha;
    private int textColor;
    private int popupTheme;
    private View[] anchorViews;
    private View[] arrowViews;
    private int menuGravity;
    private final int xOffset;
    private final int yOffset;

    public PopupMenuHelper(Context context, View anchor, ViewGroup container) {
        // Uses the default offsets from PopupDefaults.
        this(context, anchor, container, PopupDefaults.DEFAULT_X_OFFSET, PopupDefaults.DEFAULT_Y_OFFSET);
    }

    public PopupMenuHelper(Context context, View anchor, ViewGroup container, int xOffset, int yOffset) {
        this.context = context;
        this.anchor = anchor;
        this.container = container;

        this.textColor = -1;
        this.alpha = 255;
        // Gravity used when opening the menu unless setGravity replaces it.
        this.menuGravity = Gravity.BOTTOM | Gravity.LEFT;
        this.popupTheme = PopupThemeRes.DEFAULT_POPUP_THEME;
        this.anchorViews = null;
        this.arrowViews = null;
        this.dismissOnTouch = false;

        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public View.OnClickListener createClickListener() {
        return view -> {
            // Anchored on the clicked view, not the anchor field, so one listener can serve
            // several views.
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view, menuGravity);
            // onMenuPrepare runs before show, so items added there are in the menu when it opens.
            if (listener != null) {
                listener.onMenuPrepare(popupMenu);
            }
            popupMenu.show();
            if (listener != null) {
                listener.onMenuShown();
            }
            // Stored only after showing; each click replaces the previous menu here.
            this.popupMenu = popupMenu;
        };
    }

    public PopupMenuHelper setListener(PopupMenuCallbacks listener) {
        this.listener = listener;
        return this;
    }

    public PopupMenuHelper setGravity(int gravity) {
        this.gravity = gravity;
        this.menuGravity = gravity;
        return this;
    }


    public interface PopupMenuCallbacks {
        void onMenuPrepare(PopupMenu popupMenu);

        void onMenuShown();

        /**
         * Gives an empty onMenuShown, so subclasses need to implement only onMenuPrepare.
         */
        abstract class PopupMenuCallbacksAdapter implements PopupMenuCallbacks{
            @Override
            public void onMenuShown() {

            }
        }
    }
}
