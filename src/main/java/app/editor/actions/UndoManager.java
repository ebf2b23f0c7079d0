/*
 * Keeps a lazily created singleton with an undo stack and a redo stack of sentence actions, and
 * plays a short sound after each successful undo or redo. The factory methods first check whether
 * the top undo action has the same attribute and index and return it if so, so repeated edits to
 * one target merge into a single undo step; otherwise they create a new action and record it. Undo
 * pops an action, reverts it and moves it to the redo stack, and redo does the reverse. toJson and
 * deserialize are the serialization pair the actions use for snapshots.
 */
package app.editor.actions;

import android.content.Context;
import android.graphics.Paint;
import android.media.MediaPlayer;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.gson.Gson;
import com.calbetia.kinetictypovid.R;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.DisplayObjectDeserializerJackson;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.DisplaySentenceDeserializerJackson;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.DisplayWordDeserializerJackson;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.IgnoreMethods;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.IgnoreType;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayWord;

import java.io.IOException;
import java.util.Stack;

public class UndoManager {

    static UndoManager instance;
    Stack undoStack = new Stack();
    Stack redoStack = new Stack();
    Gson gson = new Gson();

    MediaPlayer player;

    /**
     * The sound player is created only when the project manager supplies a context. Any failure
     * leaves player null, and undo and redo then skip the sound.
     */
    public UndoManager(){
        try
        {
            Context context = VideoProjectManager.getInstance().getContext();
            if (context!=null) {
                player = MediaPlayer.create(context, R.raw.undo_sound);
                if (player!=null)
                    player.setVolume(0.2f,0.2f);
            }
        }
        catch (Exception e)
        {
            player = null;
        }
    }

    public static UndoManager getInstance(){
        if (instance==null)
            instance = new UndoManager();
        return instance;
    }

    /**
     * Clearing the redo stack means any new edit discards the steps that were undone before it.
     * Callback errors are ignored so that recording still succeeds when notifying the display
     * throws.
     */
    public void recordAction(BaseSentenceAction action)
    {
        undoStack.push(action);
        redoStack.clear();
        try
        {
            DisplayModel.getInstance().callback.onDataChanged();
        }
        catch (Exception ignored){}
    }

    /**
     * Replaces both stacks without notifying the display callback.
     */
    public void reset() {
        undoStack = new Stack();
        redoStack = new Stack();
    }

    public TextLocationAction textLocationAction(String attribute)
    {
        TextLocationAction action = null;
        // "c_all" actions are looked up with index -1, matching the sentenceIndex that
        // TextLocationAction sets for them; other attributes use the current selection.
        action = (TextLocationAction)getInstance().findAction(attribute,attribute=="c_all"?-1:DisplayModel.getInstance().selectedIndex);
        if (action==null) {
            action = new TextLocationAction(attribute);
            recordAction(action);
        }
        return action;
    }

    public VideoProjectAction projectAction(String attribute)
    {
        VideoProjectAction action = null;
        action = (VideoProjectAction) getInstance().findAction(attribute,-1);
        if (action==null) {
            action = new VideoProjectAction(attribute);
            recordAction(action);
        }
        return action;
    }


    public SentenceChangeAction wordAction(String attribute,int index)
    {
        SentenceChangeAction action = null;
        action = (SentenceChangeAction)getInstance().findAction(attribute,index);
        if (action==null) {
            action = new SentenceChangeAction(index,attribute);
            recordAction(action);
        }
        return action;
    }

    public SentenceStyleAction sentenceAction(String attribute,int index)
    {
        SentenceStyleAction action = null;
        action = (SentenceStyleAction)getInstance().findAction(attribute,index);
        if (action==null) {
            action = new SentenceStyleAction(index,attribute);
            recordAction(action);
        }
        return action;
    }

    public String toJson(Object sentence){
        return new Gson().toJson(sentence);
    }

    /**
     * Builds a fresh Jackson mapper on every call. The mapper ignores unknown JSON properties,
     * registers the custom deserializers for sentences, words and display objects, and applies the
     * two mix-ins. Malformed input throws IOException, which the calling actions catch.
     */
    public Object deserialize(String sentence, Class clazz) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SimpleModule module = new SimpleModule();
        module.addDeserializer(DisplaySentence.class, new DisplaySentenceDeserializerJackson());
        module.addDeserializer(DisplayWord.class, new DisplayWordDeserializerJackson());
        module.addDeserializer(DisplayObject.class, new DisplayObjectDeserializerJackson());
        mapper.addMixIn(Paint.class, IgnoreType.class);
        mapper.addMixIn(Object.class, IgnoreMethods.class);
        mapper.registerModule(module);
        return mapper.readValue(sentence, clazz);
    }



    // returns the top undo action if it targets the same attribute and index
    public BaseSentenceAction findAction(String attribute,int index){
        BaseSentenceAction action = null;
        // Calling peek on an empty stack throws; the exception is caught, so an empty history
        // returns null and the factories create a new action.
        try {
            action = (BaseSentenceAction) undoStack.peek();
            if (action != null && attribute == action.attribute && action.sentenceIndex == index) {
                return action;
            }
        }
        catch (Exception ignored)
        {

        }
        return null;
    }


    /**
     * An action returns to the undo stack only after its redo call completes without throwing.
     */
    public void redo(){
        if (redoStack.size()>0) {
            try
            {
                BaseSentenceAction action = (BaseSentenceAction) redoStack.pop();
                AnalyticsModel.getInstance().logMessage("redo "+action.getAttribute());
                action.redo();
                undoStack.push(action);
                DisplayModel.getInstance().callback.onDataChanged();
                if (player!=null)
                    player.start();
            } catch (Exception e)
            {
                AnalyticsModel.getInstance().logError("", e);
            }

        }
    }

    public boolean canRedo()
    {
        return redoStack.size()>0;
    }

    public void undo(){
        if (undoStack.size()>0) {
            try {
                // Stack iterates from bottom to top, so the log lists actions oldest first before
                // the newest one is undone.
                for (BaseSentenceAction a:(Stack<BaseSentenceAction>)undoStack){
                    AnalyticsModel.getInstance().logMessage(a.toString());
                }
                BaseSentenceAction action = (BaseSentenceAction) undoStack.pop();
                AnalyticsModel.getInstance().logMessage("undo "+action.getAttribute());
                action.undo();
                redoStack.push(action);
                if (player!=null)
                    player.start();
            } catch (Exception e) {
                AnalyticsModel.getInstance().logError("undo ",e);
            }
        }
        // Unlike redo, this notifies the callback even when there was nothing to undo.
        DisplayModel.getInstance().callback.onDataChanged();
    }

    public boolean canUndo(){
        return undoStack.size()>0;
    }
}
