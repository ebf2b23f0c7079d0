/*
 * Callback that reports a loaded batch as a success flag, a raw item list and a finished flag.
 */
package app.permission;

import java.util.List;

public interface BatchListener {
    void onBatchLoaded(boolean success, List items, boolean finished);
}
