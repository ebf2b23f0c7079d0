/*
 * A subtitle-style sentence whose words all appear together for the whole sentence time span. Each
 * word takes its x and y directly from its WordItem. validate() first lets the base class fix the
 * location and line split, then lays the words out by one of two paths. One path is timed and uses
 * the sentence item's word times. The other is text-only. After either path, cleanExtraWords
 * receives the number of words laid out, or 0 when an exception is caught.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import com.calbetia.kinetictypovid.model.TextSentenceItem;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.DisplayModel;

public class BasicSubtitileSentnce extends DisplaySentence {
    double animationDurationPercent = 0.5;

    public BasicSubtitileSentnce() {
    }

    public void DisplayWordsFromTextWords() {
        try {
            if (wordItems.size() > 0) {
                WordItem lastWord = wordItems.get(wordItems.size() - 1);
                // The sentence end comes from the last word: start 1200 with duration 300 gives
                // endTime 1500.
                endTime = lastWord.getStartTime() + lastWord.getDuration();
                for (int i = 0; i < wordItems.size(); i++) {
                    DisplayWord tw = getDisplayWord(i, wordItems.get(i), getStylePack());
                    // Every word gets the sentence's own start and the derived end, so no word is
                    // timed on its own.
                    tw.startTS = startTime;
                    tw.endTS = endTime;
                    tw.x = wordItems.get(i).x;
                    tw.y = wordItems.get(i).y;
                }
            }
            cleanExtraWords(wordItems.size());
        }catch (Exception ex){
            cleanExtraWords(0);
        }

    }

    @Override
    public void splitSentnceTextIntoWords() {


        try{
            // Clearing the item means later validate() calls skip the timed path, which needs a
            // non-null textSentenceItem.
            textSentenceItem = null;

            int words = wordItems.size();

            for (int i = 0; i < wordItems.size(); i++) {
                DisplayWord tw = getDisplayWord(i, wordItems.get(i), getStylePack());
                tw.startTS = startTime;
                tw.endTS = endTime;
                int width = tw.measureWord().width();
                tw.x = wordItems.get(i).x;
                tw.y = wordItems.get(i).y;
            }
            cleanExtraWords(wordItems.size());

        } catch (Exception ex){
            cleanExtraWords(0);
        }
    }

    @Override
    public void validate() {
        // While newSentenceMode is set, location, lines and words are left as they are.
        if(newSentenceMode){
            return;
        }
        validatedlocation();
        // BALANCED is forced on every validation, so any split type set elsewhere is overwritten
        // before calculateLines().
        splitLineType = SplitLineType.BALANCED;
        calculateLines();
        // timeTextUpdated forces the text path even when a sentence item exists; it is cleared
        // below, so it affects only one validation.
        if(textSentenceItem!=null && !timeTextUpdated) {
            DisplayWordsFromTextWords();
        }
        else {
            splitSentnceTextIntoWords();
        }
        timeTextUpdated = false;
    }

    public BasicSubtitileSentnce(TextSentenceItem tsi, int x, int y, int width, int height) {
        super(tsi, x, y, width, height);
        implamentingClassName = BasicSubtitileSentnce.class.getSimpleName();
        // Only the sentence-item constructor sets the lower-middle placement.
        textLocationType = DisplaySentence.TextLocationType.LowerMiddle;
        startPaintStyle();

    }

    public BasicSubtitileSentnce(String text, int x, int y, int width, int height, long startTime, long endTime) {
        super(text, x, y, width, height, startTime, endTime);
        implamentingClassName = BasicSubtitileSentnce.class.getSimpleName();
        textSentenceItem = null;
        startPaintStyle();

        calculateLines();
        splitSentnceTextIntoWords();
    }

    public BasicSubtitileSentnce(DisplaySentence displayObject) {
        super(displayObject);
        implamentingClassName = BasicSubtitileSentnce.class.getSimpleName();

        // A copy runs no layout of its own; it only asks the display model to redraw.
        DisplayModel.getInstance().refreshView();
    }
}
