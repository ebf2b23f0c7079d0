/*
 * Animates and draws one caption word in three phases: an entrance chosen by inK, a middle drift
 * chosen by midK, and an exit chosen by outK. drawframeAtTS resets the per-frame state (position,
 * alpha, size, text, colour) from the word's base values on every frame. It then picks a phase
 * from where ts falls between startTS and endTS and lets that phase method overwrite some of the
 * current* fields. Last, it paints an optional highlight box and then the text through
 * basicDrawWord. The phase methods share state only through these public fields, so each must run
 * after the reset within the same frame.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

public class SpecialKWord extends DisplayWord {
    /**
     * Default animations; each selects one case in the matching phase method and can be replaced
     * before drawing.
     */
    public  SpecialKSentence.InK inK = SpecialKSentence.InK.SlideLeft;
    public  SpecialKSentence.DuringK midK = SpecialKSentence.DuringK.LineSlideRight;
    public  SpecialKSentence.OutK outK = SpecialKSentence.OutK.SlideDown;

    // fraction of the word's duration
    public double fadeInPercent = 0.10;
    public double fadeOutPercent = 0.05;

    /**
     * Created on the first highlighted frame and reused afterwards; transient, so it is not
     * serialized with the word.
     */
    @JsonIgnoreProperties
    protected transient Paint backgroundPaintStyle;
    /**
     * Recomputed on every drawn frame by drawframeAtTS, for example fadeInTime = 0.10 × 2,000,000
     * = 200,000 for a word lasting 2,000,000.
     */
    public int fadeInTime;
    public int fadeOutTime;
    /**
     * Per-frame outputs that the phase methods write and basicDrawWord reads; they are reset to x,
     * y, 1 and the style's text size at the start of each frame.
     */
    public float currentX;
    public float currentY;
    public float currentAlpha = 1;
    /**
     * Scratch values a phase case stores its start offset or anchor in; only that same case reads
     * them back.
     */
    public float slideFromX;
    public float slideFromY;
    public float scaleTS = 1;
    public float currentTextSize;
    public String displayText = "";
      public float slideOutX;
    public float slideOutY;
  /**
   * Anchor for the exit phase, set to the base position each frame; the LineSlide middle cases
   * overwrite endMidX with a drift distance, but only one phase runs per frame, so the exit phase
   * sees x and y.
   */
  public float endMidY;
    public float endMidX;
    public int lineStartTS;
    public int lineEndTS;


    public SpecialKWord() {
    }

    public SpecialKWord(String text, StylePack stylePack) {
        super(text, stylePack);
        // Records the runtime class's simple name, so a subclass records its own name.
        implamentingClassName = this.getClass().getSimpleName();

    }

    public SpecialKWord(WordItem wordItem, StylePack stylePack) {
        super(wordItem, stylePack);
        implamentingClassName = this.getClass().getSimpleName();

    }



    /**
     * Paints displayText at (currentX, currentY) with currentTextSize and currentAlpha; the border
     * copy is drawn before the fill so the fill lands on top.
     */
    private void basicDrawWord(Canvas canvas) {
        textPaint.setTextSize(currentTextSize);

        // currentAlpha has already been capped at 1, so this maps 0..1 to 0..255, for example 0.5
        // gives 127.
        int alpha = (int) (currentAlpha * 255);

        textPaint.setAlpha(alpha);
        // The fill paint has already taken its alpha, so raising 0 to 1 here changes only the
        // shadow and border alpha.
        if (alpha == 0)
            alpha = 1;

        // A seven-character colour such as #000000 gets the frame alpha put in front, so the
        // shadow fades with the text, for example alpha 127 gives #7f000000.
        if (stylePack.shadowColor.length() == 7)
        {
            // The alpha is written as exactly two hex digits, so the string always has the
            // "#AARRGGBB" layout.
            String fixedShadow = "#"+String.format("%02x", Math.max(alpha, 0));
             fixedShadow += stylePack.shadowColor.substring(1);

            // Shadow offsets scale with the style's text size, not with the animated
            // currentTextSize.
            textPaint.setShadowLayer(stylePack.shadow_distance, stylePack.shadowRadX * stylePack.textSize, stylePack.shadowRadY * stylePack.textSize, Color.parseColor(fixedShadow));

        }
        if(bordertextPaint!=null) {
            bordertextPaint.setTextSize(currentTextSize);
            bordertextPaint.setAlpha(alpha);
            // Shifts the border copy right by how much wider the border paint measures the same
            // text than the fill paint does.
            float HebrouWidthFix = bordertextPaint.measureText(displayText) - textPaint.measureText(displayText);
            canvas.drawText(displayText, currentX + HebrouWidthFix, currentY, bordertextPaint);
        }
        //drawing order is important only fill color without boader.
        canvas.drawText(displayText, currentX, currentY, textPaint);
    }

    /**
     * Only while ts lies strictly between startActiveTime and endActiveTime, recolours the fill
     * with the active colour and draws a rounded box behind the word; a colour string that
     * Color.parseColor rejects makes that styling step be skipped.
     */
    private void drawActiveWordAtTimeStamp(long ts, Canvas c) {
        if (ts > startActiveTime && ts < endActiveTime) {
            if(stylePack.activeColor!=null && !stylePack.activeColor.equals("")) {
                try {
                    this.textPaint.setColor(Color.parseColor(stylePack.activeColor));
                } catch (Exception e) {

                }
            }
            if(stylePack.activeWordBGColor!=null && !stylePack.activeWordBGColor.equals("")) {
                try {
                    if(backgroundPaintStyle ==null) {
                        backgroundPaintStyle = new Paint();

                        backgroundPaintStyle.setColor(Color.parseColor(stylePack.activeWordBGColor));
                        backgroundPaintStyle.setAlpha(250);

                    }else
                    {
                        backgroundPaintStyle.setColor(Color.parseColor(stylePack.activeWordBGColor));

                    }

                    // The box height follows a capital A, padded by a fifth of it, for example
                    // height 50 gives padding 10, a box from y-60 to y+10 and a corner radius of
                    // 50/3 = 16 by integer division.
                    int textHeight =  measureText("A").height();
                    boolean reverse = VideoProjectManager.getInstance().getProject().isRtlLanguage;
                    float padding = textHeight * 0.2f;
                     if(reverse)
                        c.drawRoundRect(x-padding, y+padding, x+measureWord().width()+padding,
                                y-textHeight-padding , textHeight/3, textHeight/3, backgroundPaintStyle);
                    else
                        c.drawRoundRect(x-padding, y+padding, x+measureWord().width()+padding, y-textHeight-padding , textHeight/3, textHeight/3, backgroundPaintStyle);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Middle phase: the LineSlide cases drift the word sideways by up to 0.7% of the helper's
     * width, and every other mode keeps the reset position at full opacity.
     */
    private void drawMidWordTimeStamp(long ts, Canvas c)
    {
        float alphaPerentOfTime;
        switch (midK) {
            case LineSlideRight:
            {
                endMidX = BasicTextLocationHelper.getInstance().width*0.007f;
                // Progress spans from the word's start to the exit phase, for example startTS 0,
                // endTS 2,000,000, fadeIn 200,000, fadeOut 250,000 and ts 1,000,000 give
                // 1,200,000/1,950,000 ≈ 0.615, so at width 1080 the word sits 0.615 × 7.56 ≈ 4.65
                // right of x.
                alphaPerentOfTime = (float)(ts - startTS+fadeInTime) / (float) (endTS - fadeOutTime-startTS+ fadeInTime);
                currentX = x + ((alphaPerentOfTime) * endMidX);
                break;
            }
            case LineSlideLeft: {

                endMidX = BasicTextLocationHelper.getInstance().width*0.007f;
                alphaPerentOfTime = (float)(ts - startTS+fadeInTime) / (float) (endTS - fadeOutTime-startTS+ fadeInTime);

                currentX = x - ((alphaPerentOfTime) * endMidX);
                break;
            }

            default:
                currentAlpha = 1;
                break;

        }
    }

    /**
     * Entrance phase, run while ts < startTS + fadeInTime; with p = (ts - startTS)/fadeInTime
     * going from 0 to 1, most cases reach alpha 1 at p = 0.5 and are capped there afterwards.
     */
    private void drawInWordAtTimeStamp(long ts, Canvas c) {
        float alphaPerentOfTime;
        switch (inK) {
            case FadeIn:

                alphaPerentOfTime = (float) (ts - startTS) / (float) (fadeInTime);
                currentAlpha = (float) (ts - startTS) / (fadeInTime / 2.0f);
                return;
            case SlideLeft:
                alphaPerentOfTime = 1f - (float) (ts - startTS) / (float) (fadeInTime);
                currentAlpha = (float) (ts - startTS) / (fadeInTime / 2.0f);
                // Starts at the helper's right edge and moves left to x as 1-p falls to 0, for
                // example width 1080, x 100 and p 0.25 give 100 + 980 × 0.75 = 835.
                currentX = x + ((slideFromX=BasicTextLocationHelper.getInstance().width) - x) * (alphaPerentOfTime);
                return;
            case SlideRight:
                alphaPerentOfTime = 1 - (float) (ts - startTS) / (float) (fadeInTime);
                currentAlpha = (float) (ts - startTS) / (fadeInTime / 2.0f);
                // Starts one word-width left of 0 and moves right to x.
                currentX = x + ((slideFromX=-measureWord().width()) - x) * (alphaPerentOfTime);
                return;
            case SlideDown:
                alphaPerentOfTime = 1 - (float) (ts - startTS) / (float) (fadeInTime);
                currentAlpha = (float) (ts - startTS) / (fadeInTime / 2.0f);
                // Drops in from two word-heights above y; SlideUp below rises from the same
                // distance under y.
                currentY = y - ((slideFromY=measureWord().height()*2) * (alphaPerentOfTime));
                return;
            case SlideUp:
                alphaPerentOfTime = 1 - (float) (ts - startTS) / (float) (fadeInTime);
                currentAlpha = (float) (ts - startTS) / (fadeInTime / 2.0f);
                currentY = y + ((slideFromY=measureWord().height()*2) * (alphaPerentOfTime));
                return;
            case ScaleTo:
                currentAlpha = (float) (ts - startTS) / (fadeInTime / 2.0f);
                slideFromX = measureWord().width()/2f;
                slideFromY = measureWord().height()/2f;
                // Text size grows from 0 to full while the position moves from a point half the
                // word's size right and down of x, y back to x, y, for example p 0.5 gives half
                // size at x + width/4.
                scaleTS = (float) (ts - startTS) / (float) (fadeInTime);
                currentTextSize = currentTextSize*scaleTS;
                currentX = x + slideFromX* (1f - scaleTS);
                currentY = y - slideFromY* (1f - scaleTS);
                return;
            case TypeIn:
                // Reveals the first p × length characters, for example "hello" at p 0.5 gives
                // (int) 2.5 = 2 characters, "he".
                int multip = (int) (((ts - startTS) / (float) (fadeInTime) * displayText.length()));
                int chars = Math.min(multip, displayText.length());
                displayText = displayText.substring(0, chars);
                boolean reverse = VideoProjectManager.getInstance().getProject().isRtlLanguage;

                // In RTL, shifts the prefix right by the difference between measureWord()'s width
                // and the typed prefix's width.
                if(reverse)
                {
                    float dfix = measureWord().width()-textPaint.measureText(displayText);
                    if(dfix != 0)
                        currentX  += dfix;
                }

                return;

            default:
                currentAlpha = (ts - startTS) / fadeInTime;
                return;
        }

    }

    /**
     * Exit phase for the last fadeOutTime of the word; q = (endTS - ts)/fadeOutTime falls from 1
     * to 0, and the slide cases move away from the endMid anchor by up to twice the word's size as
     * 1 - q grows.
     */
    private void drawOutWordAtTimeStamp(long ts, Canvas canvas) {
        float alphaPerentOfTime = (float) (endTS - ts) / (float) (fadeOutTime);
        switch (outK) {
            case FadeOut:
                alphaPerentOfTime = (float) (endTS - ts) / (float) (fadeOutTime);
                currentAlpha = alphaPerentOfTime;
                return;
            case SlideLeft:
                alphaPerentOfTime = 1 - (float) (endTS - ts) / (float) (fadeOutTime);
                // Alpha stays above 1, and so is capped to full, until the last half of the exit,
                // for example 100,000 before the end with fadeOutTime 250,000 gives
                // 100,000/125,000 = 0.8.
                currentAlpha = (float) (endTS - ts) / (float) (fadeOutTime / 2);
                currentX = endMidX + ((slideFromX=measureWord().width()*2) * -1 * (alphaPerentOfTime));
                return;
            case SlideRight:
                alphaPerentOfTime = 1 - (float) (endTS - ts) / (float) (fadeOutTime);
                currentAlpha = (float) (endTS - ts) / (float) (fadeOutTime / 2);
                currentX = endMidX + ((slideFromX=measureWord().width()*2) * (alphaPerentOfTime));
                return;
            case SlideDown:
                alphaPerentOfTime = 1 - (float) (endTS - ts) / (float) (fadeOutTime);
                currentAlpha = (float) (endTS - ts) / (float) (fadeOutTime / 2);
                currentY = endMidY + ((slideFromY=measureWord().height()*2) * (alphaPerentOfTime));
                return;
            case SlideUp:
                alphaPerentOfTime = 1 - (float) (endTS - ts) / (float) (fadeOutTime);
                currentAlpha = (float) (endTS - ts) / (float) (fadeOutTime / 2);
                currentY = endMidY + ((slideFromY=measureWord().height()*2) * -1 * (alphaPerentOfTime));
                return;
            case ScaleDown: {
                currentAlpha = (float) (endTS - ts) / (float) (fadeOutTime / 2);
                float halfWidth = measureWord().width()/2f;
                float halfHeight = measureWord().height()/2f;
                slideFromX = endMidX + (endMidX - halfWidth)*0.2f;
                slideFromY = halfHeight + (endMidY - halfHeight)*0.2f;

                // Size shrinks with q while the position shifts by half the word's size times (1 -
                // q), for example q 0.5 draws half size at endMidX + width/4.
                scaleTS = (float) (alphaPerentOfTime);
                currentTextSize = currentTextSize*scaleTS;

                currentX = endMidX + halfWidth* (1f - alphaPerentOfTime);
                currentY = endMidY - halfHeight* (1f - alphaPerentOfTime);
                return;
            }
            case ScaleUp:
                currentAlpha = (float) (endTS - ts) / (float) (fadeOutTime / 2);
                slideFromX = measureWord().width();
                slideFromY = measureWord().height();
                slideFromX = endMidX - slideFromX*1.25f;
                slideFromY = endMidY - slideFromY*1.25f;
                // Scale grows from 1 to 3.5 as q reaches 0 while the word moves toward a point
                // 1.25 word sizes up and left, for example q 0.6 gives 1 + 2.5 × 0.4 = 2.0.
                scaleTS = 1f+2.5f*(1f- (float) (alphaPerentOfTime));
                currentTextSize = currentTextSize*scaleTS;
                currentX = endMidX + (slideFromX-endMidX)*(1f- (float) (alphaPerentOfTime));
                currentY = endMidY + (slideFromY-endMidY)*(1f- (float) (alphaPerentOfTime));

                return;
            case TypeOut:
                // Drops the first (1 - q) × length characters, for example "hello" at q 0.4 drops
                // 3 and shows "lo".
                int chars = Math.min((int) (((1 - alphaPerentOfTime) ) * text.length()), text.length());
                displayText = text.substring(chars, text.length());
                boolean hebrouw = VideoProjectManager.getInstance().getProject().isRtlLanguage;

                // In left-to-right projects, shifts the remaining characters right by the width of
                // the part that was dropped, as measureWord() and the paint report it.
                if(!hebrouw) {
                    float dfix = measureWord().width()-textPaint.measureText(displayText);
                    if(dfix != 0)
                        currentX  += dfix;
                }
                return;

            default:
                currentAlpha = 1f;
                return;
        }

    }

    /**
     * Draws nothing unless startTS < ts < endTS.
     */
    @Override
    public void drawframeAtTS(Canvas c, long ts) {
        if (ts > startTS && ts< endTS) {
            currentAlpha = 1;
            fadeInTime = (int) (fadeInPercent * (endTS - startTS));
            // Exit length is a fixed 250000 time units, whatever the word's duration.
            fadeOutTime = (int) (250000);
            currentX = x;
            currentY = y;
            endMidX = x;
            endMidY = y;
            scaleTS = 1;
            currentTextSize = stylePack.textSize;
            displayText = text;

            // Emphasized words take the emphasized colour and other words the style's fill colour;
            // the active colour may replace either later in this frame.
            textPaint.setColor(textWordItem.empazised ? Color.parseColor(stylePack.emphasizedColor) : stylePack.getFillColorInt());

            textPaint.setTextSize(stylePack.textSize);
            // When the word is shorter than fadeInTime + fadeOutTime and ts falls in both windows,
            // the entrance phase wins.
            if (ts < (startTS + fadeInTime))
                drawInWordAtTimeStamp(ts, c);
            else if (ts > (endTS  - fadeOutTime))
                drawOutWordAtTimeStamp(ts, c);
            else
                drawMidWordTimeStamp(ts,c);

            // The fade formulas divide by half the fade length, so they reach 2; the cap keeps
            // alpha within 0..1 before it is converted to 0..255.
            currentAlpha = currentAlpha > 1 ? 1 : currentAlpha;

            // The highlight box goes down before basicDrawWord so the text is painted over it.
            drawActiveWordAtTimeStamp(ts, c);

            basicDrawWord(c);

        }
    }
}
