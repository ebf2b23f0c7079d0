/*
 * Static pass-throughs to AccessibilityRecord setters, each forwarding its arguments unchanged;
 * the class is abstract, so it cannot be instantiated directly.
 */
package ui.access;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

/**
 * Helper for accessing {@link AccessibilityRecord}.
 */
public abstract class AccessibilityRecordCompat {

    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        record.setMaxScrollX(maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        record.setMaxScrollY(maxScrollY);
    }

    public static void setSource(AccessibilityRecord record, View root, int virtualDescendantId) {
        // Reports the virtual child virtualDescendantId of root as the event source, rather than
        // root itself.
        record.setSource(root, virtualDescendantId);
    }

}
