/*
 * Records one display object at a fixed index of the DisplayModel objects list as Gson JSON before
 * and after an edit, so undo and redo can insert, remove or replace it. Construct the action
 * before the change, then call captureNewJson after an edit or clearNewJson after a deletion. An
 * empty oldJson marks an insertion, an empty newJson marks a removal, and two non-empty strings
 * mark a replacement. Undo and redo rebuild objects through UndoManager.deserialize and validate
 * them before refreshing the view.
 */
package app.editor.actions;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;

public class DisplayObjectAction extends BaseSentenceAction{

    String newJson;
    String oldJson;

    /**
     * If reading the object fails, for example because the index is one past the end for an object
     * about to be inserted, the error is logged and oldJson becomes empty, which turns this into
     * an insertion action.
     */
    public DisplayObjectAction(int index,String attribute)
    {
        this.attribute=attribute;
        editorMode = DisplayModel.getInstance().editorMode;
        sentenceIndex = index;
        try
        {
            oldJson = UndoManager.getInstance().toJson(DisplayModel.getInstance().objects.get(sentenceIndex));
        }
        catch (Exception ex)
        {
            AnalyticsModel.getInstance().logError("DisplayObjectStackAction",ex);
            oldJson="";
        }
    }

    @Override
    public void redo(){
        try
        {
            // With oldJson empty, redo reinserts the new object at sentenceIndex. With newJson
            // empty, it removes the object there. Otherwise it overwrites the object in place.
            if (oldJson.equals(""))
            {
                DisplayObject model = (DisplayObject) UndoManager.getInstance().deserialize(newJson, DisplayObject.class);
                DisplayModel.getInstance().objects.add(sentenceIndex,model);
                DisplayModel.getInstance().objects.get(sentenceIndex).validate();
            }
            else
                if (newJson.equals(""))
                {
                    DisplayModel.getInstance().objects.remove(sentenceIndex);
                }
                else
                {
                    DisplayObject model = (DisplayObject) UndoManager.getInstance().deserialize(newJson, DisplayObject.class);
                    DisplayModel.getInstance().objects.set(sentenceIndex,model);
                    DisplayModel.getInstance().objects.get(sentenceIndex).validate();
                }
            DisplayModel.getInstance().callback.seekToTime(-1);
        }
        catch (Exception e){ }
    }

    @Override
    public void undo() {
        try {
            if (oldJson.equals("")) {

                // Undoing an insertion removes the object at that index, but only when the index
                // is within the size of the objects list.
                if (sentenceIndex < DisplayModel.getInstance().objects.size())// skip if the index is out of range
                    DisplayModel.getInstance().objects.remove(sentenceIndex);
            } else {
                DisplayObject model = (DisplayObject) UndoManager.getInstance().deserialize(oldJson, DisplayObject.class);
                // An empty newJson means redo deleted the object, so undo reinserts the old copy
                // instead of overwriting the neighbour that now sits at that index.
                if (newJson.equals(""))
                    DisplayModel.getInstance().objects.add(sentenceIndex, model);
                else
                    DisplayModel.getInstance().objects.set(sentenceIndex, model);
                DisplayModel.getInstance().objects.get(sentenceIndex).validate();
            }

            if (attribute == "timing" && DisplayModel.getInstance().selectedMode==DisplayModel.SelectedSentnceMode.Timing)
            {
                DisplayModel.getInstance().reselectIfAffected(getSentence(),sentenceIndex);
            }

            else {
                DisplayModel.getInstance().callback.seekToTime(-1);
            }
        }catch (Exception e){
            AnalyticsModel.getInstance().logErrorAndEvent("DisplayObjectStackAction undo ",e);
            AnalyticsModel.getInstance().logMessage("DisplayObjectStackAction undo error pre" +oldJson+" i:" +sentenceIndex+" post:"+newJson);
        }


    }

    public void clearNewJson (){
        newJson="";
    }

    /**
     * Reads the object at sentenceIndex, so the object must still exist at that index when this is
     * called.
     */
    public void captureNewJson(){
        newJson = UndoManager.getInstance().toJson(DisplayModel.getInstance().objects.get(sentenceIndex));
    }

}
