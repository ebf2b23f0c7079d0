/*
 * Times a sentence's words for a typewriter effect: each word gets its own typing window and then
 * stays visible until the sentence ends. From plain text, the first half of the sentence
 * (animationDurationPercent) is split evenly among the words, and the resulting times are written
 * back into the word items. With stored items, each word types during the first 80% of its own
 * duration. validate chooses between these two paths after computing the location, the maximum
 * line count and the layout.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.util.Log;

import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.WordItem;

public class TypeWriterDisplaySentence extends DisplaySentence implements ILocationHelperListner {


     double  animationDurationPercent =  0.5;


    public TypeWriterDisplaySentence() {
    }

    public TypeWriterDisplaySentence(TextSentenceItem textSentenceItem, int x, int y, int width, int height) {

        super(textSentenceItem, x, y, width, height);
        implamentingClassName = this.getClass().getSimpleName();
        // Only this constructor registers for location-helper callbacks.
        BasicTextLocationHelper.getInstance().addListener(this);
        // Display words are created as TypeWriterDisplayWord, which the casts below require.
        displayWordImplementingClassName = "TypeWriterDisplayWord";
        startPaintStyle();

    }

    public TypeWriterDisplaySentence(String sentenceText, int x, int y, int width, int height, long startTime, long endTime) {

        super(sentenceText, x, y, width, height, startTime, endTime);
        implamentingClassName = this.getClass().getSimpleName();
        displayWordImplementingClassName = "TypeWriterDisplayWord";

        startPaintStyle();

        calculateLines();
        splitSentnceTextIntoWords();
    }

    public TypeWriterDisplaySentence(DisplaySentence displaySentence) {
        super(displaySentence);
        implamentingClassName = this.getClass().getSimpleName();
        displayWordImplementingClassName = "TypeWriterDisplayWord";

    }

    @Override
    public void splitSentnceTextIntoWords() {
        try {
            // For example, a sentence from 0 to 4,000,000 with 4 words gives each word 2,000,000 /
            // 4 = 500,000.
            long wordDuration =  ( (long) ((endTime - startTime)*animationDurationPercent / wordItems.size()) );

            int i = 0;
            for (i = 0; i < wordItems.size(); i++) {
                TypeWriterDisplayWord displayWord = (TypeWriterDisplayWord) getDisplayWord(i, wordItems.get(i), getStylePack());
                // Item times are stored divided by 1E06, for example word 2 gets starttime 1.0 and
                // duration 0.5.
                wordItems.get(i).starttime = (startTime +( i * wordDuration))/1E06;
                wordItems.get(i).duration = wordDuration/1E06;
                displayWord.startTS = startTime +( i * wordDuration);
                displayWord.endTS = endTime;
                // Typing of word i ends where word i+1 starts, while the word itself stays visible
                // until the sentence ends.
                displayWord.endTypeTs = startTime +(i +1)* wordDuration;
                float x = displayWord.measureWord().width();
                displayWord.x = wordItems.get(i).x;
                displayWord.y = wordItems.get(i).y;
            }
            fixDisplayWordsTiming();
            cleanExtraWords(wordItems.size());
            // Creates an item when there is none, so the computed times are kept with the
            // sentence.
            if(textSentenceItem==null)
                textSentenceItem  = new TextSentenceItem();
            this.textSentenceItem.wordItems = wordItems;

        } catch (Exception ex) {
            cleanExtraWords(0);
        }
    }

    public void DisplayWordsFromTextWords() {
        try {
            if (wordItems.size() > 0) {
                WordItem lastWord = wordItems.get(wordItems.size() - 1);
                for (int i = 0; i < wordItems.size(); i++) {
                    TypeWriterDisplayWord displayWord = (TypeWriterDisplayWord)getDisplayWord(i, wordItems.get(i), getStylePack());
                    displayWord.startTS = wordItems.get(i).getStartTime() ;
                    displayWord.endTS = endTime;
                    // For example, a start of 1000 and a duration of 500 end the typing at 1000 +
                    // 400 = 1400.
                    displayWord.endTypeTs = wordItems.get(i).getStartTime() + (long) (wordItems.get(i).getDuration()*0.8);
                    displayWord.x = wordItems.get(i).x;
                    displayWord.y = wordItems.get(i).y;
                }

                fixDisplayWordsTiming();
            }

            cleanExtraWords(wordItems.size());
        } catch (Exception ex) {
            cleanExtraWords(0);
        }
    }



    @Override
    public void validate() {
        if(newSentenceMode)
            return;

        this.validatedlocation();
        // The maximum line count is set before calculateLines wraps the words.
        calculateMaxLines();
        calculateLines();

        if (this.textSentenceItem != null && !this.timeTextUpdated)
            DisplayWordsFromTextWords();
        else
            splitSentnceTextIntoWords();

        this.timeTextUpdated = false;
        Log.d("WordAfterWordSentence", "Sentece startts: "+startTime +" endts:"+ endTime +
                " x:" + x +
                " y:" + y +
                "lines :"+lines+
                " text:" + getSentenceText()
        );
    }

}
