/*
 * Combined listener type whose only abstract methods are onStart and onStop, with a shared no-op
 * instance reached through EMPTY.getEmptyListener().
 */
package app.listener;

import core.BaseCallbacks;
import events.EventCallbacks;

public interface Listener extends BaseCallbacks, EventCallbacks, Callbacks, Hooks {
    void onStart();

    void onStop();

    /**
     * Singleton holding one shared emptyListener; that listener compiles with just onStart and
     * onStop, so every other inherited method must have a default.
     */
    final class Holder {
        // empty listener
        private final static Listener emptyListener = new Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        };
        // single instance
        static final Holder INSTANCE = new Holder();

        // private constructor/disable instance creation
        private Holder() {
        }

        // get the empty listener
        public final Listener getEmptyListener() {
            return emptyListener;
        }
    }

    Holder EMPTY = Holder.INSTANCE;
}
