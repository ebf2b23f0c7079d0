/*
 * Three optional callbacks with empty defaults, so implementers override only what they need.
 */
package app.listener;

public interface Hooks {
    default void onUpdate() {
    }


    default void onRefresh() {
    }


    default void onResume() {
    }
}
