package ui.access;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A {@link ClickableSpan} that performs an accessibility action when clicked.
 */
public final class AccessibleClickableSpan extends ClickableSpan {

    private final int spanId;

    private final ActionTarget listener;

    private final int action;

    /**
     * Constructs a new span with the specified click action.
     *
     * @param spanId   the span identifier
     * @param listener the target that performs the action
     * @param action   the id of the action to perform
     */
    public AccessibleClickableSpan(
            int spanId, ActionTarget listener, int action) {
        this.spanId = spanId;
        this.listener = listener;
        this.action = action;
    }

    @Override
    public void onClick(View unused) {
        Bundle args = new Bundle();
        args.putInt(
                "ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        listener.performAction(action, args);
    }

}
