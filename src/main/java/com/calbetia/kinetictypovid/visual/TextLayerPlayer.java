/*
 * Renders one frame of timed text onto a surface or canvas for a timestamp in microseconds.
 * renderFrame locks the surface and calls drawFrame, which clears the canvas and draws in order:
 * background bars in non-regular export modes, the active display objects, the logo, the current
 * sentence and the debug grid. Sentence lookup keeps state between frames in currentSentenceIndex
 * and lastRenderTime, so frames are expected in playback order, and reloadSentences must run after
 * the sentence list changes. initLogo builds the logo lazily. drawLogo then places it in a fixed
 * corner or passes it to drawLogoCycle, which moves a typewriter caption and the logo around the
 * frame using the frame size held by BasicTextLocationHelper.
 */
package com.calbetia.kinetictypovid.visual;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Surface;

import com.calbetia.kinetictypovid.model.TextSentenceItem;
import com.calbetia.kinetictypovid.model.VideoProject;
import com.calbetia.kinetictypovid.model.SentenceFactory;
import com.calbetia.kinetictypovid.model.ProjectManager;
import com.calbetia.kinetictypovid.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.kinetictypovid.visual.DisplaySentences.CustomTextLocation;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplaySentence;
import com.calbetia.kinetictypovid.visual.DisplaySentences.TypeWriterDisplaySentence;

import java.util.ArrayList;
import java.util.List;

public class TextLayerPlayer
{
    public interface RenderListener
    {

    }

    /**
     * Shared instance returned by getInstance; the public constructor can still create others.
     */
    private static TextLayerPlayer instance;
    /**
     * Timestamp of the previous drawn frame; a new timestamp below it means playback jumped back,
     * which resets the sentence scan.
     */
    private long lastRenderTime = 0;
    /**
     * Index where the next sentence scan starts; drawFrame moves it to the sentence found active,
     * so forward playback skips earlier entries.
     */
    int currentSentenceIndex =0;
    public  boolean debugMode= false;
    /**
     * Text drawn in the centre of the debug grid.
     */
    public String overlayText = "";
    /**
     * Together with logoUri, makes drawFrame draw the logo; cleared by stopLogo.
     */
    public boolean showLogo;
    Surface drawingSurface;
    /**
     * Logo position in static mode, recomputed on every drawLogo call.
     */
    int logoX;
    int logoY;
    public enum LogoLoacation{
        TopLeft,
        TopRight,
        ButtomLeft,
        ButtomRight

    }
    public enum LogoMode{
        Static,
        Dynamic
    }

    /**
     * Logo scaled by initLogo; stays null if loading failed, and drawLogo then draws nothing.
     */
    private Bitmap logoBitmap;
    Paint logoPaint;
    /**
     * Typewriter caption drawn next to the logo in the moving mode; created lazily by initLogo.
     */
    DisplaySentence watermarkSentence;


    public LogoLoacation logoLocation = LogoLoacation.ButtomRight;
    public LogoMode logoMode = LogoMode.Dynamic;
    public boolean unusedFlag = false;
    /**
     * When set, initLogo loads the logo from here instead of the default bitmap, and drawFrame
     * draws the logo even if showLogo is false.
     */
    public Uri logoUri;

    /**
     * Sentences scanned on each frame; replaced by reloadSentences.
     */
    public List<DisplaySentence> sentences = new ArrayList<>();


    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static TextLayerPlayer getInstance() {
        if (instance == null)
            instance = new TextLayerPlayer();
        return instance;
    }

    public TextLayerPlayer()
    {
        if (debugMode)
        {
            DisplaySentence.DEBUGMODE = true;
        }

    }

    // Moves the watermark along the frame edges in a 16 second cycle, one edge every 4 seconds.
    public void drawLogoCycle(Canvas canvas, long timeStamp) {
        if (watermarkSentence == null)
            initLogo();
        // Timestamps are in microseconds: 37,500,000 gives second 37, which is second 5 of the
        // third 16-second cycle (repeats 2).
        int secondsTS = (int) Math.floor(timeStamp / 1000000.0);
        int startCycleSecond = 4;
        int cycleTime = 4 * startCycleSecond;
        int modSecond = secondsTS % cycleTime;
        int repeats = (int) Math.floor(secondsTS / (double) cycleTime);
        int rectHeight = BasicTextLocationHelper.getInstance().width;
        int rectWidth = BasicTextLocationHelper.getInstance().height;
        int secondLength = 1000000;
        // Seconds 0, 4, 8 and 12 of each cycle match no branch, so nothing is drawn then; seconds
        // 1 to 3 use this first slot.
        if (modSecond > 0 && modSecond < startCycleSecond) {
            // The caption's timing is pinned to the current 4-second slot of this cycle; for
            // repeats 2 this slot runs from 32,000,000 to 36,000,000.
            watermarkSentence.startTime = repeats * cycleTime * secondLength;
            watermarkSentence.endTime = watermarkSentence.startTime + (startCycleSecond * secondLength);

            watermarkSentence.customTextLocation.leftRelation = 0.25;
            watermarkSentence.customTextLocation.rightRelation = 0.25 + 0.15;
            // Box top chosen so the caption lands near a side edge once the canvas is rotated
            // about its centre: for a 1080x1920 frame, (1920-1080)/2/1920 + 0.01 = 0.22875.
            watermarkSentence.customTextLocation.topRelation = ((BasicTextLocationHelper.getInstance().height * 1.0 - BasicTextLocationHelper.getInstance().width*1.0)/2.0)/BasicTextLocationHelper.getInstance().height+0.01;
            watermarkSentence.customTextLocation.buttomRelation = watermarkSentence.customTextLocation.topRelation + 0.1;
            watermarkSentence.validate();


            canvas.save();
            // Rotating -90 degrees about the frame centre puts the caption on the left side;
            // restore undoes the rotation before later drawing.
            canvas.rotate(-90.0f, BasicTextLocationHelper.getInstance().width / 2, BasicTextLocationHelper.getInstance().height / 2);
            watermarkSentence.drawSentenceFrameAtTS(canvas, timeStamp);
            // Only seconds 2 and 3 of this slot draw the logo, placed just right of the caption
            // box.
            if (modSecond > 1) {
                canvas.drawBitmap(logoBitmap, (float) (watermarkSentence.customTextLocation.rightRelation * BasicTextLocationHelper.getInstance().width), (float) watermarkSentence.customTextLocation.topRelation * BasicTextLocationHelper.getInstance().height, logoPaint);

            }

            canvas.restore();
        } else if (modSecond > startCycleSecond && modSecond < 2 * startCycleSecond) {
            watermarkSentence.startTime = repeats * cycleTime * secondLength + (startCycleSecond * secondLength);
            watermarkSentence.endTime = watermarkSentence.startTime + (startCycleSecond * secondLength);

            watermarkSentence.customTextLocation.leftRelation = 0.25;
            watermarkSentence.customTextLocation.rightRelation = 0.55;
            watermarkSentence.customTextLocation.topRelation = 0.01;
            watermarkSentence.customTextLocation.buttomRelation = 0.11;
            watermarkSentence.validate();
            watermarkSentence.drawSentenceFrameAtTS(canvas, timeStamp);
            if (modSecond > startCycleSecond + 1) {

                canvas.drawBitmap(logoBitmap, (float) (watermarkSentence.customTextLocation.rightRelation * BasicTextLocationHelper.getInstance().width), (float) watermarkSentence.customTextLocation.topRelation * BasicTextLocationHelper.getInstance().height, logoPaint);

            }

        }

        else if (modSecond > 2*startCycleSecond && modSecond < 3 * startCycleSecond) {
            watermarkSentence.startTime = repeats * cycleTime * secondLength + (startCycleSecond * secondLength*2);
            watermarkSentence.endTime = watermarkSentence.startTime + (startCycleSecond * secondLength);
            watermarkSentence.customTextLocation.leftRelation = 0.25;
            watermarkSentence.customTextLocation.rightRelation = 0.25 + 0.15;
            watermarkSentence.customTextLocation.topRelation = ((BasicTextLocationHelper.getInstance().height * 1.0 - BasicTextLocationHelper.getInstance().width*1.0)/2.0)/BasicTextLocationHelper.getInstance().height+0.01;
            watermarkSentence.customTextLocation.buttomRelation = watermarkSentence.customTextLocation.topRelation + 0.1;

            watermarkSentence.validate();


            canvas.save();
            canvas.rotate(90.0f, BasicTextLocationHelper.getInstance().width / 2, BasicTextLocationHelper.getInstance().height / 2);
            watermarkSentence.drawSentenceFrameAtTS(canvas, timeStamp);


            if (modSecond > 2 * startCycleSecond + 1) {

                canvas.drawBitmap(logoBitmap, (float) (watermarkSentence.customTextLocation.rightRelation * BasicTextLocationHelper.getInstance().width), (float) watermarkSentence.customTextLocation.topRelation * BasicTextLocationHelper.getInstance().height, logoPaint);

            }

            canvas.restore();
        }
        else if (modSecond > 3*startCycleSecond && modSecond < 4 * startCycleSecond) {
            watermarkSentence.startTime = repeats * cycleTime * secondLength + (startCycleSecond * secondLength*3);
            watermarkSentence.endTime = watermarkSentence.startTime + (startCycleSecond * secondLength);
            watermarkSentence.customTextLocation.leftRelation = 0.25;
            watermarkSentence.customTextLocation.rightRelation = 0.55;
            watermarkSentence.customTextLocation.topRelation = 0.89;
            watermarkSentence.customTextLocation.buttomRelation = 0.99;
            watermarkSentence.validate();
            watermarkSentence.drawSentenceFrameAtTS(canvas, timeStamp);
            if (modSecond > 3 * startCycleSecond + 1) {
                canvas.drawBitmap(logoBitmap, (float) (watermarkSentence.customTextLocation.rightRelation * BasicTextLocationHelper.getInstance().width), (float) watermarkSentence.customTextLocation.topRelation * BasicTextLocationHelper.getInstance().height, logoPaint);
            }
        }

}

    /**
     * Draws the logo for this frame, initialising it on first use; static mode places it in the
     * chosen corner, and any other mode hands over to drawLogoCycle.
     */
    public void drawLogo(Canvas canvas,long timeStamp)
    {
        int canvasWitdh = BasicTextLocationHelper.getInstance().width;
        int canvasHeight = BasicTextLocationHelper.getInstance().height;
        if (watermarkSentence == null)
            initLogo();
        // initLogo swallows its errors, so either field can still be null here.
        if (logoBitmap == null || watermarkSentence == null)
            return;
        if (logoMode == LogoMode.Static) {
            // Alpha 220 of 255 leaves the logo slightly see-through.
            logoPaint = new Paint();
            logoPaint.setAlpha(220);
            int movieRotationDegree = ProjectManager.getInstance().getCurrentProject().rotationDegree;
            switch (logoLocation)
            {
                case TopLeft:
                    logoX = (int)(canvasWitdh *0.01);
                    logoY =(int) (canvasHeight * 0.01);
                    break;
                // The left corners start 1% in from the left edge of the frame.
                case ButtomLeft:logoX = (int)(canvasWitdh * 0.01);
                    logoY =(int) (canvasHeight * 0.99)-logoBitmap.getHeight();
                    break;
                // Inset 2% from the right and 1% from the bottom, offset by the bitmap size: for a
                // 1080 px wide frame and a 270 px logo, logoX = 1058 - 270 = 788.
                case ButtomRight:
                    logoX = (int)(canvasWitdh * 0.98)-logoBitmap.getWidth();
                    logoY =(int) (canvasHeight * 0.99)-logoBitmap.getHeight();
                    break;

                // Top right is inset 1% from the right edge.
                case TopRight:logoX = (int)(canvasWitdh * 0.99)-logoBitmap.getWidth();
                    logoY =(int) (canvasHeight * 0.01);
                    break;
            }
            canvas.drawBitmap(logoBitmap,logoX,logoY,logoPaint);

        }
        else
        {
        drawLogoCycle(canvas,timeStamp);}

    }


    /**
     * Called by drawFrame only while debugMode is on.
     */
    public void drawDebugInfo(Canvas canvas, long timeStamp)
    {
        drawDebugGrid(canvas,timeStamp);

    }

    /**
     * Locks the whole surface, draws the frame at timeStamp and posts it; any exception, such as
     * when setSurface was never called, drops the frame silently.
     */
    public void renderFrame(long timeStamp)
    {
        try {

            Canvas canvas =drawingSurface.lockCanvas(null);
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // drawFrame catches its own exceptions, so unlockCanvasAndPost is reached whenever the
            // lock succeeded.
            drawFrame(canvas,timeStamp);
            drawingSurface.unlockCanvasAndPost(canvas);
            lastRenderTime = timeStamp;
        }
        catch (Exception ex)
        {

        }
    }


     /**
      * Clearing with CLEAR first leaves every pixel not drawn this frame transparent, and later
      * layers cover earlier ones.
      */
     public void drawFrame(Canvas canvas, long timeStamp)
     {

        try {
            int lastSelectedIndex = currentSentenceIndex;
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Background bars are drawn only for a non-null export mode other than Regular.
            if (ProjectManager.getInstance().getCurrentProject().exportMode != null && ProjectManager.getInstance().getCurrentProject().exportMode != VideoProject.ExportMode.Regular
            ) {
                Paint backgroundPaint = new Paint();
                backgroundPaint.setColor(Color.parseColor(ProjectManager.getInstance().getCurrentProject().backgroundColor));

                double sourceWidth;
                double sourceHeight;
                // A vertical project with a source wider than tall keeps its dimensions as they
                // are; every other case swaps them.
                if (ProjectManager.getInstance().getCurrentProject().isVertical() && ProjectManager.getInstance().getCurrentProject().originalHeight < ProjectManager.getInstance().getCurrentProject().originalWidth)
                {
                    sourceWidth = (ProjectManager.getInstance().getCurrentProject().originalWidth);
                    sourceHeight = (ProjectManager.getInstance().getCurrentProject().originalHeight);
                }
                else {
                    sourceWidth = (ProjectManager.getInstance().getCurrentProject().originalHeight);
                    sourceHeight = (ProjectManager.getInstance().getCurrentProject().originalWidth);
                }
                // Used below as the kept area's height divided by its width.
                double mediaRatio =  sourceWidth / sourceHeight;
                double canvasRatio =(double) canvas.getHeight() / (double) canvas.getWidth();


                int compare = Double.compare(mediaRatio, 1);
                double newWidth;
                double newHeight;
                // An area taller than the canvas fills the height, otherwise it fills the width.
                // Example: a 1080x1920 canvas and a 1920x1080 source in a non-vertical project
                // give mediaRatio 0.5625, so the area is 1080x607 and starts at y 656.
                if (mediaRatio > canvasRatio)
                {
                    newWidth = (canvas.getHeight() * 1.0) / mediaRatio;
                    newHeight = canvas.getHeight();
                }
                else
                {
                    newWidth = canvas.getWidth();
                    newHeight = canvas.getWidth() * mediaRatio;
                }
                int targetWidth = (int) newWidth;
                int targetHeight = (int) newHeight;
                // Centred rectangle; integer division can leave opposite bars one pixel apart in
                // size.
                Rect targetRect = new Rect((canvas.getWidth() - targetWidth) / 2, (canvas.getHeight() - targetHeight) / 2, (canvas.getWidth() - targetWidth) / 2 + targetWidth, (canvas.getHeight() - targetHeight) / 2 + targetHeight);

                // Four bars cover everything outside targetRect in the background colour; the
                // corners are painted twice.
                canvas.drawRect(0,0,targetRect.left,canvas.getHeight(),backgroundPaint);
                canvas.drawRect(targetRect.right,0,canvas.getWidth(),canvas.getHeight(),backgroundPaint);

                canvas.drawRect(0,0,canvas.getWidth(),targetRect.top,backgroundPaint);
                canvas.drawRect(0,targetRect.bottom,canvas.getWidth(),canvas.getHeight(),backgroundPaint);


            }

            // Every display object active at the timestamp, inclusive at both ends, is drawn.
            for (int i = 0; i < DisplayModel.getInstance().objects.size(); i++)
            {
                if (DisplayModel.getInstance().objects.get(i).startTime<= timeStamp &&DisplayModel.getInstance().objects.get(i).endTime>=timeStamp)
                {
                    DisplayModel.getInstance().objects.get(i).drawSentenceFrameAtTS(canvas,timeStamp);
                }
            }
            if (showLogo || logoUri !=null)
                drawLogo(canvas,timeStamp);

            // A timestamp earlier than the last frame means a backward seek, so the scan restarts
            // from the first sentence.
            if (lastRenderTime > timeStamp)
            {
                currentSentenceIndex = 0;
            }

            // Only the first active sentence from currentSentenceIndex on is handled; setting i to
            // the size ends the loop.
            for (int i = currentSentenceIndex; i < sentences.size(); i++)
            {
                if (sentences.get(i).startTime <= timeStamp && sentences.get(i).endTime >= timeStamp)
                {

                    // In Style or Timing mode only the selected sentence is drawn; in other modes
                    // the active one always is. The index is recorded either way.
                    if ((DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Style || DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Timing) && i == DisplayModel.getInstance().getSelectedIndex() || DisplayModel.getInstance().getSelectedMode() != DisplayModel.SelectedSentnceMode.Style && DisplayModel.getInstance().getSelectedMode() != DisplayModel.SelectedSentnceMode.Timing)
                        sentences.get(i).drawSentenceFrameAtTS(canvas, timeStamp);
                    currentSentenceIndex = i;
                    i = sentences.size();
                }
            }
            // DisplayModel is told about the move, with the new index first and the old one
            // second.
            if (lastSelectedIndex != currentSentenceIndex)
            {
                DisplayModel.getInstance().updateSelectionRange(currentSentenceIndex,lastSelectedIndex);
            }
            lastRenderTime = timeStamp;
            if (debugMode)
            {
                drawDebugInfo(canvas, timeStamp);
            } }
        catch (Exception ex)
        {

        }

    }

    /**
     * Draws white outlined squares from the origin every 100 px up to 4900, each labelled with its
     * size twice, then overlayText in red at the canvas centre.
     */
    public void drawDebugGrid(Canvas canvas,long timeStamp)
    {
        Paint canvasPaint = new Paint();
        canvasPaint.setTextSize(30f);
        canvasPaint.setColor(-1);
        canvasPaint.setStyle(Paint.Style.STROKE);
        canvasPaint.setAntiAlias(true);


        for (int i = 0; i < 5000; i += 100) {

            canvas.drawRect(0, 0, i, i, canvasPaint);
            canvas.drawText(i + "X" + i, (float) (i - 20), (float) (i - 50), canvasPaint);
            canvas.drawText(i + "X" + i, 70f, (float) (i - 50), canvasPaint);

        }
        canvasPaint.setColor(-65536);

        if (overlayText != "") {
            int x = canvas.getWidth() / 2;
            int y = canvas.getHeight() / 2;
            canvas.drawText(overlayText, (float) x, (float) y, canvasPaint);
        }
    }


    /**
     * Builds one display sentence per project item that has words, using the style pack's class
     * and styling when a pack is set and the plain sentence type otherwise; a null flat list
     * yields an empty list.
     */
    public List<DisplaySentence> createSentences(VideoProject project)
    {
        List<DisplaySentence> plainSentences = new ArrayList<>();
        String selectedType;
        if (DisplayModel.getInstance().stylePack != null)
            selectedType = DisplayModel.getInstance().stylePack.implemantingDisplaySentenceClass;
        else
            selectedType = DisplayModel.getInstance().sentenceType;
        if (project.flatSentenceList != null) {
            for (TextSentenceItem sentence : project.flatSentenceList)
            {
                if (sentence.getWordItemSize() > 0) {
                    if (DisplayModel.getInstance().stylePack != null)
                    {
                        // Each sentence gets a new item built from the source item and starts from
                        // the same fixed geometry 100, 250, 500, 500.
                        plainSentences.add(SentenceFactory.createStyledSentence(selectedType, new TextSentenceItem(sentence), 100, 250, 500, 500,
                                DisplayModel.getInstance().stylePack));
                    }
                    else
                        plainSentences.add(SentenceFactory.createSentence(selectedType, new TextSentenceItem(sentence), 100, 250, 500, 500));
                }
            }

            for (DisplaySentence sentence : plainSentences)
            {
                // Validation runs after fixFonts is set.
                sentence.fixFonts = true;
                sentence.validate();
            }

        }
        return plainSentences;
    }




    /**
     * Turns off showLogo and detaches the watermark caption from the location helper; drawFrame
     * still draws the logo while logoUri is set.
     */
    public void stopLogo() {
        try {
            showLogo = false;
            if (watermarkSentence != null)
                BasicTextLocationHelper.getInstance().removeListener(watermarkSentence);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Must run after DisplayModel's sentences change; resetting the index makes the next frame
     * scan from the start.
     */
    public void reloadSentences() {
        sentences = DisplayModel.getInstance().getSentences();
        currentSentenceIndex = 0;
    }

    public void setSurface(Surface surface)
    {
        this.drawingSurface = surface;
    }


    /**
     * Takes logoMode from the project, builds the watermark caption, then loads and scales the
     * logo bitmap; any failure is swallowed and leaves earlier values in place.
     */
    public void initLogo()
    {
        try {
            TextLayerPlayer.LogoMode mode = ProjectManager.getInstance().getLogoMode();
            this.logoMode = mode;
            // Dynamic mode always gets a fresh caption spanning the whole project duration;
            // otherwise one is built only if none exists.
            if (logoMode == LogoMode.Dynamic || watermarkSentence == null) {
                watermarkSentence = new TypeWriterDisplaySentence("Created with", 100, 250, 500, 500, 0, ProjectManager.getInstance().getCurrentProject().getDuration());
                watermarkSentence.customTextLocation = new CustomTextLocation();
                watermarkSentence.textLocationType = DisplaySentence.TextLocationType.CustomUniq;

                // Marks the second word emphasised, which needs the caption to split into at least
                // two words.
                watermarkSentence.wordItems.get(1).empazised = true;
            }
            else {
                if (mode == LogoMode.Dynamic) {
                    BasicTextLocationHelper.getInstance().checkAddListener(watermarkSentence);
                }

            }
            Bitmap bitmap;
            if (this.logoUri != null) {
                bitmap = ProjectManager.getInstance().loadBitmapFromUri(this.logoUri);
            } else {
                bitmap = ProjectManager.getInstance().getDefaultLogoBitmap();
            }
            // height is the frame's shorter side and width its longer one, so factor is at most 1
            // and exactly 1 only for a square frame.
            int height = BasicTextLocationHelper.getInstance().width > BasicTextLocationHelper.getInstance().height ? BasicTextLocationHelper.getInstance().height : BasicTextLocationHelper.getInstance().width;
            int width = BasicTextLocationHelper.getInstance().width < BasicTextLocationHelper.getInstance().height ? BasicTextLocationHelper.getInstance().height : BasicTextLocationHelper.getInstance().width;
            double factor = height*1.0/width*1.0;
            // In both orientations the logo is about percentage of the shorter side wide (10%
            // moving, 25% static, 18% square) and 0.47 of that high: a 1080x1920 frame in moving
            // mode gives 108x50.
            double percentage = logoMode == LogoMode.Dynamic ? 0.1 : 0.25;
            if (factor == 1.0)
                percentage = 0.18;
            if (BasicTextLocationHelper.getInstance().width > BasicTextLocationHelper.getInstance().height) {
                logoBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * percentage * factor), (int) (height * percentage * 0.47), true);
            } else {
                logoBitmap = Bitmap.createScaledBitmap(bitmap, (int) (height * percentage), (int) (width * percentage * factor * 0.47), true);
            }
            this.logoPaint = new Paint();
            logoPaint.setAlpha(220);
        }
        catch ( Exception ex)
        {

        }
    }

    /**
     * Only the dimensions are used; they go to the location helper in (h, w) order, and that
     * helper supplies the frame size used for logo placement.
     */
    public void setSurfaceSize(Surface surfaceSize,int h,int w)
    {
        BasicTextLocationHelper.getInstance().setSufaceSize(h,w);
    }


    public void setRenderListener(RenderListener listener)
    {
    }
}
