/*
 * Lays out one timed sentence inside a box of maxWidth by maxHeight at (x, y). It picks a text
 * size, splits the words into lines, and writes each WordItem's line number and x/y baseline
 * position; it then draws the sentence's DisplayWord objects frame by frame. All measuring goes
 * through paintStyle, so its text size must be set before a layout pass. calculateLines does this:
 * it sets a start size, runs calculateWordItemLines or calculateWordItemLinesFixed, and multiplies
 * the size by the returned factor while the line count is above maxLineNumber. Editing the text
 * realigns old and new words and splits or drops WordItem timings, and the argument-taking
 * constructors register with the shared BasicTextLocationHelper so that height changes reach
 * frameHeightChanged.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import c.d.a.a.p;

import com.calbetia.kinetictypovid.util.FontLoader;
import com.calbetia.kinetictypovid.util.WordAligner;
import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.model.TextSentenceItem;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply validate, which the constructors and several setters call after changing text,
 * font or color. The layout fields below (lines, maxLineNumber, linesList and the measured values)
 * are overwritten on every layout pass, so read them only after calculateLines has run.
 */
public abstract class DisplaySentence extends DisplayObject implements ILocationHelperListner {
    /**
     * Static, so it is shared by every sentence. When true, drawDebugts writes each sentence's box
     * position and size in green on top of the frame.
     */
    public static boolean DEBUGMODE;
    public TextSentenceItem textSentenceItem;
    public List<DisplayWord> sentenceWords;
    public List<WordItem> wordItems;
    public int maxCharsInLine;
    /**
     * Set from the last layout pass. A value of maxLineNumber + 1 means the pass gave up because
     * the text did not fit, and calculateLines reads that as a signal to shrink the text.
     */
    public int lines = 1;
    public boolean showBorder = false;
    public int fillColor = Color.WHITE;
    /**
     * 0 means no border: getStylePack then writes an empty border color string, which setStylePack
     * reads back as no border paint.
     */
    public int borderColor = 0;
    public int shadowColor = 0;
    public int emphasizedColor = Color.YELLOW;
    /**
     * 0 means no background: drawSentenceFrameAtTS skips the background rectangle, and
     * getStylePack writes an empty string.
     */
    public int backgroundColor = 0;
    public boolean updated = false;
    public boolean timeTextUpdated = false;
    public float SHADOW_DIST = 20.0f;
    public float SHADOW_RAD_PERCENT_X = 0.015f;
    public float SHADOW_RAD_PERCENT_Y = 0.015f;
    /**
     * Passed as the first argument of Paint.setShadowLayer, which Android treats as the blur
     * radius. shadowRadX and shadowRadY are multiplied by the current text size and passed as the
     * x and y offsets, so they are fractions of the text size.
     */
    public float shadowDistance = 0.0f;
    public float shadowRadX = 0.0f;
    public float shadowRadY = 0.0f;
    /**
     * Fill paint, and also the paint that measureText and measureFullSentence use, so its text
     * size and typeface decide every layout measurement. The copy constructor leaves it unset
     * until setupPaintFromStylePack runs.
     */
    @p
    private transient Paint paintStyle;
    /**
     * Stroke paint for outlined text. It may be null, and each use of it in this class checks for
     * null first.
     */
    @p
    protected transient Paint borderPaintStyle;
    /**
     * Text of each laid-out line in order. The constructors seed it with one empty line so that
     * linesList.get(0) works before the first layout pass.
     */
    public List<String> linesList;
    /**
     * Maximum number of lines the box takes. Every layout computation keeps it at 2 or more.
     */
    public int maxLineNumber = 2;
    /**
     * Size each non-fixed layout starts from before shrinking. For example, two rejected passes
     * give 300 × 0.9 = 270 and then 243.
     */
    public float START_TEXT_SIZE = 300;
    /**
     * Alpha used for the background paint by setBasicStylePack, setStylePack and
     * setupPaintFromStylePack.
     */
    public int backgroungAlpha = 124;
    public double charTimeRatio;
    public float textSize = 0;
    /**
     * Fixed-mode text size as a fraction of the helper's frame height. For example, 0.12 × 1080
     * gives a size of 129.6.
     */
    public float fixTextSizeHeightRelation = 0.12f;
    /**
     * Width of one space in pixels, found by the difference method in the layout passes.
     * measureText also uses it as the minimum width for single characters.
     */
    public int measuredSpace;
    /**
     * Height of the bounds of "A" at the current size, used as the height of one line of caps and
     * as the first baseline offset.
     */
    public int measuredLineHeight;
    /**
     * Vertical step between baselines. calculateMaxLines sets it from descent minus ascent, and
     * the layout passes set it from the ascent alone.
     */
    public int measuredLineSpace;
    public float minimalTextSize;
    public SplitLineType splitLineType = SplitLineType.BALANCED;
    public boolean empathizable = false;
    public String fontName = "serif";
    /**
     * Chooses which DisplayWord subclass getDisplayWord builds. A name outside the five handled
     * cases stores a null entry in sentenceWords.
     */
    public String displayWordImplementingClassName = "FadeInOutWord";
    public boolean newSentenceMode = false;
    public boolean isAnimated = true;
    /**
     * When true, text size comes from fixTextSizeHeightRelation times the frame height and stays
     * fixed through layout. When false, it starts at START_TEXT_SIZE and shrinks until the text
     * fits.
     */
    public boolean fixFonts = false;
    /**
     * Fill paint for the sentence's box. It is created on demand by setBasicStylePack,
     * setStylePack, setupPaintFromStylePack or drawSentenceFrameAtTS, and stays null while there
     * is no background color.
     */
    @p
    protected transient Paint backgroundPaintStyle;
    /**
     * Threshold for fixDisplayWordsTiming, in the same units as the DisplayWord startTS and endTS
     * values it is compared with.
     */
    private long MINIMAL_DISPLAY_TIME = 400000;
    private String sentenceText;

    /**
     * Creates only the fill paint: the word lists, border paint and lines list stay null, and the
     * instance does not register with BasicTextLocationHelper.
     */
    public DisplaySentence() {
        paintStyle = new Paint();
    }

    /**
     * Builds a sentence from timed word items. The sentence runs from the first word's start to
     * the last word's start plus its duration; for example, a last word at 5000 lasting 800 gives
     * endTime 5800. An empty word list makes get(0) throw. validate runs last, and because it is
     * abstract, the subclass override runs before the subclass constructor body.
     */
    public DisplaySentence(TextSentenceItem textSentenceItem, int x, int y, int width, int height) {
        sentenceWords = new ArrayList<>();
        wordItems = new ArrayList<>();
        this.textSentenceItem = textSentenceItem;
        sentenceText = textSentenceItem.getSentenceText();
        this.x = x;
        this.y = y;
        maxWidth = width;
        maxHeight = height;
        sentenceText = textSentenceItem.getSentenceText();
        // wordItems now refers to whatever list the item returns, replacing the empty list made
        // above. Layout passes therefore write positions into the item's word objects.
        wordItems = textSentenceItem.getWordItemsList();
        startTime = wordItems.get(0).getStartTime();
        endTime = wordItems.get(wordItems.size() - 1).getStartTime() + wordItems.get(wordItems.size() - 1).getDuration();
        paintStyle = new Paint();
        borderPaintStyle = new Paint();
        BasicTextLocationHelper.getInstance().addListener(this);

        validate();
    }

    /**
     * Builds an untimed-word sentence from plain text with given start and end times. Unlike the
     * item constructor, it does not call validate, so the caller must lay it out.
     */
    public DisplaySentence(String sentenceText, int x, int y, int maxWidth, int maxHeight, long startTime, long endTime) {
        sentenceWords = new ArrayList<>();
        wordItems = new ArrayList<>();
        this.x = x;
        this.y = y;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.sentenceText = sentenceText;
        this.startTime = startTime;
        this.endTime = endTime;
        paintStyle = new Paint();
        borderPaintStyle = new Paint();
        linesList = new ArrayList<>(2);
        linesList.add("");
        BasicTextLocationHelper.getInstance().addListener(this);
    }


    /**
     * Copy constructor. The TextSentenceItem reference, or else the word list reference, is shared
     * with the source rather than copied. Style is carried over by converting the source's colors
     * to a StylePack and back, and location and style mode are copied after that.
     */
    public DisplaySentence(DisplaySentence displaySentence) {
        sentenceWords = new ArrayList<>();
        wordItems = new ArrayList<>();
        x = displaySentence.x;
        y = displaySentence.y;
        maxWidth = displaySentence.maxWidth;
        maxHeight = displaySentence.maxHeight;
        sentenceText = displaySentence.sentenceText;
        // An item takes precedence. The source's wordItems list is reused only for a sentence
        // built from plain text.
        if (displaySentence.textSentenceItem != null) {
            textSentenceItem = displaySentence.textSentenceItem;
        } else if (displaySentence.wordItems != null) {
            wordItems = displaySentence.wordItems;
        }
        startTime = displaySentence.startTime;
        endTime = displaySentence.endTime;
        // getStylePack turns the source's colors into hex strings, and setBasicStylePack parses
        // them back into this object's color fields.
        this.setBasicStylePack(displaySentence.getStylePack());
        // This is the first point at which this constructor creates paintStyle. It also clears the
        // border paint, so the copy starts without an outline.
        setupPaintFromStylePack();
        linesList = new ArrayList<>(2);
        linesList.add("");
        styleMode = displaySentence.styleMode;
        BasicTextLocationHelper.getInstance().addListener(this);
        textLocationType = displaySentence.textLocationType;
        // Only a sentence with its own custom location copies that location. The other location
        // types are resolved from the type alone.
        if (textLocationType == TextLocationType.CustomUniq) {
            setCTextLocation(displaySentence.getDisplaySentenceLocation());
        }
    }

    /**
     * Returns true when no character is lowercase, so an empty string or one made of digits and
     * punctuation also returns true. For example, "ABC 1" is true and "Abc" is false.
     */
    public static boolean isUpperCase(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLowerCase(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Main layout entry point. It sets the starting size, rebuilds wordItems, runs one layout
     * pass, then keeps multiplying the text size by the factor that pass returns while lines is
     * above maxLineNumber. Any exception leaves a single empty line and lines set to 1.
     */
    public void calculateLines() {
        try {
            // Non-fixed text always restarts from START_TEXT_SIZE, so each call gives the same
            // result for the same box and text.
            if (!fixFonts) {
                textSize = START_TEXT_SIZE;
            } else {
                textSize = fixTextSizeHeightRelation * BasicTextLocationHelper.getInstance().height; // setting basic font size according to screen
            }

            // Must come before any measurement, because every measureText call reads this paint's
            // size.
            setTextSize(textSize);
            linesList = new ArrayList<>();

            if (textSentenceItem != null) {
                wordItems = textSentenceItem.getWordItemsList();
            } else {
                // Splitting on one space means a double space yields an empty word. For example,
                // "a  b" gives "a", "" and "b".
                String words[] = sentenceText.split(" ");
                int index = 0;
                for (String word : words) {
                    // Reuses existing WordItem objects by position and only replaces their text,
                    // so earlier positions stay on them until the pass below overwrites them.
                    getWordItem(index, word);
                    index++;
                }
                // Drops items left over from a longer previous text. For example, 5 old items and
                // 3 new words leave 3 items.
                cleanExtraWordItems(index);
            }

            double fontSizeChangeFactor;
            // A negative box size is replaced by 10 so the width and height divisions below work
            // on a positive value.
            if (maxWidth < 0) {
                maxWidth = 10;
            }
            if (maxHeight < 0) {
                maxHeight = 10;
            }

            if (fixFonts) {
                fontSizeChangeFactor = calculateWordItemLinesFixed();
            } else {
                fontSizeChangeFactor = calculateWordItemLines();
            }

            // Each retry calls calculateWordItemLines, whatever fixFonts is set to. A rejected
            // pass returns 0.9, so a size of 300 goes to 270 and then 243. The 1.5 floor stops the
            // loop even if the text never fits.
            while (lines > maxLineNumber && textSize > 1.5f) {
                // In All style mode, needing to shrink sets the shared DisplayModel's muted flag.
                if (styleMode == StyleMode.All) {
                    DisplayModel.getInstance().isMuted = true;
                }

                textSize *= (float) fontSizeChangeFactor;
                setTextSize(textSize);

                fontSizeChangeFactor = calculateWordItemLines();
            }
        } catch (Exception e) {
            linesList = new ArrayList<>(2);
            linesList.add("");
            lines = 1;
        }
    }

    /**
     * Works out how many lines the box takes at the starting size, without splitting any text. For
     * example, a box 600 high with descent minus ascent of 250 gives floor(600 / 250) = 2.
     */
    public void calculateMaxLines() {
        if (!fixFonts) {
            // Only the paint changes here. The textSize field keeps its previous value in
            // non-fixed mode.
            paintStyle.setTextSize(START_TEXT_SIZE);
        } else {
            // A relation of 0 would give a size of 0, so it is replaced by 0.08 and that value is
            // kept in the field.
            if (fixTextSizeHeightRelation == 0) {
                fixTextSizeHeightRelation = 0.08f;
            }
            textSize = fixTextSizeHeightRelation * BasicTextLocationHelper.getInstance().height; // setting basic font size according to first frame height
            setTextSize(textSize);
        }

        // Math.max with 1.0 keeps this step at 1 pixel or more, so the division below never
        // divides by zero.
        measuredLineSpace = (int) Math.max((paintStyle.descent() - paintStyle.ascent()), 1.0f);
        // Both operands are ints, so the division already truncates. The result is never below 2,
        // even when a single line is taller than the box.
        maxLineNumber = Math.max(2, (int) Math.floor((maxHeight) / (measuredLineSpace)));
    }

    /**
     * One layout pass at the paint's current size. It fills linesList, sets lineNumber, x and y on
     * every word item, and returns a factor for calculateLines. The factor is 0.9 when the text
     * does not fit (lines is then maxLineNumber + 1), 0.99 on success, and 1.0 after an exception.
     */
    public double calculateWordItemLines() {
        try {
            // Measuring space width
            measuredSpace = (measureText("i i").width() - measureText("ii").width());
            measuredLineHeight = measureText("A").height();

            // Android ascent is negative, so this is its magnitude. For example, an ascent of -280
            // gives min(2, -280) = -280, negated to 280.
            measuredLineSpace = (int) -Math.min(2f, paintStyle.ascent());

            // Integer division. For example, a height of 600 with a step of 280 gives 2 lines, and
            // anything lower than 2 is raised to 2.
            maxLineNumber = Math.max(2, (int) Math.floor((maxHeight) / (measuredLineSpace)));

            // Measuring text width
            int totalWidth = 0;
            // Adds each word's width plus one space, and stores the width on the word. For
            // example, widths 100 and 150 with a 20 px space give 290, and the line below takes
            // back the final space to leave 270.
            for (WordItem word : wordItems) {
                word.displayWidth = measureText(word.text).width();
                totalWidth += word.displayWidth + measuredSpace;
            }

            totalWidth -= measuredSpace;
            linesList.clear();

            // Rejects early when the words, spread over every allowed line, would still be wider
            // than the box. For example, a total of 2500 over 2 lines gives 1250, which is above a
            // width of 1000. This is integer division.
            if ((totalWidth / maxLineNumber) > maxWidth) {
                lines = maxLineNumber + 1;
                return 0.9;
            }

            // Estimate used by the BALANCED target and the height check. For example, 1500 px of
            // words in a 1000 px box gives ceil(1.5) = 2 lines.
            lines = (int) Math.ceil(totalWidth / (double) maxWidth);  // Number of lines

            // The block height is the cap height per line plus one descent above, between and
            // below the lines. For example, 200 × 2 + 60 × 3 = 580 against the box height.
            // CENTER_TOP_FIRST skips this check.
            if (splitLineType != SplitLineType.CENTER_TOP_FIRST && ((measuredLineHeight * lines + ((int) paintStyle.descent()) * (lines + 1)) > maxHeight)) {
                lines = maxLineNumber + 1;
                return 0.9;
            }

            switch (splitLineType) {
                // Greedy fill: each word joins the current line until the joined text would be
                // wider than the box, and then it starts the next line. Lines are centered
                // horizontally and hang from the top of the box.
                case CENTER_TOP_FIRST:
                    String lineText = "";
                    int line = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        String sumStr;
                        if (lineText == "") {
                            sumStr = wordItems.get(i).text;
                        } else {
                            sumStr = lineText + " " + wordItems.get(i).text;
                        }

                        if (measureText(sumStr).width() > maxWidth) {
                            linesList.add(lineText);
                            lineText = wordItems.get(i).text;
                            line++;
                        } else {
                            lineText = sumStr;
                        }

                        wordItems.get(i).lineNumber = line;
                    }

                    // Appends the line still being built as the last entry.
                    if (lineText != null) {
                        linesList.add(lineText);
                    }

                    int startXPos = this.x + (maxWidth - measureText(linesList.get(0)).width()) / 2;
                    // The first baseline sits one cap height below the top of the box.
                    int startYPos = this.y + (measuredLineHeight);

                    int lineCharCounter = 0;
                    int lineNumber = 0;
                    if (!AppSettings.getInstance().getLanguage().isRtlLanguage) {
                        for (int i = 0; i < wordItems.size(); i++) {
                            int wordWidth = measureText(wordItems.get(i).text).width();
                            lineCharCounter += wordWidth;
                            // The first word of a new line re-centers x on that line's width and
                            // resets the counter to 0. Because the counter is checked below before
                            // the space is added, it is 0 only on that first word, and that moves
                            // the baseline down.
                            if (wordItems.get(i).lineNumber > lineNumber) {
                                lineNumber++;
                                lineCharCounter = 0;
                                startXPos = this.x + (maxWidth - measureText(linesList.get(lineNumber)).width()) / 2;
                            }
                            wordItems.get(i).x = startXPos;

                            int xEnd = startXPos - this.x;
                            xEnd += wordWidth;
                            // A word running past the right edge rejects the whole pass, so
                            // calculateLines shrinks the text.
                            if (xEnd > maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }

                            startXPos = startXPos + wordWidth + measuredSpace;

                            if (lineCharCounter == 0 && i > 0) {
                                startYPos += measuredLineSpace;
                            }

                            wordItems.get(i).y = startYPos;
                            lineCharCounter += measuredSpace;
                        }
                    } else {
                        // Right-to-left languages place words from the right end of each centered
                        // line toward the left. For example, a line spanning 300 to 900 puts a 200
                        // px first word at x = 700.
                        int startXEndPos;
                        startXEndPos = this.x + (maxWidth - measureText(linesList.get(0)).width()) / 2;
                        startXEndPos += measureText(linesList.get(0)).width();
                        lineCharCounter = 0;
                        lineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            int wordWidth = measureText(wordItems.get(i).text).width();
                            lineCharCounter += wordWidth;
                            if (wordItems.get(i).lineNumber > lineNumber) {
                                lineNumber++;
                                lineCharCounter = 0;
                                startXEndPos = this.x + (maxWidth - measureText(linesList.get(lineNumber)).width()) / 2;
                                startXEndPos += measureText(linesList.get(lineNumber)).width();
                            }

                            wordItems.get(i).x = startXEndPos - wordWidth;
                            // A word that would start left of the box rejects the pass, which
                            // mirrors the right-edge check of the left-to-right branch.
                            if (wordItems.get(i).x < this.x) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            startXEndPos = startXEndPos - wordWidth - measuredSpace;
                            if (lineCharCounter == 0 && i > 0)
                                startYPos += measuredLineSpace;

                            wordItems.get(i).y = startYPos;
                            lineCharCounter += measuredSpace;
                        }
                    }
                    break;
                // Aims for lines of even width. The target is the whole box width when everything
                // fits on one line, and otherwise the total width divided by the estimated line
                // count. A line breaks once it would pass 110% of the target; for example, a total
                // of 1800 over 2 lines gives a target of 900 and a break above 990.
                case BALANCED:
                    int avgLineLength;
                    if (totalWidth < maxWidth) {
                        avgLineLength = maxWidth;
                    } else {
                        avgLineLength = totalWidth / lines;
                    }
                    lineText = "";
                    int lineCounter = 0;
                    int wordCounter = 0;
                    for (WordItem word : wordItems) {
                        String sumStr;
                        if (lineText == "") {
                            sumStr = word.text;
                        } else {
                            sumStr = lineText + " " + word.text;
                        }

                        wordCounter++;
                        // A line's first word that is wider than the box by itself cannot be
                        // wrapped, so the pass is rejected.
                        if (wordCounter == 1 && measureText(sumStr).width() > maxWidth) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        } else if (measureText(sumStr).width() > avgLineLength * 1.1 && (lineCounter + 1) < maxLineNumber) {
                            linesList.add(lineText);
                            lineText = word.text;
                            lineCounter++;
                            wordCounter = 1;

                            if (measureText(lineText).width() > maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                        } else {
                            lineText = sumStr;
                        }

                        word.lineNumber = lineCounter;
                    }
                    if (lineText != null) {
                        linesList.add(lineText);
                    }

                    // Real block height from the actual line count, with the same formula as the
                    // estimate check above.
                    int lineHeight = measuredLineHeight * linesList.size() + ((int) paintStyle.descent()) * (linesList.size() + 1);
                    startXPos = this.x + (maxWidth - measureText(linesList.get(0)).width()) / 2;
                    // Allows 10% overflow. For example, a box 600 high takes a block of up to 660.
                    if (lineHeight > maxHeight * 1.1) {  // Text is too big
                        lines = maxLineNumber + 1;
                        return 0.9;
                    }

                    // Centers the block vertically. For example, a box 600 high and a block 380
                    // high add (600 - 380) / 2 = 110 below the top before the first cap height.
                    startYPos = this.y + (measuredLineHeight + ((maxHeight - lineHeight) / 2));
                    lineCharCounter = 0;
                    lineNumber = 0;
                    // Placement is the same as in CENTER_TOP_FIRST: lines are centered
                    // horizontally, and words go left to right, or right to left for RTL
                    // languages, with the same edge rejects.
                    if (!AppSettings.getInstance().getLanguage().isRtlLanguage) {
                        for (int i = 0; i < wordItems.size(); i++) {
                            int wordWidth = measureText(wordItems.get(i).text).width();
                            lineCharCounter += wordWidth;
                            float xEnd;
                            if (wordItems.get(i).lineNumber > lineNumber) {
                                lineNumber++;
                                lineCharCounter = 0;
                                startXPos = this.x + (maxWidth - measureText(linesList.get(lineNumber)).width()) / 2;

                            }
                            wordItems.get(i).x = startXPos;

                            xEnd = startXPos - this.x;
                            xEnd += wordWidth;
                            if (xEnd > maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }

                            startXPos = startXPos + wordWidth + measuredSpace;
                            if (lineCharCounter == 0 && i > 0) {
                                startYPos = startYPos + measuredLineSpace;
                            }

                            wordItems.get(i).y = startYPos;
                            lineCharCounter += measuredSpace;
                        }
                    } else {
                        startXPos = this.x + (maxWidth - measureText(linesList.get(0)).width()) / 2;
                        startXPos += measureText(linesList.get(0)).width();
                        lineCharCounter = 0;
                        lineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            int wordWidth = measureText(wordItems.get(i).text).width();
                            lineCharCounter += wordWidth;
                            if (wordItems.get(i).lineNumber > lineNumber) {
                                lineNumber++;
                                lineCharCounter = 0;
                                startXPos = this.x + (maxWidth - measureText(linesList.get(lineNumber)).width()) / 2;
                                startXPos += measureText(linesList.get(lineNumber)).width();

                            }

                            wordItems.get(i).x = startXPos - wordWidth;
                            if (wordItems.get(i).x < this.x) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }

                            startXPos = startXPos - wordWidth - measuredSpace;

                            if (lineCharCounter == 0 && i > 0) {
                                startYPos += measuredLineSpace;
                            }

                            wordItems.get(i).y = startYPos;
                            lineCharCounter += measuredSpace;
                        }
                    }

                    break;
                // Left-aligned lines. The target width is the total width divided by
                // maxLineNumber, or the whole box when the text fits on one line, and a line
                // breaks past 120% of it. Lines hang from the top of the box with no vertical
                // centering, and there is no RTL branch.
                case LEFT:
                    if (totalWidth < maxWidth) {
                        avgLineLength = maxWidth;
                    } else {
                        avgLineLength = totalWidth / (maxLineNumber);
                    }
                    lineText = "";
                    lineCounter = 0;
                    wordCounter = 0;
                    for (WordItem word : wordItems) {
                        String sumStr;
                        if (lineText == "") {
                            sumStr = word.text;
                        } else {
                            sumStr = lineText + " " + word.text;
                        }
                        wordCounter++;
                        if (wordCounter == 1 && measureText(sumStr).width() > maxWidth) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        } else if (measureText(sumStr).width() > avgLineLength * 1.2 && (lineCounter + 1) < maxLineNumber) {
                            linesList.add(lineText);
                            lineText = word.text;
                            lineCounter++;
                            wordCounter = 1;
                            if (measureText(lineText).width() > maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                        } else {
                            lineText = sumStr;
                        }

                        word.lineNumber = lineCounter;
                    }
                    if (lineText != null) {
                        linesList.add(lineText);
                    }
                    // Every line starts at the box's left edge, so only the right edge needs
                    // checking below.
                    startXPos = this.x;
                    startYPos = this.y + (measuredLineHeight);
                    lineCharCounter = 0;
                    lineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        int wordWidth = measureText(wordItems.get(i).text).width();
                        lineCharCounter += wordWidth;
                        if (wordItems.get(i).lineNumber > lineNumber) {
                            lineNumber++;
                            lineCharCounter = 0;
                            startXPos = this.x;
                        }
                        wordItems.get(i).x = startXPos;

                        int xEnd = startXPos - this.x;
                        xEnd += wordWidth;
                        if (xEnd > maxWidth) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        }

                        startXPos = startXPos + wordWidth + measuredSpace;
                        if (lineCharCounter == 0 && i > 0)
                            startYPos += measuredLineSpace;

                        wordItems.get(i).y = startYPos;
                        lineCharCounter += measuredSpace;
                    }
            }

            // The actual number of laid-out lines, which calculateLines compares against
            // maxLineNumber.
            lines = linesList.size();
        } catch (Exception e) {
            AppLogger.getInstance().logException(this.getClass().getSimpleName(), e);
            maxWidth = 5;
            maxHeight = 5;
            return 1.0d;
        }
        return 0.99;
    }

    /**
     * Fixed-size layout pass. It shares the steps of calculateWordItemLines, but it never rejects
     * on the overall width or height estimates, and the CENTER_TOP_FIRST and LEFT placements have
     * no edge rejects. It returns 1.0, or 0.9 with lines set to maxLineNumber + 1 when BALANCED
     * hits its width limit.
     */
    public double calculateWordItemLinesFixed() {
        try {

            // Measuring space width
            measuredSpace = measureText("i i").width() - measureText("ii").width();
            measuredLineHeight = measureText("A").height();

            measuredLineSpace = -(int) Math.min(2f, paintStyle.ascent());
            // A box wider than it is tall is limited to 2 lines. A taller box takes as many lines
            // as fit, with a minimum of 2.
            if (maxWidth > maxHeight)
                maxLineNumber = 2;
            else
                maxLineNumber = Math.max(2, (int) Math.floor((maxHeight) / (measuredLineSpace)));

            // Measuring text width
            int totalWidth = 0;

            for (WordItem word : wordItems) {
                word.displayWidth = measureText(word.text).width();
                totalWidth += word.displayWidth + measuredSpace;
            }

            totalWidth -= measuredSpace;

            linesList.clear();

            // Estimated line count. Only the BALANCED target below uses it; it is replaced by the
            // real count at the end.
            lines = (int) Math.ceil(totalWidth / (double) (maxWidth));  // Number of lines

            switch (splitLineType) {
                case CENTER_TOP_FIRST:
                    int lineNumber = 0;
                    String lineText = "";
                    for (int i = 0; i < wordItems.size(); i++) {
                        String sumStr;
                        if (lineText == "") {
                            sumStr = wordItems.get(i).text;
                        } else {
                            sumStr = lineText + " " + wordItems.get(i).text;
                        }

                        // A word is never moved to a new line while the current line is empty, so
                        // a word wider than the box stays alone on its own line instead of leaving
                        // an empty line.
                        if (measureText(sumStr).width() > (maxWidth) && !lineText.equals("")) {
                            linesList.add(lineText);
                            lineText = wordItems.get(i).text;
                            lineNumber++;
                        } else {
                            lineText = sumStr;
                        }

                        wordItems.get(i).lineNumber = lineNumber;
                    }
                    if (lineText != null) {
                        linesList.add(lineText);
                    }

                    // Same centering arithmetic as the non-fixed pass. For example, x = 0, a box
                    // width of 1000 and a 700 px line start at 150.
                    int startXPos = (int) (this.x + (maxWidth - measureText(linesList.get(0)).width()) / 2);
                    int startYPos = (int) (this.y + (measuredLineHeight));
                    int lineCharCounter = 0;
                    lineNumber = 0;
                    if (!AppSettings.getInstance().getLanguage().isRtlLanguage) {
                        for (int i = 0; i < wordItems.size(); i++) {
                            int wordWidth = measureText(wordItems.get(i).text).width();
                            lineCharCounter += wordWidth;
                            if (wordItems.get(i).lineNumber > lineNumber) {
                                lineNumber++;
                                lineCharCounter = 0;
                                startXPos = (int) (this.x + (maxWidth - measureText(linesList.get(lineNumber)).width()) / 2);
                            }

                            wordItems.get(i).x = startXPos;
                            startXPos = startXPos + wordWidth + measuredSpace;

                            if (lineCharCounter == 0 && i > 0) {
                                startYPos += measuredLineSpace;
                            }

                            wordItems.get(i).y = startYPos;
                            lineCharCounter += measuredSpace;
                        }
                    } else {
                        int startXEndPos;
                        startXEndPos = (int) (this.x + (maxWidth - measureText(linesList.get(0)).width()) / 2);
                        startXEndPos += measureText(linesList.get(0)).width();
                        lineCharCounter = 0;
                        lineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            int wordWidth = measureText(wordItems.get(i).text).width();
                            lineCharCounter += wordWidth;
                            if (wordItems.get(i).lineNumber > lineNumber) {
                                lineNumber++;
                                lineCharCounter = 0;
                                startXEndPos = (int) (this.x + (maxWidth - measureText(linesList.get(lineNumber)).width()) / 2);
                                startXEndPos += measureText(linesList.get(lineNumber)).width();

                            }

                            wordItems.get(i).x = startXEndPos - wordWidth;
                            startXEndPos = startXEndPos - wordWidth - measuredSpace;
                            if (lineCharCounter == 0 && i > 0)
                                startYPos += measuredLineSpace;
                            wordItems.get(i).y = startYPos;
                            lineCharCounter += measuredSpace;
                        }
                    }

                    break;
                case BALANCED:
                    int avgLineLength;
                    if (totalWidth < maxWidth) {
                        avgLineLength = maxWidth;
                    } else {
                        avgLineLength = totalWidth / lines;
                    }
                    lineNumber = 0;
                    lineText = "";
                    for (WordItem word : wordItems) {
                        String sumStr;
                        if (lineText == "") {
                            sumStr = word.text;
                        } else {
                            sumStr = lineText + " " + word.text;
                        }

                        double lineWidth = measureText(sumStr).width();
                        // Breaks past 120% of the target width. A joined line that passes 95% of
                        // the box width rejects the whole pass instead of wrapping, so only the
                        // 120% rule produces a wrap in a successful layout.
                        if ((lineWidth > avgLineLength * 1.2 || lineWidth > maxWidth * 0.95) && !lineText.equals("")) {
                            if (lineWidth > maxWidth * 0.95) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            linesList.add(lineText);
                            lineText = word.text;
                            lineNumber++;
                        } else {
                            lineText = sumStr;
                        }

                        word.lineNumber = lineNumber;
                    }
                    if (lineText != null) {
                        linesList.add(lineText);
                    }

                    int lineHeight = (measuredLineHeight * linesList.size()) + ((int) paintStyle.descent()) * (linesList.size() + 1);
                    startXPos = (int) (this.x + (maxWidth - measureText(linesList.get(0)).width()) / 2);
                    int tooBig = ((maxHeight) - lineHeight) / 2;  // how much too big
                    // Same 110% height tolerance as in the non-fixed pass.
                    if (lineHeight > maxHeight * 1.1) {  // Text is too big
                        lines = maxLineNumber + 1;
                        return 0.9;
                    }

                    startYPos = (int) (this.y + (measuredLineHeight + ((maxHeight - lineHeight) / 2)));
                    // When the block is taller than the box, the centering offset goes negative.
                    // This clamp keeps the first baseline one cap height below the top instead of
                    // above it.
                    if (startYPos < (this.y + measuredLineHeight))
                        startYPos = this.y + measuredLineHeight;

                    lineCharCounter = 0;
                    lineNumber = 0;
                    if (!AppSettings.getInstance().getLanguage().isRtlLanguage) {
                        for (int i = 0; i < wordItems.size(); i++) {
                            int wordWidth = measureText(wordItems.get(i).text).width();
                            lineCharCounter += wordWidth;
                            if (wordItems.get(i).lineNumber > lineNumber) {
                                lineNumber++;
                                lineCharCounter = 0;
                                startXPos = (int) (this.x + (maxWidth - measureText(linesList.get(lineNumber)).width()) / 2);
                            }

                            wordItems.get(i).x = startXPos;
                            startXPos = startXPos + wordWidth + measuredSpace;

                            if (lineCharCounter == 0 && i > 0) {
                                startYPos = startYPos + measuredLineSpace;
                            }

                            wordItems.get(i).y = startYPos;
                            lineCharCounter += measuredSpace;
                        }
                    } else {
                        startXPos = (int) (this.x + (maxWidth - measureText(linesList.get(0)).width()) / 2);
                        startXPos += measureText(linesList.get(0)).width();
                        lineCharCounter = 0;
                        lineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            int wordWidth = measureText(wordItems.get(i).text).width();
                            lineCharCounter += wordWidth;
                            if (wordItems.get(i).lineNumber > lineNumber) {
                                lineNumber++;
                                lineCharCounter = 0;
                                startXPos = (int) (this.x + (maxWidth - measureText(linesList.get(lineNumber)).width()) / 2);
                                startXPos += measureText(linesList.get(lineNumber)).width();

                            }

                            wordItems.get(i).x = startXPos - wordWidth;
                            startXPos = startXPos - wordWidth - measuredSpace;

                            if (lineCharCounter == 0 && i > 0) {
                                startYPos += measuredLineSpace;
                            }

                            wordItems.get(i).y = startYPos;
                            lineCharCounter += measuredSpace;
                        }
                    }

                    break;
                case LEFT:
                    // Here a line breaks only when the joined text would pass the full box width.
                    // The average computed above plays no part in wrapping.
                    if (totalWidth < maxWidth) {
                        avgLineLength = maxWidth;
                    } else {
                        avgLineLength = totalWidth / (maxLineNumber);
                    }
                    lineNumber = 0;
                    lineText = "";
                    for (WordItem word : wordItems) {
                        String sumStr;
                        if (lineText == "") {
                            sumStr = word.text;
                        } else {
                            sumStr = lineText + " " + word.text;
                        }

                        if (measureText(sumStr).width() > maxWidth && !lineText.equals("")) {
                            linesList.add(lineText);
                            lineText = word.text;
                            lineNumber++;
                        } else {
                            lineText = sumStr;
                        }

                        word.lineNumber = lineNumber;
                    }
                    if (lineText != null) {
                        linesList.add(lineText);
                    }
                    startXPos = (int) (this.x);
                    // Unlike BALANCED in this method, this vertical centering has no clamp, so a
                    // block taller than the box starts above its top.
                    lineHeight = (measuredLineHeight * linesList.size()) + ((int) paintStyle.descent()) * (linesList.size() + 1);
                    startYPos = (int) (this.y + (measuredLineHeight + ((maxHeight - lineHeight) / 2)));
                    lineCharCounter = 0;
                    lineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        int wordWidth = measureText(wordItems.get(i).text).width();
                        lineCharCounter += wordWidth;
                        if (wordItems.get(i).lineNumber > lineNumber) {
                            lineNumber++;
                            lineCharCounter = 0;
                            startXPos = (int) (this.x);
                        }
                        wordItems.get(i).x = startXPos;
                        startXPos = startXPos + wordWidth + measuredSpace;

                        if (lineCharCounter == 0 && i > 0) {
                            startYPos += measuredLineSpace;
                        }

                        wordItems.get(i).y = startYPos;
                        lineCharCounter += measuredSpace;
                    }
                    break;
            }
            // Real line count after fixed layout.
            lines = linesList.size();
        } catch (Exception e) {
            AppLogger.getInstance().logException(this.getClass().getSimpleName(), e);
            maxWidth = 5;
            maxHeight = 5;
            return 1.0d;
        }
        return 1.0;
    }


    /**
     * Removes items from the end until at most index remain. For example, index 3 on 5 items
     * removes the last 2, and an index at or above the size changes nothing.
     */
    public void cleanExtraWordItems(int index) {
        while (wordItems.size() > index) {
            wordItems.remove(wordItems.size() - 1);
        }
    }

    /**
     * Same trimming as cleanExtraWordItems, applied to the DisplayWord list that
     * splitSentnceTextIntoWords reuses.
     */
    public void cleanExtraWords(int index) {
        while (sentenceWords.size() > index) {
            sentenceWords.remove(sentenceWords.size() - 1);
        }
    }

    /**
     * Called after text, font or color changes and from the item constructor. Subclasses rebuild
     * their layout and words here.
     */
    @Override
    public abstract void validate();

    /**
     * Allocates a new Paint on every call, and only when DEBUGMODE is set. The label is drawn
     * starting at the center of the box.
     */
    public void drawDebugts(Canvas canvas, long ts) {
        if (DEBUGMODE) {
            Paint paint = new Paint();
            paint.setTextSize(40);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            canvas.drawText(x + "X" + y + "  W:" + maxWidth + " H:" + maxHeight, x + maxWidth / 2, y + maxHeight / 2, paint);
        }
    }

    /**
     * Fills the whole box, so backgroundPaintStyle must be non-null. drawSentenceFrameAtTS makes
     * sure of that before calling here.
     */
    public void drawSentenceBGFrameAtTS(Canvas canvas, long ts) {
        boolean isRtlLanguage = AppSettings.getInstance().getLanguage().isRtlLanguage;
        canvas.drawRect(x, y, x + maxWidth, y + maxHeight, backgroundPaintStyle);
    }

    @Override
    public void drawSentenceFrameAtTS(Canvas canvas, long ts) {
        if (backgroundColor != 0) {
            // A background paint created here gets alpha 50, while one already made by the style
            // methods keeps the backgroungAlpha value they set.
            if (backgroundPaintStyle == null) {
                backgroundPaintStyle = new Paint();
                backgroundPaintStyle.setColor(backgroundColor);
                backgroundPaintStyle.setAlpha(50);
            }
            drawSentenceBGFrameAtTS(canvas, ts);
        }

        for (int i = 0; i < sentenceWords.size(); i++) {
            // Animated sentences and BigWordsSentence let each word draw itself. Otherwise this
            // sentence is passed along to the word's draw call.
            if (isAnimated || this instanceof BigWordsSentence) {
                sentenceWords.get(i).drawframeAtTS(canvas, ts);
            } else {
                sentenceWords.get(i).drawframeAtTS(canvas, ts, this);
            }
        }

        drawDebugts(canvas, ts);
    }

    /**
     * Walks back from the last word to the last one shown for longer than MINIMAL_DISPLAY_TIME,
     * stopping at index 0. sentenceWords must not be empty, or the first get throws.
     */
    public void fixDisplayWordsTiming() {
        int wordIndex = sentenceWords.size() - 1;
        while (sentenceWords.get(wordIndex).endTS - sentenceWords.get(wordIndex).startTS <= MINIMAL_DISPLAY_TIME) {
            if (wordIndex > 0) {
                wordIndex--;
            } else {
                break;
            }
        }

        // The time that word has beyond the minimum is divided by (word count - index + 1). For
        // example, 5 words, index 2 and a span of 1,000,000 give 600,000 / 4 = 150,000.
        if (sentenceWords.get(wordIndex).endTS - sentenceWords.get(wordIndex).startTS >= MINIMAL_DISPLAY_TIME) {
            long timeRem = (sentenceWords.get(wordIndex).endTS - sentenceWords.get(wordIndex).startTS - MINIMAL_DISPLAY_TIME) / (sentenceWords.size() - wordIndex + 1); //divide remaining time equally to words

            int endWordIndex = wordIndex;
            long tempStartTs = sentenceWords.get(wordIndex).startTS + timeRem;
            // The pre-increment leaves the found word as it is. Each later word starts one share
            // after the one before, and its typing ends after 70% of a share, so 150,000 gives
            // 105,000. endTS is not changed.
            while ((++endWordIndex) < sentenceWords.size()) {
                sentenceWords.get(endWordIndex).startTS = tempStartTs;
                sentenceWords.get(endWordIndex).endTypeTs = (long) (timeRem * 0.7) + tempStartTs;
                tempStartTs += timeRem;
            }
        } else {
            // Reached only when even the first word is too short. Every word then starts at the
            // sentence start and ends typing 10000 later.
            for (; wordIndex < sentenceWords.size(); wordIndex++) {
                sentenceWords.get(wordIndex).startTS = startTime;
                sentenceWords.get(wordIndex).endTypeTs = startTime + 10000;
            }
        }
    }

    @Override
    public void frameHeightChanged(int oldHeight, int newHeight) {
        try {
            if (oldHeight != newHeight) {
                if (fixFonts) {
                    textSize = textSize * ((float) newHeight / oldHeight);
                }
            }
        } catch (Exception ex) {
            AppLogger.getInstance().logException("", ex);
        }
    }

    /**
     * Reads the sentenceText field directly, not getSentenceText. For example, 30 characters from
     * 1000 to 4000 give 30 / 3000 = 0.01.
     */
    public double getCharTimeRatio() {
        // Floating-point division, so this is characters per time unit as a fraction. Equal start
        // and end times give infinity or NaN instead of throwing.
        return (double) sentenceText.length() / (endTime - startTime);
    }

    /**
     * Pools DisplayWord objects by position. An index inside the list recycles the existing word
     * with new data, and any other index builds a new word of the chosen subclass and appends it,
     * so callers should ask for indexes in increasing order from the current size.
     */
    public DisplayWord getDisplayWord(int index, WordItem wordItem, StylePack stylePack) {
        DisplayWord displayWord;
        if (sentenceWords.size() <= index) {
            switch (displayWordImplementingClassName) {
                case "FadeInOutWord":
                    displayWord = new FadeInOutWord(wordItem, stylePack);
                    break;
                case "BasicSubtitlesWord":
                    displayWord = new BasicSubtitlesWord(wordItem, stylePack);
                    break;
                case "SlidingWord":
                    displayWord = new SlidingWord(wordItem, stylePack);
                    break;
                case "ScalingWord":
                    displayWord = new ScalingWord(wordItem, stylePack);
                    break;
                case "TypeWriterDisplayWord":
                    displayWord = new TypeWriterDisplayWord(wordItem, stylePack);
                    break;
                default:
                    displayWord = null;
            }
            sentenceWords.add(displayWord);
        } else {
            displayWord = sentenceWords.get(index);
            displayWord.recycle(wordItem, stylePack);
        }

        return displayWord;
    }

    /**
     * Finds the user's own spelling of an aligned word by ignoring case. For example, "hello"
     * against ["Hello"] returns "Hello"; with no match it returns "".
     */
    public String getOriginalHypo(String word, String[] hypos) {
        for (String hypo : hypos) {
            if (hypo.toLowerCase().equals(word.toLowerCase())) {
                return hypo;
            }
        }
        return "";
    }

    public Paint getPaintStyle() {
        return paintStyle;
    }

    /**
     * Packs the live Paint objects themselves rather than color strings. The border flag is set
     * only when a border paint exists, and a location is included only when a custom one is set.
     */
    public StylePack getPaintStylePack() {
        StylePack sp = new StylePack();
        sp.setFillPaint(paintStyle);
        if (borderPaintStyle != null) {
            sp.setBorderPaint(borderPaintStyle);
            sp.showborder = true;
        }
        sp.textSize = textSize;
        if (customTextLocation != null) {
            sp.textLocation = getDisplaySentenceLocation();
        }
        return sp;
    }

    public String getSentenceText() {
        if (textSentenceItem != null) {
            return textSentenceItem.getSentenceText();
        }
        return sentenceText;
    }

    public StyleMode getStyleMode() {
        return styleMode;
    }

    public void setStlMode(StyleMode styleMode) {
        this.styleMode = styleMode;
    }

    /**
     * String form of the style. A 0 border or background color becomes "", which setStylePack
     * reads as none, and highlighting is reported whenever the emphasized color differs from the
     * fill color.
     */
    public StylePack getStylePack() {
        StylePack sp = new StylePack();
        sp.fillColor = StylePack.hexIntColor(fillColor);
        sp.borderColor = borderColor != 0 ? StylePack.hexIntColor(borderColor) : "";
        sp.shadowColor = StylePack.hexIntColor(shadowColor);
        sp.backgroundColor = backgroundColor != 0 ? StylePack.hexIntColor(backgroundColor) : "";
        sp.shadow_distance = shadowDistance;
        sp.shadowRadX = shadowRadX;
        sp.shadowRadY = shadowRadY;
        sp.emphasizedColor = StylePack.hexIntColor(emphasizedColor);
        sp.textSize = textSize;
        sp.isFixFont = fixFonts;
        sp.fixTextSizeHeightRelation = fixTextSizeHeightRelation;
        sp.fontName = fontName;
        sp.isAnimated = isAnimated;
        sp.ishighLighted = fillColor != emphasizedColor;

        return sp;
    }

    /**
     * Reuses the word item at index by replacing its text, or appends a new untimed item when the
     * list is too short. Like getDisplayWord, it expects indexes in increasing order.
     */
    public WordItem getWordItem(int index, String word) {
        WordItem wi;
        if (wordItems.size() <= index) {
            wi = new WordItem(word, null, null);
            wordItems.add(wi);
        } else {
            wi = wordItems.get(index);
            wi.text = word;
        }

        return wi;
    }

    /**
     * Bounds of the whole sentenceText field at the paint's current size, with none of the
     * single-character widening that measureText applies.
     */
    public Rect measureFullSentence() {
        Rect bounds = new Rect();
        paintStyle.getTextBounds(sentenceText, 0, sentenceText.length(), bounds);
        return bounds;
    }

    /**
     * Bounds at the paint's current size. Any single character narrower than a space is widened to
     * the space width; for example, an "i" 12 px wide with a 20 px space counts as 20. Before any
     * layout pass, measuredSpace is 0 and nothing is widened.
     */
    public Rect measureText(String text) {
        Rect bounds = new Rect();
        paintStyle.getTextBounds(text, 0, text.length(), bounds);
        if (text.length() == 1 && bounds.width() < measuredSpace) {
            bounds.set(bounds.left, bounds.top, measuredSpace + bounds.left, bounds.bottom);
        }
        return bounds;
    }

    /**
     * Copies colors, font name and size into fields without touching the fill or border paint.
     * Only the background paint is updated, so a paint rebuild such as setupPaintFromStylePack
     * must follow.
     */
    public void setBasicStylePack(StylePack stylePack) {
        fillColor = stylePack.getFillColorInt();
        borderColor = stylePack.getBorderColorInt();
        shadowColor = stylePack.getShadowColorInt();
        emphasizedColor = stylePack.getEmphasizedColorInt();
        fontName = stylePack.fontName;
        textSize = stylePack.textSize;
        if (stylePack.backgroundColor != "") {
            backgroundColor = stylePack.getBackgroundColorInt();
            if (backgroundPaintStyle == null) {
                backgroundPaintStyle = new Paint();
            }
            backgroundPaintStyle.setColor(backgroundColor);
            backgroundPaintStyle.setAlpha(backgroungAlpha);
        }
    }

    @Override
    public void setCustomAllLocationType() {
        if (textLocationType != TextLocationType.CustomUniq) {
            textLocationType = TextLocationType.CustomAll;
        }
    }

    /**
     * Stores the size as a fraction of the frame height; for example, 90 on a 1080 frame gives
     * about 0.083. Only the paint gets the size, and fixFonts and the textSize field are left as
     * they are.
     */
    public void setFixedTextSize(float textSize) {
        fixTextSizeHeightRelation = textSize / BasicTextLocationHelper.getInstance().height;
        setTextSize(textSize);
    }

    /**
     * Applies the typeface to both paints, marks the sentence changed and relayouts it through
     * validate.
     */
    public void setFont(Typeface typeface, String fontName) {
        this.fontName = fontName;
        paintStyle.setTypeface(typeface);
        if (borderPaintStyle != null) {
            borderPaintStyle.setTypeface(typeface);
        }
        updated = true;
        validate();
    }

    /**
     * A pack carrying a fill Paint replaces the fill paint object outright and skips every color,
     * font and shadow field. Otherwise the color strings are parsed one by one, and an empty
     * string means none or keeps the current value. Any exception is logged, and the fields set
     * before the failure stay changed.
     */
    public void setStylePack(StylePack stylePack) {
        try {
            // A border paint in the pack is adopted as is and can be replaced or cleared by the
            // string branch below.
            if (stylePack.getBorderPaint() != null) {
                borderPaintStyle = stylePack.getBorderPaint();
            }

            if (stylePack.getFillPaint() != null) {
                paintStyle = stylePack.getFillPaint();
            } else {
                if (!stylePack.fillColor.equals("")) {
                    fillColor = Color.parseColor(stylePack.fillColor);
                    paintStyle.setColor(fillColor);
                }

                // Without highlighting, the emphasized color is the fill color, so emphasized
                // words look the same as the rest.
                if (!stylePack.emphasizedColor.equals("") && stylePack.ishighLighted) {
                    emphasizedColor = Color.parseColor(stylePack.emphasizedColor);
                } else {
                    emphasizedColor = fillColor;
                }

                if (!stylePack.borderColor.equals("")) {
                    borderColor = Color.parseColor(stylePack.borderColor);
                    if (borderPaintStyle == null) {
                        borderPaintStyle = new Paint();
                        borderPaintStyle.setStyle(Paint.Style.STROKE);
                        borderPaintStyle.setAntiAlias(true);
                    }
                    borderPaintStyle.setColor(borderColor);
                } else {
                    // An empty border color drops the border paint, so outlined text stops being
                    // drawn.
                    borderColor = 0;
                    borderPaintStyle = null;
                }

                if (!stylePack.fontName.equals("")) {
                    fontName = stylePack.fontName;
                    paintStyle.setTypeface(FontLoader.getInstance().getTypeface(stylePack.fontName));
                    if (borderPaintStyle != null) {
                        borderPaintStyle.setTypeface(FontLoader.getInstance().getTypeface(stylePack.fontName));
                    }
                }

                if (!stylePack.backgroundColor.equals("")) {
                    backgroundColor = stylePack.getBackgroundColorInt();
                    if (backgroundPaintStyle == null) {
                        backgroundPaintStyle = new Paint();
                    }
                    backgroundPaintStyle.setColor(backgroundColor);
                    backgroundPaintStyle.setAlpha(backgroungAlpha);
                } else {
                    backgroundColor = 0;
                }

                if (!stylePack.shadowColor.equals("")) {
                    shadowColor = Color.parseColor(stylePack.shadowColor);
                    shadowRadX = stylePack.shadowRadX;
                    shadowRadY = stylePack.shadowRadY;
                    shadowDistance = stylePack.shadow_distance;
                } else {
                    shadowColor = 0;
                }

                // The offsets scale with the text size at this moment. setTextSize recomputes them
                // whenever the size changes.
                paintStyle.setShadowLayer(shadowDistance, shadowRadX * textSize, shadowRadY * textSize, shadowColor);
            }

            // A pack can turn fixed sizing on together with its height relation, but it never
            // turns it off.
            if (stylePack.isFixFont == true) {
                fixFonts = stylePack.isFixFont;
                fixTextSizeHeightRelation = stylePack.fixTextSizeHeightRelation;
            }

            isAnimated = stylePack.isAnimated;

            if (stylePack.textLocation != null) {
                setCTextLocation(stylePack.textLocation);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logException(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * White text gets a gray shadow and any other color a transparent one. The border paint takes
     * the same color as the fill. An unparseable color string makes Color.parseColor throw before
     * any field changes.
     */
    public void setTextColor(String textColorString) {
        fillColor = Color.parseColor(textColorString);
        paintStyle.setColor(Color.parseColor(textColorString));
        if (Color.parseColor(textColorString) != Color.WHITE) {
            shadowColor = Color.TRANSPARENT;
        } else {
            shadowColor = Color.GRAY;
        }
        paintStyle.setShadowLayer(shadowDistance, shadowRadX * textSize, shadowRadY * textSize, shadowColor);
        if (borderPaintStyle != null) {
            borderPaintStyle.setColor(Color.parseColor(textColorString));
        }
        updated = true;
        validate();
    }

    /**
     * Updates both paints but not the textSize field. The shadow offsets are rescaled to the new
     * size.
     */
    public void setTextSize(float textSize) {
        paintStyle.setTextSize(textSize);
        paintStyle.setShadowLayer(shadowDistance, shadowRadX * textSize, shadowRadY * textSize, shadowColor);
        if (borderPaintStyle != null) {
            borderPaintStyle.setTextSize(textSize);
        }
    }

    /**
     * Builds a new anti-aliased fill paint from the current fields and drops any border paint. A
     * background paint is prepared only when backgroundColor is not 0.
     */
    public void setupPaintFromStylePack() {
        paintStyle = new Paint();
        paintStyle.setTextSize(textSize);
        paintStyle.setColor(fillColor);
        paintStyle.setShadowLayer(shadowDistance, shadowRadX * textSize, shadowRadY * textSize, shadowColor);
        paintStyle.setStyle(Paint.Style.FILL);
        paintStyle.setAntiAlias(true);

        paintStyle.setTypeface(FontLoader.getInstance().getTypeface(fontName));
        borderPaintStyle = null;

        if (backgroundColor != 0) {
            if (backgroundPaintStyle == null) {
                backgroundPaintStyle = new Paint();
            }
            backgroundPaintStyle.setColor(backgroundColor);
            backgroundPaintStyle.setAlpha(backgroungAlpha);
        }
    }

    /**
     * Every word gets the whole sentence's time span. A new StylePack is built for each word, and
     * DisplayWords left over from a longer earlier text are removed afterwards.
     */
    public void splitSentnceTextIntoWords() {
        String words[] = sentenceText.split(" "); // ASSUMING SINGLE SPACES ONLY BETWEEN WORDS!
        for (int i = 0; i < words.length; i++) {
            DisplayWord displayWord = getDisplayWord(i, words[i], getStylePack());
            displayWord.startTS = startTime;
            displayWord.endTS = endTime;
        }
        cleanExtraWords(words.length);
    }

    /**
     * Any borderColor other than -999, including 0, gives a new stroke border paint. The typeface
     * from fontName is applied to both paints.
     */
    public void startPaintStyle() {
        paintStyle.setTextSize(textSize);
        paintStyle.setColor(fillColor);
        paintStyle.setShadowLayer(shadowDistance, shadowRadX * textSize, shadowRadY * textSize, shadowColor);
        paintStyle.setStyle(Paint.Style.FILL);
        paintStyle.setAntiAlias(true);

        if (borderColor != -999) {
            borderPaintStyle = new Paint();
            borderPaintStyle.setColor(borderColor);
            borderPaintStyle.setStyle(Paint.Style.STROKE);
            borderPaintStyle.setAntiAlias(true);
        }

        if (fontName != "") {
            paintStyle.setTypeface(FontLoader.getInstance().getTypeface(fontName));
            if (borderPaintStyle != null) {
                borderPaintStyle.setTypeface(FontLoader.getInstance().getTypeface(fontName));
            }
        }
    }

    /**
     * Flags that timing or text changed before relayout, so validate can tell this case apart.
     */
    public void updateAndValidate() {
        timeTextUpdated = true;
        validate();
    }

    /**
     * Joins the word texts with single spaces; for example, "a" and "b" give "a b", and an empty
     * list gives "".
     */
    public void updateSentenceTextFromWordItems() {
        String tempText = "";

        for (WordItem wi : wordItems) {
            if (tempText == "") {
                tempText = wi.text;
            } else {
                tempText += " " + wi.text;
            }
        }
        sentenceText = tempText;
    }

    /**
     * Applies edited text. Unchanged text does nothing, and blank text only asks DisplayModel to
     * apply its changes. Timed text is aligned against the old words to keep timings; with no
     * matching word, the timing item is dropped. The raw text is then stored and the sentence
     * relaid out.
     */
    public void updateText(String text) {
        if (text.equals(getSentenceText())) { // if there is no real change than no further process required
            return;
        } else if (text.trim().equals("")) {
            DisplayModel.getInstance().applyChanges();
            return;
        }

        if (textSentenceItem != null) {
            // Collapses runs of spaces before splitting; for example, " a  b " gives "a" and "b".
            // These are the spellings getOriginalHypo picks from.
            String wordsText[] = text.trim().replaceAll(" +", " ").split(" ");

            WordAligner aligner = new WordAligner();
            WordAligner.AlignmentResult result = aligner.align(textSentenceItem.getSentenceText().split(" "), text.trim().replaceAll(" +", " ").split(" "));

            AppLogger.getInstance().log(result.toString());

            if (result.getMatchCount() > 0) {
                // Make sure the matches count is not 0
                result.getReferenceLength();
                result.getMatchCount();
                // The alignment's operation list is walked over the longer of the two word counts.
                // lineindex tracks the matching position in the item's word list as words are
                // inserted or removed.
                int maxLength = Math.max(result.getReferenceLength(), result.getHypothesisLength());
                String[] alignedWords = new String[maxLength];
                result.getHypothesisLength();
                int lineindex = 0;
                WordItem curWI;
                double halfDuration;
                for (int i = 0; i < maxLength; i++) {
                    switch (result.operations[i]) {
                        case "OK":
                            break;
                        case "SUB":
                            // A substitution keeps the word's timing and replaces only its text
                            // with the user's spelling.
                            textSentenceItem.getWordItemsList().get(lineindex).text = getOriginalHypo(result.hypothesisWords[i], wordsText);
                            break;
                        case "INS":
                            // An insertion after the last word halves the previous word and gives
                            // the second half to the new one. For example, a start of 2000 with
                            // duration 600 becomes 300, and the new word starts at 2300 for 300.
                            if (lineindex >= textSentenceItem.getWordItemSize()) {
                                halfDuration = textSentenceItem.getWordItemsList().get(lineindex - 1).duration / 2.0;
                                textSentenceItem.getWordItemsList().get(lineindex - 1).duration = halfDuration;
                                curWI = new WordItem();
                                curWI.text = getOriginalHypo(result.hypothesisWords[i], wordsText);
                                curWI.starttime = textSentenceItem.getWordItemsList().get(lineindex - 1).starttime + halfDuration;
                                curWI.duration = halfDuration;
                                textSentenceItem.getWordItemsList().add(lineindex, curWI);
                            } else if (i > 0 && result.operations[i - 1] == "SUB") {
                                halfDuration = textSentenceItem.getWordItemsList().get(lineindex - 1).duration / 2.0;
                                textSentenceItem.getWordItemsList().get(lineindex - 1).duration = halfDuration;
                                curWI = new WordItem();
                                curWI.text = getOriginalHypo(result.hypothesisWords[i], wordsText);
                                curWI.starttime = textSentenceItem.getWordItemsList().get(lineindex - 1).starttime + halfDuration;
                                curWI.duration = halfDuration;
                                textSentenceItem.getWordItemsList().add(lineindex, curWI);
                            } else if (i + 1 < result.getReferenceLength() && result.operations[i + 1] == "SUB") {
                                halfDuration = textSentenceItem.getWordItemsList().get(lineindex).duration / 2.0;
                                textSentenceItem.getWordItemsList().get(lineindex).duration = halfDuration;
                                curWI = new WordItem();
                                curWI.text = getOriginalHypo(result.hypothesisWords[i], wordsText);
                                curWI.starttime = textSentenceItem.getWordItemsList().get(lineindex).starttime;
                                textSentenceItem.getWordItemsList().get(lineindex).starttime += halfDuration;
                                curWI.duration = halfDuration;
                                textSentenceItem.getWordItemsList().add(lineindex, curWI);
                            } else if (lineindex > 0 && textSentenceItem.getWordItemsList().get(lineindex - 1).duration > textSentenceItem.getWordItemsList().get(lineindex).duration) {
                                halfDuration = textSentenceItem.getWordItemsList().get(lineindex - 1).duration / 2.0;
                                textSentenceItem.getWordItemsList().get(lineindex - 1).duration = halfDuration;
                                curWI = new WordItem();
                                curWI.text = getOriginalHypo(result.hypothesisWords[i], wordsText);
                                curWI.starttime = textSentenceItem.getWordItemsList().get(lineindex - 1).starttime + halfDuration;
                                curWI.duration = halfDuration;
                                textSentenceItem.getWordItemsList().add(lineindex, curWI);
                            } else {
                                if (lineindex >= textSentenceItem.getWordItemSize()) {
                                    continue;
                                }
                                halfDuration = textSentenceItem.getWordItemsList().get(lineindex).duration / 2.0;
                                textSentenceItem.getWordItemsList().get(lineindex).duration = halfDuration;
                                curWI = new WordItem();
                                curWI.text = getOriginalHypo(result.hypothesisWords[i], wordsText);
                                curWI.starttime = textSentenceItem.getWordItemsList().get(lineindex).starttime;
                                textSentenceItem.getWordItemsList().get(lineindex).starttime += halfDuration;
                                curWI.duration = halfDuration;
                                textSentenceItem.getWordItemsList().add(lineindex, curWI);
                            }
                            break;
                        case "DEL":
                            // The continue skips the index step, so the next original word, now at
                            // the same position, is handled next.
                            textSentenceItem.getWordItemsList().remove(lineindex);
                            continue;
                        default:
                            continue;
                    }
                    // The index moves after OK, SUB and INS; after an insertion, this moves past
                    // the new word to the word it was inserted before.
                    lineindex++;
                }
            } else {
                textSentenceItem = null;
            }
        } else {
            textSentenceItem = null;
            timeTextUpdated = true;
        }

        // Stores the text as typed, not trimmed or collapsed. validate then rebuilds the layout
        // from it or from the updated item.
        sentenceText = text;
        validate();
    }

    /**
     * Drops word timing and stores the new text. It only sets the flag and does not call validate,
     * so a later validate must pick up the change.
     */
    public void updateTranslatedText(String text) {
        textSentenceItem = null;
        sentenceText = text;
        timeTextUpdated = true;
    }

    /**
     * Same pooling as the WordItem overload, for words that carry text but no timing.
     */
    public DisplayWord getDisplayWord(int index, String word, StylePack stylePack) {
        DisplayWord displayWord;
        if (sentenceWords.size() <= index) {
            switch (displayWordImplementingClassName) {
                case "FadeInOutWord":
                    displayWord = new FadeInOutWord(word, stylePack);
                    break;
                case "BasicSubtitlesWord":
                    displayWord = new BasicSubtitlesWord(word, stylePack);
                    break;
                case "SlidingWord":
                    displayWord = new SlidingWord(word, stylePack);
                    break;
                case "ScalingWord":
                    displayWord = new ScalingWord(word, stylePack);
                    break;
                case "TypeWriterDisplayWord":
                    displayWord = new TypeWriterDisplayWord(word, stylePack);
                    break;
                default:
                    displayWord = null;
            }
            sentenceWords.add(displayWord);
        } else {
            displayWord = sentenceWords.get(index);
            displayWord.recycle(word, stylePack);
        }

        return displayWord;
    }

    /**
     * All makes calculateLines set the DisplayModel muted flag when text must shrink. The copy
     * constructor carries the mode over.
     */
    public enum StyleMode {
        All,
        Uniq
    }

    /**
     * CustomUniq marks a sentence with its own location: setCustomAllLocationType leaves it alone
     * and the copy constructor copies it.
     */
    public enum TextLocationType {
        LeftSide,
        LowerMiddle,
        Center,
        UpperMiddle,
        RightSide,
        CustomAll,
        CustomUniq,
        Subtitle
    }

    /**
     * Chooses the line-splitting case in both layout passes.
     */
    public enum SplitLineType {
        BALANCED,
        LEFT,
        CENTER_TOP_FIRST
    }
}
