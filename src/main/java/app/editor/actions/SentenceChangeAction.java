/*
 * Records one change to an entry of the sentences or objects list as two JSON snapshots taken
 * through UndoManager, one before and one after, and replays them on undo and redo. The
 * constructor takes the before snapshot, so it must run before the list is changed;
 * captureRedoSnapshot then takes the after snapshot, while the two clear methods mark the change
 * as a removal or an addition. Undo and redo pick insert, remove or replace from which snapshot is
 * empty.
 */
package app.editor.actions;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

public class SentenceChangeAction extends BaseSentenceAction {

    String undoSnapshot;
    DisplayObject undoObject;

    String redoSnapshot;
    DisplayObject redoObject;

    public SentenceChangeAction(int i, String attribute) {
        super();
        this.attribute = attribute;
        // The mode is fixed here so later undo and redo act on the same list even if
        // DisplayModel.editorMode changes afterwards.
        this.editorMode = DisplayModel.getInstance().editorMode;
        this.sentenceIndex = i;
        AnalyticsModel.getInstance().logMessage("SentenceChangedStackAction " + attribute + " " + i);

        try{
            // If i is past the end, as with 3 items and i = 3 just before an append, get throws
            // and the empty snapshot marks the change as an addition.
            this.undoSnapshot = UndoManager.getInstance().toJson(this.getSentences().get(i));
        }
        catch (Exception e) {
            this.undoSnapshot = "";
        }
    }

    public void clearRedoSnapshot()
    {
        // An empty after snapshot makes undo insert the old item back and redo remove it again.
        this.redoSnapshot = "";
    }

    public void clearUndoSnapshot()
    {
        // An empty before snapshot makes undo remove the item and redo insert it from the after
        // snapshot.
        this.undoSnapshot = "";
    }

    public void captureRedoSnapshot()
    {
        try {
            this.redoSnapshot = UndoManager.getInstance().toJson(this.getSentences().get(this.sentenceIndex));
        }
        catch (Exception e){
            // On failure the before snapshot is reused, so redo writes back the earlier state.
            this.redoSnapshot = this.undoSnapshot;
        }
    }

    @Override
    public void redo()
    {
        try {
            // an empty undo snapshot means the item was added, an empty redo snapshot means it was removed
            if (this.undoSnapshot.equals("")) {
                redoObject = (DisplayObject) UndoManager.getInstance().deserialize(this.redoSnapshot, DisplayObject.class);
                this.getSentences().add(this.sentenceIndex, redoObject);
                ((DisplayObject) this.getSentences().get(this.sentenceIndex)).validate();

            } else if (this.redoSnapshot.equals("")) {
                // This removes the item from the list for the recorded editor mode.
                this.getSentences().remove(this.sentenceIndex);
            } else {
                redoObject = (DisplayObject) UndoManager.getInstance().deserialize(this.redoSnapshot, DisplayObject.class);
                this.getSentences().set(this.sentenceIndex, redoObject);
                ((DisplayObject) this.getSentences().get(this.sentenceIndex)).validate();
            }
            DisplayModel.getInstance().callback.seekToTime(-1);
        }
        catch (Exception e){
            AnalyticsModel.getInstance().logErrorAndEvent("SentenceChangedStackAction redo ", e);
            AnalyticsModel.getInstance().logMessage("SentenceChangedStackAction redo error pre" + this.undoSnapshot + " i:" + this.sentenceIndex + " post:" + this.redoSnapshot);
        }
    }

    @Override
    public void undo()
    {
        try {
            if (this.undoSnapshot.equals("")) {
                // Skips the removal when the index is already past the end of the list.
                if (this.sentenceIndex < this.getSentences().size()) {
                    this.getSentences().remove(this.sentenceIndex);
                }
            }
            else {
                undoObject = (DisplayObject) UndoManager.getInstance().deserialize(this.undoSnapshot, DisplayObject.class);

                // Only sentences get their paint rebuilt from the style pack after deserializing.
                if (undoObject != null && undoObject instanceof DisplaySentence)
                    ((DisplaySentence)undoObject).setupPaintFromStylePack();

                if (this.redoSnapshot.equals("")) {
                    this.getSentences().add(this.sentenceIndex, undoObject);
                }
                else {
                    this.getSentences().set(this.sentenceIndex, undoObject);
                }

                ((DisplayObject) this.getSentences().get(this.sentenceIndex)).validate();


            }

            // Any attribute containing timing in any letter case reselects the entry while a
            // timing mode is selected; every other case passes -1 to the callback's seekToTime.
            if (this.attribute.toLowerCase().indexOf("timing") > -1 && (DisplayModel.getInstance().selectedMode == DisplayModel.SelectedSentnceMode.Timing ||
                    DisplayModel.getInstance().selectedMode == DisplayModel.SelectedSentnceMode.ImageTiming))
            {
                DisplayModel.getInstance().reselectIfAffected(this.getObject(), this.sentenceIndex);
            }
            else
                DisplayModel.getInstance().callback.seekToTime(-1);
        }
        catch (Exception e){
            AnalyticsModel.getInstance().logErrorAndEvent("SentenceChangedStackAction undo ", e);
            AnalyticsModel.getInstance().logMessage("SentenceChangedStackAction undo error pre" + this.undoSnapshot + " i:" + this.sentenceIndex + " post:" + this.redoSnapshot);
        }
    }
}
