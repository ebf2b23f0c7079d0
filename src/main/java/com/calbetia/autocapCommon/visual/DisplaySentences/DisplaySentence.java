/*
 * Lays out one caption sentence inside a rectangular frame and draws it. Text comes either from a
 * TextSentenceItem, whose word items carry timing, or from a plain string split on spaces.
 * calculateLines picks a starting text size, then repeatedly calls a layout pass that breaks words
 * into linesList and writes x, y and lineNumber into each WordItem. A pass returns 0.9 and sets
 * lines above maxLineNumber when the text overflows; the loop multiplies the size by that factor
 * and tries again. measureText caches glyph bounds per text and size, and the style setters
 * rebuild the Paint objects that both measuring and drawing use.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import app.data.AssetLoader;
import app.data.WordAligner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply validate(), which the constructors and the font, color and text setters call
 * after changing state. x, y, maxWidth, maxHeight, startTime, endTime, styleMode,
 * textLocationType, customTextLocation and implamentingClassName are read here but come from the
 * parent class.
 */
public abstract class DisplaySentence extends DisplayObject implements ILocationHelperListner {

    /**
     * A static flag shared by every instance; when it is true, drawDebugts overlays the frame's
     * position and size on the canvas.
     */
    public static boolean DEBUGMODE;
    /**
     * A pool of drawable words reused by index through getDisplayWord and trimmed from the end by
     * cleanExtraWords.
     */
    public List<DisplayWord> sentenceWords;
    public boolean empathizable = false;
    // set the default text size to max size then let the frame stamp fit the text to frame size
    public boolean fitFrame = true;
    /**
     * When true, calculateLines and calculateMaxLines start from fixTextSizeHeightRelation times
     * the helper height instead of START_TEXT_SIZE. calculateMaxLines forces it on whenever
     * fitFrame is off.
     */
    public boolean fixFonts = false;
    /**
     * When false, drawSentenceFrameAtTS uses the word draw overload that also receives this
     * sentence, except for BigWordsSentence instances.
     */
    public boolean isAnimated = true;
    /**
     * Set by each layout pass to the number of lines built. Overflow is signalled by setting it to
     * maxLineNumber + 1, which keeps the shrink loop in calculateLines running.
     */
    public int lines = 1;
    /**
     * Raised by setFont and setTextColor after they change the paint.
     */
    public boolean updated = false;
    /**
     * The text of each laid-out line. Its index matches WordItem.lineNumber, and getStepLineX and
     * the centering code read line widths from it.
     */
    public List<String> linesList;
    /**
     * The width of one space at the current size, measured as width("i i") minus width("ii").
     * measureText also uses it as the minimum width of a one-character string.
     */
    public int measuredSpace;
    /**
     * The height of the bounds of "A". Layouts add it to the frame top so that the first baseline
     * sits one cap height below y.
     */
    public int measuredLineHeight;
    /**
     * The distance from one baseline to the next. It is derived from the negated paint ascent,
     * which is negative on Android.
     */
    public int measuredLineSpace;

    public int maxCharsInLine;

    public double charTimeRatio;


    public float minimalTextSize;

    /**
     * When non-null, its word list is the source of words and timing. updateTranslatedText and
     * some updateText paths set it to null, which switches the sentence to plain-text mode.
     */
    public TextSentenceItem textSentenceItem;
    /**
     * Per-line styles that only the BOX layout fills. It is null again after the BOX fallback, so
     * getStylePack(WordItem) then returns the sentence-wide style.
     */
    protected List<StylePack> lineStylePack;
    /**
     * Set to true whenever the sentence text is replaced through updateTranslatedText, updateText
     * or updateAndValidate.
     */
    public boolean timeTextUpdated = false;

    /**
     * The plain sentence text. calculateLines, splitByLength and splitSentnceTextIntoWords split
     * it on single spaces.
     */
    private String sentenceText;
    /**
     * The layout targets. Each pass writes displayWidth, lineNumber, x and y into these items.
     */
    public List<WordItem> wordItems;

    /**
     * Passed through between style packs unchanged; nothing in this class interprets the value.
     */
    public String activeColor = "";
    public String activeWordBGColor = "";

    public float borderWidth = 0;
    /**
     * An ARGB int; the default is opaque white.
     */
    public int fillColor = 0xffffffff;
    /**
     * Zero means no border. getStylePack writes it as an empty string, and setStylePack drops the
     * border paint when it reads an empty string.
     */
    public int borderColor = 0;
    /**
     * Zero is a fully transparent shadow. setTextColor switches it between gray and zero.
     */
    public int shadowColor = 0;
    public float SHADOW_DIST = 20;
    public float SHADOW_RAD_PERCENT_X = 0.015f;
    public float SHADOW_RAD_PERCENT_Y = 0.015f;

    /**
     * When it equals fillColor the word is treated as not highlighted: getStylePack derives
     * ishighLighted from that comparison, and setStylePack copies fillColor here when the pack is
     * not highlighted.
     */
    public int emphasizedColor = 0xffffff00;

    public float shadowDistance = 0;
    /**
     * A radius relative to text size. Every setShadowLayer call multiplies it by the current size;
     * for example 0.015 at size 300 gives a radius of 4.5.
     */
    public float shadowRadX = 0;
    public float shadowRadY = 0;

    /**
     * The fill paint. All text measurement goes through it, and its text size is part of the
     * measureTextCache key.
     */
    @JsonIgnoreProperties
    protected transient Paint paintStyle;

    /**
     * Zero means no background rectangle is drawn.
     */
    public int backgroundColor = 0;
    /**
     * Created lazily by setStylePack, setBasicStylePack, setupPaintFromStylePack or
     * drawSentenceFrameAtTS once a non-zero background color exists.
     */
    @JsonIgnoreProperties
    protected transient Paint backgroundPaintStyle;

    /**
     * Null when there is no border. setTextSize, setFont and setTextColor update it only when it
     * is present.
     */
    @JsonIgnoreProperties
    protected transient Paint borderPaintStyle;

    /**
     * Recomputed by every layout pass from frame height divided by line spacing, and never below
     * 2.
     */
    public int maxLineNumber = 2;

    /**
     * The size currently applied to the paint. The shrink loop in calculateLines and the BOX
     * fallback multiply it down.
     */
    public float textSize = 0;

    /**
     * The first size tried in fit mode. It is then scaled by each returned factor, for example
     * 300, 270, 243, and so on.
     */
    public float START_TEXT_SIZE = 300;
    /**
     * The text size as a fraction of the helper height: 0.08 at a height of 1000 gives a size of
     * 80.
     */
    public float fixTextSizeHeightRelation = 0.08f;

    /**
     * Keyed by "text_size". Once it holds 1000 entries it is emptied before the next insert, and
     * it is also cleared whenever the paint, size or font changes.
     */
    @JsonIgnoreProperties
    private transient Map<String, Rect> measureTextCache = new HashMap<>();
    public boolean showBorder = false;

    /**
     * Chooses which branch of the layout switch places the words.
     */
    public SplitLineType splitLineType = SplitLineType.BALANCED;

    /**
     * On a 0–255 scale with a default of 200. getStylePack stores it divided by 256 (0.78125), and
     * setStylePack multiplies by 256 to get 200 back.
     */
    public int backgroungAlpha = 200;

    /**
     * The line-splitting and alignment strategies handled by the layout passes. BOX is handled
     * only in calculateWordItemLines.
     */
    public enum SplitLineType {
        BALANCED,
        LEFT,
        RIGHT,
        STEP,
        CENTER_TOP_FIRST,
        BOX;

        /**
         * Returns the constant after this one in declaration order, wrapping from the last back to
         * the first.
         */
        public SplitLineType getNext() {
            SplitLineType[] sct = values();
            int cur = 0;
            // A linear search for this constant's position; values() returns the constants in
            // declaration order.
            while (sct[cur] != this)
                cur++;
            // The prefix increment runs before the modulo, so BOX at position 5 becomes 6 % 6 = 0,
            // which is BALANCED.
            return sct[++cur % sct.length];
        }
    }


    /**
     * CustomUniq marks a location owned by this sentence. The copy constructor copies it, and
     * setCustomAllLocationType leaves it untouched.
     */
    public enum TextLocationType {
        LeftSide,
        LowerMiddle,
        Center,
        UpperMiddle,
        RightSide,
        CustomAll,
        CustomUniq,
        Subtitle,
        Shuffle
    }

    /**
     * With All, the shrink loop in calculateLines sets DisplayModel's isLocked flag on every
     * shrink step.
     */
    public enum StyleMode {All, Uniq}

    /**
     * Resolved to a Typeface through AssetLoader.getTypeface whenever the paint is rebuilt or
     * restyled.
     */
    public String fontName = "serif";

    /**
     * Selects the DisplayWord subclass that getDisplayWord creates. The value must match one of
     * its case labels exactly.
     */
    public String displayWordImplementingClassName = "FadeInOutWord";

    public boolean newSentenceMode = false;

    /**
     * 500 × 1000 = 500,000 units, in the same time units as the word startTS and endTS values that
     * fixDisplayWordsTiming compares against it.
     */
    private long MINIMAL_DISPLAY_TIME = 500L * 1000L;

    /**
     * Limits the "no words" analytics message in drawSentenceFrameAtTS to one per instance.
     */
    private boolean reportOnce = false;

    /**
     * Creates only the fill paint. sentenceWords, wordItems and linesList stay unassigned, so they
     * must be set before any layout or drawing.
     */
    public DisplaySentence() {
        this.paintStyle = new Paint();
    }

    /**
     * Returns the pooled word at index, recycled with new text and style, or creates one. New
     * words are appended, so callers must ask for indices in order from 0; for example, asking for
     * index 5 while the pool holds 2 words stores the new word at position 2.
     */
    public DisplayWord getDisplayWord(int index, String wordText, StylePack stylePack) {
        DisplayWord dw = null;
        // The pool is too short, so a new word of the configured subclass is built.
        if (sentenceWords.size() <= index) {
            switch (displayWordImplementingClassName) {
                case "EmphaziedWord":
                    dw = new EmphaziedWord(wordText, stylePack);
                    break;
                case "SlidingWord":
                    dw = new SlidingWord(wordText, stylePack);
                    break;
                case "ScalingWord":
                    dw = new ScalingWord(wordText, stylePack);
                    break;
                case "SpecialKWord":
                    dw = new SpecialKWord(wordText, stylePack);
                    break;

                case "TypeWriterDisplayWord":
                    dw = new TypeWriterDisplayWord(wordText, stylePack);
                    break;
                case "BasicSubtitlesWord":
                    dw = new BasicSubtitlesWord(wordText, stylePack);
                    break;
                case "FadeInOutWord":
                    dw = new FadeInOutWord(wordText, stylePack);
                    break;

            }

            sentenceWords.add(dw);

        } else {
            // Reusing the existing object through recycle avoids allocating a new word on every
            // relayout.
            dw = sentenceWords.get(index);
            dw.recycle(wordText, stylePack);
        }

        return dw;
    }

    /**
     * The same pooling as the String overload, except that words are built or recycled from a
     * WordItem, which also carries timing.
     */
    public DisplayWord getDisplayWord(int index, WordItem wordItem, StylePack sp) {
        DisplayWord dw = null;
        if (sentenceWords.size() <= index) {
            switch (displayWordImplementingClassName) {
                case "EmphaziedWord":
                    dw = new EmphaziedWord(wordItem, sp);
                    break;
                case "SlidingWord":
                    dw = new SlidingWord(wordItem, sp);
                    break;
                case "ScalingWord":
                    dw = new ScalingWord(wordItem, sp);
                    break;
                case "SpecialKWord":
                    dw = new SpecialKWord(wordItem, sp);
                    break;

                case "TypeWriterDisplayWord":
                    dw = new TypeWriterDisplayWord(wordItem, sp);
                    break;
                case "BasicSubtitlesWord":
                    dw = new BasicSubtitlesWord(wordItem, sp);
                    break;
                case "FadeInOutWord":
                    dw = new FadeInOutWord(wordItem, sp);
                    break;

            }

            sentenceWords.add(dw);

        } else {
            dw = sentenceWords.get(index);
            dw.recycle(wordItem, sp);
        }

        return dw;
    }

    /**
     * In BOX mode each line has its own pack with its own text size. Any other mode, or a line
     * number outside the list, gets a fresh sentence-wide pack.
     */
    public StylePack getStylePack(WordItem wordItem) {

        if ((this.splitLineType == SplitLineType.BOX) && (lineStylePack != null) && (wordItem.lineNumber < lineStylePack.size()))
            return lineStylePack.get(wordItem.lineNumber);
        else
            return getStylePack();

    }

    /**
     * Builds a new snapshot pack from the current fields. Colors are converted to hex strings, so
     * later changes to this sentence do not alter a pack already returned.
     */
    public StylePack getStylePack() {
        StylePack sp = new StylePack();

        sp.fillColor = StylePack.hexIntColor(this.fillColor);
        // An empty string stands for "no border" and round-trips through setStylePack, which then
        // drops the border paint; background uses the same rule.
        sp.borderColor = ((this.borderColor != 0) ? (StylePack.hexIntColor(this.borderColor)) : (""));
        sp.borderWidth = this.borderWidth;
        sp.shadowColor = StylePack.hexIntColor(this.shadowColor);
        sp.backgroundColor = ((this.backgroundColor != 0) ? (StylePack.hexIntColor(this.backgroundColor)) : (""));
        // Converts the 0–255 alpha to a fraction; for example 200 / 256 = 0.78125.
        sp.backgroundAlpha = this.backgroungAlpha / 256.0f;
        sp.activeColor = this.activeColor;
        sp.activeWordBGColor = this.activeWordBGColor;
        sp.shadow_distance = this.shadowDistance;
        sp.shadowRadX = this.shadowRadX;
        sp.shadowRadY = this.shadowRadY;
        sp.emphasizedColor = StylePack.hexIntColor(this.emphasizedColor);
        sp.textSize = this.textSize;
        sp.isFixFont = this.fixFonts;
        sp.fitFrmae = this.fitFrame;
        sp.fixTextSizeHeightRelation = this.fixTextSizeHeightRelation;
        sp.fontName = this.fontName;
        sp.isAnimated = this.isAnimated;
        // Highlighting is implied by the emphasized color differing from the fill color, rather
        // than stored as a separate field.
        sp.ishighLighted = this.fillColor != this.emphasizedColor;
        sp.splitLineType = this.splitLineType;
        sp.implemantingDisplaySentenceClass = getImplamentingClassName();

        return sp;
    }


    /**
     * Gives the start x of a line in the STEP staircase layout. In left-to-right text it returns
     * the line's left edge; in RTL it returns the line's right end, from which the RTL placement
     * subtracts word widths.
     */
    public int getStepLineX(int currentLine) {

        if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {

            // Left edge
            if (currentLine == 0) {
                // A single line is centered instead of stepped: x + (maxWidth − width) / 2.
                if (linesList.size() == 1)
                    return this.x + (maxWidth - measureText(linesList.get(currentLine)).width()) / 2;
                else
                    return this.x;
            }

            // Right edge
            if (currentLine == linesList.size() - 1)
                return this.x + (maxWidth - measureText(linesList.get(currentLine)).width());

            //Other edge
            double d = currentLine / (double) (linesList.size() - 1);
            return this.x + (int) ((double) (maxWidth - measureText(linesList.get(currentLine)).width()) * d);

        } else {  // RTL  - left.right

            // Right edge
            if (currentLine == 0) {
                // A single RTL line is centered, and the value returned is its right end: the
                // centered start plus the line width.
                if (linesList.size() == 1)
                    return this.x + (maxWidth - measureText(linesList.get(currentLine)).width()) / 2 + measureText(linesList.get(currentLine)).width();
                else
                    return this.x + maxWidth;
            }

            // Left edge
            double d = 1 - (currentLine / (double) (linesList.size() - 1));
            // RTL mirrors the step: d falls from 1 to 0, and the line width is added so the result
            // is the right end. The last line therefore ends at x + width, flush left.
            return this.x + (int) ((double) (maxWidth - measureText(linesList.get(currentLine)).width()) * d) + measureText(linesList.get(currentLine)).width();

        }

    }

    /**
     * An uncached measure at an explicit size. It works on a copy of the fill paint so the shared
     * paint's size is unchanged; BOX layout uses it for per-line sizes.
     */
    public Rect measureText(String txt, float size) {
        Rect returnedRect = new Rect();
        Paint paint = new Paint(paintStyle);
        paint.setTextSize(size);

        paint.getTextBounds(txt, 0, txt.length(), returnedRect);

        // A single narrow glyph, including a space, is widened to at least one space width so it
        // never collapses to near zero.
        if ((txt.length() == 1) && (returnedRect.width() < measuredSpace)) {
            returnedRect.set(returnedRect.left, returnedRect.top, returnedRect.left + measuredSpace, returnedRect.bottom);
        }
        return returnedRect;
    }

    /**
     * A cached measure at the fill paint's current size. It applies the same single-character
     * widening as the sized overload.
     */
    public Rect measureText(String str) {

        // The size is part of the key, so measurements taken at different sizes during the shrink
        // loop do not collide.
        String key = str + "_" + paintStyle.getTextSize();
        Rect r = measureTextCache.get(key);
        if (r == null) {
            r = new Rect();
            paintStyle.getTextBounds(str, 0, str.length(), r);

            if ((str.length() == 1) && (r.width() < measuredSpace)) {
                r.set(r.left, r.top, r.left + measuredSpace, r.bottom);
            }
            // Caps the cache at 1000 entries by emptying it entirely rather than evicting one
            // entry.
            if (measureTextCache.size() < 1000)
                measureTextCache.put(key, new Rect(r));
            else {
                measureTextCache.clear();
                measureTextCache.put(key, new Rect(r));
            }
        }
        // Returns a copy so that callers changing the Rect cannot corrupt the cached value.
        return new Rect(r);
    }

    /**
     * this InitSentence is for the Display frame that need predefined text and initialize it size
     *
     * @param textSentenceItem
     * @param x                X position of the frame
     * @param y                Y position of the frame
     * @param maxWidth         the bounding with for the text
     * @param maxHeight        the bounding height for frame
     */

    public DisplaySentence(TextSentenceItem textSentenceItem, int x, int y, int maxWidth, int maxHeight) {
        super();
        sentenceWords = new ArrayList<>();
        wordItems = new ArrayList<>();

        this.textSentenceItem = textSentenceItem;
        this.sentenceText = textSentenceItem.getSentenceText();
        this.x = x;
        this.y = y;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        sentenceText = textSentenceItem.getSentenceText();

        this.wordItems = textSentenceItem.getWordItemsList();
        // The word list must not be empty. The start is the first word's start, and the end is the
        // last word's start plus its duration; words at 1.0 (duration 0.4) and 3.2 (duration 0.5)
        // give a span of 1.0 to 3.7.
        this.startTime = wordItems.get(0).getStartTime();
        this.endTime = wordItems.get(wordItems.size() - 1).getStartTime() + wordItems.get(wordItems.size() - 1).getDuration();

        this.paintStyle = new Paint();
        this.borderPaintStyle = new Paint();
        // Registering with the helper is what makes frameHeightChanged and the location callbacks
        // reach this sentence.
        BasicTextLocationHelper.getInstance().addListener(this);
        // Called last, so the subclass sees the frame, text and timing already set.
        validate();
    }


    /**
     * Builds a plain-text sentence with explicit timing; no TextSentenceItem is attached, so
     * calculateLines derives word items by splitting the text.
     */
    public DisplaySentence(String sentence, int x, int y, int maxWidth, int maxHeight, long startTime, long endTime) {
        super();
        sentenceWords = new ArrayList<>();
        wordItems = new ArrayList<>();

        this.x = x;
        this.y = y;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.sentenceText = sentence;
        this.startTime = startTime;
        this.endTime = endTime;

        this.paintStyle = new Paint();
        this.borderPaintStyle = new Paint();
        // Seeds one empty line so that code reading linesList.get(0), such as getStepLineX, has a
        // line before the first layout runs.
        linesList = new ArrayList<>(2);
        linesList.add("");

        BasicTextLocationHelper.getInstance().addListener(this);

    }

    /**
     * Copies frame, timing and style from another sentence. The TextSentenceItem, or else the word
     * item list, is shared by reference rather than cloned.
     */
    public DisplaySentence(DisplaySentence displaySentence) {
        super();
        sentenceWords = new ArrayList<>();
        wordItems = new ArrayList<>();

        this.x = displaySentence.x;
        this.y = displaySentence.y;
        this.maxWidth = displaySentence.maxWidth;
        this.maxHeight = displaySentence.maxHeight;
        this.sentenceText = displaySentence.sentenceText;

        if (displaySentence.textSentenceItem != null)
            this.textSentenceItem = displaySentence.textSentenceItem;

        else {
            if (displaySentence.wordItems != null)
                this.wordItems = displaySentence.wordItems;
        }

        this.startTime = displaySentence.startTime;
        this.endTime = displaySentence.endTime;
        this.fitFrame = displaySentence.fitFrame;

        // The order matters: setBasicStylePack fills the color, font and size fields, and
        // setupPaintFromStylePack then builds the fill paint from exactly those fields.
        setBasicStylePack(displaySentence.getStylePack());


        setupPaintFromStylePack();

        linesList = new ArrayList<>(2);
        linesList.add("");
        this.styleMode = displaySentence.styleMode;

        BasicTextLocationHelper.getInstance().addListener(this);


        this.textLocationType = displaySentence.textLocationType;
        // Only a location owned by that sentence (CustomUniq) is copied; other location types keep
        // whatever the shared location logic provides.
        if (textLocationType == TextLocationType.CustomUniq)
            setCTextLocation(displaySentence.getDisplaySentenceLocation());


    }


    /**
     * Bounds of the whole sentence at the paint's current size, measured without the cache or the
     * single-character widening.
     */
    public Rect measureFullSentence() {
        Rect returnedRect = new Rect();
        paintStyle.getTextBounds(sentenceText, 0, sentenceText.length(), returnedRect);
        return returnedRect;
    }


    /**
     * The main entry point for layout. It picks a start size, refreshes the word items, runs one
     * layout pass, then shrinks the text while it still overflows. Any exception leaves a single
     * empty line.
     */
    public void calculateLines() {

        try {
            // In fit mode it starts large at START_TEXT_SIZE and shrinks; in fixed mode the size
            // follows the helper height, for example 0.08 × 1080 = 86.4.
            if (!fixFonts)
                textSize = START_TEXT_SIZE;
            else
                textSize = fixTextSizeHeightRelation * BasicTextLocationHelper.getInstance().height;

            setTextSize(textSize);
            linesList = new ArrayList<>();

            int i = 0;
            // An attached item supplies its own word list; otherwise word items are rebuilt from
            // the text, reusing existing objects by index and trimming any leftovers.
            if (textSentenceItem != null)
                wordItems = textSentenceItem.getWordItemsList();
            else {

                String[] textSplitedList = sentenceText.split(" ");
                for (String dW : textSplitedList) {
                    getWordItem(i++, dW);
                }
                cleanExtraWordItems(i);
            }

            double r1;

            // Negative frame sizes are raised to 10 so the divisions and width comparisons in the
            // passes stay meaningful.
            if (maxWidth < 0) maxWidth = 10;
            if (maxHeight < 0) maxHeight = 10;

            // The first pass honors fixFonts, but every later shrink iteration uses the fitting
            // pass calculateWordItemLines.
            if (fixFonts) {
                r1 = calculateWordItemLinesFixed();
            } else
                r1 = calculateWordItemLines();

            // Continues only while fitting is on, the text still overflows (lines > maxLineNumber)
            // and the size is above 1.5.
            while (!((!fitFrame) || (lines <= maxLineNumber) || (textSize <= 1.5))) {
                if (styleMode == StyleMode.All)
                    DisplayModel.getInstance().isLocked = true;

                // Shrinks by the factor the pass returned: an overflow returns 0.9, so 300 becomes
                // 270. A success sets lines within range, which ends the loop.
                textSize = textSize * (float) r1;

                setTextSize(textSize);

                r1 = calculateWordItemLines();
            }
        } catch (Exception e) {
            // On any failure the layout falls back to one empty line, so drawing and getStepLineX
            // still find linesList.get(0).
            linesList = new ArrayList<>(2);
            linesList.add("");
            lines = 1;
        }

    }

    /**
     * Drops word items from the end until exactly i remain; this is a no-op when the list already
     * holds i or fewer.
     */
    public void cleanExtraWordItems(int i) {
        while (this.wordItems.size() > i) this.wordItems.remove(wordItems.size() - 1);
    }

    public void cleanExtraWords(int i) {
        while (this.sentenceWords.size() > i) this.sentenceWords.remove(sentenceWords.size() - 1);
    }


    /**
     * Estimates maxLineNumber from the frame height for the current size mode, without laying out
     * any words.
     */
    public void calculateMaxLines() {
        try {
            // A frame that does not fit its text always uses the fixed, height-relative size.
            if (!fitFrame)
                fixFonts = true;
            if (!fixFonts) {
                paintStyle.setTextSize(START_TEXT_SIZE);
            } else {
                // A relation of zero would give a size of zero, so it is reset to the 0.08
                // default.
                if (fixTextSizeHeightRelation == 0)
                    fixTextSizeHeightRelation = 0.08f;

                textSize = fixTextSizeHeightRelation * BasicTextLocationHelper.getInstance().height;
                setTextSize(textSize);
            }

            measuredLineSpace = (int) Math.min(paintStyle.descent() - paintStyle.ascent(), 1);
            // The line count is the frame height divided by the line spacing, but never less than
            // 2.
            maxLineNumber = Math.max(2, (int) Math.floor(maxHeight / measuredLineSpace));

        } catch (Exception e) {
            // Only the spacing gets a fallback; maxLineNumber keeps its previous value.
            measuredLineSpace = 5;
        }
    }

    /**
     * The layout pass used for the first try, whose fitFrame checks are conditional. When fitFrame
     * is off it never reports overflow, and text past the screen bottom is shifted up at the end.
     * It returns 1 on success.
     */
    public double calculateWordItemLinesFixed() {
        try {
            // A space's width is the difference between "i i" and "ii", which also absorbs any
            // kerning around the space.
            measuredSpace = measureText("i i").width() - measureText("ii").width();
            measuredLineHeight = measureText("A").height();
            // Ascent is negative, so min(2, ascent) is the ascent itself, and negating it gives a
            // positive baseline-to-baseline step.
            measuredLineSpace = -((int) Math.min(2, this.paintStyle.ascent()));


            // A frame wider than it is tall is capped at two lines; a taller frame gets as many
            // lines as its height allows.
            if (maxWidth > maxHeight)
                maxLineNumber = 2;
            else
                maxLineNumber = Math.max(2, (int) Math.floor(maxHeight / measuredLineSpace));

            int sentenceWidth = 0;


            // Sums the word widths plus one space after each word, then removes the last space;
            // words 100 and 200 wide with a space of 20 give 320.
            for (WordItem wi : this.wordItems) {
                wi.displayWidth = measureText(wi.text).width();
                sentenceWidth += wi.displayWidth + measuredSpace;
            }
            sentenceWidth -= measuredSpace; // remove last 1 space
            linesList.clear();
            // An estimate of the line count by width alone: 320 across a width of 200 gives 2.
            lines = (int) Math.ceil(sentenceWidth / (double) maxWidth);

            int curY = this.y;

            switch (splitLineType) {
                // Fills each line greedily up to maxWidth, centers each line horizontally and
                // anchors the block at the top of the frame.
                case CENTER_TOP_FIRST: {
                    int lineNumberCount = 0;
                    String lineText = "";
                    for (int i = 0; i < wordItems.size(); i++) {
                        String ll;
                        if (lineText == "")
                            ll = wordItems.get(i).text;
                        else
                            ll = lineText + " " + wordItems.get(i).text;

                        // A break happens only when the current line already has text, so a word
                        // wider than the frame still gets a line to itself.
                        if ((measureText(ll).width() > this.maxWidth) && (!lineText.equals(""))) {
                            linesList.add(lineText);
                            lineText = wordItems.get(i).text;
                            lineNumberCount++;
                        } else
                            lineText = ll;

                        wordItems.get(i).lineNumber = lineNumberCount;
                    }
                    if (lineText != null)
                        linesList.add(lineText);

                    int curX = this.x + (this.maxWidth - measureText(linesList.get(0)).width()) / 2;
                    // The top anchor: the first baseline sits one cap height below the frame top,
                    // with no vertical centering.
                    curY = this.y + measuredLineHeight;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            // The word opens a new line, so x resets to that line's centered start
                            // and newCurX is set to 0 to mark the line change.
                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = this.x + (this.maxWidth - measureText(linesList.get(currentLineNumber)).width()) / 2;
                                newCurX = 0;
                            }

                            wi.x = curX;
                            curX += width + measuredSpace;

                            // A line change moves the baseline down one step; the first word is
                            // excluded because its line has already been placed.
                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                        break;
                    }

                    // rtl: first word written at the right edge of the line
                    curX = this.x + (this.maxWidth - measureText(linesList.get(0)).width()) / 2 + measureText(linesList.get(0)).width();
                    int currX = 0;
                    int currentLineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        WordItem wi = wordItems.get(i);
                        int width = measureText(wi.text).width();
                        int newCurX = currX + width;

                        if (wi.lineNumber > currentLineNumber) {
                            currentLineNumber++;
                            curX = this.x + (this.maxWidth - measureText(linesList.get(currentLineNumber)).width()) / 2
                                    + measureText(linesList.get(currentLineNumber)).width();
                            newCurX = 0;
                        }

                        // In RTL each word ends where the cursor stands. With the cursor at 800
                        // and a word 120 wide, the word sits at 680 and the cursor moves to 680
                        // minus one space.
                        wi.x = curX - width;
                        curX = wi.x - measuredSpace;

                        if ((newCurX == 0) && (i > 0))
                            curY += measuredLineSpace;

                        wi.y = curY;
                        currX = newCurX + measuredSpace;
                    }
                    break;
                }

                // A sentence wider than the frame is spread evenly: a width of 1800 over 2 lines
                // gives a target of 900 per line.
                case BALANCED: {
                    int lineWidthLimit = this.maxWidth;
                    if (sentenceWidth >= lineWidthLimit)
                        lineWidthLimit = sentenceWidth / lines;

                    int lineNumberCount = 0;
                    String lineText = "";
                    for (WordItem wi : wordItems) {

                        String ll;
                        if (lineText == "")
                            ll = wi.text;
                        else
                            ll = lineText + " " + wi.text;

                        double lineWidth = measureText(ll).width();
                        // The word joins the line unless the line would exceed 1.2 × target or
                        // 0.95 × maxWidth. The first word of a line always joins, so no line is
                        // left empty.
                        if ((!(lineWidth > lineWidthLimit * 1.2) && !(lineWidth > this.maxWidth * 0.95)) || lineText.equals("")) {
                            lineText = ll;
                        } else {
                            // In fit mode, a line pushed past 95% of the frame width means the
                            // size is too big, so overflow is reported.
                            if (this.fitFrame && (lineWidth > this.maxWidth * 0.95)) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            linesList.add(lineText);
                            lineText = wi.text;
                            lineNumberCount++;
                        }

                        wi.lineNumber = lineNumberCount;
                    }
                    if (lineText != null)
                        linesList.add(lineText);

                    // Block height is cap height per line plus one descent around each line: with
                    // height 50, descent 12 and 2 lines, that is 100 + 36 = 136.
                    int fixedMaxHeight = measuredLineHeight * linesList.size() + (linesList.size() + 1) * (int) this.paintStyle.descent();

                    int curX = this.x + (this.maxWidth - measureText(linesList.get(0)).width()) / 2;

                    // A block more than 10% taller than the frame reports overflow in fit mode.
                    if (fitFrame && (fixedMaxHeight > (this.maxHeight * 1.1))) {
                        lines = maxLineNumber + 1;
                        return 0.9;
                    }

                    // Centers vertically: with maxHeight 300 and a block of 136, the first
                    // baseline is y + 50 + 82.
                    if (fitFrame)
                        curY = this.y + measuredLineHeight + (this.maxHeight - fixedMaxHeight) / 2;
                    else
                        curY = this.y + measuredLineHeight;

                    // A block taller than the frame would start above its top, so the first
                    // baseline is clamped to y plus the cap height.
                    if (curY < this.y + measuredLineHeight)
                        curY = this.y + measuredLineHeight;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = this.x + (this.maxWidth - measureText(linesList.get(currentLineNumber)).width()) / 2;
                                newCurX = 0;
                            }

                            wi.x = curX;
                            curX += width + measuredSpace;

                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                        break;
                    }

                    // rtl: first word written at the right edge of the line
                    curX = this.x + (this.maxWidth - measureText(linesList.get(0)).width()) / 2 + measureText(linesList.get(0)).width();
                    int currX = 0;
                    int currentLineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        WordItem wi = wordItems.get(i);
                        int width = measureText(wi.text).width();
                        int newCurX = currX + width;

                        if (wi.lineNumber > currentLineNumber) {
                            currentLineNumber++;
                            curX = this.x + (this.maxWidth - measureText(linesList.get(currentLineNumber)).width()) / 2
                                    + measureText(linesList.get(currentLineNumber)).width();
                            newCurX = 0;
                        }

                        wi.x = curX - width;
                        curX = wi.x - measuredSpace;

                        if ((newCurX == 0) && (i > 0))
                            curY += measuredLineSpace;

                        wi.y = curY;
                        currX = newCurX + measuredSpace;
                    }
                    break;
                }

                // Fills each line greedily up to maxWidth and left-aligns every line at x.
                case LEFT: {
                    if (sentenceWidth >= this.maxWidth) {
                        int lineWidthLimit = sentenceWidth / maxLineNumber;
                    }

                    int lineNumberCount = 0;
                    String lineText = "";
                    for (WordItem wi : wordItems) {

                        String ll;
                        if (lineText == "")
                            ll = wi.text;
                        else
                            ll = lineText + " " + wi.text;

                        if ((measureText(ll).width() > this.maxWidth) && (!lineText.equals(""))) {
                            linesList.add(lineText);
                            lineText = wi.text;
                            lineNumberCount++;
                        } else
                            lineText = ll;

                        wi.lineNumber = lineNumberCount;
                    }
                    if (lineText != null)
                        linesList.add(lineText);

                    // Every left-to-right line starts at the frame's left edge.
                    int curX = this.x;
                    int fixedMaxHeight = measuredLineHeight * linesList.size() + (linesList.size() + 1) * (int) this.paintStyle.descent();

                    if (this.fitFrame)
                        curY = this.y + measuredLineHeight + (this.maxHeight - fixedMaxHeight) / 2;
                    else
                        curY = this.y + measuredLineHeight;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = this.x;
                                newCurX = 0;
                            }

                            wi.x = curX;
                            // In fit mode, a word whose right edge passes the frame width reports
                            // overflow.
                            if (this.fitFrame && (curX - this.x + width > this.maxWidth)) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            curX += width + measuredSpace;

                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                    } else {   //rtl last line first word write right
                        // In RTL, lines stay flush left: each line's right end is x plus that
                        // line's width, and the words are placed leftward from there.
                        curX = this.x + measureText(linesList.get(0)).width();
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = this.x + measureText(linesList.get(currentLineNumber)).width();
                                newCurX = 0;
                            }

                            wi.x = curX - width;
                            // The cursor here is the word's right end, so this checks that the
                            // word does not pass the frame's right edge.
                            if (this.fitFrame && (curX > this.x + this.maxWidth)) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            curX = wi.x - measuredSpace;

                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                    }
                    break;
                }

                // The same balanced splitting as BALANCED, but each line is aligned to the frame's
                // right edge.
                case RIGHT: {
                    int lineWidthLimit = this.maxWidth;
                    if (sentenceWidth >= lineWidthLimit)
                        lineWidthLimit = sentenceWidth / lines;

                    int lineNumberCount = 0;
                    String lineText = "";
                    for (WordItem wi : wordItems) {

                        String ll;
                        if (lineText == "")
                            ll = wi.text;
                        else
                            ll = lineText + " " + wi.text;

                        double lineWidth = measureText(ll).width();
                        if ((!(lineWidth > lineWidthLimit * 1.2) && !(lineWidth > this.maxWidth * 0.95)) || lineText.equals("")) {
                            lineText = ll;
                        } else {
                            if (this.fitFrame && (lineWidth > this.maxWidth * 0.95)) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            linesList.add(lineText);
                            lineText = wi.text;
                            lineNumberCount++;
                        }

                        wi.lineNumber = lineNumberCount;
                    }
                    if (lineText != null)
                        linesList.add(lineText);

                    int fixedMaxHeight = measuredLineHeight * linesList.size() + (linesList.size() + 1) * (int) this.paintStyle.descent();

                    // The first line starts at the right edge minus its width, so its right end
                    // sits exactly at x + maxWidth.
                    int curX = this.x + this.maxWidth - measureText(linesList.get(0)).width();

                    if (fitFrame)
                        curY = this.y + measuredLineHeight + (this.maxHeight - fixedMaxHeight) / 2;
                    else
                        curY = this.y + measuredLineHeight;

                    if (fitFrame && (fixedMaxHeight > (this.maxHeight * 1.1))) {
                        lines = maxLineNumber + 1;
                        return 0.9;
                    }

                    if (curY < this.y + measuredLineHeight)
                        curY = this.y + measuredLineHeight;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = this.x + this.maxWidth - measureText(linesList.get(currentLineNumber)).width();
                                newCurX = 0;
                            }

                            wi.x = curX;
                            // Allows a line to run up to 10% past the frame width before overflow
                            // is reported.
                            if (this.fitFrame && (curX - this.x + width > this.maxWidth * 1.1)) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            curX += width + measuredSpace;

                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                        break;
                    }

                    //rtl last line first word write right
                    curX = this.x + this.maxWidth;
                    // In RTL every line starts at the right edge and its words are placed leftward
                    // from there.
                    int currX = 0;
                    int currentLineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        WordItem wi = wordItems.get(i);
                        int width = measureText(wi.text).width();
                        int newCurX = currX + width;

                        if (wi.lineNumber > currentLineNumber) {
                            currentLineNumber++;
                            curX = this.x + this.maxWidth;
                            newCurX = 0;
                        }

                        wi.x = curX - width;
                        curX = wi.x - measuredSpace;

                        if ((newCurX == 0) && (i > 0))
                            curY += measuredLineSpace;

                        wi.y = curY;
                        currX = newCurX + measuredSpace;
                    }
                    break;
                }

                // The balanced split placed on a staircase: each line's start comes from
                // getStepLineX.
                case STEP: {
                    int lineWidthLimit = this.maxWidth;
                    if (sentenceWidth >= lineWidthLimit)
                        lineWidthLimit = sentenceWidth / lines;

                    int lineNumberCount = 0;
                    String lineText = "";
                    for (WordItem wi : wordItems) {

                        String ll;
                        if (lineText == "")
                            ll = wi.text;
                        else
                            ll = lineText + " " + wi.text;

                        double lineWidth = measureText(ll).width();
                        if ((!(lineWidth > lineWidthLimit * 1.2) && !(lineWidth > this.maxWidth * 0.95)) || lineText.equals("")) {
                            lineText = ll;
                        } else {
                            if (this.fitFrame && (lineWidth > this.maxWidth * 0.95)) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            linesList.add(lineText);
                            lineText = wi.text;
                            lineNumberCount++;
                        }

                        wi.lineNumber = lineNumberCount;
                    }
                    if (lineText != null)
                        linesList.add(lineText);

                    int fixedMaxHeight = measuredLineHeight * linesList.size() + (linesList.size() + 1) * (int) this.paintStyle.descent();

                    int curX = getStepLineX(0);

                    if (fitFrame && (fixedMaxHeight > (this.maxHeight * 1.1))) {
                        lines = maxLineNumber + 1;
                        return 0.9;
                    }

                    if (fitFrame)
                        curY = this.y + measuredLineHeight + (this.maxHeight - fixedMaxHeight) / 2;
                    else
                        curY = this.y + measuredLineHeight;

                    if (curY < this.y + measuredLineHeight)
                        curY = this.y + measuredLineHeight;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = getStepLineX(currentLineNumber);
                                newCurX = 0;
                            }

                            wi.x = curX;

                            int prevLineStartX;
                            if (currentLineNumber > 0)
                                prevLineStartX = getStepLineX(currentLineNumber - 1);
                            else
                                prevLineStartX = this.x; //if I am on first line ( current line is 0)

                            // Overflow if a word passes the right edge, or if a line starts left
                            // of the line above it, which would break the staircase.
                            if (this.fitFrame && ((curX - this.x + width > this.maxWidth) || (curX < prevLineStartX))) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }

                            curX += width + measuredSpace;

                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                        break;
                    }

                    //rtl last line first word write right
                    int currX = 0;
                    // curX still holds getStepLineX(0), which in RTL mode is the first line's
                    // right end.
                    int currentLineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        WordItem wi = wordItems.get(i);
                        int width = measureText(wi.text).width();
                        int newCurX = currX + width;

                        if (wi.lineNumber > currentLineNumber) {
                            currentLineNumber++;
                            curX = getStepLineX(currentLineNumber);
                            newCurX = 0;
                        }

                        wi.x = curX - width;
                        curX = wi.x - measuredSpace;

                        if ((newCurX == 0) && (i > 0))
                            curY += measuredLineSpace;

                        wi.y = curY;
                        currX = newCurX + measuredSpace;
                    }
                    break;
                }

                // BOX has no case in this pass, so it falls through here: no positions are
                // assigned, and lines becomes the size of the just-cleared linesList.
                default:
                    break;
            }

            // when the text is not fitted to the frame, shift it up so it stays inside the screen height
            if ((!fitFrame) && (curY > (BasicTextLocationHelper.getInstance().height - (int) (BasicTextLocationHelper.getInstance().height * 0.03)))) {
                // Shifts the block up so the last baseline lands at 95% of the helper height; with
                // a height of 1000 and curY 990, the shift is −10 + 50 = 40.
                int shftY = (curY - BasicTextLocationHelper.getInstance().height) + (int) (BasicTextLocationHelper.getInstance().height * 0.05);

                for (int i = 0; i < wordItems.size(); i++)
                    wordItems.get(i).y = wordItems.get(i).y - shftY;
            }

            lines = linesList.size();
            // Returning 1 means no shrink, even though the first call in calculateLines may still
            // hand the result to the shrink loop.
            return 1;

        } catch (Exception e) {
            // A failed pass logs the error and sets the frame to 5×5 before returning 1.
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
            maxWidth = 5;
            maxHeight = 5;
            return 1;
        }

    }

    /**
     * Lays out with the sentence's configured split type.
     */
    public double calculateWordItemLines() {
        return calculateWordItemLines(this.splitLineType);
    }

    /**
     * The fitting layout pass. It returns 0.9 and sets lines to maxLineNumber + 1 at the first
     * sign of overflow, or 0.99 after a complete layout, which lets calculateLines use the return
     * value directly as the shrink factor.
     */
    public double calculateWordItemLines(SplitLineType type) {
        try {
            measuredSpace = measureText("i i").width() - measureText("ii").width();
            measuredLineHeight = measureText("A").height();
            measuredLineSpace = -((int) Math.min(2, this.paintStyle.ascent()));

            // Unlike the fixed pass, the line limit here always comes from height, never capped at
            // two.
            maxLineNumber = Math.max(2, (int) Math.floor(maxHeight / measuredLineSpace));

            int sentenceWidth = 0;

            for (WordItem wi : this.wordItems) {
                wi.displayWidth = measureText(wi.text).width();
                sentenceWidth += wi.displayWidth + measuredSpace;
            }
            sentenceWidth -= measuredSpace; // remove last 1 space
            linesList.clear();

            // An early rejection: 3000 px of text over at most 2 lines needs 1500 per line, more
            // than a frame 1000 wide.
            if (sentenceWidth / maxLineNumber > this.maxWidth) {
                lines = maxLineNumber + 1;
                return 0.9;
            }

            // A first width-only estimate of the line count, used for the height check and the
            // balanced target.
            lines = (int) Math.ceil(sentenceWidth / (double) maxWidth);

            int textHeight = measuredLineHeight * lines + (lines + 1) * (int) this.paintStyle.descent();
            // The height test is skipped for CENTER_TOP_FIRST, which is top-anchored; this check
            // reads the field, while the switch below uses the parameter.
            if ((this.splitLineType != SplitLineType.CENTER_TOP_FIRST) && (textHeight > this.maxHeight)) {
                lines = maxLineNumber + 1;
                return 0.9;
            }

            switch (type) {

                case CENTER_TOP_FIRST: {
                    int lineNumberCount = 0;
                    String lineText = "";
                    for (int i = 0; i < wordItems.size(); i++) {
                        String ll;
                        if (lineText == "")
                            ll = wordItems.get(i).text;
                        else
                            ll = lineText + " " + wordItems.get(i).text;

                        // Breaks as soon as the line would pass maxWidth. A single word wider than
                        // the frame is caught by the placement check below, which reports
                        // overflow.
                        if (measureText(ll).width() > this.maxWidth) {
                            linesList.add(lineText);
                            lineText = wordItems.get(i).text;
                            lineNumberCount++;
                        } else
                            lineText = ll;

                        wordItems.get(i).lineNumber = lineNumberCount;
                    }
                    if (lineText != null)
                        linesList.add(lineText);

                    int curX = this.x + (this.maxWidth - measureText(linesList.get(0)).width()) / 2;
                    int curY = this.y + measuredLineHeight;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = this.x + (this.maxWidth - measureText(linesList.get(currentLineNumber)).width()) / 2;
                                newCurX = 0;
                            }

                            wi.x = curX;
                            // Any centered word that extends past the frame width means the size
                            // is still too large.
                            if (curX - this.x + width > this.maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }

                            curX += width + measuredSpace;

                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                        break;
                    }

                    //rtl last line first word write right
                    curX = this.x + (this.maxWidth - measureText(linesList.get(0)).width()) / 2 + measureText(linesList.get(0)).width();
                    int currX = 0;
                    int currentLineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        WordItem wi = wordItems.get(i);
                        int width = measureText(wi.text).width();
                        int newCurX = currX + width;

                        if (wi.lineNumber > currentLineNumber) {
                            currentLineNumber++;
                            curX = this.x + (this.maxWidth - measureText(linesList.get(currentLineNumber)).width()) / 2
                                    + measureText(linesList.get(currentLineNumber)).width();
                            newCurX = 0;
                        }

                        wi.x = curX - width;
                        // In RTL the overflow shows up as a word starting left of the frame.
                        if (wi.x < this.x) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        }

                        curX = wi.x - measuredSpace;

                        if ((newCurX == 0) && (i > 0))
                            curY += measuredLineSpace;

                        wi.y = curY;
                        currX = newCurX + measuredSpace;
                    }
                    break;
                }

                // The balanced split with a hard line cap: once maxLineNumber − 1 breaks have been
                // made, the last line takes every remaining word and the width checks decide
                // whether it fits.
                case BALANCED: {
                    int lineWidthLimit = this.maxWidth;
                    if (sentenceWidth >= lineWidthLimit)
                        lineWidthLimit = sentenceWidth / lines;

                    int lineNumberCount = 0;
                    int lineCounter = 0;
                    String lineText = "";
                    for (WordItem wi : wordItems) {

                        String ll;
                        if (lineText == "")
                            ll = wi.text;
                        else
                            ll = lineText + " " + wi.text;

                        lineCounter++;
                        // If the first word of a line is already wider than the frame, no split
                        // can help, so overflow is reported.
                        if ((lineCounter == 1) && (measureText(ll).width() > this.maxWidth)) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        }

                        // With a target of 900, a break happens above 990 px, but only while
                        // another line is still allowed.
                        if ((measureText(ll).width() > (lineWidthLimit * 1.1)) && (lineNumberCount + 1 < maxLineNumber)) {
                            linesList.add(lineText);
                            lineText = wi.text;
                            // The word that starts the new line is checked again on its own
                            // against the frame width.
                            if (measureText(lineText).width() > this.maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            lineNumberCount++;
                            lineCounter = 1;
                        } else
                            lineText = ll;

                        wi.lineNumber = lineNumberCount;
                    }
                    if (lineText != null)
                        linesList.add(lineText);

                    int fixedMaxHeight = measuredLineHeight * linesList.size() + (linesList.size() + 1) * (int) this.paintStyle.descent();

                    int curX = this.x + (this.maxWidth - measureText(linesList.get(0)).width()) / 2;

                    // The block may be up to 10% taller than the frame before overflow is
                    // reported.
                    if (fixedMaxHeight > (this.maxHeight * 1.1)) {
                        lines = maxLineNumber + 1;
                        return 0.9;
                    }

                    // When the block is taller than the frame, the centering offset is negative
                    // and the text starts slightly above y.
                    int curY = this.y + measuredLineHeight + (this.maxHeight - fixedMaxHeight) / 2;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = this.x + (this.maxWidth - measureText(linesList.get(currentLineNumber)).width()) / 2;
                                newCurX = 0;
                            }

                            wi.x = curX;
                            // A line accepted by the 1.1 × target rule can still be wider than the
                            // frame, which this check catches.
                            if (curX - this.x + width > this.maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }

                            curX += width + measuredSpace;

                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                        break;
                    }

                    //rtl last line first word write right
                    curX = this.x + (this.maxWidth - measureText(linesList.get(0)).width()) / 2 + measureText(linesList.get(0)).width();
                    int currX = 0;
                    int currentLineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        WordItem wi = wordItems.get(i);
                        int width = measureText(wi.text).width();
                        int newCurX = currX + width;

                        if (wi.lineNumber > currentLineNumber) {
                            currentLineNumber++;
                            curX = this.x + (this.maxWidth - measureText(linesList.get(currentLineNumber)).width()) / 2
                                    + measureText(linesList.get(currentLineNumber)).width();
                            newCurX = 0;
                        }

                        wi.x = curX - width;
                        if (wi.x < this.x) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        }

                        curX = wi.x - measuredSpace;

                        if ((newCurX == 0) && (i > 0))
                            curY += measuredLineSpace;

                        wi.y = curY;
                        currX = newCurX + measuredSpace;
                    }
                    break;
                }

                // Splits by character count rather than pixel width, then gives each line its own
                // text size so that each line fills about the frame width. It retries with fewer
                // lines while the total height is too large.
                case BOX: {
                    if (sentenceWidth >= this.maxWidth) {
                        int lineWidthLimit = sentenceWidth / maxLineNumber;
                    }

                    // Sentences with more than six words start from three lines; shorter ones
                    // start from two.
                    int limitLinesForSentence = (wordItems.size() > 6) ? (3) : (2);
                    int hh;
                    int curY;
                    // Each pass builds line text, line numbers and per-line sizes, then reduces
                    // the line count for the next pass.
                    do {

                        // The target chars per line is the text length divided by the line count;
                        // 40 characters over 2 lines aim at 20 each.
                        List<String> lineList = splitByLength(sentenceText.length() / limitLinesForSentence, " ");

                        // Word items are assigned to lines by counting words per line. This relies
                        // on wordItems holding the same space-split words as sentenceText.
                        String[] lineWords = lineList.get(0).split(" ");

                        int currWord = 0, currLine = 0;

                        for (WordItem wi : wordItems) {
                            wi.lineNumber = currLine;

                            currWord++;
                            if (currWord == lineWords.length) {
                                currLine++;
                                if (currLine < lineList.size())
                                    lineWords = lineList.get(currLine).split(" ");
                                currWord = 0;
                            }
                        }

                        linesList = lineList;

                        // Logs when the counting ran past the lines that splitByLength produced.
                        if (lineList.size() < currLine)
                            AnalyticsModel.getInstance().logMessage("probable Line issue" + this.sentenceText + " spc:" + lineList.size() + " :" + currLine);

                        // An empty split gets a placeholder line so that index 0 exists later.
                        if (linesList.isEmpty())
                            linesList.add("_");

                        int linesSpacing = measuredLineSpace * (linesList.size() - 1);

                        int splitHeight = Math.max(0, this.maxHeight - linesSpacing);
                        // The starting baseline is offset by half of the frame height left after
                        // the inter-line gaps, plus half a line step.
                        curY = y + (measuredLineSpace + splitHeight) / 2;

                        lineStylePack = new ArrayList<>();

                        // Starts the height tally at the cap height for the base size; each line
                        // below adds one line step.
                        hh = measureText("A", this.textSize).height();
                        for (int i = 0; i < linesList.size(); i++) {
                            // Each line's pack starts as a copy of the sentence style, and only
                            // its textSize is then tuned.
                            StylePack lineStylePack = getStylePack();

                            // Checking width
                            while ((measureText(linesList.get(i), lineStylePack.textSize).width() - this.maxWidth) > 2) {
                                // Shrinks by 5% while the line is more than 2 px wider than the
                                // frame, stopping at a size of 5.
                                if (lineStylePack.textSize > 5)
                                    lineStylePack.textSize *= 0.95f;
                                else
                                    break;
                            }

                            // Checking height
                            while ((measureText(linesList.get(i), lineStylePack.textSize).width() - this.maxWidth) < 2 &&
                                    (lineStylePack.textSize < (BasicTextLocationHelper.getInstance().height / 3))) {
                                // The growth loop runs while the line is under maxWidth + 2 px and
                                // the size is under a third of the helper height; a single line
                                // may grow to at most 1.5 × the base size, and an empty list does
                                // not grow.
                                if (linesList.size() <= 1) {
                                    // a single line may grow up to 1.5 of the base text size
                                    if ((linesList.size() == 1) && (lineStylePack.textSize < getStylePack().textSize * 1.5)) {
                                        lineStylePack.textSize *= 1.05f;
                                        continue;
                                    } else
                                        break;
                                }
                                // A line in a multi-line layout grows by 5% per step until one of
                                // the loop's limits stops it.
                                lineStylePack.textSize *= 1.05f;

                            }
                            hh += measuredLineSpace;

                            this.lineStylePack.add(lineStylePack);

                        }

                        // The next pass, if any, targets one line fewer, but never fewer than one.
                        if (limitLinesForSentence > 1)
                            limitLinesForSentence--;
                        else
                            limitLinesForSentence = 1;

                    }
                    while ((hh > this.maxHeight) && (linesList.size() != 1));

                    // Rare case
                    if ((linesList.size() == 1) && (lineStylePack.get(0).textSize / getStylePack().textSize) < 0.7) {

                        // If a one-line box had to shrink below 70% of the base size, BOX is
                        // abandoned: the per-line styles are cleared and the sentence-wide size is
                        // shrunk by 0.9 with BALANCED layout until it fits.
                        lines = maxLineNumber + 1;
                        lineStylePack = null;
                        while ((lines > maxLineNumber) && (textSize > 1.5)) {
                            textSize *= 0.9;
                            setTextSize(textSize);
                            double calculateWordItemLines = calculateWordItemLines(SplitLineType.BALANCED);
                            AnalyticsModel.getInstance().logLongMessage("r:" + calculateWordItemLines);
                        }

                        // Returns 1.0 because the fallback already set the final size and
                        // positions, so the caller's loop does not shrink again.
                        return 1.0;
                    }

                    // The first line is centered using the width measured at that line's own size.
                    int curX = this.x + ((maxWidth - measureText(linesList.get(0), lineStylePack.get(0).textSize).width()) / 2);

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (WordItem wi : wordItems) {

                            int width;
                            // Words with empty text or an out-of-range line number get a nominal
                            // width of 5, so layout continues.
                            if ((wi.text.length() > 0) && (wi.lineNumber > -1) && (wi.lineNumber < lineStylePack.size()))
                                width = measureText(wi.text, lineStylePack.get(wi.lineNumber).textSize).width();
                            else {
                                AnalyticsModel.getInstance().logMessage("failed measure: " + wi.text.length() + " l:" + wi.lineNumber);
                                width = 5;
                            }
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;

                                // A line number beyond the split lines falls back to the left edge
                                // and is logged.
                                if (currentLineNumber < linesList.size())
                                    curX = this.x + ((maxWidth - measureText(linesList.get(currentLineNumber), lineStylePack.get(currentLineNumber).textSize).width()) / 2);
                                else {
                                    AnalyticsModel.getInstance().logMessage("iosfail BO linesList " + this.sentenceText + " ll:" + linesList.size() + " cl:" + currentLineNumber + " w:" + wi.text);
                                    curX = this.x;
                                }

                                newCurX = 0;
                            }

                            wi.x = curX;  // start calculate only from new line

                            // Advances by the word width plus a space measured at this line's
                            // size, since sizes differ from line to line.
                            curX += width + measureText(" ", lineStylePack.get(wi.lineNumber).textSize).width();
                            // BOX steps lines by 1.1 × the new word's height at its line size, not
                            // by measuredLineSpace.
                            if ((newCurX == 0) && (wordItems.indexOf(wi) > 0))
                                curY += (int) (measureText(wi.text, lineStylePack.get(wi.lineNumber).textSize).height() * 1.1);

                            wi.y = curY;

                            currX = newCurX + measureText(" " + lineStylePack.get(wi.lineNumber).textSize).width();
                        }

                    } else {   //rtl last line first word write right
                        // RTL starts at the centered first line's right end.
                        curX = curX + measureText(linesList.get(0), lineStylePack.get(0).textSize).width();
                        int currX = 0;
                        int currentLineNumber = 0;

                        for (WordItem wi : wordItems) {

                            int width;
                            if ((wi.text.length() > 0) && (wi.lineNumber > -1) && (wi.lineNumber < lineStylePack.size()))
                                width = measureText(wi.text, lineStylePack.get(wi.lineNumber).textSize).width();
                            else {
                                AnalyticsModel.getInstance().logMessage("failed measure: " + wi.text.length() + " l:" + wi.lineNumber);
                                width = 5;
                            }
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;

                                curX = this.x + ((maxWidth - measureText(linesList.get(currentLineNumber), lineStylePack.get(currentLineNumber).textSize).width()) / 2);
                                curX += measureText(linesList.get(currentLineNumber), lineStylePack.get(currentLineNumber).textSize).width();

                                newCurX = 0;
                            }

                            wi.x = curX - width;  // start calculate only from new line

                            // Moves the cursor left past the word and one space at that line's
                            // size.
                            curX -= width + measureText(" ", lineStylePack.get(wi.lineNumber).textSize).width();

                            if ((newCurX == 0) && (wordItems.indexOf(wi) > 0))
                                curY += (int) (measureText(wi.text, lineStylePack.get(wi.lineNumber).textSize).height() * 1.1);

                            wi.y = curY;

                            currX = newCurX + measureText(" ", lineStylePack.get(wi.lineNumber).textSize).width();
                        }
                    }
                    break;
                }

                // The balanced split with a line cap, aligned to the left edge.
                case LEFT: {
                    int lineWidthLimit = this.maxWidth;
                    if (sentenceWidth >= lineWidthLimit)
                        lineWidthLimit = sentenceWidth / lines;

                    int lineNumberCount = 0;
                    int lineCounter = 0;
                    String lineText = "";
                    for (WordItem wi : wordItems) {

                        String ll;
                        if (lineText == "")
                            ll = wi.text;
                        else
                            ll = lineText + " " + wi.text;

                        lineCounter++;
                        if ((lineCounter == 1) && (measureText(ll).width() > this.maxWidth)) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        }

                        if ((measureText(ll).width() > (lineWidthLimit * 1.1)) && (lineNumberCount + 1 < maxLineNumber)) {
                            linesList.add(lineText);
                            lineText = wi.text;
                            if (measureText(lineText).width() > this.maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            lineCounter = 1;
                            lineNumberCount++;
                        } else
                            lineText = ll;

                        wi.lineNumber = lineNumberCount;
                    }
                    if (lineText != null)
                        linesList.add(lineText);

                    int fixedMaxHeight = measuredLineHeight * linesList.size() + (linesList.size() + 1) * (int) this.paintStyle.descent();

                    // Every left-to-right line starts at the frame's left edge.
                    int curX = this.x;

                    if (fixedMaxHeight > (this.maxHeight * 1.1)) {
                        lines = maxLineNumber + 1;
                        return 0.9;
                    }

                    int curY = this.y + measuredLineHeight + (this.maxHeight - fixedMaxHeight) / 2;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = this.x;
                                newCurX = 0;
                            }

                            wi.x = curX;
                            // A left-aligned word that passes the frame width reports overflow.
                            if (curX - this.x + width > this.maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }

                            curX += width + measuredSpace;

                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                        break;
                    }

                    //rtl last line first word write right
                    curX = this.x + measureText(linesList.get(0)).width();
                    // In RTL each line's right end is x plus the line's width, keeping the block
                    // flush left.
                    int currX = 0;
                    int currentLineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        WordItem wi = wordItems.get(i);
                        int width = measureText(wi.text).width();
                        int newCurX = currX + width;

                        if (wi.lineNumber > currentLineNumber) {
                            currentLineNumber++;
                            curX = this.x + measureText(linesList.get(currentLineNumber)).width();
                            newCurX = 0;
                        }

                        wi.x = curX - width;
                        // The cursor holds the word's right end; past the frame's right edge means
                        // overflow.
                        if (curX > this.x + this.maxWidth) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        }

                        curX = wi.x - measuredSpace;

                        if ((newCurX == 0) && (i > 0))
                            curY += measuredLineSpace;

                        wi.y = curY;
                        currX = newCurX + measuredSpace;
                    }
                    break;
                }

                // The balanced split with a line cap, aligned to the right edge.
                case RIGHT: {
                    int lineWidthLimit = this.maxWidth;
                    if (sentenceWidth >= lineWidthLimit)
                        lineWidthLimit = sentenceWidth / lines;

                    int lineNumberCount = 0;
                    int lineCounter = 0;
                    String lineText = "";
                    for (WordItem wi : wordItems) {

                        String ll;
                        if (lineText == "")
                            ll = wi.text;
                        else
                            ll = lineText + " " + wi.text;

                        lineCounter++;
                        if ((lineCounter == 1) && (measureText(ll).width() > this.maxWidth)) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        }

                        if ((measureText(ll).width() > (lineWidthLimit * 1.1)) && (lineNumberCount + 1 < maxLineNumber)) {
                            linesList.add(lineText);
                            lineText = wi.text;
                            if (measureText(lineText).width() > this.maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            lineCounter = 1;
                            lineNumberCount++;
                        } else
                            lineText = ll;

                        wi.lineNumber = lineNumberCount;
                    }
                    if (lineText != null)
                        linesList.add(lineText);

                    int fixedMaxHeight = measuredLineHeight * linesList.size() + (linesList.size() + 1) * (int) this.paintStyle.descent();

                    int curX = this.x + this.maxWidth - measureText(linesList.get(0)).width();

                    if (fixedMaxHeight > (this.maxHeight * 1.1)) {
                        lines = maxLineNumber + 1;
                        return 0.9;
                    }

                    int curY = this.y + measuredLineHeight + (this.maxHeight - fixedMaxHeight) / 2;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = this.x + this.maxWidth - measureText(linesList.get(currentLineNumber)).width();
                                newCurX = 0;
                            }

                            wi.x = curX;

                            // Overflow past 110% of the width on the right, or a start more than 3
                            // px left of the frame because a line is wider than the frame.
                            if ((curX - this.x + width > this.maxWidth * 1.1) || (curX < this.x - 3)) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }

                            curX += width + measuredSpace;

                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                        break;
                    }

                    //rtl last line first word write right
                    curX = this.x + this.maxWidth;
                    // RTL words flow leftward from the right edge on every line.
                    int currX = 0;
                    int currentLineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        WordItem wi = wordItems.get(i);
                        int width = measureText(wi.text).width();
                        int newCurX = currX + width;

                        if (wi.lineNumber > currentLineNumber) {
                            currentLineNumber++;
                            curX = this.x + this.maxWidth;
                            newCurX = 0;
                        }

                        wi.x = curX - width;

                        // The word starts left of the frame, so the line is too wide.
                        if (wi.x < this.x) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        }

                        curX = wi.x - measuredSpace;

                        if ((newCurX == 0) && (i > 0))
                            curY += measuredLineSpace;

                        wi.y = curY;
                        currX = newCurX + measuredSpace;
                    }
                    break;
                }

                // The balanced split with a line cap, placed on a staircase through getStepLineX.
                case STEP: {
                    int lineWidthLimit = this.maxWidth;
                    if (sentenceWidth >= lineWidthLimit)
                        lineWidthLimit = sentenceWidth / lines;

                    int lineNumberCount = 0;
                    int lineCounter = 0;
                    String lineText = "";
                    for (WordItem wi : wordItems) {

                        String ll;
                        if (lineText == "")
                            ll = wi.text;
                        else
                            ll = lineText + " " + wi.text;

                        lineCounter++;
                        if ((lineCounter == 1) && (measureText(ll).width() > this.maxWidth)) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        }

                        if ((measureText(ll).width() > (lineWidthLimit * 1.1)) && (lineNumberCount + 1 < maxLineNumber)) {
                            linesList.add(lineText);
                            lineText = wi.text;
                            if (measureText(lineText).width() > this.maxWidth) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }
                            lineCounter = 1;
                            lineNumberCount++;
                        } else
                            lineText = ll;

                        wi.lineNumber = lineNumberCount;
                    }
                    if (lineText != null)
                        linesList.add(lineText);

                    int fixedMaxHeight = measuredLineHeight * linesList.size() + (linesList.size() + 1) * (int) this.paintStyle.descent();

                    int curX = getStepLineX(0);

                    if (fixedMaxHeight > (this.maxHeight * 1.1)) {
                        lines = maxLineNumber + 1;
                        return 0.9;
                    }

                    int curY = this.y + measuredLineHeight + (this.maxHeight - fixedMaxHeight) / 2;

                    if (!VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        int currX = 0;
                        int currentLineNumber = 0;
                        for (int i = 0; i < wordItems.size(); i++) {
                            WordItem wi = wordItems.get(i);
                            int width = measureText(wi.text).width();
                            int newCurX = currX + width;

                            if (wi.lineNumber > currentLineNumber) {
                                currentLineNumber++;
                                curX = getStepLineX(currentLineNumber);
                                newCurX = 0;
                            }

                            wi.x = curX;

                            int prevLineStartX;
                            if (currentLineNumber > 0)
                                prevLineStartX = getStepLineX(currentLineNumber - 1);
                            else
                                prevLineStartX = this.x; //if I am on first line ( current line is 0)

                            // A line may run up to 10% past the frame, but never past the helper's
                            // width measured from x.
                            int maxLineWidth = Math.min(BasicTextLocationHelper.getInstance().width - this.x, (int) (this.maxWidth * 1.1));
                            if ((curX - this.x + width > maxLineWidth) || (curX < prevLineStartX)) {
                                lines = maxLineNumber + 1;
                                return 0.9;
                            }

                            curX += width + measuredSpace;

                            if ((newCurX == 0) && (i > 0))
                                curY += measuredLineSpace;

                            wi.y = curY;
                            currX = newCurX + measuredSpace;
                        }
                        break;
                    }

                    //rtl last line first word write right
                    curX = getStepLineX(0);
                    int currX = 0;
                    int currentLineNumber = 0;
                    for (int i = 0; i < wordItems.size(); i++) {
                        WordItem wi = wordItems.get(i);
                        int width = measureText(wi.text).width();
                        int newCurX = currX + width;

                        if (wi.lineNumber > currentLineNumber) {
                            currentLineNumber++;
                            curX = getStepLineX(currentLineNumber);
                            newCurX = 0;
                        }

                        int prevLineStartX;
                        if (currentLineNumber > 0)
                            prevLineStartX = getStepLineX(currentLineNumber - 1);
                        else
                            prevLineStartX = this.x + this.maxWidth; //if I am on first line ( current line is 0)

                        wi.x = curX - width;

                        // Overflow if a word starts left of the frame, or if it lies right of the
                        // previous line's right end, which would break the RTL staircase.
                        if ((wi.x < this.x) || (prevLineStartX < wi.x)) {
                            lines = maxLineNumber + 1;
                            return 0.9;
                        }

                        curX = wi.x - measuredSpace;

                        if ((newCurX == 0) && (i > 0))
                            curY += measuredLineSpace;

                        wi.y = curY;
                        currX = newCurX + measuredSpace;
                    }
                    break;
                }

                // Any type without a case leaves positions unchanged and lines equal to the size
                // of the now-empty list.
                default:
                    break;
            }

            lines = linesList.size();
            // Returns 0.99 rather than 1 on success; the loop in calculateLines stops anyway
            // because lines is now within maxLineNumber.
            return 0.99;
        } catch (Exception e) {
            // On failure the frame is set to 5×5 and 1 is returned, so the caller keeps the
            // current size.
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
            maxWidth = 5;
            maxHeight = 5;
            return 1;
        }

    }


    /**
     * Returns the live fill paint used for measuring, not a copy.
     */
    public Paint getPaintStyle() {
        return paintStyle;
    }

    /**
     * Packages the live paints rather than color strings. showborder is set only when a border
     * paint exists, and textLocation only when a custom location is set.
     */
    public StylePack getPaintStylePack() {
        StylePack sp = new StylePack();
        sp.setFillPaint(this.paintStyle);
        if (this.borderPaintStyle != null) {
            sp.setBorderPaint(this.borderPaintStyle);
            sp.showborder = true;
        }
        sp.textSize = this.textSize;

        if (this.customTextLocation != null)
            sp.textLocation = getDisplaySentenceLocation();

        return sp;
    }

    /**
     * An attached item's text takes precedence over the local string.
     */
    public String getSentenceText() {
        if (textSentenceItem != null)
            return textSentenceItem.getSentenceText();
        return sentenceText;
    }

    public StyleMode getStyleMode() {
        return styleMode;
    }

    /**
     * A pool of word items: reuses the item at index with new text or appends a new one. Callers
     * fill indices in order from 0 and then trim with cleanExtraWordItems.
     */
    public WordItem getWordItem(int index, String text) {
        if (wordItems.size() <= index) {
            WordItem wi = new WordItem(text, null, null);
            wordItems.add(wi);
            return wi;
        }
        WordItem wi = wordItems.get(index);
        wi.text = text;
        return wi;
    }


    /**
     * Applies a style pack in one of two ways: a pack carrying a ready fill paint is adopted
     * directly; otherwise colors, font, border, background and shadow are rebuilt from its
     * strings. Any exception, such as Color.parseColor rejecting a string, is logged and leaves
     * the remaining fields unapplied.
     */
    public void setStylePack(StylePack sp) {
        //TODO: verify that the current object and the stylepack are of the same type before apply the function

        try {
            if (sp.getBorderPaint() != null)
                this.borderPaintStyle = sp.getBorderPaint();

            if (sp.getFillPaint() != null) {
                this.paintStyle = sp.getFillPaint();
                // The adopted paint may have a different font or size, so the cached measurements
                // are dropped.
                if (measureTextCache != null) measureTextCache.clear();
            } else {
                if (!sp.fillColor.equals("")) {
                    this.fillColor = Color.parseColor(sp.fillColor);
                    this.paintStyle.setColor(this.fillColor);
                }

                // A pack that is not highlighted makes the emphasized color equal to the fill
                // color, which getStylePack later reads as "not highlighted".
                if ((!sp.emphasizedColor.equals("")) && (sp.ishighLighted))
                    this.emphasizedColor = Color.parseColor(sp.emphasizedColor);
                else
                    this.emphasizedColor = this.fillColor;

                if (sp.splitLineType != null)
                    this.splitLineType = sp.splitLineType;

                // An empty border color removes the border paint entirely; a non-empty one reuses
                // or creates a stroke paint.
                if (!sp.borderColor.equals("")) {
                    this.borderColor = Color.parseColor(sp.borderColor);

                    if (this.borderPaintStyle == null) {
                        this.borderPaintStyle = new Paint();
                        this.borderPaintStyle.setStyle(Paint.Style.STROKE);
                        this.borderPaintStyle.setAntiAlias(true);
                    }
                    this.borderPaintStyle.setColor(borderColor);
                } else {
                    this.borderPaintStyle = null;
                    this.borderColor = 0;
                }

                this.borderWidth = sp.borderWidth;

                // An empty font name keeps the current typeface.
                if (!sp.fontName.equals("")) {
                    this.fontName = sp.fontName;
                    this.paintStyle.setTypeface(AssetLoader.getInstance().getTypeface(sp.fontName));
                    if (this.borderPaintStyle != null)
                        this.borderPaintStyle.setTypeface(AssetLoader.getInstance().getTypeface(sp.fontName));

                }


                if (!sp.backgroundColor.equals("")) {
                    this.backgroundColor = sp.getBackgroundColorInt();
                    if (backgroundPaintStyle == null) backgroundPaintStyle = new Paint();
                    // Converts the fraction back to 0–255: 0.78125 × 256 = 200.
                    this.backgroungAlpha = (int) (sp.backgroundAlpha * 256);
                    backgroundPaintStyle.setColor(this.backgroundColor);
                    backgroundPaintStyle.setAlpha(this.backgroungAlpha);

                } else
                    this.backgroundColor = 0;

                // Without a shadow color only the color is reset; the radii and distance keep
                // their old values.
                if (!sp.shadowColor.equals("")) {
                    this.shadowColor = Color.parseColor(sp.shadowColor);
                    this.shadowRadX = sp.shadowRadX;
                    this.shadowRadY = sp.shadowRadY;
                    this.shadowDistance = sp.shadow_distance;
                } else
                    this.shadowColor = 0;


                // Shadow radii are relative, so they are scaled by the current text size when
                // applied.
                this.paintStyle.setShadowLayer(shadowDistance, shadowRadX * this.textSize, shadowRadY * this.textSize, shadowColor);


            }
            this.activeColor = sp.activeColor;
            this.activeWordBGColor = sp.activeWordBGColor;

            // Only a pack with isFixFont set switches fixed fonts on; a pack with it unset leaves
            // fixFonts and the relation unchanged.
            if (sp.isFixFont) {
                this.fixFonts = sp.isFixFont;
                this.fixTextSizeHeightRelation = sp.fixTextSizeHeightRelation;
            }

            // Fitting and animation are always taken from the pack, even when it carried ready
            // paints.
            this.fitFrame = sp.fitFrmae;
            this.isAnimated = sp.isAnimated;

            // A custom location in the pack is applied after the styling.
            if (sp.textLocation != null)
                setCTextLocation(sp.textLocation);

        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
        }
    }


    /**
     * Rebuilds the fill paint from scratch using the color, size, shadow and font fields. It drops
     * any border paint and clears the cache, because measurements depend on the paint.
     */
    public void setupPaintFromStylePack() {
        try {

            this.paintStyle = new Paint();
            this.paintStyle.setTextSize(textSize);

            this.paintStyle.setColor(fillColor);
            this.paintStyle.setShadowLayer(shadowDistance, shadowRadX * this.textSize, shadowRadY * this.textSize, shadowColor);
            this.paintStyle.setStyle(Paint.Style.FILL);
            this.paintStyle.setAntiAlias(true);
            this.paintStyle.setTypeface(AssetLoader.getInstance().getTypeface(fontName));
            // After this call the sentence draws with no border until a style with a border color
            // is applied.
            this.borderPaintStyle = null;

            if (backgroundColor != 0) {
                if (backgroundPaintStyle == null) backgroundPaintStyle = new Paint();
                backgroundPaintStyle.setColor(backgroundColor);
                backgroundPaintStyle.setAlpha(backgroungAlpha);
            }


            if (measureTextCache != null) measureTextCache.clear();

        } catch (Exception e) {
            AnalyticsModel.getInstance().logErrorAndEvent("color ", e);
        }
    }


    /**
     * Reapplies the fields to the existing fill paint instead of replacing it, and builds a new
     * stroke border paint unless borderColor holds the −999 sentinel.
     */
    public void startPaintStyle() {
        try {

            this.paintStyle.setTextSize(this.textSize);
            this.paintStyle.setColor(fillColor);
            this.paintStyle.setShadowLayer(shadowDistance, shadowRadX * this.textSize, shadowRadY * this.textSize, shadowColor);
            this.paintStyle.setStyle(Paint.Style.FILL);
            this.paintStyle.setAntiAlias(true);


            // borderColor 0, the "no border" value elsewhere, still creates a border paint here.
            if (borderColor != -999) {
                this.borderPaintStyle = new Paint();
                this.borderPaintStyle.setColor(borderColor);
                this.borderPaintStyle.setStyle(Paint.Style.STROKE);
                this.borderPaintStyle.setAntiAlias(true);

            }

            if (fontName != "") {
                this.paintStyle.setTypeface(AssetLoader.getInstance().getTypeface(fontName));
                if (this.borderPaintStyle != null)
                    this.borderPaintStyle.setTypeface(AssetLoader.getInstance().getTypeface(fontName));

            }

        } catch (Exception e) {
            AnalyticsModel.getInstance().logErrorAndEvent("startPaintStyle ", e);
        }
    }

    /**
     * Draws the background. In fit mode it fills the whole frame; otherwise it fills the bounding
     * box of the placed words plus a padding of 20% of the cap height.
     */
    public void drawSentenceBGFrameAtTS(Canvas canvas, long timeStamp) {
        float paddingX;
        // In RTL the horizontal padding is negative, because left and right below hold the
        // mirrored edges.
        if (VideoProjectManager.getInstance().getProject().isRtlLanguage)
            paddingX = measuredLineHeight * -0.2f;
        else
            paddingX = measuredLineHeight * 0.2f;
        float paddingY = measuredLineHeight * 0.2f;

        if (fitFrame) {
            canvas.drawRect(this.x, this.y, this.x + maxWidth, this.y + maxHeight, backgroundPaintStyle);
            return;
        }

        boolean isRtl = VideoProjectManager.getInstance().getProject().isRtlLanguage;
        float right = 0;
        float left;
        // The horizontal extremes start at the opposite screen edges so that the first word
        // replaces them.
        if (isRtl)
            left = 0;
        else
            left = BasicTextLocationHelper.getInstance().width;

        // Without placed words there is no box to draw.
        if (sentenceWords.isEmpty())
            return;

        float bottom = sentenceWords.get(0).y;
        if (VideoProjectManager.getInstance().getProject().isRtlLanguage)
            right = BasicTextLocationHelper.getInstance().width;

        // The top is one cap height plus padding above the first word's baseline.
        float top = bottom - measuredLineHeight - paddingY;
        // LTR tracks the smallest word x and the largest word right edge; RTL stores the largest
        // right edge in left and the smallest x in right.
        for (int i = 0; i < sentenceWords.size(); i++) {
            if (VideoProjectManager.getInstance().getProject().isRtlLanguage)
                left = Math.max(sentenceWords.get(i).x + sentenceWords.get(i).measureWord().width(), left);
            else
                left = Math.min(sentenceWords.get(i).x, left);

            // Takes the larger of the top and this word's baseline, so after the loop it reflects
            // the last word.
            bottom = Math.max(top, sentenceWords.get(i).y);

            if (VideoProjectManager.getInstance().getProject().isRtlLanguage)
                right = Math.min(sentenceWords.get(i).x, right);
            else
                right = Math.max(sentenceWords.get(i).x + sentenceWords.get(i).measureWord().width(), right);
        }
        // The rectangle is expanded by the padding on every side using the extremes found above.
        canvas.drawRect(left - paddingX, bottom + paddingY, right + paddingX, top, backgroundPaintStyle);
    }

    /**
     * Draws the background, if any, then each word at the timestamp, then the debug overlay.
     */
    @Override
    public void drawSentenceFrameAtTS(Canvas canvas, long timeStamp) {
        if (backgroundColor != 0) {
            if (backgroundPaintStyle == null) {
                backgroundPaintStyle = new Paint();
                backgroundPaintStyle.setColor(backgroundColor);
                // A background paint created here uses a fixed alpha of 250 rather than
                // backgroungAlpha.
                backgroundPaintStyle.setAlpha(250);

            }
            drawSentenceBGFrameAtTS(canvas, timeStamp);
        }
        // An empty word pool is logged once per instance, and the frame still draws its
        // background.
        if ((sentenceWords.size() == 0) && (!this.reportOnce)) {
            AnalyticsModel.getInstance().logMessage("fail words0 " + this.implamentingClassName + " t:" + this.getSentenceText());
            reportOnce = true;
        }

        for (int i = 0; i < sentenceWords.size(); i++) {
            // Non-animated sentences hand themselves to each word, except BigWordsSentence, which
            // always uses the timestamp-only overload.
            if ((!isAnimated) && (!(this instanceof BigWordsSentence)))
                sentenceWords.get(i).drawframeAtTS(canvas, timeStamp, this);
            else
                sentenceWords.get(i).drawframeAtTS(canvas, timeStamp);
        }
        drawDebugts(canvas, timeStamp);
    }

    // used only for testing and debugging
    public void drawDebugts(Canvas canvas, long timeStamp) {
        // Does nothing unless the static DEBUGMODE flag is on.
        if (!DEBUGMODE)
            return;

        Paint paintDebug = new Paint();
        paintDebug.setTextSize(40);
        paintDebug.setColor(Color.GREEN);
        paintDebug.setStyle(Paint.Style.STROKE);
        paintDebug.setAntiAlias(true);

        // Writes the frame origin and size in green at the frame's center point.
        canvas.drawText(x + "X" + y + "  W:" + maxWidth + " H:" + maxHeight, this.x + (maxWidth / 2), y + (maxHeight / 2), paintDebug);
    }

    /**
     * Applies a size to the fill and border paints and rescales the shadow radii. The cache is
     * cleared because entries at the old size are no longer needed.
     */
    public void setTextSize(float setRelativeSize) {
        this.paintStyle.setTextSize(setRelativeSize);
        // The radii are fractions of the size: 0.015 × 200 = 3.
        this.paintStyle.setShadowLayer(shadowDistance, shadowRadX * setRelativeSize, shadowRadY * setRelativeSize, shadowColor);

        if (this.borderPaintStyle != null)
            this.borderPaintStyle.setTextSize(setRelativeSize);
        if (measureTextCache != null) measureTextCache.clear();
    }


    /**
     * Each subclass defines how it refreshes after a change; constructors and setters in this
     * class call it.
     */
    @Override
    abstract public void validate();


    /**
     * Stores the size as a fraction of the helper height so that calculateLines can rebuild it: 80
     * at a height of 1000 gives 0.08.
     */
    public void setFixedTextSize(float pointsTextSize) {
        this.fixTextSizeHeightRelation = ((float) pointsTextSize / (float) BasicTextLocationHelper.getInstance().height);
        this.setTextSize(pointsTextSize);

    }

    /**
     * Changes the typeface on both paints, clears the cache because glyph widths change, and
     * revalidates.
     */
    public void setFont(Typeface typeface, String fontName) {
        this.fontName = fontName;
        this.paintStyle.setTypeface(typeface);
        if (this.borderPaintStyle != null)
            this.borderPaintStyle.setTypeface(typeface);
        if (measureTextCache != null) measureTextCache.clear();
        this.updated = true;
        this.validate();

    }


    public void setStlMode(StyleMode styleMode) {
        this.styleMode = styleMode;
    }

    /**
     * Sets the fill color from a color string as parsed by Color.parseColor, which throws on an
     * unknown format.
     */
    public void setTextColor(String colorValue)
    {
        this.fillColor = Color.parseColor(colorValue);
        this.paintStyle.setColor(Color.parseColor(colorValue));
        // white text gets a gray shadow
        if (Color.parseColor(colorValue) == 0xFFFFFFFF)
            this.shadowColor = Color.GRAY;
        else
            this.shadowColor = 0;

        this.paintStyle.setShadowLayer(shadowDistance, shadowRadX * this.textSize, shadowRadY * textSize, shadowColor);
        if (this.borderPaintStyle != null)
            this.borderPaintStyle.setColor(Color.parseColor(colorValue));
        this.updated = true;
        this.validate();

    }

    public String getImplamentingClassName() {
        return this.implamentingClassName;
    }

    /**
     * Returns true when no character is lowercase, so "", "123" and "ABC!" all return true.
     */
    public static boolean isUpperCase(String s)
    {
        for (int i=0; i<s.length(); i++)
        {
            if (Character.isLowerCase(s.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * With fixed fonts the size follows the frame height proportionally: 40 at 1000 becomes 43.2
     * at 1080. Fitted text is left for the next layout.
     */
    @Override
    public void frameHeightChanged(int oldH, int newH)
    {
        try {
            if ((oldH != newH)&&(this.fixFonts)) {
                this.textSize *= (float) newH / oldH;
            }
        } catch(Exception e) {
            AnalyticsModel.getInstance().logError("", e);
        }
    }

    /**
     * Copies colors, font and size from a pack without touching the paints, except the background
     * paint. Call setupPaintFromStylePack afterwards to apply them.
     */
    public void setBasicStylePack(StylePack sp){
        //TODO: verify that the current object and the stylepack are of the same type before apply the function
        try {
            this.fillColor = sp.getFillColorInt();
            this.borderColor = sp.getBorderColorInt();
            this.borderWidth = sp.borderWidth;
            this.shadowColor = sp.getShadowColorInt();
            this.emphasizedColor = sp.getEmphasizedColorInt();

            this.activeColor = sp.activeColor;
            this.activeWordBGColor = sp.activeWordBGColor;
            this.fontName = sp.fontName;
            this.textSize = sp.textSize;

            // The background changes only when the pack names one; otherwise the previous
            // background stays.
            if(sp.backgroundColor!="") {
                this.backgroundColor = sp.getBackgroundColorInt();
                this.backgroungAlpha = (int) (sp.backgroundAlpha * 256);
                if (backgroundPaintStyle == null) backgroundPaintStyle = new Paint();
                backgroundPaintStyle.setColor(this.backgroundColor);
                backgroundPaintStyle.setAlpha(this.backgroungAlpha);

            }

        } catch(Exception e)
        {
            AnalyticsModel.getInstance().logErrorAndEvent("setBasicStylePack", e);
        }

    }

    /**
     * Replaces the text and detaches the timed item, so the next calculateLines splits the new
     * text into untimed word items.
     */
    public void updateTranslatedText(String txt)
    {
        textSentenceItem = null;
        this.sentenceText = txt;
        this.timeTextUpdated = true;
    }


    @Override
    public void setCustomAllLocationType()
    {
        // A sentence with its own location keeps it when a shared location is applied.
        if (this.textLocationType != TextLocationType.CustomUniq)
            this.textLocationType = TextLocationType.CustomAll;
    }


    public double getCharTimeRatio() {
        // Characters per unit of sentence duration.
        return sentenceText.length() / (this.endTime - this.startTime);
    }


    /**
     * Marks the text as changed and lets the subclass rebuild.
     */
    public void updateAndValidate() {
        this.timeTextUpdated = true;
        validate();
    }

    /**
     * Finds the user's spelling of an aligned word, matched case-insensitively, or returns "" when
     * none matches.
     */
    public String getOriginalHypo(String originalHypo, String[] textHypo) {

        for (String s : textHypo) {
            if (s.toLowerCase().equals(originalHypo.toLowerCase()))
                return s;
        }

        return "";

    }


    /**
     * Applies edited text. With a timed item, the old and new word lists are aligned and the edits
     * are replayed on the timed word items, so unchanged words keep their timing. Without an item,
     * the sentence switches to plain text.
     */
    public void updateText(String str) {

        // Unchanged text does nothing.
        if (str.equals(getSentenceText()))
            return;

        // Blank text is not applied; it only asks the UI to refresh.
        if (str.trim().equals(""))
        {
            DisplayModel.getInstance().notifyUiRefresh();
            return;
        }
        if (textSentenceItem != null) {

            // Collapses runs of spaces so that the split produces no empty words.
            String[] strHypo = str.trim().replaceAll(" +", " ").split(" ");

            WordAligner wordAligner = new WordAligner();

            WordAligner.AlignmentResult result = wordAligner.align(textSentenceItem.getSentenceText().split(" "), str.trim().replaceAll(" +", " ").split(" "));

            AnalyticsModel.getInstance().logLongMessage(result.toString());

            // With no edits the alignment changes nothing, so the item is dropped and the new text
            // is used in plain mode.
            if (result.getEditCount() > 0) {

                result.getOperationCount();

                result.getEditCount();

                // Walks the longer of the operation list and the target length.
                int numLines = Math.max(result.getOperationCount(), result.getTargetLength());

                result.getTargetLength();

                int index = 0;
                // Update the word items by iterating over all the alignment operations
                for (int i = 0; i < numLines; i++) {
                    String op = result.operations[i];
                    switch (op) {
                        case "OK":
                            // index follows the position in the item's word list as edits are
                            // applied.
                            index++;
                            break;

                        case "SUB":
                            // A substitution keeps the word's timing and replaces only its text,
                            // using the user's casing.
                            textSentenceItem.getWordItemsList().get(index).text = getOriginalHypo(result.alignedWords[i], strHypo);
                            index++;
                            VideoProjectManager.getInstance().getProject().sttChangedWords++;
                            break;

                        case "DEL":
                            // A deletion removes the word; index stays put because the next word
                            // has shifted into its place.
                            textSentenceItem.getWordItemsList().remove(index);
                            break;

                        case "INS":
                            VideoProjectManager.getInstance().getProject().sttChangedWords++;
                            // A word appended past the end takes the second half of the last
                            // word's duration; a last word at 2.0 lasting 1.0 becomes 0.5 long,
                            // and the new word starts at 2.5.
                            if (index >= textSentenceItem.getWordItemSize()) {
                                double halfDutation = textSentenceItem.getWordItemsList().get(index - 1).duration / 2.0;
                                textSentenceItem.getWordItemsList().get(index - 1).duration = halfDutation;

                                WordItem wi = new WordItem();

                                wi.text = getOriginalHypo(result.alignedWords[i], strHypo);
                                wi.starttime = textSentenceItem.getWordItemsList().get(index - 1).starttime + halfDutation;
                                wi.duration = halfDutation;

                                textSentenceItem.getWordItemsList().add(index, wi);


                            } else {

                                // After a substitution, the insertion splits the substituted word
                                // before it.
                                if ((i > 0) && (result.operations[i - 1] == "SUB")) {

                                    double halfDutation = textSentenceItem.getWordItemsList().get(index - 1).duration / 2.0;
                                    textSentenceItem.getWordItemsList().get(index - 1).duration = halfDutation;

                                    WordItem wi = new WordItem();

                                    wi.text = getOriginalHypo(result.alignedWords[i], strHypo);
                                    wi.starttime = textSentenceItem.getWordItemsList().get(index - 1).starttime + halfDutation;
                                    wi.duration = halfDutation;

                                    textSentenceItem.getWordItemsList().add(index, wi);

                                } else if (((i + 1) < result.getOperationCount()) && (result.operations[i + 1] == "SUB")) {

                                    // Before a substitution, the new word takes the first half of
                                    // the following word, and that word's start moves later by
                                    // half its duration.
                                    double halfDutation = textSentenceItem.getWordItemsList().get(index).duration / 2.0;
                                    textSentenceItem.getWordItemsList().get(index).duration = halfDutation;

                                    WordItem wi = new WordItem();

                                    wi.text = getOriginalHypo(result.alignedWords[i], strHypo);
                                    wi.starttime = textSentenceItem.getWordItemsList().get(index).starttime;
                                    textSentenceItem.getWordItemsList().get(index).starttime = textSentenceItem.getWordItemsList().get(index).starttime + halfDutation;
                                    wi.duration = halfDutation;

                                    textSentenceItem.getWordItemsList().add(index, wi);

                                } else if ((index > 0) && (textSentenceItem.getWordItemsList().get(index - 1).duration > textSentenceItem.getWordItemsList().get(index).duration)) {

                                    // Otherwise the longer neighbour is split, here the previous
                                    // word.
                                    double halfDutation = textSentenceItem.getWordItemsList().get(index - 1).duration / 2.0;
                                    textSentenceItem.getWordItemsList().get(index - 1).duration = halfDutation;

                                    WordItem wi = new WordItem();

                                    wi.text = getOriginalHypo(result.alignedWords[i], strHypo);
                                    wi.starttime = textSentenceItem.getWordItemsList().get(index - 1).starttime + halfDutation;
                                    wi.duration = halfDutation;

                                    textSentenceItem.getWordItemsList().add(index, wi);

                                } else if ((index < textSentenceItem.getWordItemSize())) {

                                    // Otherwise the following word is split, with the new word
                                    // placed first.
                                    double halfDutation = textSentenceItem.getWordItemsList().get(index).duration / 2.0;
                                    textSentenceItem.getWordItemsList().get(index).duration = halfDutation;

                                    WordItem wi = new WordItem();

                                    wi.text = getOriginalHypo(result.alignedWords[i], strHypo);
                                    wi.starttime = textSentenceItem.getWordItemsList().get(index).starttime;
                                    textSentenceItem.getWordItemsList().get(index).starttime = textSentenceItem.getWordItemsList().get(index).starttime + halfDutation;
                                    wi.duration = halfDutation;

                                    textSentenceItem.getWordItemsList().add(index, wi);
                                } else {
                                    // No neighbour exists; this break leaves only the switch, so
                                    // this operation does not advance index.
                                    break;
                                }
                            }

                            // Moves past the newly inserted word.
                            index++;
                            break;
                        default:
                            break;
                    }
                }

            } else {
                this.textSentenceItem = null;

            }

        } else
        {
            this.textSentenceItem = null;
            this.timeTextUpdated = true;
        }

        // The local text is replaced in every branch before the subclass revalidates.
        this.sentenceText = str;
        this.validate();

    }

    /**
     * Rebuilds the text from the word items, joined by single spaces.
     */
    public void updateSentenceTextFromWordItems() {

        String str = "";
        for(WordItem wordItem: wordItems)
        {
            if (str == "")
                str = wordItem.text;
            else
                str = str + " " + wordItem.text;

        }

        sentenceText = str;
    }

    /**
     * Re-times the tail of the sentence. It finds the last word shown for more than
     * MINIMAL_DISPLAY_TIME, then either staggers the words after it backwards from that word's end
     * or, if no such word exists, spreads the words evenly near the sentence end.
     */
    public void fixDisplayWordsTiming ()
    {
        int lastWord ;

        // Scans from the last word down to index 1; if none is long enough, lastWord ends at 0.
        for (lastWord = sentenceWords.size() - 1; lastWord > 0; lastWord--) {

            if ((sentenceWords.get(lastWord).endTS - sentenceWords.get(lastWord).startTS) > MINIMAL_DISPLAY_TIME)
                break;


        }

        String line = "fixfrom: " + lastWord + "\n";

        // Only word 0 can reach here without having been found long, so the else branch handles a
        // sentence whose first word is also short.
        if ((sentenceWords.get(lastWord).endTS - sentenceWords.get(lastWord).startTS) >= MINIMAL_DISPLAY_TIME) {
            // split from line start until end time of frame
            line += "MINIMAL_DISPLAY_TIME   \n";


            // A sentence longer than 2 × 500,000 spreads 625,000 over the tail words plus one,
            // otherwise 250,000: 625,000 / (4 − 1 + 1) = 156,250 for 4 words with lastWord 1.
            long segGap = ((this.endTime - MINIMAL_DISPLAY_TIME * 2) > this.startTime ? MINIMAL_DISPLAY_TIME / 4 * 5 : MINIMAL_DISPLAY_TIME / 2) / (sentenceWords.size() - lastWord + 1);

            // The first fixed word starts 500,000 before the long word's end, or 375,000 before it
            // when the sentence is short.
            long fromTime = (this.endTime - MINIMAL_DISPLAY_TIME * 2) > this.startTime ? sentenceWords.get(lastWord).endTS - MINIMAL_DISPLAY_TIME : sentenceWords.get(lastWord).endTS - MINIMAL_DISPLAY_TIME / 4 * 3;

            // The first fixed word's typing ends 125,000 before the long word's end.
            long endTime = sentenceWords.get(lastWord).endTS - MINIMAL_DISPLAY_TIME / 4;
            int fixIndex = sentenceWords.size() - 1;


            line += "fromStartTime: " + (fromTime) + "\t segGap: " + (segGap) + "\t endTSTime: " + (endTime) + "\n";

            while (fixIndex > lastWord) {

                line += "fixIndex: " + fixIndex + "\t" + sentenceWords.get(fixIndex).text + "\tstartTS  \tstartTypeTs \tendTypeTs \n";
                line += "before: \t" + sentenceWords.get(fixIndex).startTS + "\t" + sentenceWords.get(fixIndex).startTypeTs + "\t" + sentenceWords.get(fixIndex).endTypeTs + "\n";



                // Walking backwards, a start is only moved earlier, never later; with the long
                // word ending at 3,000,000, the last word starts no later than 2,500,000 and types
                // until 2,750,000.
                sentenceWords.get(fixIndex).startTS = sentenceWords.get(fixIndex).startTS > fromTime ? fromTime : sentenceWords.get(fixIndex).startTS;
                sentenceWords.get(fixIndex).startTypeTs = sentenceWords.get(fixIndex).startTS > fromTime ? fromTime : sentenceWords.get(fixIndex).startTS;
                sentenceWords.get(fixIndex).endTypeTs = endTime;

                line += "after: \t" + sentenceWords.get(fixIndex).startTS + "\t" + sentenceWords.get(fixIndex).startTypeTs + "\t" + sentenceWords.get(fixIndex).endTypeTs + "\n";
                // Each earlier word ends typing where the next one starts, and starts one segGap
                // before that.
                endTime = fromTime;
                fromTime -= segGap;

                fixIndex--;

            }

        } else {

            // The spread begins 500,000 before the sentence end, but not before its start.
            long subFromEnd = Math.max(this.endTime - MINIMAL_DISPLAY_TIME, this.startTime);
            long endTimes = this.endTime - MINIMAL_DISPLAY_TIME / 3;

            long sgap;
            // With start 0, end 1,000,000 and 3 words: the span runs 500,000 to 833,334, so each
            // step is 111,111.
            if ((sentenceWords.size() - lastWord) > 0)
                sgap = (long) ((endTimes - subFromEnd) / (sentenceWords.size() - lastWord));
            else
                sgap = 10000;

            int sIndex = lastWord;
            int i = 1;
            while (sIndex < sentenceWords.size()) {
                line += "SMAL_G: " + sIndex + "\tstartTS  \tstartTypeTs \tendTypeTs \n";
                line += "before: \t" + sentenceWords.get(sIndex).text + "\t" + sentenceWords.get(sIndex).startTS + "\t" + sentenceWords.get(sIndex).startTypeTs + "\t" + sentenceWords.get(sIndex).endTypeTs + "\n";

                // Each word starts at the running time and finishes typing one step later.
                sentenceWords.get(sIndex).startTS = subFromEnd;
                sentenceWords.get(sIndex).startTypeTs = subFromEnd;
                sentenceWords.get(sIndex).endTypeTs = subFromEnd + sgap;
                line += "after: \t" + sentenceWords.get(sIndex).startTS + "\t" + sentenceWords.get(sIndex).startTypeTs + "\t" + sentenceWords.get(sIndex).endTypeTs + "\n";
                i++;
                sIndex++;

                // Each word starts one step after the previous one.
                subFromEnd += sgap;
            }

        }

    }


    /**
     * Splits sentenceText into parts of about partitionSize characters, counting each word plus
     * one space. A word that crosses the limit joins whichever side it overshoots less; for
     * example, a limit of 10 with "aaa bbbb cc dd" gives "aaa bbbb" and "cc dd".
     */
    public List<String> splitByLength(int partitionSize, String splitStr) {
        // Splits the sentence into parts of roughly partitionSize characters, on word boundaries
        List<String> subStringList = new ArrayList<String>();
        int sss = 0;
        int lastSSS = 0;
        List<String> buff = new ArrayList<String>(partitionSize);
        for(String s1: sentenceText.split(" ")) {

            // Counts the word's length plus its trailing space.
            sss += s1.length() + 1;
            if (sss >= partitionSize) {
                int lastSSSFIX =  partitionSize-lastSSS;
                int newFix = sss-partitionSize;
                // The overshoot with the word is larger than the shortfall without it, so the
                // current part is closed and the word starts a new one.
                if (lastSSSFIX < newFix)
                {
                    subStringList.add(String.join(splitStr, buff));
                    // The new count starts at the word's length, without the trailing space.
                    sss = s1.length();
                    buff.clear();
                    buff.add(s1);
                }
                else {
                    // The word stays in the current part and the count is not reset, so the next
                    // word closes the part.
                    buff.add(s1);
                }
            }else {
                buff.add(s1);
            }
            lastSSS = sss;
        }

        if (!buff.isEmpty())
            subStringList.add(String.join(splitStr, buff));

        return subStringList;
    }

    /**
     * Builds one pooled drawable word per space-separated word, each shown for the whole sentence
     * span. Surplus pooled words are then trimmed.
     */
    public void splitSentnceTextIntoWords() {

        String[] words = this.sentenceText.split(" ");

        for (int currWord = 0; currWord < words.length; currWord++) {
            DisplayWord dw = getDisplayWord(currWord, words[currWord], getStylePack());
            dw.startTS = this.startTime;
            dw.endTS = this.endTime;
        }

        this.cleanExtraWords(words.length);

    }

}
