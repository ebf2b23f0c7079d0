package com.calbetia.autocapCommon.visual.timelines;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal word strip: the word playing now is boxed in the centre, neighbouring words fill
 * outward to both edges, and taps or drags on it seek playback.
 */
public class WordsScrollerView extends View {
    private SentenceTimeLineView.TimingListener timingListener;

    private Paint textPaint;

    private Paint backgroundPaint;

    public int selectedSentenceIndex = -1;
    public int selectedWordIndex = -1;

    private Paint emphasisPaint;

    private Object lock;

    Context context;

    private int currentSentenceIndex = 0;
    private int currentWordIndex = 0;

    private Paint outlinePaint;

    private float spareOffsetG = 0f;
    private float spareOffsetH = 0f;

    private float virtualStartX = 0;    // Starting position of content (before touch/automatic movement)
    private float currentVirtualPlayX = 0;      // This is the current distance at "normal" playing speed, pixels per second * seconds that passed of normal playing.
    private float currentPlayTime = 0;      // This is the position in time. It is being used to convert currentVirtualPlayX to pixels based on pixelsPerSecond,
    private long lastPlaybackTime = 0;  // Last time in microseconds of playback

    private float pixelsPerSecond = 0;      // Configure speed of movement
    private float touchVirtualX = 0;    // Virtual location of the actual start of the touch, that is based on virtual X

    private float lastTouchX;

    private ScrollState scrollState = ScrollState.NONE;

    private List leftWordHits, rightWordHits;
    private WordHit currentWordRect;

    public WordsScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        lock = new Object();
        initPaints();
        pixelsPerSecond = DensityUtil.getScreenWidth(context) / 7f;
    }

    private void initPaints() {
        // Text rect background
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#52525280"));

        // Emphasized text color
        emphasisPaint = new Paint();
        emphasisPaint.setAntiAlias(true);
        emphasisPaint.setColor(Color.parseColor("#55C8C7"));

        // General text paint if not empazised
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtil.dpToPx(16, getContext()));

        // Current word paint
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.parseColor("#55C8C7"));
        outlinePaint.setStyle(Paint.Style.STROKE); // Stroke instead of Fill
        outlinePaint.setStrokeWidth(2); // Width of the outline
    }

    public void setPlaybackTime(long currentTime) {

        synchronized (lock){
            // Playback time arrives in microseconds and is kept in seconds here; for example
            // 2,500,000 becomes 2.5.
            currentPlayTime = currentTime / 1000000f;

            // During a drag the touch code owns currentVirtualPlayX, so playback updates must not
            // overwrite it.
            if (scrollState != ScrollState.SCROLL) {
                currentVirtualPlayX = currentPlayTime * pixelsPerSecond;
            }

            if (scrollState == ScrollState.NONE) {
                // Only while idle does the content follow playback, with the current time placed
                // at the view's horizontal centre. At 3 s with 100 px per second on a 1000 px wide
                // view this gives 300 - 500 = -200.
                virtualStartX = (currentPlayTime * pixelsPerSecond) - (getWidth() / 2f);
            }

            // If we jumped backwards (looped or seeked) start looking from beginning
            int indexStart = currentSentenceIndex;
            // Time moving backwards restarts the search at sentence 0. lastPlaybackTime is zeroed
            // so the currentTime >= lastPlaybackTime check below still passes.
            if (currentTime < lastPlaybackTime) {
                indexStart = 0;
                lastPlaybackTime = 0;
            }

            boolean foundWord = false;

            // First check if still in the same word so no need to enter loop
            try {
                // Fast path: if the cached indexes still cover currentTime, the scan is skipped.
                // Indexes that have gone out of range throw and drop into the catch.
                DisplaySentence sentence = (DisplaySentence) DisplayModel.getInstance().getSentences().get(currentSentenceIndex);

                if (sentence.wordItems.get(currentWordIndex).getEndTime() >= currentTime &&
                        sentence.wordItems.get(currentWordIndex).getStartTime() <= currentTime) {
                    foundWord = true;
                }
            } catch (Exception ex) {
                // Current indexes are not valid, the word is searched below
            }

            // The scan walks forward from the last sentence and stops at the first sentence that
            // starts after currentTime. This relies on sentences being ordered by start time.
            if (currentTime >= lastPlaybackTime &&
                    indexStart >= 0 && indexStart < DisplayModel.getInstance().getSentences().size()) {

                for (int i = indexStart;
                     !foundWord && i < DisplayModel.getInstance().getSentences().size() &&
                             ((DisplaySentence) DisplayModel.getInstance().getSentences().get(i)).startTime <= currentTime; i++) {

                    // currentSentenceIndex advances even through sentences that do not contain
                    // currentTime. In a gap between sentences it is left on the last sentence that
                    // started.
                    currentSentenceIndex = i;
                    DisplaySentence sentence = (DisplaySentence) DisplayModel.getInstance().getSentences().get(i);

                    // Check inside sentence for our word
                    if (sentence.startTime <= currentTime && sentence.endTime >= currentTime) {
                        for (int w = 0; w < sentence.wordItems.size() && !foundWord; w++) {
                            // The first word whose end is past currentTime is taken, so a time
                            // inside a gap between words selects the word that follows.
                            if (sentence.wordItems.get(w).getEndTime() > currentTime) {
                                currentWordIndex = w;
                                foundWord = true;
                            }
                        }
                    }
                }

                // If we did not find the word and we are on the first word and getting played before it started, make first word selected
                if (!foundWord && currentSentenceIndex == 0 && currentTime < ((DisplaySentence) DisplayModel.getInstance().getSentences().get(currentSentenceIndex)).startTime) {
                    currentWordIndex = 0;
                }
            }

            // Saved so the next call can detect a backward jump.
            lastPlaybackTime = currentTime;
        }
        // Only redraw when the indexes point at a real word. Otherwise they are logged, since
        // onDraw would have nothing valid to show.
        if (currentSentenceIndex > -1 && currentSentenceIndex < DisplayModel.getInstance().getSentences().size() &&
                currentWordIndex < ((DisplaySentence) DisplayModel.getInstance().getSentences().get(currentSentenceIndex)).wordItems.size()) {

            invalidate();
        } else {
            AnalyticsModel.getInstance().logLongMessage("noinvalidate SI" + currentSentenceIndex + " WI" + currentWordIndex);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // Returns early with nothing drawn while there are no sentences or the indexes are
            // unset.
            if (currentSentenceIndex == -1 || currentWordIndex == -1 || DisplayModel.getInstance().getSentences().isEmpty()) {
                return;
            }

            try {
                // The word index can exceed the sentence's word count after the sentences change.
                // It is logged and drawing is skipped.
                if (currentWordIndex >= ((DisplaySentence) DisplayModel.getInstance().getSentences().get(currentSentenceIndex)).wordItems.size()) {
                    AnalyticsModel.getInstance().logLongMessage("currentPlayingSentenceIndex:" + currentSentenceIndex + " currentPlayingWordIndex:" + currentWordIndex);
                    // For some reason tried to access unexisting word index
                    return;
                }

                // Configurations
                float padding = DensityUtil.dpToPx(8, getContext());
                // Matches the text size set on textPaint in initPaints. It is used to lower the
                // baseline so the text looks vertically centred.
                float textSize = DensityUtil.dpToPx(16, getContext());

                // Define Text Lines and Starting Y Position
                float textXCenter = getWidth() / 2f;

                // Define the height of the rounded rectangle
                float boxHeight = getHeight() * 0.40f;
                // The box sits 5% from the top and is 40% of the view height tall.
                float posY = (float) (getHeight() * 0.05f);

                // Draw the box for the text
                DisplaySentence sentence = (DisplaySentence) DisplayModel.getInstance().getSentences().get(currentSentenceIndex);
                String text = sentence.wordItems.get(currentWordIndex).text;

                // Calculate the width of the box based on the text length
                //TODO also account for emphesis and other attributes.
                float textWidth = textPaint.measureText(text);
                // The box is the measured text width plus padding, centred on the view. Half the
                // padding goes on each side.
                float boxLeft = textXCenter - (textWidth / 2) - (padding / 2);
                float boxRight = textXCenter + (textWidth / 2) + (padding / 2);

                RectF box = new RectF(boxLeft, posY, boxRight, posY + boxHeight);
                canvas.drawRoundRect(box, 5, 5, backgroundPaint);
                canvas.drawRoundRect(box, 5, 5, outlinePaint);

                // textPaint's colour is changed for each word, so it must be set before every
                // drawText call.
                boolean emphasized = sentence.wordItems.get(currentWordIndex).empazised;

                textPaint.setColor(emphasized ? emphasisPaint.getColor() : Color.WHITE);
                canvas.drawText(text, textXCenter - textWidth / 2, posY + boxHeight / 2f + textSize / 3f, textPaint);

                // Remembered so a tap on the centred word can be told apart from taps on its
                // neighbours.
                currentWordRect = new WordHit(box, currentSentenceIndex, currentWordIndex);

                // Draw little text surrounding our current text
                drawSurroundingWords(canvas, textXCenter, textWidth, padding, posY, boxHeight, textSize);

            } catch (Exception ex) {
                AnalyticsModel.getInstance().logError("WordScroller onDraw", ex);
            }
        }
    }

    /**
     * Draws neighbouring words outward from the centre box until each screen edge is reached. It
     * also rebuilds leftWordHits and rightWordHits, which handleWordTap hit-tests against.
     */
    private void drawSurroundingWords(Canvas canvas, float centerX, float wordWidth, float padding, float posY, float boxHeight, float textSize) {

        // set the starting x where the words are being displayed on the right and left side of the screen
        float xLeftStart = centerX - (wordWidth / 2) - padding;
        float xRightStart = centerX + (wordWidth / 2) + padding;

        // Words need to be drawn to one direction on left hand side and in reverse on right hand side until end of screen.
        // So need to have separate indexes, and need to keep track of them so they work after each draw.
        int sideIndex = currentSentenceIndex;
        int sideWordIndex = currentWordIndex;
        DisplaySentence sentence;
        String text;

        List<WordHit> tempWordRectLeft = new ArrayList<>();
        List<WordHit> tempWordRectRight;
        boolean emphasized;

        // Word order on screen follows the project's text direction
        boolean isLastRtl = VideoProjectManager.getInstance().getProject().isRtlLanguage;

        DisplayModel displayModel = DisplayModel.getInstance();

        // Draw previous words starting from xLeftStart
        float previousXStart = xLeftStart;
        // The left side shows earlier words in left-to-right text and later words in right-to-left
        // text. Crossing into another sentence adds an extra padding gap.
        while (previousXStart > 0 && sideIndex > -1 && sideIndex < displayModel.getSentences().size()) {
            if (isLastRtl) {
                sideWordIndex++;
                // Stepping past a sentence's last word wraps to word 0 of the next sentence. That
                // wrap is what triggers the sentence increment below.
                if (sideWordIndex >= ((DisplaySentence) DisplayModel.getInstance().getSentences().get(sideIndex)).wordItems.size()) {
                    sideWordIndex = 0;
                }
                if (sideWordIndex == 0) {
                    sideIndex++;
                    previousXStart -= padding;
                }
            } else {
                // In non-rtl draw previous index.
                sideWordIndex--;
                if (sideWordIndex == -1) {
                    sideIndex--;
                    if (sideIndex > -1) {
                        sideWordIndex = ((DisplaySentence) DisplayModel.getInstance().getSentences().get(sideIndex)).wordItems.size() - 1;
                        previousXStart -= padding;
                    }
                }
            }

            previousXStart -= padding;

            // After stepping past either end of the sentence list the indexes go out of range.
            // Nothing is drawn, and the loop then ends on its bounds check.
            if (sideIndex != -1 && sideWordIndex != -1 && sideIndex < displayModel.getSentences().size()) {
                sentence = (DisplaySentence) displayModel.getSentences().get(sideIndex);
                text = sentence.wordItems.get(sideWordIndex).text;
                float textWidth = textPaint.measureText(text);

                float boxLeft = previousXStart - textWidth;
                float boxRight = previousXStart;

                // The box is shifted left by half the padding so the gap to the previous box stays
                // even.
                RectF box = new RectF(boxLeft - padding / 2, posY, boxRight - padding / 2, posY + boxHeight);

                // Add the word hit area and index to the array
                tempWordRectLeft.add(new WordHit(box, sideIndex, sideWordIndex));

                canvas.drawRoundRect(box, 5, 5, backgroundPaint);

                emphasized = sentence.wordItems.get(sideWordIndex).empazised;
                textPaint.setColor(emphasized ? emphasisPaint.getColor() : Color.WHITE);
                canvas.drawText(text, boxLeft - padding / 2, posY + boxHeight / 2f + textSize / 3f, textPaint);

                // The next word goes further left, one padding beyond this word's text start.
                previousXStart = boxLeft - padding;
            }
        }
        // The hit list is replaced, not appended to, so it always matches the last frame drawn.
        leftWordHits = tempWordRectLeft;

        sideIndex = currentSentenceIndex;
        sideWordIndex = currentWordIndex;
        tempWordRectRight = new ArrayList<>();

        // Draw next words starting from xRightStart
        float nextXStart = xRightStart;
        // This mirrors the left-side walk in the opposite direction and stops at the right edge of
        // the view.
        while (nextXStart < getWidth() && sideIndex < displayModel.getSentences().size() && sideIndex > -1) {

            // In RTL languages we need to draw the previous word in the next sentence section (from right of the screen)
            if (isLastRtl) {
                sideWordIndex--;
                if (sideWordIndex == -1) {
                    sideIndex--;
                    if (sideIndex > -1) {
                        sideWordIndex = ((DisplaySentence) displayModel.getSentences().get(sideIndex)).wordItems.size() - 1;
                        nextXStart += padding;
                    }
                }
            } else {
                sideWordIndex++;
                if (sideWordIndex >= ((DisplaySentence) DisplayModel.getInstance().getSentences().get(sideIndex)).wordItems.size()) {
                    sideWordIndex = 0;
                }
                if (sideWordIndex == 0) {
                    sideIndex++;
                    nextXStart += padding;
                }
            }

            nextXStart += padding;

            // Reaching the end of the list leaves sideIndex equal to size(). This skips drawing,
            // and the loop condition then ends the walk.
            if (sideIndex != displayModel.getSentences().size() && sideWordIndex != -1 && sideIndex != -1) {
                sentence = (DisplaySentence) displayModel.getSentences().get(sideIndex);
                text = sentence.wordItems.get(sideWordIndex).text;
                float textWidth = textPaint.measureText(text);

                float boxLeft = nextXStart;
                // The right-side box contains the whole padding, with the text inset by half of
                // it.
                float boxRight = nextXStart + textWidth + padding;

                RectF box = new RectF(boxLeft, posY, boxRight, posY + boxHeight);

                // Add the word hit area and index to the array
                tempWordRectRight.add(new WordHit(box, sideIndex, sideWordIndex));

                canvas.drawRoundRect(box, 5, 5, backgroundPaint);

                emphasized = sentence.wordItems.get(sideWordIndex).empazised;
                textPaint.setColor(emphasized ? emphasisPaint.getColor() : Color.WHITE);
                canvas.drawText(text, boxLeft + padding / 2, posY + boxHeight / 2f + textSize / 3f, textPaint);

                nextXStart = boxRight;
            }
        }
        rightWordHits = tempWordRectRight;
    }

    private enum ScrollState {
        NONE,
        TAP,
        SCROLL
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchVirtualX = virtualStartX + touchX;
                lastTouchX = touchX;
                return true;
            case MotionEvent.ACTION_MOVE:
                // If there was minimal movement, it's not a scroll, and we will handle the move
                try {

                    float moveX = (touchX - lastTouchX);

                    // Moves under 2 px are ignored and do not update lastTouchX, so small jitter
                    // adds up until it crosses the threshold.
                    if (Math.abs(touchX - lastTouchX) < 2) {
                        return true;
                    }

                    // Once set, the gesture counts as a scroll. It stays that way until ACTION_UP
                    // resets it, which stops the tap handling.
                    scrollState = ScrollState.SCROLL;

                    // In right-to-left text, dragging right moves forward in time, so the delta is
                    // inverted.
                    if (VideoProjectManager.getInstance().getProject().isRtlLanguage) {
                        moveX = -moveX;
                    }

                    // Acceleration, based on the size of the move
                    if (Math.abs(moveX) < 100) {
                    } else if (Math.abs(moveX) > 300) {
                        moveX = moveX * 5;
                    } else {
                        moveX = moveX * 2;
                    }

                    // Dragging content to the left moves forward in time. The virtual position is
                    // the content offset converted to seconds through pixelsPerSecond.
                    touchVirtualX = touchVirtualX - moveX;
                    int clickTime = 0;
                    // Seconds are converted to microseconds. A negative result leaves clickTime at
                    // 0, so the seek is clamped to the start.
                    int newTime = (int) (touchVirtualX / pixelsPerSecond * 1000000);
                    // Never seek before the start
                    if (newTime >= 0) {
                        clickTime = newTime;
                    }
                    currentVirtualPlayX = touchVirtualX;
                    currentPlayTime = touchVirtualX / pixelsPerSecond;
                    virtualStartX = virtualStartX - moveX;
                    lastTouchX = touchX;

                    AnalyticsModel.getInstance().logLongMessage("SCROLL currentVirtualPlayX " + currentVirtualPlayX + " currentPlayTime " + currentPlayTime + " virtualStartX " + virtualStartX + " clickTime " + clickTime);

                    DisplayModel.getInstance().callback.seekToPosition(clickTime);
                    // timingListener is not null-checked here. A null listener throws and is
                    // caught below.
                    timingListener.onTimingStart();
                } catch (Exception ex) {
                    AnalyticsModel.getInstance().logError("wordscroll onTouchEvent scr", ex);
                }
                return true;
            case MotionEvent.ACTION_UP:
                handleTouchUp(touchX, touchY);
                scrollState = ScrollState.NONE;
                return true;
        }
        return false;
    }

    private void handleTouchUp(float touchX, float touchY) {
        // Check if we are on current word rect
        try {
            // This was a tap or click, not a scroll
            if (!(scrollState == ScrollState.SCROLL) && timingListener != null) {
                if (currentWordRect != null && currentWordRect.rect.contains(touchX, touchY)) {
                    selectedSentenceIndex = currentWordRect.sentenceIndex;
                    selectedWordIndex = currentWordRect.wordIndex;
                    timingListener.onTimingChanged(currentWordRect.sentenceIndex, currentWordRect.wordIndex);
                } else {
                    handleWordTap(touchX, touchY);
                }
                return;
            }

        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("handleActionUp", ex);
        }
    }

    private void handleWordTap(float touchX, float touchY) {

        try {
            List<WordHit> testArray;
            // Screen is in two halfs. Right side touches increase index, left side decrease index.
            if (touchX > getWidth() / 2f) {
                testArray = rightWordHits;
            } else {
                testArray = leftWordHits;
            }

            for (Object obj : testArray) {
                if (((WordHit) obj).rect.contains(touchX, touchY)) {

                    DisplaySentence sentence = (DisplaySentence) DisplayModel.getInstance().getSentences().get(((WordHit) obj).sentenceIndex);

                    // Seeks to the middle of the tapped word. For example, a word starting at
                    // 1,000,000 with a duration of 400,000 seeks to 1,200,000.
                    long clickTime = sentence.wordItems.get(((WordHit) obj).wordIndex).getStartTime()
                            + (sentence.wordItems.get(((WordHit) obj).wordIndex).getDuration() / 2);

                    /*
                    We must use final on the index var to set it in the playback timer
                     */
                    final int sentenceIndex = ((WordHit) obj).sentenceIndex;
                    final int wordIndex = ((WordHit) obj).wordIndex;

                    DisplayModel.getInstance().callback.seekToPosition(clickTime);
                    DisplayModel.getInstance().callback.onSelectionCleared();

                    selectedSentenceIndex = ((WordHit) obj).sentenceIndex;
                    selectedWordIndex = ((WordHit) obj).wordIndex;
                    String message = "decrease";
                    if (testArray == rightWordHits) {
                        message = "increase";
                    }

                    AnalyticsModel.getInstance().logLongMessage(message + " sentenceIndex " + selectedSentenceIndex + " wordIndex " + selectedWordIndex);

                    timingListener.onTimingChanged(((WordHit) obj).sentenceIndex, ((WordHit) obj).wordIndex);

                    // Move the current word to the tapped one after a short delay
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentSentenceIndex = sentenceIndex;
                            currentWordIndex = wordIndex;

                            invalidate();
                        }
                    }, 200);
                    return;
                }
            }
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("handleSurroundingWordTap", ex);
        }
    }

    public void setTimingListener(SentenceTimeLineView.TimingListener timingListener) {
        this.timingListener = timingListener;
    }

    public static class WordHit {
        RectF rect;
        public int sentenceIndex, wordIndex;

        WordHit(RectF rect, int sentenceIndex, int wordIndex) {
            this.rect = rect;
            this.sentenceIndex = sentenceIndex;
            this.wordIndex = wordIndex;
        }
    }
}
