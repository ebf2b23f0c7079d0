/*
 * A process-wide helper that keeps the drawing surface size and turns a sentence's location type
 * and style mode into a pixel rectangle. It also holds a list of listeners. They are told when the
 * surface height changes or when a shared custom location is set. After either event, every
 * sentence and object in DisplayModel is validated again. When a sentence is selected and no
 * preview is running, the selected sentence is validated first on the calling thread. The rest are
 * then validated on a new thread, working outward from the selection.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Rect;

import com.calbetia.kinetictypovid.visual.DisplayModel;

import java.util.ArrayList;
import java.util.List;

public class BasicTextLocationHelper {
    /**
     * Surface size stays 10 by 10 until setSufaceSize is called; every rectangle here and in
     * CustomTextLocation is scaled from these two values.
     */
    public int height=10,width=10;
    /**
     * One shared Rect is rewritten by the location getters; getLowerMiddleLoaction and
     * getRightLoaction hand out this same object, so a later call changes what earlier callers
     * hold.
     */
    public Rect location = new Rect();

    List<ILocationHelperListner> listners = new ArrayList<>();
    private static BasicTextLocationHelper instance;

    /**
     * Helper-wide custom rectangle, used for StyleMode.All, the CustomAll type and as the fallback
     * for Uniq objects without their own.
     */
    public CustomTextLocation customTextLocation;


    /**
     * The instance is created lazily on the first call and reused afterwards.
     */
    public static BasicTextLocationHelper getInstance() {
        if (instance == null)
            instance = new BasicTextLocationHelper();
        return instance;
    }

    public void addListener(ILocationHelperListner listner) {
        listners.add(listner);
        // A listener added after a custom location exists is switched to the custom-all type at
        // once; addListenerJson skips this step.
        if (customTextLocation != null)
            listner.setCustomAllLocationType();
    }
    public void addListenerJson(ILocationHelperListner listner) {
        listners.add(listner);
    }

    /**
     * Adds only if this exact reference is absent, compared with == rather than equals(); the
     * plain add methods allow duplicates.
     */
    public void checkAddListener(ILocationHelperListner listner) {
        boolean isExist =false;
        for (ILocationHelperListner l:listners) {
            if(l == listner){
                isExist =true;
            }
        }
        if(!isExist){
            listners.add(listner);
        }
    }
    public Rect getLocation(DisplaySentence object) {
        return getLocation(object.textLocationType,object);
    }

    public void notifyListnersCustomAll() {
        for (ILocationHelperListner l : listners) {
            // Each callback runs while holding the listener's own lock, the same lock the
            // validation loops take on sentences.
            synchronized (l) {
                l.setCustomAllLocationType();
            }
        }
    }

    public void notifyListnersFrameChange(int p,int c) {
        for (ILocationHelperListner l : listners) {
            synchronized (l) {
                l.frameHeightChanged(p,c);
            }
        }
    }

    public void notifyListnersUpdate() {
        DisplayModel.getInstance().isMuted = false;
        // With a preview running or no selection (-1), everything is validated on the calling
        // thread in list order.
        if (DisplayModel.getInstance().isPreviewing || DisplayModel.getInstance().selectedIndex == -1)
        {
            notifyListnersUpdateOld();
        }
        else {
            DisplaySentence selectedSentence =  DisplayModel.getInstance().getSelectedSentence();
            if(selectedSentence!=null) {
                synchronized (selectedSentence) {
                    // The selected sentence is validated first and on the caller's thread, so it
                    // is laid out before any other.
                    selectedSentence.validate();
                }
            }
            if (DisplayModel.getInstance().isPreviewing|| selectedSentence == null) {
                validateListnerUpdateLinear();
            } else {

                final DisplaySentence selected = selectedSentence;

                // the remaining sentences are validated in the background, nearest to the selection first
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Selection is checked again inside the thread, since it may have been
                        // cleared after the thread was started.
                        if (selected != null && DisplayModel.getInstance().selectedIndex != -1)
                            validateListnerUpdateFromSelected();
                        else validateListnerUpdateLinear();
                    }
                }).start();

            }
        }

    }

    public void validateListnerUpdateFromSelected() {

        // The loop covers the larger of the two sides. For example, selectedIndex 2 with 10
        // listeners gives max(2, 8) = 8, so i runs from 1 to 8. The bound uses the listener count
        // while indexing uses the sentence list.
        int listnersSize = Math.max(DisplayModel.getInstance().selectedIndex, listners.size() - DisplayModel.getInstance().selectedIndex);
        // Starting at 1 skips the selected sentence, already validated by notifyListnersUpdate;
        // each side is bounds-checked, so the longer side goes on after the shorter one is done.
        for (int i = 1; i <= listnersSize; i++) {
            if (DisplayModel.getInstance().selectedIndex - i >= 0) {
                DisplaySentence displaySentence = DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex - i);
                synchronized (displaySentence) {
                    displaySentence.validate();
                }
            }
            if (DisplayModel.getInstance().selectedIndex + i < DisplayModel.getInstance().getSentences().size()) {
                DisplaySentence displaySentence = DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex + i);
                synchronized (displaySentence) {
                    displaySentence.validate();
                }
            }
        }

        // Non-sentence objects are validated after all sentences, in list order.
        for (int i = 0; i < DisplayModel.getInstance().objects.size(); i++) {
            DisplayObject displaySentence = DisplayModel.getInstance().objects.get(i);
            synchronized (displaySentence) {
                DisplayModel.getInstance().objects.get(i).validate();
            }
        }
    }

    public void validateListnerUpdateLinear(){
        List<DisplaySentence> sentences = DisplayModel.getInstance().getSentences();
        if (sentences != null) {
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                DisplaySentence displaySentence = DisplayModel.getInstance().getSentences().get(i);
                synchronized (displaySentence) {
                    DisplayModel.getInstance().getSentences().get(i).validate();
                }
            }
        }
        if (DisplayModel.getInstance().objects != null)
            for (int i = 0; i < DisplayModel.getInstance().objects.size(); i++) {
                DisplayObject displaySentence = DisplayModel.getInstance().objects.get(i);
                synchronized (displaySentence) {
                    DisplayModel.getInstance().objects.get(i).validate();
                }
            }
    }
    /**
     * Same list-order validation as validateListnerUpdateLinear, but it also clears isMuted first.
     */
    public void notifyListnersUpdateOld() {
        DisplayModel.getInstance().isMuted = false;

        if (DisplayModel.getInstance().getSentences() != null)
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                DisplaySentence displaySentence =  DisplayModel.getInstance().getSentences().get(i);
                synchronized (displaySentence) {
                    DisplayModel.getInstance().getSentences().get(i).validate();
                }
            }
        if (DisplayModel.getInstance().objects != null)
            for (int i = 0; i < DisplayModel.getInstance().objects.size(); i++) {
                DisplayObject displaySentence = DisplayModel.getInstance().objects.get(i);
                synchronized (displaySentence) {
                    DisplayModel.getInstance().objects.get(i).validate();
                }
            }
    }
    public void removeAllListners() {
        // Swaps in a new empty list instead of clearing the existing one.
        listners = new ArrayList<>();
    }
    public void removeListener(ILocationHelperListner listner) {
        listners.remove(listner);
    }

    public void setCustomTextLocation(Rect loc) {
        if (customTextLocation == null)
            customTextLocation = new CustomTextLocation();
        // The rectangle is stored as fractions of the current surface size, so the surface size
        // should be set first; 1000x2000 with (100,200,900,1800) stores 0.1, 0.1, 0.9, 0.9.
        customTextLocation.setLocation(loc);
        notifyListnersCustomAll();
        notifyListnersUpdate();
    }

    public void setSufaceSize(int width, int height) {
        // The old height is saved before it is overwritten, so listeners receive both the previous
        // and the new height.
        int preHeight = this.height;
        this.width = width;
        this.height = height;
        notifyListnersFrameChange(preHeight, height);
        notifyListnersUpdate();
    }


    /**
     * Clamps the rectangle in place and returns true if any edge moved; with width 1080, left -5
     * becomes 0 and right 1200 becomes 1080.
     */
    public boolean validateRect(Rect rect) {
        boolean needTovalidate = false;
        if (rect.left < 0 || rect.left > width){
            needTovalidate = true;
            rect.left = 0;
        }

        if (rect.top < 0 || rect.top > height){
            needTovalidate = true;
            rect.top = 0;
        }

        if (rect.right > width){
            needTovalidate = true;
            rect.right = width;
        }

        if (rect.bottom > height){
            needTovalidate = true;
            rect.bottom = height;
        }

        return needTovalidate;
    }
    public Rect getLowerMiddleLoaction() {
        // For 1000x500 this gives (50, 390, 950, 490).
        location.set((int) (width * 0.05), (int) (height * 0.78), (int) (width * 0.95), (int) (height * 0.98));
        return location;
    }

    public Rect getRightLoaction() {
        location.set((int) (width * 0.55), (int) (height * 0.1), (int) (width * 0.95), (int) (height * 0.95));
        return location;
    }

    /**
     * Style mode wins over type. All, except on SubtitleLowSentence, uses the helper-wide custom
     * rectangle. Uniq uses the object's own custom rectangle, falling back to the helper-wide one,
     * and is returned straight from CustomTextLocation.getLocation(). Any other mode uses a fixed
     * fraction of the surface chosen by type.
     */
    public synchronized Rect getLocation(DisplaySentence.TextLocationType type,DisplayObject fatherObject) {
        if(fatherObject.styleMode == DisplaySentence.StyleMode.All&& !(fatherObject instanceof SubtitleLowSentence)) {
            CustomTextLocation tempCustomTextLocation = customTextLocation;
            location = tempCustomTextLocation.getLocation();
        } else if(fatherObject.styleMode == DisplaySentence.StyleMode.Uniq){
            CustomTextLocation tempCustomTextLocation = fatherObject.customTextLocation!= null ? fatherObject.customTextLocation :customTextLocation;
            return tempCustomTextLocation.getLocation();
        }
        else {
            switch (type) {
                case Subtitle:
                    // Portrait surfaces put the subtitle band lower: 1080x1920 gives (54, 1632,
                    // 1026, 1881), while landscape starts at 79% of the height.
                    if (height > width) {
                        int height_ = (int) (height * 0.85);
                        location.set((int) (width * 0.05), height_, (int) (width * 0.95), (int) (height * 0.98));
                    } else {
                        int height_ = (int) (height * 0.79);
                        location.set((int) (width * 0.05), height_, (int) (width * 0.95), (int) (height * 0.999));
                    }
                    break;
                case LowerMiddle:
                    location.set((int) (width * 0.15), (int) (height * 0.7), (int) (width * 0.85), (int) (height * 0.95));
                    break;
                case UpperMiddle:
                    location.set((int) (width * 0.15), (int) (height * 0.1), (int) (width * 0.85), (int) (height * 0.35));
                    break;
                case RightSide:
                    location.set((int) (width * 0.55), (int) (height * 0.15), (int) (width * 0.95), (int) (height * 0.95));
                    break;
                case LeftSide:
                    location.set((int) (width * 0.05), (int) (height * 0.15), (int) (width * 0.45), (int) (height * 0.95));
                    break;
                case Center:
                    location.set((int) (width * 0.15), (int) (height * 0.1), (int) (width * 0.85), (int) (height * 0.9));
                    break;
                case CustomUniq: {
                    CustomTextLocation tempCustomTextLocation = fatherObject.customTextLocation;
                    // Custom types replace the shared field with the Rect that CustomTextLocation
                    // builds, then fall through to the copy below.
                    location = tempCustomTextLocation.getLocation();
                    break;
                }
                case CustomAll: {
                    CustomTextLocation tempCustomTextLocation = customTextLocation;
                    location = tempCustomTextLocation.getLocation();
                    break;
                }
            }
        }


        // A copy is returned so callers can change it without touching the shared location field.
        return new Rect(location);
    }

}
