/*
 * Lays out a sentence as TypeWriterDisplayWord objects. Each word gets a start time, a typing end
 * (endTypeTs) and the shared sentence end. With a TextSentenceItem, each word starts at its own
 * start time, finishes typing at 60% of its duration, and fixDisplayWordsTiming then runs over the
 * set. Otherwise the words are spaced evenly so that typing ends halfway through the sentence.
 * validate refreshes the location, a balanced line split and the word timing, then writes a debug
 * log line.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.util.Log;

import com.calbetia.kinetictypovid.model.TextSentenceItem;
import com.calbetia.kinetictypovid.model.WordItem;

public class TypeWriterDisplaySentence extends DisplaySentence  implements ILocationHelperListner {
    double animationDurationPercent =0.5;


    public TypeWriterDisplaySentence() {

    }
    public void DisplayWordsFromTextWords() {
        try {
            if (wordItems.size() > 0) {
                WordItem firstItem = wordItems.get(wordItems.size()-1);
                // The sentence end is the last word item's start time plus its duration.
                endTime =firstItem.getStartTime()+firstItem.getDuration();

                for (int i = 0; i < wordItems.size(); i++) {
                    TypeWriterDisplayWord displayWord = (TypeWriterDisplayWord) getDisplayWord(i, wordItems.get(i),getStylePack());


                    displayWord.startTS = wordItems.get(i).getStartTime();
                    displayWord.endTS = endTime;

                    // A word starting at 1000 ms with a 500 ms duration finishes typing at 1300
                    // ms.
                    displayWord.endTypeTs = wordItems.get(i).getStartTime()+(long)(0.6*wordItems.get(i).getDuration());

                    displayWord.x = wordItems.get(i).x;
                    displayWord.y = wordItems.get(i).y;


                }

                // This runs once after all words are set, and only when there is at least one word
                // item.
                fixDisplayWordsTiming();
            }


            cleanExtraWords(wordItems.size());
        } catch (Exception ex) {
            cleanExtraWords(0);
        }
    }

    @Override
    public void splitSentnceTextIntoWords() {
        try {
            textSentenceItem=null;
            long newStartTime = startTime;
            // Slots fill the first half of the sentence. For 0–4000 ms and 4 words, itemDuration
            // is 500, so word 2 types from 1000 to 1500 and the last word finishes at 2000.
            long itemDuration = (long) (animationDurationPercent  * (endTime - newStartTime) / wordItems.size());
            for (int i = 0; i < wordItems.size()  ; i++) {
                // A failed cast drops into the catch, which clears all words without logging.
                TypeWriterDisplayWord displayWord = (TypeWriterDisplayWord) getDisplayWord(i, wordItems.get(i),getStylePack());


                displayWord.startTS = startTime+i*itemDuration;
                displayWord.endTS = endTime;
                displayWord.endTypeTs = startTime+(i+1)*itemDuration;

                displayWord.measureWord().width();

                displayWord.x = wordItems.get(i).x;
                displayWord.y = wordItems.get(i).y;


            }
            cleanExtraWords(wordItems.size());
        } catch (Exception ex) {
            cleanExtraWords(0);
        }
    }
    @Override
    public void validate() {
        if(newSentenceMode) return;
        validatedlocation();
        splitLineType = SplitLineType.BALANCED;
        calculateMaxLines();
        // Set before calculateLines so the lines are split in the balanced mode.
        calculateLines();
        if(textSentenceItem!=null && !timeTextUpdated)
            DisplayWordsFromTextWords();
        else
            splitSentnceTextIntoWords();
        // The flag is cleared so it forces the evenly timed path for only one validate pass.
        timeTextUpdated= false;
        Log.d("WordAfterWordSentence", "Sentece startts: "+startTime+" endts:"+endTime+" x:"+x+" y:"+y+"lines :"+lines+" text:"+getSentenceText());
    }

    public TypeWriterDisplaySentence(TextSentenceItem textSentenceItem, int x, int y, int width,int height) {
        super(textSentenceItem,x,y,width,height);
        implamentingClassName= TypeWriterDisplaySentence.class.getSimpleName();
        // This object is registered as a listener with the shared BasicTextLocationHelper
        // instance.
        BasicTextLocationHelper.getInstance().addListener(this);
        displayWordImplementingClassName="TypeWriterDisplayWord";
        startPaintStyle();
    }
    public TypeWriterDisplaySentence(String sentence, int x, int y, int width, int height, long startTime, long endTime) {
        super(sentence,x,y,width,height,startTime,endTime);
        implamentingClassName= TypeWriterDisplaySentence.class.getSimpleName();
        displayWordImplementingClassName="TypeWriterDisplayWord";
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();

    }
    public TypeWriterDisplaySentence(DisplaySentence sentence) {
        super(sentence);
        implamentingClassName= TypeWriterDisplaySentence.class.getSimpleName();
        displayWordImplementingClassName="TypeWriterDisplayWord";
    }


}
