/*
 * Holds the shared state of a captioning editor: the current VideoProject, the host callbacks and
 * Context, the session timers and duration limits, and the project, thumbnail and list files in
 * the app's external storage. openProject looks up a saved project for a video and loads it
 * through loadProjectFromJson (Jackson), or starts a new project. A worker thread then calls
 * onProjectReady, which reads the video metadata and applies the duration limit. processProject
 * either reuses captions that were already loaded or starts audio analysis. saveProject writes
 * prj_<created_time_id>.json with Gson, and the thumbSource field links a reopened project to both
 * its thumbnail copy and the reuse-or-duplicate choice.
 */
package com.calbetia.autocapCommon.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.gson.Gson;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.DisplayObjectDeserializerJackson;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.DisplaySentenceDeserializerJackson;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.DisplayWordDeserializerJackson;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.IgnoreMethods;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.IgnoreType;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.JsonObfuscateHelper;
import com.calbetia.autocapCommon.Helpers.jsonHelpers.UserStatJsonObfuscationHelper;
import com.calbetia.autocapCommon.preprocess.AudioAnalyzer;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicTextLocationHelper;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayWord;
import com.calbetia.autocapCommon.visual.DisplaySentences.SpecialKSentence;
import com.calbetia.autocapCommon.visual.TextLayerPlayer;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import data.SentenceBreaker;
import app.data.TeleprompterData;
import storage.ExportPaths;
import io.StreamReader;
import res.DrawableRes;
import autocap.WordTiming;
import util.DrawableHelper;
import app.analysis.Mp4Rotator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A process-wide singleton reached through getInstance(). Its fields are public and are read or
 * written by the editor screens, so almost every member acts on the one current project held in
 * videoProject.
 */
public class VideoProjectManager {



    /**
     * processProject sets this to true when audio analysis starts. Nothing in this class sets it
     * back to false.
     */
    public boolean processing = false;
    /**
     * Durations are in milliseconds. 5*60*1000 = 300000 ms is five minutes, and onProjectReady
     * compares the project duration against it. loadUserStats replaces it with
     * maxSubscribedDuration (15*60*1000 = 900000 ms) for any subscription type other than "n".
     */
    public double maxFreeDuration = 5 * 60 * 1000;
    public double maxSubscribedDuration = 15 * 60 * 1000;
    /**
     * 500*1000 gives 500000 ms, and shortClipMillis below is 40*1000 = 40000 ms.
     */
    public long freeWordLimitMillis = 500*1000;
    public long shortClipMillis = 40*1000;



    /**
     * Holds "" when no earlier project is pending, "hidden" when the project was opened from its
     * renamed pr_ file, or otherwise the created_time_id of the project found for the video.
     * processProject reads it to choose between reuse and duplication, and saveProject reads it to
     * decide how to carry the thumbnail over.
     */
    String thumbSource = "";

    public String interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public String rewardedAdId = "YOUR_REWARDED_AD_UNIT_ID";
    public String localeTag = "";
    String testAdId = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Start times for three elapsed-time counters. A value of 0 means the matching start method
     * has not run yet, and the getter then reports 0 rather than the time since the epoch.
     */
    private long processStartMillis = 0;
    private long editStartMillis = 0;
    private long sessionStartMillis = 0;
    public boolean flagT = false;
    public boolean shouldUploadVideo = false;
    public boolean noProjects = false;
    public boolean onBoardingShown = false;

    /**
     * 3000*1000 = 3000000. readVideoMetadata and readVideoRotation overwrite it only for clips
     * shorter than 3000 ms.
     */
    public long previewDurationMillis = 3000*1000;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * singleton. The first getInstance call therefore has to come from a thread that has a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Selects the endpoint suffix in checkSubscription and refreshSubscription, and the logo
     * drawable in getLogoBitmap.
     */
    public APPS app = APPS.AUTOCAP;
    public boolean enabled = true;
    public boolean flagA = true;
    public int state = 0;
    /**
     * When true, loadProjectFromJson neither rejects a project whose video file is missing nor
     * fills in a zero duration from the file.
     */
    public boolean skipFileCheck = false;
    /**
     * Set to true by checkRegionRestriction. This class never resets it.
     */
    public boolean arabicRestricted = false;
    /**
     * The caption language of the project found by openProject or rotateVideo. processProject
     * compares the loaded project's language against it.
     */
    String lastLanguageCode;
    /**
     * Kept as a field so the worker thread started by loadProjectFromPath can read it. A second
     * call made before that thread runs replaces the path it will load.
     */
    String projectPath;
    /**
     * The response body of the most recent subscription request. refreshSubscription overwrites
     * the text stored by checkSubscription.
     */
    public String remoteResponse;
    private StringBuilder logBuffer = new StringBuilder();


    public enum APPS{
        AUTOCAP,
        SPEAKER
    }

    public Bitmap thumbnail;

    /**
     * The field named getInstance holds the singleton, and the method below shares that name.
     */
    private static VideoProjectManager getInstance = null;

    /**
     * Creates the single instance on the first call. Every later call returns that same object, so
     * all the state below is shared by every caller.
     */
    public static VideoProjectManager getInstance(){
        if (getInstance == null){
            getInstance = new VideoProjectManager();
        }
        return getInstance;
    }

    Context context;
    public ProjectCallbacks callbacks;
    public PlaybackCallbacks playbackCallbacks;

    private VideoProject videoProject;

    /**
     * A host that is itself a Context also becomes the context used for every file, drawable and
     * metadata call. A host that is not a Context leaves the previous context in place.
     */
    public void setCallbacks(ProjectCallbacks callbacks) {
        this.callbacks = callbacks;
        if (callbacks instanceof Context){
            context = (Context) callbacks;
        }

        localeTag = getLocaleTag();
    }
    /**
     * Restarts the edit timer, then either finishes at once with the captions already loaded, or
     * resets the project and starts audio analysis on originalMp4FilePath. In the second case,
     * onProcessStarted fires right after the analysis call.
     */
    public void processProject() {
        startEditTimer();

        // In square export mode, an existing custom text location is replaced with the
        // lower-middle location. A null location is left as it is.
        if (videoProject.exportMode != null&& videoProject.exportMode ==VideoProject.ExportMode.Square){
            if (BasicTextLocationHelper.getInstance().customTextLocation != null){
                BasicTextLocationHelper.getInstance().setCustomTextLocation(BasicTextLocationHelper.getInstance().getLowerMiddleLoaction());
            }
        }


        // A non-empty thumbSource means openProject or rotateVideo found and loaded an earlier
        // project for this video.
        if (thumbSource != ""){

            // The captions can be reused when the saved project used the same language as the
            // loaded one, or when that project never finished processing.
            if (videoProject.analizedLanguageCode.equalsIgnoreCase(lastLanguageCode) || videoProject.finishedProccessing == false){
                // A project found under its prj_ name is reported as done, with no analysis. One
                // found under the hidden pr_ name is copied instead, through duplicateProject,
                // which gives it a new id.
                if (thumbSource != "hidden"){
                    callbacks.onProcessingDone();
                    return;
                }
                else{
                    duplicateProject();
                    return;
                }
            }
            else{
                // The language differs from the finished project's, so the project gets a new
                // created time and id, and its edited and flat sentences are dropped before
                // analysis runs again.
                videoProject.updateCreatedTime();
                videoProject.editedDisplaySentences = null;
                videoProject.flatSentenceList = null;
                BasicTextLocationHelper.getInstance().removeAllListners();

                if (DisplayModel.getInstance().defaultStylePack == null){
                    DisplayModel.getInstance().defaultStylePack = StylePack.getDefaultStylePack();
                }
            }
        }

        // This point is reached when no earlier project was found, or when the language changed.
        processing = true;

        AudioAnalyzer.getInstance().startAnalysis(getContext(), videoProject.originalMp4FilePath, 0);
        callbacks.onProcessStarted();
    }

    /**
     * Renders the drawable at its intrinsic width and height into a new ARGB_8888 bitmap. The
     * bounds are set to the whole canvas so the drawable fills the bitmap exactly.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = DrawableHelper.loadDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Within this class, onProcessStarted, onProcessingDone, onThumbnailReady, onProjectRenamed,
     * onProjectLoaded, onProjectLoadFailed, onProjectSaved and onTimeLimitExceeded are invoked.
     * onProjectSaved is fired by openProject, not by saveProject, and onProjectLoaded and
     * onProjectLoadFailed arrive on a worker thread.
     */
    public interface ProjectCallbacks{
        public void onProjectCleared();
        void onProcessStarted();
        public void onProjectLoaded();
        public void onProjectSaved();
        public void onWordsChanged();
        void onProjectRenamed();
        public void onTextChanged();
        void onTimeLimitExceeded();
        public void onHeightChanged();
        public void onPreviewUpdated();
        void onNewProjectCreated();
        void onThumbnailReady();
        void onStateRefreshed();
        void onProcessingDone();
        void onProjectLoadFailed(String error);
        void onCancelled();
    }

    /**
     * onPlaybackReady is fired from onProjectReady, which runs on the worker thread started by
     * openProject, not on the main thread.
     */
    public interface PlaybackCallbacks{
        public void onPlaybackReady();
        public void onPlaybackUpdate();
    }

    /**
     * Builds a language-region tag from the default locale. For example, language "en" with
     * country "US" gives "en-US", and an empty country gives just "en".
     */
    public String getLocaleTag(){
        Locale locale = Locale.getDefault();
        StringBuilder builder = new StringBuilder(locale.getLanguage());
        String region = locale.getCountry();

        if (!TextUtils.isEmpty(region)) {
            builder.append("-");
            builder.append(region);
        }

        return builder.toString();
    }

    /**
     * Draws the text layer alone into a bitmap the size of the text surface, then saves it as
     * <created_time_id>_thumb.jpg. The frame drawn is the first sentence's endTime minus 10000, so
     * a larger time value shows more of that sentence. Nothing happens when there are no
     * sentences.
     */
    public void createThumbnail(){
        if (DisplayModel.getInstance().sentences.size() > 0){
            thumbnail = Bitmap.createBitmap(BasicTextLocationHelper.getInstance().width, BasicTextLocationHelper.getInstance().height, Bitmap.Config.ARGB_8888);
            Canvas canvas= new Canvas(thumbnail);
            TextLayerPlayer.getInstance().drawFrame(canvas, ((DisplaySentence) DisplayModel.getInstance().sentences.get(0)).endTime - 10000);
            saveThumbnailJpg(videoProject.created_time_id + "_thumb.jpg", thumbnail);

        }
    }

    /**
     * Appends ".png" to the name and writes at quality 100 into the app's Pictures folder.
     * Failures are logged, not thrown.
     */
    public void saveThumbnailPng(String name, Bitmap bitmap) {
        OutputStream fOut = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png");
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), e);
        }
    }

    /**
     * Unlike saveThumbnailPng, the name is used exactly as given. Any existing file is deleted
     * first, and the image is written as JPEG at quality 85.
     */
    public void saveThumbnailJpg(String name, Bitmap bitmap) {
        OutputStream fOut = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
            if (file.exists()){
                file.delete();
            }
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), e);
        }
    }
    /**
     * If the project file is missing, it is saved first so the upload has a file to send. Any
     * exception is logged and not rethrown.
     */
    public void uploadProjectFile(){
        try {
            File projectFile = new File(context.getExternalFilesDir(null),"prj_" + videoProject.created_time_id+ ".json");
            if (projectFile.exists()){
                AnalyticsModel.getInstance().uploadFileFromPath(projectFile.getPath(), "prj_" + videoProject.created_time_id+ ".json");
            }
            else{
                getInstance().saveProject();
                AnalyticsModel.getInstance().uploadFileFromPath(projectFile.getPath(), "prj_" + videoProject.created_time_id+ ".json");
            }
        }
        catch (Exception ex){
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), ex);
        }
    }

    /**
     * Clearing thumbSource makes the next processProject run a full analysis and keeps saveProject
     * from copying a thumbnail.
     */
    public void clearPending() {
        thumbSource = "";
        callbacks.onThumbnailReady();
    }

    /**
     * Appends one name,path entry to mp4list.txt. findProjectNameFor and getFirstProjectEntry
     * later read these entries back by text search.
     */
    public void appendMp4List(String name, String path) {
        appendAppFile("mp4list.txt", name +","+path+"\\\\n");
    }

    /**
     * Downloads three sample files into the app's external files folder and returns them in order.
     * An entry is null when its download fails. The downloads are synchronous network I/O, which
     * Android rejects on the main thread.
     */
    public List downloadSamples(){
        List list = new ArrayList<File>(2);
        String localeString = getLocaleTag();
        String lang = localeString.substring(0,2);
        list.add(downloadFile("http://cdn.samples.example/video/autocap/20200116_1249291.mp4", context.getExternalFilesDir("")));
        list.add(downloadFile("http://cdn.samples.example/video/autocap/long_drump.mp4", context.getExternalFilesDir("")));
        list.add(downloadFile("http://cdn.samples.example/video/autocap/prj_20210223_114733.json", context.getExternalFilesDir("")));
        return list;
    }
    /**
     * Returns null on any failure, without logging it.
     */
    public Bitmap loadBitmapFromUri(Uri data) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data);
            return  bitmap;
        }
        catch (Exception ex){

        }
        return null;
    }
    /**
     * BitmapFactory.decodeFile returns null, rather than throwing, when the thumbnail file is
     * missing or cannot be decoded.
     */
    public Bitmap loadThumbnailJpg() {
        Bitmap bitmap = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), videoProject.created_time_id + "_thumb.jpg");
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            return  bitmap;
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), e);
        }
        return null;
    }
    public Bitmap loadThumbnailPng(String name) {
        Bitmap bitmap = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png");
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            return  bitmap;
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), e);
        }
        return null;
    }

    /**
     * Also stores the given context for later calls. It collects every file in the external files
     * folder whose path contains "prj_" and ends in "json". Renamed pr_ files do not match, so
     * renameProjectFile hides a project from this list.
     */
    public String[] listProjectFiles(Context context) {
        this.context = context;
        List<String> list = new ArrayList<>(5);
        try {
            File[] files = context.getExternalFilesDir("").listFiles();
            for (File file : files) {
                String path = file.getPath();
                // The test uses the whole path, so "prj_" anywhere in the path counts, not only in
                // the file name.
                if (path.indexOf("prj_") > -1 && path.endsWith("json")) {
                    list.add(path);
                }
            }
        }
        catch (Exception ex){
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), ex);
        }
        // Reverses the order that listFiles returned.
        Collections.reverse(list);
        // noProjects is only ever set here, and only to true. An empty or unreadable folder sets
        // it.
        if (list.size() == 0){
            noProjects = true;
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Finds the first occurrence of mp4path in mp4list.txt, then returns the text after the next
     * comma up to and including the next ".json", trimmed. For example, with text
     * "/v/a.mp4,prj_1.json" and mp4path "/v/a.mp4", pos is 0, pos2 is 8, and pos3 is the index of
     * ".json" plus 5, which gives "prj_1.json". It returns "" when the path is not listed.
     */
    public String findProjectNameFor(String mp4path) {
        String list = readFileText("mp4list.txt");
        AnalyticsModel.getInstance().logInfo("mp4: "+mp4path+" fl:"+list);
        int pos = list.indexOf(mp4path);
        if (pos > -1){
            int pos2 = list.indexOf(",", pos);
            int pos3 = list.indexOf(".json", pos2) + 5;
            return list.substring(pos2 + 1, pos3).trim();
        }
        return "";
    }

    /**
     * Splits the list text at each ".json", where the split argument is a regular expression so
     * the dot matches any character, and inspects only the first piece. It returns ("", 0) when
     * that piece has no comma or no "prj_" before the comma. Otherwise it returns a substring of
     * that piece paired with the number of pieces.
     */
    public Pair getFirstProjectEntry() {
        String[] entries = readFileText("mp4list.txt").split(".json");
        Integer zero = 0;
        int commaPos = entries[0].indexOf(",");
        if (commaPos > -1){
            int start = entries[0].lastIndexOf("prj_", commaPos);
            int end = entries[0].indexOf(".json", start);
            if (start != -1 && end != -1){
                return new Pair<>(entries[0].substring(start + 1, start + end), entries.length);
            }
            return new Pair<>("", zero);
        }
        return new Pair<>("", zero);
    }

    /**
     * Replaces the current project and empties the shared sentence and object lists, so nothing
     * from the previous project is drawn or saved with the new one.
     */
    public VideoProject newProject(){

        videoProject = new VideoProject();
        DisplayModel.getInstance().sentences = new ArrayList<>();
        DisplayModel.getInstance().objects = new ArrayList<>();
        return videoProject;
    }

    public VideoProject getProject(){
        return videoProject;
    }

    /**
     * Builds a version-3 project from timed words without audio analysis. Each word becomes a
     * WordItem in AudioAnalyzer's shared list, and words are grouped into sentences that are
     * stored as flatSentenceList.
     */
    public void createTeleprompterProject(List<WordTiming> words, String originalMp4FilePath, String analizedLanguageCode) {
        newProject();
        videoProject.version = 3;
        videoProject.originalMp4FilePath = originalMp4FilePath;
        videoProject.analizedLanguageCode = analizedLanguageCode;
        // Reads the duration, size, rotation and a face thumbnail from the video before the
        // sentences are built.
        getInstance().readVideoDuration();
        // Replaces AudioAnalyzer's global word list, so any words from an earlier analysis are
        // discarded.
        AudioAnalyzer.getInstance().wordItems = new ArrayList<>(100);
        List<TextSentenceItem> sentences = new ArrayList<>();
        // Starts with one empty sentence so the loop always has a current sentence to add to.
        sentences.add(new TextSentenceItem());
        sentences.get(sentences.size() - 1).wordItems = new ArrayList<>(5);
        for (int i = 0; i < words.size(); i++) {
            WordItem item = new WordItem();
            item.starttime = words.get(i).startTime;
            item.duration = words.get(i).endTime - item.starttime;
            item.text = words.get(i).word;
            item.lastWord = words.get(i).tag;
            AudioAnalyzer.getInstance().wordItems.add(item);
            TextSentenceItem current = sentences.get(sentences.size() - 1);
            // The rules are checked in order. First, a word that ends a sentence is appended, and
            // a new empty sentence opens, provided the current sentence has at least two words.
            // Second, a gap of more than 0.4 between this start and the previous end, a current
            // sentence of more than five words, or an "and" after more than three words moves this
            // word into a new sentence. Otherwise the word is appended. For example, word ends at
            // 1.0 and the next starts at 1.5 gives 1.5 > 1.4, so a new sentence begins.
            if (current.wordItems.size() >= 2 && SentenceBreaker.isSentenceEnd(item.text)) {
                // the word closes the current sentence
                current.wordItems.add(item);
                sentences.add(new TextSentenceItem());
                sentences.get(sentences.size() - 1).wordItems = new ArrayList<>(5);
            }
            else if (i > 0 && item.starttime > words.get(i - 1).endTime + 0.4
                    || current.wordItems.size() > 5
                    || current.wordItems.size() > 3 && item.text.equals("and")) {
                // a pause or a long sentence starts a new sentence with this word
                sentences.add(new TextSentenceItem());
                // The new sentence is created with this word already in it, so the split happens
                // before the word, not after it.
                sentences.get(sentences.size() - 1).wordItems = new ArrayList<>(5);
                sentences.get(sentences.size() - 1).wordItems.add(item);
            }
            else {
                current.wordItems.add(item);
            }
        }
        // The first rule leaves an empty sentence when the last word ends a sentence. It is
        // removed so no empty sentence is stored.
        if (sentences.get(sentences.size() - 1).wordItems.size() == 0) {
            sentences.remove(sentences.size() - 1);
        }
        videoProject.flatSentenceList = sentences;
        final List<Pair<String, String>> params = new ArrayList<>(2);
        AnalyticsModel.getInstance().logLongMessage("teleprompterhypotesis:"
                + AudioAnalyzer.getInstance().buildWordDump(AudioAnalyzer.getInstance().wordItems));
        // Logs the project id and sentence count on a separate thread, so the analytics call does
        // not block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    params.add(new Pair<>("pr", videoProject.created_time_id + " sen:" + videoProject.flatSentenceList.size()));
                    AnalyticsModel.getInstance().logEventWithPairs("teleprompter prj", params);
                }
                catch (Exception ex) {
                    AnalyticsModel.getInstance().logError(getClass().getSimpleName(), ex);
                }
            }
        }).start();
    }

    /**
     * Returns "" on success, or a user-facing error message. On success, videoProject is replaced
     * and the shared text location, style pack, listeners and static objects are rebuilt from it.
     */
    public String loadProjectFromJson(String json){
        AnalyticsModel.getInstance().addPair(new Pair<String, String>("01","getLoadVideoProjectFromJson"));
        ObjectMapper mapper = new ObjectMapper();
        // Properties the model does not know are skipped rather than failing the load. Members
        // marked transient are also left out.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(MapperFeature.PROPAGATE_TRANSIENT_MARKER, true);

        SimpleModule module = new SimpleModule();
        module.addDeserializer(DisplaySentence.class, new DisplaySentenceDeserializerJackson());
        module.addDeserializer(DisplayWord.class, new DisplayWordDeserializerJackson());
        module.addDeserializer(DisplayObject.class, new DisplayObjectDeserializerJackson());
        // The mixins stop Jackson from touching Paint objects, WordK objects and methods on any
        // class. Custom deserializers build the sentence, word and object subtypes.
        mapper.addMixIn(Paint.class, IgnoreType.class);
        mapper.addMixIn(SpecialKSentence.WordK.class, IgnoreType.class);
        mapper.addMixIn(Object.class, IgnoreMethods.class);

        mapper.registerModule(module);
        try {
            // videoProject is replaced only when parsing succeeds. A failed parse leaves the
            // previous project in place.
            videoProject = mapper.readValue(json, VideoProject.class);
        } catch (IOException e) {
            AnalyticsModel.getInstance().logErrorAndEvent("parse json string" + e.getMessage(), e);
            e.printStackTrace();
            try {
                // On a parse error, the JSON keys are rewritten and the load is tried again
                // recursively. An empty result from replaceJsonKeys stops the retry and returns
                // the error message.
                String replaced = new JsonObfuscateHelper().replaceJsonKeys(json);
                if (replaced != ""){
                    return loadProjectFromJson(replaced);
                }
            }
            catch (Exception ex){
                AnalyticsModel.getInstance().logErrorAndEvent("JsonObfuscateHelper", ex);
            }

            return "cannot load project. error log was sent";
        }


        // A project that parses but has no video path is treated the same way: the keys are
        // rewritten and the load is retried.
        if (videoProject.originalMp4FilePath == null){
            String replaced = new JsonObfuscateHelper().replaceJsonKeys(json);
            if (replaced != ""){
                return loadProjectFromJson(replaced);
            }
            else{
                return "cannot load project. error log sent to support";
            }

        }


        // A missing video file rejects the project. Paths from the system photo picker get a
        // message telling the user to add the video again.
        if (!(new File(videoProject.originalMp4FilePath).exists()) && skipFileCheck == false){
            if (videoProject.originalMp4FilePath.indexOf("com.android.providers.media.photopicker") > -1){
                return "Error, cannot open file due to upgrade to Android 13 and it's new permission system, please upload video again. error log sent ";
            }

            return "cannot load project. sending error log";
        }
        else if (videoProject.duration <= 0 && skipFileCheck == false){
            // A saved duration of zero or less is filled from the video file's metadata.
            videoProject.duration = readVideoMetadata(videoProject.originalMp4FilePath);
        }

        // The saved text location becomes the shared one. The getLocation call runs on the
        // restored object before any sentence is attached to it.
        BasicTextLocationHelper.getInstance().customTextLocation = videoProject.customTextLocation;
        if (BasicTextLocationHelper.getInstance().customTextLocation != null){
            BasicTextLocationHelper.getInstance().customTextLocation.getLocation();
        }

        // Each restored sentence rebuilds its paints from its style pack. The last sentence styled
        // for All becomes the default style pack and records the sentence class that uses it. The
        // built-in default is used only when no sentence set one.
        if (videoProject.editedDisplaySentences != null && videoProject.editedDisplaySentences.size() > 0){

            for (DisplaySentence sentence : videoProject.editedDisplaySentences){
                sentence.setupPaintFromStylePack();
                if (sentence.styleMode == DisplaySentence.StyleMode.All){

                    DisplayModel.getInstance().defaultStylePack = sentence.getStylePack();
                    DisplayModel.getInstance().defaultStylePack.implemantingDisplaySentenceClass = sentence.implamentingClassName;
                }

                for (DisplayWord ds : sentence.sentenceWords){
                    ds.setupPaintFromStylePack();
                }
                // Each sentence is registered with the text location helper so that later location
                // changes reach it.
                BasicTextLocationHelper.getInstance().addListenerJson(sentence);
            }
            if (DisplayModel.getInstance().defaultStylePack == null){
                DisplayModel.getInstance().defaultStylePack = StylePack.getDefaultStylePack();
            }

        }

        // The shared object list takes the saved static objects, or an empty list when there are
        // none. Sentences among them get their paints rebuilt like the edited sentences above.
        DisplayModel.getInstance().objects = videoProject.staticObjects;
        if (DisplayModel.getInstance().objects == null){
            DisplayModel.getInstance().objects = new ArrayList<>();
        }
        for (DisplayObject object : DisplayModel.getInstance().objects){
            if (object instanceof DisplaySentence){
                ((DisplaySentence) object).setupPaintFromStylePack();
                for (DisplayWord ds : ((DisplaySentence) object).sentenceWords){
                    ds.setupPaintFromStylePack();
                }
            }
        }

        return "";
    }

    /**
     * Android's FaceDetector accepts only RGB_565 bitmaps, so a copy in that format is searched.
     * It looks for at most two faces, and unused slots stay null, so faces[0] is null when none
     * was found.
     */
    public FaceDetector.Face[] detectFaces(Bitmap bitmap) {

        Bitmap rgb565Bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        FaceDetector fd = new FaceDetector(rgb565Bitmap.getWidth(), rgb565Bitmap.getHeight(), 2);
        FaceDetector.Face[] faces = new FaceDetector.Face[2];
        fd.findFaces(rgb565Bitmap, faces);

        return faces;
    }

    /**
     * Fills the current project with duration, rotation and, for video origins, width and height.
     * It picks a thumbnail frame with a face, saves it, and returns the project duration. When
     * reading fails, the error is logged and the previous duration is returned.
     */
    public double readVideoMetadata(String originalMp4FilePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // Each key is read in its own try block, so a failure on one key leaves its default value
        // ("0" or 0) while the others are still read.
        String duration = "0";
        try {
            retriever.setDataSource(originalMp4FilePath);

            try{
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            }
            catch (Exception ex){
                AnalyticsModel.getInstance().logError("METADATA_KEY_DURATION", ex);
            }

            int width =0;
            try{
                width  = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

            }
            catch (Exception ex){
                AnalyticsModel.getInstance().logError("METADATA_KEY_VIDEO_WIDTH", ex);
            }


            int height = 0;
            try{
                height  = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            }
            catch (Exception ex){
                AnalyticsModel.getInstance().logError("METADATA_KEY_VIDEO_HEIGHT", ex);
            }


            int rotationDegree = 0;
            try{
                rotationDegree = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            }
            catch (Exception ex){
                AnalyticsModel.getInstance().logError("METADATA_KEY_VIDEO_ROTATION", ex);
            }




            if (videoProject != null){

                // Only projects that come from a video take the file's width and height. Other
                // origins keep their dimensions, for example the 1920x1080 set in openProject.
                if (videoProject.isVideoOrigin()== true){
                    videoProject.originalHeight = height;
                    videoProject.originalWidth = width;
                }

                // MediaMetadataRetriever reports the duration in milliseconds, as text.
                videoProject.duration = Double.parseDouble(duration);

                // Clips shorter than 3000 ms shorten the preview. For example, 2000 ms gives
                // (2000/2)*1000 = 1000000.
                if (videoProject.duration < 3000){
                    previewDurationMillis = ((long) videoProject.duration / 2) * 1000;
                }

                videoProject.rotationDegree = rotationDegree;

                // step through the video until a frame with a face is found
                int time = (videoProject.duration*1000 > 1500?15000000:20000);
                thumbnail = retriever.getFrameAtTime(time);
                FaceDetector.Face[] faces = detectFaces(thumbnail);
                while (time  < videoProject.duration*1000 && faces[0] == null){
                    thumbnail = retriever.getFrameAtTime(time);
                    faces = detectFaces(thumbnail);

                    time += (int) (videoProject.duration * 1000 *0.1);
                }
                Rect crop = new Rect();
                crop.set((int)(thumbnail.getWidth() * 0.1), (int) (thumbnail.getHeight() * 0.75),
                        (int) (thumbnail.getWidth() * 0.9), (int) (thumbnail.getHeight() * 0.98));
                // The chosen frame overwrites <created_time_id>_thumb.jpg, the same name that
                // saveProject copies and loadThumbnailJpg reads.
                saveThumbnailJpg(videoProject.created_time_id + "_thumb.jpg", thumbnail);

                AnalyticsModel.getInstance().logDuration(width, height, videoProject.duration, originalMp4FilePath);
            }

        } catch (Exception ex) {

            AnalyticsModel.getInstance().logError("getVideoFileDuration", ex);
        } finally {
            try{
                // The retriever is released even after a failure. An error during release is
                // ignored.
                retriever.release();
            }
            catch (Exception ex){

            }
        }
        return videoProject.duration;
    }

    /**
     * Shorthand for reading the metadata of the current project's own video file.
     */
    public double readVideoDuration(){
        return readVideoMetadata(videoProject.originalMp4FilePath);
    }
    /**
     * Used after a rotation. It updates the rotation, and the width and height only when they are
     * positive. It grabs a frame near the start of the clip as the thumbnail, sizes the text
     * surface to that frame, and resets the text to the lower-middle location. The duration is not
     * read from the file.
     */
    public double readVideoRotation(String originalMp4FilePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        Bitmap thumb = null;
        try {
            retriever.setDataSource(originalMp4FilePath);

            try{
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            }
            catch (Exception ex){
                AnalyticsModel.getInstance().logError("METADATA_KEY_DURATION", ex);
            }

            int width =0;
            try{
                width  = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

            }
            catch (Exception ex){
                AnalyticsModel.getInstance().logError("METADATA_KEY_VIDEO_WIDTH", ex);
            }


            int height = 0;
            try{
                height  = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            }
            catch (Exception ex){
                AnalyticsModel.getInstance().logError("METADATA_KEY_VIDEO_HEIGHT", ex);
            }


            int rotationDegree = 0;
            try{
                rotationDegree = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            }
            catch (Exception ex){
                AnalyticsModel.getInstance().logError("METADATA_KEY_VIDEO_ROTATION", ex);
            }




            if (videoProject != null){
                if (height > 0){
                    videoProject.originalHeight = height;
                }
                if (width > 0){
                    videoProject.originalWidth = width;
                }
                videoProject.rotationDegree = rotationDegree;

                if (videoProject.duration < 3000){
                    previewDurationMillis = ((long) videoProject.duration / 2) * 1000;
                }
                // 1500 or 200 is passed to getFrameAtTime as microseconds, so the frame comes from
                // the first instants of the clip.
                int time = (videoProject.duration > 1500?1500:200);
                thumb= retriever.getFrameAtTime(time);

                thumbnail = thumb;

                // The frame size reflects the rotated video, so the text surface and the default
                // text location follow the new orientation.
                BasicTextLocationHelper.getInstance().setSufaceSize(thumb.getWidth(), thumb.getHeight());
                BasicTextLocationHelper.getInstance().setCustomTextLocation(BasicTextLocationHelper.getInstance().getLowerMiddleLoaction());

                saveThumbnailJpg(videoProject.created_time_id + "_thumb.jpg", thumbnail);
            }

        } catch (Exception ex) {

            AnalyticsModel.getInstance().logError("getVideoRoratedBitmap", ex);
        } finally {
            try{
                retriever.release();
            }
            catch (Exception ex){

            }
        }
        return videoProject.duration;
    }
    /**
     * Runs saveProject on a new thread and returns at once, with no completion signal to the
     * caller.
     */
    public void saveProjectAsync() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                saveProject();
            }
        })).start();
    }
    /**
     * Every path returns the empty string. The only effect is setting arabicRestricted. For
     * example, language "ar" with subscription "n" and country "Egypt" sets it, country "Kuwait"
     * does not, and any subscription type other than "n" returns before the country is checked.
     */
    public String checkRegionRestriction(){
        List arabianBlocked = new ArrayList(5);
        arabianBlocked.add("Iraq");
        arabianBlocked.add("Egypt");
        arabianBlocked.add("Pakistan");
        arabianBlocked.add("Yemen");
        arabianBlocked.add("Libya");
        arabianBlocked.add("Saudi Arabia");
        arabianBlocked.add("Algeria");
        arabianBlocked.add("Lebanon");
        arabianBlocked.add("Syria");
        arabianBlocked.add("Morocco");
        arabianBlocked.add("Sudan");
        arabianBlocked.add("Tunisia");

        List allowed = new ArrayList(5);
        allowed.add("United Arab Emirates");
        allowed.add("Kuwait");
        allowed.add("Bahrain");
        allowed.add("Qatar");

        String intialMessage = "";


        // Either the device language or the detected language starting with "ar" counts.
        if (AnalyticsModel.getInstance().deviceLanguage.startsWith("ar") || AnalyticsModel.getInstance().languageCode.startsWith("ar")){
            AnalyticsModel.getInstance().logMessage( " araber ");
            if (UserStatsNew.getInstance().subscritonType.equals("n") == false){
                return intialMessage;
            }
            // An unknown (empty) country leaves the flag unset.
            if (AnalyticsModel.getInstance().countryName.equals("") == false){
                if (allowed.contains(AnalyticsModel.getInstance().countryName)){
                    return intialMessage;
                }
                else{
                    arabicRestricted = true;
                    return intialMessage;
                }
            }
        }

        if (AnalyticsModel.getInstance().countryName.equals("") == false && arabianBlocked.contains(AnalyticsModel.getInstance().countryName)){
            if (UserStatsNew.getInstance().subscritonType.equals("n")){
            }
            return intialMessage;
        }

        return intialMessage;
    }
    /**
     * Milliseconds since startProcessTimer, or 0 when that timer was never started.
     */
    public long getProcessElapsed() {
        if (processStartMillis == 0){
            return 0;
        }
        long data = System.currentTimeMillis() - processStartMillis;

        return data;
    }
    /**
     * Milliseconds since startSessionTimer, or 0 when that timer was never started.
     */
    public long getSessionElapsed() {
        if (sessionStartMillis == 0){
            return 0;
        }
        long data = System.currentTimeMillis() - sessionStartMillis;

        return data;
    }
    /**
     * Milliseconds since startEditTimer. processProject restarts this timer.
     */
    public long getEditElapsed() {
        if (editStartMillis == 0){
            return 0;
        }
        long data = System.currentTimeMillis() - editStartMillis;

        return data;
    }

    public void startProcessTimer(){
        processStartMillis = System.currentTimeMillis();
    }
    public void startEditTimer(){
        editStartMillis = System.currentTimeMillis();
    }
    public void startSessionTimer(){
        sessionStartMillis = System.currentTimeMillis();
    }
    /**
     * Errors are logged, not thrown, so the caller cannot tell whether the copy happened.
     */
    public void copyFile(File src, File dst) {
        try{
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        catch (Exception ex){
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), ex);
        }

    }
    /**
     * Counts the files in the export folder under Movies. It returns (files whose last underscore
     * is at index 18 or lower, all files). For example, "a_b.mp4" has its last underscore at index
     * 1 and counts in both numbers. A missing folder gives (0, 0).
     */
    public Pair countMovieFiles(){
        int pc = 0;
        int total = 0;
        String ffmpegFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "//" +ExportPaths.getFolderName(context);
        File folder = new File(ffmpegFolder);
        boolean folderExists = folder.exists();
        File[] listOfFiles;
        if (folderExists){
            listOfFiles = folder.listFiles();
        } else{
            listOfFiles = null;
        }
        if (listOfFiles != null){
            pc=listOfFiles.length;
            total = listOfFiles.length;
            for (File file : listOfFiles) {
                if(file.getName().lastIndexOf("_") > 18){
                    pc--;
                }
            }
        }
        return new Pair(pc, total);
    }
    /**
     * Returns null when userStatsNew.json is missing or empty. A parse failure also gives null,
     * because the newSession call then throws inside the try, which logs the error. Any
     * subscription type other than "n" raises maxFreeDuration to the subscribed limit.
     */
    public UserStatsNew loadUserStats() {
        UserStatsNew stats = null;
        try {
            String str = getInstance().readFileText("userStatsNew.json");
            if (str != ""){
                stats = parseUserStats(str);
                stats.newSession();
                if (stats.subscritonType.equals("n") == false){
                    maxFreeDuration = maxSubscribedDuration;
                }
            }
        }
        catch (Exception ex){
            AnalyticsModel.getInstance().logError("", ex);
        }

        return  stats;
    }
    /**
     * The JSON is passed through fixJson before Gson parses it. Any failure returns null.
     */
    public UserStatsNew parseUserStats(String json){
        Gson gson = new Gson();
        try{
            return gson.fromJson(new UserStatJsonObfuscationHelper().fixJson(json), UserStatsNew.class);
        }
        catch (Exception ex){
        }

        return null;
    }

    /**
     * Fetches the subscription endpoint for the current app and stores the body in remoteResponse.
     * This is blocking network I/O, and errors are only logged.
     */
    public void refreshSubscription() {
        try {
            // The functions' address is a setting ("functions.url"), so runs can point it at a local stand-in.
            URL url = new URL(System.getProperty("functions.url", "https://functions.example/") + (getInstance().app== APPS.AUTOCAP?"autocaptokss":"speaker_log"));

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                try (InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                     Reader reader = new InputStreamReader(in)) {

                    remoteResponse = StreamReader.readAll(reader);
                } catch (Exception ex) {
                    AnalyticsModel.getInstance().logError("", ex);
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("", ex);
        }
    }
    /**
     * Runs the same request against the other endpoint. If the body contains "fail" while the user
     * is subscribed, refreshSubscription is called, which replaces remoteResponse with its own
     * response.
     */
    public void checkSubscription() {
        try {
            // The functions' address is a setting ("functions.url"), so runs can point it at a local stand-in.
            URL url = new URL(System.getProperty("functions.url", "https://functions.example/") + (getInstance().app== APPS.AUTOCAP?"autocaptok":"speaker_log"));

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                try (InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                     Reader reader = new InputStreamReader(in)) {

                    remoteResponse = StreamReader.readAll(reader);

                    if (remoteResponse.indexOf("fail") > -1) {
                        if (UserStatsNew.getInstance().isSubscribed()) {
                            AnalyticsModel.getInstance().logMessage("getActSub");
                            refreshSubscription();
                        }
                    }
                } catch (Exception ex) {
                    AnalyticsModel.getInstance().logError("", ex);
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception ex) {
            AnalyticsModel.getInstance().logError("", ex);
        }
    }
    /**
     * Always returns Static, whatever the locale.
     */
    public TextLayerPlayer.LogoMode getLogoMode(){
        String localCountry = Locale.getDefault().getCountry();

        return TextLayerPlayer.LogoMode.Static;
    }
    public Context getContext(){
        return context;
    }

    /**
     * The logo depends on the app field, and any app other than AUTOCAP gets the speaker logo.
     */
    public Bitmap getLogoBitmap() {
        if(getInstance().app== APPS.AUTOCAP){
            return drawableToBitmap(context, DrawableRes.logoAutocap);
        }
        return drawableToBitmap(context, DrawableRes.logoSpeaker);
    }

    /**
     * Replaces the default style pack only when stylePack.json exists and parses to a non-null
     * object. Parse errors are ignored.
     */
    public void loadStylePack() {
        String str = getInstance().readFileText("stylePack.json");
        if (str != ""){
            Gson gson = new Gson();
            try{
                StylePack stylePack = gson.fromJson(str, StylePack.class);
                if (stylePack != null){
                    DisplayModel.getInstance().defaultStylePack = stylePack;
                }
            }
            catch (Exception ex){

            }
        }
    }

    public void clearFfmpegFolder() {
        try{
            ExportPaths.clearFolder(context.getExternalFilesDir("ffmpeg"));
        }
        catch (Exception ex){
            AnalyticsModel.getInstance().logError("", ex);
        }

    }

    /**
     * Chooses whether to reuse a saved project for this video, loads it or creates a new one,
     * fires onProjectSaved, and after 400 ms calls onProjectReady on a worker thread. thumbSource
     * ends up as "hidden", the loaded project's id, or "".
     */
    public void openProject(String originalMp4FilePath) {
        try{
            thumbSource = "";
            String prjNmae = findProjectNameFor(originalMp4FilePath);
            // Because && binds tighter than ||, a subscription type longer than two characters
            // drops a found project. Shuffling or flagA drop it, or force "" when nothing was
            // found, so a new project is created.
            if (prjNmae != "" && UserStatsNew.getInstance().subscritonType.length() > 2 || DisplayModel.getInstance().isShuffling || flagA){
                prjNmae = "";
            }
            if (prjNmae != ""){
                // a project missing under prj_ is looked up under its hidden pr_ name
                File projectData =  new File(context.getExternalFilesDir(null),prjNmae);
                if (projectData.exists() == false){
                    prjNmae = prjNmae.replace("prj","pr");
                    thumbSource = "hidden";
                }
                // readFileText also falls back from prj_ to pr_. An unreadable file yields "",
                // which then fails to parse and leads to a new project.
                String str = readFileText(prjNmae);
                String msg = loadProjectFromJson(str);
                if (msg.equals("")){
                    if (videoProject.flatSentenceList != null && videoProject.flatSentenceList.size() > 0){
                        lastLanguageCode = videoProject.analizedLanguageCode;
                        // Only a loaded project with sentences counts as found. A hidden one keeps
                        // "hidden", and any other keeps the id used for the thumbnail copy.
                        thumbSource = thumbSource != "hidden"?videoProject.created_time_id:"hidden";
                    }
                }
                else{
                    // A failed load starts a new version-2 project for the same video. A non-video
                    // origin gets a fixed 1920x1080 size.
                    getInstance().newProject();
                    getInstance().getProject().originalMp4FilePath = originalMp4FilePath;
                    getInstance().getProject().version = 2;
                    if (getInstance().getProject().isVideoOrigin() == false){
                        getInstance().getProject().originalWidth = 1920;
                        getInstance().getProject().originalHeight = 1080;
                    }
                }

            }
            else{
                getInstance().newProject();
                getInstance().getProject().originalMp4FilePath = originalMp4FilePath;
                getInstance().getProject().version = 2;
                if (getInstance().getProject().isVideoOrigin() == false){
                    getInstance().getProject().originalWidth = 1920;
                    getInstance().getProject().originalHeight = 1080;
                }
            }

            // Fired before the metadata is read, so the host sees the project before its duration
            // and dimensions are set.
            callbacks.onProjectSaved();


            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Waits 400 ms, off the calling thread, before reading the video metadata.
                        Thread.sleep(400);
                        onProjectReady();
                    }
                    catch (Exception ex){
                        AnalyticsModel.getInstance().logError("dur", ex);
                    }
                }
            })).start();
        }
        catch (Exception ex){
           AnalyticsModel.getInstance().logError("", ex);
        }
    }

    /**
     * In trial mode the metadata read and the limit check are skipped. Otherwise the duration is
     * read, and if it exceeds maxFreeDuration the host is told. Exceptions from
     * onTimeLimitExceeded are swallowed. Playback listeners are notified in both cases.
     */
    public void onProjectReady(){


        if (AudioAnalyzer.getInstance().trialMode){
            if (playbackCallbacks != null){
                playbackCallbacks.onPlaybackReady();
            }

            return;
        }

        getInstance().readVideoDuration();

        // For example, a 360000 ms clip exceeds the free 300000 ms limit but not the 900000 ms
        // limit set for subscribers.
        if (getInstance().getProject().duration > getInstance().maxFreeDuration){
            try{
                callbacks.onTimeLimitExceeded();
            }
            catch (Exception ex){}
        }
        if (playbackCallbacks != null){
            playbackCallbacks.onPlaybackReady();
        }

    }

    /**
     * True when the shorter side is under 720. For example, 1280x720 gives false and 854x480 gives
     * true.
     */
    public boolean isLowResolution() {
        int shorterDimmension = Math.min(videoProject.originalHeight, videoProject.originalWidth);
        if (shorterDimmension < 720){
            return true;
        }
        return false;
    }

/**
 * Writes a rotated copy of the video and switches the project to it. A single 360 is subtracted,
 * so 450 becomes 90.
 */
public void rotateVideo(int degree) {
    AnalyticsModel.getInstance().logEventSimple("rotate");
    Mp4Rotator rotator = new Mp4Rotator();
    if (degree >= 360){
        degree -= 360;
    }
    String newPath = rotator.rotateMp4(context,videoProject.originalMp4FilePath, degree);
    // An empty path from the rotator means no rotated file was produced, and the project is left
    // unchanged.
    if (newPath != ""){
        // When no earlier project is linked yet, a saved project for the rotated file is loaded,
        // and its id becomes thumbSource.
        if (thumbSource == ""){
            String prjNmae = findProjectNameFor(newPath);
            if (prjNmae != ""){
                String str = readFileText(prjNmae);
                String msg = loadProjectFromJson(str);
                    if (msg.equals("")){
                        lastLanguageCode = videoProject.analizedLanguageCode;
                        thumbSource = videoProject.created_time_id;
                    }
            }
        }

        // The path is switched before readVideoRotation, so the new dimensions and thumbnail come
        // from the rotated file.
        videoProject.originalMp4FilePath = newPath;
        readVideoRotation(newPath);
    }
}

    /**
     * Renaming prj_ to pr_ hides the project from listProjectFiles, while readFileText and
     * openProject can still find it under the new name. The result of renameTo is not checked, and
     * onProjectRenamed fires either way.
     */
    public void renameProjectFile(String projectPath) {
        try{
            File fileToRename = new File(projectPath);
            File newFile = new File(projectPath.replace("prj_","pr_"));
            fileToRename.renameTo(newFile);
            callbacks.onProjectRenamed();

        }
        catch (Exception ex) {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), ex);
        }
    }

    /**
     * Loads on a new thread and reports onProjectLoaded or onProjectLoadFailed with the message,
     * both from that thread. A missing file reads as "", which fails to parse and returns an error
     * message.
     */
    public void loadProjectFromPath(String path) {
        projectPath = path;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String msg = loadProjectFromJson(readFileAtPath(projectPath));
                    if (msg.equals("")){
                        callbacks.onProjectLoaded();
                        return;
                    }
                    callbacks.onProjectLoadFailed(msg);
                }
            }).start();
        }
        catch (Exception ex) {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), ex);
        }
    }

    /**
     * Overwrites the file in the app's external files folder and returns it even when writing
     * failed.
     */
    public File writeAppFile(String fileName, String content){
        File myFile = new File(context.getExternalFilesDir(null),fileName);
        try {
            FileWriter fileWriter = new FileWriter(myFile);
            fileWriter.write(content);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e){
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), e);
        }

        return myFile;
    }

    /**
     * Creates the file or appends to it. It returns the absolute path, or "" when writing failed.
     */
    public String appendAppFile(String fileName, String content) {
        File file = new File(context.getExternalFilesDir(null),fileName);
        try {
            FileWriter writer;
            if (file.exists() == false){
                writer = new FileWriter(file);
                writer.write(content);
                writer.flush();
                writer.close();
            }
            else{
                writer = new FileWriter(file, true);
                writer.write(content);
                writer.flush();
                writer.close();
            }

        } catch (IOException e){
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), e);
            return "";
        }

        return file.getAbsolutePath();
    }

    /**
     * Resolves the name in the app's external files folder. It returns "" when no file can be
     * read.
     */
    public String readFileText(String fnm){
        File fullPath = new File(context.getExternalFilesDir(null),fnm);
        if (fullPath.exists() == false){
            // A missing prj_ name is retried with the pr_ name, so hidden projects still load.
            fullPath =  new File(context.getExternalFilesDir(null),fnm.replace("prj_","pr_"));
        }

        StringBuilder text = new StringBuilder();

        try {
            FileReader fileReader = new FileReader(fullPath);
            BufferedReader br = new BufferedReader(fileReader);
            String line;

            // readLine strips line endings, so the lines are joined without separators. The JSON
            // files read here parse the same way, but line-based text runs together.
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            fileReader.close();
        }
        catch (IOException e) {
        }
        return text.toString();

    }

    /**
     * Reads an absolute path the same way as readFileText, with no pr_ fallback. It returns "" on
     * any read error.
     */
    public String readFileAtPath(String path){
        File fullPath = new File(path);

        StringBuilder text = new StringBuilder();

        try {
            FileReader fileReader = new FileReader(fullPath);
            BufferedReader br = new BufferedReader(fileReader);
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            fileReader.close();
        }
        catch (IOException e) {
        }
        return text.toString();

    }

    /**
     * Saves the URL's last path segment into the given folder, replacing any existing file. It
     * returns the file, or null after logging any failure.
     */
    public File downloadFile(String fileUrl, File directory){
        try {
            URL u = new URL(fileUrl);
            // The file name is everything after the last "/". For example,
            // ".../video/autocap/long_drump.mp4" gives "long_drump.mp4".
            String fileName = fileUrl.substring( fileUrl.lastIndexOf("/")+1);
            InputStream is = u.openStream();

            DataInputStream dis = new DataInputStream(is);

            byte[] buffer = new byte[1024];
            int length;

            File fn = new File(directory + "/" + fileName);
            if (fn.exists()){
                fn.delete();
            }
            FileOutputStream fos = new FileOutputStream(fn);
            while ((length = dis.read(buffer))>0) {
                fos.write(buffer, 0, length);
            }
            AnalyticsModel.getInstance().logInfo(fileName +" "+fn.getPath());
            return fn;

        } catch (MalformedURLException mue) {
            AnalyticsModel.getInstance().logError("malformed url error", mue);
        } catch (IOException ioe) {
            AnalyticsModel.getInstance().logError("io error", ioe);
        } catch (SecurityException se) {
            AnalyticsModel.getInstance().logError("security error", se);
        }
        catch (Exception ex) {
            AnalyticsModel.getInstance().logError("", ex);
        }

        return null;
    }

    /**
     * Writes telep<name>.json with Gson and returns that file name.
     */
    public String saveTeleprompterJson(TeleprompterData data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        writeAppFile("telep" + data.name+ ".json", json);
        return "telep" + data.name+ ".json";
    }

    /**
     * Saves the current default style pack so that loadStylePack can restore it on the next run.
     */
    public void saveStylePack() {

        Gson gson = new Gson();
        String json = gson.toJson(DisplayModel.getInstance().defaultStylePack);
        writeAppFile("stylePack.json", json);
    }
    /**
     * Saves the current user stats object to the file that loadUserStats reads.
     */
    public void saveUserStats() {

        Gson gson = new Gson();
        String json = gson.toJson(UserStatsNew.getInstance());
        writeAppFile("userStatsNew.json", json);
    }


    /**
     * Captures the shared sentences, objects and text location into the project, writes
     * prj_<created_time_id>.json with Gson, and then saves the style pack. Any error is logged,
     * and nothing is rethrown.
     */
    public void saveProject(){
        try {
            String content;
            Gson gson = new Gson();
            // Projects without a source video get a thumbnail rendered from the text layer instead
            // of a video frame.
            if (videoProject.isVideoOrigin() == false){
                getInstance().createThumbnail();
            }

            // For a project found under prj_, the old thumbnail is copied to the current id. For a
            // hidden one, the metadata read writes a new thumbnail. Either way, thumbSource is
            // cleared so this happens only once.
            if (thumbSource != ""){
                if (thumbSource != "hidden"){
                    File old = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), thumbSource + "_thumb.jpg");
                    File neww = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), videoProject.created_time_id + "_thumb.jpg");
                    copyFile(old, neww);
                    thumbSource = "";
                }
                else{
                    readVideoMetadata(videoProject.originalMp4FilePath);
                    thumbSource = "";
                }
            }

            videoProject.customTextLocation = BasicTextLocationHelper.getInstance().customTextLocation;
            if (DisplayModel.getInstance().getSentences() != null){
                videoProject.editedDisplaySentences = DisplayModel.getInstance().getSentences();
                videoProject.staticObjects = DisplayModel.getInstance().objects;
                // fullText joins the sentence texts, each one preceded by a space, so the result
                // starts with a space.
                String fullText ="";
                for (DisplaySentence ds : (List<DisplaySentence>) DisplayModel.getInstance().getSentences()){
                    fullText +=" "+ ds.getSentenceText();
                }
                videoProject.fullText = fullText;
            }
            content = gson.toJson(videoProject);


            // The file name uses created_time_id, so a duplicated project (which gets a new
            // created time) is saved beside the original instead of over it.
            writeAppFile("prj_"+videoProject.created_time_id + ".json", content);

            saveStylePack();
        }
        catch (Exception ex) {
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), ex);
        }
    }

    /**
     * Overwrites the file at an absolute path. Errors are logged, not thrown.
     */
    public void writeFileAtPath(String fileFullPath, String data){
        File myFile = new File(fileFullPath);
        try {
            FileWriter fileWriter = new FileWriter(myFile);
            fileWriter.write(data);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e){
            AnalyticsModel.getInstance().logError(getClass().getSimpleName(), e);
        }
    }
    /**
     * Gives the project a new created time and clears its edited sentences and text listeners, so
     * the next save writes a separate project. A default style pack is set if none exists.
     */
    public void duplicateProject(){
        AnalyticsModel.getInstance().logEventSimple("prj duplicated");
        videoProject.updateCreatedTime();
        videoProject.editedDisplaySentences = null;
        BasicTextLocationHelper.getInstance().removeAllListners();

        if (DisplayModel.getInstance().defaultStylePack == null){
            DisplayModel.getInstance().defaultStylePack = StylePack.getDefaultStylePack();
        }

        callbacks.onThumbnailReady();

    }

    public void setPlaybackCallbacks(PlaybackCallbacks playbackCallbacks) {
        this.playbackCallbacks = playbackCallbacks;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
