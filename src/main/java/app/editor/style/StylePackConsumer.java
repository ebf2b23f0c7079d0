/*
 * Declares one callback for code that takes and applies a StylePack.
 */
package app.editor.style;

import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

public interface StylePackConsumer {
    public void applyStylePack(StylePack stylePack);
}
