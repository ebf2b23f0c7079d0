package popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: keeps the inflated content view, shows the popup centred on the screen
 * or just above an anchor view, and dismisses it on a touch outside.
 */
public class PopupWindowBase extends PopupWindow implements PopupWindow.OnDismissListener {

    protected Context context;

    /** The content view set with setContentView. */
    protected View rootView;

    public PopupWindowBase(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setContentView(View view) {
        rootView = view;
        super.setContentView(view);
    }

    /**
     * Prepares the window before it is shown: wrapping size, transparent background, and touches
     * outside close it.
     */
    protected void preShow() {
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        if (rootView != null) {
            super.setContentView(rootView);
        }
    }

    /**
     * Shows the popup centred on the screen, or horizontally centred with its bottom 4 px above the
     * anchor's top.
     */
    public void show(View anchor, boolean isCentered) {
        int x = 0;
        int y = 0;
        int gravity = Gravity.NO_GRAVITY;

        if (isCentered) {
            gravity = Gravity.CENTER;
        } else {
            rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int popupWidth = rootView.getMeasuredWidth();
            int popupHeight = rootView.getMeasuredHeight();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1],
                    location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
            x = (screenWidth / 2) - (popupWidth / 2);
            y = anchorRect.top - popupHeight - 4;
        }

        setOnDismissListener(this);
        preShow();
        showAtLocation(anchor, gravity, x, y);
    }

    @Override
    public void onDismiss() {
    }
}
