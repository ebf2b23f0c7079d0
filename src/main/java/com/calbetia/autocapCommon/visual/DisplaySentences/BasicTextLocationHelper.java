/*
 * A single shared helper that holds the drawing surface size and an optional "all sentences"
 * custom box, computes the rectangle each sentence or display object should lay its text in, and
 * fans changes out to registered listeners. setSufaceSize and setCustomTextLocation update that
 * state, notify listeners, then call notifyListnersUpdate, which revalidates the selected sentence
 * on the calling thread and the rest of DisplayModel's sentences and objects either inline or on a
 * new thread spreading outward from the selection. The location field is a scratch Rect shared by
 * several methods, so getLocation is synchronized around its use.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Rect;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.DisplayModel;

import java.util.ArrayList;
import java.util.List;

public class BasicTextLocationHelper {

    /**
     * Created lazily by getInstance without locking.
     */
    private static BasicTextLocationHelper instance;
    /**
     * Stay at 10 until setSufaceSize runs; the preview sizes are used only for objects in preview
     * mode.
     */
    public int width=10,height=10,previewModeWidth=10,previewModeHeight=10;
    /**
     * The returned Rect is a copy, so sentences validated on other threads keep their own box.
     */
    public Rect getLocation(DisplaySentence sentence)
    {
       return getLocation(sentence.textLocationType , sentence);
    }
    /**
     * Precedence: preview mode, then the shared custom box for StyleMode.All (except
     * SubtitleLowSentence instances, which fall through to their type's box), then StyleMode.Uniq,
     * then the per-type fractions. A null type means LowerMiddle. Example: LowerMiddle on a
     * 1080x1920 surface gives left 162, top 1344, right 918, bottom 1824.
     */
    public synchronized Rect getLocation(DisplaySentence.TextLocationType textLocationType , DisplayObject displayObject)
    {
        DisplaySentence.TextLocationType location=DisplaySentence.TextLocationType.LowerMiddle;
        if(textLocationType != null)
            location = textLocationType;
        if(displayObject.previewMode) {
            // Preview boxes ignore the location type and use fixed 15%–85% by 10%–90% of the
            // preview size.
            this.location.set((int) (previewModeWidth * .15), (int) (previewModeHeight * .1), (int) (previewModeWidth * .85), (int) (previewModeHeight * .9));
        }else {
            if (displayObject.styleMode == DisplaySentence.StyleMode.All && !(displayObject instanceof SubtitleLowSentence) && customTextLocation != null) {
                this.location = customTextLocation.getLocation();
            } else if (displayObject.styleMode == DisplaySentence.StyleMode.Uniq) {
                // Uniq prefers the object's own box, then the shared one, and otherwise a copy of
                // the wide lower band; these branches return before the final copy.
                if (displayObject.customTextLocation != null) {
                    return displayObject.customTextLocation.getLocation();
                } else if (customTextLocation != null) {
                    return customTextLocation.getLocation();
                }
                return new Rect(getLowerMiddleLoaction());
            } else {
                switch (location) {
                    case Subtitle: {
                        // Portrait (height > width) uses the 85%–98% band; otherwise 79%–99.9%.
                        // Example 1920x1080: left 96, top 853, right 1824, bottom 1078.
                        if (height > width) {
                            this.location.set((int) (width * .05), (int) (height * .85), (int) (width * .95), (int) (height * .98));
                        } else {
                            this.location.set((int) (width * .05), (int) (height * .79), (int) (width * .95), (int) (height * .999));
                        }
                        break;
                    }
                    case RightSide: {
                        this.location.set((int) (width * .55), (int) (height * .15), (int) (width * .95), (int) (height * .95));
                        break;
                    }
                    case LeftSide: {
                        this.location.set((int) (width * .05), (int) (height * .15), (int) (width * .45), (int) (height * .95));
                        break;
                    }
                    case LowerMiddle: {
                        this.location.set((int) (width * .15), (int) (height * .7), (int) (width * .85), (int) (height * .95));
                        break;
                    }
                    case UpperMiddle: {
                        this.location.set((int) (width * .15), (int) (height * .1), (int) (width * .85), (int) (height * .35));
                        break;
                    }
                    case Center: {
                        this.location.set((int) (width * .15), (int) (height * .1), (int) (width * .85), (int) (height * .9));
                        break;
                    }
                    case CustomUniq: {
                        // Requires the object to have its own customTextLocation; a null one
                        // throws NullPointerException here.
                        this.location = displayObject.customTextLocation.getLocation();
                        break;
                    }
                    case CustomAll: {
                        // Requires the shared customTextLocation to have been set first.
                        this.location = customTextLocation.getLocation();
                        break;
                    }
                    case Shuffle: {
                        // Landscape starts the box at 10% of the height, portrait and square at
                        // 25%.
                        if (width > height) {
                            this.location.set(
                                    (int) (width * .15), (int) (height * .1), (int) (width * .85), (int) (height * .9));
                        } else {
                            this.location.set(
                                    (int) (width * .15), (int) (height * .25), (int) (width * .85), (int) (height * .9));
                        }
                    }
                }
            }
        }
        return new Rect(this.location);
    }
    /**
     * addListener and notifyListnersCustomAll lock on this list while using it.
     */
    List<ILocationHelperListner> listners = new ArrayList<>();
    /**
     * Once set, every listener added through addListener is switched to the custom-all type on
     * registration.
     */
    public CustomTextLocation customTextLocation;
    /**
     * Overwritten by getLocation, getLowerMiddleLoaction and getRightLoaction; the latter two
     * return it directly, so a caller holding that Rect sees it change on the next call.
     */
    public Rect location = new Rect();

    public static BasicTextLocationHelper getInstance() {
        if(instance==null)
            instance=new BasicTextLocationHelper();
        return instance;
    }

    /**
     * A listener added after a shared custom box exists is switched to custom-all at once,
     * matching the listeners notified earlier.
     */
    public void addListener(ILocationHelperListner listner)
    {

        synchronized (listners) {
            listners.add(listner);
            if(customTextLocation!= null)
                listner.setCustomAllLocationType();
        }

    }

    /**
     * Adds without locking and without the custom-all switch that addListener performs.
     */
    public void addListenerJson(ILocationHelperListner listner)
    {
        listners.add(listner);
    }

    /**
     * Matches by identity (==), not equals, so an equal but distinct listener is still added.
     */
    public void checkAddListener(ILocationHelperListner listner){
        boolean find = false;
        for(ILocationHelperListner listener : listners){
            if (listener == listner){
                find = true;
            }
        }
        if(!find)
            listners.add(listner);
    }

    /**
     * The first call creates the shared box from the wide lower band, which also triggers every
     * notification done by setCustomTextLocation.
     */
    public Rect getAllLoaction() {
        if (customTextLocation == null) {
            setCustomTextLocation(getLowerMiddleLoaction());
        }
        return customTextLocation.getLocation();
    }

    public Rect getLowerMiddleLoaction() {
        // A wider, lower band (5%–95% by 78%–98%) than the LowerMiddle case in getLocation.
        this.location.set((int) (width * .05), (int) (height * .78), (int) (width * .95), (int) (height * .98));
        return this.location;
    }

    public Rect getRightLoaction() {
        this.location.set((int) (width * .55), (int) (height * .10), (int) (width * .95), (int) (height * .95));
        return this.location;
    }

    /**
     * True when the rectangle is at most 5% of the surface height tall; with height 1920, 96
     * pixels counts as squished and 97 does not.
     */
    public boolean isSquished(Rect rectangle ){
        int minHeight = (int)(height * 0.05);
        return (Math.abs(rectangle.top - rectangle.bottom) <= minHeight) ;
    }

    public void notifyListnersCustomAll()
    {
        synchronized (listners) {
            for (ILocationHelperListner listner : listners) {
                // Each listener is locked while it changes, the same monitor the validate loops
                // take.
                synchronized (listner) {
                    listner.setCustomAllLocationType();
                }
            }
        }
    }

    public void notifyListnersFrameChange(int oldHeight, int newHeight)
    {
        for(ILocationHelperListner listner : listners) {
            synchronized (listner) {
                listner.frameHeightChanged(oldHeight, newHeight);
            }
        }
    }

    /**
     * Clears the model's lock flag first. While formatting, or with no selected index, everything
     * is validated synchronously on this thread.
     */
    public void notifyListnersUpdate()
    {

        DisplayModel.getInstance().isLocked=false;
        if(DisplayModel.getInstance().isFormatting || DisplayModel.getInstance().selectedIndex == -1 )
        {
            notifyListnersUpdateOld();
            return;
        }
        ILocationHelperListner selected = DisplayModel.getInstance().getSelectedSentence();

        if( selected != null) {
            // The selected sentence is validated on the calling thread so it updates immediately,
            // before the others.
            synchronized (selected) {
                selected.validate();
            }
        }

        if(DisplayModel.getInstance().isFormatting || selected == null) {
            validateListnerUpdateLinear();
        }else{
            // validate the rest in the background, spreading out from the selected sentence
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The selection is checked again because it may have been cleared before the
                    // thread runs.
                    if( selected != null && DisplayModel.getInstance().selectedIndex != -1)
                        validateListnerUpdateFromSelected();
                    else
                        validateListnerUpdateLinear();
                }
            }).start();
        }

    }

    /**
     * Sentences are validated before display objects, each while holding its own monitor.
     */
    public void notifyListnersUpdateOld()
    {
            DisplayModel.getInstance().isLocked=false;
            if( DisplayModel.getInstance().getSentences() !=null) {
                for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                    synchronized ((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)) {
                        ((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)).validate();
                    }
                }
            }
            if( DisplayModel.getInstance().objects !=null) {
                for (int i = 0; i < DisplayModel.getInstance().objects.size(); i++) {
                    synchronized ((DisplayObject) DisplayModel.getInstance().objects.get(i)) {
                        ((DisplayObject) DisplayModel.getInstance().objects.get(i)).validate();
                    }
                }
            }

    }

    public void removeAllListners()
    {
        // Swaps in a new empty list instead of clearing the old one.
        listners = new ArrayList<>();
    }
    public void removeListener(ILocationHelperListner listner)
    {
        listners.remove(listner);
    }

    /**
     * The box object is created once and then reused; listeners are switched to custom-all before
     * they are revalidated.
     */
    public void setCustomTextLocation(Rect location)
    {
       if(customTextLocation==null) {
           customTextLocation = new CustomTextLocation();
       }
        customTextLocation.setLocation(location);
        notifyListnersCustomAll();
        notifyListnersUpdate();
    }

    public void setSufaceSize(int width, int height)
    {
        // The old height is captured before the overwrite so listeners receive both values.
        int oldHeight = this.height;
        this.width = width;
        this.height = height;
        notifyListnersFrameChange(oldHeight,height);
        notifyListnersUpdate();
    }

    /**
     * Validates neighbours in widening rings: at step i it does selectedIndex - i and
     * selectedIndex + i, skipping indices out of range; the selected sentence itself was validated
     * earlier. Example: selectedIndex 2 of 6 gives a bound of 4, visiting 1 and 3, then 0 and 4,
     * then 5. A failing sentence is logged with its step and the loop continues; display objects
     * are validated last, and any other exception is swallowed.
     */
    public void validateListnerUpdateFromSelected(){
        try {
            // The loop bound is sized from the sentence list, as are the bounds checks below.
            int maxListneristeners = Math.max(DisplayModel.getInstance().selectedIndex, DisplayModel.getInstance().getSentences().size() - DisplayModel.getInstance().selectedIndex);
            for (int i = 1; i <= maxListneristeners; i = i + 1) {
                if (DisplayModel.getInstance().selectedIndex - i >= 0) {
                    try {
                        synchronized ((DisplaySentence) DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex - i)) {
                            ((DisplaySentence) DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex - i)).validate();
                        }
                    } catch (Exception e) {
                        AnalyticsModel.getInstance().logMessage("index: " + i + " " + e.getMessage());
                    }
                }

                if (DisplayModel.getInstance().selectedIndex + i < DisplayModel.getInstance().getSentences().size()) {
                    try {
                        synchronized ((DisplaySentence) DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex + i)) {

                            ((DisplaySentence) DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex + i)).validate();

                        }
                    } catch (Exception e) {
                        AnalyticsModel.getInstance().logMessage("index: " + i + " " + e.getMessage());
                    }
                }
            }
            for (int i = 0; i < DisplayModel.getInstance().objects.size(); i++) {
                synchronized ((DisplayObject) DisplayModel.getInstance().objects.get(i)) {
                    ((DisplayObject) DisplayModel.getInstance().objects.get(i)).validate();
                }
            }
        }catch (Exception e){

        }
    }
    public void validateListnerUpdateLinear(){
        if( DisplayModel.getInstance().getSentences() !=null) {
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                synchronized ((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)) {
                    ((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)).validate();
                }
            }
        }
        if( DisplayModel.getInstance().objects !=null) {
            for (int i = 0; i < DisplayModel.getInstance().objects.size(); i++) {
                synchronized ((DisplayObject) DisplayModel.getInstance().objects.get(i)) {
                    ((DisplayObject) DisplayModel.getInstance().objects.get(i)).validate();
                }
            }
        }
    }

    /**
     * Clamps the rectangle in place and reports whether anything changed. A left or top past the
     * surface is moved back to 95% of that dimension, e.g. width 1000 with left 1200 becomes 950;
     * right and bottom are capped at the surface edge.
     */
    public boolean validateRect(Rect rect) {
        boolean needUpdate = false;
        if (rect.left < 0) {
            rect.left = 0;
            needUpdate = true;
        }
        if (rect.left > width) {
            rect.left = width - (int)(width * .05);
            needUpdate = true;
        }
        if (rect.top < 0) {
            rect.top = 0;
            needUpdate = true;
        }
        if (rect.top > height) {
            rect.top = height - (int)(height * .05);
            needUpdate = true;
        }
        if (rect.right > width) {
            rect.right = width;
            needUpdate = true;
        }
        if (rect.bottom > height) {
            rect.bottom = height;
            needUpdate = true;
        }
        return needUpdate;
    }

}
