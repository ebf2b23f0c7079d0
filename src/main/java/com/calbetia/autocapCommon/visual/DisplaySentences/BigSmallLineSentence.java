/*
 * Lays out a caption sentence whose lines alternate between the full text size and a reduced size,
 * then turns each positioned word item into a fading display word. validate runs the location and
 * line calculations first, then either rebuilds display words from existing word items or
 * re-splits the sentence with fresh per-word timing. The two layout methods split wordItems into
 * linesList according to splitLineType, assign each word a line number, then place every word's x
 * and baseline y left-to-right or right-to-left depending on the project's language direction. A
 * layout that cannot fit sets lines to maxLineNumber + 1 and returns 0.90; a finished one returns
 * 0.99 or 1. The measuring helpers share smallPaint, whose text size is overwritten on each use,
 * and a cache of space widths keyed by text size.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Paint;
import android.graphics.Rect;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import java.util.HashMap;

/**
 * Alternating big/small line sentence; even line indexes (0, 2, ...) use textSize and odd ones use
 * textSize scaled by evenLinePercent, and every size, spacing and style helper below applies that
 * same parity rule.
 */
public class BigSmallLineSentence extends DisplaySentence {
    /**
     * Fraction of the sentence span over which word start times are spread by
     * splitSentnceTextIntoWords; with 0.5 and four words the last word starts at 37.5% of the
     * span, leaving the rest for every word to stay visible.
     */
    public double animationDurationPercent = 0.5;
    private float evenLinePercent = 0.6f;
    /**
     * Measuring paint copied from paintStyle so measurements at other sizes never alter paintStyle
     * itself; its text size is set on every measure call, so its current size means nothing
     * between calls.
     */
    private Paint smallPaint;
    /**
     * Cache from a text size to the pixel width of one space at that size, filled lazily by
     * getMeasuredSpace.
     */
    private HashMap<Float, Integer> spaceSizeHash;

    /**
     * Copies paintStyle as it stands now; unlike the other constructors this one runs no
     * startPaintStyle first.
     */
    public BigSmallLineSentence()
    {
        smallPaint = new Paint(this.paintStyle);
        spaceSizeHash = new HashMap<>();
    }



    /**
     * Line-index overload; Java picks it for any int second argument, so measureText(s, 0) or
     * measureText(s, lineIndex) measures at that line's size, not at size zero.
     */
    public Rect measureText(String text, int line ){
        return  measureText(text, getLineSize(line));
    }

    /**
     * Measures tight glyph bounds at the given size on smallPaint, then widens a single-character
     * text to at least one space width so narrow glyphs still take room in a line.
     */
    @Override
    public Rect measureText(String text, float textSize) {
        Rect bounds = new Rect();
        smallPaint.setTextSize(textSize);
        smallPaint.getTextBounds(text, 0, text.length(), bounds);
        // measuredSpace is the space width stored by the latest layout pass; for example a "."
        // measuring 4 wide with measuredSpace 12 gets bounds 12 wide.
        if(text.length() == 1 && bounds.width()<measuredSpace)
        {
            int width = measuredSpace;
            // Only the right edge moves, keeping left, top and bottom from the measured glyph.
            bounds.set(bounds.left,bounds.top,bounds.left+width,bounds.bottom);
        }
        return bounds;

    }

    /**
     * Builds from a stored sentence item; startPaintStyle runs before smallPaint is copied, so the
     * measuring paint carries the started style, and copying first would capture the earlier paint
     * state.
     */
    public BigSmallLineSentence(TextSentenceItem textSentenceItem, int x, int y, int maxWidth, int maxHeight) {
        super(textSentenceItem, x, y, maxWidth, maxHeight);
        implamentingClassName = this.getClass().getSimpleName();
        // Words must be FadeInOutWord because both word-building methods cast getDisplayWord's
        // result to that type; changing this name without the casts makes those methods throw and
        // fall into their catch.
        this.displayWordImplementingClassName = "FadeInOutWord";
        startPaintStyle();
        smallPaint = new Paint(this.paintStyle);
        spaceSizeHash = new HashMap<>();
    }

    /**
     * Builds from raw text and times and lays out immediately; clearing textSentenceItem makes
     * splitSentnceTextIntoWords create a new item that holds this sentence's word list.
     */
    public BigSmallLineSentence(String text, int x, int y, int width, int height, long startTime, long endTime) {
        super(text, x, y, width, height, startTime,endTime);
        implamentingClassName = this.getClass().getSimpleName();
        this.textSentenceItem=null;
        this.displayWordImplementingClassName = "FadeInOutWord";
        startPaintStyle();
        smallPaint = new Paint(this.paintStyle);
        spaceSizeHash = new HashMap<>();
        // calculateLines runs before the split because the split copies each word item's current x
        // and y into its display word.
        calculateLines();
        splitSentnceTextIntoWords();
    }

    /**
     * Copy constructor; no startPaintStyle here, so smallPaint copies whatever paintStyle the
     * superclass copy left in place.
     */
    public BigSmallLineSentence(DisplaySentence other) {
        super(other);
        implamentingClassName = this.getClass().getSimpleName();
        this.displayWordImplementingClassName = "FadeInOutWord";
        smallPaint = new Paint(this.paintStyle);
        spaceSizeHash = new HashMap<>();
    }

    /**
     * Rebuilds display words from existing word items, keeping their positions and giving each one
     * the style pack of its line so small lines render small.
     */
    public void DisplayWordsFromTextWords() {
        try {


            // With an empty list nothing is built and cleanExtraWords receives 0 below.
            if (wordItems.size() > 0) {


                DisplayWord displayWord;

                WordItem lastWord = wordItems.get(wordItems.size() - 1);
                for (int i = 0; i < wordItems.size(); i++) {
                    {
                        // Word i is requested with the style of its own line number, so odd lines
                        // get the reduced text size; a non-FadeInOutWord result throws here.
                        displayWord = (FadeInOutWord) getDisplayWord(i, wordItems.get(i), getStylePack(wordItems.get(i).lineNumber));
                        // Only the end is forced to the sentence end; startTS is not assigned
                        // here, unlike splitSentnceTextIntoWords.
                        displayWord.endTS = this.endTime;
                        displayWord.x = wordItems.get(i).x;
                        displayWord.y = wordItems.get(i).y;
                    }


                }
                // Runs once every word has its end time and position.
                fixDisplayWordsTiming();
            }
            // Passes the current word count so display words beyond it can be dropped by
            // cleanExtraWords.
            cleanExtraWords(wordItems.size());

        } catch (Exception ex) {
            // Any failure, including the cast above, passes 0.
            cleanExtraWords(0);
        }
    }



    /**
     * Dynamic layout: measures metrics, splits words into lines for the split type, positions each
     * word, and reports fit through the return value and lines; 0.90 with lines = maxLineNumber +
     * 1 means it does not fit, 0.99 means success, 1 means an exception was logged.
     */
    @Override
    public double calculateWordItemLines() {
        try {
            Rect wordSize;
            // Space width as the difference between "i i" and "ii", so glyph side bearings cancel;
            // for example 22 minus 10 gives 12.
            measuredSpace = measureText( "i i").width()-measureText( "ii").width();
            // Line height is taken from the bounds of a capital letter at the base paint.
            measuredLineHeight =  measureText( "A").height();
            // Ascent is negative in Android paints, so min picks it and negation gives a positive
            // advance; an ascent of -37.1 casts to -37 and yields 37.
            measuredLineSpace = -(int) Math.min(2f, paintStyle.ascent());

            // Both operands are ints, so this is integer division; maxHeight 300 over 37 gives 8,
            // maxHeight 50 gives 1 and is raised to the floor of 2 lines, and a zero line space
            // throws into the catch.
            maxLineNumber = Math.max(2, (int) Math.floor(maxHeight/ measuredLineSpace));
            int textWidth = 0;
            for (WordItem textItem :
                    wordItems) {
                 // Each word's width is stored on the item and summed with one space after it;
                 // words of 100, 80 and 60 with space 12 sum to 300 before the last gap is
                 // removed.
                 textItem.displayWidth = measureText( textItem.text).width();
                textWidth += textItem.displayWidth + measuredSpace;
            }
            //remove last gap that has no one after it.
            textWidth -= measuredSpace;
            // Cleared so each pass rebuilds the line texts from scratch; every split branch
            // appends to this list.
            linesList.clear();
            String currentLine = "";

            // i will paint the lines from the top.
            int widthPerLine = textWidth / maxLineNumber;
            // Tracks which line the placement loops are on, advancing by one when a word's
            // lineNumber exceeds it.
            int currentLineNumber = 0;

            //if wordwidth is bigger than maxwidth then break out.
            if (widthPerLine > maxWidth) {
                // Even spread over the maximum line count would still exceed the box width, e.g.
                // 2000 over 8 lines gives 250 against maxWidth 200.
                lines = maxLineNumber + 1;
                return 0.90;
            }
            // First estimate of line count from total width; 264 over maxWidth 200 rounds up to 2,
            // and this value sets the balanced target width below.
            lines = (int) Math.ceil((double) textWidth / (double) maxWidth);
             // Estimated block height: 80% of the line height per line plus a descent gap around
             // each; line height 30 and descent 9 over 2 lines gives 24*2 + 3*9 = 75.
             int currentYLocation = (int) (measuredLineHeight * 0.8 ) * lines+(lines+1)*(int)paintStyle.descent();
            // CENTER_TOP_FIRST is exempt because it is anchored at the top and has no height check
            // of its own.
            if (splitLineType != SplitLineType.CENTER_TOP_FIRST && currentYLocation > maxHeight) {
                lines = maxLineNumber + 1;
                return 0.90;
            }

            // Running pen position; in right-to-left branches it is the right edge where the next
            // word ends.
            int currentXLocation = 0;
            // line index used while splitting, the lines field keeps its estimate meanwhile
            int lineIndex = 0;

            // A null split type throws NullPointerException here and lands in the catch, returning
            // 1.
            switch (splitLineType) {
                case BALANCED:
                    // Target line width: the total width divided over the estimated lines, or the
                    // whole box when everything fits on one line; 264 over 2 lines gives 132.
                    int widthPerSTEPLine = textWidth;
                    if (widthPerSTEPLine >= maxWidth) {
                        widthPerSTEPLine = widthPerSTEPLine / lines;
                    } else {
                        widthPerSTEPLine = maxWidth;
                    }
                    lineIndex = 0;
                    int wordCount = 0;
                    currentLine = "" ;
                    for (WordItem textItem :
                            wordItems) {
                        // A line counts as empty only while it still holds the starting literal,
                        // in which case the word stands alone without a leading space.
                        String tempLine = currentLine + " " + textItem.text;
                        if (currentLine == "") {
                            tempLine = textItem.text;
                        }
                        wordCount++;
                        //if one word is to big to fit on the screen just dont even try.
                        if (currentLine == "") {
                            currentLine = tempLine;
                        }
                        // Only the first word of a line is checked alone; it is measured with the
                        // int overload, so at the current line's size.
                        if (wordCount == 1 && measureText( tempLine, lineIndex).width() > maxWidth )
                        {
                            lines = maxLineNumber + 1;
                            return 0.90;
                        }

                        wordSize = measureText( tempLine, lineIndex);
                        // Breaks when the candidate exceeds the target by more than 10% (132 * 1.1
                        // = 145.2) and another line is allowed; once lineIndex + 1 reaches
                        // maxLineNumber every later word joins the last line and only the
                        // placement checks catch overflow.
                        if (wordCount > 1 && wordSize.width() > widthPerSTEPLine * 1.1 && lineIndex + 1 < maxLineNumber) {
                            // The closed line is stored without the word that overflowed it; that
                            // word opens the next line.
                            linesList.add(currentLine);
                            currentLine = textItem.text;
                            // The new line's first word is measured at the size of the line just
                            // closed, since lineIndex is incremented after this check.
                            wordSize =  measureText(currentLine, lineIndex);
                            if (wordSize.width() > maxWidth )
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            lineIndex++;
                            // The word that opened the line counts as its first, so the next word
                            // can trigger a break.
                            wordCount = 1;
                        }
                        else currentLine = tempLine;



                        // Assigned after any increment, so the word that caused a break belongs to
                        // the new line; the placement loops rely on line numbers rising by at most
                        // one per word.
                        textItem.lineNumber = lineIndex;
                    }

                    // Appends the last open line, which the loop never stores itself.
                    if (currentLine!= null) {
                        linesList.add(currentLine);
                    }
                    // Real block height from the actual line count, using the same 80% line height
                    // and descent gaps as the estimate.
                    int h = (int) (measuredLineHeight * 0.8 ) * linesList.size()+(linesList.size()+1)*(int)paintStyle.descent();

                    // Centers the first line using its own size; with x 40, maxWidth 200 and a
                    // 150-wide line the pen starts at 65.
                    currentXLocation = x + (maxWidth - measureText( linesList.get(0),0).width()) / 2;
                    // Allows 10% more than the box height before rejecting the layout.
                    if(h > maxHeight * 1.1)
                    {
                        lines = maxLineNumber + 1;
                        return 0.90;
                    }
                    // First baseline: one line height below y plus half the leftover height; y
                    // 100, height 30, maxHeight 300 and h 75 give 100 + 30 + 112 = 242.
                    currentYLocation = (int) (y + measuredLineHeight  + (maxHeight-h) / 2);


                    // Direction comes from the current project; right-to-left languages are placed
                    // from each line's right end.
                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            // Each word is measured at its own line's size, reusing textWidth now
                            // that the total is no longer needed.
                            textWidth = measureText( wordItems.get(i).text, wordItems.get(i).lineNumber).width();
                            lineWidth += textWidth;
                            // On reaching a new line the pen re-centers using that line's full
                            // text at that line's size.
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + (maxWidth - measureText( linesList.get(currentLineNumber), getLineSize(currentLineNumber)).width()) / 2;
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation;
                            // Rejects any word whose right edge would pass the box's right side.
                            if (currentXLocation-x + textWidth > maxWidth )
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }

                            // Advances by the word plus a space measured at the current line's
                            // size, so small lines have smaller gaps.
                            currentXLocation += textWidth + getMeasuredSpace(currentLineNumber);

                            // lineWidth is zero here only right after the reset for a new line, so
                            // the baseline drops once per line by that line's ascent; a small line
                            // gets a smaller drop.
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation += getMeasuredLineSpace(currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            // Adding the space keeps lineWidth above zero for the rest of the
                            // line.
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }

                    } else {
                        // Right-to-left starts at the right end of the centered first line; x 40,
                        // maxWidth 200 and a 150-wide line give 215.
                        currentXLocation = x + (maxWidth - measureText( linesList.get(0)).width()) / 2 + measureText( linesList.get(0)).width();
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, wordItems.get(i).lineNumber).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + (maxWidth - measureText( linesList.get(currentLineNumber), getLineSize(currentLineNumber)).width()) / 2 + measureText( linesList.get(currentLineNumber), getLineSize(currentLineNumber)).width();;
                                lineWidth = 0;

                            }

                            // Words are laid leftwards: a 60-wide word ending at 215 starts at
                            // 155, and the next word ends one space to its left.
                            wordItems.get(i).x = currentXLocation - textWidth;
                            // Rejects the layout once a word crosses the box's left edge.
                            if (wordItems.get(i).x < x)
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            currentXLocation = wordItems.get(i).x - getMeasuredSpace(currentLineNumber);
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }
                    }
                    // Replaces the estimate with the real number of lines built.
                    lines = linesList.size();
                    return 0.99;
                // Greedy fill: a line breaks only when the candidate is wider than maxWidth, with
                // no line cap and no height check, and the layout hangs from the top of the box.
                case CENTER_TOP_FIRST:
                    lineIndex = 0;
                    currentLine = "" ;
                    for (WordItem textItem :
                            wordItems) {
                        String tempLine = currentLine + " " + textItem.text;
                        if (currentLine == "") {
                            tempLine = textItem.text;
                        }

                        // Measured with the one-argument overload, not at the per-line size.
                        if (measureText(tempLine).width() > maxWidth)
                        {
                            linesList.add(currentLine);
                            currentLine =  textItem.text;
                           lineIndex++;
                        }
                        else currentLine = tempLine;



                        textItem.lineNumber = lineIndex;
                    }

                    if (currentLine!= null) {
                        linesList.add(currentLine);
                    }


                    currentXLocation = x + (maxWidth - measureText( linesList.get(0)).width()) / 2;
                    // Top-anchored: the first baseline sits one line height below y with no
                    // vertical centering.
                    currentYLocation = (int) (y + measuredLineHeight );


                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize(wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + (maxWidth - measureText( linesList.get(currentLineNumber), getLineSize(currentLineNumber)).width()) / 2;
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation;
                            if (currentXLocation-x + textWidth > maxWidth )
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }


                            currentXLocation += textWidth+ getMeasuredSpace(currentLineNumber);

                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }

                    } else {
                        currentXLocation = x + (maxWidth - measureText( linesList.get(0)).width()) / 2 + measureText( linesList.get(0)).width();
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize( wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                // The int overload with the word's lineNumber equals the current
                                // line here, since the line number was just advanced to match.
                                currentXLocation = x + (maxWidth - measureText( linesList.get(currentLineNumber), wordItems.get(i).lineNumber).width()) / 2 + measureText( linesList.get(currentLineNumber), wordItems.get(i).lineNumber).width();;
                                lineWidth = 0;

                            }

                            wordItems.get(i).x = currentXLocation - textWidth;
                            if (wordItems.get(i).x < x)
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            currentXLocation = wordItems.get(i).x - getMeasuredSpace(currentLineNumber);
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }
                    }
                    lines = linesList.size();
                    return 0.99;
                // Same split as BALANCED, but every line starts at the box's left edge instead of
                // being centered.
                case LEFT:
                    widthPerSTEPLine = textWidth;
                    if (widthPerSTEPLine >= maxWidth) {
                        widthPerSTEPLine = widthPerSTEPLine / lines;
                    } else {
                        widthPerSTEPLine = maxWidth;
                    }
                    lineIndex = 0;
                    wordCount = 0;
                    currentLine = "" ;
                    for (WordItem textItem :
                            wordItems) {
                        String tempLine = currentLine + " " + textItem.text;
                        if (currentLine == "") {
                            tempLine = textItem.text;
                        }
                        wordCount++;
                        //if one word is to big to fit on the screen just dont even try.
                        if (currentLine == "") {
                            currentLine = tempLine;
                        }
                        if (wordCount == 1 && measureText( tempLine, getLineSize(lineIndex)).width() > maxWidth )
                        {
                            lines = maxLineNumber + 1;
                                return 0.90;
                        }

                        // getLineSize passes a float, so this reaches the size overload directly;
                        // the result matches the int overload.
                        wordSize = measureText( tempLine, getLineSize(lineIndex));
                        if (wordCount > 1 && wordSize.width() > widthPerSTEPLine * 1.1 && lineIndex + 1 < maxLineNumber) {
                            linesList.add(currentLine);
                            currentLine = textItem.text;
                            wordSize =  measureText(currentLine, getLineSize(lineIndex));
                            if (wordSize.width() > maxWidth )
                            {
                                lines = maxLineNumber + 1;
                                    return 0.90;
                            }
                            lineIndex++;
                            wordCount = 1;
                        }
                        else currentLine = tempLine;



                        textItem.lineNumber = lineIndex;
                    }

                    if (currentLine!= null) {
                        linesList.add(currentLine);
                    }
                    h = (int) (measuredLineHeight * 0.8 ) * linesList.size() +(linesList.size()+1)*(int)paintStyle.descent();

                    currentXLocation = x ;
                    if(h > maxHeight * 1.1)
                    {
                        lines = maxLineNumber + 1;
                        return 0.90;
                    }
                    currentYLocation = (int) (y + measuredLineHeight +(maxHeight-h) / 2);


                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        // Each new line restarts at x, keeping a flush left edge.
                        currentXLocation = x;
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, wordItems.get(i).lineNumber).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x;
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation;
                            if (currentXLocation-x + textWidth > maxWidth )
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }

                            currentXLocation += textWidth + getMeasuredSpace(currentLineNumber);

                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }

                    } else {
                        // Right-to-left within a left-aligned block: each line's right end is x
                        // plus that line's width, so all lines still share the left edge x.
                        currentXLocation = x + measureText( linesList.get(0), getLineSize(0)).width();
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, wordItems.get(i).lineNumber).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + measureText( linesList.get(currentLineNumber), getLineSize(currentLineNumber)).width();
                                lineWidth = 0;

                            }

                            wordItems.get(i).x = currentXLocation - textWidth;
                            // Checks the line's right end against the box's right side rather than
                            // the word's left edge.
                            if (currentXLocation > x + maxWidth)
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            currentXLocation = wordItems.get(i).x - getMeasuredSpace(currentLineNumber);
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }
                    }
                    lines = linesList.size();
                    return 0.99;
                // Same split as BALANCED, with each line pushed against the box's right side.
                case RIGHT:
                    widthPerSTEPLine = textWidth;
                    if (widthPerSTEPLine >= maxWidth) {
                        widthPerSTEPLine = widthPerSTEPLine / lines;
                    } else {
                        widthPerSTEPLine = maxWidth;
                    }
                    lineIndex = 0;
                    wordCount = 0;
                    currentLine = "" ;
                    for (WordItem textItem :
                            wordItems) {
                        String tempLine = currentLine + " " + textItem.text;
                        if (currentLine == "") {
                            tempLine = textItem.text;
                        }
                        wordCount++;
                        //if one word is to big to fit on the screen just dont even try.
                        if (wordCount == 1 && measureText( tempLine, getLineSize(lineIndex)).width() > maxWidth )
                        {
                            lines = maxLineNumber + 1;
                            return 0.90;
                        }

                        wordSize = measureText( tempLine, getLineSize(lineIndex));
                        if (wordCount > 1 && wordSize.width() > widthPerSTEPLine * 1.1 && lineIndex + 1 < maxLineNumber) {
                            linesList.add(currentLine);
                            currentLine =  textItem.text;
                            wordSize =  measureText(currentLine, getLineSize(lineIndex));
                            if (wordSize.width() > maxWidth )
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            lineIndex++;
                            wordCount = 1;
                        }
                        else currentLine = tempLine;



                        textItem.lineNumber = lineIndex;
                    }

                    if (currentLine!= null) {
                        linesList.add(currentLine);
                    }
                    h = (int) (measuredLineHeight * 0.8 ) * linesList.size()+(linesList.size()+1)*(int)paintStyle.descent();

                    // Right-aligned start: x 40, maxWidth 200 and a 150-wide line give 90.
                    currentXLocation = x + maxWidth - measureText( linesList.get(0), getLineSize(0)).width();
                    if(h > maxHeight * 1.1)
                    {
                        lines = maxLineNumber + 1;
                        return 0.90;
                    }
                    currentYLocation = (int) (y + measuredLineHeight + (maxHeight-h) / 2);


                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, wordItems.get(i).lineNumber).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + maxWidth - measureText( linesList.get(currentLineNumber), getLineSize(currentLineNumber)).width();
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation;

                            // Allows a word to run up to 10% past the right side and a start up to
                            // 3 pixels left of x before rejecting.
                            if ((currentXLocation-x + textWidth > maxWidth * 1.1 ||currentXLocation < x - 3 ))
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            currentXLocation += textWidth + getMeasuredSpace(currentLineNumber);

                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }

                    } else {
                        // Right-to-left lines all end at the box's right edge, so alignment needs
                        // no line width.
                        currentXLocation = x + maxWidth;
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, wordItems.get(i).lineNumber).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + maxWidth;
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation - textWidth;
                            if (wordItems.get(i).x < x)
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            currentXLocation = wordItems.get(i).x - getMeasuredSpace(currentLineNumber);
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }
                    }
                    lines = linesList.size();
                    return 0.99;
                // Same split as BALANCED, with each line starting at the x that getStepLineX gives
                // for its index.
                case STEP:
                    widthPerSTEPLine = textWidth;
                    if (widthPerSTEPLine >= maxWidth) {
                        widthPerSTEPLine = widthPerSTEPLine / lines;
                    } else {
                        widthPerSTEPLine = maxWidth;
                    }
                    lineIndex = 0;
                    wordCount = 0;
                    currentLine = "" ;
                    for (WordItem textItem :
                            wordItems) {
                        String tempLine = currentLine + " " + textItem.text;
                        if (currentLine == "") {
                            tempLine = textItem.text;
                        }
                        wordCount++;
                        //if one word is to big to fit on the screen just dont even try.
                        if (wordCount == 1 && measureText( tempLine, getLineSize(lineIndex)).width() > maxWidth )
                        {
                            lines = maxLineNumber + 1;
                            return 0.90;
                        }

                        wordSize = measureText( tempLine, getLineSize(lineIndex));
                        if (wordCount > 1 && wordSize.width() > widthPerSTEPLine * 1.1 && lineIndex + 1 < maxLineNumber) {
                            linesList.add(currentLine);
                            currentLine = textItem.text;
                            wordSize =  measureText(currentLine, getLineSize(lineIndex));
                            if (wordSize.width() > maxWidth )
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            lineIndex++;
                            wordCount = 1;
                        }
                        else currentLine = tempLine;



                        textItem.lineNumber = lineIndex;
                    }

                    if (currentLine!= null) {
                        linesList.add(currentLine);
                    }
                    h = (int) (measuredLineHeight * 0.8 ) * linesList.size() +(linesList.size()+1)*(int)paintStyle.descent();

                    currentXLocation = getStepLineX(0);
                    if(h > maxHeight * 1.1)
                    {
                        lines= maxLineNumber + 1;
                        return 0.90;
                    }
                    currentYLocation = (int) (y + measuredLineHeight +(maxHeight-h) / 2);


                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, wordItems.get(i).lineNumber).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = getStepLineX(currentLineNumber);
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation;
                            // The right limit is the smaller of the room left on the screen and
                            // 110% of maxWidth; screen width 1080, x 100 and maxWidth 800 give
                            // min(980, 880) = 880.
                            int stepMax = Math.min(BasicTextLocationHelper.getInstance().width-x, (int) (maxWidth * 1.1));
                            int prevStepX = currentLineNumber > 0 ? getStepLineX(currentLineNumber-1) : x;
                            if (currentXLocation-x + textWidth > stepMax || currentXLocation < prevStepX)
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }

                            currentXLocation += textWidth + getMeasuredSpace(currentLineNumber);

                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }

                    } else {
                        // Right-to-left step lines end at each line's step x and grow leftwards;
                        // crossing x rejects the layout.
                        currentXLocation = getStepLineX(0);
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, wordItems.get(i).lineNumber).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = getStepLineX(currentLineNumber);
                                lineWidth = 0;

                            }


                            wordItems.get(i).x = currentXLocation - textWidth;
                            if (wordItems.get(i).x < x)
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            currentXLocation = wordItems.get(i).x - getMeasuredSpace(currentLineNumber);
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }
                    }
                    lines = linesList.size();
                    return 0.99;
            }
            // Reached only for a split type none of the cases handle; linesList is still empty
            // then, so lines becomes 0.
            lines = linesList.size();
            return 0.99;
        } catch (Exception ex) {
            // On any exception the error is logged and the box shrinks to 5 by 5, and 1 is
            // returned rather than the failure value.
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), ex);
            maxWidth = 5;
            maxHeight = 5;
            return 1;
        }
    }



    /**
     * Fixed layout: like calculateWordItemLines but with no early width and height rejections;
     * overflow rejects only when fitFrame is set, otherwise words are kept and shifted up if they
     * run off the bottom of the screen.
     */
    @Override
    public double calculateWordItemLinesFixed() {
        try {


            Rect wordSize;
            measuredSpace = measureText( "i i").width()-measureText( "ii").width();
            measuredLineHeight =  measureText( "A").height();
            measuredLineSpace = -(int) Math.min(2f, paintStyle.ascent());

            // A box wider than tall is capped at 2 lines; otherwise the cap follows the box height
            // as in the dynamic layout.
            if (maxWidth > maxHeight) {
                maxLineNumber = 2;
            } else {
                maxLineNumber = Math.max(2, (int) Math.floor(maxHeight/ measuredLineSpace));
            }

            int textWidth = 0;
            for (WordItem textItem :
                    wordItems) {
                textItem.displayWidth = measureText( textItem.text).width();
                textWidth += textItem.displayWidth + measuredSpace;
            }

            //remove last gap that has no one after it.
            textWidth -= measuredSpace;

            linesList.clear();
            String currentLine = "";

            int currentLineNumber = 0;

            // Estimated line count, used here only as the divisor for the balanced target width.
            lines = (int) Math.ceil((double) textWidth / (double) maxWidth);


            // Starts at y so the bottom-shift check after the switch has a defined value even when
            // no case matches.
            int currentYLocation = y;
            int currentXLocation = 0;
            // line index used while splitting, the lines field keeps its estimate meanwhile
            int lineIndex = 0;
            String tempLine = "";
            switch (splitLineType) {
                case BALANCED:
                    int widthPerSTEPLine = textWidth;
                    if (widthPerSTEPLine >= maxWidth) {
                        widthPerSTEPLine = widthPerSTEPLine / lines;
                    } else {
                        widthPerSTEPLine = maxWidth;
                    }

                    lineIndex = 0;
                    currentLine = "" ;
                    for (WordItem textItem :
                            wordItems) {
                        tempLine = currentLine + " " + textItem.text;
                        if (currentLine == "") {
                            tempLine = textItem.text;
                        }
                        wordSize = measureText( tempLine, getLineSize(lineIndex));
                        // Breaks when the candidate is 20% over the target or over 95% of the box,
                        // and never on a line's first word; target 132 and maxWidth 200 give
                        // limits of 158.4 and 190.
                        if ( (wordSize.width() > widthPerSTEPLine * 1.2 || wordSize.width() > maxWidth * 0.95 ) && !currentLine.equals("")) {
                            // With fitFrame, a break caused by the 95% box limit rejects the
                            // layout; a break caused only by the balance target does not.
                            if (fitFrame && wordSize.width() > maxWidth * 0.95) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            linesList.add(currentLine);
                            currentLine =  textItem.text;
                            lineIndex++;
                        }
                        else currentLine = tempLine;
                        textItem.lineNumber = lineIndex;
                    }

                    if (currentLine!= null) {
                        linesList.add(currentLine);
                    }
                     // Unlike the dynamic layout, the fixed height uses the full line height per
                     // line plus descent gaps.
                     int h = measuredLineHeight * linesList.size()+(linesList.size()+1)*(int)paintStyle.descent();


                    currentXLocation = x + (maxWidth - measureText( linesList.get(0),0).width()) / 2;
                    // The height limit applies only with fitFrame.
                    if(fitFrame && h > maxHeight * 1.1)
                    {
                        lines = maxLineNumber + 1;
                        return 0.90;
                    }


                    if(fitFrame)
                    {
                        // With fitFrame the block is centered vertically, otherwise it hangs from
                        // the top of the box.
                        currentYLocation = y + (int) (measuredLineHeight  + (maxHeight-h) / 2);
                    }
                    else
                    {
                        currentYLocation =  y + (int) measuredLineHeight;
                    }
                    // Keeps the first baseline from rising above the top; maxHeight 100 and h 106
                    // give an offset of -3, which is clamped back to y + line height.
                    if(currentYLocation < y + measuredLineHeight)
                        currentYLocation =  y + (int) measuredLineHeight;

                    // Placement matches the dynamic BALANCED branch, but no word is checked
                    // against the box edges here.
                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize(wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + (maxWidth - measureText( linesList.get(currentLineNumber), getLineSize(currentLineNumber)).width()) / 2;
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation;


                            currentXLocation += textWidth+ getMeasuredSpace(currentLineNumber);

                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }

                    } else {
                        currentXLocation = x + (maxWidth - measureText( linesList.get(0), getLineSize(0)).width()) / 2 + measureText( linesList.get(0), getLineSize(0)).width();
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize( wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + (maxWidth - measureText( linesList.get(currentLineNumber), getLineSize( currentLineNumber)).width()) / 2 + measureText( linesList.get(currentLineNumber), getLineSize( currentLineNumber)).width();;
                                lineWidth = 0;

                            }

                            wordItems.get(i).x = currentXLocation - textWidth;
                            currentXLocation = wordItems.get(i).x - getMeasuredSpace(currentLineNumber);
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }
                    }
                    break;
                // Greedy fill at maxWidth, top-anchored; a line's first word stays even when it
                // alone is wider than the box.
                case CENTER_TOP_FIRST:
                    lineIndex = 0;
                    currentLine = "" ;
                    for (WordItem textItem :
                            wordItems) {
                         tempLine = currentLine + " " + textItem.text;
                        if (currentLine == "") {
                            tempLine = textItem.text;
                        }
                        wordSize = measureText( tempLine, getLineSize(lineIndex));
                        if ( (wordSize.width() > maxWidth) && !currentLine.equals("")) {
                            linesList.add(currentLine);
                            currentLine =  textItem.text;
                            lineIndex++;
                        }
                        else currentLine = tempLine;



                        textItem.lineNumber = lineIndex;
                    }

                    if (currentLine!= null) {
                        linesList.add(currentLine);
                    }

                    currentXLocation = x + (maxWidth - measureText( linesList.get(0), getLineSize(0)).width()) / 2;
                    // Top-anchored first baseline, with no fitFrame handling in this branch.
                    currentYLocation = y + (int) (measuredLineHeight );



                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize(wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + (maxWidth - measureText( linesList.get(currentLineNumber), getLineSize(currentLineNumber)).width()) / 2;
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation;


                            currentXLocation += textWidth+ getMeasuredSpace(currentLineNumber);

                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }

                    } else {
                        currentXLocation = x + (maxWidth - measureText( linesList.get(0), getLineSize(0)).width()) / 2 + measureText( linesList.get(0), getLineSize(0)).width();
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize( wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + (maxWidth - measureText( linesList.get(currentLineNumber), getLineSize( currentLineNumber)).width()) / 2 + measureText( linesList.get(currentLineNumber), getLineSize( currentLineNumber)).width();;
                                lineWidth = 0;

                            }

                            wordItems.get(i).x = currentXLocation - textWidth;
                            currentXLocation = wordItems.get(i).x - getMeasuredSpace(currentLineNumber);
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }
                    }
                    break;
                // Greedy fill at maxWidth with every line starting at x; the split does not use
                // the balance target.
                case LEFT:
                    widthPerSTEPLine = textWidth;
                    if (widthPerSTEPLine >= maxWidth) {
                        widthPerSTEPLine = widthPerSTEPLine / maxLineNumber;
                    } else {
                        widthPerSTEPLine = maxWidth;
                    }

                    lineIndex = 0;
                    currentLine = "" ;
                    for (WordItem textItem :
                            wordItems) {
                        tempLine = currentLine + " " + textItem.text;
                        if (currentLine == "") {
                            tempLine = textItem.text;
                        }
                        wordSize = measureText( tempLine, getLineSize(lineIndex));
                        if ( (wordSize.width() > maxWidth) && !currentLine.equals("")) {
                            linesList.add(currentLine);
                            currentLine =  textItem.text;
                            lineIndex++;
                        }
                        else currentLine = tempLine;



                        textItem.lineNumber = lineIndex;
                    }

                    if (currentLine!= null) {
                        linesList.add(currentLine);
                    }
                    currentXLocation = x;


                    // This branch has no height limit or clamp, so with fitFrame a block taller
                    // than maxHeight gets a negative offset and starts higher.
                    h = measuredLineHeight * linesList.size()+(linesList.size()+1)*(int)paintStyle.descent();

                    if(fitFrame)
                    {
                        currentYLocation = y + (int) (measuredLineHeight + (maxHeight-h) / 2);
                    }
                    else
                    {
                        currentYLocation =  y + (int) measuredLineHeight;
                    }


                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        currentXLocation = x ;
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, wordItems.get(i).lineNumber).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x;
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation;
                            // Word overflow past the right side rejects only with fitFrame;
                            // otherwise the word keeps its position.
                            if (fitFrame && (   currentXLocation-x + textWidth > maxWidth))
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            currentXLocation += textWidth + getMeasuredSpace(currentLineNumber);

                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }

                    } else {
                        // Right-to-left in a left-aligned block: each line ends at x plus its own
                        // width.
                        currentXLocation = x + measureText( linesList.get(0), getLineSize(0)).width();
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize( wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + measureText( linesList.get(currentLineNumber), getLineSize( currentLineNumber)).width();
                                lineWidth = 0;

                            }

                            wordItems.get(i).x = currentXLocation - textWidth;
                            if (fitFrame && (currentXLocation > x + maxWidth))
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            currentXLocation = wordItems.get(i).x - getMeasuredSpace(currentLineNumber);
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }
                    }
                    break;
                // Same split rules as the fixed BALANCED case, with lines aligned to the box's
                // right side.
                case RIGHT:
                    widthPerSTEPLine = textWidth;
                    if (widthPerSTEPLine >= maxWidth) {
                        widthPerSTEPLine = widthPerSTEPLine / lines;
                    } else {
                        widthPerSTEPLine = maxWidth;
                    }
                    lineIndex = 0;
                    currentLine = "" ;
                    for (WordItem textItem :
                            wordItems) {
                        tempLine = currentLine + " " + textItem.text;
                        if (currentLine == "") {
                            tempLine = textItem.text;
                        }
                        wordSize = measureText( tempLine, getLineSize(lineIndex));
                        if ((wordSize.width() > widthPerSTEPLine * 1.2 || wordSize.width() > maxWidth * 0.95 ) && !currentLine.equals("")) {
                            if (fitFrame &&  wordSize.width() > maxWidth*0.95 ) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            linesList.add(currentLine);
                            currentLine =  textItem.text;
                            lineIndex++;
                        }
                        else currentLine = tempLine;
                        textItem.lineNumber = lineIndex;
                    }

                    if (currentLine!= null) {
                        linesList.add(currentLine);
                    }
                    h = measuredLineHeight * linesList.size()+(linesList.size()+1)*(int)paintStyle.descent();

                    currentXLocation = x + maxWidth - measureText( linesList.get(0), getLineSize(0)).width();
                    if(fitFrame)
                    {
                        currentYLocation = y + (int) (measuredLineHeight + (maxHeight-h) / 2);
                    }
                    else
                    {
                        currentYLocation =  y + (int) measuredLineHeight;
                    }
                    // Height is checked after the baseline is chosen, before the clamp below.
                    if (fitFrame && (h > maxHeight * 1.1)) {
                        lines = maxLineNumber + 1;
                        return 0.90;
                    }
                    if(currentYLocation < y + measuredLineHeight)
                        currentYLocation =  y + (int) measuredLineHeight;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize(wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + maxWidth - measureText( linesList.get(currentLineNumber), getLineSize(currentLineNumber)).width();
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation;

                            // With fitFrame, allows a 10% overrun past the right side before
                            // rejecting.
                            if (fitFrame && (currentXLocation-x + textWidth > maxWidth * 1.1))
                            {
                                lines = maxLineNumber + 1;
                                return 0.90;
                            }
                            currentXLocation += textWidth + getMeasuredSpace(currentLineNumber);

                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);

                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }

                    } else {
                        // Right-to-left lines all end at the right edge, with no edge check in
                        // this variant.
                        currentXLocation = x + maxWidth;
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize(wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = x + maxWidth;
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation - textWidth;
                            currentXLocation = wordItems.get(i).x - getMeasuredSpace(currentLineNumber);
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }
                    }
                    break;
                // Same split rules as fixed BALANCED, with per-line step origins.
                case STEP:
                    widthPerSTEPLine = textWidth;
                    if (widthPerSTEPLine >= maxWidth) {
                        widthPerSTEPLine = widthPerSTEPLine / lines;
                    } else {
                        widthPerSTEPLine = maxWidth;
                    }
                    lineIndex = 0;
                    currentLine = "" ;
                    for (WordItem textItem :
                            wordItems) {
                        tempLine = currentLine + " " + textItem.text;
                        if (currentLine == "") {
                            tempLine = textItem.text;
                        }
                        wordSize = measureText( tempLine, getLineSize(lineIndex));
                        if ((wordSize.width() > widthPerSTEPLine * 1.2 || wordSize.width() > maxWidth * 0.95 ) && !currentLine.equals("")) {
                            if (fitFrame &&  wordSize.width() > maxWidth*0.95 ) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            linesList.add(currentLine);
                            currentLine = textItem.text;
                            lineIndex++;
                        }
                        else currentLine = tempLine;



                        textItem.lineNumber = lineIndex;
                    }

                    if (currentLine!= null) {
                        linesList.add(currentLine);
                    }
                    h = measuredLineHeight * linesList.size()+(linesList.size()+1)*(int)paintStyle.descent();

                    currentXLocation = getStepLineX(0);
                    if (fitFrame && h > maxHeight * 1.1) {
                        lines = maxLineNumber + 1;
                        return 0.90;
                    }
                    if(fitFrame)
                    {
                        currentYLocation = y + (int) (measuredLineHeight + (maxHeight-h) / 2);
                    }
                    else
                    {
                        currentYLocation =  y + (int) measuredLineHeight;
                    }
                    if(currentYLocation < y + measuredLineHeight)
                        currentYLocation =  y + (int) measuredLineHeight;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize(wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = getStepLineX(currentLineNumber);
                                lineWidth = 0;

                            }
                            wordItems.get(i).x = currentXLocation;
                            int prevStepX = currentLineNumber > 0 ? getStepLineX(currentLineNumber-1) : x;
                            // With fitFrame, rejects a word that passes the box width or starts
                            // left of the previous line's step origin.
                            if (fitFrame && (currentXLocation-x + textWidth > maxWidth || currentXLocation < prevStepX))
                            {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            currentXLocation += textWidth + getMeasuredSpace(currentLineNumber);

                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }

                    } else {
                        // The right-to-left branch relies on currentXLocation still holding
                        // getStepLineX(0) from above.
                        currentLineNumber = 0;
                        int lineWidth = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            textWidth = measureText( wordItems.get(i).text, getLineSize(wordItems.get(i).lineNumber)).width();
                            lineWidth += textWidth;
                            if (wordItems.get(i).lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                currentXLocation = getStepLineX(currentLineNumber);
                                lineWidth = 0;

                            }


                            wordItems.get(i).x = currentXLocation - textWidth;
                            currentXLocation = wordItems.get(i).x - getMeasuredSpace(currentLineNumber);
                            if (lineWidth == 0 && i > 0) {
                                currentYLocation +=getMeasuredLineSpace( currentLineNumber);
                            }
                            wordItems.get(i).y = currentYLocation;
                            lineWidth += getMeasuredSpace(currentLineNumber);
                        }
                    }
                    break;
            }
            // Without fitFrame, a last baseline within the bottom 3% of the screen moves every
            // word up so it sits at 95%; height 1920 gives a threshold of 1863, and a baseline at
            // 1900 gives diff 1900 - 1920 + 96 = 76, ending at 1824.
            if (!fitFrame && currentYLocation > (BasicTextLocationHelper.getInstance().height - (int) (BasicTextLocationHelper.getInstance().height * 0.03))) {
                int diff = currentYLocation - BasicTextLocationHelper.getInstance().height + (int) (BasicTextLocationHelper.getInstance().height * 0.05);
                for (int i = 0; i < wordItems.size(); i++) {
                    wordItems.get(i).y -= diff;
                }
            }

            // The fixed layout reports 1 on success, unlike the 0.99 of the dynamic layout.
            lines = linesList.size();
            return 1;
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), ex);
            // As in the dynamic layout, a failure logs, shrinks the box to 5 by 5 and still
            // returns 1.
            maxWidth = 5;
            maxHeight = 5;
            return 1;
        }

    }

    public float getLineSize(int lineNumber)
    {
        if(lineNumber %2 ==0)
        {
           return textSize;
        }
        else return textSize*evenLinePercent;
    }

    /**
     * Baseline advance for a line, from the ascent at that line's size; smaller lines drop by
     * less.
     */
    public int getMeasuredLineSpace(int lineNumber)
    {
        float textS;
        if(lineNumber %2 ==0)
        {
            textS = textSize;
        }
        else textS =  textSize*evenLinePercent;
        // Changes smallPaint's size as a side effect; measureText sets the size again on each
        // call, so later measurements are unaffected.
        smallPaint.setTextSize(textS);
        // Same ascent rule as measuredLineSpace; an ascent of -22.3 at the small size gives 22.
        return -(int) Math.min(2f, smallPaint.ascent());
    }

    /**
     * Space width for a line's size, measured once per size and then read from the cache.
     */
    public int getMeasuredSpace(int lineNumber)
    {
        float textS;
        if(lineNumber %2 ==0)
        {
            textS = textSize;
        }
        else textS =  textSize*evenLinePercent;

        // The key is the same float computation each time, so a given textSize maps to the same
        // two keys; entries depend only on size and stay as first measured while smallPaint's
        // other settings are unchanged.
        if(spaceSizeHash.get(textS) !=null)
            return spaceSizeHash.get(textS);
        else
        {
            // Uses the size overload at the exact line size, e.g. "i i" at 22 minus "ii" at 10
            // gives 12.
            int size = measureText("i i", textS).width()- measureText("ii", textS).width();
            spaceSizeHash.put(textS, size);
            return size;
        }



    }

    public StylePack getStylePack(int lineNumber)
    {
        StylePack pack = super.getStylePack();
        // Same parity rule as getLineSize, applied to the pack's own textSize.
        float textSize = lineNumber %2 == 1 ? pack.textSize * evenLinePercent: pack.textSize ;
        pack.textSize = textSize;
        return pack;
    }

    /**
     * Rebuilds display words with staggered start times, copies positions from the word items, and
     * stores the word list on the sentence item.
     */
    @Override
    public void splitSentnceTextIntoWords() {
        try {
            // Equal slices of half the span per word: start 0, end 4,000,000 and 4 words give
            // 500,000 each; the division is floating point, so an empty list raises no error and
            // the loop simply does not run.
            long durationOfWord = (long) (((endTime - startTime) * animationDurationPercent) / wordItems.size());

            DisplayWord displayWord;
            for (int i = 0; i < wordItems.size(); i++) {
                    // Every word here gets the sentence's base style pack, not the per-line pack
                    // DisplayWordsFromTextWords uses.
                    displayWord = (FadeInOutWord) getDisplayWord(i, wordItems.get(i), getStylePack());
                    // Word items store times divided by 1,000,000; word 2 in the example above
                    // gets starttime 1.0 and duration 0.5.
                    wordItems.get(i).starttime = (this.startTime + (i * durationOfWord)) / 1000000.0;
                    wordItems.get(i).duration = durationOfWord / 1000000.0;
                    // Display words keep the raw timestamp units, while the end stays at the
                    // sentence end for every word.
                    displayWord.startTS = this.startTime + (i * durationOfWord);
                    displayWord.endTS = this.endTime;
                    displayWord.measureWord().width();
                    displayWord.x = wordItems.get(i).x;
                    displayWord.y = wordItems.get(i).y;
            }



            // Runs after every word has its start and end, then words beyond the current count are
            // passed to cleanExtraWords.
            fixDisplayWordsTiming();
            cleanExtraWords(wordItems.size());

            // Raw-text sentences have no item yet, so one is created to hold the words.
            if(textSentenceItem ==null)
            {
                textSentenceItem = new TextSentenceItem();
            }
            // Assigns the same list object, so later changes to wordItems are seen through
            // textSentenceItem.
            textSentenceItem.wordItems = wordItems;

        } catch (Exception ex) {
            // Any failure passes 0 to cleanExtraWords.
            cleanExtraWords(0);
        }
    }

    /**
     * Recomputes layout and words unless a new sentence is being entered; location and line
     * calculations run first because the word methods copy x and y from the word items.
     */
    @Override
    public void validate() {
        // Both operands test the same flag, so the body runs only when newSentenceMode is false.
        if (!newSentenceMode&& !newSentenceMode) {

            validatedlocation();

            calculateMaxLines();

            calculateLines();

            // Existing items keep their word timings unless the text or timing was flagged as
            // updated, in which case words are re-split with fresh start times.
            if (textSentenceItem != null &&!timeTextUpdated ) {
                DisplayWordsFromTextWords();
            } else {
                splitSentnceTextIntoWords();
            }
            // The flag is cleared after one use, so a later validate reuses the stored words
            // again.
            timeTextUpdated = false;
        }
    }


}
