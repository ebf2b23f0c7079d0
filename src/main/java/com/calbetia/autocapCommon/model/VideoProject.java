/*
 * Holds one captioning project: the source media path, recognized language, word and sentence
 * lists, display geometry and export settings. Durations are stored as doubles, which getDuration
 * and getPlayableDuration multiply by 1000 into longs. The orientation helpers combine the stored
 * width and height with rotationDegree to classify portrait and story shapes. WordItem reads
 * version from the current project to choose its time units.
 */
package com.calbetia.autocapCommon.model;

import android.graphics.Bitmap;

import com.calbetia.autocapCommon.visual.DisplaySentences.CustomTextLocation;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoProject {

    public String originalMp4FilePath;
    public String fullText;
    public String analizedLanguageCode;
    public List<Object> silenceList;
    public List<DisplaySentence> editedDisplaySentences;
    public CustomTextLocation customTextLocation;
    public List<TextSentenceItem> flatSentenceList;
    public List<DisplayObject> staticObjects;
    public List<Object> soundEventsList;
    public boolean translated;
    public double silenceDuration;
    public int originalWidth;
    public int originalHeight;
    public double duration = 0;
    /**
     * WordItem uses the version: 1 means its time field is read, and any other value means
     * starttime and duration are scaled by 1,000,000.
     */
    public int version = 1;
    public boolean vertical = true;
    public int rotationDegree = 0;
    public boolean isRtlLanguage = false;
    public String thumbPath;
    private Bitmap mBackgroundImage;
    public String backgroundColor = "#000000FF";
    public ExportMode exportMode = ExportMode.Regular;
    public boolean finishedProccessing = true;
    /**
     * Remains -1 until set; getPlayableDuration reads it only while finishedProccessing is false.
     */
    public double processedDuration = -1;
    public float scale = 1;
    public float transformX = 0;
    public float transformY = 0;
    public int sttRecognizedWords = 0;
    public int sttChangedWords = 0;
    public int sttSavedWords = 0;
    /**
     * Regenerated by updateCreatedTime.
     */
    public String created_time_id = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    public List<WordItem> wordsList = new ArrayList<>();
    private int mContainerViewWidth;
    private int mContainerViewHeight;
    public List<String> finalText = new ArrayList<>();
    public File audioFileUrl;
    public String purchaseDetails = "";

    /**
     * The time is stored in the new word's starttime through WordItem(long, String), and its time
     * field stays 0.
     */
    public void addItem(long itemTime, String itemWord) {

        WordItem oneWord = new WordItem(itemTime, itemWord);
        wordsList.add(oneWord);
    }

    public Bitmap getBackgroundImage() {
        return mBackgroundImage;
    }

    public void setBackgroundImage(Bitmap backgraundImage) {
        this.mBackgroundImage = backgraundImage;
    }


    /**
     * Truncates: 12.3456 becomes 12345.
     */
    public long getDuration() {
        return (long) (duration * 1000);
    }

    /**
     * While processing is unfinished, only the processed part is playable. An unset
     * processedDuration of -1 yields -1000.
     */
    public long getPlayableDuration() {
        if (finishedProccessing) {
            return (long) (duration * 1000);

        } else {
            return (long) (processedDuration * 1000);

        }
    }

    /**
     * Matches only the first two characters, case-sensitively, so "he-IL" gives "he" and true.
     * Codes shorter than two characters throw, and the result is also cached in isRtlLanguage.
     */
    public boolean checkIsRtl() {

        String[] rtlArray = {"ar", "dv", "fa", "ha", "he", "iw", "ji", "ps", "ur", "yi"};

        String analizedCode = analizedLanguageCode.substring(0, 2);

        isRtlLanguage = Arrays.asList(rtlArray).contains(analizedCode);

        return isRtlLanguage;
    }

    public boolean isStory() {
        // A shape counts as a story if height/width is at least about 1.678, or if width/height
        // is, and isVertical reports a rotation. 1080x1920 gives 1.778, so true. 1920x1080 rotated
        // 90 also gives 1.778 with isVertical true.
        double relation = originalHeight / (double) originalWidth;
        double robinson = 1.6777777777777776;
        boolean res1 = relation >= robinson;
        boolean res2 = (originalWidth / (double) originalHeight >= robinson) && isVertical();
        return res1 || res2;
    }

    public enum ExportMode {
        Regular,
        Square,
        Story,
        Facebook,
        Twitter
    }

    public int getContainerViewWidth() {
        return mContainerViewWidth;
    }

    public int getContainerViewHeight() {
        return mContainerViewHeight;
    }

    public void setContainerViewWidth(int containerViewWidth) {
        this.mContainerViewWidth = containerViewWidth;
    }

    public void setContainerViewHeight(int containerViewHeight) {
        this.mContainerViewHeight = containerViewHeight;
    }

    public void updateCreatedTime() {
        created_time_id = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

    }

    public boolean isVertical() {

        // Portrait frames count only when unrotated or flipped.
        if (originalHeight > originalWidth && (rotationDegree == 0 || rotationDegree == 180)) return true;
        // A quarter-turn rotation counts regardless of dimensions. Any other angle with landscape
        // dimensions is false.
        if (rotationDegree == 90 || rotationDegree == 270) return true;

        return false;
    }


    /**
     * The fraction of sentences in Uniq style, for example 3 of 12 gives 0.25. A null list is
     * caught and returns 0, while an empty list divides 0 by 0.0 and returns NaN.
     */
    public double getUniqueSentencePercent() {
        try {
            int uniqueCount = 0;

            for (DisplaySentence sentence : editedDisplaySentences)
                if (sentence.styleMode == DisplaySentence.StyleMode.Uniq)
                    uniqueCount++;

            return uniqueCount / (double) editedDisplaySentences.size();
        }catch (Exception e){
            return 0;
        }
    }

    public boolean isVideoOrigin(){

        // Compares case-insensitively, so "clip.MP4" counts.
        return originalMp4FilePath.toLowerCase().endsWith("mp4");
    }
}
