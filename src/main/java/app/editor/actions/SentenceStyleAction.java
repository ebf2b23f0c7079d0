/*
 * Records one style change to a sentence, keyed by an attribute string, and replays it. The
 * constructor reads the current value for that attribute into undoValue and captureState reads the
 * new one into redoValue, so the first must run before the change and the second after it; the
 * "unique" attribute stores whole-sentence JSON snapshots instead. Undo and redo pass both values
 * through the same setters, which write either to the single target or, when the relevant sentence
 * is in StyleMode.All, to every sentence in that mode and to the model's default style pack. Index
 * -1 reads from the default style pack.
 */
package app.editor.actions;

import app.data.AssetLoader;
import com.calbetia.autocapCommon.model.TextStyleFactory;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

public class SentenceStyleAction extends BaseSentenceAction {

    /**
     * Editor mode recorded at construction; the overriding getSentence reads this field.
     */
    DisplayModel.EditorMode editorMode2;
    /**
     * Value before the change; the casts in undo expect String for font, SplitLineType for aligen,
     * Float for size, Boolean for fixsize and fitframe, and StylePack for the style-pack
     * attributes.
     */
    Object undoValue;
    /**
     * Value after the change, filled by captureState with the same per-attribute types.
     */
    Object redoValue;

    DisplaySentence undoSentence;
    /**
     * JSON of the whole sentence before a unique change.
     */
    String undoSnapshot;

    /**
     * JSON of the whole sentence after a unique change, taken by captureState.
     */
    String redoSentence;
    DisplaySentence redoSentenceObject;




    public SentenceStyleAction(int i, String attribute) {
        super();

        this.attribute = attribute;
        this.editorMode2 = DisplayModel.getInstance().editorMode;
        this.sentenceIndex = i;
        StylePack styleForUndo = null;

        // Index -1 takes the style from defaultStylePack instead of a sentence; cases that read
        // from getSentence still need a real index.
        if (i == -1)
            styleForUndo = DisplayModel.getInstance().defaultStylePack;
        else
            styleForUndo = this.getSentence().getStylePack();

        try {
            // Each case must match the same string in captureState, undo and redo; an attribute
            // with no case records and restores no value.
            switch (this.attribute) {
                case "font":
                    undoValue = styleForUndo.fontName;
                    break;
                case "aligen":
                    undoValue = this.getSentence().splitLineType;
                    break;
                case "unique":
                    undoValue = this.getSentence().styleMode;
                    // The whole sentence is snapshotted as JSON from the sentences list, which
                    // undo later deserializes and puts back at the same index.
                    this.undoSnapshot = UndoManager.getInstance().toJson(DisplayModel.getInstance().sentences.get(i));
                    break;
                case "size":
                    undoValue = styleForUndo.textSize;
                    break;
                case "fixsize":
                    undoValue = this.getSentence().fixFonts;
                    break;
                case "fitframe":
                    undoValue = styleForUndo.fitFrmae;
                    break;
                case "fill":
                    // The style-pack attributes keep the StylePack object as returned by
                    // getStylePack or defaultStylePack.
                    undoValue = styleForUndo;
                    break;
                case "highlighted":
                    undoValue = styleForUndo;
                    break;
                case "shadow":
                    undoValue = styleForUndo;
                    break;
                case "background":
                    undoValue = styleForUndo;
                    break;
                case "border":
                    undoValue = styleForUndo;
                    break;
                case "animation":
                    undoValue = styleForUndo;
                    break;
            }
        }
        catch (Exception e) {
            // A failure during capture only clears undoSnapshot; undoValue keeps whatever was set
            // before the throw.
            this.undoSnapshot = "";
        }

    }

    /**
     * Same lookup as the base method but keyed on editorMode2.
     */
    @Override
    public DisplaySentence getSentence(){
        return (DisplaySentence)(this.editorMode2 == DisplayModel.EditorMode.Sentences?DisplayModel.getInstance().sentences.get(this.sentenceIndex):DisplayModel.getInstance().objects.get(this.sentenceIndex));
    }

    @Override
    public void redo()
    {
        try {
            switch (this.attribute) {

                case "font":
                    setFontName((String) redoValue);
                    break;
                case "aligen":
                    setSplitLineType((DisplaySentence.SplitLineType) redoValue);
                    break;
                case "unique":
                    // Replaces the entry in the sentences list with a fresh object deserialized
                    // from the after snapshot, then validates it.
                    this.redoSentenceObject = (DisplaySentence) UndoManager.getInstance().deserialize(redoSentence, DisplaySentence.class);
                    DisplayModel.getInstance().getSentences().set(this.sentenceIndex, this.redoSentenceObject);
                    DisplayModel.getInstance().sentences.get(this.sentenceIndex).validate();
                    break;
                case "size":
                    setTextSize((Float) redoValue);
                    break;
                case "fixsize":
                    setFixFonts((Boolean) redoValue);
                    break;
                case "fitframe":
                    setFitFrame((Boolean) redoValue);
                    break;
                case "fill":
                    setStylePack2((StylePack) redoValue);
                    break;
                case "highlighted":
                    setStylePack2((StylePack) redoValue);
                    break;
                case "shadow":
                    setStylePack2((StylePack) redoValue);
                    break;
                case "background":
                    setStylePack2((StylePack) redoValue);
                    break;
                case "border":
                    setStylePack2((StylePack) redoValue);
                    break;
                case "animation":
                    // Animation has its own setter because it can change the sentence's class, not
                    // only its style pack.
                    setAnimationStyle((StylePack) redoValue);
                    break;
            }

            // After any replay the selection is refreshed for the entry at sentenceIndex, looked
            // up again so a replaced object is used.
            DisplayModel.getInstance().reselectIfAffected(this.getSentence(), this.sentenceIndex);
        }
        catch (Exception e) {
            // The catch empties undoSnapshot and does not rethrow.
            this.undoSnapshot = "";
        }

    }

    @Override
    public void undo()
    {
        try {
            switch (this.attribute) {
                case "font":
                    setFontName((String) undoValue);
                    break;
                case "aligen":
                    setSplitLineType((DisplaySentence.SplitLineType) undoValue);
                    break;
                case "unique":
                    // Deserializes a new sentence from the before snapshot rather than reverting
                    // single fields, so every property of the sentence returns to its old value.
                    undoSentence = (DisplaySentence) UndoManager.getInstance().deserialize(this.undoSnapshot, DisplaySentence.class);
                    DisplayModel.getInstance().getSentences().set(this.sentenceIndex, undoSentence);
                    DisplayModel.getInstance().sentences.get(this.sentenceIndex).validate();
                    break;
                case "size":
                    setTextSize((Float) undoValue);
                    break;
                case "fixsize":
                    setFixFonts((Boolean) undoValue);
                    break;
                case "fitframe":
                    setFitFrame((Boolean) undoValue);
                    break;
                case "fill":
                    setStylePack2((StylePack) undoValue);
                    break;
                case "highlighted":
                    setStylePack2((StylePack) undoValue);
                    break;
                case "shadow":
                    setStylePack2((StylePack) undoValue);
                    break;
                case "background":
                    setStylePack2((StylePack) undoValue);
                    break;
                case "border":
                    setStylePack2((StylePack) undoValue);
                    break;
                case "animation":
                    setAnimationStyle((StylePack) undoValue);
                    break;
            }

            DisplayModel.getInstance().reselectIfAffected(this.getSentence(), this.sentenceIndex);
        }
        catch (Exception e){
            this.undoSnapshot = "";
        }

    }

    /**
     * Must be called after the style change has been applied, so the values it reads become
     * redoValue; for unique it also takes the after snapshot of the whole sentence.
     */
    public void captureState()
    {
        try {
            StylePack styleForUndo = null;

            if (this.sentenceIndex == -1)
                styleForUndo = DisplayModel.getInstance().defaultStylePack;
            else
                styleForUndo = this.getSentence().getStylePack();

            switch (this.attribute) {

                case "font":
                    redoValue = styleForUndo.fontName;
                    break;
                case "aligen":
                    redoValue = this.getSentence().splitLineType;
                    break;
                case "unique":
                    redoValue = this.getSentence().styleMode;
                    this.redoSentence = UndoManager.getInstance().toJson(DisplayModel.getInstance().sentences.get(this.sentenceIndex));
                    break;
                case "size":
                    redoValue = styleForUndo.textSize;
                    break;
                case "fixsize":
                    redoValue = styleForUndo.isFixFont;
                    break;
                case "fitframe":
                    redoValue = styleForUndo.fitFrmae;
                    break;
                case "fill":
                    redoValue = styleForUndo;
                    break;
                case "highlighted":
                    redoValue = styleForUndo;
                    break;
                case "shadow":
                    redoValue = styleForUndo;
                    break;
                case "background":
                    redoValue = styleForUndo;
                    break;
                case "border":
                    redoValue = styleForUndo;
                    break;
                case "animation":
                    redoValue = styleForUndo;
                    break;
            }
        }
        catch (Exception e){
            this.undoSnapshot = "";
        }
    }

    /**
     * The bulk path runs only in sentences mode when the target is in StyleMode.All: every
     * All-mode sentence gets the value and is validated, and defaultStylePack records it too.
     */
    public void setSplitLineType(DisplaySentence.SplitLineType splitLineType)
    {
        if (this.editorMode2 == DisplayModel.EditorMode.Sentences &&
                this.getSentence().styleMode == DisplaySentence.StyleMode.All) {
            // Each sentence's own styleMode is checked, so sentences in other modes keep their
            // value.
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                    DisplayModel.getInstance().getSentences().get(i).splitLineType = splitLineType;
                    DisplayModel.getInstance().getSentences().get(i).validate();
                }
            }

            DisplayModel.getInstance().defaultStylePack.splitLineType = splitLineType;
        } else {
            this.getSentence().splitLineType = splitLineType;
            this.getSentence().validate();
        }
    }

    /**
     * The bulk path depends only on the target's styleMode, not on editorMode2. Each All-mode
     * sentence is replaced by a copy converted to stylePack.implemantingDisplaySentenceClass, then
     * marked updated, given the pack and validated; the default pack's animationStyleClass and
     * defaultSentenceType take the same class.
     */
    public void setAnimationStyle(StylePack stylePack)
    {
        if (this.getSentence().styleMode == DisplaySentence.StyleMode.All) {
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                    // set replaces the list entry, so the later get(i) calls act on the new copy,
                    // not the old sentence.
                    DisplayModel.getInstance().getSentences().set(i,
                            TextStyleFactory.copyAsSentenceType(stylePack.implemantingDisplaySentenceClass,
                                    DisplayModel.getInstance().getSentences().get(i)));
                    DisplayModel.getInstance().getSentences().get(i).updated = true;
                    DisplayModel.getInstance().getSentences().get(i).setStylePack(stylePack);
                    DisplayModel.getInstance().getSentences().get(i).validate();
                }
            }

            DisplayModel.getInstance().defaultStylePack.animationStyleClass = stylePack.implemantingDisplaySentenceClass;
            DisplayModel.getInstance().defaultSentenceType = stylePack.implemantingDisplaySentenceClass;
        }
        else {

            if (this.editorMode2 == DisplayModel.EditorMode.Sentences) {
                DisplayModel.getInstance().getSentences().set(this.sentenceIndex,
                        TextStyleFactory.copyAsSentenceType(stylePack.implemantingDisplaySentenceClass,
                                DisplayModel.getInstance().getSentences().get(this.sentenceIndex)));
                DisplayModel.getInstance().getSentences().get(this.sentenceIndex).updated = true;
                DisplayModel.getInstance().getSentences().get(this.sentenceIndex).setStylePack(stylePack);
                DisplayModel.getInstance().getSentences().get(this.sentenceIndex).validate();
            } else {
                // The objects-mode entry is cast to DisplaySentence for the copy; the getSentence
                // calls that follow look the index up again and so reach the new copy.
                DisplayModel.getInstance().objects.set(this.sentenceIndex,
                        TextStyleFactory.copyAsSentenceType(stylePack.implemantingDisplaySentenceClass,
                                (DisplaySentence) DisplayModel.getInstance().objects.get(this.sentenceIndex)));
                this.getSentence().updated = true;
                this.getSentence().setStylePack(stylePack);
                this.getSentence().validate();
            }
        }
    }

    /**
     * The bulk path also copies the selected sentence's textSize onto every All-mode sentence and
     * stores that size as a fraction of the BasicTextLocationHelper height, e.g. size 36 with
     * height 720 gives 0.05.
     */
    public void setFitFrame(boolean isFitFrame) {

        if (this.getSentence().styleMode == DisplaySentence.StyleMode.All) {
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                    DisplayModel.getInstance().getSentences().get(i).fitFrame = isFitFrame;
                    // Turning fitFrame off forces fixFonts to true; turning it on leaves fixFonts
                    // unchanged.
                    if (isFitFrame == false)
                        DisplayModel.getInstance().getSentences().get(i).fixFonts = true;
                    DisplayModel.getInstance().getSentences().get(i).textSize = DisplayModel.getInstance().getSelectedSentence().textSize;

                    DisplayModel.getInstance().getSentences().get(i).validate();
                }
            }

            DisplayModel.getInstance().defaultStylePack.fitFrmae = isFitFrame;
            DisplayModel.getInstance().defaultStylePack.fixTextSizeHeightRelation = DisplayModel.getInstance().getSelectedSentence().textSize / BasicTextLocationHelper.getInstance().height;
        } else {
            if (isFitFrame == false)
                this.getSentence().fixFonts = true;
            this.getSentence().fitFrame = isFitFrame;

            this.getSentence().validate();
        }
    }

    /**
     * Whether the bulk path runs depends on the currently selected object's styleMode, not on the
     * recorded index.
     */
    public void setFixFonts(boolean isFixFonts) {

        if (DisplayModel.getInstance().getSelectedObject().styleMode == DisplaySentence.StyleMode.All) {
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                    DisplayModel.getInstance().getSentences().get(i).fixFonts = isFixFonts;
                    // Only when fixing is turned on are the sentences given the selected
                    // sentence's textSize and validated; turning it off changes only the flag.
                    if (isFixFonts) {
                        DisplayModel.getInstance().getSentences().get(i).textSize = DisplayModel.getInstance().getSelectedSentence().textSize;
                        DisplayModel.getInstance().getSentences().get(i).validate();
                    }
                }
            }
            DisplayModel.getInstance().defaultStylePack.isFixFont = isFixFonts;
            DisplayModel.getInstance().defaultStylePack.fixTextSizeHeightRelation = DisplayModel.getInstance().getSelectedSentence().textSize / BasicTextLocationHelper.getInstance().height;
        } else {
            this.getSentence().fixFonts = isFixFonts;
            this.getSentence().validate();
        }
    }


    /**
     * The bulk path checks the selected sentence's styleMode together with editorMode2; the
     * typeface is looked up from AssetLoader by name for each sentence.
     */
    public void setFontName(String fonte)
    {
        if (this.editorMode2 == DisplayModel.EditorMode.Sentences &&
                DisplayModel.getInstance().getSelectedSentence().styleMode == DisplaySentence.StyleMode.All) {

            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                    DisplayModel.getInstance().getSentences().get(i).setFont(AssetLoader.getInstance().getTypeface(fonte), fonte);

                    DisplayModel.getInstance().getSentences().get(i).validate();
                }
            }

            DisplayModel.getInstance().defaultStylePack.fontName = fonte;
        } else {
            this.getSentence().setFont(AssetLoader.getInstance().getTypeface(fonte), fonte);
            this.getSentence().validate();
        }

    }


    /**
     * The bulk path is chosen by the selected object's styleMode. Each All-mode sentence gets
     * setFixedTextSize, and the default pack stores the size relative to the
     * BasicTextLocationHelper height, e.g. 40 over 800 gives 0.05.
     */
    public void setTextSize(float textSize)
    {
        if (DisplayModel.getInstance().getSelectedObject().styleMode == DisplaySentence.StyleMode.All) {
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                    DisplayModel.getInstance().getSentences().get(i).setFixedTextSize(textSize);
                    DisplayModel.getInstance().getSentences().get(i).validate();
                }
            }

            DisplayModel.getInstance().defaultStylePack.fixTextSizeHeightRelation = textSize / BasicTextLocationHelper.getInstance().height;
        } else {
            this.getSentence().setFixedTextSize(textSize);
            this.getSentence().validate();
        }
    }

    /**
     * In the bulk path the given pack becomes defaultStylePack itself, and every All-mode sentence
     * is passed that same pack.
     */
    public void setStylePack2(StylePack value)
    {
        if (this.editorMode2 == DisplayModel.EditorMode.Sentences &&
                this.getSentence().styleMode == DisplaySentence.StyleMode.All) {
            for (int i = 0; i < DisplayModel.getInstance().getSentences().size(); i++) {
                if (DisplayModel.getInstance().getSentences().get(i).getStyleMode() == DisplaySentence.StyleMode.All) {
                    DisplayModel.getInstance().getSentences().get(i).setStylePack(value);
                    DisplayModel.getInstance().getSentences().get(i).validate();
                }
            }
            DisplayModel.getInstance().defaultStylePack = value;
        } else {
            this.getSentence().setStylePack(value);
            this.getSentence().validate();
        }
    }
}
