/*
 * Bundles several sentence actions under one attribute, so a single undo or redo step runs every
 * child in the list's current order.
 */
package app.editor.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompositeAction extends BaseSentenceAction{
    /**
     * Holds the children in run order. Both redo and undo flip the list, so an undo that follows a
     * redo walks the children last to first.
     */
    List<BaseSentenceAction> actions ;
    public CompositeAction(String attribute) {
        this.attribute = attribute;
        actions = new ArrayList<>();
    }

    @Override
    public void redo() {
        for (BaseSentenceAction a:actions) {
            a.redo();
        }
        // the next pass runs the actions in the opposite order
        Collections.reverse(actions);
    }

    @Override
    public void undo() {
        for (BaseSentenceAction a:actions) {
            a.undo();
        }
        Collections.reverse(actions);
    }

    public void add(BaseSentenceAction action) {
        actions.add(action);
    }
}
