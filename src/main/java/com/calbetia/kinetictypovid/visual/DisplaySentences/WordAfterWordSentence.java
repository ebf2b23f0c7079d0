package com.calbetia.kinetictypovid.visual.DisplaySentences;

import com.calbetia.kinetictypovid.model.TextSentenceItem;
import com.calbetia.kinetictypovid.model.WordItem;

/**
 * Sentence whose words appear one after another, each staying visible until the sentence ends.
 */
public class WordAfterWordSentence extends DisplaySentence {

    /**
     * Share of the sentence duration spent starting words; the rest keeps all words on screen
     * together.
     */
    public double animationDurationPercent=0.5;

    public WordAfterWordSentence() {}

    public WordAfterWordSentence(TextSentenceItem sentenceItem, int width, int height, int xOffset, int yOffset){
        super(sentenceItem, width, height,xOffset,yOffset);
        implamentingClassName = WordAfterWordSentence.class.getSimpleName();
        displayWordImplementingClassName = FadeInOutWord.class.getSimpleName();
        startPaintStyle();

    }

    public WordAfterWordSentence(DisplaySentence ds){
        super(ds);
        implamentingClassName = WordAfterWordSentence.class.getSimpleName();
        displayWordImplementingClassName = FadeInOutWord.class.getSimpleName();
   }


    public WordAfterWordSentence(String newSentence, int x, int y, int width, int height,
                      long defaultStartTime, long defaultEndTime) {
        super( newSentence, x,  y,  width, height, defaultStartTime, defaultEndTime ) ;
        implamentingClassName = WordAfterWordSentence.class.getSimpleName();
        this.textSentenceItem = null;
        displayWordImplementingClassName = FadeInOutWord.class.getSimpleName();
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();
     }



    /**
     * Builds display words from existing word items, taking the sentence end from the last word's
     * start plus duration.
     */
    public void DisplayWordsFromTextWords() {
        try{
            if(wordItems.size()>0) {
                //Get the last word to find the end of the sentence
                WordItem wi = wordItems.get(wordItems.size() - 1);
                endTime  = wi.getStartTime()+wi.getDuration();

                //For every text word create a display word
                for (int i = 0; i < wordItems.size(); i++){
                    // The cast assumes getDisplayWord returns a FadeInOutWord, as set in
                    // displayWordImplementingClassName.
                    FadeInOutWord dw = (FadeInOutWord)getDisplayWord(i, wordItems.get(i),getStylePack());
                    dw.endTS = endTime;
                    dw.x = wordItems.get(i).x;
                    dw.y = wordItems.get(i).y;

                }
                fixDisplayWordsTiming();
            }
         //If there are extra DisplayWords for some reason clean them up
            cleanExtraWords(wordItems.size());
        }
        catch (Exception e){
        // On any failure every display word is dropped rather than leaving a partial set.
        cleanExtraWords(0);
        }
    }



    // (Called when creating the sentence from Text)
    @Override
    public void splitSentnceTextIntoWords() {

        try{

             textSentenceItem = null;

            // Example: 0 to 10000 with 0.5 and 5 words gives 1000 per word, so words start at 0,
            // 1000, 2000, 3000 and 4000. An empty word list divides by zero and ends in the catch.
            long wordDuration = (long)((endTime-startTime)*animationDurationPercent/(wordItems.size()));

            //recreate/update all Display Words:
            for (int i = 0; i < wordItems.size(); i++){
                FadeInOutWord dw = (FadeInOutWord)getDisplayWord(i, wordItems.get(i),getStylePack());

                dw.startTS = startTime + (i*wordDuration);
                //Make sure the word will be on the screen till the end of the sentence
                dw.endTS = endTime;

                // Result unused; the call only measures the word before its position is set.
                dw.measureWord().width();
                dw.x = wordItems.get(i).x;
                dw.y = wordItems.get(i).y;
            }

            fixDisplayWordsTiming();

            //If there are extra DisplayWords for some reason clean them up
            cleanExtraWords(wordItems.size());


        }
        catch (Exception e){
        cleanExtraWords(0);
        }
    }

    @Override
    public void validate(){
        if(newSentenceMode)
            return;

        if (newSentenceMode)
            return; // special case while adding a new sentence


        validatedlocation();
        this.splitLineType = SplitLineType.BALANCED;
        calculateMaxLines();
        calculateLines();

        // Start times are redistributed evenly when there is no sentence item or the time or text
        // changed; otherwise word item timings are kept.
        if (this.textSentenceItem == null || timeTextUpdated) {

            splitSentnceTextIntoWords();
        } else
            DisplayWordsFromTextWords();

         // Cleared so the next validate keeps word timings unless another change occurs.
         timeTextUpdated = false;
    }



}
