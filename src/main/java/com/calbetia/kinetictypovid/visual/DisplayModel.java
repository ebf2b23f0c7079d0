/*
 * Holds one shared editor state: a list of timed sentences, a separate list of static objects such
 * as timers and images, the current selection, the editor mode and a pending sentence that is not
 * yet in any list. Callers reach it through getInstance(). Most actions either edit these lists
 * directly or forward to the DisplayController, which must be set with setController before any
 * controller-backed call. Selection goes through selectSentence, which derives timing bounds from
 * neighbouring items before handing them to the controller. Word-level editing goes through the
 * inner EditSessionManager, which gathers highlighted word segments of one sentence, shows
 * navigation edges and deletes or moves those words, after which the model moves the playhead.
 */
package com.calbetia.kinetictypovid.visual;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageButton;

import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.ProjectManager;
import com.calbetia.kinetictypovid.model.SentenceFactory;
import com.calbetia.kinetictypovid.model.TextSentenceItem;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.kinetictypovid.visual.DisplaySentences.CustomTextLocation;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplayImage;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplayObject;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplaySentence;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplayTimer;
import com.calbetia.kinetictypovid.visual.editLayer.EditLayerItem;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.OnBoardingHighlight;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.TextEditSegment;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayModel{
    public double durationSeconds;
    /**
     * Index into sentences in Sentences mode or into objects otherwise; -1 means no stored item is
     * selected, and the getters then fall back to pendingSentence.
     */
    public int selectedIndex = -1;
    /**
     * Position in sentences where insertPendingSentence places the pending sentence. It must be
     * between 0 and the list size when that runs, since the list's add(int, E) throws otherwise,
     * and addNewSentence resets it to -1.
     */
    public int insertIndex = -1;
    public boolean isMuted;
    public String sentenceType = "WordAfterWordSentence";
    public DisplaySentence.TextLocationType defaultTextLocation= DisplaySentence.TextLocationType.LowerMiddle;
    public SelectedSentnceMode getSelectedMode() {
        return selectedMode;
    }

    public SelectedSentnceMode selectedMode;
    public enum SetLoacationTypeMode{All,Uniqe};
    public enum EditorMode {Sentences, StaticObjects,Format}
    /**
     * Treated as ordered by time: selectSentence and splitSentence read the entries before and
     * after the selection as its time neighbours.
     */
    public List<DisplaySentence> sentences;
    public List<TextEditSegment> editItems;
    /**
     * Static items, including pending sentences added through addPendingSentence, selected by the
     * same selectedIndex whenever editorMode is not Sentences.
     */
    public List<DisplayObject> objects;
    public StylePack stylePack;

    /**
     * Bitmaps keyed by the generated image file name, filled by addImage before its background
     * save runs.
     */
    public Map<String, Bitmap> bitmapCache;
    /**
     * Sentence being created but not yet in a list; returned as the selection when selectedIndex
     * is -1.
     */
    public DisplaySentence pendingSentence;
    public WordItem pendingWord;
    public enum SelectedSentnceMode {Text,Style,Timing,Base,ImageTimig}
    public EditorMode editorMode = EditorMode.Sentences;
    private static DisplayModel instance;
    public DisplayController controller;
    /**
     * Created by the first addSegment; commitEditText, moveWordBetweenSentences and removeSegment
     * expect it to exist.
     */
    public EditSessionManager editSession = null;
    public boolean isEditing=false;
    public boolean isLocked=false;

    public boolean isPreviewing;
    public boolean playbackPaused=false;
    public boolean isDirty=false;
    public boolean selectionLocked=false;

    /**
     * Creates the instance on first call; the constructor is private, so every caller shares this
     * one state.
     */
    public static DisplayModel getInstance() {
        if (instance == null) {
            instance = new DisplayModel();
        }
        return instance;
    }
    private DisplayModel() {
        SetLoacationTypeMode locationTypeMode = SetLoacationTypeMode.All;
        sentences = new ArrayList<>();
        objects = new ArrayList<>();
        bitmapCache = new HashMap<>();
    }

    /**
     * Multiplies before truncating, so 12.7 seconds gives 12700 ms.
     */
    public long getDurationMillis() {
        return (long) (durationSeconds * 1000);
    }




    public void startPlayback() {
        controller.startPlayback();
    }
    /**
     * Ignored while isLocked is set; deleteIfUnlocked below uses the same guard.
     */
    public void playPreview(){
        if(!isLocked)
            controller.playSelection();



    }
    public void deleteIfUnlocked(){
        if(!isLocked)
            controller.deleteSelection();
    }

    public void setPlaybackRange(long start, long end) {
        controller.setPlaybackRange(start, end);
    }

    /**
     * Stores the given list itself rather than a copy and has the text layer player reload, so
     * later changes to that list show up in the model.
     */
    public void setSentences(List<DisplaySentence> sentences) {
        this.sentences = sentences;
        TextLayerPlayer.getInstance().reloadSentences();
    }

    /**
     * Range changes are forwarded only in Sentences mode; in other modes they are dropped.
     */
    public void updateSelectionRange(int newStart, int newEnd) {
        if (editorMode == EditorMode.Sentences)
            controller.updateSelectionRange(newStart, newEnd);
    }

    public void setPlayButton(ImageButton playButton){
        controller.setPlayButton(playButton);
    }
    public void setController(DisplayController controller) {
        this.controller= controller;
    }

    /**
     * An empty list or an out-of-range index yields null before the -1 check, so the pending
     * sentence is returned only while at least one sentence exists.
     */
    public DisplaySentence getSelectedSentence() {
        if(sentences==null||sentences.size()==0||selectedIndex>=sentences.size()) return null;
        if (selectedIndex != -1) {
            return sentences.get(selectedIndex);
        }
        return pendingSentence;
    }
    /**
     * Same lookup as getSelectedSentence, but against objects when the editor is not in Sentences
     * mode. In both modes index -1 falls back to pendingSentence, subject to the same empty-list
     * check.
     */
    public DisplayObject getSelectedObject() {
        if(editorMode==EditorMode.Sentences) {
            if (sentences == null||sentences.size()==0||selectedIndex >= sentences.size()) return null;
            if (selectedIndex != -1) {
                return sentences.get(selectedIndex);
            }
            return pendingSentence;
        }else {
            if (objects == null||objects.size()==0||selectedIndex >= objects.size()) return null;
            if (selectedIndex != -1) {
                return objects.get(selectedIndex);
            }
            return pendingSentence;
        }
    }
    /**
     * A selected item in Uniq style mode keeps its own rectangle. Otherwise, including when
     * nothing is selected, the rectangle goes to the shared location helper that sentences
     * register with.
     */
    public void setTextLocation(Rect location){
        if(selectedIndex!=-1&&getSelectedObject().styleMode == DisplaySentence.StyleMode.Uniq)
            getSelectedObject().setCTextLocation(location);
        else
            BasicTextLocationHelper.getInstance().setCustomTextLocation(location);

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<DisplaySentence> getSentences() {
        return sentences;
    }
    public List<DisplayObject> getObjects() {
        return objects;
    }

    /**
     * In Format mode selection is ignored entirely, so selectedMode and selectedIndex stay
     * unchanged. Any exception, such as an index outside the lists, is logged and the controller
     * is not called.
     */
    public void selectSentence(int index, EditLayerItem selectedSentence,SelectedSentnceMode mode) {
        try{
            if(editorMode==EditorMode.Format)
                return;
            this.selectedMode=mode;

            selectedIndex = index;
            // When the caller passes no bounds, they are derived so they lie strictly between the
            // neighbours' times. Example: a previous sentence ending at 4000 and a next one
            // starting at 9000 give lowerLimit 4001 and upperLimit 8999.
            if (selectedSentence == null&&index!=-1) {
                selectedSentence = new EditLayerItem();
                if (editorMode == EditorMode.Sentences) {
                    selectedSentence.lowerLimit = selectedIndex > 0 ?
                            (int) (getSentences().get(selectedIndex - 1).endTime + 1L) : 0;
                    // For the last sentence the limit is the video end. Here the cast truncates
                    // the seconds before multiplying, so 12.7 s gives 12000.
                    selectedSentence.upperLimit = selectedIndex + 1 < getSentences().size() ?
                            getSentences().get(selectedIndex + 1).startTime - 1L
                            : (int) durationSeconds * 1000;
                    selectedSentence.startTime = getSentences().get(selectedIndex).startTime;
                    selectedSentence.endTime = getSentences().get(selectedIndex).endTime;
                } else {
                    // Objects are not bounded by each other, only by 0 and the truncated total
                    // duration.
                    selectedSentence.lowerLimit = 0L;
                    selectedSentence.upperLimit = ((int) durationSeconds * 1000);
                    selectedSentence.startTime = objects.get(selectedIndex).startTime;
                    selectedSentence.endTime = objects.get(selectedIndex).endTime;
                }
            }
            controller.selectItem(index,selectedSentence);}
        catch (Exception e){
            AppLogger.getInstance().
                logError(DisplayModel.class.getSimpleName() + "setSelcetedSentenceIndex", e);}
    }
    /**
     * Inserts the model's pendingSentence field at insertIndex. It then clears the new-sentence
     * flag, registers the sentence with the location helper, marks it updated and validates it, in
     * that order.
     */
    public void insertPendingSentence(DisplaySentence pendingSentence) {
        DisplayModel.getInstance().getSentences().add(DisplayModel.getInstance().insertIndex, DisplayModel.getInstance().pendingSentence);
        DisplayModel.getInstance().pendingSentence.newSentenceMode = false;

        // Add to location helper
        BasicTextLocationHelper.getInstance().addListener(DisplayModel.getInstance().pendingSentence);
        DisplayModel.getInstance().pendingSentence.updated = true;
        DisplayModel.getInstance().pendingSentence.validate();
    }
    /**
     * Adds the pending sentence to objects rather than sentences and turns its animation off, then
     * registers and validates it as insertPendingSentence does.
     */
    public void addPendingSentence() {

        getObjects().add(pendingSentence);

        DisplayModel.getInstance().pendingSentence.isAnimated=false;
        DisplayModel.getInstance().pendingSentence.newSentenceMode = false;
        // Add to location helper
        BasicTextLocationHelper.getInstance().addListener(DisplayModel.getInstance().pendingSentence);
        DisplayModel.getInstance().pendingSentence.updated = true;
        getInstance().pendingSentence.validate();
    }

    /**
     * A non-null argument replaces the stored pending word; otherwise the word set earlier through
     * setPendingWord is used. The stored word is cleared afterwards, so a stored word is applied
     * at most once.
     */
    public void applyWordTiming(WordItem pendingWord,int startWord,int wordCount) {
        if(pendingWord!=null)
            this.pendingWord = pendingWord;

        controller.applyWordTiming(this.pendingWord,startWord,wordCount);

        this.pendingWord = null;
    }

    public void setPendingWord(WordItem pendingWord) {
        this.pendingWord = pendingWord;
    }

    public void resetSelectedMode() {
        selectedMode=SelectedSentnceMode.Base;
    }

    /**
     * Splits the selected sentence so that the words from splitIndex onward become a new sentence
     * inserted right after it. A splitIndex of 0 returns without change, and otherwise a selected
     * sentence must exist.
     */
    public void splitSentence(int splitIndex) {
        AppLogger.getInstance().logInfo("split");

        if(splitIndex==0) return;
        DisplaySentence originalSentence = getSelectedSentence();
        DisplaySentence splitSentence;

        // Sentences with per-word timing pass the tail words, with their own times, to a new item.
        // The original's end becomes the end time of its last kept word.
        if (originalSentence.textSentenceItem != null) {
            // The subList view is copied into a new ArrayList, so the new item holds its own list
            // rather than a view backed by the original's.
            List<WordItem> splitWords = new ArrayList<>(
                originalSentence.textSentenceItem.getWordItemsList().subList(splitIndex, originalSentence.textSentenceItem.getWordItemsList().size())
            );

            splitSentence = SentenceFactory.createFromItem(originalSentence.implamentingClassName,new TextSentenceItem(splitWords,"splited"),originalSentence.x,originalSentence.y,originalSentence.maxWidth,originalSentence.maxHeight,originalSentence.getStylePack());

            // Modify the original sentence's wordItems
            while (originalSentence.textSentenceItem.getWordItemsList().size() > splitIndex) {
                originalSentence.wordItems.remove(originalSentence.wordItems.size() - 1);
            }
            originalSentence.endTime = originalSentence.textSentenceItem.getWordItemsList().get(originalSentence.textSentenceItem.getWordItemSize() - 1).getEndTime();
            splitSentence.textLocationType = originalSentence.textLocationType;
            // A CustomUniq location is given to the split part as its own CustomTextLocation
            // object, set to the original's location.
            if (originalSentence.textLocationType == DisplaySentence.TextLocationType.CustomUniq) {

                splitSentence.customTextLocation = new CustomTextLocation();
                splitSentence.customTextLocation.setLocation(originalSentence.customTextLocation.getLocation());
            }

            originalSentence.validate();
        } else {
            // Without word timing the sentence span is shared equally among its words using
            // integer division. For example, 10000 ms over 3 words gives 3333 ms each, and
            // splitting at index 1 starts the new sentence at startTime + 3333.
            long wordDuration = (originalSentence.endTime - originalSentence.startTime) / originalSentence.wordItems.size();

            String splitText = "";
            // Joins the tail words with single spaces; trim then drops the trailing space.
            for (int i = splitIndex; i < originalSentence.wordItems.size(); i++) {
                splitText += originalSentence.wordItems.get(i).text + " ";
            }
            splitText = splitText.trim();

            splitSentence= SentenceFactory.createFromText(
                originalSentence.implamentingClassName,splitText,originalSentence.x , originalSentence.y, originalSentence.maxWidth, originalSentence.maxHeight,
                originalSentence.startTime + (splitIndex * wordDuration),
                originalSentence.endTime);
            splitSentence.setStylePack(originalSentence.getStylePack());
            // Modify the original sentence's wordItems
            while (originalSentence.wordItems.size() > splitIndex) {
                originalSentence.wordItems.remove(originalSentence.wordItems.size() - 1);
            }

            splitSentence.textLocationType = originalSentence.textLocationType;
            if (originalSentence.textLocationType == DisplaySentence.TextLocationType.CustomUniq) {

                splitSentence.customTextLocation = new CustomTextLocation();
                splitSentence.customTextLocation.setLocation(originalSentence.customTextLocation.getLocation());


            }

            originalSentence.updateSentenceTextFromWordItems();
            // The original now ends where its last remaining word slot ends. With splitIndex
            // 2 and 2500 ms per word, the end is startTime + 5000.
            originalSentence.endTime = originalSentence.startTime + wordDuration * splitIndex;
            originalSentence.updateAndValidate();

        }
        // Stretch a too short split-off sentence up to the minimum duration
        if(splitSentence.endTime-splitSentence.startTime< ProjectManager.getInstance().minDuration){
            // Stretches to minDuration only when that end stays before the next sentence's start,
            // read at selectedIndex+1 because the split part is not yet inserted. For the last
            // sentence the end is capped at the video length. Example: start 8000, end 8500,
            // minDuration 1000 and a next start of 12000 give an end of 9000; with a next start of
            // 8800 the end stays 8500.
            if(selectedIndex+1<sentences.size())
                splitSentence.endTime=splitSentence.startTime+ ProjectManager.getInstance().minDuration < sentences.get(selectedIndex+1).startTime?
                        splitSentence.startTime+ ProjectManager.getInstance().minDuration
                        : splitSentence.endTime;
            else
                splitSentence.endTime=splitSentence.startTime+ ProjectManager.getInstance().minDuration < getInstance().getDurationMillis()?
                        splitSentence.startTime+ ProjectManager.getInstance().minDuration
                        : getInstance().getDurationMillis();

        }
        // Any custom location on the original, not only CustomUniq, is applied to the split part
        // as well.
        if(originalSentence.customTextLocation !=null){
            splitSentence.setCTextLocation(originalSentence.customTextLocation.getLocation());
        }



        // Inserted only after the stretch step, so that step still found the original next
        // sentence at selectedIndex+1.
        getSentences().add(selectedIndex+1, splitSentence);

        splitSentence.validate();

        // Moves the playhead to the original sentence's start, which the split leaves unchanged.
        controller.updatePlayhead(originalSentence.startTime);
    }


    public void refreshView() {
        controller.refreshView();
    }



    /**
     * As an inner class it reads and writes the enclosing model's sentences and selectedIndex
     * directly. It keeps the highlighted segments of one sentence, stored at sentenceIndex, along
     * with flags for whether edge controls to the previous or next sentence are shown.
     */
    public class EditSessionManager {

        int sentenceIndex;
        boolean hasPrevious ,hasNext ;

        /**
         * Highlighted segments in the order they were added; the first one carries the edge
         * controls.
         */
        List<OnBoardingHighlight> editItems =new ArrayList<>();

        /**
         * A segment from another sentence starts a new session: edges on the first old segment are
         * cleared, every old highlight is reset and both flags drop. The selection then follows
         * the segment's sentence, and only the first segment of a session reports editing as
         * started.
         */
        public void addSegment(OnBoardingHighlight segment){
            if(segment.getParentSentenceIndex()!=sentenceIndex){
                if((hasPrevious||hasNext)&&editItems.size()>0)
                    editItems.get(0).clearHighlight();
                for (OnBoardingHighlight s:editItems){
                    s.resetHighlight();
                }
                editItems.clear();
                hasPrevious=false;
                hasNext=false;
            }
            sentenceIndex=segment.getParentSentenceIndex();
            selectedIndex=sentenceIndex;
            editItems.add(segment);
            updateEdgeFlags();
            if (editItems.size()==1){
                notifyEditState(true);

            }

        }
        /**
         * With exactly one segment, its tag must be a String of the form name:position. Both flags
         * are set and applyNavigation narrows them, animating unless the position is first. With
         * several segments, any shown edges are removed from the first one.
         */
        public void updateEdgeFlags() {
            if (editItems.size() == 1) {
                String s = ((String)editItems.get(0).getTag()).split(":")[1];
                hasPrevious = true;
                hasNext = true;

                if (hasPrevious || hasNext) {
                    applyNavigation(!s.equals("first"));

                }
            } else {
                if(hasPrevious||hasNext){
                        editItems.get(0).clearHighlight();
                }
            }
        }

        /**
         * Narrows the flags to neighbours that exist. Example: with three sentences, sentenceIndex
         * 0 and both flags set, hasPrevious becomes false and hasNext stays true. A false hasNext
         * stays false while hasPrevious is set, but whenever hasPrevious is false, hasNext is
         * recomputed from the list size.
         */
        public void applyNavigation(boolean animate) {
            if(hasPrevious){
                hasPrevious = sentenceIndex>0;
                if(hasNext){
                    hasNext  = sentenceIndex < sentences.size() - 1;
                }
            }else{
                hasNext  = sentences.size() > 1&& sentenceIndex < sentences.size() - 1;
            }
            editItems.get(0).showEdges(hasPrevious,hasNext,animate);
        }
        /**
         * Removes each highlighted word object from the sentence's wordItems and rebuilds the text
         * from the remaining words joined by single spaces. It returns the sentence start for the
         * playhead and keeps the segment list.
         */
        public long removeSelectedWords(){
            List<WordItem> words=sentences.get(sentenceIndex).wordItems;
            for(OnBoardingHighlight item:editItems){
                words.remove(item.getWordItem());
            }
            String sentence = "";
            for (int i =0;i<words.size();i++){
                sentence=sentence+words.get(i).text+" ";
            }
            sentence=sentence.trim();
            sentences.get(sentenceIndex).updateText(sentence);
            return sentences.get(sentenceIndex).startTime;
        }

        /**
         * Moves words across a sentence boundary. With first true, the leading lenth+1 words go to
         * the end of the previous sentence; otherwise every word from index lenth onward goes to
         * the front of the next one. Returns a start time for the playhead and ends the session by
         * clearing the segments and flags. Any exception, for example a missing neighbour at
         * either end of the list, is logged, and the value set so far (-1 if none) is returned.
         */
        public long moveWordsToNeighbor(int lenth,boolean first){
            long returnedTiming = -1;
            try {
                if (first) {
                    AppLogger.getInstance().logInfo("first " + lenth);
                    if (sentences.get(sentenceIndex).textSentenceItem != null && sentences.get(sentenceIndex - 1).textSentenceItem != null) {
                        // Transfer the words from the textSentenceItem
                        for (int i = 0; i <= lenth; i++) {
                            WordItem item = sentences.get(sentenceIndex).textSentenceItem.getWordItemsList().remove(0); // Beginning of the list
                            sentences.get(sentenceIndex - 1).textSentenceItem.getWordItemsList().add(item); // End of the previous sentence's list
                            int length = sentences.get(sentenceIndex - 1).textSentenceItem.getWordItemSize() - 1;
                            sentences.get(sentenceIndex - 1).endTime =
                                sentences.get(sentenceIndex - 1).textSentenceItem.getWordItemsList().get(length).getStartTime()
                                    + sentences.get(sentenceIndex - 1).textSentenceItem.getWordItemsList().get(length).getDuration();
                        }
                        returnedTiming=sentences.get(sentenceIndex-1).startTime;
                        // Revalidate the previous sentence
                        sentences.get(sentenceIndex - 1).validate();

                        // Update the current sentence's start time
                        if (sentences.get(sentenceIndex).textSentenceItem.getWordItemsList().size() > 0) {
                            sentences.get(sentenceIndex).startTime = sentences.get(sentenceIndex).textSentenceItem.getWordItemsList().get(0).getStartTime();
                            sentences.get(sentenceIndex).validate();
                        } else {
                            // If no words remain in the current sentence, remove it
                            sentences.remove(sentenceIndex);
                        }

                    } else {
                        // Handle sentences without textSentenceItem
                        String[] words = sentences.get(sentenceIndex).getSentenceText().split(" ");
                        // Without word timing the boundary is placed proportionally. For example,
                        // 4 words over 0–8000 ms with lenth 1 moves 2 words and puts the boundary
                        // at 4000 ms, which becomes the previous sentence's end and this
                        // sentence's start.
                        long newStartTime = (long) (((double) (lenth + 1) / words.length) * (sentences.get(sentenceIndex).endTime - sentences.get(sentenceIndex).startTime))
                            + sentences.get(sentenceIndex).startTime;
                        // Get the remaining text for the current sentence
                        String newCurrentSentenceText = "";
                        for (int i = lenth + 1; i < words.length; i++) {
                            newCurrentSentenceText += words[i] + " ";
                        }
                        newCurrentSentenceText = newCurrentSentenceText.trim();

                        // Get the updated text for the previous sentence
                        String updatedPreviousSentenceText = sentences.get(sentenceIndex - 1).getSentenceText();
                        for (int i = 0; i <= lenth; i++) {
                            updatedPreviousSentenceText += (" " + words[i]);
                        }

                        // Update the previous and current sentences' text
                        sentences.get(sentenceIndex - 1).updateText(updatedPreviousSentenceText);
                        sentences.get(sentenceIndex - 1).endTime = newStartTime;

                        if (newCurrentSentenceText.trim() != "") {
                            sentences.get(sentenceIndex).startTime = newStartTime;
                            sentences.get(sentenceIndex).updateText(newCurrentSentenceText);
                            returnedTiming=sentences.get(sentenceIndex-1).startTime;
                        } else {
                            // If empty, remove the current sentence
                            sentences.remove(sentenceIndex);
                            returnedTiming=sentences.get(sentenceIndex-1).startTime;
                        }
                    }
                } else {
                    AppLogger.getInstance().logInfo("last"+lenth);
                    if (sentences.get(sentenceIndex).textSentenceItem != null && sentences.get(sentenceIndex + 1).textSentenceItem != null) {

                        // Keeps only the first lenth words. With 5 words and lenth 3, the last 2
                        // move one at a time from the end to the front of the next sentence, so
                        // their order is kept, and the next sentence's start follows its new first
                        // word.
                        while (sentences.get(sentenceIndex).textSentenceItem.getWordItemsList().size() > lenth) {
                            WordItem item = sentences.get(sentenceIndex).textSentenceItem.getWordItemsList().remove(sentences.get(sentenceIndex).textSentenceItem.getWordItemSize() - 1); // End of the list
                            sentences.get(sentenceIndex + 1).textSentenceItem.getWordItemsList().add(0, item); // Beginning of the next sentence's list
                            sentences.get(sentenceIndex + 1).startTime =sentences.get(sentenceIndex +1).textSentenceItem.getWordItemsList().get(0).getStartTime();

                        }
                        sentences.get(sentenceIndex + 1).validate();
                        // Update the current sentence's end time and validate
                        if (sentences.get(sentenceIndex).textSentenceItem.getWordItemSize() > 0) {
                            int length = sentences.get(sentenceIndex).textSentenceItem.getWordItemSize() - 1;
                            sentences.get(sentenceIndex).endTime = sentences.get(sentenceIndex).textSentenceItem.getWordItemsList().get(length).getStartTime()
                                + sentences.get(sentenceIndex).textSentenceItem.getWordItemsList().get(length).getDuration();
                            sentences.get(sentenceIndex).validate();

                        } else {
                            // If no words remain in the current sentence, remove it
                            sentences.remove(sentenceIndex);

                        }
                        // If the current sentence was removed, this index now points at what was
                        // the next sentence, so that sentence's start is returned.
                        returnedTiming = sentences.get(sentenceIndex).startTime;

                    } else {
                        String[] words = sentences.get(sentenceIndex).getSentenceText().split(" ");
                        // Here lenth words stay. For example, 5 words over 0–10000 ms with lenth 3
                        // give a boundary at 6000 ms, which becomes the next sentence's start and
                        // this sentence's end.
                        long newStartTime = (long) (((double) lenth / words.length) * (sentences.get(sentenceIndex).endTime - sentences.get(sentenceIndex).startTime))
                            + sentences.get(sentenceIndex).startTime;
                        // Get the remaining text for the current sentence
                        String newCurrentSentenceText = "";
                        for (int i = 0; i < lenth; i++) {
                            newCurrentSentenceText += words[i] + " ";
                        }
                        newCurrentSentenceText = newCurrentSentenceText.trim();

                        // Get the updated text for the next sentence
                        String updatedNextSentenceText = sentences.get(sentenceIndex + 1).getSentenceText();
                        // Prepends from the last word backwards, so the moved words keep their
                        // order ahead of the next sentence's text.
                        for (int i = words.length - 1; i >= lenth; i--) {
                            updatedNextSentenceText = words[i] + " " + updatedNextSentenceText;
                        }

                        // Update the next sentence's timing and text
                        sentences.get(sentenceIndex + 1).startTime = newStartTime;
                        sentences.get(sentenceIndex + 1).updateText(updatedNextSentenceText);

                        if (newCurrentSentenceText.trim() != "") {
                            sentences.get(sentenceIndex).endTime = newStartTime;
                            sentences.get(sentenceIndex).updateText(newCurrentSentenceText);
                        } else {
                            sentences.remove(sentenceIndex);
                        }
                        returnedTiming = sentences.get(sentenceIndex).startTime;
                    }
                }

                editItems.clear();
                hasPrevious=false;
                hasNext=false;

            }catch (Exception e){
                AppLogger.getInstance().logError("",e);
            }
            return returnedTiming;



        }
        /**
         * Removing a segment first clears any shown edges. If one segment is left, edges return
         * only when its tag position is first or last, animated only for first. When none is left,
         * editing is reported as ended.
         */
        public void removeSegment(OnBoardingHighlight segment){
            if((hasPrevious||hasNext)&&editItems.size()>0)
                editItems.get(0).clearHighlight();
            editItems.remove(segment);

            if (editItems.size()==1){
                hasPrevious="first".equals(((String)editItems.get(0).getTag()).split(":")[1]);
                hasNext="last".equals(((String)editItems.get(0).getTag()).split(":")[1]);
                if(hasPrevious||hasNext)
                    applyNavigation(hasPrevious);

            }
            if (editItems.size()==0){
                notifyEditState(false);
            }

        }
        }

    /**
     * Adds a timer object that spans from 0 to the duration truncated to whole seconds (12.7 s
     * gives 12000 ms), placed in its own custom location that starts at the right side. Unlike
     * addImage, it does not select the new item.
     */
    public void addTimer() {
        DisplayTimer newTimer = new DisplayTimer(DisplayTimer.TimerType.Buttom);
        newTimer.styleMode = DisplaySentence.StyleMode.Uniq;
        newTimer.textLocationType = DisplaySentence.TextLocationType.CustomUniq;
        newTimer.customTextLocation = new CustomTextLocation(
            DisplaySentence.TextLocationType.RightSide
        );

        EditLayerItem selectedSentence = new EditLayerItem();
        selectedSentence.startTime =0;
        long durationMs = (long)getInstance().durationSeconds * 1000;
        selectedSentence.endTime = durationMs-500;
        selectedSentence.upperLimit = durationMs;
        selectedSentence.lowerLimit = selectedSentence.startTime;

        newTimer.startTime = 0;
        newTimer.endTime = durationMs;
        newTimer.validate();

        objects.add(newTimer);
        getInstance().controller.updatePlayhead(-1);
    }

    /**
     * Creates the edit session on the first segment. Exceptions from the session, such as a tag
     * that is not a name:position String, are logged rather than thrown.
     */
    public void addSegment(OnBoardingHighlight segment) {
        try {
            if (editSession == null) {
                editSession = new EditSessionManager();
            }
            editSession.addSegment(segment);
        }catch (Exception e){
            AppLogger.getInstance().logError(DisplayModel.class.getSimpleName(),e);
        }
    }

    public void applyChanges() {
        controller.applyChanges();
    }

    /**
     * Deletes the highlighted words and moves the playhead to the sentence start; if no session
     * exists yet, the resulting exception is logged.
     */
    public void commitEditText() {
        try{
            long updateTime=editSession.removeSelectedWords();
            controller.updatePlayhead(updateTime);
        }catch (Exception e){
            AppLogger.getInstance().logError(DisplayModel.class.getSimpleName(),e);
        }

    }

    /**
     * After a sentence is removed, the playhead goes to the start of the sentence that preceded
     * it, or to 0 when the first one was removed. Selection is cleared in both modes, and failures
     * such as a stale index are logged.
     */
    public void deleteSelected() {
        try{
                if (selectedIndex != -1) {
                    if (editorMode == EditorMode.Sentences) {
                        sentences.remove(selectedIndex);
                        long startTime = ( selectedIndex > 0? getSentences().get(selectedIndex-1).startTime : 0L);
                        selectedIndex = -1;
                        controller.updatePlayhead(startTime);
                    } else {
                        objects.remove(selectedIndex);
                        selectedIndex = -1;
                            controller.updatePlayhead(-1);
                    }
                }
        }catch (Exception e){
            AppLogger.getInstance().logError("delete obj",e);
        }
    }



    /**
     * Not wrapped in a try block, so a missing edit session throws to the caller; a -1 from a
     * failed move is passed to the playhead unchanged.
     */
    public void moveWordBetweenSentences(int lenth,boolean first) {
        long updatedtiming = editSession.moveWordsToNeighbor(lenth,first);
        controller.updatePlayhead(updatedtiming);
    }

    /**
     * Names the image from the project's created_time_id and the current time as HHmmss, caches
     * the bitmap at once and saves it on a new background thread, so the cache holds it while the
     * save runs. Two images added within the same second get the same name, and the later bitmap
     * replaces the earlier cache entry.
     */
    public void addImage(final Bitmap bitmap) {

        DisplayImage newImage = new DisplayImage();
        String format = new SimpleDateFormat("HHmmss").format(new Date());

        newImage.fileName = ProjectManager.getInstance().getCurrentProject().created_time_id + "_" + format;
        bitmapCache.put(newImage.fileName,bitmap);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ProjectManager.getInstance().saveImage(newImage.fileName,bitmap);
            }
        }).start();
        newImage.styleMode = DisplaySentence.StyleMode.Uniq;
        newImage.textLocationType = DisplaySentence.TextLocationType.CustomUniq;
        newImage.customTextLocation = new CustomTextLocation(
            DisplaySentence.TextLocationType.RightSide
        );

        // These bounds go to selectSentence. For a 20 s video the image is selected with endTime
        // 19500 and upperLimit 20000, while the image itself spans 0 to 20000.
        EditLayerItem selectedSentence = new EditLayerItem();
        selectedSentence.startTime =0;
        long durationMs = (long)getInstance().durationSeconds * 1000;
        selectedSentence.endTime = durationMs-500;
        selectedSentence.upperLimit = durationMs;
        selectedSentence.lowerLimit = selectedSentence.startTime;

        newImage.startTime = 0;
        newImage.endTime = durationMs;
        newImage.validate();

        objects.add(newImage);
        getInstance().controller.updatePlayhead(-1);
        // The image was just appended, so objects.size() - 1 is its index; it is selected in image
        // timing mode with the bounds built above.
        getInstance().selectSentence(objects.size() - 1, selectedSentence,SelectedSentnceMode.ImageTimig);
    }

    /**
     * Creates an empty pending sentence spanning from 0 to 500 ms before the video end, with its
     * own upper-middle custom location, and selects it through index -1 so the getters return it.
     * The pending sentence must be set before selectSentence runs. applyWordTiming with no word
     * then passes on whatever word was stored earlier and clears it.
     */
    public void addNewSentence() {
        EditLayerItem selectedSentence = new EditLayerItem();
        selectedSentence.startTime =0;
        long durationMs = (long)getInstance().durationSeconds * 1000;
        selectedSentence.endTime = durationMs-500;
        selectedSentence.upperLimit = durationMs;
        selectedSentence.lowerLimit = selectedSentence.startTime;
        getInstance().pendingSentence = SentenceFactory.createEmpty("", 100, 250, 500, 500, selectedSentence.startTime, selectedSentence.endTime,getInstance().stylePack);

        getInstance().pendingSentence.newSentenceMode=true;
        getInstance().insertIndex=-1;
        getInstance().pendingSentence.styleMode=DisplaySentence.StyleMode.Uniq;
        getInstance().pendingSentence.customTextLocation=new CustomTextLocation(DisplaySentence.TextLocationType.UpperMiddle);
        getInstance().selectSentence(-1, selectedSentence,null);
        getInstance().applyWordTiming(null,-1,-1);

    }

    public void seekToSelectedStart() {
        if(selectedIndex!=-1){
            controller.updatePlayhead(getSelectedObject().startTime);
        }
    }

    public void setEditorEnabled(boolean enabled) {
    }

    /**
     * Seeks to the selected item's start when one is selected, then, unless locked, asks the
     * controller to delete the selection.
     */
    public void refreshPlayback() {
        if(selectedIndex != -1)
            controller.seekTo(getSelectedObject().startTime);
        if(!isLocked)
        controller.deleteSelection();

    }



    /**
     * Forwards whether a word edit session is active; the session calls it when its first segment
     * is added and when its last one is removed.
     */
    public void notifyEditState(boolean b) {
        controller.setEditing(b);

    }

    public void removeSegment(OnBoardingHighlight onBoardingHighlight) {
        editSession.removeSegment(onBoardingHighlight);

    }

    /**
     * Implemented by whatever component setController receives. The model calls it for playback,
     * selection, playhead moves and word timing, while the timeline lists stay in the model.
     */
    public interface DisplayController{

         void startPlayback();

        void playSelection();

        void updateSelectionRange(int newStart, int newEnd);

         void selectItem(int index, EditLayerItem selectedItem);

         void refreshView();

         void deleteSelection();

         void setEditing(boolean b);

         void stopPlayback();

         void applyChanges();

         void clearTimeline();

         void seekTo(long time);

         void applyWordTiming(WordItem selectedWord,int startWord,int wordCount);

         void setPlayButton(ImageButton playButton);

         void setPlaybackRange(long startTime, long durationMs);

        void updatePlayhead(long startTime);
    }
}
