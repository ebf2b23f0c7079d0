/*
 * Draws the caption overlay of a video project from a single shared instance, either onto a
 * Surface through renderAt or onto any Canvas through drawFrame. Each frame is cleared and
 * optionally filled with an override or background color. It then gets every timed display object,
 * the logo or animated watermark, and at most one sentence from the DisplayModel. Sentences are
 * found by a forward scan from currentIndex, lastTime restarts that scan after a backward seek,
 * and changes to the current or active index are reported back to DisplayModel. prepareLogo builds
 * the logo bitmap and watermark sentence from the surface size kept in BasicTextLocationHelper, so
 * onSurfaceSizeChanged must have run first.
 */
package com.calbetia.autocapCommon.visual;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Surface;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.TextStyleFactory;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.CustomTextLocation;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.TypeWriterDisplaySentence;

import java.util.ArrayList;
import java.util.List;

public class TextLayerPlayer {
    /**
     * Either this flag or a non-null logoUri makes drawFrame draw the logo; stopLogo clears only
     * this flag.
     */
    public boolean showLogo = false;
    public LogoLoacation logoLocation = LogoLoacation.ButtomRight;
    public LogoMode logoMode = LogoMode.Dynamic;
    public boolean enabledFlag = false;
    public boolean running;
    public boolean prepared;
    public boolean pausedFlag;
    public Uri logoUri;
    public int logoPadding;
    Paint logoPaint;
    /**
     * Index of the sentence drawn in the last frame, or -1 when the last scan found no sentence
     * covering the time.
     */
    int activeIndex = -1;
    /**
     * Time of the last frame drawn; a later frame with a smaller time counts as a backward seek.
     */
    private long lastTime = 0;
    /**
     * First index the sentence scan checks; it only moves forward, except on reset or after a
     * backward seek.
     */
    int currentIndex = 0;
    Surface surface;
    public boolean debugMode = false;
    public String debugText = "";
    int logoOffset = 0;
    /**
     * Empty means no override; otherwise a color string for Color.parseColor that fills the whole
     * frame under everything else.
     */
    public String overrideColor = "";
    public PlaybackListener listener;
    int logoX;
    int logoY;
    private Bitmap logoBitmap;
    /**
     * Typewriter "Created with" sentence shown beside the logo in Dynamic mode; its box and times
     * are rewritten on every animated frame.
     */
    DisplaySentence watermarkSentence;

    private static TextLayerPlayer instance;

    /**
     * Created on first call; every caller then shares the same indices, logo and surface.
     */
    public static TextLayerPlayer getInstance() {
        if (instance == null) {
            instance = new TextLayerPlayer();
        }
        return (instance);
    }


    public void clearOverrideColor() {
        overrideColor = "";
    }

    /**
     * Runs a 16-step watermark cycle: t is time divided by 1,000,000 and floored, rem is its place
     * in the cycle and ind the cycle number, so start and end times come out in the same units as
     * time. Steps 1-3, 5-7, 9-11 and 13-15 each show the sentence in one of four boxes, and steps
     * 0, 4, 8 and 12 draw nothing. For time 21,500,000: t=21, rem=5, ind=1, so the second box is
     * used with startTime 20,000,000 and endTime 24,000,000.
     */
    public void drawAnimatedFrame(Canvas canvas, long time) {
        // Built lazily; if prepareLogo fails, logoBitmap stays null and nothing is drawn.
        if (watermarkSentence == null) {
            prepareLogo();
        }
        if (logoBitmap == null) {
            return;
        }
        int t = (int) Math.floor(time / 1E06);
        int rem = t % 16;
        int ind = (int) Math.floor((double) t / 16);
        int w = BasicTextLocationHelper.getInstance().width;
        int h = BasicTextLocationHelper.getInstance().height;
        // In each box the logo bitmap appears from the second step on (rem above 1 here), after
        // the typewriter text has had one step to start.
        if (rem > 0 && rem < 4) {
            watermarkSentence.startTime = ind * 16000000;
            watermarkSentence.endTime = watermarkSentence.startTime + (4 * 1000000);
            watermarkSentence.customTextLocation.leftRelation = 0.25;
            watermarkSentence.customTextLocation.rightRelation = 0.25 + 0.15;
            // Fraction of the height above a vertically centered square of side w; with w=1080 and
            // h=1920 this is 840/2/1920 = 0.21875, so the box top is at 0.22875. The box is laid
            // out in unrotated coordinates before the canvas turns.
            double midle = (h - w) / 2.0 / h;
            watermarkSentence.customTextLocation.topRelation = midle + 0.01;
            watermarkSentence.customTextLocation.buttomRelation = watermarkSentence.customTextLocation.topRelation + 0.1;
            watermarkSentence.validate();
            // save and restore keep this rotation from reaching the sentences that drawFrame draws
            // afterwards.
            canvas.save();
            canvas.rotate(-90, BasicTextLocationHelper.getInstance().width / 2,
                    BasicTextLocationHelper.getInstance().height / 2);
            watermarkSentence.drawSentenceFrameAtTS(canvas, time);
            // The logo goes at the text box's right edge and top, converted to pixels.
            if (rem > 1)
                canvas.drawBitmap(logoBitmap,
                        (float) (watermarkSentence.customTextLocation.rightRelation * BasicTextLocationHelper.getInstance().width),
                        (float) watermarkSentence.customTextLocation.topRelation * BasicTextLocationHelper.getInstance().height, logoPaint);
            canvas.restore();
        } else if (rem > 4 && rem < 8) {
            watermarkSentence.startTime = ind * 16000000 + 4 * 1000000;
            watermarkSentence.endTime = ind * 16000000 + 8 * 1000000;
            // Second box is unrotated near the top edge, from 0.25 to 0.55 of the width.
            watermarkSentence.customTextLocation.leftRelation = 0.25;
            watermarkSentence.customTextLocation.rightRelation = 0.55;
            watermarkSentence.customTextLocation.topRelation = 0.01;
            watermarkSentence.customTextLocation.buttomRelation = 0.11;
            watermarkSentence.validate();
            watermarkSentence.drawSentenceFrameAtTS(canvas, time);
            if (rem > 5)
                canvas.drawBitmap(logoBitmap,
                        (float) (watermarkSentence.customTextLocation.rightRelation * BasicTextLocationHelper.getInstance().width),
                        (float) watermarkSentence.customTextLocation.topRelation * BasicTextLocationHelper.getInstance().height, logoPaint);
        } else if (rem > 8 && rem < 12) {
            // Third box repeats the first box's geometry but rotates the canvas by +90 degrees,
            // the opposite way.
            watermarkSentence.startTime = ind * 16000000 + 8 * 1000000;
            watermarkSentence.endTime = ind * 16000000 + 12 * 1000000;

            watermarkSentence.customTextLocation.leftRelation = 0.25;
            watermarkSentence.customTextLocation.rightRelation = 0.25 + 0.15;
            double midle = (h - w) / 2.0 / h;
            watermarkSentence.customTextLocation.topRelation = midle + 0.01;
            watermarkSentence.customTextLocation.buttomRelation = watermarkSentence.customTextLocation.topRelation + 0.1;
            watermarkSentence.validate();
            canvas.save();
            canvas.rotate(90, BasicTextLocationHelper.getInstance().width / 2,
                    BasicTextLocationHelper.getInstance().height / 2);

            watermarkSentence.drawSentenceFrameAtTS(canvas, time);
            if (rem > 9)
                canvas.drawBitmap(logoBitmap,
                        (float) (watermarkSentence.customTextLocation.rightRelation * BasicTextLocationHelper.getInstance().width),
                        (float) watermarkSentence.customTextLocation.topRelation * BasicTextLocationHelper.getInstance().height, logoPaint);
            canvas.restore();
        } else if (rem > 12 && rem < 16) {
            watermarkSentence.startTime = ind * 16000000 + 12 * 1000000;
            watermarkSentence.endTime = ind * 16000000 + 16 * 1000000;
            // Fourth box is unrotated near the bottom edge, from 0.89 to 0.99 of the height.
            watermarkSentence.customTextLocation.leftRelation = 0.25;
            watermarkSentence.customTextLocation.rightRelation = 0.55;
            watermarkSentence.customTextLocation.topRelation = 0.89;
            watermarkSentence.customTextLocation.buttomRelation = 0.99;
            watermarkSentence.validate();
            watermarkSentence.drawSentenceFrameAtTS(canvas, time);
            if (rem > 13)
                canvas.drawBitmap(logoBitmap,
                        (float) (watermarkSentence.customTextLocation.rightRelation * BasicTextLocationHelper.getInstance().width),
                        (float) watermarkSentence.customTextLocation.topRelation * BasicTextLocationHelper.getInstance().height, logoPaint);
        }
    }

    /**
     * Static mode places the prepared bitmap at a fixed spot; any other mode hands over to the
     * animated watermark. A new Paint is made on every call, replacing the one set in prepareLogo.
     */
    public void drawLogo(Canvas canvas, long time) {
        int w = BasicTextLocationHelper.getInstance().width;
        int h = BasicTextLocationHelper.getInstance().height;
        logoPaint = new Paint();
        logoPaint.setAlpha(200);
        if (logoMode == LogoMode.Static) {
            // Static mode never prepares the bitmap itself, so prepareLogo must have succeeded
            // earlier.
            if (logoBitmap == null) {
                return;
            }
            logoOffset = TextLayerPlayer.getInstance().logoPadding;
            // The location is decided here on every call, overwriting whatever was set on
            // logoLocation: vertical projects with the logo path "newLogo" get centerLeft at alpha
            // 150, all others get ButtomRight at alpha 200.
            if (VideoProjectManager.getInstance().getProject().isVertical() && UserStatsNew.getInstance().logoPath.equals("newLogo")) {
                logoLocation = LogoLoacation.centerLeft;
                logoPaint.setAlpha(150);
            } else {
                logoLocation = LogoLoacation.ButtomRight;
                logoPaint.setAlpha(200);
            }
            switch (logoLocation) {
                case TopLeft:
                    logoX = (int) (w * 0.01);
                    logoY = (int) (h * 0.01);
                    break;
                case TopRight:
                    logoX = (int) (w * 0.99) - logoBitmap.getWidth();
                    logoY = (int) (h * 0.01);
                    break;
                case ButtomRight:
                    // Example for a 1080x1920 frame: x = (int)1058.4 - bitmap width = 1058 - bw,
                    // and y = (int)1900.8 - bitmap height = 1900 - bh.
                    logoX = (int) (w * 0.98) - logoBitmap.getWidth();
                    logoY = (int) (h * 0.99) - logoBitmap.getHeight();
                    break;
                case ButtomLeft:
                    logoX = (int) (w * 0.01);
                    logoY = (int) (h * 0.99) - logoBitmap.getHeight();
                    break;
                case centerLeft:
                    logoPaint.setAlpha(150);
                    logoX = (int) (w * 0.01);
                    // Vertically centered by subtracting half the bitmap height from the middle
                    // row.
                    logoY = (int) (h * 0.5) - logoBitmap.getHeight() / 2;
                    break;
                case centerRight:
                    logoPaint.setAlpha(150);
                    logoX = (int) (w * 0.98) - logoBitmap.getWidth();
                    logoY = (int) (h * 0.5) - logoBitmap.getHeight() / 2;
                    break;
            }
            canvas.drawBitmap(logoBitmap, logoX, logoY, logoPaint);
        } else {
            drawAnimatedFrame(canvas, time);
        }
    }

    public void drawDebugOverlay(Canvas canvas, long time) {
        drawDebugGrid(canvas, time);
    }

    /**
     * Draws one frame straight onto the surface given to setSurface. Any exception, including a
     * null surface or a failed lock, is swallowed: the frame is skipped and lastTime keeps its old
     * value.
     */
    public void renderAt(long time) {
        try {
            // Ask Surface to give us a Canvas which we can use to draw!
            final Canvas canvas = surface.lockCanvas(null);
            // Obtain the width & height of the canvas
            final int w = canvas.getWidth();
            final int h = canvas.getHeight();
            //Do the drawing
            drawFrame(canvas, time);
            // Posting hands the drawn buffer to the surface's consumer; the canvas must not be
            // used after this.
            surface.unlockCanvasAndPost(canvas);
            lastTime = time;
        } catch (Exception e) {
        }
    }

    /**
     * Layers a frame in this order: clear, override color, background, display objects, logo, one
     * sentence, debug overlay, so later layers cover earlier ones. Everything runs in one try
     * block, so an invalid color string makes Color.parseColor throw; the rest of the frame is
     * then skipped and the error is logged with currentIndex.
     */
    public void drawFrame(Canvas canvas, long time) {
        try {
            // Kept to detect whether this frame moved the current or active sentence.
            int savedCurrent = currentIndex;
            int savedActive = activeIndex;
            // Now, we dont care what the previous canvas might have looked like.

            // Wipe it clean!
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint paint = new Paint();
            if (!overrideColor.equals("")) {
                canvas.drawColor(Color.parseColor(overrideColor));
            }
            // Projects not based on a video get a solid background fill when the color starts with
            // '#'.
            if (VideoProjectManager.getInstance().getProject().isVideoOrigin() == false
                    && VideoProjectManager.getInstance().getProject().backgroundColor.startsWith("#")) {
                canvas.drawColor(Color.parseColor(VideoProjectManager.getInstance().getProject().backgroundColor));
            } else if (VideoProjectManager.getInstance().getProject().exportMode != null && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular
                    && VideoProjectManager.getInstance().getProject().backgroundColor.startsWith("#")) {
                paint.setColor(Color.parseColor(VideoProjectManager.getInstance().getProject().backgroundColor));
                double ow = VideoProjectManager.getInstance().getProject().originalWidth;
                double oh = VideoProjectManager.getInstance().getProject().originalHeight;
                if (VideoProjectManager.getInstance().getProject().isVertical() && VideoProjectManager.getInstance().getProject().originalHeight < VideoProjectManager.getInstance().getProject().originalWidth) {
                    ow = VideoProjectManager.getInstance().getProject().originalHeight;
                    oh = VideoProjectManager.getInstance().getProject().originalWidth;
                }
                double videoRatio = oh / ow;
                double canvasRatio = canvas.getHeight() / (double) canvas.getWidth();

                double scaledWidth = canvas.getWidth();
                double scaledHeight = canvas.getHeight();
                if (videoRatio > canvasRatio) {
                    //Submersive
                    scaledWidth = canvas.getHeight() / videoRatio;
                } else {
                    //Letterbox
                    scaledHeight = canvas.getWidth() * videoRatio;
                }

                int sw = (int) scaledWidth;
                int sh = (int) scaledHeight;
                Rect dst = new Rect((canvas.getWidth() - sw) / 2,
                        (canvas.getHeight() - sh) / 2,
                        (canvas.getWidth() - sw) / 2 + sw,
                        (canvas.getHeight() - sh) / 2 + sh);
            }


            // Unlike sentences, every object is checked on every frame, and each one whose range
            // covers the time (ends inclusive) is drawn.
            for (int i = 0; i < DisplayModel.getInstance().objects.size(); i++) {

                if (((DisplayObject) DisplayModel.getInstance().objects.get(i)).startTime <= time && ((DisplayObject) DisplayModel.getInstance().objects.get(i)).endTime >= time) {
                    ((DisplayObject) DisplayModel.getInstance().objects.get(i)).drawSentenceFrameAtTS(canvas, time);
                }
            }
            if (showLogo || logoUri != null) {
                drawLogo(canvas, time);
            }
            // The sentence scan only moves forward, so a time earlier than the last frame restarts
            // it from the first sentence.
            if (lastTime > time) {
                currentIndex = 0;
            }
            // Scans in list order, which assumes sentences are sorted by time. At most one
            // sentence is drawn. The first sentence that covers the time stops the scan; so does
            // the first one that has not ended yet, which then means no sentence is active.
            // Sentences that ended before the time are passed over. Example with sentences 0-2 and
            // 3-5 at time 2.5: sentence 0 has ended and sentence 1 starts later, so the scan
            // stops, activeIndex becomes -1 and currentIndex stays 0.
            for (int i = currentIndex; i < DisplayModel.getInstance().sentences.size(); i++) {
                try {
                    if (((DisplaySentence) DisplayModel.getInstance().sentences.get(i)).startTime <= time && ((DisplaySentence) DisplayModel.getInstance().sentences.get(i)).endTime >= time) {
                        ((DisplaySentence) DisplayModel.getInstance().sentences.get(i)).drawSentenceFrameAtTS(canvas, time);
                        currentIndex = i;
                        activeIndex = i;
                        // Setting i to the size ends the loop; it also makes the check below fail,
                        // so activeIndex keeps the found index.
                        i = DisplayModel.getInstance().sentences.size();
                    }
                    // Reached with a sentence that does not cover the time but ends later, so it
                    // has not started yet.
                    if (i < DisplayModel.getInstance().sentences.size() && ((DisplaySentence) DisplayModel.getInstance().sentences.get(i)).endTime > time) {
                        activeIndex = -1;
                        i = DisplayModel.getInstance().sentences.size();
                    }
                } catch (Exception e) {
                    // A failing entry that is null is taken out of the list; if even that fails,
                    // the index and message are logged and the scan goes on.
                    try {
                        if (DisplayModel.getInstance().sentences.get(i) == null) {
                            DisplayModel.getInstance().sentences.remove(i);
                            i++;
                        }
                    } catch (Exception ei) {
                        AnalyticsModel.getInstance().logMessage("cannot remove i:" + i + ei.getMessage());
                    }
                }

            }
            if (savedCurrent != currentIndex) {
                // The new index is passed first and the old one second.
                DisplayModel.getInstance().adjustWordRangeAt(currentIndex, savedCurrent);
            }
            if (savedActive != activeIndex) {
                DisplayModel.getInstance().updateTouchPosition(activeIndex, savedActive);
            }
            lastTime = time;
            // The debug grid is drawn last so it sits on top of every layer.
            if (debugMode) {
                drawDebugOverlay(canvas, time);
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(" " + currentIndex, e);
        }
    }

    /**
     * Draws 50 outlined squares anchored at the origin, with sides 0 to 4900 in steps of 100, each
     * labelled "NXN" by its corner and again at x=70, giving a pixel ruler. debugText is then
     * drawn in red, starting at the canvas center.
     */
    public void drawDebugGrid(Canvas canvas, long time) {
        Paint paint = new Paint();
        paint.setTextSize(30);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        for (int i = 0; i < 5000; i += 100) {
            canvas.drawRect(0, 0, i, i, paint);
            canvas.drawText("" + i + "X" + i, i - 20, i - 50, paint);
            canvas.drawText("" + i + "X" + i, 70, i - 50, paint);
        }
        paint.setColor(Color.RED);
        if (debugText != "") {
            canvas.drawText(debugText, canvas.getWidth() / 2, canvas.getHeight() / 2, paint);
        }
    }

    /**
     * Spots for the static logo; for edges it must stay inside, drawLogo takes a fraction of the
     * frame size minus the bitmap size.
     */
    public enum LogoLoacation {
        TopLeft,
        TopRight,
        ButtomLeft,
        ButtomRight,
        centerLeft,
        centerRight;
    }

    /**
     * Static draws the bitmap at a fixed spot through drawLogo; Dynamic runs the rotating
     * watermark cycle in drawAnimatedFrame.
     */
    public enum LogoMode {
        Static, Dynamic;
    }

    /**
     * Turns the project's flat sentence list into display sentences of the default style pack's
     * class, or of defaultSentenceType when no pack is set. Items with no words are skipped, a
     * null list gives an empty result, and the result is only returned, not stored in
     * DisplayModel.
     */
    public List buildSentenceList(VideoProject videoProject) {
        List sentences = new ArrayList();
        String displaySentence;
        if (DisplayModel.getInstance().defaultStylePack != null)
            displaySentence = DisplayModel.getInstance().defaultStylePack.implemantingDisplaySentenceClass;
        else
            displaySentence = DisplayModel.getInstance().defaultSentenceType;
        List<TextSentenceItem> sentenceItems = videoProject.flatSentenceList;
        if (sentenceItems != null) {
            for (TextSentenceItem s : sentenceItems) {
                if (s.getWordItemSize() > 0) {
                    if (DisplayModel.getInstance().defaultStylePack != null) {
                        sentences.add(TextStyleFactory.createFromItemWithStylePack(displaySentence, new TextSentenceItem(s), 100, 250, 500, 500, DisplayModel.getInstance().defaultStylePack));
                    } else {
                        sentences.add(TextStyleFactory.createFromItem(displaySentence, new TextSentenceItem(s), 100, 250, 500, 500));
                    }
                }
            }
            // Once all sentences are created, each one gets fixFonts set before validate runs.
            for (Object s : sentences) {
                ((DisplaySentence) s).fixFonts = true;
                ((DisplaySentence) s).validate();
            }
        }
        return sentences;
    }

    /**
     * Clears showLogo and detaches the watermark sentence from the location helper's listeners;
     * errors are ignored, and the logo is still drawn while logoUri is set.
     */
    public void stopLogo() {
        try {
            showLogo = false;
            if (watermarkSentence != null) {
                BasicTextLocationHelper.getInstance().removeListener(watermarkSentence);
            }
        } catch (Exception e) {

        }
    }

    public void setListener(PlaybackListener l) {
        listener = l;
    }

    public interface PlaybackListener {

    }

    /**
     * Makes the next sentence scan start from index 0 without touching activeIndex or lastTime.
     */
    public void reset() {
        currentIndex = 0;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Builds the watermark sentence and the scaled logo bitmap for the current mode and surface
     * size. Any failure is logged and leaves the earlier bitmap in place, or none.
     */
    public void prepareLogo() {
        try {
            logoMode = VideoProjectManager.getInstance().getLogoMode();
            // Dynamic mode always gets a fresh sentence spanning 0 to the project duration; other
            // modes keep an existing one.
            if (logoMode == LogoMode.Dynamic || watermarkSentence == null) {
                watermarkSentence = new TypeWriterDisplaySentence("Created with", 100, 250, 500, 500, 0L, VideoProjectManager.getInstance().getProject().getDuration());
                watermarkSentence.customTextLocation = new CustomTextLocation();
                // CustomUniq placement reads the customTextLocation that drawAnimatedFrame
                // rewrites on each frame.
                watermarkSentence.textLocationType = DisplaySentence.TextLocationType.CustomUniq;
                // Emphasizes the second word, so the text must split into at least two word items;
                // otherwise this throws and the bitmap is not built.
                watermarkSentence.wordItems.get(1).empazised = true;
            } else if (logoMode == LogoMode.Dynamic) {
                BasicTextLocationHelper.getInstance().checkAddListener(watermarkSentence);
            }
            // A logoUri, when set, takes precedence over the project's own logo.
            Bitmap logo = (logoUri != null) ? VideoProjectManager.getInstance().loadBitmapFromUri(logoUri) : VideoProjectManager.getInstance().getLogoBitmap();
            int w = BasicTextLocationHelper.getInstance().width;
            int h = BasicTextLocationHelper.getInstance().height;
            int min = (w > h) ? h : w;
            int max = (w < h) ? h : w;
            double minToMax = min / (double) max;
            // Scale is 0.1 of the shorter side in Dynamic mode and 0.25 otherwise, but 0.18 for
            // any square surface whatever the mode.
            double scale = 0.1;
            if(logoMode != LogoMode.Dynamic) scale = 0.25;
            if (minToMax == 1) scale = 0.18;
            // Both branches give a width of min*scale and a height of 0.47 of that, since
            // max*minToMax equals min. For 1080x1920 in Dynamic mode this is 108 wide and
            // (int)50.76 = 50 high; a zero size makes createScaledBitmap throw, which is caught
            // below.
            if (w > h) {
                logoBitmap = Bitmap.createScaledBitmap(logo, (int) (max * scale * minToMax), (int) (min * scale * 0.47), true);
            } else {
                logoBitmap = Bitmap.createScaledBitmap(logo, (int) (min * scale), (int) (max * scale * minToMax * 0.47), true);
            }
            // drawLogo replaces this paint on every frame, so this alpha lasts only until then.
            logoPaint = new Paint();
            logoPaint.setAlpha(220);
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("prepareLogo", e);
        }
    }

    /**
     * Stores the new size in BasicTextLocationHelper, which logo placement and scaling read; the
     * logo bitmap is not rebuilt here.
     */
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
        BasicTextLocationHelper.getInstance().setSufaceSize(width, height);
    }
}
