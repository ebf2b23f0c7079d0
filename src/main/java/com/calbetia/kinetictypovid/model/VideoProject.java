/*
 * Carries the state of one video project: source media size and rotation, recognized text and word
 * timings, edited display sentences, and export settings. Most fields are plain data. The methods
 * derive orientation, a millisecond duration and right-to-left status, and checkIsRtl must run
 * after analizedLanguageCode is set.
 */
package com.calbetia.kinetictypovid.model;

import com.calbetia.kinetictypovid.visual.DisplaySentences.CustomTextLocation;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplayObject;
import com.calbetia.kinetictypovid.visual.DisplaySentences.DisplaySentence;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class VideoProject {

    public double duration = 0;
    public int version = 1;
    public boolean vertical = true;
    public int rotationDegree = 0;
    public File audioFileUrl;
    public String originalMp4FilePath;
    public String fullText;
    public String analizedLanguageCode;
    public boolean isRtlLanguage = false;
    public int originalWidth;
    public int originalHeight;
    public String backgroundColor = "#000000FF";
    public List<Object> soundEventsList;
    public List<TextSentenceItem> flatSentenceList;
    public double silenceDuration;
    public List<Object> silenceList;
    public List<DisplaySentence> editedDisplaySentences;
    public ExportMode exportMode = ExportMode.Regular;
    /**
     * Stamped at construction and refreshed by updateCreatedTime, in yyyyMMdd_HHmmss form.
     */
    public String created_time_id = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    public List<DisplayObject> staticObjects;
    public boolean translated;
    public CustomTextLocation customTextLocation;
    public List<WordItem> wordsList = new ArrayList<>();
    public List<String> finalText = new ArrayList<>();
    public String thumbPath;
    public String purchaseDetails = "";

    public enum ExportMode
    {
        Regular,
        Square,
        Story,
        Facebook,
        Twitter
    }
    public void addItem(long startTime, String word)
    {
        // The long start time goes into WordItem.starttime; the time field stays 0.
        wordsList.add(new WordItem(startTime, word));
    }

    public void checkIsRtl()
    {
        List<String> lst = new ArrayList<>(Arrays.asList("ar","dv","fa","ha","he","iw","ji","ps","ur","yi"));
        // Only the first two characters are compared, e.g. he-IL matches he; the code must be
        // non-null and at least two characters long.
        isRtlLanguage =lst.contains(analizedLanguageCode.substring(0,2));
    }
    public long getDuration() {
        // Scales by 1000 and truncates, e.g. 2.5 becomes 2500.
        return (long)(duration * 1000);
    }
    public boolean isVertical() {
        // Decided from dimensions and rotation, not from the vertical field. A taller-than-wide
        // frame at 0 or 180 degrees counts as vertical, and so does any frame at 90 or 270
        // degrees, e.g. 1920x1080 at 90.
        if (originalHeight > originalWidth && (rotationDegree == 0 || rotationDegree == 180))
            return true;
        return (rotationDegree == 90 || rotationDegree == 270);
    }
    public void updateCreatedTime() {
        created_time_id = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

}
