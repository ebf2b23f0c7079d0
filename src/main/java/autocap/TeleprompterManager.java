/*
 * Drives an automatic teleprompter. It estimates how long each script word takes to say, then
 * follows a live recording by reading integer level samples and moving from word to word.
 * buildTimings must run before start(), which reads the first estimated word, seeds
 * recordedTimings and starts a 100 ms tick on a Handler. onSample detects word ends from the
 * pattern of loud and quiet samples, while the tick counts speaking time and checkTimeout moves on
 * when a word runs well past its estimate. stop() dumps the estimated and recorded timings to the
 * log and an analytics event, then notifies the listeners.
 */
package autocap;

import app.geometry.Pair2;
import script.ScriptListener;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class TeleprompterManager {
    private static TeleprompterManager instance;

    /**
     * Spells an int in English with title-case words, adding "and " when uk is set. The value is
     * split into groups of three digits, and each group is spoken as hundreds, then tens and ones,
     * then its scale word. For 1205 the groups are 1 and 205, giving "One Thousand Two Hundred
     * Five", or "One Thousand Two Hundred and Five" with uk.
     */
    public static String numberToWords(int num, boolean uk) {
        if (num == 0) {
            return "Zero";
        }
        String str2 = "";
        String str3 = "Minus ";
        if (uk) {
            str2 = "and ";
        }
        // Negating MIN_VALUE overflows back to itself, so its spelling is written out in full.
        if (num == Integer.MIN_VALUE) {
            return "Minus Two Billion One Hundred " + str2 + "Forty Seven Million Four Hundred " + str2 + "Eighty Three Thousand Six Hundred " + str2 + "Forty Eight";
        }
        int[] iArr = new int[4];
        StringBuilder sb = new StringBuilder();
        if (num < 0) {
            sb.append(str3);
            num = -num;
        }
        String[] strArr = {"", "One ", "Two ", "Three ", "Four ", "Five ", "Six ", "Seven ", "Eight ", "Nine "};
        String[] strArr2 = {"Ten ", "Eleven ", "Twelve ", "Thirteen ", "Fourteen ", "Fifteen ", "Sixteen ", "Seventeen ", "Eighteen ", "Nineteen "};
        String[] strArr3 = {"Twenty ", "Thirty ", "Forty ", "Fifty ", "Sixty ", "Seventy ", "Eighty ", "Ninety "};
        String[] strArr4 = {"Thousand ", "Million ", "Billion "};
        // split into groups of three digits, lowest group first
        iArr[2] = (num / 1000000) - ((num / 1000000000) * 1000);
        int i = 3;
        iArr[3] = num / 1000000000;
        iArr[0] = num % 1000;
        iArr[1] = (num / 1000) - ((num / 1000000) * 1000);
        int i2 = 0;
        // Finds the highest non-zero group, stopping at group 0, so leading empty groups print
        // nothing.
        while (true) {
            if (i > 0) {
                if (iArr[i] != 0) {
                    i2 = i;
                    break;
                }
                i--;
            } else {
                break;
            }
        }
        for (int i3 = i2; i3 >= 0; i3--) {
            if (iArr[i3] != 0) {
                // i4 is the ones digit, i6 the hundreds digit and i7 the tens digit; e.g. 342
                // gives 2, 3 and 4.
                int i4 = iArr[i3] % 10;
                int i5 = iArr[i3] / 10;
                int i6 = iArr[i3] / 100;
                int i7 = i5 - (i6 * 10);
                if (i6 > 0) {
                    sb.append(strArr[i6] + "Hundred ");
                }
                if (i4 > 0 || i7 > 0) {
                    // With uk, "and " follows a hundred or starts a lower group, so 1005 gives
                    // "One Thousand and Five".
                    if (i6 > 0 || i3 < i2) {
                        sb.append(str2);
                    }
                    if (i7 == 0) {
                        sb.append(strArr[i4]);
                    } else if (i7 == 1) {
                        sb.append(strArr2[i4]);
                    } else {
                        sb.append(strArr3[i7 - 2] + strArr[i4]);
                    }
                }
                if (i3 != 0) {
                    sb.append(strArr4[i3 - 1]);
                }
            }
        }
        return sb.toString().trim();
    }

    public static TeleprompterManager getInstance() {
        if (instance == null) {
            instance = new TeleprompterManager();
        }
        return instance;
    }

    Context context;
    private Handler handler;
    public TeleprompterListener listener;
    /**
     * Index in wordTimings of the word being spoken.
     */
    int wordIndex;
    /**
     * Start of the current word in the single-spaced script, grown by each passed word's length
     * plus one; e.g. after "Hello" it is 6.
     */
    public int charOffset;
    public List<WordTiming> wordTimings = new ArrayList(10);
    public List<WordTiming> recordedTimings = new ArrayList(10);
    public List<Integer> samples = new ArrayList(10);
    List<Integer> timeline = new ArrayList(10);
    List<Pair2<Double, Integer>> lowSamples = new ArrayList(10);
    List<Pair2<Double, Integer>> markers = new ArrayList(10);
    List<Pair2<Double, Double>> talkSamples = new ArrayList(10);
    public String scriptName;
    /**
     * Seconds per unit; a word costs one unit per two letters, rounded down.
     */
    double timePerUnit = 0.12d;
    int stepIndex = 0;
    public boolean talking = false;
    public long startTime = 0;
    public double elapsedTime = 0.0d;
    /**
     * Quiet samples in a row; any loud sample resets it.
     */
    int consecutiveLowCount = 0;
    public boolean running = false;
    /**
     * Set by the first loud sample after start() and cleared only by start(), so timeouts begin
     * only once speech has been heard.
     */
    boolean overThreshold = false;
    public int minValue;
    public int maxValue;
    public String lastWord;
    public boolean finished = false;
    public boolean debug = false;
    public boolean ready = false;
    public String status = "";
    public boolean autoStart = false;

    public String sourceTag = "autocap";
    public ScriptListener viewListener;

    public static interface TeleprompterListener {
        public abstract void onFinished();
        public abstract void onCancelled();
    }

    public TeleprompterManager() {
    }

    /**
     * True for anything Double.parseDouble accepts, which includes forms such as "1e3" as well as
     * plain digits.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Replaces wordTimings with estimates on a clock that starts at 0 and grows word by word. A
     * plain word costs floor(length/2) units of 0.12 s, so "hello" takes 2 units, or 0.24 s. A
     * trailing $ adds 3 units, € adds 1 and % adds 3, and each is removed before the numeric
     * check. For a null or empty script it returns null and leaves an empty list.
     */
    public List<WordTiming> buildTimings(String script) {
        this.wordTimings = new ArrayList(50);
        if (script == null || script.equals("")) {
            return null;
        }
        this.finished = false;
        // Tabs, newlines and runs of spaces collapse to single spaces so every token is a word;
        // charOffset counts positions in this spacing.
        String[] split = script.trim().replace("\t", " ").replace("\n", " ").replaceAll("\\s+", " ").split(" ");
        double d = 0.0d;
        for (int i = 0; i < split.length; i++) {
            WordTiming timing = new WordTiming();
            double startTime = d;
            timing.startTime = startTime;
            timing.word = split[i].trim();
            String word = split[i];
            if (word.endsWith("$")) {
                d += (double) Math.floor(3.0d) * this.timePerUnit;
                word = word.substring(0, word.length() - 1);
            }
            if (word.endsWith("€")) {
                d += (double) Math.floor(1.0d) * this.timePerUnit;
                word = word.substring(0, word.length() - 1);
            }
            if (word.endsWith("%")) {
                d += (double) Math.floor(3.5d) * this.timePerUnit;
                word = word.substring(0, word.length() - 1);
            }
            // Numbers are timed by their spoken words, so "42" becomes "Forty Two" and costs 2 + 1
            // = 3 units.
            if (isNumeric(word)) {
                if (word.length() > 0) {
                    double parseDouble = Double.parseDouble(word);
                    String numberToWords = word.indexOf('.') > 0 ? word.split(".").length > 1 ? numberToWords(Integer.parseInt(word.split(".")[0]), false) + " point " + numberToWords(Integer.parseInt(word.split(".")[1]), false) : numberToWords(Integer.parseInt(word.replace(".", "")), false) : numberToWords((int) parseDouble, false);
                    String[] split2 = numberToWords.split(" ");
                    for (int i2 = 0; i2 < split2.length; i2++) {
                        d += (double) Math.floor(((double) split2[i2].length()) / 2.0d) * this.timePerUnit;
                    }
                }
            } else {
                d += (double) Math.floor(((double) split[i].length()) / 2.0d) * this.timePerUnit;
            }
            // A word worth zero units, such as "a", still gets half a second of end time, but d
            // does not move, so the next word starts at the same moment.
            timing.endTime = d > timing.startTime ? d : timing.startTime + 0.5d;
            this.wordTimings.add(timing);
        }
        return this.wordTimings;
    }

    /**
     * Seconds since start() on the uptime clock, e.g. 2500 ms gives 2.5.
     */
    public double getElapsedTime() {
        return (((double) (SystemClock.uptimeMillis() - this.startTime)) / 1000.0d) + 0.0d;
    }

    public List<WordTiming> getRecordedTimings() {
        return this.recordedTimings;
    }

    /**
     * Closes the last recorded word at the current time. If the script has another word, it opens
     * a recorded entry for it starting 10 ms from now with a provisional end 10 ms later, and
     * moves wordIndex and charOffset on; after the last word it only closes the entry. Needs at
     * least one recorded entry, which start() provides.
     */
    public void addNextWord() {
        this.recordedTimings.get(this.recordedTimings.size() - 1).endTime = getElapsedTime();
        if (this.wordIndex + 1 < this.wordTimings.size()) {
            WordTiming timing = new WordTiming();
            timing.word = this.wordTimings.get(this.wordIndex + 1).word;
            timing.startTime = getElapsedTime() + 0.01d;
            timing.endTime = getElapsedTime() + 0.02d;
            this.recordedTimings.add(timing);
            this.charOffset += this.wordTimings.get(this.wordIndex).word.length() + 1;
            this.wordIndex++;
        }
    }

    /**
     * Resets the run and needs a non-empty wordTimings, since it seeds recordedTimings with the
     * first script word. minValue starts high so the first sample replaces it. The Handler binds
     * to the calling thread's Looper, so the tick runs on that thread every 100 ms until running
     * goes false.
     */
    public void start() {
        this.status = "";
        this.finished = false;
        this.minValue = 10000000;
        this.stepIndex = 0;
        this.maxValue = 1;
        this.running = true;
        this.startTime = SystemClock.uptimeMillis();
        this.handler = new Handler();
        this.handler.postDelayed(this.tickRunnable, 100);
        this.wordIndex = 0;
        this.charOffset = 0;
        WordTiming timing = new WordTiming();
        timing.word = this.wordTimings.get(0).word;
        timing.startTime = getElapsedTime() + 0.01d;
        timing.endTime = (getElapsedTime() / 1000.0d) + 0.02d;
        this.recordedTimings = new ArrayList(5);
        this.samples = new ArrayList(5000);
        this.timeline = new ArrayList(5000);
        this.lowSamples = new ArrayList(100);
        this.markers = new ArrayList(100);
        this.recordedTimings.add(timing);
        this.overThreshold = false;
        this.elapsedTime = 0.0d;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(TeleprompterListener listener) {
        this.listener = listener;
    }

    public void setViewListener(ScriptListener listener) {
        this.viewListener = listener;
    }

    /**
     * Turns the run off, which stops the tick from rescheduling. It then writes quiet samples,
     * talk gaps and the estimated and recorded timings to the log, the timings as
     * start,duration,word lines. The estimated and recorded dumps are sent as one "end recording"
     * event. finished is set and onFinished called only when a listener is present; a missing
     * listener is reported to Crashlytics instead.
     */
    public void stop() {
        this.running = false;
        String str = "";
        for (int i = 0; i < this.samples.size(); i++) {
            String str2 = "";
            if (i % 10 == 0) {
                str2 = "" + "T" + String.valueOf(((double) i) * 0.1d) + " ";
            }
            str = str + str2 + String.valueOf(this.samples.get(i)) + " ";
        }
        String str3 = "";
        for (int i2 = 0; i2 < this.lowSamples.size(); i2++) {
            str3 = str3 + "\n" + this.lowSamples.get(i2).first + "," + this.lowSamples.get(i2).second;
        }
        Log.i("telpAuto", str3);
        String str4 = "";
        for (int i3 = 0; i3 < this.talkSamples.size(); i3++) {
            str4 = str4 + "\n" + this.talkSamples.get(i3).first + "," + this.talkSamples.get(i3).second;
        }
        Log.i("talk", str4);
        String str5 = "";
        for (int i4 = 0; i4 < this.wordTimings.size(); i4++) {
            str5 = str5 + "\n" + this.wordTimings.get(i4).startTime + "," + (this.wordTimings.get(i4).endTime - this.wordTimings.get(i4).startTime) + "," + this.wordTimings.get(i4).word;
        }
        Log.i("estimate", str5);
        ArrayList arrayList = new ArrayList(3);
        arrayList.add(new Pair("estemate", str5));
        String str6 = "";
        for (int i5 = 0; i5 < this.recordedTimings.size(); i5++) {
            str6 = str6 + "\n" + this.recordedTimings.get(i5).startTime + "," + (this.recordedTimings.get(i5).endTime - this.recordedTimings.get(i5).startTime) + "," + this.recordedTimings.get(i5).word;
        }
        Log.i("recorded", str6);
        arrayList.add(new Pair("recorded", str6));
        AnalyticsLogger.getInstance().logEvent("end recording", arrayList);
        if (this.listener != null) {
            this.finished = true;
            this.listener.onFinished();
            if (this.viewListener != null) {
                this.viewListener.onTeleprompterDone();
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("teleprompterManagerListener was null"));
            }
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("listener was null"));
        }
    }

    /**
     * Handles one level sample; it is ignored unless running.
     */
    public void onSample(int i) {
        if (!this.running) {
            return;
        }
        double elapsedTime2 = getElapsedTime();
        boolean z = false;
        this.samples.add(Integer.valueOf(i));
        String str2 = "";
        if (this.samples.size() > 0 && this.samples.size() % 100 == 0) {
            for (int i2 = 0; i2 < 100; i2++) {
                str2 = str2 + this.samples.get((this.samples.size() - 100) + i2) + ", ";
            }
        }
        int i3 = 600;
        if (i < this.minValue) {
            this.minValue = i;
        }
        if (i > this.maxValue) {
            this.maxValue = i;
        }
        // threshold follows the quietest level seen so far
        if (this.minValue > 600) {
            // E.g. a quietest sample of 800 gives a threshold of 1600.
            i3 = this.minValue * 2;
        }
        // A sample equal to the threshold counts as quiet.
        if (i > i3) {
            this.consecutiveLowCount = 0;
            if (!this.overThreshold) {
                this.overThreshold = true;
                // Only the first loud sample after start() sets a start time, so only the word
                // current at that moment gets its start from the audio.
                this.recordedTimings.get(this.recordedTimings.size() - 1).startTime = elapsedTime2;
            }
        } else {
            this.consecutiveLowCount++;
            // two low samples right after two loud ones mark the end of a word
            if ((this.consecutiveLowCount >= 5 || this.samples.size() <= 5 || this.samples.get(this.samples.size() - 1).intValue() >= i3 || this.samples.get(this.samples.size() - 2).intValue() >= i3 || this.samples.get(this.samples.size() - 3).intValue() <= i3 || this.samples.get(this.samples.size() - 4).intValue() <= i3) ? false : true) {
                addNextWord();
                this.recordedTimings.get(this.recordedTimings.size() - 1).tag = "talk";
                String str3 = "";
                if (this.samples.size() > 10) {
                    for (int size = this.samples.size() - 10; size < this.samples.size(); size++) {
                        str3 = str3 + this.samples.get(size) + ", ";
                    }
                }
            }
            // A quiet sample more than 0.1 s after the previous quiet one closes a loud stretch,
            // which goes into talkSamples as its time and gap; e.g. quiet at 2.0 s then 2.4 s
            // records (2.4, 0.4).
            if (this.lowSamples.size() > 1 && elapsedTime2 - this.lowSamples.get(this.lowSamples.size() - 1).first > 0.1d) {
                this.talkSamples.add(new Pair2(Double.valueOf(elapsedTime2), Double.valueOf(elapsedTime2 - this.lowSamples.get(this.lowSamples.size() - 1).first)));
            }
            this.lowSamples.add(new Pair2(Double.valueOf(elapsedTime2), i));
        }
        // Talking stays true until three quiet samples in a row.
        if (this.consecutiveLowCount < 3) {
            z = true;
        }
        this.talking = z;
    }

    /**
     * elapsedTime counts only ticks spent talking, so it measures speaking time, not wall time.
     * Once speech has been heard and that time passes the current word's estimated end by 1.5 s,
     * the word is moved on and tagged time; e.g. an estimated end of 2.4 s moves on after 3.9 s of
     * talk. Any exception goes to logError.
     */
    public void checkTimeout() {
        try {
            if (this.elapsedTime > this.wordTimings.get(this.wordIndex).endTime + 1.5d && this.overThreshold) {
                addNextWord();
                this.recordedTimings.get(this.recordedTimings.size() - 1).tag = "time";
            }
        } catch (Exception e) {
            AnalyticsLogger.getInstance().logError("updateSavedRecording", e);
        }
    }

    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick is 100 ms, so 0.1 s is added only while talking.
            if (TeleprompterManager.this.talking) {
                TeleprompterManager.this.elapsedTime += 0.1d;
            }
            TeleprompterManager.this.checkTimeout();
            // Reposts itself only while running, so the first tick after stop() ends the loop.
            if (TeleprompterManager.this.running) {
                TeleprompterManager.getHandler(TeleprompterManager.this).postDelayed(this, 100);
            }
        }

    };

    /**
     * Static accessor the tick uses to reach the private handler.
     */
    static Handler getHandler(TeleprompterManager teleprompterManager) {
        return teleprompterManager.handler;
    }
}
