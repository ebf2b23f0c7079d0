/*
 * Records a custom text location rectangle before and after an edit, writes it back on undo or
 * redo, and then asks the view to refresh its text. Attribute "c_unique" targets the selected
 * object's own location, falling back to the shared BasicTextLocationHelper location when that
 * read fails. Attribute "c_all" targets the shared location with sentenceIndex -1. Construct the
 * action before the change and call captureNewLocation after it; any other attribute captures
 * nothing and only refreshes.
 */
package app.editor.actions;

import android.graphics.Rect;

import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;

public class TextLocationAction extends BaseSentenceAction{
    Rect newLocation;
    Rect oldLocation;

    public TextLocationAction(String attribute) {

        editorMode = DisplayModel.getInstance().editorMode;
        this.attribute = attribute;
        switch (attribute)
        {
            case "c_unique":
                // sentenceIndex is assigned before the lookup, so it keeps the selected index even
                // when reading that object's location throws and the shared location is captured
                // instead.
                try
                {
                    sentenceIndex =  DisplayModel.getInstance().selectedIndex;
                    oldLocation = DisplayModel.getInstance().getSelectedObject().customTextLocation.getLocation();
                }catch (Exception e){
                    oldLocation = BasicTextLocationHelper.getInstance().customTextLocation.getLocation();
                }
                break;
            case "c_all":
                oldLocation = BasicTextLocationHelper.getInstance().customTextLocation.getLocation();
                sentenceIndex = -1;
                break;
        }
    }

    @Override
    public void redo() {
        switch (attribute)
        {
            case "c_unique":

                // A non-null oldLocation means the per-object read succeeded at construction, so
                // the rectangle is written into the object and the object is validated; otherwise
                // the shared location is updated.
                if (oldLocation!=null)
                {
                    getObject().customTextLocation.setLocation(newLocation);
                    getObject().validate();
                }
                else {
                    BasicTextLocationHelper.getInstance().setCustomTextLocation(newLocation);
                }

                break;
            case "c_all":
                BasicTextLocationHelper.getInstance().setCustomTextLocation(newLocation);
                break;
        }

        DisplayModel.getInstance().callback.onTextRefresh();
    }

    @Override
    public void undo() {
        switch (attribute)
        {
            case "c_unique":
                if (oldLocation!=null)
                {
                    getObject().customTextLocation.setLocation(oldLocation);
                    getObject().validate();
                }else {
                    BasicTextLocationHelper.getInstance().setCustomTextLocation(oldLocation);
                }

                break;
            case "c_all":
                BasicTextLocationHelper.getInstance().setCustomTextLocation(oldLocation);
                break;
        }
        DisplayModel.getInstance().callback.onTextRefresh();
    }

    public void captureNewLocation()
    {
        switch (attribute)
        {
            case "c_unique":
                // When the selected object's location cannot be read, newLocation is left null.
                try
                {
                    newLocation = DisplayModel.getInstance().getSelectedObject().customTextLocation.getLocation();
                }catch (Exception e){
                    newLocation = null;
                }

                break;
            case "c_all":
                newLocation = BasicTextLocationHelper.getInstance().customTextLocation.getLocation();
                break;
        }
    }
}
