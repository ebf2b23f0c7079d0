/*
 * Holds one chunk of captured 16-bit PCM audio together with its timing, recognition results and
 * status flags. Audio bytes collect in an in-memory stream, and the duration is worked out from
 * that stream's size. Timestamps live in a list of pairs whose last pair is replaced in place.
 * Text items are created lazily on first access.
 */
package app.audio;

import android.util.Pair;

import com.calbetia.autocapCommon.model.TextSentenceItem;

import com.google.cloud.speech.v1.WordInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AudioPacket {

    public Date startTime;
    public Date endTime;
    public ByteArrayOutputStream audio;
    public boolean isFinal;
    public boolean isSilent;
    public boolean isReady;
    public boolean delivered;
    public boolean textReady;
    public Date uploadedAt;
    public List<TextSentenceItem> items;
    public List<Pair<Double, Double>> pairs;
    public List<WordInfo> words;
    public String text;
    public String label;
    public int index;

    public AudioPacket(){
        // Starts with a single (0, 0) pair so that getLastTime and addTimestamp never read from an
        // empty list.
        pairs = new ArrayList<>(2);
        pairs.add(new Pair<>(0d, 0d));
        this.audio = new ByteArrayOutputStream();
        isFinal = false;
        isSilent = false;
        isReady = false;
    }

    public TextSentenceItem getCurrentItem(){
        if(items == null) this.initItems();
        // After initItems this returns the single blank item; otherwise it returns the last item
        // added to the list.
        return items.get(items.size() - 1);
    }

    // Length in seconds of 16-bit samples at 16000 Hz
    public Double getDuration(){
        int s1 = this.audio.size();
        // Two bytes make one sample, so 32000 bytes give 16000 samples and 1.0 second.
        Double count = (double) s1 / 2;
        Double seconds = count / 16000.0;
        return seconds;
    }

    public Double getLastTime(){
        return pairs.get(pairs.size() - 1).first;
    }

    public void initItems(){
        items = new ArrayList<>(5);
        TextSentenceItem item = new TextSentenceItem();
        items.add(item);
    }

    public void addTimestamp(double time){
        // Keeps the last pair's first value and sets its second to the given time, so the count of
        // pairs stays the same and repeated calls only move the second value.
        pairs.set(pairs.size() - 1, new Pair<>(getLastTime(), time));
    }
}
