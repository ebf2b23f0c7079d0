/*
 * Hosts the video text editor: a MediaPlayer plays the source video under a transparent
 * SurfaceView where TextLayerPlayer draws the animated sentences, while a scrolling sentence list,
 * a vertical timeline and a seek bar follow the playhead. A 50 ms poll feeds the player position,
 * in microseconds, to onPlaybackTimeChanged, which redraws the text layer, loops any active edit
 * range and slides the visible time window (startTime to endTime) along the scroll view. Scrolling
 * runs the other way: onScrollChanged maps the scroll offset through the editItems pixel spans to
 * a time window and seeks the player into it. DisplayModel callbacks such as onSelectionChanged
 * switch the screen between the Base, Text, Timing and Style modes, and the top-right and back
 * buttons return it to Base. Startup is ordered: the overlay surface's creation starts the text
 * layer, which loads the project after 200 ms and then starts playback.
 */
package com.calbetia.kinetictypovid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calbetia.kinetictypovid.a.FontLoader;
import com.calbetia.kinetictypovid.a.PathResolver;
import com.calbetia.kinetictypovid.c.StoragePaths;
import com.calbetia.kinetictypovid.gles.EglCore;
import com.calbetia.kinetictypovid.gles.EglWindowSurface;
import com.calbetia.kinetictypovid.m4m.samples.ComposerVideoEffectCoreActivity;
import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.model.UserStatsNew;
import com.calbetia.kinetictypovid.model.VideoProject;
import com.calbetia.kinetictypovid.model.WordItem;
import com.calbetia.kinetictypovid.visual.AspectFrameLayout;
import com.calbetia.kinetictypovid.visual.DensityUtils;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplayObject;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplaySentence;
import com.calbetia.kinetictypovid.visual.DisplaySentences.SubtitleLowSentence;
import com.calbetia.kinetictypovid.visual.SentenceOverlayView;
import com.calbetia.kinetictypovid.visual.TextLayerPlayer;
import com.calbetia.kinetictypovid.visual.editLayer.EditLayerItem;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.EditPagerAdapter;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.EditSentencesPanelLayout;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.StylePanel;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.TextEditPanel;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.TimingPanelView;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.VerticalTimeLine;
import com.calbetia.kinetictypovid.visual.editLayer.util.StylePack;
import com.calbetia.kinetictypovid.visual.sentenceBar.SeekBarView;
import com.calbetia.kinetictypovid.visual.sentenceBar.StyleSelectedSentenceBarView;
import com.calbetia.kinetictypovid.visual.sentenceBar.TextEditController;
import com.calbetia.kinetictypovid.visual.views.OnBoardingPopup;
import com.calbetia.kinetictypovid.visual.views.SettingsPopup;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class EditVideoActivity
        extends Activity
        implements SurfaceHolder.Callback, TextLayerPlayer.RenderListener, DisplayModel.DisplayController, TextEditController.EditListener, MediaPlayer.OnErrorListener, ViewTreeObserver.OnScrollChangedListener, StyleSelectedSentenceBarView.TimingListener {

    /**
     * Popup shown by showSettings for project-level settings.
     */
    public SettingsPopup settingsPopup;
    public VideoProject project;
    public ScrollView scrollView;
    /**
     * Selection frame drawn over the video; shown while a sentence or object is being styled or
     * timed, hidden otherwise.
     */
    public SentenceOverlayView overlayView;
    /**
     * Width of mainVideoFrame captured in setupViews once layout has run; updateSurfaceLayout uses
     * it as the width budget for the preview.
     */
    int surfaceWidth;
    AspectFrameLayout aspectLayout;
    FrameLayout mainVideoFrame;
    InputMethodManager inputMethodManager;
    private FrameLayout deleteWordsPanel;
    private TextView topRightButton;
    /**
     * Becomes true at the end of loadProject; onResume restarts playback only after that, so a
     * resume before the project loads does not start a player.
     */
    boolean projectLoaded;
    /**
     * Every play button whose icon must follow play or pause state; starts with the main button
     * and grows through setPlayButton.
     */
    List<ImageButton> playButtons;
    /**
     * Video picked through selectMedia; only used as the playback source when no project is
     * loaded.
     */
    private Uri mediaUri = null;
    /**
     * Transparent surface stacked over the video where TextLayerPlayer renders; created in
     * setupViews and moved between two containers by updateSurfaceLayout.
     */
    private SurfaceView overlaySurface;
    private MediaPlayer mediaPlayer;
    private SurfaceView playerSurface;
    private TextLayerPlayer textLayerPlayer;
    private TextEditController textEditController;
    private ImageButton playPauseButton;
    private TextView playTimeLabel;
    private SeekBarView seekBar;
    /**
     * When true, the next onPlaybackTimeChanged skips moving the timeline window; set while the
     * timing bar is dragged and by onScrollChanged so its own scroll does not trigger a second
     * window update.
     */
    public boolean ignoreScroll = false;
    /**
     * handles the playback
     */
    private Handler playbackHandler = new Handler();
    /**
     * Delays loadProject after the text layer gets its surface.
     */
    private Handler uiHandler = new Handler();
    /**
     * Edit range, in microseconds, that playback loops over while rangeActive is true; startTime
     * and endTime hold the time window shown by the scroll view and timeline.
     */
    public boolean rangeActive = false;
    public long rangeStart = 0, rangeEnd = 0, startTime = 0, endTime = 0;
    /**
     * Attached to the text editor in applyWordTiming; its callbacks change no state.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            editable.length();
        }
    };
    /**
     * Scroll offset from the last window recompute; timeToScrollY falls back to it and
     * onScrollChanged compares against it to spot a jump back to the top.
     */
    public int lastScrollY = 0;
    public EditMode mode = EditMode.Base;
    public DisplayObject selectedObject;
    public TimingPanelView timingPanel;
    public StylePanel stylePanel;
    public TextEditPanel textEditPanel;
    public Button editButton;
    /**
     * Last playback position in microseconds from the poll; play and resume seek here before
     * starting so playback continues where the UI shows the playhead.
     */
    long playheadTime = 0;
    /**
     * scrollState is 0 when the window was computed from a laid-out list, 3 while the list height
     * is unknown or recalcs are pending (so playback updates retry the scroll handler), and 2
     * while editing; sentenceIndex is the edit item at the top of the viewport;
     * scrollViewportHeight is the usable height used to map pixels to time.
     */
    int scrollState = 0, sentenceIndex, scrollViewportHeight;
    /**
     * autoScroll false makes the next scroll callback skip recomputing the window;
     * seekToStartPending asks the next scroll callback to seek to zero after a restart.
     */
    boolean autoScroll = true, seekToStartPending = false;
    /**
     * Index of the sentence the text layer is currently playing, updated by
     * onPlayingSentenceChanged and used for tap hit-testing and overlay visibility.
     */
    int playingSentenceIndex = 0;
    /**
     * Prevents repeated seeks when the playhead sits well before an edit range: set after one
     * forward seek, cleared once the playhead passes the threshold.
     */
    boolean seekBackGuard = false;
    public EditSentencesPanelLayout sentencesPanel;
    public EditText textEditor;
    public ViewPager editorPager;
    public TabLayout editorTabs;
    public VerticalTimeLine timeLine;
    private int textWordIndex;
    private int textSentenceIndex;
    /**
     * Once set, clickPlayStop returns early on every later call.
     */
    private boolean pendingStop;
    private FrameLayout seekLayoutFrame;
    /**
     * Scroll offset saved before entering an edit mode and restored when returning to Base, since
     * rebuilding the sentence list resets it.
     */
    private int savedScrollY;
    /**
     * Polls the player every 50 ms while it exists, converting its millisecond position to
     * microseconds; once mediaPlayer is set to null the task stops rescheduling, and
     * startVideoPlayback posts it again.
     */
    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                try {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    onPlaybackTimeChanged(currentPosition * 1000L);

                } catch (Exception ex) {
                    AppLogger.getInstance().logException("mUpdateTimeTask mHandler :", ex);
                }
                // Rescheduled even when reading the position throws, so one failed read does not
                // stop the playhead updates.
                playbackHandler.postDelayed(this, 50);
            }
        }
    };
    /**
     * Paints the video surface once through a temporary EGL context before MediaPlayer takes it,
     * so no stale frame shows; in Square mode the clear colour is the project background colour so
     * letterbox areas match, otherwise it is transparent black.
     */
    private void clearVideoSurface(Surface surface) {
        // use GL to clear the surface

        EglCore egl = new EglCore();
        EglWindowSurface eglSurface = new EglWindowSurface(egl, surface, false);
        eglSurface.makeCurrent();

        if (project.exportMode != VideoProject.ExportMode.Square) {
            GLES20.glClearColor(0, 0, 0, 0);
        } else {
            int color = Color.parseColor(project.backgroundColor);
            GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color));
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The context and surface are released right after the swap because MediaPlayer must be
        // the only producer attached when setSurface is called.
        eglSurface.swapBuffers();
        eglSurface.release();
        egl.release();
    }

    /**
     * Central per-tick update: handles restarts, the clock label, edit-range looping, onboarding,
     * text rendering, mode panels, and keeps the visible time window around the playhead.
     */
    public void onPlaybackTimeChanged(long timeUs) {

        // A backward jump to within the first 50,000 microseconds counts as a restart: the list
        // scrolls to the top and the next scroll callback seeks to zero.
        if (playheadTime > timeUs && timeUs < 50000 ) {
            autoScroll = true;
            scrollView.setScrollY(0);
            seekToStartPending = true;
        }
        playheadTime = timeUs;
        {
            // Formats the clock as minutes and seconds in UTC so the local time zone offset is not
            // added; for example 75,000,000 microseconds becomes 75,000 ms and shows 1:15.
            DateFormat formatter = new SimpleDateFormat("m:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            playTimeLabel.setText(formatter.format(new Date(timeUs / 1000)));

        }

        // Loops the edit range: once playback passes rangeEnd it seeks back to rangeStart,
        // converting microseconds to the milliseconds seekPlayer expects, and in edit modes
        // restarts the preview animation.
        if (rangeActive && timeUs > rangeEnd) {
            seekPlayer((int) (rangeStart/1000));
			if(mode == EditMode.Style ||  mode == EditMode.Timing ||  mode == EditMode.Text ) {
				DisplayModel.getInstance().playPreview();
			}
        }

        // Shows the onboarding popup once playback passes the configured time; showOnBoardingWord
        // clears onBoardingPending so it fires only once.
        if(!AppSettings.getInstance().onBoardingCompleted && AppSettings.getInstance().onBoardingPending && timeUs > AppSettings.getInstance().onBoardingTimeUs) {
            showOnBoardingWord();
        }

        // In edit modes, a playhead more than half a second (500,000 microseconds) before the
        // range start is moved to the range start once; the guard resets when the playhead passes
        // that point.
        if (mode == EditMode.Style ||  mode == EditMode.Timing ||  mode == EditMode.Text ) {
            if (timeUs < rangeStart - 500000 && !seekBackGuard) {
                seekPlayer((int) (rangeStart / 1000));
                seekBackGuard = true;
            } else if (timeUs > rangeStart - 500000) {
                seekBackGuard = false;
            }
        }

        if (textLayerPlayer != null) {
            textLayerPlayer.renderFrame(timeUs);
        }

        // Timing mode drives the timing panel; Base mode highlights the playing sentence and,
        // while the previous window compute found the list not ready, retries it.
        if (mode == EditMode.Timing) {
            timingPanel.seekTo(timeUs);
        } else if (mode == EditMode.Base) {
            sentencesPanel.updateHighlight(timeUs);
            if (scrollState > 0) {
                onScrollChanged();
            }
        }

        if (ignoreScroll) {
            ignoreScroll = false;
        } else {

            // Playhead before the shown window: the window restarts one second (1,000,000
            // microseconds) before it, clamped at zero, and its end is derived from the list
            // layout; for example timeUs 3,000,000 with startTime 5,000,000 gives a new startTime
            // of 2,000,000.
            if (!DisplayModel.getInstance().isEditing && endTime > 0 && timeUs < startTime) {
                startTime = timeUs - 1000000;
                if (startTime <= 0) {
                    startTime = 0;
                }
                endTime = computeEndTime(startTime);
                AppLogger.getInstance().log("updated1 st:" + startTime + " et:" + endTime + " ct:" + timeUs);
                // scroll the text accordingly
                scrollToCurrentRange();
                timeLine.configureAt(startTime, endTime, timeUs, scrollView.getScrollY());
                seekBar.setCurrentTime(timeUs);
            } else if (!DisplayModel.getInstance().isEditing && endTime > 0 && timeUs > endTime) {

                if (endTime + (timeUs - endTime) / 2 + 1000000 < (DisplayModel.getInstance().durationSeconds * 1000.0)) {
                    endTime = endTime + (timeUs - endTime) / 2 + 1000000;
                } else {
                    endTime = (long) (DisplayModel.getInstance().durationSeconds * 1000.0);
                }
                startTime = computeStartTime(endTime);

                AppLogger.getInstance().log("updated2 st:" + startTime + " et:" + endTime + " ct:" + timeUs);
                scrollToCurrentRange();
                timeLine.configureAt(startTime, endTime, timeUs, scrollView.getScrollY());
                seekBar.setCurrentTime(timeUs);
            } else if (!DisplayModel.getInstance().isEditing && endTime > 0 && timeUs > endTime - ((endTime - startTime) / 7) && (endTime + (endTime - startTime) / 7) < (DisplayModel.getInstance().durationSeconds * 1000.0)) {
                // the playhead is close to the end of the shown range, so move the range forward
                endTime += 52000;
                while (timeUs > endTime - ((endTime - startTime) / 7)) {
                    endTime += 12000;
                }
                startTime = computeStartTime(endTime);
                AppLogger.getInstance().log("updated3 st:" + startTime + " et:" + endTime + " ct:" + timeUs);
                scrollToCurrentRange();
                timeLine.configureAt(startTime, endTime, timeUs, scrollView.getScrollY());
                seekBar.setCurrentTime(timeUs);
            } else {

                seekBar.setCurrentTime(timeUs);

                timeLine.setCurrentTime(timeUs);
            }
        }
        // In the Sentences editor with a style selection, the overlay hides while a different
        // sentence is playing; for any style selection it also hides while the playing sentence is
        // a SubtitleLowSentence.
        if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && playingSentenceIndex != DisplayModel.getInstance().getSelectedIndex() && DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Style) {
            overlayView.setVisibility(View.INVISIBLE);
        } else if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Style) {
            if (DisplayModel.getInstance().getSentences().get(playingSentenceIndex) instanceof SubtitleLowSentence) {
                overlayView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Scrolls the list to the pixel offset of startTime scaled by a fixed factor; autoScroll is
     * cleared so the scroll callback this causes does not recompute the window or seek the player.
     */
    public void scrollToCurrentRange() {
        scrollView.setScrollY((int) (timeToScrollY(startTime) * 1.0375196322560638f));
        autoScroll = false;
    }

    /**
     * Makes the shown time window the loop range, used when a selection is cleared.
     */
    public void captureRange() {
        rangeStart = startTime;
        rangeEnd = endTime;
    }

    /**
     * Maps a time in microseconds to a list pixel offset: walks from the item at the viewport top
     * to the item whose endTime covers the time, then interpolates within its top and bottom; for
     * example an item spanning 400 to 600 px and 2,000,000 to 4,000,000 gives 500 for 3,000,000.
     * Any failure, such as running past the list, returns lastScrollY.
     */
    public int timeToScrollY(long time) {
        try {
            int pos = DisplayModel.getInstance().editItems.get(sentenceIndex).top;
            int k = sentenceIndex;
            while (time > DisplayModel.getInstance().editItems.get(k).endTime) {
                k++;
            }
            double posFraction = (double) (time - DisplayModel.getInstance().editItems.get(k).startTime) / (DisplayModel.getInstance().editItems.get(k).endTime - DisplayModel.getInstance().editItems.get(k).startTime);
            if (posFraction > 1.0) {
                posFraction = 1.0;
            } else if (posFraction < 0.0) {
                posFraction = 0.0;
            }
            return DisplayModel.getInstance().editItems.get(k).top + (int) (posFraction * (DisplayModel.getInstance().editItems.get(k).bottom - DisplayModel.getInstance().editItems.get(k).top));

        } catch (Exception ex) {

        }
        return lastScrollY;
    }
    /**
     * Creates the MediaPlayer on the video surface from the project file, or from the picked URI
     * when there is no project, starts it and starts the poll; any failure is only logged, leaving
     * mediaPlayer possibly set but not playing.
     */
    public void startVideoPlayback() {
        try {

            Surface s = playerSurface.getHolder().getSurface();
            clearVideoSurface(s);
            // The video surface is made translucent after the clear so letterbox areas show the
            // frame's background.
            playerSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            String path = (project != null) ? project.originalMp4FilePath : PathResolver.getPath(EditVideoActivity.this, mediaUri);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(s);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // At the end of the video every play button shows the play icon; looping is off so
            // completion is reached.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    for (ImageButton playButton : playButtons) {
                        playButton.setImageResource(R.drawable.ic_play_btn);
                    }
                    boolean onBoardingCompleted = AppSettings.getInstance().onBoardingCompleted;
                }
            });
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
            // Selection stays locked while playing; pausing through onPlayPauseClcked unlocks it.
            DisplayModel.getInstance().selectionLocked = true;
            // start the playhead
            playbackHandler.postDelayed(updateTimeTask, 50);
            System.gc();
        } catch (Exception ex) {
            AppLogger.getInstance().logException(EditVideoActivity.class.getSimpleName(), ex);
        }
    }

    /**
     * Sizes the preview area. For export formats other than Regular, the two overlay views move
     * into mainVideoFrame, which takes the export aspect ratio; for Regular they live in
     * aspectLayout sized to the source video's ratio. Both paths give BasicTextLocationHelper the
     * final pixel size so text positions match.
     */
    public void updateSurfaceLayout(EditVideoActivity parent) {
        try {
            if (overlaySurface == null) return;
            AppLogger.getInstance().logCheckpoint();
            // compute the best target area for the aspect ratio
            if (parent.project.exportMode != null && parent.project.exportMode != VideoProject.ExportMode.Regular) {
                // Views are moved only when not already in the target container, so repeated calls
                // do not add a child twice.
                if (aspectLayout.indexOfChild(overlaySurface) > -1) {
                    aspectLayout.removeView(overlaySurface);
                    aspectLayout.removeView(overlayView);
                }
                if (mainVideoFrame.indexOfChild(overlaySurface) == -1) {
                    mainVideoFrame.addView(overlaySurface);
                    mainVideoFrame.addView(overlayView);
                }

                int totalHeight = parent.getWindow().getDecorView().getHeight();
                int maxHeight;
                int maxWidth = surfaceWidth;
                // Heights use 40 percent of the window; with a 2000 px window that is 800, giving
                // widths of 640 for Facebook, 1000 for Twitter and 450 for Story. Division runs
                // before multiplication, so widths are truncated: 803 gives 803 / 5 * 4 = 640.
                // Square takes the smaller of 800 and the frame width.
                switch (parent.project.exportMode) {
                    case Square:
                        maxHeight = maxWidth = Math.min((int) (totalHeight * 0.4), maxWidth);
                        break;
                    case Facebook:
                        maxHeight = (int) (totalHeight * 0.4);
                        maxWidth = maxHeight / 5 * 4;
                        break;
                    case Twitter:
                        maxHeight = (int) (totalHeight * 0.4);
                        maxWidth = maxHeight / 4 * 5;
                        break;
                    case Story:
                        maxHeight = (int) (totalHeight * 0.4);
                        maxWidth = maxHeight / 16 * 9;
                        break;
                    default:
                        maxHeight = maxWidth;
                        break;
                }

                RelativeLayout.LayoutParams relParsm = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
                relParsm.addRule(RelativeLayout.BELOW, R.id.settings);
                relParsm.addRule(RelativeLayout.CENTER_VERTICAL);
                relParsm.addRule(RelativeLayout.CENTER_IN_PARENT);
                mainVideoFrame.setLayoutParams(relParsm);

                FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(maxWidth, maxHeight);
                framelayoutParams.gravity = Gravity.CENTER;
                aspectLayout.setLayoutParams(framelayoutParams);
                BasicTextLocationHelper.getInstance().setSufaceSize(maxWidth, maxHeight);
                mainVideoFrame.setBackgroundColor(Color.parseColor(project.backgroundColor));

            } else {

                if (mainVideoFrame.indexOfChild(overlaySurface) > -1) {
                    mainVideoFrame.removeView(overlaySurface);
                    mainVideoFrame.removeView(overlayView);
                }
                if (aspectLayout.indexOfChild(overlaySurface) == -1) {
                    aspectLayout.addView(overlaySurface);
                    aspectLayout.addView(overlayView);
                }
                // Regular mode fits the source ratio into the frame width, capped at 40 percent of
                // the window; for example 1920x1080 in a 1080 px frame gives height 607 and width
                // 1079. A project marked vertical but stored landscape uses the inverted ratio for
                // the width.
                int maxHeight = (int) ((double) project.originalHeight / project.originalWidth * surfaceWidth);
                int totalHeight = (int) (parent.getWindow().getDecorView().getHeight() * 0.4);
                if (maxHeight > totalHeight) {
                    maxHeight = totalHeight;
                }
                int maxWidth;
                if (project.isVertical() && project.originalWidth > project.originalHeight) {
                    maxWidth = (int) (((double) project.originalHeight / project.originalWidth) * maxHeight);
                } else {
                    maxWidth = (int) ((double) project.originalWidth / project.originalHeight * maxHeight);
                }

                RelativeLayout.LayoutParams relParsm = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
                relParsm.addRule(RelativeLayout.BELOW, R.id.settings);
                relParsm.addRule(RelativeLayout.CENTER_VERTICAL);
                relParsm.addRule(RelativeLayout.CENTER_IN_PARENT);
                mainVideoFrame.setLayoutParams(relParsm);

                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(maxWidth, maxHeight);
                frameParams.gravity = Gravity.CENTER;
                aspectLayout.setLayoutParams(frameParams);
                BasicTextLocationHelper.getInstance().setSufaceSize(maxWidth, maxHeight);
                // Vertical projects mark playback as paused in the shared model.
                DisplayModel.getInstance().playbackPaused = project != null && project.isVertical();

            }
        } catch (Exception ex) {
            AppLogger.getInstance().logException("", ex);
        }
    }

    /**
     * Seeks in milliseconds; API 26 and later use SEEK_CLOSEST for frame-exact positioning, older
     * versions fall back to the default seek, which snaps to a nearby sync frame.
     */
    public void seekPlayer(int timeMs) {

        try {
            int apiver = android.os.Build.VERSION.SDK_INT;
            if (mediaPlayer == null) finish();
            if (apiver >= 26) {
                mediaPlayer.seekTo(timeMs, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(timeMs);
            }

        } catch (Exception ex) {
            AppLogger.getInstance().logException("mPlayerSeek ", ex);
        }
    }

    @Override
    public void onRangeChanged(long newTime, boolean isRangeStart) {
        seekPlayer((int) (newTime / 1000));
        if (isRangeStart) {
            mediaPlayer.pause();
        }
        if (newTime < startTime) {
            startTime = newTime - 1000000;
            if (startTime <= 0) {
                startTime = 0;
            }
            endTime = computeEndTime(startTime);

            scrollToCurrentRange();
            timeLine.configureAt(startTime, endTime, newTime, scrollView.getScrollY());
        }

    }

    @Override
    public void onDragStart() {
        ignoreScroll = true;
    }

    /**
     * Sets the loop range in microseconds and turns looping on; the flag argument is not read
     * here.
     */
    public void setEditRange(long start, long end, boolean alterTimeLine) {
        rangeStart = start;
        rangeEnd = end;
        rangeActive = true;
    }

    @Override
    public void onDragEnd() {
        ignoreScroll = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                mediaUri = data.getData();
            } else if (requestCode == 2) {
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    try {
                        InputStream stream = this.getContentResolver().openInputStream(data.getData());
                        Bitmap selectedImage = BitmapFactory.decodeStream(stream);
                        DisplayModel.getInstance().addImage(selectedImage);
                    } catch (Exception ex) {

                    }
                }
            }

        }
    }

    /**
     * In Base mode leaves the editor; in the other modes it restores the Base layout (panels,
     * pager, timeline, saved scroll position, Publish label) and clears the loop range in every
     * case.
     */
    public void onBackBtnClicked(View v) {
        sentencesPanel.setVisibility(View.VISIBLE);
        switch (mode) {
            case Base:
                DisplayModel.getInstance().resetSelectedMode();
                finish();
                break;
            case Text:
                mode = EditMode.Base;
                DisplayModel.getInstance().resetSelectedMode();
                sentencesPanel.rebuildSentences();
                scrollView.setScrollY(savedScrollY);
                editorPager.setVisibility(View.VISIBLE);
                textEditor.setVisibility(View.GONE);
                textEditor.setText("");
                // Toggles the keyboard off after text editing, which opened it.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                sentencesPanel.rebuildSentences();
                timeLine.setVisibility(View.VISIBLE);
                topRightButton.setText(R.string.button_publish);
                break;
            case Timing:
                mode = EditMode.Base;
                DisplayModel.getInstance().resetSelectedMode();
                timingPanel.setVisibility(View.GONE);
                seekLayoutFrame.setVisibility(View.VISIBLE);
                timeLine.setVisibility(View.VISIBLE);
                editorPager.setVisibility(View.VISIBLE);
                sentencesPanel.rebuildSentences();
                scrollView.setScrollY(savedScrollY);
                overlayView.setVisibility(View.INVISIBLE);
                topRightButton.setText(R.string.button_publish);
                break;
            case Style:
                mode = EditMode.Base;
                DisplayModel.getInstance().resetSelectedMode();
                stylePanel.setVisibility(View.GONE);
                seekLayoutFrame.setVisibility(View.VISIBLE);
                timeLine.setVisibility(View.VISIBLE);
                editorPager.setVisibility(View.VISIBLE);
                sentencesPanel.rebuildSentences();
                scrollView.setScrollY(savedScrollY);
                overlayView.setVisibility(View.INVISIBLE);
                topRightButton.setText(R.string.button_publish);
                break;
        }
        rangeActive = false;
    }
    @Override
    public void onBackPressed() {
        onBackBtnClicked(null);
    }

    /**
     * Lets the user pick an image to add
     */
    @Override
    public void clearTimeline() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditVideoActivity surface = this;
        try {
            playButtons = new ArrayList<ImageButton>(2);

            AppLogger.getInstance().startSession(this);
            DisplayModel.getInstance().setController(this);
            setContentView(R.layout.activity_preview_player);
            project = AppSettings.getInstance().getCurrentProject();
            if (project == null) {
                finish();
            }

            aspectLayout = (AspectFrameLayout) findViewById(R.id.playMovie_afl);
            aspectLayout.setBackgroundColor(Color.RED);
            mainVideoFrame = findViewById(R.id.mainVideoFrame);

            topRightButton = (TextView) findViewById(R.id.right_top_btn);

            playerSurface = (SurfaceView) findViewById(R.id.playMovie_surface);
            playerSurface.getHolder().addCallback(this);
            // Runs after first layout: creates the overlays, sizes them, then places the draggable
            // text rectangle from the project's custom location or a default of 10 to 90 on both
            // axes.
            mainVideoFrame.post(new Runnable() {
                @Override
                public void run() {
                    setupViews(surface);
                    updateSurfaceLayout(surface);

                    // use custom text location
                    try {
                        if (AppSettings.getInstance().getCurrentProject() != null && AppSettings.getInstance().getCurrentProject().customTextLocation != null) {
                            overlayView.setupDragableRect(AppSettings.getInstance().getCurrentProject().customTextLocation.getLocation());
                        } else {
                            overlayView.setupDragableRect(new Rect(10, 10, 90, 90));
                        }
                    } catch (Exception ex) {
                        AppLogger.getInstance().logException("customTextLocation", ex);
                    }
                }
            });

            textEditController = new TextEditController(this, null, this);

            textEditor = findViewById(R.id.edit_word_item);
            EditPagerAdapter editPagerAdapter = new EditPagerAdapter(this);
            editorPager = (ViewPager) findViewById(R.id.view_pager);
            editorTabs = findViewById(R.id.tabDots);
            editorTabs.setupWithViewPager(editorPager, true);
            // Pager pages map to editor modes: 0 is Sentences, 1 is StaticObjects, 2 is Format.
            // Changing page leaves any active edit mode and updates the tab icons so only the
            // current page is coloured.
            editorPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    DisplayModel.getInstance().editorMode = position > 1 ? DisplayModel.EditorMode.Format : position > 0 ? DisplayModel.EditorMode.StaticObjects : DisplayModel.EditorMode.Sentences;
                    if (mode != EditMode.Base) {
                        onBackBtnClicked(null);
                    }
                    editorTabs.getTabAt(0).setIcon(position == 0 ? R.drawable.ic_script : R.drawable.ic_script_grey);
                    editorTabs.getTabAt(1).setIcon(position == 1 ? R.drawable.ic_layers : R.drawable.ic_layers_grey);
                    editorTabs.getTabAt(2).setIcon(position == 2 ? R.drawable.ic_square_format : R.drawable.ic_square_format_grey);
                }

                @Override
                public void onPageScrolled(int position, float offset, int positionOffset) {

                }

                @Override
                public void onPageScrollStateChanged(int position) {
                }
            });

            // Keeps all three pages alive so switching pages does not rebuild them.
            editorPager.setOffscreenPageLimit(3);
            editorPager.setAdapter(editPagerAdapter);

            editorTabs.getTabAt(0).setIcon(R.drawable.ic_script);
            editorTabs.getTabAt(1).setIcon(R.drawable.ic_layers_grey);
            editorTabs.getTabAt(2).setIcon(R.drawable.ic_square_format_grey);

            FontLoader.getInstance().loadFonts(getAssets());
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            deleteWordsPanel = (FrameLayout) findViewById(R.id.delet_words_panel);

            stylePanel = (StylePanel) findViewById(R.id.sentence_style_panel);
            timingPanel = (TimingPanelView) findViewById(R.id.sentence_timing_panel);
            timingPanel.setBarListener(this);
            seekLayoutFrame = (FrameLayout) findViewById(R.id.seeklayoutframe);
            seekBar = (SeekBarView) findViewById(R.id.seekbarview);
            // The seek bar and timing panel report range changes and drags back to this activity.
            seekBar.setListener(this);
            playPauseButton = (ImageButton) findViewById(R.id.play_pause_btn);
            playButtons.add(playPauseButton);
            playTimeLabel = (TextView) findViewById(R.id.formated_play_time);
            settingsPopup = new SettingsPopup(this);
            projectLoaded = false;

        } catch (Exception ex) {
            AppLogger.getInstance().logException("", ex);
            finish();
            return;
        }

        try {
            // Event payload counts edited and flat sentences and adds the project id and usage
            // data; failures here are ignored so analytics never blocks editing.
            JSONObject eventMap = new JSONObject();
            eventMap.put("editedDisplaySentences", project.editedDisplaySentences != null ? project.editedDisplaySentences.size() : 0);
            eventMap.put("flatSentences", project.flatSentenceList.size());
            eventMap.put("vidID", AppSettings.getInstance().getCurrentProject().created_time_id);
            eventMap.put("vidSession", UserStatsNew.getInstance().getSessionData());
            eventMap.put("vidGeneral", UserStatsNew.getInstance().getGeneralData());
            if(UserStatsNew.getInstance().subscritonType!="n"){
                eventMap.put("vidSubscribe", UserStatsNew.getInstance().getSubscriptionData());
            }

            AppLogger.getInstance().trackEvent("editVideo", eventMap);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        AppLogger.getInstance().endSession();
    }

    @Override
    public boolean onError(MediaPlayer player, int i, int i1) {
        mediaPlayer.reset();
        return true;
    }

    @Override
    protected void onPause() {
        AppLogger.getInstance().log("PlayMovieActivity onPause");
        super.onPause();

        // Activity's been paused.  release the resources.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                for (ImageButton playButton : playButtons) {
                    playButton.setImageResource(R.drawable.ic_play_btn);
                }
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
        AppSettings.getInstance().saveState();
    }

    /**
     * Pauses without touching selection locks, used before opening the text editor.
     */
    public void onPauseIfPlaying(View v) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                for (ImageButton playButton : playButtons) {
                    playButton.setImageResource(R.drawable.ic_play_btn);
                }
            }
        }
    }

    /**
     * Play button handler; unlike togglePlayPause it also unlocks selection while paused and locks
     * it while playing, so the user can pick sentences only when the video is still.
     */
    public void onPlayPauseClcked(View v) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                DisplayModel.getInstance().selectionLocked = false;
                DisplayModel.getInstance().isLocked = true;
                for (ImageButton playButton : playButtons) {
                    playButton.setImageResource(R.drawable.ic_play_btn);
                }
            } else {
                seekPlayer((int) (playheadTime / 1000));
                AppLogger.getInstance().log("start onPlayPauseClcked:" + playheadTime / 1000);
                mediaPlayer.start();
                DisplayModel.getInstance().selectionLocked = true;
                DisplayModel.getInstance().isLocked = false;
                for (ImageButton playButton : playButtons) {
                    playButton.setImageResource(R.drawable.ic_pause_btn);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        AppLogger.getInstance().log("PlayMovieActivity onResume");
        super.onResume();

        TextLayerPlayer.getInstance().stopLogo();
        if (mediaPlayer == null && projectLoaded) {
            startVideoPlayback();
        }
        updateSurfaceLayout(this);
    }

    @Override
    public void setPlaybackRange(long startTime, long endTime) {
        rangeStart = startTime;
        rangeEnd = endTime;
    }

    @Override
    public void updatePlayhead(long time) {

        savedScrollY = scrollView.getScrollY();

        sentencesPanel.rebuildSentences();
        textEditPanel.reload();

        scrollView.setScrollY(savedScrollY);
        overlayView.setVisibility(View.INVISIBLE);
        deleteWordsPanel.setVisibility(View.INVISIBLE);
        if (time != -1) {
            seekPlayer((int) (time / 1000));
        }
    }


    /**
     * Stops the preview, saves state and opens the composer activity with the source path, output
     * path and effect index; each putExtras call merges its bundle into the intent's extras.
     */
    public void saveProject(View v) {
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception ex) {
            AppLogger.getInstance().logException("", ex);
        }
        AppSettings.getInstance().saveState();

        AppLogger.getInstance().endSession();
        Intent intent = new Intent();
        intent.setClass(this, ComposerVideoEffectCoreActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("srcMediaName1", project.originalMp4FilePath);
        intent.putExtras(bundle);

        bundle = new Bundle();
        bundle.putString("dstMediaPath", StoragePaths.getOutputPath(this));
        bundle.putInt("effectIndex", 4);
        intent.putExtras(bundle);

        bundle = new Bundle();
        bundle.putString("srcUri1", project.originalMp4FilePath);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * The picked video comes back as request 1 in onActivityResult.
     */
    public void selectMedia(View v) {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), 1);
    }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        AppLogger.getInstance().log("edit video surfaceChanged fmt=" + i + " size=" + i1 + "x" + i2);
        AppSettings.getInstance().getCurrentProject().vertical = i2 >= i1;
        Surface surface = surfaceHolder.getSurface();
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("EditVideoActivity", "surfaceCreated");
         if (overlaySurface != null && holder == overlaySurface.getHolder()) {
            initTextLayerPlayer(holder.getSurface());
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLogger.getInstance().log("edit video  Surface destroyed" );
    }


    @Override
    public void onScrollChanged() {
        if (scrollView.getScrollX() > 0) return;
        if (autoScroll && !DisplayModel.getInstance().isEditing && mode == EditMode.Base) {
            ignoreScroll = true;
            int scrollY = scrollView.getScrollY();
            if (scrollY == 0) {
                AppLogger.getInstance().log("scrl 0");
            }
            scrollViewportHeight = scrollView.getHeight();
            int totalHeight = sentencesPanel.getHeight();
            // When the list is taller than the viewport and the viewport exceeds 500 px, 300 px
            // are excluded from the usable height; for example 1200 becomes 900.
            if (totalHeight > scrollViewportHeight && scrollViewportHeight > 500) {
                scrollViewportHeight -= 300;
            }
            // we need to compute the timings for the current range. The range isn't going to be regular since the text has different
            // scrolling rates for different cases! So we need to compute the durations for each index by checking where the top of the
            // scrolling window's timings are, and then checking the bottom's timings to compute the active range
            DensityUtils.getDensity(this);
            DensityUtils.dpToPx(300f, this);

            timeLine.setSentencesScrollHeight(scrollViewportHeight);
            // A zero list height or pending recalcs sets scrollState to 3 so later playback ticks
            // call this again until layout is ready.
            scrollState = totalHeight != 0 && sentencesPanel.pendingRecalcs <= 0 ? 0 : 3;
            // First estimate spreads the duration evenly over the list height, for example scrollY
            // 300 of 3000 gives a start at a tenth of the duration; the per-item pass below
            // replaces it once items have positions.
            double startFraction = (double) (scrollY) / (double) totalHeight;
            double endFraction = (scrollY + scrollViewportHeight) / (double) totalHeight;

            startTime = (long) (startFraction * DisplayModel.getInstance().durationSeconds * 1000.0);
            endTime = (long) (endFraction * DisplayModel.getInstance().durationSeconds * 1000.0);
            sentenceIndex = 0;
            try {
                // Per-item pass runs only when the last item has a bottom greater than zero,
                // meaning item positions exist.
                if (DisplayModel.getInstance().editItems != null && DisplayModel.getInstance().editItems.size() > 0 && DisplayModel.getInstance().editItems.get(DisplayModel.getInstance().editItems.size() - 1).bottom > 0) {


                    // Finds the item under the viewport top and interpolates inside it; for
                    // example an item spanning 200 to 400 px with scrollY 300 gives half its
                    // duration after its startTime.
                    while (scrollY > DisplayModel.getInstance().editItems.get(sentenceIndex).bottom && sentenceIndex < DisplayModel.getInstance().editItems.size() - 1) {
                        sentenceIndex++;
                    }

                    double fraction = (double) (scrollY - DisplayModel.getInstance().editItems.get(sentenceIndex).top) / (double) (DisplayModel.getInstance().editItems.get(sentenceIndex).getHeight());
                    if (fraction < 0.0) {
                        fraction = 0.0;
                    } else if (fraction > 1.0) {
                        fraction = 1.0;
                    }
                    startTime= (long) (fraction * DisplayModel.getInstance().editItems.get(sentenceIndex).getDuration()) + DisplayModel.getInstance().editItems.get(sentenceIndex).startTime;

                    // Same mapping for the viewport bottom, searching forward from the top item.
                    int k = sentenceIndex;
                    while (k < DisplayModel.getInstance().editItems.size() - 1 && (scrollY + scrollViewportHeight) > DisplayModel.getInstance().editItems.get(k).bottom) {
                        k++;
                    }
                    fraction = (double) ((scrollY + scrollViewportHeight) - DisplayModel.getInstance().editItems.get(k).top) / (double) (DisplayModel.getInstance().editItems.get(k).getHeight());
                    if (fraction > 1.0) {
                        fraction = 1.0;
                    } else if (fraction < 0.0) {
                        fraction = 0.0;
                    }

                    endTime= (long) (fraction * DisplayModel.getInstance().editItems.get(k).getDuration()) + DisplayModel.getInstance().editItems.get(k).startTime;

                }
            } catch (Exception ex) {
                AppLogger.getInstance().logException(this.getLocalClassName(), ex);
            }
            // move the player to the correct point in time now
            if (mediaPlayer != null) {
                // Seeks: to zero when scrolled back to the top or after a restart, just after the
                // window start (by 100,000 microseconds) when the playhead is before it, or to the
                // start of the last 1/6.9 of the window when the playhead is past that point.
                if (lastScrollY > 0 && scrollY == 0) {

                    seekPlayer(0);
                } else if (seekToStartPending) {
                    seekPlayer(0);
                    seekToStartPending = false;
                } else if (playheadTime <= startTime) {
                    seekPlayer((int) (( startTime + 100000) / 1000));
                } else if (playheadTime > endTime - ((endTime - startTime) / 6.9)) {
                    int pos = (int) ((endTime - ((endTime - startTime) / 6.9)) / 1000);
                    if (pos > 0) {
                        seekPlayer(pos);
                    }
                }
            }
            timeLine.configure(startTime, endTime, scrollY);
            lastScrollY = scrollY;
        } else {
            if (DisplayModel.getInstance().isEditing) {
                scrollState = 2;
            }
        }
        autoScroll = true;
    }
    /**
     * Given a start time, returns the time at the viewport bottom: maps the start to a pixel
     * offset inside its item, adds scrollViewportHeight and maps back through the item there. If
     * the result is before the current startTime field, the current endTime field is returned. For
     * example a start in the middle of an item at 400 to 600 px gives 500, plus 900 is 1400, which
     * in an item spanning 1300 to 1500 px maps to its midpoint time.
     */
    public long computeEndTime(long nstartTime) {
        int centerLineTime = DisplayModel.getInstance().editItems.get(sentenceIndex).top;
        int k = sentenceIndex;
        while (k < DisplayModel.getInstance().editItems.size() - 1 && nstartTime > DisplayModel.getInstance().editItems.get(k).endTime) {
            k++;
        }
        double fraction = (double) (nstartTime - DisplayModel.getInstance().editItems.get(k).startTime) / (double) (DisplayModel.getInstance().editItems.get(k).endTime - DisplayModel.getInstance().editItems.get(k).startTime);
        if (fraction < 0.0) {
            fraction = 0.0;
        } else if (fraction > 1.0) {
            fraction = 1.0;
        }
        centerLineTime = DisplayModel.getInstance().editItems.get(k).top + (int) (fraction * (DisplayModel.getInstance().editItems.get(k).bottom - DisplayModel.getInstance().editItems.get(k).top));

        while (k < DisplayModel.getInstance().editItems.size() - 1 && centerLineTime + scrollViewportHeight > DisplayModel.getInstance().editItems.get(k).bottom) {
            k++;
        }
        fraction = (double) ((centerLineTime + scrollViewportHeight) - DisplayModel.getInstance().editItems.get(k).top) / (double) (DisplayModel.getInstance().editItems.get(k).getHeight());
        if (fraction > 1.0) {
            fraction = 1.0;
        } else if (fraction < 0.0) {
            fraction = 0.0;
        }
        long endTime= (long) (fraction * DisplayModel.getInstance().editItems.get(k).getDuration()) + DisplayModel.getInstance().editItems.get(k).startTime;
        if (endTime >= startTime) {
            return endTime;
        }
        return this.endTime;
    }
    /**
     * Inverse of computeEndTime: maps an end time to a pixel offset, subtracts
     * scrollViewportHeight, walks back to the item containing that offset and maps it to a time,
     * clamped to zero.
     */
    public long computeStartTime(long nstartTime) {
        int centerLineTime = DisplayModel.getInstance().editItems.get(sentenceIndex).top;
        int k = sentenceIndex;
        while(k < DisplayModel.getInstance().editItems.size() - 1 && nstartTime > DisplayModel.getInstance().editItems.get(k).endTime) {
            k++;
        }
        double fraction = (double)(nstartTime - DisplayModel.getInstance().editItems.get(k).startTime) / (double)(DisplayModel.getInstance().editItems.get(k).endTime - DisplayModel.getInstance().editItems.get(k).startTime);
        if(fraction > 1.0) {
            fraction = 1.0;
        } else if(fraction < 0.0) {
            fraction = 0.0;
        }
        centerLineTime = DisplayModel.getInstance().editItems.get(k).top + (int)(fraction * (DisplayModel.getInstance().editItems.get(k).bottom - DisplayModel.getInstance().editItems.get(k).top));
        centerLineTime = centerLineTime - scrollViewportHeight;

        while(centerLineTime > 0 && centerLineTime < DisplayModel.getInstance().editItems.get(k).top) {
            k--;
        }

        fraction = (double)(centerLineTime - DisplayModel.getInstance().editItems.get(k).top)/ (double)(DisplayModel.getInstance().editItems.get(k).getHeight());
        if(fraction > 1.0) {
            fraction = 1.0;
        } else if(fraction < 0.0) {
            fraction = 0.0;
        }
        long startTime = (long) (fraction * DisplayModel.getInstance().editItems.get(k).getDuration()) + DisplayModel.getInstance().editItems.get(k).startTime;
        if(startTime < 0) {
            startTime = 0;
        }
        return startTime;
    }

    /**
     * Must run after layout, since it reads the frame width. Creates the text surface stacked
     * above the video surface (media overlay Z order, translucent) and the selection overlay, both
     * filling their parent; neither is attached here, updateSurfaceLayout adds them.
     */
    public void setupViews(EditVideoActivity parent) {
        surfaceWidth = mainVideoFrame.getWidth();
        // we need to add our target surface
        overlaySurface = new SurfaceView(parent);
        overlaySurface.getHolder().addCallback(parent);
        overlaySurface.setZOrderMediaOverlay(true);
        overlaySurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        overlaySurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Only the initial touch of a gesture is hit-tested; returning false leaves the
                // event to the view's other handling.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    handleSurfaceTouch(v, e.getX(), e.getY());
                }
                return false;
            }
        });
        FrameLayout.LayoutParams glParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        overlaySurface.setLayoutParams(glParams);
        overlayView = new SentenceOverlayView(parent);
        overlayView.setVisibility(View.INVISIBLE);
        overlayView.setLayoutParams(glParams);
    }

    /**
     * Attaches the shared TextLayerPlayer to the overlay surface on the first call, fills in the
     * first style pack when none is set, and loads the project 200 ms later.
     */
    public void initTextLayerPlayer(Surface surface) {
        if (textLayerPlayer == null) {
            textLayerPlayer = TextLayerPlayer.getInstance();
            textLayerPlayer.setSurface(surface);
            textLayerPlayer.setRenderListener(this);

        }

        if (DisplayModel.getInstance().stylePack == null) {
            DisplayModel.getInstance().stylePack = ((StylePack) StylePack.getStylePckList().get(0)).clon();
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadProject();

            }
        }, 200);

    }

    /**
     * Converts a tap from view pixels to the text-location coordinate space, for example x 540 in
     * a 1080 px view with a helper width of 100 gives 50. Taps are handled only while no selection
     * overlay is shown.
     */
    public void handleSurfaceTouch(View v, float x, float y) {
        x = x / v.getWidth() * BasicTextLocationHelper.getInstance().width;
        y = y / v.getHeight() * BasicTextLocationHelper.getInstance().height;
        if (overlayView.getVisibility() == View.INVISIBLE) {
            // In the Sentences editor the playing sentence wins; otherwise objects are tested from
            // the end of the list backwards and a hit switches to the objects page. With no hit,
            // the playing sentence is selected anyway.
            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                if (DisplayModel.getInstance().sentences.size() > 0) {
                    DisplaySentence currentSentence = (DisplaySentence) DisplayModel.getInstance().sentences.get(playingSentenceIndex);
                    if (currentSentence.pointsInLocation((int) x, (int) y)) {
                        DisplayModel.getInstance().selectSentence(playingSentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
                    } else if (DisplayModel.getInstance().objects.size() > 0) {
                        for (int i = DisplayModel.getInstance().objects.size() - 1; i >= 0; i--) {
                            DisplayObject object = DisplayModel.getInstance().objects.get(i);
                            if (object.pointsInLocation((int) x, (int) y)) {
                                editorPager.setCurrentItem(1);
                                DisplayModel.getInstance().selectSentence(i, null, DisplayModel.SelectedSentnceMode.Style);
                                return;
                            }
                        }
                        DisplayModel.getInstance().selectSentence(playingSentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
                    } else {
                        DisplayModel.getInstance().selectSentence(playingSentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
                    }
                }
            } else {
                for (int i = DisplayModel.getInstance().objects.size() - 1; i >= 0; i--) {
                    DisplayObject object = DisplayModel.getInstance().objects.get(i);
                    if (object.pointsInLocation((int) x, (int) y)) {
                        DisplayModel.getInstance().selectSentence(i, null, DisplayModel.SelectedSentnceMode.Style);
                        return;
                    }
                }

                if (DisplayModel.getInstance().sentences.size() > 0) {
                    DisplayObject currenttext = DisplayModel.getInstance().sentences.get(playingSentenceIndex);
                    if (currenttext.pointsInLocation((int) x, (int) y)) {
                        editorPager.setCurrentItem(0);
                        DisplayModel.getInstance().selectSentence(playingSentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
                    }
                }
            }
        }

    }

    /**
     * loadProject
     * Loads the available video for display and creates an initial set of sentences for the user to play around with
     */
    public void loadProject() {
        // Uses the project's edited sentences when present, otherwise generates sentences from the
        // project; then sets durations and the seek bar, redraws everything, computes the first
        // window and starts playback. Any failure shows an error and closes the activity.
        try {
            if (project != null && (project.editedDisplaySentences == null || project.editedDisplaySentences.size() == 0)) {
                DisplayModel.getInstance().setSentences(textLayerPlayer.createSentences(project));
            } else {
                DisplayModel.getInstance().setSentences(project.editedDisplaySentences);
                BasicTextLocationHelper.getInstance().notifyListnersUpdateOld();
            }
            DisplayModel.getInstance().durationSeconds = project.duration;
            // Loop end and window end start at the full duration, so the first window covers the
            // whole video until onScrollChanged narrows it.
            rangeEnd = (int) project.getDuration();
            endTime = rangeEnd;

            // setup the seek range
            seekBar.setRange(0, project.getDuration());


            textLayerPlayer.reloadSentences();

            sentencesPanel.rebuildSentences();
            onScrollChanged();
            projectLoaded = true;
            if (project != null) {
                clickPlayStop(null);
            }
        } catch (Exception ex) {
            AppLogger.getInstance().logException(EditVideoActivity.class.getSimpleName(), ex);
            Toast.makeText(this, R.string.error_loading_project, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * clickPlayStop
     * Handles the first run, whereby we still need to load a media file. User should select one and press start
     *
     */
    public void clickPlayStop(View v) {
        // A button labelled RESUME only clears the loop range and relabels itself.
        if (v != null) {
            Button btn = (Button) v;
            if ("RESUME".equals(btn.getText().toString())) {

                rangeActive = false;
                btn.setText("Stop");
                return;
            }
        }
        {
            // Without a project or picked video the user is asked to pick one; otherwise playback
            // starts once, and the aspect layout takes the video's width-to-height ratio.
            if (mediaUri == null && project == null) {
                selectMedia(v);
            } else {
                if (pendingStop) {
                    Log.d("EditVideoActivity", "doing nothing stopping movie");
                    return;
                } else if (mediaPlayer != null) {
                    pendingStop = true;
                } else {
                    Log.d("EditVideoActivity", "starting movie");
                    startVideoPlayback();

                    // and update the aspect ratio if necessary
                    final AspectFrameLayout layout = (AspectFrameLayout) findViewById(R.id.playMovie_afl);
                    layout.setAspectRatio((double) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight());
                }

            }
        }
    }

    public void deleteMarkedWordsClicked(View view) {
        DisplayModel.getInstance().commitEditText();
    }

    /**
     * Asks the user to confirm deleting the selected sentence
     */
    @Override
    public void applyChanges() {
        new AlertDialog.Builder(this).setTitle(R.string.delete_sentence_message_title)
                .setMessage(R.string.delete_sentence_message)
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                .setPositiveButton(R.string.delete_sentence_message_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DisplayModel.getInstance().deleteSelected();
                        UserStatsNew.getInstance().currentSessionSentenceDeleted++;
                    }
                })
                .setNegativeButton(R.string.delete_sentence_message_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DisplayModel.getInstance().selectedIndex = -1;
                    }
                }).show();
    }


    
    /**
     * Opens the text edit controller anchored to the edit button.
     */
    public void editTextClick(View view) {
        textEditController.attachTo(editButton, false);
        textEditController.showEditor();
    }

    /**
     * In Base mode publishes through saveProject. In Style and Timing it returns to Base and
     * scrolls back to the shown window. In Text it commits the edited text before returning.
     */
    public void onTopRightBtnClicked(View v) {

        switch (mode) {
            case Base:
                DisplayModel.getInstance().resetSelectedMode();
                saveProject(v);
                break;

            case Style:

                mode = EditMode.Base;
                DisplayModel.getInstance().resetSelectedMode();
                stylePanel.setVisibility(View.GONE);
                editorPager.setVisibility(View.VISIBLE);
                // Cleared so the scroll restore below does not recompute the window or seek.
                autoScroll = false;
                sentencesPanel.rebuildSentences();
                timeLine.setVisibility(View.VISIBLE);
                seekLayoutFrame.setVisibility(View.VISIBLE);
                scrollView.setScrollY(savedScrollY);
                overlayView.setVisibility(View.INVISIBLE);
                topRightButton.setText(R.string.button_publish);

                rangeActive = false;
                scrollToCurrentRange();
                break;
            case Timing:
                mode = EditMode.Base;
                DisplayModel.getInstance().resetSelectedMode();
                timingPanel.setVisibility(View.GONE);
                editorPager.setVisibility(View.VISIBLE);
                autoScroll = false;
                sentencesPanel.rebuildSentences();
                timeLine.setVisibility(View.VISIBLE);
                seekLayoutFrame.setVisibility(View.VISIBLE);
                scrollView.setScrollY(savedScrollY);
                overlayView.setVisibility(View.INVISIBLE);
                topRightButton.setText(R.string.button_publish);

                rangeActive = false;
                scrollToCurrentRange();
                break;

            case Text:
                mode = EditMode.Base;
                DisplayModel.getInstance().resetSelectedMode();
                boolean newSentence = false;
                int seekTo = -1;
                String text = textEditor.getText().toString().trim();
                try {
                    // No selected index means a new sentence: with an insert index it is inserted
                    // and later opened in the timing editor, otherwise it is appended and the text
                    // panel reloads. Empty text adds nothing.
                    if (DisplayModel.getInstance().selectedIndex == -1) {
                        if (!text.equals("")) {
                            DisplayModel.getInstance().pendingSentence.updateText(text);
                            if (DisplayModel.getInstance().insertIndex != -1) {
                                DisplayModel.getInstance().insertPendingSentence(DisplayModel.getInstance().pendingSentence);
                                seekTo = (int) DisplayModel.getInstance().pendingSentence.startTime;
                                newSentence = true;
                                AppLogger.getInstance().logAction("newSentence " );
                                UserStatsNew.getInstance().currentSessionNewSentence++;
                                // Every fourth combined new sentence or text edit triggers the
                                // milestone; for example three new sentences plus one edit gives
                                // 4.
                                if((UserStatsNew.getInstance().currentSessionNewSentence+ UserStatsNew.getInstance().currentSessionTextEdit)%4==0){
                                    AppSettings.getInstance().onEditMilestone();
                                }
                            } else {
                                DisplayModel.getInstance().addPendingSentence();
                                textEditPanel.reload();
                            }
                        }
                    } else {
                        // Existing text is written to a static object or a sentence depending on
                        // the editor page; only sentence edits set a seek target.
                        if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.StaticObjects) {
                            DisplaySentence sentence = (DisplaySentence) DisplayModel.getInstance().getObjects().get(textSentenceIndex);
                            sentence.updateText(text);
                            AppLogger.getInstance().logAction("updateStaticText " + textSentenceIndex);
                        } else {
                            DisplaySentence sentence = (DisplaySentence) DisplayModel.getInstance().getSentences().get(textSentenceIndex);
                            sentence.updateText(text);
                            seekTo = (int) sentence.startTime;
                            AppLogger.getInstance().logAction("updateText " + textSentenceIndex);
                        }
                        UserStatsNew.getInstance().currentSessionTextEdit++;
                        if((UserStatsNew.getInstance().currentSessionNewSentence+ UserStatsNew.getInstance().currentSessionTextEdit)%4==0){
                            AppSettings.getInstance().onEditMilestone();
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.getInstance().logException("onTopRightBtnClicked text", ex);
                }
                sentencesPanel.setVisibility(View.VISIBLE);
                sentencesPanel.rebuildSentences();
                scrollView.setScrollY(savedScrollY);

                // Recomputes the window against the restored scroll offset before the timeline is
                // configured with it.
                onScrollChanged();

                editorPager.setVisibility(View.VISIBLE);
                textEditor.setVisibility(View.GONE);
                textEditor.setText("");
                timeLine.setVisibility(View.VISIBLE);
                timeLine.configure(startTime, endTime, savedScrollY);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                topRightButton.setText(R.string.button_publish);
                if (seekTo > 0) {
                    double seconds = ((double) seekTo / 1000.0);
                    seekPlayer((int) seconds);
                    AppLogger.getInstance().log("seek 456 : " + seconds);
                }

                rangeActive = false;
                // A newly inserted sentence is selected in Timing mode so the user can place it in
                // time right away.
                if (newSentence) {
                    // open the timing editor for the newly inserted sentence
                    DisplayModel.getInstance().selectSentence(DisplayModel.getInstance().insertIndex, null, DisplayModel.SelectedSentnceMode.Timing);
                }
                break;


        }

    }

    /**
     * Clears the pending flag first so later playback ticks do not open the popup again, and
     * pauses so the popup is not covered by playback.
     */
    public void showOnBoardingWord() {
        AppSettings.getInstance().onBoardingPending = false;
        pausePlayback();
        new OnBoardingPopup(this).show(sentencesPanel.getOnBoardingWord());
    }

    /**
     * showSettings
     * Popup settings for project
     */
    public void showSettings(View v) {
        settingsPopup.show(v, false);
    }

    @Override
    public void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                for (ImageButton playButton : playButtons) {
                    playButton.setImageResource(R.drawable.ic_play_btn);
                }
            } else {
                seekPlayer((int) (playheadTime / 1000));
                AppLogger.getInstance().log("start pausePlayClicked 1:" + playheadTime / 1000);
                mediaPlayer.start();
                for (ImageButton playButton : playButtons) {
                    playButton.setImageResource(R.drawable.ic_pause_btn);
                }
            }
        }
    }

    /**
     * Registers another play button whose icon follows the playback state
     * @param playButton
     */
    @Override
    public void setPlayButton(ImageButton playButton) {
        playButtons.add(playButton);
    }

    /**
     * Resumes playback from the playhead if paused
     */
    @Override
    public void deleteSelection() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                seekPlayer((int) (playheadTime / 1000));
                AppLogger.getInstance().log("start playIfPaused 2:" + playheadTime / 1000);
                mediaPlayer.start();
                for (ImageButton playButton : playButtons) {
                    playButton.setImageResource(R.drawable.ic_pause_btn);
                }
            }
        }
    }

    @Override
    public void applyWordTiming(WordItem word, int sentenceIndex, int wordIndex) {
        onPauseIfPlaying(null);
        textSentenceIndex = sentenceIndex;
        textWordIndex = wordIndex;
        mode = EditMode.Text;

        if (sentenceIndex != -1) {
            selectedObject = DisplayModel.getInstance().getSelectedObject();
            String old = ((DisplaySentence) selectedObject).getSentenceText();
            textEditor.setText(old);
            if(word==null){
                WordItem toSelect=DisplayModel.getInstance().pendingWord;
                if(toSelect!=null){
                    int start=old.indexOf(toSelect.text);
                    if(start>=0&&start+toSelect.text.length()<textEditor.length()){
                        textEditor.setSelection(start,start+toSelect.text.length());
                    }
                    DisplayModel.getInstance().pendingWord = null;
                }
            }
        } else {
            topRightButton.setText(R.string.button_done);
            sentencesPanel.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);

        }
        textEditor.setVisibility(View.VISIBLE);

        textEditor.addTextChangedListener(textWatcher);
        textEditor.setFocusable(true);
        textEditor.requestFocus();

        /** Setting action listener for the edit text */
        textEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key down, Done or Next commits the text exactly like the top-right button.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    onTopRightBtnClicked(null);
                }
                return true;
            }
        });

        // Forces the keyboard open because focusing the field alone may not show it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        inputMethodManager.showSoftInput(textEditor, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void updateView() {
        updateSurfaceLayout(this);

    }

    @Override
    public void updateOverlayRect() {
        overlayView.showSelection(DisplayModel.getInstance().getSelectedObject().getDisplaySentenceLocation());
    }

    @Override
    public void onPlayingSentenceChanged(int index, int oldIndex) {
        AppLogger.getInstance().logVerbose("playingSentnceLocationTypeChanged" + index);
        playingSentenceIndex = index;
        if (DisplayModel.getInstance().getSentences().get(index) instanceof SubtitleLowSentence) {
            overlayView.setVisibility(View.INVISIBLE);
        } else if (mode == EditMode.Style) {
            overlayView.setVisibility(View.VISIBLE);
        }
        if (((DisplaySentence) DisplayModel.getInstance().getSentences().get(index)).styleMode!=((DisplaySentence) DisplayModel.getInstance().getSentences().get(oldIndex)).styleMode) {
                overlayView.showSelection(((DisplaySentence) DisplayModel.getInstance().getSentences().get(index)).getDisplaySentenceLocation());
        }
    }

    @Override
    public void pausePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                for (ImageButton playButton : playButtons) {
                    playButton.setImageResource(R.drawable.ic_play_btn);
                }
            }

        }
    }

    @Override
    public void setEditing(boolean state) {

    }

    @Override
    public void seekTo(long time) {
        if (time != -1) {
            seekPlayer((int) (time / 1000));
        }
    }

    @Override
    public void onSelectionChanged(int index, EditLayerItem editItem) {
        if (index == -1 || DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Format) {
            overlayView.setVisibility(View.INVISIBLE);
            captureRange();
            mode = EditMode.Base;
        } else {
            savedScrollY=scrollView.getScrollY();
            selectedObject = (DisplayObject) (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences ? DisplayModel.getInstance().getSentences() : DisplayModel.getInstance().objects).get(index);
            Rect rect = selectedObject.getDisplaySentenceLocation();
            // The model's listeners are notified when validateRect returns true for the selection
            // rectangle.
            if (BasicTextLocationHelper.getInstance().validateRect(rect)) {
                BasicTextLocationHelper.getInstance().notifyListnersUpdate();
            }

            overlayView.showSelection(rect);

            if (editItem != null) {
                setEditRange(editItem.rangeStart + 100000, editItem.rangeEnd - 10, false);
            }

            // Style and Timing modes seek 1,000 microseconds into the item and start playback so
            // the user sees the change animate; image timing opens the timing panel without
            // seeking or playing.
            if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Style) {
                seekLayoutFrame.setVisibility(View.GONE);
                overlayView.setVisibility(View.VISIBLE);
                mode = EditMode.Style;
                editorPager.setVisibility(View.GONE);
                if (DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence) {
                    stylePanel.setVisibility(View.VISIBLE);
                    stylePanel.showStyle(index, editItem);
                }
                if (editItem != null) {
                    seekPlayer((int)((editItem.rangeStart+1000) / 1000));
                }

                if (!mediaPlayer.isPlaying()) {
                    togglePlayPause();
                }
            } else if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.ImageTimig) {
                seekLayoutFrame.setVisibility(View.GONE);
                overlayView.setVisibility(View.VISIBLE);
                mode = EditMode.Timing;
                editorPager.setVisibility(View.GONE);
                timingPanel.setVisibility(View.VISIBLE);
                timingPanel.selectEditItem(index, editItem);
            } else if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Timing) {
                seekLayoutFrame.setVisibility(View.GONE);
                overlayView.setVisibility(View.VISIBLE);
                mode = EditMode.Timing;
                editorPager.setVisibility(View.GONE);

                timingPanel.setVisibility(View.VISIBLE);
                timingPanel.selectEditItem(index, editItem);
                if (editItem != null) {
                    seekPlayer((int) ((editItem.rangeStart + 1000) / 1000));
                }
                if (!mediaPlayer.isPlaying()) {
                    togglePlayPause();
                }
            }else if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Text) {

                applyWordTiming(null,index,-1);
                sentencesPanel.refresh();
                mode = EditMode.Text;
                editorPager.setVisibility(View.GONE);
                if (editItem != null) {
                    seekPlayer((int) (editItem.startTime / 1000));
                }
                onPauseIfPlaying(null);
            }
            topRightButton.setText(R.string.button_done);

        }
    }

    /**
     * Screen modes: Base shows the sentence list and timeline, the others replace them with the
     * text editor, timing panel or style panel.
     */
    enum EditMode {
        Base,
        Text,
        Timing,
        Style
    }
}
