/*
 * Holds the caption editor's shared state in one lazily created model: the sentence list, the
 * overlay object list, the current selection, and the editor mode and playback flags. Editing
 * methods change sentences or objects in place. Each change is bracketed with SentenceChangeAction
 * or DisplayObjectAction snapshots and recorded with UndoManager, grouped in a CompositeAction
 * when several items change. editorMode decides whether selectedIndex points into sentences or
 * objects, and selectSentenceAt turns a selection into a SelectionEvent with time bounds for the
 * callback. HandleSelection tracks the selected word views of one sentence, drives the
 * move-to-neighbour state and performs word moves and deletions; player and view requests go out
 * mostly through DisplayCallback.
 */
package com.calbetia.autocapCommon.visual;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Pair;
import android.widget.ImageButton;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.TextStyleFactory;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicSubtitileSentnce;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.BigSmallLineSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.BigWordsSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.CustomTextLocation;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayImage;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayTimer;
import com.calbetia.autocapCommon.visual.DisplaySentences.EmphaziedSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.LastWordHighlightedSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.ScalingLineSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SlidingSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SpecialKSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SubtitleLowSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.TypeWriterDisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.WordAfterWordSentence;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import app.editor.actions.CompositeAction;
import app.editor.actions.DisplayObjectAction;
import app.editor.actions.SentenceChangeAction;
import app.editor.actions.TextLocationAction;
import app.editor.actions.UndoManager;
import selection.SelectionEvent;
import app.editor.style.StylePackConsumer;
import app.editor.views.WordView;
import app.ui.DisplaySettingsListener;
import app.util.ArrayIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DisplayModel
{
    /**
     * Created on the first getInstance call and returned on every later one; the constructor is
     * private, so all callers share this model.
     */
    private static DisplayModel instance;
    /**
     * Last touch position, stored by updateTouchPosition only in Sentences editor mode.
     */
    public int touchX;
    public int touchY;
    /**
     * Style used for new empty sentences, and the style unshuffleStyles restores to every
     * sentence; its implementing class decides the sentence type there.
     */
    public StylePack defaultStylePack;
    /**
     * Most methods below call through callback without a null check, so this must be set before
     * selecting, seeking or editing.
     */
    public void setCallback(DisplayCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Appends a timer overlay, pinned with its own RightSide location, that spans from 0 to the
     * full playable duration, and records it as one undo step.
     */
    public void addTimer()
    {
        DisplayTimer timer=new DisplayTimer(DisplayTimer.TimerType.Buttom);
        timer.styleMode= DisplaySentence.StyleMode.Uniq;
        timer.textLocationType= DisplaySentence.TextLocationType.CustomUniq;
        timer.customTextLocation=new CustomTextLocation(DisplaySentence.TextLocationType.RightSide);
        SelectionEvent selectionEvent =new SelectionEvent();
        selectionEvent.startTime=0;
        // ls is the playable duration less 500; rangeEnd and the timer's end add the 500 back, so
        // a duration of 10000 gives an event end of 9500 and a timer end of 10000.
        long ls=VideoProjectManager.getInstance().getProject().getPlayableDuration()-500;
        selectionEvent.endTime=ls;
        selectionEvent.rangeEnd=ls+500;
        selectionEvent.rangeStart=selectionEvent.startTime;
        timer.startTime=0;
        timer.endTime=ls+500;
        timer.validate();
        // The action takes objects.size() before the add, which is the index the timer then
        // occupies, and captures its new JSON only after the add.
        DisplayObjectAction action=new DisplayObjectAction(objects.size(),"newTimer");
        objects.add(timer);
        action.captureNewJson();
        UndoManager.getInstance().recordAction(action);
        getInstance().callback.seekToTime(-1);
    }
    public List<DisplaySentence> getSentences()
    {
        return sentences;
    }

    /**
     * Replaces the list reference itself, so a list obtained earlier from getSentences is no
     * longer the model's; the text layer player is reset after the swap.
     */
    public void setSentences(List sentences)
    {
        this.sentences = sentences;
        TextLayerPlayer.getInstance().reset();
    }
    /**
     * -1 means nothing is selected, and the selection getters then return pendingSentence.
     * Otherwise this indexes sentences in Sentences mode and objects in the other editor modes.
     */
    public int selectedIndex = -1;
    public SelectedSentnceMode selectedMode;
    public DisplayCallback callback;
    /**
     * Built by addNewEmptySentence but not in any list yet; insertNewSentence adds it to sentences
     * at newSentenceIndex, and addNewObject appends it to objects.
     */
    public DisplaySentence pendingSentence;

    /**
     * addNewEmptySentence resets this to -1; it has to hold a valid insert position before
     * insertNewSentence runs, since List.add at -1 throws.
     */
    public int newSentenceIndex = -1;
    public String defaultSentenceType = "WordAfterWordSentence";
    public DisplaySentence.TextLocationType defaultTextLocation = DisplaySentence.TextLocationType.LowerMiddle;

    public SetLoacationTypeMode locationTypeMode = SetLoacationTypeMode.All;
    /**
     * In Format mode selectSentenceAt returns at once; touch positions and word-range adjustments
     * are passed on only in Sentences mode.
     */
    public EditorMode editorMode = EditorMode.Sentences;
    public boolean isSelectionCleared =false;

    public List<timing.RowTiming> pendingList;
    public Object pendingTag;
    public double duration;
    public boolean isDirty=false;
    public boolean isLoaded;
    public boolean isFormatting=false;
    public boolean analysisDone=false;
    public boolean isShuffling=false;
    public boolean isLocked=false;

    public boolean isMuted=false;
    public boolean verticalVideo=false;
    /**
     * Created by the first addHandle or moveWordsToNeighbor and reused after that; removeHandle
     * expects it to exist already.
     */
    public HandleSelection handleTracker = null;

    /**
     * Keeps the word views selected inside one sentence. hasPrevious and hasNext say whether a
     * single selected edge word may move to the previous or next sentence; selecting a word from
     * another sentence resets the set.
     */
    public class HandleSelection
    {
        /**
         * WordView instances in the order they were selected; the one at index 0 receives the
         * button-state notifications.
         */
        List handles = new ArrayList();
        boolean hasPrevious ;
        boolean hasNext ;

        /**
         * Starts at 0, so the first word added from sentence 0 doesn't count as a change of
         * sentence; handles is empty at that point anyway.
         */
        int sentenceIndex;

        public void addSelectedHandle(WordView wordView)
        {

            // A word from another sentence starts a new selection. If either flag was set, the old
            // first handle is notified; then every old handle is deselected and both flags are
            // cleared.
            if(wordView.getParentSentenceIndex()!=sentenceIndex)
            {
                if((this.hasPrevious||this.hasNext)&&handles.size()>0)
                {
                    WordView ex= (WordView) handles.get(0);
                    ex.notifyParentClicked();
                }
                // deselect removes the view from handles, so the loop walks a copy.
                for(Object vvh:new ArrayList(this.handles))
                {
                    ((WordView)vvh).deselect();
                }
                this.handles.clear();
                this.hasPrevious=false;
                this.hasNext=false;
            }
            // The tracker's sentence also becomes the model's selectedIndex.
            this.sentenceIndex=wordView.getParentSentenceIndex();
            selectedIndex=sentenceIndex;
            handles.add(wordView);
            updateSelectionState();

            // Controls are enabled only when the set grows to one handle; later additions leave
            // them as they are.
            if(handles.size()==1)
            {
                setControlsEnabled(true);
            }
        }

        public void updateSelectionState()
        {
            // With one handle, both flags are set true and then narrowed by updateHandleButtons to
            // whether a previous and a next sentence exist; the flag passed on is false only for a
            // word tagged first. With more handles, the first handle is notified through
            // notifyParentClicked while either flag is set, but the flags themselves stay as they
            // were.
            if(handles.size()==1)
            {
                // the tag holds "<something>:<position>", position being first or last
                String pos= ((String)((WordView)handles.get(0)).getTag()).split(":")[1];

                hasPrevious=true;
                hasNext=true;

                if(pos.equals("first"))
                {
                    updateHandleButtons(false);
                }
                else
                {
                    updateHandleButtons(true);
                }
            }
            else
            {
                if(hasPrevious||hasNext)
                    ((WordView)handles.get(0)).notifyParentClicked();
            }

        }

        /**
         * Narrows the flags to what the sentence's neighbours allow. If hasPrevious is set, it
         * becomes sentenceIndex > 0, and a set hasNext becomes "not the last sentence". If
         * hasPrevious is clear, hasNext is recomputed outright, giving false for a one-sentence
         * list or for the last sentence. Index 0 of 3 with both flags set gives false and true.
         * The result goes to the first handle's parent.
         */
        public void updateHandleButtons(boolean flag)
        {
            if(hasPrevious) {
                hasPrevious=sentenceIndex>0;
                if(hasNext)
                {
                    hasNext=sentenceIndex >= sentences.size() - 1 ? false : true ;
                }
            }
            else
            {
                hasNext=sentences.size() <= 1?false:sentenceIndex >= sentences.size() - 1 ? false : true ;
            }
            ((WordView)handles.get(0)).notifyParentStateChanged(hasPrevious,hasNext,flag);
        }
        /**
         * Deletes the selected words. Each handle's WordItem is removed from the sentence's own
         * wordItems list, the remaining words are joined with single spaces and applied with
         * updateText, and the sentence's start time is returned for seeking. Selecting b in "a b
         * c" leaves "a c". The handles list itself is not cleared here.
         */
        public long applyTextEdit()
        {
            List changedList = ( List ) ((DisplaySentence)sentences.get(this.sentenceIndex)).wordItems;
            for(Object ss:this.handles) {
                changedList.remove(((WordView)ss).getWordItem());
            }

            String wordBlock="";
            for(int i=0;i<changedList.size();i++)
            {
                wordBlock +=((WordItem)changedList.get(i)).text+" ";
            }
            wordBlock=wordBlock.trim();
            ((DisplaySentence)sentences.get(this.sentenceIndex)).updateText(wordBlock);
            return ((DisplaySentence)sentences.get(this.sentenceIndex)).startTime;
        }
        /**
         * When one handle remains, its tag sets a single direction: a word tagged first may only
         * move to the previous sentence, and one tagged last only to the next. updateHandleButtons
         * then checks that this neighbour exists. A middle word leaves both flags false and sends
         * no state. Emptying the set disables the controls.
         */
        public void removeSelectedHandle(WordView wordView)
        {
            //clear previous
            if((this.hasPrevious||this.hasNext)&&handles.size()>0)
            {
                WordView ex= (WordView) handles.get(0);
                ex.notifyParentClicked();
            }
            handles.remove(wordView);
            if(handles.size()==1)
            {
                this.hasPrevious=((String)((WordView)handles.get(0)).getTag()).split(":")[1].equals("first");
                this.hasNext=((String)((WordView)handles.get(0)).getTag()).split(":")[1].equals("last");
                if(this.hasNext||this.hasPrevious)
                {
                    updateHandleButtons(hasPrevious);
                }

            }
            if(handles.size()==0)
            {
                setControlsEnabled(false);
            }

        }

        /**
         * Moves a leading run of words to the previous sentence (isFirst) or a trailing run to the
         * next one, and returns a start time to seek to. For isFirst, wordIndex is the last word
         * moved, so words 0 to wordIndex go; otherwise it is the first word moved, so words
         * wordIndex to the end go. s1 always covers the earlier of the two sentences and s2 the
         * later; both are recorded as one composite step.
         */
        public long moveWordsAcrossSentence(int wordIndex,boolean isFirst)
        {
            // Stays -1 if an exception comes before a seek time is set. A neighbour index out of
            // range, such as isFirst on sentence 0, fails on the first get and ends in the catch
            // before anything is changed or recorded.
            long tc= -1;
            try {
                SentenceChangeAction s1;
                SentenceChangeAction s2;
                if(isFirst)
                {
                    AnalyticsModel.getInstance().logMessage("first "+wordIndex);
                    s1 =new SentenceChangeAction(this.sentenceIndex-1,"fl");
                    s2 =new SentenceChangeAction(this.sentenceIndex,"fl");
                    // When both sentences have timed word items, the words move as objects and the
                    // times follow them; otherwise the text path below splits the time in
                    // proportion to word count.
                    if(((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem!=null&&((DisplaySentence)sentences.get(sentenceIndex-1)).textSentenceItem!=null) {
                        // Each pass takes the current sentence's first word, appends it to the
                        // previous sentence and sets that sentence's end to the moved word's start
                        // plus its duration, so after the loop the previous sentence ends with the
                        // last moved word.
                        for (int i = 0; i <= wordIndex; i++) {
                            WordItem word = (WordItem) ((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem.getWordItemsList().remove(0);
                            ((DisplaySentence)sentences.get(sentenceIndex - 1)).textSentenceItem.getWordItemsList().add(word);
                            int index = ((DisplaySentence)sentences.get(sentenceIndex - 1)).textSentenceItem.getWordItemSize() - 1;
                            ((DisplaySentence)sentences.get(sentenceIndex - 1)).endTime = ((WordItem)((DisplaySentence)sentences.get(sentenceIndex - 1)).textSentenceItem.getWordItemsList().get(index)).getStartTime() + ((WordItem)((DisplaySentence)sentences.get(sentenceIndex - 1)).textSentenceItem.getWordItemsList().get(index)).getDuration();

                        }
                        tc=((DisplaySentence)sentences.get(sentenceIndex-1)).startTime;
                        ((DisplaySentence)sentences.get(sentenceIndex-1)).getSentenceText();
                        ((DisplaySentence)sentences.get(sentenceIndex-1)).validate();

                        s1.captureRedoSnapshot();

                        // If words remain, the current sentence now starts at its new first word.
                        // If none remain, it is removed and s2 gets no redo snapshot, since the
                        // sentence no longer exists.
                        if (((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem.getWordItemsList().size()>0) {
                            ((DisplaySentence)sentences.get(sentenceIndex)).startTime = ((WordItem)((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem.getWordItemsList().get(0)).getStartTime();
                            ((DisplaySentence)sentences.get(sentenceIndex)).getSentenceText();
                            ((DisplaySentence)sentences.get(sentenceIndex)).validate();
                            s2.captureRedoSnapshot();;
                        }
                        else
                        {
                            sentences.remove(sentenceIndex);
                            s2.clearRedoSnapshot();;
                        }

                    }
                    else
                    {
                        String words[]=((DisplaySentence)sentences.get(sentenceIndex)).getSentenceText().split(" ");
                        // Time is split in proportion to the words moved. For 4 words spanning
                        // 1000 to 5000 with wordIndex 1, percent is 0.5 and newTc is 3000: the
                        // previous sentence gains the first two words and ends at 3000, and the
                        // current sentence keeps the last two and starts there.
                        double percent=(double)(wordIndex+1)/words.length;
                        long newTc=(long)(percent*(((DisplaySentence)sentences.get(sentenceIndex)).endTime- ((DisplaySentence)sentences.get(sentenceIndex)).startTime))+((DisplaySentence)sentences.get(sentenceIndex)).startTime;
                        String sText="";
                        for(int i=wordIndex+1;i<words.length;i++)
                        {
                            sText+=words[i]+" ";
                        }
                        sText=sText.trim();
                        String sNew=((DisplaySentence)sentences.get(sentenceIndex-1)).getSentenceText();
                        for(int i=0;i<=wordIndex;i++)
                        {
                            sNew+=" "+words[i];
                        }
                        ((DisplaySentence)sentences.get(sentenceIndex-1)).updateText(sNew);
                        ((DisplaySentence)sentences.get(sentenceIndex-1)).endTime=newTc;
                        s1.captureRedoSnapshot();
                        if(sText.trim()=="")
                                {
                                    sentences.remove(sentenceIndex);
                                    tc=((DisplaySentence)sentences.get(sentenceIndex-1)).startTime;
                                    s2.clearRedoSnapshot();
                                }
                                else
                                {
                                    ((DisplaySentence)sentences.get(sentenceIndex)).startTime=newTc;
                                    ((DisplaySentence)sentences.get(sentenceIndex)).updateText(sText);
                                    tc=((DisplaySentence)sentences.get(sentenceIndex-1)).startTime;
                                    s2.captureRedoSnapshot();
                                }


                    }
                }
                else
                {
                    AnalyticsModel.getInstance().logMessage("last" + wordIndex);

                    s1 =new SentenceChangeAction(this.sentenceIndex,"fl");
                    s2 =new SentenceChangeAction(this.sentenceIndex+1,"fl");
                    if(((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem!=null&&((DisplaySentence)sentences.get(sentenceIndex+1)).textSentenceItem!=null)
                    {



                        // Words are popped from the end and inserted at the front of the next
                        // sentence, which keeps their order, and the next sentence's start follows
                        // each inserted word. With 5 words and wordIndex 3, word 4 moves and then
                        // word 3, and the loop stops at size 3.
                        while (((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem.getWordItemsList().size()>wordIndex)
                        {
                            WordItem next=(WordItem) ((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem.getWordItemsList().remove(((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem.getWordItemSize()-1);
                            ((DisplaySentence)sentences.get(sentenceIndex+1)).textSentenceItem.getWordItemsList().add(0,next);
                            ((DisplaySentence)sentences.get(sentenceIndex+1)).startTime=((WordItem)((DisplaySentence)sentences.get(sentenceIndex+1)).textSentenceItem.getWordItemsList().get(0)).getStartTime();

                        }

                        ((DisplaySentence)sentences.get(sentenceIndex+1)).getSentenceText();
                        ((DisplaySentence)sentences.get(sentenceIndex+1)).validate();
                        s2.captureRedoSnapshot();

                        // A current sentence that still has words ends at its last word's start
                        // plus duration; an emptied one is removed, and s1 gets no redo snapshot.
                        if (((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem.getWordItemSize()>0) {
                            int index = ((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem.getWordItemSize() - 1;
                            ((DisplaySentence)sentences.get(sentenceIndex)).endTime = ((WordItem)((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem.getWordItemsList().get(index)).getStartTime() + ((WordItem)((DisplaySentence)sentences.get(sentenceIndex)).textSentenceItem.getWordItemsList().get(index)).getDuration();
                            ((DisplaySentence)sentences.get(sentenceIndex)).getSentenceText();
                            ((DisplaySentence)sentences.get(sentenceIndex)).validate();
                            s1.captureRedoSnapshot();
                        }
                        else
                        {
                            sentences.remove(sentenceIndex);

                            s1.clearRedoSnapshot();
                        }
                        // After a removal, this index holds the former next sentence, so the seek
                        // goes to that sentence's start.
                        tc = ((DisplaySentence)sentences.get(sentenceIndex)).startTime;;

                    }
                    else {
                        String words[] = ((DisplaySentence)sentences.get(sentenceIndex)).getSentenceText().split(" ");
                        // The same proportional split from the other side. For 4 words over 1000
                        // to 5000 with wordIndex 1, percent is 0.25 and newTc is 2000: the current
                        // sentence keeps one word and ends at 2000, and the next gets three words
                        // prepended and starts at 2000.
                        double percent = (double) wordIndex / words.length;
                        long newTc = (long) (percent * (((DisplaySentence)sentences.get(sentenceIndex)).endTime - ((DisplaySentence)sentences.get(sentenceIndex)).startTime)) + ((DisplaySentence)sentences.get(sentenceIndex)).startTime;
                        String sText = "";
                        for (int i = 0; i < wordIndex; i++) {
                            sText += words[i] + " ";
                        }
                        sText=sText.trim();
                        String sNew = ((DisplaySentence)sentences.get(sentenceIndex + 1)).getSentenceText();
                        // Walking backwards while prepending keeps the moved words in their
                        // original order in front of the next sentence's text.
                        for (int i = words.length-1; i >=wordIndex; i--) {
                            sNew = words[i] + " " + sNew;
                        }
                        ((DisplaySentence)sentences.get(sentenceIndex+1)).startTime=newTc;
                        ((DisplaySentence)sentences.get(sentenceIndex + 1)).updateText(sNew);
                        s2.captureRedoSnapshot();
                        if(sText.trim()=="")
                        {
                            sentences.remove(sentenceIndex);
                            tc=((DisplaySentence)sentences.get(sentenceIndex)).startTime;
                            s1.clearRedoSnapshot();
                        }
                        else {

                            ((DisplaySentence)sentences.get(sentenceIndex)).endTime=newTc;
                            ((DisplaySentence)sentences.get(sentenceIndex)).updateText(sText);
                            tc=((DisplaySentence)sentences.get(sentenceIndex)).startTime;
                            s1.captureRedoSnapshot();
                        }
                    }
                }
                // Both snapshots are recorded as one undo step; after that the handles and both
                // flags are cleared.
                CompositeAction cAr = new CompositeAction("firstLast");
                cAr.add(s1);
                cAr.add(s2);

                UndoManager.getInstance().recordAction(cAr);
                handles.clear();
                hasNext=false;
                hasPrevious=false;
            }
            catch (Exception e)
            {
                AnalyticsModel.getInstance().logError("",e);
            }
            return tc;
        }

    }
    /**
     * Creates the tracker on first use. Any exception while updating the selection is logged, not
     * thrown.
     */
    public void addHandle(WordView wordView)
    {
        try {
            if (this.handleTracker == null) {
                handleTracker = new HandleSelection();
            }

            handleTracker.addSelectedHandle(wordView);
        }
        catch (Exception ex)
        {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(),ex);
        }
    }
    /**
     * Needs an earlier addHandle, because handleTracker is not created here.
     */
    public void removeHandle(WordView wordView)
    {
        handleTracker.removeSelectedHandle(wordView);
    }


    /**
     * Deletes the selected words from the tracked sentence (see applyTextEdit) and seeks to that
     * sentence's start. The action is created before the edit, given its redo snapshot after it,
     * and then recorded.
     */
    public void seekToTrackedPosition()
    {
        try {
            // recorded for undo as a text edit is (EditVideoActivity.applyTextEdit)
            SentenceChangeAction sca = new SentenceChangeAction(handleTracker.sentenceIndex, "text");
            long tc=handleTracker.applyTextEdit();
            sca.captureRedoSnapshot();
            UndoManager.getInstance().recordAction(sca);
            callback.seekToTime(tc);
        }
        catch(Exception ex)
        {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(),ex);
        }

    }

    /**
     * Points the tracker at the model's selected sentence first. The move works on
     * handleTracker.sentenceIndex, which may still name an earlier selection. The seek then uses
     * the returned time, which is -1 if the move failed early.
     */
    public void moveWordsToNeighbor(int wordIndex,boolean isFirst)
    {
        try {
            if (this.handleTracker == null)
            {
                handleTracker = new HandleSelection();
            }
            this.handleTracker.sentenceIndex = selectedIndex;

            long tc=handleTracker.moveWordsAcrossSentence(wordIndex,isFirst);
            callback.seekToTime(tc);

        }
        catch (Exception e)
        {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(),e);
        }

    }
    /**
     * Word held for the next applyWordTiming call, which clears it afterwards.
     */
    public WordItem selectedWord;

/**
 * Seeks to the selected item's start through seekToPosition, then asks the player to play unless
 * the model is paused.
 */
public void refreshSelection()
{
    if(selectedIndex!=-1)
    {
        callback.seekToPosition(getSelectedObject().startTime);
    }
    if(!isPaused)
    {
        callback.playPlayer();
    }
}
    /**
     * Seeks through seekToTime instead and makes no play call; nothing happens when nothing is
     * selected.
     */
    public void seekToSelected()
    {
        if(selectedIndex!=-1)
        {
            callback.seekToTime(getSelectedObject().startTime);
        }
    }

    /**
     * HandleSelection calls this with true when the first handle is added and with false when the
     * last one is removed.
     */
    public void setControlsEnabled(boolean isEnabled)
    {
        callback.setHighlightEnabled(isEnabled);
    }
    public void setButton(ImageButton imageButton)
    {
        callback.setButton(imageButton);
    }
    // re-selects the current sentence when the changed object affects what is shown for it
    public void reselectIfAffected(DisplayObject object,int index)
    {
        // Reselects when the change is to the selected item and the mode isn't Base. Otherwise it
        // reselects only if both the changed object and the selected one use the shared All style
        // mode.
        if(selectedMode==SelectedSentnceMode.Base||index!=selectedIndex)
        {
            if(object.styleMode!=DisplaySentence.StyleMode.All||getSelectedObject().styleMode!=DisplaySentence.StyleMode.All)
            {
                return;
            }
        }
        // The same index and mode are passed with a null event, so selectSentenceAt rebuilds the
        // event from the current times.
        selectSentenceWithMode(selectedIndex,null,selectedMode);
    }
    /**
     * A null item reuses the word stored by setSelectedWord. Either way, selectedWord is cleared
     * after the callback, so a stored word is used at most once.
     */
    public void applyWordTiming(WordItem item,int start,int end)
    {
        if(item!=null)
        {
             this.selectedWord=item;
        }
        callback.applyWordTiming(selectedWord,start,end);
        this.selectedWord=null;
    }
    /**
     * Forwarded only in Sentences mode; in the other editor modes the call does nothing.
     */
    public void adjustWordRangeAt(int time,int index)
    {
        if(editorMode == EditorMode.Sentences)
        {
            callback.adjustWordRange(time,index);
        }
    }
    public void setSelectedWord(WordItem item)
    {
        this.selectedWord=item;
    }
    public long getPlayableDuration2()
    {
        return VideoProjectManager.getInstance().getProject().getPlayableDuration();
    }

    /**
     * Caption sentences in display order. Shuffling replaces entries in place, while split, move
     * and delete add or remove entries, and undo actions refer to entries by index.
     */
    public List<DisplaySentence> sentences =new ArrayList<>();
    /**
     * Overlay objects such as timers and images; selectedIndex points here outside Sentences mode.
     */
    public List<DisplayObject> objects =new ArrayList<DisplayObject>();
    public  boolean isPreview=false;
    /**
     * While false, refreshSelection and resumePlayer restart playback after their other work.
     */
    public  boolean isPaused=false;
    /**
     * Maps image file names to bitmaps; addImage puts a bitmap here before its background save
     * starts.
     */
    public  Map imageCache=new HashMap();

    /**
     * duration is in milliseconds; this gives microseconds, the unit of sentence times, so 2500
     * gives 2,500,000.
     */
    public long getDurationMicros()
    {
        return (long)(duration * 1000);
    }

    /**
     * A selected item in Uniq style mode gets its own location. Otherwise, including when nothing
     * is selected, the shared location in BasicTextLocationHelper changes. Each path gets a
     * location action from UndoManager under its own name and captures the new location after the
     * change.
     */
    public void setTextLocation(Rect location)
    {
        if (selectedIndex != -1 &&getSelectedObject()!=null && getSelectedObject().styleMode == DisplaySentence.StyleMode.Uniq) {

            TextLocationAction action = UndoManager.getInstance().textLocationAction("c_unique");
            getSelectedObject().setCTextLocation(location);
            action.captureNewLocation();

        } else {
            TextLocationAction action = UndoManager.getInstance().textLocationAction("c_all");
            BasicTextLocationHelper.getInstance().setCustomTextLocation(location);
            action.captureNewLocation();
        }
    }
    public static DisplayModel getInstance()
    {
        if(instance==null)
        {
            instance= new DisplayModel();
        }
        return instance;
    }
    public void pausePlayerIfNotPaused()
    {
        if(!isPaused)
        {
            callback.playPlayer();
        }
    }
    /**
     * Does nothing while the model is paused.
     */
    public void resumePlayer()
    {
        if(!isPaused) {

            callback.resumePlayback();
        }
    }
    /**
     * Stored in selectedMode by selectSentenceAt. resetMode restores Base, and reselectIfAffected
     * skips reselecting for Base unless both items share the All style.
     */
    public enum SelectedSentnceMode
    {
        Text,
        Style,
        Timing,
       Base,
        ImageTiming,
        StyleTiming,
        TimingToStyle
    }
    /**
     * Options for shuffleStyles. A new instance shuffles font, fill colour, highlight colour and
     * line split, but not the frame. startRange and endRange of -1 mean the whole list, and
     * endRange is inclusive.
     */
    public static class ShuffleParameters
    {
        public ShuffleParameters()
        {
            font=fontColor=highlightColor=alignment=true;
        }

        public boolean font;
        public boolean fontColor;
        public boolean highlightColor;
        public boolean alignment;
        public boolean frame;

        /**
         * Logged as the shuffleParameters value of the shuffle analytics event.
         */
        @Override
        public String toString() {
            return "ShuffleParameters{" +
                    "startRange=" + startRange +
                    ", endRange=" + endRange +
                    ", font=" + font +
                    ", fontColor=" + fontColor +
                    ", highlightColor=" + highlightColor +
                    ", alignment=" + alignment +
                    ", frame=" + frame +
                    '}';
        }

        public int startRange=-1;
        public int endRange=-1;
    }
    public enum SetLoacationTypeMode
    {
        All,
        Uniqe,

    }
    public enum EditorMode
    {
        Sentences,
        StaticObjects,
        Format
    }
    /**
     * Maps short type codes to sentence classes. The two lists start with room for three entries
     * and grow as needed.
     */
    private DisplayModel()
    {
        sentenceTypeMap=new HashMap();
        sentenceTypeMap.put("STEPS", WordAfterWordSentence.class);
        sentenceTypeMap.put("TYPER", TypeWriterDisplaySentence.class);
        sentenceTypeMap.put("SCALE", ScalingLineSentence.class);
        sentenceTypeMap.put("WORDI", BigWordsSentence.class);
        sentenceTypeMap.put("SLIDO", SlidingSentence.class);
        sentenceTypeMap.put("BIGsmall", BigSmallLineSentence.class);
        sentenceTypeMap.put("BASE", BasicSubtitileSentnce.class);
        sentenceTypeMap.put("SUBTITLE", SubtitleLowSentence.class);
        sentenceTypeMap.put("EMP", EmphaziedSentence.class);
        sentenceTypeMap.put("LAST", LastWordHighlightedSentence.class);
        sentenceTypeMap.put("SpecialK",SpecialKSentence.class);

        locationListeners= new ArrayList(3);
        secondaryList= new ArrayList(3);
    }

    /**
     * Adds a bitmap overlay, pinned with its own RightSide location, for the whole playable
     * duration and selects it in ImageTiming mode. Its name is the project's created_time_id
     * joined to the current time formatted as HHmmss. The PNG is written on a separate thread, so
     * this call does not wait for the save.
     */
    public void addImage(final Bitmap bitmap)
    {
        DisplayImage image=new DisplayImage();
        String newName=VideoProjectManager.getInstance().getProject().created_time_id+"_"+new SimpleDateFormat("HHmmss").format(new Date());
        image.fileName=newName;
        // The bitmap is cached under the new name before the background save begins.
        imageCache.put(newName,bitmap);
        Thread thread =new Thread(new Runnable() {
            @Override
            public void run() {
                VideoProjectManager.getInstance().saveThumbnailPng(image.fileName,bitmap);
            }
        });
        thread.start();
        image.styleMode= DisplaySentence.StyleMode.Uniq;
        image.textLocationType= DisplaySentence.TextLocationType.CustomUniq;
        image.customTextLocation=new CustomTextLocation(DisplaySentence.TextLocationType.RightSide);
        SelectionEvent selectionEvent =new SelectionEvent();
        selectionEvent.startTime=0;
        long ls=VideoProjectManager.getInstance().getProject().getPlayableDuration()-500;
        selectionEvent.endTime=ls;
        selectionEvent.rangeEnd=ls+500;
        selectionEvent.rangeStart=selectionEvent.startTime;
        image.startTime=0;
        image.endTime=ls+500;
        image.validate();
        // As in addTimer, the index is taken before the append and the JSON is captured after it.
        DisplayObjectAction action=new DisplayObjectAction(objects.size(),"newImage");
        objects.add(image);
        action.captureNewJson();
        UndoManager.getInstance().recordAction(action);
        getInstance().callback.seekToTime(-1);
        // objects.size()-1 is the image just added. The event built above is passed as it is, so
        // selectSentenceAt doesn't rebuild it.
        getInstance().selectSentenceWithMode(objects.size()-1,  selectionEvent, SelectedSentnceMode.ImageTiming);
    }

    /**
     * Moves pendingSentence into sentences at newSentenceIndex, registers it as a location
     * listener and validates it. The action's undo snapshot is cleared after its redo snapshot is
     * taken, since the sentence has no earlier state.
     */
    public void insertNewSentence(final DisplaySentence sentence)
    {
        getInstance().getSentences().add(getInstance().newSentenceIndex,getInstance().pendingSentence);
        getInstance().pendingSentence.newSentenceMode=false;
        BasicTextLocationHelper.getInstance().addListener(getInstance().pendingSentence);
        getInstance().pendingSentence.updated=true;
        getInstance().pendingSentence.validate();
        SentenceChangeAction action=new SentenceChangeAction(getInstance().newSentenceIndex,"new\u05bcSentence");
        UndoManager.getInstance().recordAction(action);
        action.captureRedoSnapshot();
        action.clearUndoSnapshot();
    }
    /**
     * Like insertNewSentence, but appends pendingSentence to objects and marks it not animated.
     * The action index is objects.size() taken before the append, and its new JSON is captured
     * after validation.
     */
    public void addNewObject()
    {
        DisplayObjectAction action=new DisplayObjectAction(objects.size(),"new\u05bcSentenceobj");
        UndoManager.getInstance().recordAction(action);
        getInstance().getObjects().add(getInstance().pendingSentence);
        getInstance().pendingSentence.isAnimated=false;
        getInstance().pendingSentence.newSentenceMode=false;
        BasicTextLocationHelper.getInstance().addListener(getInstance().pendingSentence);
        getInstance().pendingSentence.updated=true;
        getInstance().pendingSentence.validate();
        action.captureNewJson();
    }
    public void updateTiming(final long start,final long end,final boolean isAccurate)
    {
        callback.updateRange(start, end,isAccurate);
    }
    /**
     * Clears every emphasis flag and builds one snapshot action per sentence. The composite is
     * recorded as one undo step.
     */
    public void clearAllEmphasis()
    {
        try {
            CompositeAction cs= new CompositeAction("clear_all_emp");
            for(int i=0;i<sentences.size();i++) {
                // Each sentence's action is made before its flags change and given a redo snapshot
                // after validate, whether or not any of its words were emphasised.
                SentenceChangeAction sa = new SentenceChangeAction(i,"clear_all_emp");
                for(WordItem item:((DisplaySentence)sentences.get(i)).wordItems) {
                    if (item.empazised)
                        item.empazised= false;

                }

                ((DisplaySentence)sentences.get(i)).updated=true;

               ((DisplaySentence)sentences.get(i)).validate();
                sa.captureRedoSnapshot();
                cs.add(sa);
            }
            UndoManager.getInstance().recordAction(cs);

        }
        catch (Exception e)
        {
            AnalyticsModel.getInstance().logError("",e);
        }
    }
    public void notifyUiRefresh()
    {
        callback.onStyleRefresh();
    }
    public void refreshTimeline()
    {
        callback.onSelectionCleared();
    }
    /**
     * Selects with no word position; -1 is passed to the callback as sentenceTc.
     */
    public void selectSentenceWithMode(int index,
                                               SelectionEvent event,SelectedSentnceMode mode) {
        selectSentenceAt(index, -1, event,mode);
    }
    public void selectStyleTiming()
    {

        getInstance().selectSentenceWithMode(selectedIndex,null,SelectedSentnceMode.StyleTiming);
    }
    public void selectTimingToStyle()
    {

        getInstance().selectSentenceWithMode(selectedIndex,null,SelectedSentnceMode.TimingToStyle);
    }
    /**
     * Stores the mode and index, builds a SelectionEvent when none is given, and hands both to
     * callback.showSelection. Nothing happens in Format mode, and errors are logged.
     */
    public void selectSentenceAt(int index, int sentenceTc,
                                               SelectionEvent event,SelectedSentnceMode  mode) {
        try {
             if(editorMode == EditorMode.Format) {
                 return;
             }


            selectedMode = mode;
            selectedIndex = index;
            // An index of -1 with no event passes a null event on.
            if (event == null&&index!=-1) {
                event = new SelectionEvent();
                if (editorMode == EditorMode.Sentences)
                {
                    // selectedMode was set to mode just above, so in Style mode this sends a null
                    // event unless the selected sentence uses the Uniq style mode.
                    if(mode==SelectedSentnceMode.Style&&(selectedMode!=SelectedSentnceMode.Style||((DisplaySentence)getSentences().get(selectedIndex)).styleMode!= DisplaySentence.StyleMode.Uniq))
                    {
                        event = null;
                    }
                    else {
                        // The range runs from one past the previous sentence's end to one before
                        // the next sentence's start, which bounds the sentence between its
                        // neighbours. A previous end of 2000 and a next start of 6000 give 2001 to
                        // 5999. The first sentence's range starts at 0, and the last one's ends at
                        // the playable duration.
                        event.rangeStart = (selectedIndex > 0) ? (int) (((DisplaySentence) getSentences().get(selectedIndex - 1)).endTime + 1) : 0;
                        event.rangeEnd = selectedIndex + 1 < getSentences().size() ? ((DisplaySentence) getSentences().get(selectedIndex + 1)).startTime - 1 : VideoProjectManager.getInstance().getProject().getPlayableDuration();
                        event.startTime = ((DisplaySentence) getSentences().get(selectedIndex)).startTime;
                        event.endTime = ((DisplaySentence) getSentences().get(selectedIndex)).endTime;
                    }
                }
                else {
                    // Objects get the whole playable duration as their range, whatever other
                    // objects hold.
                    event.rangeStart = 0;
                    event.rangeEnd =VideoProjectManager.getInstance().getProject().getPlayableDuration();
                    event.startTime = ((DisplayObject) objects.get(selectedIndex)).startTime;
                    event.endTime = ((DisplayObject) objects.get(selectedIndex)).endTime;

                }
            }

            callback.showSelection(index, sentenceTc, event);

        }
        catch(Exception e)
        {
            AnalyticsModel.getInstance().logError(DisplayModel.this.getClass().getSimpleName()+"setSelcetedSentenceIndex",e);
        }
    }
    /**
     * Receives the model's requests to the player and views: seeks, playback, selection display,
     * range and word-timing updates, and refreshes. getContext supplies the resources that
     * shuffleStyles reads colours from.
     */
    public interface DisplayCallback
    {
        public void showSelection(int index,int sentenceTc,SelectionEvent event);
        public void updateRange(long start,long end,boolean isAccurate);
        public void applyWordTiming(WordItem word,int start,int end);
        public void seekToTime(long time);
        public void seekWithFlag(long time,boolean flag);
        public void playPlayer();
        public void resumePlayback();
        public void setButton(ImageButton imageButton);
        public void seekToPosition(long time);

        public  void setPlayPosition(long time);
        public EditVideoActivity.UXmode getUXmode();
        Context getContext();
        public void setHighlightEnabled(boolean isEnabled);
        public void setPlaybackEnabled(boolean isEnabled);
        void onReset();

        void onStyleRefresh();

        void onSelectionCleared();

        void onTextRefresh();

        void onDataChanged();
        void onPositionChanged(int posX,int posY);


        void addLocationListener(DisplaySettingsListener listener);
        void onSelectionChanged();
        void onFormatChanged(StylePackConsumer consumer);
        void onSentenceSplit();
        public void onStart();
        public void adjustWordRange(int time,int whichPoint);
        public void applyStylePack(StylePack pack);
        public void onEnd();
    }

    /**
     * Acts only in Sentences mode. Listeners get the raw x and y first; then the stored position
     * is updated, keeping the old touchY when y is -1 or less.
     */
    public void updateTouchPosition(int x,int y)
    {

        if(editorMode==EditorMode.Sentences)
        {
            for(DisplaySettingsListener l: (List<DisplaySettingsListener>) locationListeners)
            {
                l.onPosition(x,y);
            }
            this.touchX=x;
            this.touchY=y<=-1?touchY:y;
        }
    }

    public void resetMode()
    {
        this.selectedMode=SelectedSentnceMode.Base;
    }

    public void resetView()
    {
        callback.onTextRefresh();
    }
    /**
     * Gives each sentence in the range a random style pack whose class differs from the sentence
     * before it. endRange is inclusive and clamped, so startRange 2 and endRange 10 over 5
     * sentences shuffle indexes 2 to 4. Every sentence in the range becomes Uniq, is rebuilt as
     * the picked class, and is recorded in one composite undo step; the selection is cleared
     * afterwards.
     */
    public void shuffleStyles(final ShuffleParameters parameters)
    {
        try {
            int sStart = parameters.startRange > -1 ? parameters.startRange : 0;
            int sEnd = parameters.endRange > -1 ? Math.min(parameters.endRange+1, getSentences().size()) : getSentences().size();
            // With frame set, the shared location becomes a Shuffle location for every sentence
            // that uses it.
            if (parameters.frame) {
                BasicTextLocationHelper.getInstance().customTextLocation = new CustomTextLocation(DisplaySentence.TextLocationType.Shuffle);
            }
            DisplaySentence cache;
            CompositeAction cs = new CompositeAction("shuffle");
            // The loop runs upward, so sentence i-1 already has its new style when it lies in the
            // range; adjacent shuffled sentences therefore differ in class, font, fill colour and
            // line split.
            for (int i = sStart; i < sEnd; i++)

            {

                SentenceChangeAction sAction = new SentenceChangeAction(i, "shuffle");
                ((DisplaySentence) getSentences().get(i)).styleMode = DisplaySentence.StyleMode.Uniq;
                int random = new Random().nextInt(StylePack.getStylePckList().size());
                // With a start range, the pack that is modified comes from the selected sentence
                // rather than from each sentence. It is read before the sentence is replaced
                // below.
                cache = parameters.startRange > -1 ? getSelectedSentence() : (DisplaySentence) sentences.get(i);
                StylePack cached = cache.getStylePack();

                // each random pick is repeated until it differs from the previous sentence
                while (i > 0 && ((DisplaySentence) getSentences().get(i - 1)).getStylePack().implemantingDisplaySentenceClass.equals(
                        ((StylePack) StylePack.getStylePckList().get(random)).implemantingDisplaySentenceClass)) {
                    random = new Random().nextInt(StylePack.getStylePckList().size());
                }
                // The sentence is swapped for a copy of the picked class, and cached is applied to
                // the copy once the options below have changed it.
                sentences.set(i, TextStyleFactory.copyAsSentenceType(((StylePack) StylePack.getStylePckList().get(random)).implemantingDisplaySentenceClass, (DisplaySentence) sentences.get(i)));
                cached.fitFrmae = true;
                cached.isFixFont = false;
                cached.isAnimated = true;
                if (parameters.font) {
                    int random2 = new Random().nextInt(StylePack.shufflefontPackList.size());
                    while (i > 0 && ((DisplaySentence) getSentences().get(i - 1)).getStylePack().fontName.equals(StylePack.shufflefontPackList.get(random2).fontName)) {
                        random2 = new Random().nextInt(StylePack.shufflefontPackList.size());
                    }

                    cached.fontName = StylePack.shufflefontPackList.get(random2).fontName;
                }
                if (parameters.fontColor) {
                    // Fill colours come from a string array resource read through the callback's
                    // context.
                    String colorResource[] = callback.getContext().getResources().getStringArray(ArrayIds.rgb_text_colors);
                    random = new Random().nextInt(colorResource.length);
                    while (i > 0 && ((DisplaySentence) getSentences().get(i - 1)).getStylePack().fillColor.equals(colorResource[random])) {
                        random = new Random().nextInt(colorResource.length);
                    }
                    cached.fillColor = colorResource[random];
                }
                // The highlight colour is picked at random with no check against the previous
                // sentence.
                if (parameters.highlightColor) {
                    String colorResource[] = callback.getContext().getResources().getStringArray(ArrayIds.rgb_text_colors2);
                    random = new Random().nextInt(colorResource.length);
                    cached.emphasizedColor = colorResource[random];
                }
                if (parameters.alignment) {
                    DisplaySentence.SplitLineType types[] = DisplaySentence.SplitLineType.values();
                    random = new Random().nextInt(types.length);
                    while (i > 0 && ((DisplaySentence) getSentences().get(i - 1)).getStylePack().splitLineType == types[random]) {
                        random = new Random().nextInt(types.length);
                    }
                    cached.splitLineType = types[random];
                }

                ((DisplaySentence) getInstance().getSentences().get(i)).updated = true;
                ((DisplaySentence) getInstance().getSentences().get(i)).setStylePack(cached);

                // With both ends of a range given, each sentence takes the selected object's
                // location.
                if (parameters.startRange > -1 && parameters.endRange > -1) {
                    ((DisplaySentence) getInstance().getSentences().get(i)).setCTextLocation(getSelectedObject().getLocation());

                }
                ((DisplaySentence) getInstance().getSentences().get(i)).validate();
                sAction.captureRedoSnapshot();
                cs.add(sAction);

            }
            UndoManager.getInstance().recordAction(cs);
            List<Pair<String, String>> list = new ArrayList<>(1);
            list.add(new Pair("shuffleParameters", parameters.toString()));
            AnalyticsModel.getInstance().logEventWithPairs("shuffle", list);
            getInstance().selectedIndex = -1;
        }
        catch(Exception e)
        {
            AnalyticsModel.getInstance().logError("",e);
        }
    }

    /**
     * Returns pendingSentence for index -1, but null when the sentence list is empty, even if a
     * sentence is pending. Errors are logged and give null.
     */
    public DisplaySentence getSelectedSentence() {
        try {
            if (sentences != null && sentences.size() != 0 && selectedIndex <= sentences.size()) {
                return selectedIndex != -1 ? (DisplaySentence) sentences.get(selectedIndex) : pendingSentence;
            } else {
                return null;
            }
        }
        catch (Exception e)
        {
            AnalyticsModel.getInstance().logError("getSelectedSentence",e);
        }
        return null;
    }
    /**
     * Chooses the list by editor mode; an index at or past the end of the list gives null.
     */
    public DisplayObject getSelectedObject() {
        // In Sentences mode the index points into sentences, otherwise into objects. As with
        // getSelectedSentence, an empty list gives null rather than pendingSentence.
        if (editorMode == EditorMode.Sentences) {
            if (sentences != null && sentences.size() != 0 && selectedIndex < sentences.size()) {
                return selectedIndex != -1 ? (DisplayObject) sentences.get(selectedIndex) : pendingSentence;
            } else {
                return null;
            }

        } else {
            if (objects != null && objects.size() != 0 && selectedIndex < objects.size()) {
                return selectedIndex != -1 ? (DisplayObject) objects.get(selectedIndex) : pendingSentence;
            } else {
                return null;
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public SelectedSentnceMode getSelectedMode() {
        return selectedMode;
    }
    /**
     * Splits the selected sentence before word wordPos. The selected sentence keeps the words
     * before it, and a new sentence with the rest, of the same class, style pack and location
     * type, is inserted right after it. Both changes are recorded as one composite undo step, and
     * playback seeks to the first part's start.
     */
    public void splitSentence(int wordPos)
    {
        try{
            AnalyticsModel.getInstance().logMessage("split");
            // Splitting at word 0 would leave the first part empty, so it is ignored.
            if(wordPos == 0)
                return;
            DisplaySentence input = getSelectedSentence();
            // actionUndo snapshots the sentence being shortened. actionRedo covers the slot the
            // new sentence takes, and its undo snapshot is cleared because the new sentence has no
            // earlier state.
            SentenceChangeAction actionUndo = new SentenceChangeAction(selectedIndex,"split");
            SentenceChangeAction actionRedo = new SentenceChangeAction(selectedIndex+1,"split");
            actionRedo.clearUndoSnapshot();

            DisplaySentence newSentennce;
            if(input.textSentenceItem!=null)
            {
                // The tail is copied into a new list before the original is trimmed, so the
                // trimming doesn't change the new sentence's words.
                List items=new ArrayList(input.textSentenceItem.getWordItemsList().subList(wordPos,input.textSentenceItem.getWordItemsList().size()));
                newSentennce  = TextStyleFactory.createFromItemWithStylePack(input.implamentingClassName,new TextSentenceItem(items,"splited"),input.x,input.y,input.maxWidth,input.maxHeight,input.getStylePack());
                while (input.textSentenceItem.getWordItemsList().size()>wordPos)
                {
                    input.wordItems.remove(input.wordItems.size()-1);
                }
                input.updateSentenceTextFromWordItems();
                // The first part now ends where its last kept word ends.
                input.endTime=((WordItem)input.textSentenceItem.getWordItemsList().get(input.textSentenceItem.getWordItemSize()-1)).getEndTime();
                newSentennce.textLocationType=input.textLocationType;
                if(input.textLocationType== DisplaySentence.TextLocationType.CustomUniq)
                {
                    //set new custom location because it is a custom location, but dont update location helper because it is local.
                    newSentennce.customTextLocation=new CustomTextLocation();
                    newSentennce.customTextLocation.setLocation(input.customTextLocation.getLocation());
                }
                input.validate();
            }
            else
            {
                // Without word timings, the span is split evenly by word count, and the long
                // division truncates. 0 to 4000 with 4 words gives segments of 1000, so wordPos 2
                // makes the new sentence hold words 2 and 3 from 2000 to 4000.
                long wordTimeSeg=(input.endTime-input.startTime)/input.wordItems.size();
                String a="";
                for(int i=wordPos;i<input.wordItems.size();i++)
                {
                    a +=input.wordItems.get(i).text+" ";
                }
                a=a.trim();
                newSentennce  = TextStyleFactory.createFromText(input.implamentingClassName,a,input.x,input.y,input.maxWidth,input.maxHeight,input.startTime+wordPos*wordTimeSeg,input.endTime);
                newSentennce.setStylePack(input.getStylePack());
                while (input.wordItems.size()>wordPos)
                {
                    input.wordItems.remove(input.wordItems.size()-1);
                }
                newSentennce.textLocationType=input.textLocationType;
                if(input.textLocationType== DisplaySentence.TextLocationType.CustomUniq)
                {
                    newSentennce.customTextLocation=new CustomTextLocation();
                    newSentennce.customTextLocation.setLocation(input.customTextLocation.getLocation());
                }
                input.updateSentenceTextFromWordItems();
                // The first part ends at wordPos segments, 2000 in that example, where the new
                // sentence starts.
                input.endTime=input.startTime+wordPos*wordTimeSeg;
                input.updateAndValidate();
            }
            // A new sentence shorter than the free-word limit is stretched to it, unless that
            // would overrun the next sentence. For the last sentence it is stretched up to the
            // video end; past that, it keeps its end.
            if(newSentennce.endTime-newSentennce.startTime<VideoProjectManager.getInstance().freeWordLimitMillis)
            {
                if(selectedIndex+1<sentences.size()) {
                    newSentennce.endTime = newSentennce.startTime + VideoProjectManager.getInstance().freeWordLimitMillis < ((DisplaySentence) sentences.get(selectedIndex + 1)).startTime ? newSentennce.startTime + VideoProjectManager.getInstance().freeWordLimitMillis :newSentennce. endTime;
                }
                else
                {
                    newSentennce.endTime = newSentennce.startTime + VideoProjectManager.getInstance().freeWordLimitMillis < getDurationMicros() ? newSentennce.startTime + VideoProjectManager.getInstance().freeWordLimitMillis :newSentennce.endTime;
                }

            }

            // Any custom location on the input is also handed to the new sentence through
            // setCTextLocation.
            if (input.customTextLocation != null) {
                newSentennce.setCTextLocation(input.customTextLocation.getLocation());
            }

            // The new sentence goes into the slot actionRedo was made for, selectedIndex+1, right
            // after the shortened sentence.
            sentences.add(selectedIndex+1,newSentennce);

            // Both redo snapshots are taken after the insert, so each index already holds its
            // final sentence.
            actionUndo.captureRedoSnapshot();
            newSentennce.validate();
            actionRedo.captureRedoSnapshot();
            CompositeAction cAc= new CompositeAction("split");
            cAc.add(actionUndo);
            cAc.add(actionRedo);
            UndoManager.getInstance().recordAction(cAc);
            callback.seekToTime(input.startTime);

        }
        catch (Exception e)
        {
            AnalyticsModel.getInstance().logError("splitsentece",e);
        }
    }
    public List<DisplayObject> getObjects() {
        return objects;
    }

    /**
     * Returns every sentence to the shared All style mode: each is rebuilt as the default pack's
     * class and given defaultStylePack, and the shared location goes back to LowerMiddle. The
     * analytics event is logged as deferred.
     */
    public void unshuffleStyles() {
        BasicTextLocationHelper.getInstance().customTextLocation =new CustomTextLocation(DisplaySentence.TextLocationType.LowerMiddle);
        for (int i = 0; i < getSentences().size(); i++) {
            ((DisplaySentence) getSentences().get(i)).styleMode = DisplaySentence.StyleMode.All;
            getInstance().getSentences().set(i, TextStyleFactory.copyAsSentenceType(defaultStylePack.implemantingDisplaySentenceClass, (DisplaySentence) getInstance().getSentences().get(i)));
            // Every sentence is given the same defaultStylePack object.
            StylePack cached = defaultStylePack;
            ((DisplaySentence) getInstance().getSentences().get(i)).updated = true;
            ((DisplaySentence) getInstance().getSentences().get(i)).setStylePack(cached);
            ((DisplaySentence) getInstance().getSentences().get(i)).validate();
        }
        AnalyticsModel.getInstance().logEventDeferred("unshuffle");
    }

    /**
     * Prepares an empty pendingSentence in the default style, running from 0 to the playable
     * duration less 500, in a fixed box at 100,250 of 500 by 500, with its own UpperMiddle
     * location. It is selected with index -1 and a null mode, and any stored word is flushed
     * through applyWordTiming. The sentence joins a list only in insertNewSentence or
     * addNewObject.
     */
    public void addNewEmptySentence() {
        SelectionEvent selectionEvent =new SelectionEvent();
        selectionEvent.startTime=0;
        long ls=VideoProjectManager.getInstance().getProject().getPlayableDuration()-500;
        selectionEvent.endTime=ls;
        selectionEvent.rangeEnd=ls+500;
        selectionEvent.rangeStart=selectionEvent.startTime;
        getInstance().pendingSentence= TextStyleFactory.createFromStylePack("",100,250,500,500,selectionEvent.startTime,selectionEvent.endTime,getInstance().defaultStylePack);
        getInstance().pendingSentence.newSentenceMode =true;
        getInstance().newSentenceIndex =-1;
        getInstance().pendingSentence.styleMode = DisplaySentence.StyleMode.Uniq;
        getInstance().pendingSentence.customTextLocation=new CustomTextLocation(DisplaySentence.TextLocationType.UpperMiddle);
        getInstance().selectSentenceWithMode(-1,selectionEvent,null);
        getInstance().applyWordTiming(null,-1,-1);
    }

    public List secondaryList;
    /**
     * Each listener receives onPosition calls from updateTouchPosition.
     */
    public List locationListeners;
    /**
     * Filled once in the constructor, mapping each short code to a sentence class.
     */
    public HashMap sentenceTypeMap;
    public void onPlaybackChanged(final boolean isPaused)
    {

    }

    /**
     * Opens the private preferences file named AutoCapEditor through the project manager's
     * context.
     */
    public SharedPreferences getPreferences()
    {
        return VideoProjectManager.getInstance().getContext().getSharedPreferences("AutoCapEditor", Context.MODE_PRIVATE);
    }

    /**
     * Deletes the selected sentence or object, depending on editor mode, as one undo step; does
     * nothing when nothing is selected.
     */
    public void deleteSelected()
    {
        try {
            if (selectedIndex != -1) {
                if (editorMode == EditorMode.Sentences) {

                    // The action is made before the removal, and its redo snapshot is cleared
                    // because the sentence no longer exists afterwards.
                    SentenceChangeAction action = new SentenceChangeAction(selectedIndex, "deletes");
                    sentences.remove(selectedIndex);
                    action.clearRedoSnapshot();
                    UndoManager.getInstance().recordAction(action);
                    // After the removal, selectedIndex-1 still names the sentence before the
                    // deleted one, so the seek goes to its start, or to 0 when the first sentence
                    // was deleted.
                    long pos=selectedIndex>0?((DisplaySentence) getInstance().getSentences().get(selectedIndex-1)).startTime:0;
                    selectedIndex = -1;
                    callback.seekToTime(pos);


                } else {
                    // Objects are recorded the same way, using clearNewJson; this branch leaves
                    // selectedIndex unchanged.
                    DisplayObjectAction action = new DisplayObjectAction(selectedIndex, "delete");
                    objects.remove(selectedIndex);
                    action.clearNewJson();
                    UndoManager.getInstance().recordAction(action);
                    callback.seekToTime(-1);

                }
                getInstance().isSelectionCleared = false;
            }
        }
        catch(Exception e) {
            AnalyticsModel.getInstance().logError("delete obj",e);
        }

    }
    public DisplayCallback getCallback()
    {
        return callback;
    }
}
