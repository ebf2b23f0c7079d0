/*
 * Assigns each word of a caption sentence an entry, a during-display and an exit animation, and
 * can tilt the whole sentence while it is drawn. A preset name picks the builder that fills the
 * per-word animation list and the line display mode. With no preset, one of four uniform styles is
 * chosen at random. Splitting then spreads word start times over the first 70% of the sentence
 * span and builds display words. Each display word copies its animation triple and gets visible
 * and active time windows from the mode. The animation list is rebuilt whenever its size no longer
 * matches the word count.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.WordItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpecialKSentence extends DisplaySentence implements ILocationHelperListner {

    /**
     * One entry per word, at the same index as wordItems. It is null until the first builder runs,
     * and a size mismatch with wordItems triggers a rebuild before timing or display.
     */
    private List<WordK> wordKList;

    /**
     * Tilt in degrees, applied around the frame centre while drawing; zero disables it. Only
     * doTheKFadeAngle sets it, to a random whole number from -5 to 4.
     */
    public double flipdegree = 0;
    /**
     * Selects the builder in doTheK, where null means a random style. It is also added as a suffix
     * to the reported implementing class name.
     */
    public String presetFuncName;

    public SpecialKSentence() {
        displayWordImplementingClassName = "SpecialKWord";
    }

    public SpecialKSentence(DisplaySentence displaySentence) {
        super(displaySentence);
        implamentingClassName = this.getClass().getSimpleName();
        displayWordImplementingClassName = "SpecialKWord";
    }

    /**
     * Unlike the others, this constructor registers the sentence as a listener of the shared
     * location helper.
     */
    public SpecialKSentence(TextSentenceItem displaySentence, int x, int y, int maxWidth, int maxHeight) {
        super(displaySentence, x, y, maxWidth, maxHeight);
        implamentingClassName = this.getClass().getSimpleName();
        BasicTextLocationHelper.getInstance().addListener(this);
        displayWordImplementingClassName = "SpecialKWord";
        startPaintStyle();
    }

    /**
     * Lines must be calculated before splitting, because splitting builds the animation list and
     * display words from the words and lines.
     */
    public SpecialKSentence(String text, int x, int y, int maxWidth, int maxHeight, long startTime, long endTime) {
        super(text, x, y, maxWidth, maxHeight, startTime, endTime);
        implamentingClassName = this.getClass().getSimpleName();
        displayWordImplementingClassName = "SpecialKWord";
        startPaintStyle();
        calculateLines();
        splitSentnceTextIntoWords();

    }

    @Override
    public void drawSentenceFrameAtTS(Canvas canvas, long currentTimeStump) {

        // The pivot is the frame centre, using integer halves of the size. The matching negative
        // rotation after drawing restores the canvas, so later drawing on the same canvas is not
        // tilted.
        if (flipdegree != 0) {
            canvas.rotate((float) flipdegree, x + maxWidth / 2, y + maxHeight / 2);

        }
        super.drawSentenceFrameAtTS(canvas, currentTimeStump);
        if (flipdegree != 0) {
            canvas.rotate((float) -flipdegree, x + maxWidth / 2, y + maxHeight / 2);

        }


    }

    /**
     * Maps each preset name to a builder and, for most names, a line mode. A non-null name
     * matching no case leaves the list and the mode as they were.
     */
    private void doTheK() {

        if (wordKList == null) wordKList = new ArrayList<WordK>();

        if (presetFuncName != null) {
            implamentingClassName = this.getClass().getSimpleName() + "_" + presetFuncName;
            switch (presetFuncName) {

                case "doTheKRegularFade": {
                    showLineMode = ShowLineMode.Regular;
                    doTheKFade();
                    break;
                }
                case "doTheKFadeAngle": {
                    doTheKFadeAngle();
                    break;
                }
                case "doTheKTypeIn": {
                    doTheKTypeIn();
                    break;
                }
                case "doTheKFadeLLEmpL": {
                    doTheKFadeLLEmpL();
                    break;
                }
                case "doTheKLLSlide": {
                    showLineMode = ShowLineMode.OneByOne;
                    doTheKLLSlide();
                    break;
                }
                case "doTheKSingleRandom": {
                    showLineMode = ShowLineMode.OneWord;
                    doTheKRandom();
                    break;
                }
                case "doTheKSingleNone": {
                    showLineMode = ShowLineMode.OneWord;
                    doTheKNone();
                    break;
                }
                case "doTheKSingleScale": {
                    showLineMode = ShowLineMode.OneWord;
                    doTheKScale();
                    break;
                }

                case "doTheKFadeAll": {
                    showLineMode = ShowLineMode.All;
                    doTheKFade();
                    break;
                }


                case "doTheKLLScale": {
                    showLineMode = ShowLineMode.OneByOne;
                    doTheKScale();
                    break;
                }
                 case "doTheKFadeLL": {
                    showLineMode = ShowLineMode.OneByOne;
                     doTheKFade();
                    break;
                }


            }

        } else doTheRandomK();

    }

    /**
     * nextInt(4) yields 0 to 3, selecting rose, up, scale or down for the whole sentence.
     */
    private void doTheRandomK() {
        if (wordKList == null) wordKList = new ArrayList<WordK>();
        Random rand = new Random();
        int choose = rand.nextInt(4);

        switch (choose) {

            case 0:
                doTheKRose();
                break;
            case 1:
                doTheKUP();
                break;
            case 2:
                doTheKScale();
                break;
            case 3:
                doTheKDown();
                break;
            case 4:
                doTheKRose2();
                break;
            default:
                doTheKRose();
                break;
        }
    }

    /**
     * Every word slides down in, stays still, and slides out to the right.
     */
    private void doTheKDown() {
        wordKList.clear();
        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.SlideDown, DuringK.None, OutK.SlideRight);
            wordKList.add(wk);
        }
    }

    private void doTheKNone() {
        wordKList.clear();
        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.None, DuringK.None, OutK.None);
            wordKList.add(wk);
        }
    }
    /**
     * Entry, during and exit are drawn independently and uniformly from their enums, so any part
     * may come out as None.
     */
    private void doTheKRandom() {
        wordKList.clear();
        Random rand = new Random();
        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.values()[rand.nextInt(InK.values().length)], DuringK.values()[rand.nextInt(DuringK.values().length)],OutK.values()[rand.nextInt(OutK.values().length)]);
            wordKList.add(wk);
        }
    }

    private void doTheKUP() {
        wordKList.clear();
        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.SlideUp, DuringK.None,OutK.SlideUp);
            wordKList.add(wk);
        }
    }

    private void doTheKTypeIn() {

        wordKList.clear();

        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.TypeIn, DuringK.None, OutK.None);
            wordKList.add(wk);
        }


    }

    /**
     * The LineSlideRight given to the constructor is replaced with None, so words only scale in
     * and scale down out.
     */
    private void doTheKScale() {

        wordKList.clear();
        int linenum = 0;
        for (int i = 0; i < wordItems.size(); i++) {

            WordK wk = new WordK(InK.ScaleTo, DuringK.LineSlideRight, OutK.ScaleDown);

            if (wordItems.get(i).lineNumber> linenum) {
                linenum = wordItems.get(i).lineNumber;
            }

            wk.midK = DuringK.None;

            wordKList.add(wk);
        }
    }

    /**
     * linenum only grows, tracking the highest line number seen so far in word order. First-line
     * words slide down in and up out. Last-line words slide up in and down out. Words on lines
     * past the last index in linesList keep the constructor defaults.
     */
    private void doTheKRose2() {

        wordKList.clear();

        int linenum = 0;
        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.ScaleTo, DuringK.LineSlideLeft, OutK.SlideDown);

            if (wordItems.get(i).lineNumber> linenum) {
                linenum = wordItems.get(i).lineNumber;
            }

            if (linenum == 0) {
                wk.inK = InK.SlideDown;
                wk.midK = DuringK.LineSlideLeft;
                wk.outK = OutK.SlideUp;

            } else if (linenum < linesList.size() - 1) {

                // indexOf gives the character offset of the word's first occurrence in the line,
                // compared against the line's word count. For line "ab cd ef" and word "cd",
                // offset 3 is not below 3-1=2, so the word slides in from the left.
                String[] words = linesList.get(linenum).split(" ");
                int indexOfLine = linesList.get(linenum).indexOf(wordItems.get(i).text);
                if (indexOfLine == 0) {
                    wk.inK = InK.SlideRight;
                } else if (indexOfLine < words.length - 1) {
                    wk.inK = InK.SlideUp;
                } else wk.inK = InK.SlideLeft;
                wk.midK = DuringK.LineSlideLeft;
                // During motion alternates by line: even lines drift left and odd lines drift
                // right.
                if (linenum % 2 != 0) wk.midK = DuringK.LineSlideRight;
                wk.outK = OutK.ScaleUp;


            } else if (linenum == linesList.size() - 1) {

                String[] words = linesList.get(linenum).split(" ");
                int indexOfLine = linesList.get(linenum).indexOf(wordItems.get(i).text);
                wk.inK = InK.SlideUp;

                wk.midK = DuringK.LineSlideLeft;
                if (linenum % 2 != 0) wk.midK = DuringK.LineSlideRight;
                wk.outK = OutK.SlideDown;

            }


            wordKList.add(wk);
        }

    }

    /**
     * Same line-based rules as doTheKRose2, except the defaults are fade in and fade out, and
     * middle lines exit with TypeOut instead of ScaleUp.
     */
    private void doTheKRose() {

        wordKList.clear();
        int linenum = 0;
        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.FadeIn, DuringK.LineSlideLeft, OutK.FadeOut);
            if (wordItems.get(i).lineNumber> linenum) {
                linenum = wordItems.get(i).lineNumber;
            }

            if (linenum == 0) {
                wk.inK = InK.SlideDown;
                wk.midK = DuringK.LineSlideLeft;
                wk.outK = OutK.SlideUp;

            } else if (linenum < linesList.size() - 1) {

                String[] words = linesList.get(linenum).split(" ");
                 int indexOfLine = linesList.get(linenum).indexOf(wordItems.get(i).text);
                if (indexOfLine == 0) {
                    wk.inK = InK.SlideRight;
                } else if (indexOfLine < words.length - 1) {
                    wk.inK = InK.SlideUp;
                } else wk.inK = InK.SlideLeft;
                wk.midK = DuringK.LineSlideLeft;
                 if (linenum % 2 != 0 )  wk.midK = DuringK.LineSlideRight;
                wk.outK = OutK.TypeOut;

            } else if (linenum == linesList.size() - 1) {

                String[] words = linesList.get(linenum).split(" ");
                int indexOfLine = linesList.get(linenum).indexOf(wordItems.get(i).text);
                wk.inK = InK.SlideUp;

                wk.midK = DuringK.LineSlideLeft;
                   if (linenum % 2 != 0 )  wk.midK = DuringK.LineSlideRight;
                wk.outK = OutK.SlideDown;

            }


            wordKList.add(wk);
        }

    }

    /**
     * Every word fades in and out with no during motion; the line mode is set by the caller in
     * doTheK.
     */
    public void doTheKFade() {

        wordKList.clear();
        int linenum = 0;

        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.FadeIn, DuringK.None, OutK.FadeOut);
             if (wordItems.get(i).lineNumber> linenum) {
                linenum = wordItems.get(i).lineNumber;
            }

            wk.midK = DuringK.None;
            wordKList.add(wk);
        }

    }

    /**
     * Re-times words evenly from startTime. duration is 70% of the span divided by the word count.
     * Example: span 0 to 10,000,000 with 5 words gives duration 1,400,000, so word 2 starts at 2.8
     * and lasts 1.4 after dividing by 1,000,000. The last word then ends at 7.0, leaving the final
     * 30% with no new word. With no words the division yields a non-finite double, but the loop
     * then does nothing.
     */
    @Override
    public void splitSentnceTextIntoWords() {
        // Clearing this first means a fresh TextSentenceItem is always created below to carry the
        // re-timed words.
        textSentenceItem = null;
        long currentTime = startTime;
        int duration = (int) (0.7 * (endTime - currentTime) / wordItems.size());
        // The animation list is made to match the word count before display words read it by
        // index.
        if (wordKList == null || wordKList.size() != wordItems.size()) doTheK();
        for (int i = 0; i < wordItems.size(); i++) {
            wordItems.get(i).starttime = (double) (startTime + i * duration) / 1000000d;
            wordItems.get(i).duration = (double) ((duration / 1000000d));
        }
        if (textSentenceItem == null)
            textSentenceItem = new TextSentenceItem();
        textSentenceItem.wordItems = wordItems;
        displayWordsFromTextWords();
    }

    // In, during and out animation of a single word
    public class WordK {
        public InK inK;
        public DuringK midK;
        public OutK outK;

        /**
         * Default triple used only when no arguments are given: slide in from the left, drift
         * right, slide down out.
         */
        public WordK() {
            this.inK = InK.SlideLeft;
            this.midK = DuringK.LineSlideRight;
            this.outK = OutK.SlideDown;
        }

        public WordK(InK in, DuringK mid, OutK out) {
            inK = in;
            midK = mid;
            outK = out;
        }
    }

    public enum InK {
        FadeIn,
        SlideLeft,
        SlideRight,
        SlideDown,
        SlideUp,
        ScaleTo,
        TypeIn,
        None;
    }

    public enum OutK {
        FadeOut,
        SlideLeft,
        SlideRight,
        SlideDown,
        SlideUp,
        ScaleDown,
        ScaleUp,
        TypeOut,
        None;
    }

    public enum DuringK {
        LineSlideLeft,
        LineSlideRight,
        None;
    }


    /**
     * Chooses how displayWordsFromTextWords sets each word's visible and active windows; builders
     * and doTheK overwrite it.
     */
    public ShowLineMode showLineMode = ShowLineMode.Regular;


    public enum ShowLineMode {
        Regular,
        All,
        OneByOne,
        OneByOneEmp,
        OneOnly,
        OneWord;
    }


    /**
     * Returns the end time of the last word whose line is at or before linenum, stopping at the
     * first word on a later line. The scan relies on words being ordered by line. It returns 0
     * when there are no words.
     */
    public long getLineEndTime(int linenum) {
        long time = 0;
        for (WordItem currentWord : wordItems) {
            if (currentWord.lineNumber > linenum) break;
            time = currentWord.getEndTime();
        }

        return time;
    }

    /**
     * Builds one display word per word item and sets its timing windows, animation triple and, in
     * OneWord mode, its size and position.
     */
    public void displayWordsFromTextWords() {
        displayWordImplementingClassName = "SpecialKWord";
        // lineStartTime resets to the first word's start each time a higher line number appears,
        // so line modes can reveal a whole line together.
        long lineStartTime = startTime;

        if (wordKList == null || wordKList.size() != wordItems.size()) {
            doTheK();
        }
        int linenum = 0;

        if (wordItems.size() > 0) {
            for (int i = 0; i < wordItems.size(); i++) {
                SpecialKWord dw = (SpecialKWord) getDisplayWord(i,wordItems.get(i), getStylePack(wordItems.get(i)));

                if (wordItems.get(i).lineNumber >linenum){
                    linenum = wordItems.get(i).lineNumber;
                    lineStartTime = wordItems.get(i).getStartTime();
                }


                // Visible start is the line start in the line modes, the sentence start in All,
                // and the word's own start otherwise. Visible end is the line end in OneOnly, the
                // word end in OneWord, and the sentence end otherwise. For example, in OneByOne a
                // line-1 word appears with its line and stays until the sentence ends.
                dw.startTS = showLineMode == ShowLineMode.OneByOne || showLineMode == ShowLineMode.OneOnly ||showLineMode == ShowLineMode.OneByOneEmp? lineStartTime : showLineMode == ShowLineMode.All ? startTime : wordItems.get(i).getStartTime();
                dw.endTS = showLineMode == ShowLineMode.OneOnly ? getLineEndTime(wordItems.get(i).lineNumber) :showLineMode == ShowLineMode.OneWord? wordItems.get(i).getEndTime() :endTime;
                // In OneByOneEmp the whole line is active together. Every other mode uses the
                // word's own span.
                dw.startActiveTime = showLineMode == ShowLineMode.OneByOneEmp ? lineStartTime : wordItems.get(i).getStartTime();

                dw.endActiveTime = showLineMode == ShowLineMode.OneByOneEmp ? getLineEndTime(wordItems.get(i).lineNumber) : wordItems.get(i).getEndTime();

                // A supersized word is shown alone over its own span. The previous display word's
                // windows are cut to that word's own end so the two never overlap on screen.
                if (wordItems.get(i).supersized) {
                    dw.startTS =  wordItems.get(i).getStartTime();
                    dw.endTS = wordItems.get(i).getEndTime();

                    dw.startActiveTime = wordItems.get(i).getStartTime();
                    dw.endActiveTime = wordItems.get(i).getEndTime();
                    if(i-1>=0){
                        sentenceWords.get(i-1).endTS =  wordItems.get(i-1).getEndTime();
                        sentenceWords.get(i-1).endActiveTime =  wordItems.get(i-1).getEndTime();
                    }
                }
                else if (i-1>=0 && wordItems.get(i-1).supersized){
                    lineStartTime =  wordItems.get(i).getStartTime();
                    dw.startTS =  wordItems.get(i).getStartTime();
                    dw.endTS =   wordItems.get(i).getEndTime();
                  }

                dw.x = wordItems.get(i).x;
                dw.y = wordItems.get(i).y;

                // Index i of wordKList is valid because of the size check and rebuild above.
                dw.inK = wordKList.get(i).inK;
                dw.midK = wordKList.get(i).midK;
                dw.outK = wordKList.get(i).outK;

                if ( showLineMode == ShowLineMode.OneWord) {

                    // shrink the single word until it fits the frame, then center it
                    Rect r = dw.measureWord();
                    // Shrinking starts from START_TEXT_SIZE when the style fits the frame,
                    // otherwise from the style's own size.
                    float currentSize = getStylePack().fitFrmae? START_TEXT_SIZE:getStylePack().textSize;

                    // Each pass scales the size by 0.9, for example 100, 90, 81, and re-measures.
                    // Width is reduced first; height passes shrink the word further.
                    while (r.width() > maxWidth) {
                        currentSize *=0.9f;
                        dw.setTextSize(currentSize);
                        r = dw.measureWord();
                    }
                    while (r.height() > maxHeight) {
                        currentSize *=0.9f;
                        dw.setTextSize(currentSize);
                        r = dw.measureWord();
                    }

                    r = dw.measureWord();
                    // Centres horizontally on the leftover width. y is set to the frame middle
                    // plus half the text height, which centres a baseline-drawn word vertically.
                    dw.x = x+(maxWidth-r.width())/2;
                    dw.y = y +Math.max((maxHeight/2)+r.height()/2,0);

                }

            }
            // Called with the current word count, after all display words for this sentence have
            // been set.
            cleanExtraWords(wordItems.size());

        }

    }

    /**
     * Reports the class name with the preset as suffix, so a preset sentence is identified by
     * both.
     */
    @Override
    public String getImplamentingClassName() {
        return implamentingClassName + ((presetFuncName != null) ? "_" + presetFuncName : "");
    }

    /**
     * Does nothing while newSentenceMode is set. Location, maximum lines and lines are
     * recalculated before any words are built.
     */
    @Override
    public void validate() {

        if (newSentenceMode) return;
         validatedlocation();
         calculateMaxLines();
         calculateLines();
        // Existing word timings are kept unless time or text was updated or no sentence item
        // exists. Otherwise splitting re-times the words evenly. The flag is cleared after use.
        if (textSentenceItem != null && !timeTextUpdated)
            displayWordsFromTextWords();
        else
            splitSentnceTextIntoWords();

        timeTextUpdated = false;

    }

    public void doTheKFadeAngle() {

        // A non-zero tilt is kept, so repeated calls do not change the angle once chosen.
        flipdegree = flipdegree == 0 ? (new Random()).nextInt(10) - 5 : flipdegree;
        wordKList.clear();

        int linenum = 0;
        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.FadeIn, DuringK.None, OutK.ScaleDown);

            if (wordItems.get(i).lineNumber> linenum) {
                linenum = wordItems.get(i).lineNumber;
            }

            wk.midK = DuringK.None;

            wordKList.add(wk);
        }
    }

    /**
     * Sets OneByOneEmp itself, because its case in doTheK assigns no mode. Each line then becomes
     * visible and active together and fades in and out.
     */
    public void doTheKFadeLLEmpL() {
        wordKList.clear();
        showLineMode = ShowLineMode.OneByOneEmp;
        int linenum = 0;
        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.FadeIn, DuringK.None, OutK.FadeOut);


            if (wordItems.get(i).lineNumber> linenum) {
                linenum = wordItems.get(i).lineNumber;
            }

            wk.midK = DuringK.None;

            wordKList.add(wk);
        }
    }

    /**
     * Even lines enter with SlideLeft and odd lines with SlideRight; every word fades out.
     */
    public void doTheKLLSlide() {
        wordKList.clear();
        showLineMode = ShowLineMode.OneByOne;
           int   linenum =0;
        for (int i = 0; i < wordItems.size(); i++) {
            WordK wk = new WordK(InK.SlideLeft, DuringK.None, OutK.FadeOut);
            if (wordItems.get(i).lineNumber>linenum)
            {
                linenum = wordItems.get(i).lineNumber;
            }
            wk.inK = linenum%2==0? InK.SlideLeft: InK.SlideRight;
            wordKList.add(wk);
        }
    }

    /**
     * doTheK runs first so the new preset replaces the list even when its size already matches.
     * Splitting's own check would not rebuild in that case.
     */
    public void setPresetFuncNameInner(String presetFuncName) {
        this.presetFuncName = presetFuncName;
        doTheK();
        splitSentnceTextIntoWords();
    }
}
