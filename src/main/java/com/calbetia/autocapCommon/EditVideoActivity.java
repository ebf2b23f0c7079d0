package com.calbetia.autocapCommon;

import res.ColorIds;
import res.DrawableRes;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calbetia.autocapCommon.visual.renderViews.ComposerTranscodeCoreActivity;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.UserStatsNew;
import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.preprocess.AudioAnalyzer;
import com.calbetia.autocapCommon.visual.AspectFrameLayout;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SubtitleLowSentence;
import com.calbetia.autocapCommon.visual.DragRectView;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;
import com.calbetia.autocapCommon.visual.editorViews.script.EditSentencesPanelLayout;
import com.calbetia.autocapCommon.visual.editorViews.style.StylePanel;
import com.calbetia.autocapCommon.visual.editorViews.timing.VerticalTimeLine;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;
import com.calbetia.autocapCommon.visual.timelines.SeekBarView;
import com.calbetia.autocapCommon.visual.timelines.StyleSelectedSentenceBarView;
import com.calbetia.autocapCommon.visual.timelines.TimingPanelView;

import app.fab.Analytics;
import app.ui.media.HelpDialog;
import app.ui.media.OnBoardingDialog;
import app.ui.media.SettingsDialog;
import util.DensityUtil;
import app.ui.DisplaySettingsListener;
import app.ui.SentenceEditDialog;
import storage.ExportPaths;
import app.data.AssetLoader;
import app.data.MediaPathResolver;
import gles.EglCore;
import gles.EglSurface;
import logging.ErrorLogger;
import app.editor.views.EditorPagerAdapter;
import app.editor.panels.StaticTextPanel;
import selection.SelectionEvent;
import app.editor.style.StylePackConsumer;
import timing.RowTiming;
import app.editor.actions.SentenceChangeAction;
import app.editor.actions.UndoManager;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The activity is its own SurfaceHolder callback for both the video surface and the overlay
 * surface, so surfaceCreated compares holders to tell them apart. It also serves as the
 * DisplayModel callback (registered in onCreate) and as the listener and host passed to
 * TextLayerPlayer, the seek bar, the timing panel and the sentence edit dialog.
 */
public class EditVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, TextLayerPlayer.PlaybackListener, DisplayModel.DisplayCallback, SentenceEditDialog.ActivityHost, MediaPlayer.OnErrorListener, ViewTreeObserver.OnScrollChangedListener, StyleSelectedSentenceBarView.SelectionListener {

    InputMethodManager inputMethodManager;
    /**
     * Set by onThumbPressed and by onScrollChanged, and cleared by onThumbReleased. onPlaybackTick
     * consumes it: the first tick that sees it true resets it and skips all window repositioning
     * for that tick.
     */
    public boolean suppressScroll = false;
    public ScrollView scrollView;
    public EditSentencesPanelLayout sentencesPanel;
    public TimingPanelView timingPanel;
    public StaticTextPanel staticTextPanel;
    public SettingsDialog settingsDialog;
    public EditText editText;
    public RelativeLayout editPanel;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public StylePanel stylePanel;
    public Button editButton;
    /**
     * The display object the current edit targets. showSelection sets it from the sentence or
     * object list, and applyWordTiming sets it from DisplayModel's selected object.
     */
    public DisplayObject selectedObject;
    public DragRectView dragRect;
    public VerticalTimeLine verticalTimeLine;
    /**
     * Selects which editing panel drives the screen. onPlaybackTick, onScrollChanged and
     * onBackBtnClicked all branch on it, and setVerticalScript, showSelection and applyWordTiming
     * switch it.
     */
    public EditVideoActivity.UXmode uxMode;
    public VideoProject project;
    /**
     * Set only from the video picker result (request code 1). startPlayer reads it only when there
     * is no project.
     */
    private Uri mediaUri = null;
    private TextLayerPlayer textLayer;
    private boolean surfaceReady = false;
    /**
     * 0 means the script panel is laid out and synced. onScrollChanged sets 3 when the panel has
     * no height yet or still has refreshes pending, and 2 in preview. While it is above zero, each
     * Base-mode tick calls onScrollChanged again so the window catches up once layout settles.
     */
    int scrollMode;
    /**
     * scrollToWindow clears this so the scroll callback caused by its own setScrollY does not
     * recompute the window it has just chosen. onScrollChanged sets it back to true at the end of
     * every vertical-scroll call.
     */
    boolean followScroll;
    private SurfaceView mainSurface;
    private SurfaceView overlaySurface;
    private Handler updateHandler;
    private MediaPlayer mediaPlayer;
    /**
     * Visible height of the script scroll view in pixels, reduced by 300 when the content is
     * taller than the view and the view is over 500 pixels. computeWindowEnd and
     * computeWindowStart add or subtract it to turn a window edge into the opposite edge.
     */
    int viewportHeight;
    public boolean inEdit;
    private FrameLayout overlayLayout;
    /**
     * Microsecond position of the last playback tick. Play and resume actions seek to lastTime /
     * 1000 ms before starting, and onPlaybackTick compares against it to detect a jump back to the
     * start.
     */
    long lastTime;
    /**
     * Last vertical scroll offset handled by onScrollChanged. positionToScroll falls back to it
     * when the row lookup fails. A jump from a positive snapshot to offset 0 makes onScrollChanged
     * seek the player to the start.
     */
    public int scrollSnapshot;
    private SeekBarView seekBar;
    private ImageButton playButton;
    /**
     * Every ImageButton whose icon follows play and pause state: the main play button plus any
     * added through setButton.
     */
    List playButtons;
    private TextView timeLabel;
    private FrameLayout controlsLayout;
    /**
     * Width of the overlay container, read in setupSurfaces after layout. setupOverlayAndLayout
     * starts its sizing from it.
     */
    int containerWidth;
    ImageButton undoButton;
    ImageButton newButton;
    ImageButton leftButton;
    ImageButton rightButton;
    Button storyButton;
    ImageView storyOverlay;
    AspectFrameLayout videoContainer;
    FrameLayout overlayContainer;
    /**
     * resumeAtStart is set when playback jumps back near zero, and the next onScrollChanged then
     * seeks to 0 and clears it. seekBackActive limits the editing-mode seek back to rangeStart to
     * a single seek until playback passes the threshold again.
     */
    boolean resumeAtStart, seekBackActive;
    /**
     * sentenceIndex and wordIndex are set by applyWordTiming, and focusChangeListener uses them to
     * write the edited word back into that sentence.
     */
    private int sentenceIndex;
    private int wordIndex;
    /**
     * Loop range in microseconds. onPlaybackTick seeks back to rangeStart when playback in edit
     * passes rangeEnd.
     */
    public long rangeStart;
    public long rangeEnd;
    /**
     * selectedSentenceIndex is set by adjustWordRange and is the sentence that handleTouch tests
     * first and selects by default.
     */
    int lastIndex, selectedSentenceIndex, pendingIndex;
    boolean loaded;
    /**
     * Index in DisplayModel.pendingList of the row at the top of the script viewport.
     * onScrollChanged computes it, and computeWindowEnd, computeWindowStart and positionToScroll
     * begin their row scans there.
     */
    int currentRow;
    private int savedScroll;
    private Handler layoutHandler;
    private TextView titleText;
    public boolean dirtyFlag;
    /**
     * Time span, in microseconds, that the visible part of the script covers. onScrollChanged
     * derives it from the scroll offset, and onPlaybackTick moves it when playback leaves it.
     */
    public long windowStart, windowEnd;
    public long savedTime;
    /**
     * Once a player exists, clickPlayStop sets this. Later calls then only log and never start
     * another player.
     */
    private boolean stopRequested;
    public long currentPosition;
    private SentenceEditDialog sentenceEditDialog;
    /**
     * True shows the script panel in Base mode, and false shows the timing panel in Timing mode.
     * It is persisted under the key "isVertivalScript" and read back in onCreate with a default of
     * true.
     */
    boolean verticalScript;

    // Writes the edited word back into its sentence once the editor loses focus
    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Nothing happens when focus arrives; the write-back runs only when focus leaves.
            if (hasFocus) {
                return;
            }
            // Rebuilds the sentence from its words, swaps in the trimmed edit text at wordIndex,
            // and joins the words with single spaces. For example, words a, b, c with wordIndex 1
            // and edit text x become "a x c", which then goes through updateText.
            String text = EditVideoActivity.this.editText.getText().toString().trim();
            List<String> words = new ArrayList<>();
            for (WordItem item : ((DisplaySentence) DisplayModel.getInstance().getSentences()
                    .get(EditVideoActivity.this.sentenceIndex)).wordItems) {
                words.add(item.text);
            }
            words.set(EditVideoActivity.this.wordIndex, text);
            ((DisplaySentence) DisplayModel.getInstance().getSentences().get(EditVideoActivity.this.sentenceIndex))
                    .updateText(TextUtils.join(" ", words));
            // The editor is hidden and emptied after the write-back, so the next open starts
            // blank.
            EditVideoActivity.this.editText.setVisibility(View.GONE);
            EditVideoActivity.this.editPanel.setVisibility(View.GONE);
            EditVideoActivity.this.editText.setText("");
        }
    };

    /**
     * Registered on the edit field by applyWordTiming. None of its callbacks change the text or
     * any editor state.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            editable.length();
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    /**
     * Polling loop that feeds playback positions to onPlaybackTick, created in the constructor.
     */
    private Runnable updateTimeTask;

    /**
     * Sets the default state: Base mode, scrolling follows playback, empty ranges, and project not
     * loaded. Both handlers are created here on the thread that constructs the activity.
     */
    public EditVideoActivity() {
        super();
        this.verticalScript = false;
        this.pendingIndex = 0;
        this.selectedSentenceIndex = 0;
        this.lastIndex = 0;

        this.seekBackActive = false;
        this.rangeEnd = 0L;
        long rangeStart = 0L;
        this.rangeStart = rangeStart;
        this.inEdit = false;
        this.resumeAtStart = false;
        this.lastTime = 0L;
        this.windowStart = rangeStart;
        this.scrollSnapshot = 0;
        this.scrollMode = 0;
        this.uxMode = EditVideoActivity.UXmode.Base;
        this.followScroll = true;
        this.savedTime = 0L;
        this.dirtyFlag = false;
        this.savedScroll = 0;
        this.loaded = false;
        this.updateHandler = new Handler();
        this.layoutHandler = new Handler();
        // Reads the player position in milliseconds and multiplies by 1000 to get the microseconds
        // that onPlaybackTick expects, so 1500 ms becomes 1,500,000. A failing tick is logged and
        // the loop keeps going.
        this.updateTimeTask = new Runnable() {
            public void run() {
                if (EditVideoActivity.this.mediaPlayer != null) {
                    try {
                        int videoposition = EditVideoActivity.this.mediaPlayer.getCurrentPosition();
                        EditVideoActivity.this.onPlaybackTick(videoposition * 1000L);
                    } catch (Exception e) {
                        AnalyticsModel.getInstance().logError("mUpdateTimeTask mHandler :", e);
                    }

                    // Reposts itself every 50 ms only while a player exists. Once onPause or
                    // saveProject sets mediaPlayer to null, the loop stops, and startPlayer posts
                    // it again.
                    EditVideoActivity.this.updateHandler.postDelayed(this, 50L);
                }

            }
        };
    }


    /**
     * Records the start index as the selected sentence. In Style mode, when the selected object
     * styles all sentences, it also moves DisplayModel's selection to that index. When the two
     * sentences have different style modes, it resyncs the drag handles to the first sentence's
     * location; in Timing mode the rectangle is shown only when that sentence's fitFrame is set. A
     * bad index is caught and logged.
     */
    @Override
    public void adjustWordRange(int initialIndex, int finalIndex) {
        try {
            this.selectedSentenceIndex = initialIndex;
            if (this.uxMode == UXmode.Style) {
                if (DisplayModel.getInstance().getSelectedObject() != null) {
                    if (DisplayModel.getInstance().getSelectedObject().styleMode == DisplaySentence.StyleMode.All) {
                        DisplayModel.getInstance().selectedIndex = this.selectedSentenceIndex;
                    }
                }
            }
            if (((DisplaySentence) DisplayModel.getInstance().getSentences().get(initialIndex)).styleMode != ((DisplaySentence) DisplayModel.getInstance().getSentences().get(finalIndex)).styleMode) {
                if (uxMode == UXmode.Timing) {
                    if (((DisplaySentence) DisplayModel.getInstance().getSentences().get(initialIndex)).fitFrame == true)
                        this.dragRect.setVisibility(View.VISIBLE);
                    else {
                        this.dragRect.setVisibility(View.INVISIBLE);
                    }
                }
                this.dragRect.syncHandles(((DisplaySentence) DisplayModel.getInstance().getSentences().get(initialIndex)).getDisplaySentenceLocation());
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("playingSentnceLocationTypeChanged", e);
        }

    }

    /**
     * Hops to the UI thread because the caller may run elsewhere. Despite the name, the only
     * effect is showing the progress bar when enabled is true and hiding it otherwise.
     */
    @Override
    public void setPlaybackEnabled(final boolean enabled) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    EditVideoActivity.this.findViewById(ViewIds.progressBar).setVisibility(enabled == true ? View.VISIBLE : View.INVISIBLE);
                } catch (Exception e) {
                    ;
                }

            }
        });
    }

    /**
     * Finds the time at the bottom of the viewport when its top shows windowStart. The start time
     * becomes a pixel offset by linear interpolation inside its row, viewportHeight is added, and
     * that pixel becomes a time again. For example, if a row runs 0 to 4,000,000 µs over pixels 0
     * to 400, windowStart 1,000,000 gives pixel 100. With a viewport of 300 the bottom is pixel
     * 400, which maps back to 4,000,000 if the row's getHeight is 400 and getDuration is
     * 4,000,000.
     */
    public long computeWindowEnd(long windowStart) {
        int row = this.currentRow;
        int scroll = ((RowTiming) DisplayModel.getInstance().pendingList.get(this.currentRow)).top;

        // Scans forward only, starting at currentRow, so pendingList must be ordered by time. The
        // scan stops at the last row, which keeps the index in range for times past the end.
        while (row + 1 < DisplayModel.getInstance().pendingList.size() && windowStart > ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).endTime) {
            ++row;
        }

        // The fraction is clamped to 0..1, so a time in a gap before the row's start pins to the
        // row's top.
        double percentage = ((double) (windowStart - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).startTime) / (double) (((RowTiming) DisplayModel.getInstance().pendingList.get(row)).endTime - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).startTime));
        if (percentage < 0.0D) {
            percentage = 0.0D;
        } else if (percentage > 1.0D) {
            percentage = 1.0D;
        }

        int startPosition = ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).top + (int) (percentage * (double) (((RowTiming) DisplayModel.getInstance().pendingList.get(row)).bottom - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).top));

        // The second scan moves forward to the row that holds the viewport's bottom pixel.
        while (row + 1 < DisplayModel.getInstance().pendingList.size() && startPosition + this.viewportHeight > ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).bottom) {
            ++row;
        }

        percentage = (double) (startPosition + this.viewportHeight - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).top) / (double) ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).getHeight();
        if (percentage > 1.0D) {
            percentage = 1.0D;
        } else if (percentage < 0.0D) {
            percentage = 0.0D;
        }

        long windowEnd = ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).startTime + (long) (percentage * ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).getDuration());
        // A result earlier than the current windowStart field is replaced by the previous
        // windowEnd, so the window never ends before it starts. Both callers set windowStart just
        // before calling.
        if (windowEnd < this.windowStart) {
            windowEnd = this.windowEnd;
        }

        return windowEnd;
    }

    /**
     * The inverse of computeWindowEnd. It maps windowEnd to a pixel inside its row, subtracts
     * viewportHeight to get the top pixel, steps back to the row containing that pixel, and maps
     * it to a time clamped at 0.
     */
    public long computeWindowStart(long windowEnd) {
        int row = this.currentRow;
        int scroll = ((RowTiming) DisplayModel.getInstance().pendingList.get(this.currentRow)).top;

        while (row + 1 < DisplayModel.getInstance().pendingList.size() && windowEnd > ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).endTime) {
            ++row;
        }

        double percentage = ((double) (windowEnd - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).startTime) / (double) (((RowTiming) DisplayModel.getInstance().pendingList.get(row)).endTime - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).startTime));
        if (percentage > 1.0D) {
            percentage = 1.0D;
        } else if (percentage < 0.0D) {
            percentage = 0.0D;
        }

        int startPosition = ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).top + (int) (percentage * (double) (((RowTiming) DisplayModel.getInstance().pendingList.get(row)).bottom - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).top)) - this.viewportHeight;

        while (true) {
            // Rows are walked backwards only while the top pixel is positive and above the current
            // row. A top at or below zero stays in the row found by the forward scan, where the
            // fraction clamps to 0 and the result is that row's startTime.
            while (startPosition > 0 && startPosition < ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).top) {
                --row;
            }

            percentage = (double) (startPosition - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).top) / (double) ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).getHeight();
            if (percentage > 1.0D) {
                percentage = 1.0D;
            } else if (percentage < 0.0D) {
                percentage = 0.0D;
            }

            long windowStart = ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).startTime + (long) (percentage * ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).getDuration());
            return windowStart < 0L ? 0L : windowStart;
        }
    }


    /**
     * With no selection (selectedIndex -1), the handles follow the location shared by all
     * sentences from BasicTextLocationHelper; otherwise they follow the selected object's
     * rectangle.
     */
    @Override
    public void onTextRefresh() {
        Rect rect = null;
        if (DisplayModel.getInstance().selectedIndex == -1){
            rect= (BasicTextLocationHelper.getInstance().getAllLoaction());
           }
        else
            rect = DisplayModel.getInstance().getSelectedObject().getDisplaySentenceLocation();
        this.dragRect.syncHandles(rect);

    }

    /**
     * Converts a microsecond position into a script scroll offset by the same row interpolation as
     * computeWindowEnd, scanning forward from currentRow while the position is past a row's end.
     * Any exception, such as a position beyond the last row running the index off the list, falls
     * back to the last scroll snapshot.
     */
    public int positionToScroll(long position) {
        try {
            int rowStartPos = ((RowTiming) DisplayModel.getInstance().pendingList.get(this.currentRow)).top;

            int row;
            for (row = this.currentRow; position > ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).endTime; ++row) {
            }

            double percentage = (double) (position - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).startTime) / (double) (((RowTiming) DisplayModel.getInstance().pendingList.get(row)).endTime - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).startTime);
            if (percentage > 1.0D) {
                percentage = 1.0D;
            } else if (percentage < 0.0D) {
                percentage = 0.0D;
            }

            return ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).top + (int) (percentage * (double) (((RowTiming) DisplayModel.getInstance().pendingList.get(row)).bottom - ((RowTiming) DisplayModel.getInstance().pendingList.get(row)).top));
        } catch (Exception e) {
            return this.scrollSnapshot;
        }
    }


    /**
     * Needs layout to have run, because it reads the overlay container's width; onCreate queues it
     * through overlayContainer.post. The overlay SurfaceView and the DragRectView are only created
     * here, and setupOverlayAndLayout later decides which container holds them.
     */
    public void setupSurfaces(final EditVideoActivity self) {
        this.containerWidth = this.overlayContainer.getWidth();
        (this.overlaySurface = new SurfaceView(self)).getHolder().addCallback(self);
        this.overlaySurface.setZOrderMediaOverlay(true);
        this.overlaySurface.getHolder().setFormat(-3);
        this.overlaySurface.setOnTouchListener(new View.OnTouchListener() {
            // Only the first touch-down of a gesture is handled. Returning false leaves the event
            // unconsumed for other listeners.
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == 0) {
                    EditVideoActivity.this.handleTouch(v, event.getX(), event.getY());
                }

                return false;
            }
        });
        // The overlay and the drag rectangle share these layout params, so they cover the same
        // area and handleTouch coordinates match the drawn handles.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1, 17);
        this.overlaySurface.setLayoutParams(params);
        (this.dragRect = new DragRectView(self)).setVisibility(View.INVISIBLE);
        this.dragRect.setLayoutParams(params);
        this.storyButton = (Button) this.findViewById(ViewIds.button3);
        this.storyButton.setVisibility(View.GONE);
        // The story button toggles the story overlay image on and off. setupOverlayAndLayout shows
        // the button only for story projects.
        this.storyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditVideoActivity.this.storyOverlay.setVisibility(EditVideoActivity.this.storyOverlay.getVisibility() == 8 ? 0 : 8);
            }
        });
    }

    /**
     * Loads the project into DisplayModel and starts playback; initTextLayer calls it 200 ms after
     * the overlay surface is created. A project with no edited sentences gets a fresh list built
     * by the text layer. Otherwise the saved edits are used and location listeners are told to
     * refresh. Any failure, including a null project reaching the else branch, shows an error
     * toast and finishes the activity.
     */
    public void loadProject() {
        try {
            VideoProjectManager.getInstance().callbacks.onHeightChanged();
            if (this.project != null && (this.project.editedDisplaySentences == null || this.project.editedDisplaySentences.size() == 0)) {
                DisplayModel.getInstance().setSentences(this.textLayer.buildSentenceList(this.project));
            } else {
                DisplayModel.getInstance().setSentences(this.project.editedDisplaySentences);
                BasicTextLocationHelper.getInstance().notifyListnersUpdateOld();
            }

            DisplayModel.getInstance().duration = this.project.duration;
            // Both rangeEnd and windowEnd start at the project duration. A positive windowEnd is
            // what enables the window-following branches in onPlaybackTick.
            this.rangeEnd=this.windowEnd = (int)this.project.getDuration();
            this.seekBar.setRange(0L, this.project.getDuration());
            this.textLayer.prepareLogo();
            this.sentencesPanel.reload();

            // Computes the first visible time window from the current scroll before loaded is set;
            // onResume checks loaded before restarting the player.
            this.onScrollChanged();
            this.loaded = true;

            if (this.uxMode == EditVideoActivity.UXmode.Base) {
                this.setVerticalScript(this.verticalScript);
            }

            // No player exists yet, so clickPlayStop(null) takes its start-player branch.
            if (this.project != null) {
                this.clickPlayStop((View) null);
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
            Toast.makeText(this, StringIds.error_loading_project, Toast.LENGTH_LONG).show();
            this.finish();
        }
    }


    /**
     * Request code 2 returns through onActivityResult, which decodes the picked image and hands
     * the bitmap to DisplayModel.addImage.
     */
    public void onImagePicker() {
        Intent chooseImageIntent = new Intent("android.intent.action.GET_CONTENT");
        chooseImageIntent.setType("image/*");
        Analytics.prepareLaunch();
        this.startActivityForResult(chooseImageIntent, 2);
    }

    /**
     * Takes milliseconds. SEEK_CLOSEST asks MediaPlayer for the exact frame at that time rather
     * than the nearest sync frame. Seek failures are logged and do not propagate.
     */
    public void seekPlayer(int position) {
        try {
            if (this.mediaPlayer == null) {
                this.finish();
            }

            this.mediaPlayer.seekTo(position,MediaPlayer.SEEK_CLOSEST);
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("mPlayerSeek ", e);
        }

    }

    /**
     * Commits the edit field and always leaves Base mode with the editor and keyboard hidden. With
     * a selection, it rewrites that object's text (a static object or a script sentence) and
     * records an undo step. With no selection and non-empty text, it either inserts the pending
     * sentence at newSentenceIndex or adds a new static object. With no selection and empty text,
     * only the closing steps run.
     */
    public void applyTextEdit() {
        this.uxMode = UXmode.Base;
        DisplayModel.getInstance().resetMode();
        String sentence = this.editText.getText().toString().trim();
        boolean unsynced=false;
        int moveTo=0;
        try {
            if (DisplayModel.getInstance().selectedIndex != -1) {
                // The change action is built before the text update, and captureRedoSnapshot runs
                // after it, before the action is recorded with UndoManager.
                SentenceChangeAction sca = new SentenceChangeAction(DisplayModel.getInstance().selectedIndex, "text");
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.StaticObjects) {
                    ((DisplaySentence) DisplayModel.getInstance().getObjects().get(DisplayModel.getInstance().selectedIndex)).updateText(sentence);
                    AnalyticsModel.getInstance().logMessage("updateStaticText " + DisplayModel.getInstance().selectedIndex);
                    this.staticTextPanel.refresh();
                    this.viewPager.setVisibility(View.VISIBLE);
                }
                else {
                    ((DisplaySentence) DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex)).updateText(sentence);
                    moveTo=(int)((DisplaySentence) DisplayModel.getInstance().getSentences().get(DisplayModel.getInstance().selectedIndex)).startTime;
                    AnalyticsModel.getInstance().logMessage("updateText " + DisplayModel.getInstance().selectedIndex);
                    this.setVerticalScript(this.verticalScript);
                    this.newButton.setVisibility(View.VISIBLE);
                }

                sca.captureRedoSnapshot();
                UndoManager.getInstance().recordAction(sca);
                UserStatsNew.getInstance().currentSessionTextEdit++;
                // Autosaves on every fourth edit counting new sentences and text edits together.
                // For example, 3 new sentences plus 1 text edit make 4, which triggers
                // saveProject.
                if ((UserStatsNew.getInstance().currentSessionNewSentence + UserStatsNew.getInstance().currentSessionTextEdit) % 4 == 0) {
                    VideoProjectManager.getInstance().saveProject();
                }
            }
            else {
               if(! sentence.equals("")) {
                    DisplayModel.getInstance().pendingSentence.updateText(sentence);
                   if (DisplayModel.getInstance().newSentenceIndex != -1) {
                       // The new sentence is inserted, and unsynced makes the end of the method
                       // select it in Timing mode so its timing can be set at once.
                       DisplayModel.getInstance().insertNewSentence(DisplayModel.getInstance().pendingSentence);
                       unsynced = true;
                       moveTo=(int)DisplayModel.getInstance().pendingSentence.startTime;
                       AnalyticsModel.getInstance().logMessage("newSentence ");
                       UserStatsNew.getInstance().currentSessionNewSentence++;
                       if ((UserStatsNew.getInstance().currentSessionNewSentence + UserStatsNew.getInstance().currentSessionTextEdit) % 4 == 0) {
                           VideoProjectManager.getInstance().saveProject();
                       }
                   } else {
                       DisplayModel.getInstance().addNewObject();
                       unsynced=false;
                       this.staticTextPanel.refresh();
                       this.viewPager.setVisibility(View.VISIBLE);
                   }
               }
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("onTopRightBtnClicked text", e);
        }

        this.editPanel.setVisibility(View.GONE);
        this.editText.setVisibility(View.GONE);
        this.editText.setText("");
        this.inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        // moveTo holds the edited sentence's start in microseconds, and the seek divides by 1000
        // to get milliseconds. A start of 0 leaves the player where it is.
        if(moveTo>0)
        {
            seekPlayer((int)(moveTo / 1000.0));
        }
        this.inEdit = false;
        if (unsynced==true) {
            DisplayModel.getInstance().selectSentenceWithMode(DisplayModel.getInstance().newSentenceIndex, null, DisplayModel.SelectedSentnceMode.Timing);

        }
        // When the selection was cleared for the edit, the sentence at selectedIndex is selected
        // again in Timing mode and the flag is reset.
        if (DisplayModel.getInstance().isSelectionCleared == true){
            DisplayModel.getInstance().selectSentenceWithMode(DisplayModel.getInstance().selectedIndex, null, DisplayModel.SelectedSentnceMode.Timing);
            DisplayModel.getInstance().isSelectionCleared = false;
        }
    }

    /**
     * Runs for every polled position, in microseconds. It handles restart detection, the clock
     * label, the loop range, onboarding, range snapping, text rendering, the panel for the current
     * mode, repositioning of the time window, and listener notification.
     */
    public void onPlaybackTick(long time) {
        // A backward jump that lands under 50,000 µs counts as a restart: the script scrolls to
        // the top and the next scroll callback seeks to 0.
        if (this.lastTime > time && time < 50000L) {
            this.resumeAtStart = true;
            this.followScroll = true;
            this.scrollView.setScrollY(0);
        }

        this.lastTime = time;
        // Formats minutes and seconds in UTC so the local time-zone offset does not shift the
        // clock. For example, 75,000,000 µs is 75,000 ms and shows as "1:15".
        SimpleDateFormat formatter = new SimpleDateFormat("m:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.timeLabel.setText(formatter.format(new Date(time / 1000L)));
        // Loop back to the range start when leaving the edited range or the processed part of the video
        if (this.inEdit && time > this.rangeEnd || !this.project.finishedProccessing && time > this.project.getPlayableDuration()) {
            this.seekPlayer((int) (this.rangeStart / 1000L));
            if (this.uxMode == EditVideoActivity.UXmode.Style || this.uxMode == UXmode.Timing || this.uxMode == UXmode.Text) {
                DisplayModel.getInstance().pausePlayerIfNotPaused();
            }
        }
        // Onboarding opens once, for users with no projects, when playback passes
        // previewDurationMillis. showOnBoarding clears noProjects, so later ticks skip it.
        if (VideoProjectManager.getInstance().onBoardingShown == false) {
            if (VideoProjectManager.getInstance().noProjects == true) {
                if (time > VideoProjectManager.getInstance().previewDurationMillis) {
                    this.showOnBoarding();
                }
            }
        }

        if (this.uxMode == EditVideoActivity.UXmode.Style || this.uxMode == EditVideoActivity.UXmode.Timing || this.uxMode == UXmode.Text) {
            // In Style, Timing and Text modes, a position more than 0.5 s before rangeStart
            // triggers one seek to rangeStart. For example, with rangeStart 10,000,000, time
            // 9,000,000 is under the 9,500,000 threshold and seeks to 10,000 ms. seekBackActive
            // blocks further seeks until time passes the threshold.
            if (time < this.rangeStart - 500000L && !this.seekBackActive) {
                this.seekPlayer((int) (this.rangeStart / 1000L));
                this.seekBackActive = true;
            } else if (time > this.rangeStart - 500000L) {
                this.seekBackActive = false;
            }
        }

        this.currentPosition = time;
        if (this.textLayer != null) {
            this.textLayer.renderAt(time);
        }

        // Timing mode drives the timing panel's cursor. Base mode highlights the current word and,
        // while scrollMode is above zero, recomputes the window from the scroll position.
        if (this.uxMode == EditVideoActivity.UXmode.Timing) {
            this.timingPanel.setCurrentTime(time);
        } else if (this.uxMode == EditVideoActivity.UXmode.Base) {
            this.sentencesPanel.updateHighlight(time);
            if (this.scrollMode > 0) {
                this.onScrollChanged();
            }
        }

        if (this.suppressScroll) {
            this.suppressScroll = false;
        } else if (!DisplayModel.getInstance().isPreview && this.windowEnd > 0L && time < this.windowStart) {
            this.windowStart = time - 1000000L > 0L ? time - 1000000L : 0L;
            this.windowEnd = this.computeWindowEnd(this.windowStart);
            this.scrollToWindow();
            this.verticalTimeLine.setRangeWithPosition(this.windowStart, this.windowEnd, time, this.scrollView.getScrollY());
            this.seekBar.setPlayhead(time);
        } else if (!DisplayModel.getInstance().isPreview && this.windowEnd > 0L && time > this.windowEnd) {
            // Playback past the window end: the end moves by half the overshoot plus 1 s, capped
            // at the full duration (duration × 1000 µs), and the start is derived backwards from
            // it. For example, an end of 10 s with time at 14 s gives a new end of 10 + 2 + 1 = 13
            // s.
            this.windowEnd = this.windowEnd + (time - this.windowEnd) / 2L + 1000000L < DisplayModel.getInstance().duration * 1000.0D ? this.windowEnd + (time - this.windowEnd) / 2L + 1000000L : (long) (DisplayModel.getInstance().duration * 1000.0D);
            this.windowStart = this.computeWindowStart(this.windowEnd);
            this.scrollToWindow();
            this.verticalTimeLine.setRangeWithPosition(this.windowStart, this.windowEnd, time, this.scrollView.getScrollY());
            this.seekBar.setPlayhead(time);
        } else if (!DisplayModel.getInstance().isPreview && this.windowEnd > 0L && time > this.windowEnd - (this.windowEnd - this.windowStart) / 7L && this.windowEnd + (this.windowEnd - this.windowStart) / 7L < DisplayModel.getInstance().duration * 1000.0D) {
            this.windowEnd += 52000L;

            while (time > this.windowEnd - (this.windowEnd - this.windowStart) / 7L) {
                this.windowEnd += 12000L;
            }

            this.windowStart = this.computeWindowStart(this.windowEnd);
            this.scrollToWindow();
            this.verticalTimeLine.setRangeWithPosition(this.windowStart, this.windowEnd, time, this.scrollView.getScrollY());
            this.seekBar.setPlayhead(time);
        } else {
            this.seekBar.setPlayhead(time);
            this.verticalTimeLine.setCurrentTime(time);
        }

        // In Style selection, the Sentences editor shows the drag rectangle only while touchX is
        // not -1. In other editors it is hidden when the selected sentence is a
        // SubtitleLowSentence.
        if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Style) {
            this.dragRect.setVisibility(DisplayModel.getInstance().touchX == -1 ? View.INVISIBLE : View.VISIBLE);
        } else if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Style && DisplayModel.getInstance().getSentences().get(this.selectedSentenceIndex) instanceof SubtitleLowSentence) {
            this.dragRect.setVisibility(View.INVISIBLE);
        }
        try {
            // Every registered listener gets the timestamp. A listener that throws ends this
            // tick's notifications, and the error is logged.
            Iterator iterator = DisplayModel.getInstance().locationListeners.iterator();

            while (iterator.hasNext()) {
                DisplaySettingsListener aListener = (DisplaySettingsListener) iterator.next();
                aListener.onTimestamp(time);
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("", e);
        }
    }

    @Override
    public void onThumbPressed() {
        // Keeps the next tick from moving the window while the seek bar thumb is held;
        // onThumbReleased clears the flag.
        this.suppressScroll = true;
    }

    /**
     * Switches between the script layout (true: Base mode, pager, controls and timeline shown) and
     * the timing layout (false: Timing mode, timing panel in word-scroller mode). The choice is
     * committed to preferences synchronously so onCreate restores it. Either way, the drag
     * rectangle is hidden and inEdit is cleared.
     */
    public void setVerticalScript(boolean isVerticalScript) {
        this.verticalScript = isVerticalScript;
        SharedPreferences.Editor prefsEditor = DisplayModel.getInstance().getPreferences().edit();
        prefsEditor.putBoolean("isVertivalScript", this.verticalScript);
        prefsEditor.commit();
        this.controlsLayout.setVisibility(this.verticalScript ? View.VISIBLE : View.GONE);
        this.dragRect.setVisibility(View.INVISIBLE);
        this.uxMode = this.verticalScript ? EditVideoActivity.UXmode.Base : EditVideoActivity.UXmode.Timing;
        this.viewPager.setVisibility(this.verticalScript ? View.VISIBLE : View.GONE);
        this.timingPanel.setVisibility(!this.verticalScript ? View.VISIBLE : View.GONE);
        this.inEdit = false;
        if (this.verticalScript) {
            this.verticalTimeLine.setVisibility(View.VISIBLE);
            this.sentencesPanel.reload();
        } else {
            this.timingPanel.setTimeMode(TimingPanelView.TimeMode.WORDSCROLLER);
        }

    }

    @Override
    public void onPositionChanged(int speaker, int firstSpeaker) {
        // Pauses playback first, then passes both values to the script panel as drag targets.
        this.onSelectionCleared();
        this.sentencesPanel.setDragTargets(speaker, firstSpeaker);
    }

    /**
     * Scrolls the script so the window start sits at the top, scaled by a fixed factor. Clearing
     * followScroll makes the resulting scroll callback skip recomputing the window just chosen.
     */
    public void scrollToWindow() {
        int scroll = (int) (this.positionToScroll(this.windowStart) * 1.0375196F);
        this.scrollView.setScrollY(scroll);
        this.followScroll = false;
    }

    @Override
    public void onSelectionCleared() {
        // Clearing the selection only pauses a playing video and swaps the icons; selection state
        // itself is left to DisplayModel.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.setPausedIcons();
        }

    }

    /**
     * Switches every play button to the play icon and tells each location listener that playback
     * stopped.
     */
    public void setPausedIcons() {
        Iterator iterator = this.playButtons.iterator();

        while (iterator.hasNext()) {
            ImageButton button = (ImageButton) iterator.next();
            button.setImageResource(DrawableRes.ic_play);
        }

        iterator = DisplayModel.getInstance().locationListeners.iterator();

        while (iterator.hasNext()) {
            DisplaySettingsListener aListener = (DisplaySettingsListener) iterator.next();
            aListener.onToggle(false);
        }

    }

    /**
     * Toggles playback. Resuming first seeks to the last tick's position, so playback continues
     * where the UI last showed it.
     */
    @Override
    public void resumePlayback() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                this.setPausedIcons();
            } else {
                this.seekPlayer((int) (this.lastTime / 1000L));
                this.mediaPlayer.start();
                this.setPlayingIcons();
            }
        }

    }

    /**
     * Switches every play button to the pause icon and tells each location listener that playback
     * started.
     */
    public void setPlayingIcons() {
        Iterator iterator = this.playButtons.iterator();

        while (iterator.hasNext()) {
            ImageButton button = (ImageButton) iterator.next();
            button.setImageResource(DrawableRes.ic_pause);
        }

        iterator = DisplayModel.getInstance().locationListeners.iterator();

        while (iterator.hasNext()) {
            DisplaySettingsListener aListener = (DisplaySettingsListener) iterator.next();
            aListener.onToggle(true);
        }

    }

    @Override
    public void onSentenceSplit() {
        // A split changes the sentence layout, so the overlay and container sizing run again.
        this.setupOverlayAndLayout(this);
    }


    /**
     * Makes the visible time window the loop range for the next edit.
     */
    public void captureRange() {
        this.rangeStart = this.windowStart;
        this.rangeEnd = this.windowEnd;
    }

    /**
     * Creates and starts a new player. The video surface is first cleared through EGL, ignoring
     * any failure. The path comes from the project, or from the picked URI when there is no
     * project. prepare() is synchronous, so the player is ready before start(). The 50 ms tick
     * loop is posted last.
     */
    public void startPlayer() {
        try {
            Surface surface = this.mainSurface.getHolder().getSurface();
            try {
                renderFrame(surface);
            } catch (Exception e) {
                ;
            }
            this.mainSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            String pathToMp4 = this.project != null ? this.project.originalMp4FilePath : MediaPathResolver.getPath(this, this.mediaUri);
            this.mediaPlayer = new MediaPlayer();
            try {
                this.mediaPlayer.setSurface(surface);
            } catch (Exception e) {
                ;
            }
            this.mediaPlayer.setDataSource(pathToMp4);
            this.mediaPlayer.prepare();
            // On completion every play button goes back to the play icon.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    Iterator it = EditVideoActivity.this.playButtons.iterator();

                    while (it.hasNext()) {
                        ImageButton button = (ImageButton) it.next();
                        button.setImageResource(DrawableRes.ic_play);
                    }

                    if (!VideoProjectManager.getInstance().onBoardingShown) {
                    }

                }
            });
            this.mediaPlayer.setLooping(false);
            this.mediaPlayer.start();
            DisplayModel.getInstance().isPaused = false;
            this.updateHandler.postDelayed(this.updateTimeTask, 50L);
            System.gc();
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Despite the name, this opens a delete confirmation. Confirming deletes the selected item and
     * counts the deletion in the session stats. Cancelling sets selectedIndex to -1.
     */
    @Override
    public void onStyleRefresh() {
        AlertDialog alertDialog = (new AlertDialog.Builder(this)).setTitle(StringIds.delete_sentence_title).setMessage(StringIds.delete_sentence_message).setIcon(this.getResources().getDrawable(17301543)).setPositiveButton(StringIds.delete_sentence_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DisplayModel.getInstance().deleteSelected();
                UserStatsNew.getInstance().currentSessionSentenceDeleted++;
            }
        }).setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DisplayModel.getInstance().selectedIndex = -1;
            }
        }).show();
    }

    /**
     * Sizes and reparents the video and overlay views. Exported formats other than Regular, and
     * projects not from a video, place the overlay and drag rectangle in overlayContainer with a
     * size taken from the export mode. Regular videos place them in videoContainer and size it
     * from the video's aspect ratio, capped at 40% of the window height. The local screenHeight
     * starts as the container width and ends as the width of the video area.
     */
    public void setupOverlayAndLayout(final EditVideoActivity self) {

        try {
            if (this.overlaySurface != null) {
                AnalyticsModel.getInstance().getDeviceName();
                // For example, a 1920×1080 landscape video in a 1080-pixel-wide container gives a
                // ratio of 0.5625 and a height of 607. That is under a 40% cap of 800 on a
                // 2000-pixel window, and the width becomes 1920 / 1080 × 607 = 1079.
                int screenHeight = this.containerWidth;
                int height;
                double ratio;
                if (self.project.exportMode != null && self.project.exportMode != VideoProject.ExportMode.Regular || !self.project.isVideoOrigin()) {
                    this.storyButton.setVisibility(View.GONE);
                    if (this.videoContainer.indexOfChild(this.overlaySurface) > -1) {
                        this.videoContainer.removeView(this.overlaySurface);
                        this.videoContainer.removeView(this.dragRect);
                    }

                    if (this.videoContainer.indexOfChild(this.storyOverlay) > -1) {
                        this.videoContainer.removeView(this.storyOverlay);
                    }

                    // The overlay moves only when it is not already in overlayContainer, so
                    // repeated layout passes do not add it twice. The story image is added only
                    // for Story exports and starts hidden.
                    if (this.overlayContainer.indexOfChild(this.overlaySurface) == -1) {
                        this.overlayContainer.addView(this.overlaySurface);
                        this.overlayContainer.addView(this.dragRect);
                        if (self.project.exportMode == VideoProject.ExportMode.Story) {
                            this.overlayContainer.addView(this.storyOverlay);
                            this.storyOverlay.setVisibility(View.GONE);
                        }
                    }

                    this.overlayContainer.setBackgroundColor(Color.parseColor(VideoProjectManager.getInstance().getProject().backgroundColor));
                    int y = self.getWindow().getDecorView().getHeight();
                    switch (self.project.exportMode) {
                        case Regular:
                            if (this.project.isVertical() && this.project.originalHeight < this.project.originalWidth) {
                                ratio = (double) this.project.originalWidth / (double) this.project.originalHeight;
                            } else {
                                ratio = (double) this.project.originalHeight / (double) this.project.originalWidth;
                            }

                            height = (int) (ratio * (double) screenHeight);
                            int limit = (int) ((double) self.getWindow().getDecorView().getHeight() * 0.4D);
                            if (height > limit) {
                                height = limit;
                            }

                            if (this.project.isVertical() && this.project.originalWidth > this.project.originalHeight) {
                                screenHeight = (int) ((double) this.project.originalHeight / (double) this.project.originalWidth * (double) height);
                            } else {
                                screenHeight = (int) ((double) this.project.originalWidth / (double) this.project.originalHeight * (double) height);
                            }
                            break;
                        // Square caps the width at 40% of the window height and falls through to
                        // default, where the height equals the width. Facebook: a height of 800
                        // gives a width of 4 × (800 / 5) = 640. Twitter: a width of 1080 gives a
                        // height of 864. Story: a height of 800 gives a width of 800 / 16 × 9 =
                        // 450 and shows the story button.
                        case Square:
                            screenHeight = Math.min((int) ((double) y * 0.4D), screenHeight);
                        default:
                            height = screenHeight;
                            break;
                        case Facebook:
                            height = (int) ((double) y * 0.4D);
                            screenHeight = 4 * (height / 5);
                            break;
                        case Twitter:
                            screenHeight = this.containerWidth;
                            height = 4 * (screenHeight / 5);
                            break;
                        case Story:
                            height = (int) ((double) y * 0.4D);
                            screenHeight = height / 16 * 9;
                            this.storyButton.setVisibility(View.VISIBLE);
                            break;
                    }

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenHeight, height);
                    layoutParams.addRule(3, ViewIds.edit_sentences_scroll_view);
                    layoutParams.addRule(15);
                    layoutParams.addRule(13);
                    this.overlayContainer.setLayoutParams(layoutParams);
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(screenHeight, height);
                    frameParams.gravity = 17;
                    this.videoContainer.setLayoutParams(frameParams);
                    // The project's scale applies to the video container. transformX and
                    // transformY offset it by a fraction of its size; for example, transformX 0.1
                    // on a width of 450 gives a left margin of 45 pixels.
                    this.videoContainer.setScaleX(VideoProjectManager.getInstance().getProject().scale);
                    this.videoContainer.setScaleY(VideoProjectManager.getInstance().getProject().scale);
                    this.storyOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (VideoProjectManager.getInstance().getProject().transformX != 0.0F) {
                        frameParams.leftMargin = (int) ((float) screenHeight * VideoProjectManager.getInstance().getProject().transformX);
                    }

                    if (VideoProjectManager.getInstance().getProject().transformY != 0.0F) {
                        frameParams.topMargin = (int) ((float) height * VideoProjectManager.getInstance().getProject().transformY);
                    }

                    this.videoContainer.setLayoutParams(frameParams);
                    // BasicTextLocationHelper gets the final pixel size, which it needs to map
                    // text locations onto this area.
                    BasicTextLocationHelper.getInstance().setSufaceSize(screenHeight, height);
                    this.overlayContainer.setBackgroundColor(Color.parseColor(this.project.backgroundColor));
                    return;
                }

                // Regular videos move the overlay back into videoContainer, adding the story image
                // and button for story projects, so captions sit directly over the video frame.
                if (this.overlayContainer.indexOfChild(this.overlaySurface) > -1) {
                    this.overlayContainer.removeView(this.overlaySurface);
                    this.overlayContainer.removeView(this.dragRect);
                }

                if (this.overlayContainer.indexOfChild(this.storyOverlay) > -1) {
                    this.overlayContainer.removeView(this.storyOverlay);
                }

                if (this.videoContainer.indexOfChild(this.overlaySurface) == -1) {
                    this.videoContainer.addView(this.overlaySurface);
                    if (this.project.isStory()) {
                        this.videoContainer.addView(this.storyOverlay);
                        this.storyOverlay.setVisibility(View.GONE);
                        this.storyButton.setVisibility(View.VISIBLE);
                    }

                    this.videoContainer.addView(this.dragRect);
                }

                if (this.project.isVertical() && this.project.originalHeight < this.project.originalWidth) {
                    ratio = (double) this.project.originalWidth / (double) this.project.originalHeight;
                } else {
                    ratio = (double) this.project.originalHeight / (double) this.project.originalWidth;
                }

                height = (int) (ratio * (double) screenHeight);
                int limit = (int) ((double) self.getWindow().getDecorView().getHeight() * 0.4D);
                if (height > limit) {
                    height = limit;
                }

                if (this.project.isVertical() && this.project.originalWidth > this.project.originalHeight) {
                    screenHeight = (int) ((double) this.project.originalHeight / (double) this.project.originalWidth * (double) height);
                } else {
                    screenHeight = (int) ((double) this.project.originalWidth / (double) this.project.originalHeight * (double) height);
                }

                // Only the regular-video path stores the computed container size on the project.
                VideoProjectManager.getInstance().getProject().setContainerViewWidth(screenHeight);
                VideoProjectManager.getInstance().getProject().setContainerViewHeight(height);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenHeight, height);
                layoutParams.addRule(3, ViewIds.edit_sentences_scroll_view);
                layoutParams.addRule(15);
                layoutParams.addRule(13);
                this.overlayContainer.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(screenHeight, height);
                frameParams.gravity = 17;
                this.videoContainer.setLayoutParams(frameParams);
                this.videoContainer.setScaleX(VideoProjectManager.getInstance().getProject().scale);
                this.videoContainer.setScaleY(VideoProjectManager.getInstance().getProject().scale);
                this.storyOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
                this.videoContainer.setLayoutParams(frameParams);
                BasicTextLocationHelper.getInstance().setSufaceSize(screenHeight, height);
                DisplayModel.getInstance().verticalVideo = this.project != null && this.project.isVertical();
            }
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("", e);
        }

    }

    /**
     * Records the new loop range in microseconds. The redraw flag is not used here.
     */
    public void onRangeUpdate(long start, long finish, boolean redraw) {
        this.rangeStart = start;
        this.rangeEnd = finish;
    }

    /**
     * Clears noProjects before opening, so onPlaybackTick's onboarding check does not fire again,
     * and pauses playback for the dialog.
     */
    public void showOnBoarding() {
        VideoProjectManager.getInstance().noProjects = false;
        this.onSelectionCleared();
        OnBoardingDialog dialog = new OnBoardingDialog(this);
        dialog.show(this.sentencesPanel.getOnBoardingWord());
    }

    /**
     * Asks before leaving while transcription is still running. Confirming stops the audio reader,
     * ignoring any error, and finishes on the UI thread; cancelling only logs.
     */
    public void confirmExit() {
        (new AlertDialog.Builder(this)).setTitle(StringIds.stop_transcribe_title).setMessage(StringIds.stop_transcribe_message).setPositiveButton(StringIds.stop_transcribe_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    AudioAnalyzer.getInstance().stopReading();
                    AnalyticsModel.getInstance().logMessage("stop transcribe editor");
                } catch (Exception e) {
                }

                EditVideoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        EditVideoActivity.this.finish();
                    }
                });
            }
        }).setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsModel.getInstance().logMessage("keep transcribe editor");
            }
        }).show();
    }


    @Override
    public void setButton(ImageButton button) {
        // Adds another button whose icon setPlayingIcons and setPausedIcons keep in step with
        // playback.
        this.playButtons.add(button);
    }

    /**
     * Runs on each creation of the overlay surface. The TextLayerPlayer singleton is bound to a
     * surface and listener only the first time. A default style pack is installed when none
     * exists, and loadProject is scheduled 200 ms later on layoutHandler, which onDestroy clears.
     */
    public void initTextLayer(Surface surface) {
        if (this.textLayer == null) {
            this.textLayer = TextLayerPlayer.getInstance();
            this.textLayer.setSurface(surface);
            this.textLayer.setListener(this);
        }

        if ((DisplayModel.getInstance()).defaultStylePack == null) {
            (DisplayModel.getInstance()).defaultStylePack = StylePack.getDefaultStylePack();
        }
        this.layoutHandler.postDelayed(new Runnable() {
            public void run() {
                EditVideoActivity.this.loadProject();
            }
        }, 200L);
    }

    /**
     * Reacts to a new selection by showing the panel that matches DisplayModel's selected mode.
     * Index -1 or the Format editor drops back to Base mode and uses the visible window as the
     * range. For other selections it saves the scroll offset, syncs the drag handles to the
     * selection, and, when an event is given, sets the loop range from 0.1 s after its start to 10
     * µs before its end.
     */
    @Override
    public void showSelection(int index, int seekTo, SelectionEvent event) {
        this.controlsLayout.setVisibility(View.VISIBLE);
        this.newButton.setVisibility(View.INVISIBLE);

        if (index == -1 || DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Format) {
            this.dragRect.setVisibility(View.INVISIBLE);
            this.captureRange();
            this.uxMode = EditVideoActivity.UXmode.Base;
            return;
        }

        this.savedScroll = this.scrollView.getScrollY();
        // The index refers to the sentence list in the Sentences editor and to the static object
        // list otherwise.
        List list = DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences ? DisplayModel.getInstance().getSentences() : DisplayModel.getInstance().objects;
        this.selectedObject = (DisplayObject) list.get(index);
        Rect rect = this.selectedObject.getDisplaySentenceLocation();
        // When BasicTextLocationHelper accepts the rectangle, location listeners are told to
        // update.
        if (BasicTextLocationHelper.getInstance().validateRect(rect)) {
            BasicTextLocationHelper.getInstance().notifyListnersUpdate();
        }

        this.dragRect.syncHandles(rect);
        if (event != null) {
            this.onRangeUpdate(event.startTime + 100000L, event.endTime - 10L, false);
        }

        // Style: the style panel replaces the timing panel, with previous and next buttons in the
        // Sentences editor. For a sentence with its own style (Uniq), playback seeks to 1 ms after
        // the event start.
        if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Style) {
            this.timingPanel.setVisibility(View.GONE);
            this.dragRect.setVisibility(View.VISIBLE);
            this.uxMode = EditVideoActivity.UXmode.Style;
            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                this.leftButton.setVisibility(View.VISIBLE);
                this.rightButton.setVisibility(View.VISIBLE);
            }

            this.viewPager.setVisibility(View.GONE);
            if (DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence) {
                this.stylePanel.setVisibility(View.VISIBLE);
                this.tabLayout.setVisibility(View.GONE);
                stylePanel.refresh(index, event);
            }

            if (event != null) {
                if (DisplayModel.getInstance().getSelectedObject().styleMode == DisplaySentence.StyleMode.Uniq) {
                    long position = (event.startTime + 1000L) / 1000L;
                    this.seekPlayer((int) position);
                }
            }
            if (this.mediaPlayer.isPlaying()) {

            }
        } else if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.ImageTiming) {
            this.controlsLayout.setVisibility(View.GONE);
            this.dragRect.setVisibility(View.VISIBLE);
            this.uxMode = EditVideoActivity.UXmode.Timing;
            this.viewPager.setVisibility(View.GONE);
            this.timingPanel.setVisibility(View.VISIBLE);
            this.timingPanel.setSelectedSentence(index, event);
        } else if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.StyleTiming) {
            this.controlsLayout.setVisibility(View.GONE);
            this.dragRect.setVisibility(View.VISIBLE);
            this.uxMode = EditVideoActivity.UXmode.Timing;
            this.viewPager.setVisibility(View.GONE);
            this.stylePanel.setVisibility(View.GONE);
            this.timingPanel.setVisibility(View.VISIBLE);
            this.timingPanel.showStyleRange();
        } else if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.TimingToStyle) {
            this.controlsLayout.setVisibility(DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && DisplayModel.getInstance().getSelectedObject().styleMode != DisplaySentence.StyleMode.Uniq ? View.VISIBLE : View.GONE);
            this.timingPanel.setVisibility(View.GONE);
            this.dragRect.setVisibility(View.VISIBLE);
            this.uxMode = EditVideoActivity.UXmode.Style;
            this.viewPager.setVisibility(View.GONE);
            if (DisplayModel.getInstance().getSelectedObject() instanceof DisplaySentence) {
                this.stylePanel.setVisibility(View.VISIBLE);
                this.tabLayout.setVisibility(View.GONE);
                this.stylePanel.refresh(index, event);
            }

            this.timingPanel.showSentenceView();
        } else if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Timing) {
            this.controlsLayout.setVisibility(View.GONE);
            this.dragRect.setVisibility(View.VISIBLE);
            this.uxMode = EditVideoActivity.UXmode.Timing;
            this.viewPager.setVisibility(View.GONE);
            this.timingPanel.setTimeMode(TimingPanelView.TimeMode.TIMEEDITING);
            this.timingPanel.setVisibility(View.VISIBLE);
            this.timingPanel.setSelectedSentence(index, event);
            this.inEdit = false;
            if (event != null) {
                long position = event.startTime;
                if (seekTo > -1) {
                    if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && seekTo < DisplayModel.getInstance().getSelectedSentence().wordItems.size()) {
                        this.seekWithFlag(DisplayModel.getInstance().getSelectedSentence().wordItems.get(seekTo).getStartTime(), true);
                    }
                } else {
                    this.seekWithFlag(position + 1000L, false);
                }
            }

            if (this.mediaPlayer.isPlaying()) {

            }
        } else if (DisplayModel.getInstance().getSelectedMode() == DisplayModel.SelectedSentnceMode.Text) {
            this.timingPanel.setVisibility(View.GONE);
            this.controlsLayout.setVisibility(View.VISIBLE);
            this.applyWordTiming((WordItem) null, index, -1);
            this.sentencesPanel.resetSelection();
            this.uxMode = EditVideoActivity.UXmode.Text;
            this.viewPager.setVisibility(View.GONE);
            if (event != null) {
                this.seekPlayer((int) (event.startTime / 1000L));
            }

            this.onPauseIfPlaying((View) null);
        }

    }

    /**
     * Scales the touch point from view pixels into BasicTextLocationHelper's coordinate space; for
     * example, x 540 on a 1080-pixel view with a helper width of 100 becomes 50. It acts only
     * while the drag rectangle is hidden, that is, when no on-screen edit is active.
     */
    public void handleTouch(View v, float x, float y) {
        x = x / (float) v.getWidth() * (float) BasicTextLocationHelper.getInstance().width;
        y = y / (float) v.getHeight() * (float) BasicTextLocationHelper.getInstance().height;
        if (this.dragRect.getVisibility() == View.INVISIBLE) {
            if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Format && VideoProjectManager.getInstance().getProject().exportMode != VideoProject.ExportMode.Regular) {
                this.dragRect.setVisibility(View.VISIBLE);
                this.dragRect.invalidate();
            } else {
                // In the Sentences editor, the current sentence wins if it contains the point.
                // Otherwise static objects are tested topmost first (highest index), and if none
                // is hit the current sentence is still selected in Style mode.
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                    if (DisplayModel.getInstance().sentences.size() > 0) {
                        DisplaySentence selectedSentence = (DisplaySentence) DisplayModel.getInstance().sentences.get(this.selectedSentenceIndex);
                        int xC = (int) x;
                        int yC = (int) y;
                        if (selectedSentence.pointsInLocation((float) xC, (float) yC)) {
                            DisplayModel.getInstance().selectSentenceWithMode(this.selectedSentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
                            return;
                        }

                        if (DisplayModel.getInstance().objects.size() > 0) {
                            int selectionChecker;
                            for (selectionChecker = DisplayModel.getInstance().objects.size() - 1; selectionChecker >= 0; --selectionChecker) {
                                if (((DisplayObject) DisplayModel.getInstance().objects.get(selectionChecker)).pointsInLocation((float) xC, (float) yC)) {
                                    // The pager switch runs first, so its page listener sets the
                                    // editor mode to static objects before the object index is
                                    // selected.
                                    this.viewPager.setCurrentItem(1);
                                    DisplayModel.getInstance().selectSentenceWithMode(selectionChecker, null, DisplayModel.SelectedSentnceMode.Style);
                                    return;
                                }
                            }

                            DisplayModel.getInstance().selectSentenceWithMode(this.selectedSentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
                            return;
                        }

                        DisplayModel.getInstance().selectSentenceWithMode(this.selectedSentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
                    }
                } else {
                    // In the other editors, objects are tested first, topmost first. The current
                    // sentence is selected, after switching to the script page, only when it
                    // contains the point.
                    int selectionChecker;
                    for (selectionChecker = DisplayModel.getInstance().objects.size() - 1; selectionChecker >= 0; --selectionChecker) {
                        if (((DisplayObject) DisplayModel.getInstance().objects.get(selectionChecker)).pointsInLocation((int) x, (int) y)) {
                            DisplayModel.getInstance().selectSentenceWithMode(selectionChecker, null, DisplayModel.SelectedSentnceMode.Style);
                            return;
                        }
                    }

                    if (DisplayModel.getInstance().sentences.size() > 0 && ((DisplaySentence) DisplayModel.getInstance().sentences.get(this.selectedSentenceIndex)).pointsInLocation((int) x, (int) y)) {
                        this.viewPager.setCurrentItem(0);
                        DisplayModel.getInstance().selectSentenceWithMode(this.selectedSentenceIndex, null, DisplayModel.SelectedSentnceMode.Style);
                    }
                }

            }
        }
    }

    /**
     * Hands the pack to every consumer registered through onFormatChanged, in registration order.
     */
    @Override
    public void applyStylePack(StylePack pack) {
        Iterator iterator = DisplayModel.getInstance().secondaryList.iterator();

        while (iterator.hasNext()) {
            StylePackConsumer consumer = (StylePackConsumer) iterator.next();
            consumer.applyStylePack(pack);
        }

    }

    /**
     * ms is in µs despite the name, and the seek uses ms / 1000. A target before the window moves
     * the window to start 1 s earlier.
     */
    @Override
    public void seekWithFlag(long ms, boolean state) {
        this.seekPlayer((int) (ms / 1000L));
        // With state true, playback is paused right after the seek, so the target frame stays on
        // screen.
        if (state) {
            this.mediaPlayer.pause();
        }

        if (ms < this.windowStart) {
            this.windowStart = ms - 1000000L > 0L ? ms - 1000000L : 0L;
            this.windowEnd = this.computeWindowEnd(this.windowStart);
            this.scrollToWindow();
            this.verticalTimeLine.setRangeWithPosition(this.windowStart, this.windowEnd, ms, this.scrollView.getScrollY());
        }

    }

    /**
     * The play button passes its view and loadProject passes null. With neither media nor a
     * project, this opens the video picker. When a player already exists, it only sets
     * stopRequested, after which calls just log. Otherwise it starts the player and sets the
     * container's aspect ratio from the video; for example, 1920×1080 gives about 1.78.
     */
    public void clickPlayStop(View view) {
        if (view != null) {
            Button v1 = (Button) view;
            if (v1.getText().toString() == "RESUME") {
                this.inEdit = false;
                v1.setText("Stop");
                return;
            }
        }

        if (this.mediaUri == null && this.project == null) {
            this.selectMedia(view);
        } else if (this.stopRequested) {
            Log.d("EditVideoActivity", "doing nothing stopping movie");
        } else {
            if (this.mediaPlayer != null) {
                this.stopRequested = true;
            } else {
                Log.d("EditVideoActivity", "starting movie");
                this.startPlayer();
                AspectFrameLayout layout = (AspectFrameLayout) this.findViewById(ViewIds.videoContainer);
                double videoProportion = (double) this.mediaPlayer.getVideoWidth() / (double) this.mediaPlayer.getVideoHeight();
                layout.setAspectRatio(videoProportion);
            }

        }
    }

    /**
     * -1 means no seek. Other positions are microseconds, and the seek divides by 1000.
     */
    @Override
    public void seekToPosition(long time) {
        if (time != -1L) {
            this.seekPlayer((int) (time / 1000L));
        }
    }

    /**
     * Only asks DisplayModel to seek to its tracked position.
     */
    public void deleteMarkedWordsClicked(View view) {
        DisplayModel.getInstance().seekToTrackedPosition();
    }

    /**
     * The dialog is anchored to the edit button and shown before the sentence is loaded into it.
     */
    public void editTextClick(View view) {
        this.sentenceEditDialog.show(this.editButton, false);
        this.sentenceEditDialog.loadSentence();
    }

    @Override
    public EditVideoActivity.UXmode getUXmode() {
        return this.uxMode;
    }

    /**
     * On the UI thread, runs the back handling (which may change mode or finish the activity) and
     * then seeks unless the position is -1.
     */
    @Override
    public void setPlayPosition(final long position) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    EditVideoActivity.this.onBackPressed();
                    if (position != -1L) {
                        EditVideoActivity.this.seekPlayer((int) (position / 1000L));
                    }
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("", e);
                }

            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onFormatChanged(StylePackConsumer consumer) {
        // Registers a consumer that applyStylePack will later feed.
        DisplayModel.getInstance().secondaryList.add(consumer);
    }

    /**
     * Starts playback only when paused, first seeking to the last tick's position.
     */
    @Override
    public void playPlayer() {
        if (this.mediaPlayer != null) {
            if (!this.mediaPlayer.isPlaying()) {
                this.seekPlayer((int) (this.lastTime / 1000L));
                AnalyticsModel.getInstance().logInfo("start playIfPaused 2:" + this.lastTime / 1000L);
                this.mediaPlayer.start();
                this.setPlayingIcons();
            }

        }
    }

    /**
     * Sets the loop range, and whether onPlaybackTick enforces its end.
     */
    @Override
    public void updateRange(long start, long finish, boolean inEdit) {
        this.rangeStart = start;
        this.rangeEnd = finish;
        this.inEdit = inEdit;
    }

    @Override
    public void setHighlightEnabled(boolean b) {
    }

    /**
     * The undo button is enabled and tinted according to UndoManager.canUndo(), so it must be
     * called after every change to the undo history.
     */
    @Override
    public void onDataChanged() {
        this.undoButton.setEnabled(UndoManager.getInstance().canUndo());
        this.undoButton.setColorFilter(UndoManager.getInstance().canUndo() ? -1 : -7829368);
    }

    /**
     * On the UI thread, saves the scroll offset, reloads the script panel, and shows the progress
     * bar until project processing finishes.
     */
    @Override
    public void onSelectionChanged() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    EditVideoActivity.this.savedScroll = EditVideoActivity.this.scrollView.getScrollY();
                    EditVideoActivity.this.sentencesPanel.reload();
                    EditVideoActivity.this.findViewById(ViewIds.progressBar).setVisibility(EditVideoActivity.this.project.finishedProccessing ? View.INVISIBLE : View.VISIBLE);
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("", e);
                }

            }
        });
    }

    /**
     * Only a result code of -1 is handled. Request 1 stores the picked video URI. Request 2
     * decodes the picked image into a bitmap for DisplayModel; a stream or decode failure returns
     * silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            if (requestCode == 1) {
                this.mediaUri = data.getData();
            } else if (requestCode == 2 && resultCode == -1 && data != null) {
                try {
                    InputStream inputStream = this.getContentResolver().openInputStream(data.getData());
                    Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                    DisplayModel.getInstance().addImage(bmp);
                } catch (Exception e) {
                    return;
                }
            }
        }

    }

    public void onApplyTextClicked(View view) {
        this.applyTextEdit();
    }

    /**
     * Unwinds one level of the current mode. Base leaves the editor, asking first while processing
     * is unfinished. Text and Style return to Base and restore the layout for the current editor.
     * Timing first closes any open word editor or forced time editing and stays in Timing;
     * otherwise it returns to Base and restores the script scroll. Early returns skip the final
     * reset of inEdit.
     */
    public void onBackBtnClicked(View view) {
        if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
            this.sentencesPanel.setVisibility(View.VISIBLE);
            this.newButton.setVisibility(View.VISIBLE);
            this.leftButton.setVisibility(View.GONE);
            this.rightButton.setVisibility(View.GONE);
        }

        this.tabLayout.setVisibility(View.VISIBLE);
        switch (this.uxMode) {
            case Base:
                DisplayModel.getInstance().resetMode();
                AnalyticsModel.getInstance().logMessage(" <edit ");
                if (!VideoProjectManager.getInstance().getProject().finishedProccessing) {
                    this.confirmExit();
                } else {
                    this.finish();
                }
                break;
            case Text:
                // When the selection was cleared for a text edit, back goes to the timing layout
                // instead of Base, keeping the sentence under edit.
                if(DisplayModel.getInstance().isSelectionCleared == true)
                {
                    this.inputMethodManager.hideSoftInputFromWindow(this.sentencesPanel.getWindowToken(), 0);
                    this.sentencesPanel.setVisibility(View.INVISIBLE);
                    this.newButton.setVisibility(View.INVISIBLE);
                    this.leftButton.setVisibility(View.VISIBLE);
                    this.rightButton.setVisibility(View.VISIBLE);
                    this.timingPanel.setVisibility(View.VISIBLE);
                    this.editPanel.setVisibility(View.GONE);
                    this.tabLayout.setVisibility(View.GONE);
                    this.uxMode = UXmode.Timing;
                    return;
                }
                this.uxMode = UXmode.Base;
                DisplayModel.getInstance().resetMode();
                this.editText.setVisibility(View.GONE);
                this.editPanel.setVisibility(View.GONE);
                this.editText.setText("");
                this.inputMethodManager.toggleSoftInput(1, 0);
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                    this.setVerticalScript(this.verticalScript);
                } else {
                    this.viewPager.setVisibility(View.VISIBLE);
                }
                break;
            case Timing:
                // In word-scroller mode, back closes the open word editor, or leaves the activity
                // when none is open.
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && this.timingPanel.timeMode == TimingPanelView.TimeMode.WORDSCROLLER) {
                    if (this.timingPanel.timelineContainer.getVisibility() == 0) {
                        this.timingPanel.hideWordEditor();
                    } else {
                        this.finish();
                    }
                    return;
                }
                // Forced time editing returns to the word scroller rather than to Base.
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && this.timingPanel.timeMode == TimingPanelView.TimeMode.TIMEEDITING && this.timingPanel.forcedTimeEditing) {
                    this.timingPanel.forcedTimeEditing = false;
                    this.timingPanel.setTimeMode(TimingPanelView.TimeMode.WORDSCROLLER);
                    return;
                }
                if(DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && this.timingPanel.timeMode == TimingPanelView.TimeMode.TIMEEDITING && this.timingPanel.timelineContainer.getVisibility() == View.VISIBLE && timingPanel.allWordsTimeLine.getVisibility() == View.VISIBLE)
                {
                    this.inputMethodManager.hideSoftInputFromWindow(this.sentencesPanel.getWindowToken(), 0);
                    this.sentencesPanel.setVisibility(View.INVISIBLE);
                    this.newButton.setVisibility(View.INVISIBLE);
                    this.leftButton.setVisibility(View.VISIBLE);
                    this.rightButton.setVisibility(View.VISIBLE);
                    this.timingPanel.setVisibility(View.VISIBLE);
                    this.timingPanel.hideWordEditor();
                    this.tabLayout.setVisibility(View.GONE);
                    this.uxMode = UXmode.Timing;
                    return;
                }
                this.uxMode = UXmode.Base;
                DisplayModel.getInstance().resetMode();
                this.timingPanel.setVisibility(View.GONE);
                this.controlsLayout.setVisibility(View.VISIBLE);
                this.verticalTimeLine.setVisibility(View.VISIBLE);
                this.viewPager.setVisibility(View.VISIBLE);
                this.sentencesPanel.reload();
                this.scrollView.setScrollY(this.savedScroll);
                this.dragRect.setVisibility(View.INVISIBLE);
                this.titleText.setText(StringIds.edit_title);
                break;
            case Style:
                this.uxMode = UXmode.Base;
                DisplayModel.getInstance().resetMode();
                this.stylePanel.setVisibility(View.GONE);
                this.tabLayout.setVisibility(View.VISIBLE);
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
                    this.setVerticalScript(this.verticalScript);
                } else {
                    this.viewPager.setVisibility(View.VISIBLE);
                    this.tabLayout.setVisibility(View.GONE);
                }
                break;

        }

        this.inEdit = false;
    }

    // DisplayCallback declares onStart, so the activity's own onStart is made public here.
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same mode unwinding as the on-screen back button.
        this.onBackBtnClicked((View) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen. Sizing that needs measured views is posted to the overlay container,
        // and the player starts later through surfaceCreated, initTextLayer and loadProject. A
        // null project finishes the activity, and any exception during setup is logged and also
        // finishes it.
        super.onCreate(savedInstanceState);
        try {
            this.playButtons = new ArrayList(2);
            AnalyticsModel.getInstance().setContext(this);
            DisplayModel.getInstance().setCallback(this);
            this.setContentView(LayoutIds.activity_edit_video);
            this.project = VideoProjectManager.getInstance().getProject();
            if (this.project == null) {
                this.finish();
            }

            this.videoContainer = (AspectFrameLayout) this.findViewById(ViewIds.videoContainer);
            this.videoContainer.setBackgroundColor(-65536);
            this.overlayContainer = (FrameLayout) this.findViewById(ViewIds.video_overlayContainer);
            this.titleText = (TextView) this.findViewById(ViewIds.titleTextMenu);
            this.mainSurface = (SurfaceView) this.findViewById(ViewIds.video_sufaceView);
            this.mainSurface.getHolder().addCallback(this);
            this.undoButton = (ImageButton) this.findViewById(ViewIds.undoBtn);
            this.newButton = (ImageButton) this.findViewById(ViewIds.btnAddSentence);
            this.rightButton = (ImageButton) this.findViewById(ViewIds.imageButtonNext);
            this.leftButton = (ImageButton) this.findViewById(ViewIds.imageButtonPrev);

            this.storyOverlay = new ImageView(this);
            this.storyOverlay.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            this.storyOverlay.setImageResource(DrawableRes.story_overlay);
            this.stylePanel = (StylePanel) this.findViewById(ViewIds.activity_style_panel);
            // Restores the last script-or-timing layout choice, defaulting to the script layout.
            this.verticalScript = DisplayModel.getInstance().getPreferences().getBoolean("isVertivalScript", true);
            DisplayModel.getInstance().editorMode = DisplayModel.EditorMode.Sentences;
            this.onDataChanged();
            final EditVideoActivity self = this;
            // Queued on the container, so the container has its width when setupSurfaces reads it.
            // The saved custom text location seeds the drag rectangle, and the default is the
            // rectangle 10, 10, 90, 90.
            this.overlayContainer.post(new Runnable() {
                public void run() {
                    EditVideoActivity.this.setupSurfaces(self);
                    EditVideoActivity.this.setupOverlayAndLayout(self);

                    try {
                        if (VideoProjectManager.getInstance().getProject() != null && VideoProjectManager.getInstance().getProject().customTextLocation != null) {
                            EditVideoActivity.this.dragRect.setupDragableRect(VideoProjectManager.getInstance().getProject().customTextLocation.getLocation());
                        } else {
                            EditVideoActivity.this.dragRect.setupDragableRect(new Rect(10, 10, 90, 90));
                        }
                    } catch (Exception e) {
                        AnalyticsModel.getInstance().logError("customTextLocation", e);
                    }

                }
            });
            this.sentenceEditDialog = new SentenceEditDialog(this, null, this);
            this.editText = (EditText) this.findViewById(ViewIds.editText);
            this.editPanel = (RelativeLayout) this.findViewById(ViewIds.edit_text_panel);
            // The edit panel's "Edit" button anchors the sentence dialog that editTextClick opens.
            this.editButton = (Button) this.findViewById(ViewIds.editTextButton);
            EditorPagerAdapter adapter = new EditorPagerAdapter(self);
            this.viewPager = (ViewPager) this.findViewById(ViewIds.viewpager);
            this.tabLayout = (TabLayout) this.findViewById(ViewIds.tabs);
            this.tabLayout.setupWithViewPager(this.viewPager, true);
            this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Page 0 is the Sentences editor, 1 is StaticObjects, and 2 and higher is Format.
                // Leaving a non-Base mode first unwinds it through the back handler, and returning
                // to page 0 restores the saved script layout.
                public void onPageSelected(int position) {
                    DisplayModel.getInstance().editorMode = position > 1 ? DisplayModel.EditorMode.Format : (position > 0 ? DisplayModel.EditorMode.StaticObjects : DisplayModel.EditorMode.Sentences);
                    if (self.uxMode != UXmode.Base) {
                        self.onBackBtnClicked((View) null);
                    }

                    self.newButton.setVisibility(position > 0 ? View.INVISIBLE : View.VISIBLE);
                    if (position == 0) {
                        self.setVerticalScript(self.verticalScript);
                    }

                    self.tabLayout.getTabAt(0).setIcon(position == 0 ? DrawableRes.tab_script_selected : DrawableRes.tab_script);
                    self.tabLayout.getTabAt(1).setIcon(position == 1 ? DrawableRes.tab_objects_selected : DrawableRes.tab_objects);
                    self.tabLayout.getTabAt(2).setIcon(position == 2 ? DrawableRes.tab_format_selected : DrawableRes.tab_format);
                    AnalyticsModel.getInstance().logMessage(">" + DisplayModel.getInstance().editorMode.toString());
                }

                public void onPageScrollStateChanged(int state) {
                }
            });
            // A limit of 3 keeps all three editor pages alive when switching tabs.
            this.viewPager.setOffscreenPageLimit(3);
            this.viewPager.setAdapter(adapter);
            this.tabLayout.getTabAt(0).setIcon(DrawableRes.tab_script_selected);
            this.tabLayout.getTabAt(1).setIcon(DrawableRes.tab_objects);
            this.tabLayout.getTabAt(2).setIcon(DrawableRes.tab_format);
            AssetLoader.getInstance().load(this.getAssets());
            this.inputMethodManager = (InputMethodManager) this.getSystemService("input_method");
            this.overlayLayout = (FrameLayout) this.findViewById(ViewIds.overlay_container);
            this.timingPanel = (TimingPanelView) this.findViewById(ViewIds.activity_editor_time_panel);
            this.timingPanel.setStyleListener(this);
            this.controlsLayout = (FrameLayout) this.findViewById(ViewIds.edit_control_panel);
            this.seekBar = (SeekBarView) this.findViewById(ViewIds.seek_bar_view);
            this.seekBar.setOnSeekListener(this);
            this.playButton = (ImageButton) this.findViewById(ViewIds.playBtn);
            this.playButtons.add(this.playButton);
            this.timeLabel = (TextView) this.findViewById(ViewIds.time_lable);
            this.settingsDialog = new SettingsDialog(this);
            this.loaded = false;

            // Logs project and user statistics when the editor opens. A failure here is ignored,
            // so analytics cannot block the editor.
            try {
                JSONObject data = new JSONObject();
                data.put("editedDisplaySentences", this.project.editedDisplaySentences == null ? 0 : this.project.editedDisplaySentences.size());
                data.put("flatSentences", this.project.flatSentenceList.size());
                data.put("vidID", VideoProjectManager.getInstance().getProject().created_time_id);
                data.put("vidSession", UserStatsNew.getInstance().getSessionData());
                data.put("vidGeneral", UserStatsNew.getInstance().getGeneralData());
                data.put("vidRating", UserStatsNew.getInstance().getRatingData());
                if (UserStatsNew.getInstance().subscritonType != "n")
                    data.put("vidSubscribe", UserStatsNew.getInstance().getSubscriptionData());
                AnalyticsModel.getInstance().logEventObject("editVideo", data);
            } catch (Exception e) {
                ;
            }

            this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, ColorIds.navigation_bar));
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("", e);
            this.finish();
        }

    }




    @Override
    protected void onDestroy() {
        // Stops and releases the player, then removes pending tick and loadProject callbacks so
        // neither runs after destruction. The undo history is cleared because it belongs to this
        // editing session.
        if (this.mediaPlayer != null) {
            try {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }

                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        if (this.updateHandler != null) {
            this.updateHandler.removeCallbacksAndMessages((Object) null);
        }

        if (this.layoutHandler != null) {
            this.layoutHandler.removeCallbacksAndMessages((Object) null);
        }

        UndoManager.getInstance().reset();
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Resets the player. Returning true tells MediaPlayer the error is handled, so no
        // completion callback follows it.
        this.mediaPlayer.reset();
        return true;
    }

    @Override
    protected void onPause() {
        // Releases the player rather than only pausing it, which also ends the tick loop. onResume
        // creates a new player and seeks back to lastTime. The project is saved asynchronously.
        super.onPause();
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                this.setPausedIcons();
            }

            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        VideoProjectManager.getInstance().saveProjectAsync();
    }

    /**
     * Pauses only when playing, so it is safe to call in any state.
     */
    public void onPauseIfPlaying(View view) {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.setPausedIcons();
        }
    }

    /**
     * Toggles playback and mirrors the state into DisplayModel.isPaused; resuming continues from
     * the last tick's position.
     */
    public void onPlayPauseClcked(View view) {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                DisplayModel.getInstance().isPaused = true;
                this.setPausedIcons();
            } else {
                this.seekPlayer((int) (this.lastTime / 1000L));
                this.mediaPlayer.start();
                DisplayModel.getInstance().isPaused = false;
                this.setPlayingIcons();
            }

        }
    }

    @Override
    protected void onResume() {
        // Restarts playback only after loadProject has run. The new player returns to lastTime and
        // is paused at once through onSelectionCleared, so the editor comes back showing the frame
        // it left. Layout is always rebuilt, since the window size may have changed.
        super.onResume();
        try {
            this.findViewById(ViewIds.progressBar).setVisibility(View.INVISIBLE);
            this.findViewById(ViewIds.titleTextMenu).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ;
        }

        TextLayerPlayer.getInstance().stopLogo();
        if (this.mediaPlayer == null && this.loaded) {
            this.startPlayer();
            if (this.lastTime > 0L) {
                this.seekPlayer((int) (this.lastTime / 1000L));
            }

            this.onSelectionCleared();
        }

        this.setupOverlayAndLayout(this);
    }

    /**
     * Turns the script scroll offset into the visible time window and moves the player into it. It
     * runs only for vertical scrolling, in Base mode, outside preview, and while followScroll is
     * set. As a rough estimate first, offset 600 on a 3000-pixel panel with a 900-pixel viewport
     * and a 60,000 ms duration gives a window of 12,000,000 to 30,000,000 µs.
     */
    @Override
    public void onScrollChanged() {
        if (this.scrollView.getScrollX() > 0) {
        } else {
            if (this.followScroll && !DisplayModel.getInstance().isPreview && this.uxMode == EditVideoActivity.UXmode.Base) {
                this.suppressScroll = true;
                int scroll = this.scrollView.getScrollY();
                this.viewportHeight = this.scrollView.getHeight();
                int scrollHeight = this.sentencesPanel.getHeight();
                // Tall content on a view over 500 pixels uses 300 fewer pixels than are visible;
                // for example, a 1200-pixel view with a 3000-pixel panel gives 900.
                this.viewportHeight = scrollHeight > this.viewportHeight && this.viewportHeight > 500 ? this.viewportHeight - 300 : this.viewportHeight;
                DensityUtil.getScreenHeight(this);
                DensityUtil.dpToPx(300.0F, this);
                this.verticalTimeLine.setSentencesScrollHeight(this.viewportHeight);
                this.scrollMode = scrollHeight != 0 && this.sentencesPanel.pendingRefreshes <= 0 ? 0 : 3;
                double endRelativePosition = (double) (this.viewportHeight + scroll) / (double) scrollHeight;
                this.windowStart = (long) ((double) scroll / (double) scrollHeight * DisplayModel.getInstance().duration * 1000.0D);
                this.windowEnd = (long) (endRelativePosition * DisplayModel.getInstance().duration * 1000.0D);
                this.currentRow = 0;

                double percentage;
                int startPos;
                try {
                    // Once the rows are laid out (the last row has a positive bottom), the
                    // proportional estimate is replaced by interpolation within the rows at the
                    // top and bottom pixels of the viewport.
                    if (DisplayModel.getInstance().pendingList != null && DisplayModel.getInstance().pendingList.size() > 0 && ((RowTiming) DisplayModel.getInstance().pendingList.get(DisplayModel.getInstance().pendingList.size() - 1)).bottom > 0) {
                        while (scroll > ((RowTiming) DisplayModel.getInstance().pendingList.get(this.currentRow)).bottom && this.currentRow < DisplayModel.getInstance().pendingList.size() - 1) {
                            ++this.currentRow;
                        }

                        percentage = (double) (scroll - ((RowTiming) DisplayModel.getInstance().pendingList.get(this.currentRow)).top) / (double) ((RowTiming) DisplayModel.getInstance().pendingList.get(this.currentRow)).getHeight();
                        if (percentage < 0.0D) {
                            percentage = 0.0D;
                        } else if (percentage > 1.0D) {
                            percentage = 1.0D;
                        }

                        this.windowStart = (long) (percentage * ((RowTiming) DisplayModel.getInstance().pendingList.get(this.currentRow)).getDuration()) + ((RowTiming) DisplayModel.getInstance().pendingList.get(this.currentRow)).startTime;
                        startPos = this.currentRow;

                        while (startPos + 1 < DisplayModel.getInstance().pendingList.size() && this.viewportHeight + scroll > ((RowTiming) DisplayModel.getInstance().pendingList.get(startPos)).bottom) {
                            ++startPos;
                        }

                        percentage = (double) (this.viewportHeight + scroll - ((RowTiming) DisplayModel.getInstance().pendingList.get(startPos)).top) / (double) ((RowTiming) DisplayModel.getInstance().pendingList.get(startPos)).getHeight();
                        if (percentage > 1.0D) {
                            percentage = 1.0D;
                        } else if (percentage < 0.0D) {
                            percentage = 0.0D;
                        }

                        this.windowEnd = (long) (percentage * ((RowTiming) DisplayModel.getInstance().pendingList.get(startPos)).getDuration()) + ((RowTiming) DisplayModel.getInstance().pendingList.get(startPos)).startTime;
                    }
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError(this.getLocalClassName(), e);
                }

                // Player sync: scrolling back to the top, or a pending restart, seeks to 0. A
                // playhead before the window jumps to 0.1 s after its start. A playhead in the
                // window's last 1/6.9 is pulled back to that boundary; for example, a window of 12
                // s to 30 s gives about 27,391 ms.
                if (this.mediaPlayer != null) {
                    if (this.scrollSnapshot > 0 && scroll == 0) {
                        this.seekPlayer(0);
                    } else if (this.resumeAtStart) {
                        this.seekPlayer(0);
                        this.resumeAtStart = false;
                    } else if (this.lastTime <= this.windowStart) {
                        this.seekPlayer((int) ((this.windowStart + 100000L) / 1000L));
                    } else if (this.lastTime > this.windowEnd - (this.windowEnd - this.windowStart) / 6.9D) {
                        startPos = (int) ((double) (this.windowEnd - (this.windowEnd - this.windowStart) / 6.9D) / 1000.0D);
                        if (startPos > 0) {
                            this.seekPlayer(startPos);
                        }
                    }
                }

                this.verticalTimeLine.setTimeRange(this.windowStart, this.windowEnd, scroll);
                this.scrollSnapshot = scroll;
            } else if (DisplayModel.getInstance().isPreview) {
                this.scrollMode = 2;
            }

            // Re-arms following even when this call was skipped, so only the one callback after
            // scrollToWindow is ignored.
            this.followScroll = true;
        }
    }

    /**
     * Uses touchX as the current sentence index when it is not -1, and touchY otherwise. It seeks
     * 10 ms into the next sentence, only when such a sentence exists.
     */
    public void onToNextSentence(View view) {
        if (this.mediaPlayer != null) {
            int to;
            if (DisplayModel.getInstance().touchX != -1) {
                to = DisplayModel.getInstance().touchX + 1;
            } else {
                to = DisplayModel.getInstance().touchY + 1;
            }

            if (to != -1 && to < DisplayModel.getInstance().getSentences().size()) {
                this.seekToPosition(((DisplaySentence) DisplayModel.getInstance().getSentences().get(to)).startTime + 10000L);
            }
        }

    }

    /**
     * Steps back from touchX by one, or uses touchY as it stands, and seeks 10 ms into that
     * sentence. An index of -1 means there is nothing earlier to go to.
     */
    public void onToPrevSentence(View view) {
        if (this.mediaPlayer != null) {
            int from;
            if (DisplayModel.getInstance().touchX != -1) {
                from = DisplayModel.getInstance().touchX - 1;
            } else {
                from = DisplayModel.getInstance().touchY;
            }

            if (from != -1) {
                this.seekToPosition(((DisplaySentence) DisplayModel.getInstance().getSentences().get(from)).startTime + 10000L);
            }
        }

    }

    /**
     * Logs whether a video or an audio project is being saved, leaves any edit mode, and starts
     * the export.
     */
    public void onTopRightBtnClicked(View view) {
        if (this.project.isVideoOrigin()) {
            AnalyticsModel.getInstance().logAnalyticsEvent("video_save");
        } else {
            AnalyticsModel.getInstance().logAnalyticsEvent("audio_save");
        }

        DisplayModel.getInstance().resetMode();
        this.saveProject(view);
    }

    @Override
    public void onThumbReleased() {
        this.suppressScroll = false;
    }

    @Override
    public void addLocationListener(DisplaySettingsListener listener) {
        DisplayModel.getInstance().locationListeners.add(listener);
    }

    public void redoClicked(View view) {
        if (UndoManager.getInstance().canRedo()) {
            UndoManager.getInstance().redo();
        }

    }

    /**
     * Shows progress, hides the pressed button, releases the player, saves the project
     * synchronously, and opens ComposerTranscodeCoreActivity. putExtras copies the bundle's
     * current entries into the intent, so it runs again after each new key to carry all of them.
     */
    public void saveProject(View view) {
        try {
            this.findViewById(ViewIds.progressBar).setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        } catch (Exception e) {
            ;
        }

        try {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("", e);
        }

        VideoProjectManager.getInstance().saveProject();
        AnalyticsModel.getInstance().resetSessionLog();
        Intent intent = new Intent();
        intent.setClass(this, ComposerTranscodeCoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("srcMediaName1", this.project.originalMp4FilePath);
        intent.putExtras(bundle);
        bundle.putString("dstMediaPath", ExportPaths.createOutputPath(this));
        bundle.putInt("effectIndex", 4);
        intent.putExtras(bundle);
        bundle.putString("srcUri1", this.project.originalMp4FilePath);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Request code 1 returns through onActivityResult, which stores the chosen video URI.
     */
    public void selectMedia(View view) {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        Analytics.prepareLaunch();
        this.startActivityForResult(Intent.createChooser(intent, "Select Video"), 1);
    }

    /**
     * Uploads the project file before opening the support email.
     */
    public void sendSupportEmail(View view) {
        AnalyticsModel.getInstance().logMessage("edit mailclicked");
        VideoProjectManager.getInstance().uploadProjectFile();
        Analytics.sendSupportEmail(this);
    }

    public void showHelpLib(View view) {
        this.onSelectionCleared();
        AnalyticsModel.getInstance().logMessage("show lib");
        HelpDialog libDemoDialog = new HelpDialog(this);
        libDemoDialog.show(view, true);
    }

    public void showSettings(View view) {
        this.settingsDialog.show(view, false);
    }

    /**
     * Both surfaces report here. The project is marked vertical whenever height is at least width;
     * for example, 1080×1920 sets it to true.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        VideoProjectManager.getInstance().getProject().vertical = height >= width;
        Surface surface = holder.getSurface();
    }

    /**
     * The overlay surface goes on top and starts the text layer. The video surface is handed to
     * the player; while the player is null the call fails and is ignored, and startPlayer attaches
     * the surface itself.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("EditVideoActivity", "surfaceCreated");
        this.surfaceReady = true;
        if (this.overlaySurface != null && holder == this.overlaySurface.getHolder()) {
            this.overlaySurface.setZOrderOnTop(true);
            this.overlaySurface.getHolder().setFormat(-3);
            this.initTextLayer(holder.getSurface());
        }

        if (this.mainSurface != null && holder == this.mainSurface.getHolder()) {
            try {
                this.mediaPlayer.setSurface(holder.getSurface());
            } catch (Exception e) {
                ;
            }
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Opens the inline editor. sentenceCount is stored as the word index that focusChangeListener
     * replaces. With a sentence index, the field is filled with the sentence text and the selected
     * word is highlighted by its first occurrence; for example, selecting the second "a" in "a
     * cat, a dog" highlights the first. The selected word is then cleared. Index -1 in the
     * Sentences editor hides the script panel and timeline to make room for a new sentence.
     */
    @Override
    public void applyWordTiming(WordItem wordItem, int index, int sentenceCount) {
        this.onPauseIfPlaying((View) null);
        this.sentenceIndex = index;
        this.wordIndex = sentenceCount;
        this.uxMode = EditVideoActivity.UXmode.Text;
        String text=null;
        if (this.sentenceIndex != -1) {
            this.selectedObject = DisplayModel.getInstance().getSelectedObject();
            text = ((DisplaySentence) this.selectedObject).getSentenceText();
            this.editText.setText(text);
            if (wordItem == null && DisplayModel.getInstance().selectedWord != null) {
                WordItem selectedWord = DisplayModel.getInstance().selectedWord;
                int start = text.indexOf(selectedWord.text);
                if (start >= 0 && start + selectedWord.text.length() <= this.editText.length()) {
                    this.editText.setSelection(start, start + selectedWord.text.length());
                }

                DisplayModel.getInstance().selectedWord = null;
            }
        } else if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences) {
            this.sentencesPanel.setVisibility(View.GONE);
            this.verticalTimeLine.setVisibility(View.GONE);
        }

        this.editPanel.setVisibility(View.VISIBLE);
        this.editText.setVisibility(View.VISIBLE);
        this.editText.addTextChangedListener(this.textWatcher);
        this.editText.setFocusable(true);
        // Focus and the keyboard request are delayed 100 ms, so the field is visible before it is
        // focused.
        this.inputMethodManager.toggleSoftInput(2, 1);
        this.editText.postDelayed(new Runnable() {
            public void run() {
                EditVideoActivity.this.editText.requestFocus();
                EditVideoActivity.this.inputMethodManager.showSoftInput(EditVideoActivity.this.editText, 0);
            }
        }, 100L);

        // Returns true for every editor action, so the field never handles one itself.
        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter and the IME's Done and Next actions all commit the edit.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    EditVideoActivity.this.applyTextEdit();
                }

                return true;
            }
        });
    }

    /**
     * Rotates the pressed view 90 degrees over 100 ms and switches to the timing layout 110 ms
     * later, after the animation finishes.
     */
    public void to_horizontal_clicked(final View view) {
        float currentRotation = view.getRotation();
        float rotateVal = currentRotation + 90.0F;
        view.animate().rotation(rotateVal).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(100L);
        Handler handlerR = new Handler();
        handlerR.postDelayed(new Runnable() {
            public void run() {
                EditVideoActivity.this.setVerticalScript(false);
            }
        }, 110L);
    }

    /**
     * Switches to the script layout at once. When the pressed view is rotated, it animates the
     * add-sentence button back to 0 degrees.
     */
    public void to_vertical_clicked(View view) {
        this.setVerticalScript(true);
        View anotherView = this.findViewById(ViewIds.btnAddSentence);
        if (view.getRotation() > 0.0F) {
            anotherView.animate().rotation(0.0F).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(100L);
        }
    }

    /**
     * Refreshes the undo button even when nothing was undone.
     */
    public void undoClicked(View view) {
        if (UndoManager.getInstance().canUndo()) {
            UndoManager.getInstance().undo();
        }

        this.onDataChanged();
    }

    @Override
    public void onEnd() {
        // Finishes on the UI thread, since the callback may arrive from another thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                EditVideoActivity.this.finish();
            }
        });
    }

    @Override
    public void onReset() {
        // The visibility check runs on the calling thread, and only the hiding of the text
        // container is moved to the UI thread.
        if (this.timingPanel.getVisibility() == View.VISIBLE) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    EditVideoActivity.this.timingPanel.editTextContainer.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    public void seekToTime(final long position) {
        // Reloads both panels while keeping the script scroll offset, hides the drag rectangle and
        // overlay layout, and seeks unless the position is -1.
        this.runOnUiThread(new Runnable() {
            
            public void run() {
                try {
                    EditVideoActivity.this.savedScroll = EditVideoActivity.this.scrollView.getScrollY();
                    EditVideoActivity.this.sentencesPanel.reload();
                    EditVideoActivity.this.staticTextPanel.refresh();
                    EditVideoActivity.this.scrollView.setScrollY(EditVideoActivity.this.savedScroll);
                    EditVideoActivity.this.dragRect.setVisibility(View.INVISIBLE);
                    EditVideoActivity.this.overlayLayout.setVisibility(View.INVISIBLE);
                    if (position != -1L) {
                        EditVideoActivity.this.seekPlayer((int) (position / 1000L));
                    }
                } catch (Exception e) {
                    AnalyticsModel.getInstance().logError("", e);
                }

            }
        });
    }

    // Clears the video surface once, with the project background colour in square export mode
    private void renderFrame(Surface surface) {
        EglCore mEglCore = new EglCore();
        EglSurface eglSurface = new EglSurface(mEglCore, surface, false);
        eglSurface.makeCurrent();
        if (this.project.exportMode != null && this.project.exportMode == VideoProject.ExportMode.Square) {
            int backgroundColor = Color.parseColor(this.project.backgroundColor);
            // Channels are scaled from 0..255 to 0..1 for OpenGL; for example, a red value of 255
            // becomes 1.0.
            GLES20.glClearColor((float) Color.red(backgroundColor) / 255.0F, (float) Color.green(backgroundColor) / 255.0F, (float) Color.blue(backgroundColor) / 255.0F, (float) Color.alpha(backgroundColor));
        } else {
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        }

        GLES20.glClear(16384);
        eglSurface.swapBuffers();
        // The EGL surface and context are released before returning, so startPlayer can then give
        // the same Surface to MediaPlayer; a Surface accepts one producer at a time.
        eglSurface.release();
        mEglCore.release();
    }

    /**
     * Base shows the script, Text the inline editor, Timing the timing panel, and Style the style
     * panel with the drag rectangle.
     */
    public enum UXmode {
        Base,
        Text,
        Timing,
        Style
    }


}
