/*
 * Base for an undoable edit to one entry of the display model: it keeps the edited attribute name,
 * the entry's index and the editor mode, and resolves that index against either the sentences list
 * or the objects list of the DisplayModel singleton, while subclasses supply undo and redo.
 */
package app.editor.actions;

import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import java.util.List;

public abstract class BaseSentenceAction{
    public String attribute;
    public int sentenceIndex;
    DisplayModel.EditorMode editorMode;

    public String getAttribute(){ return this.attribute != null ? this.attribute : ""; }

    public abstract void undo();
    public abstract void redo();


    public @Override
    String toString(){
        return this.attribute + " i:" + this.sentenceIndex;
    }

    public DisplayObject getObject()
    {
        // Sentences mode reads the sentences list; any other mode, including a null editorMode,
        // reads the objects list.
        return editorMode == DisplayModel.EditorMode.Sentences?DisplayModel.getInstance().sentences.get(this.sentenceIndex):DisplayModel.getInstance().objects.get(this.sentenceIndex);
    }

    public DisplaySentence getSentence(){
        return (DisplaySentence)(this.editorMode == DisplayModel.EditorMode.Sentences?DisplayModel.getInstance().sentences.get(this.sentenceIndex):DisplayModel.getInstance().objects.get(this.sentenceIndex));
    }

    public List<DisplayObject> getSentences(){
        return (List<DisplayObject>)(List)((this.editorMode == DisplayModel.EditorMode.Sentences?DisplayModel.getInstance().sentences:DisplayModel.getInstance().objects));
    }
}
