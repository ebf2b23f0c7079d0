package app.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Word rules the transcribers split sentences on, and the clean-up of a script before it is used
 * as alignment reference.
 */
public class StopWordFilter {

    /**
     * Words that open a new clause: a sentence is broken before them.
     */
    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
            "but", "so", "because", "however", "although", "though", "therefore",
            "unless", "whereas", "meanwhile", "otherwise", "then"));

    /**
     * Case and surrounding punctuation are ignored: "But," counts as "but".
     */
    public static boolean isStopWord(String word) {
        if (word == null) return false;
        // "Then!" becomes "then" and counts.
        return STOP_WORDS.contains(clean(word));
    }

    /**
     * Lower-cases the text and drops punctuation, keeping one word per space-separated token, so
     * the result splits into as many words as the text has.
     */
    public static String filter(String text) {
        if (text == null) return "";
        // This splits on single spaces. Double spaces and punctuation-only tokens become empty
        // words, kept so the word count matches: "Hi,  there" gives "hi  there".
        String[] words = text.trim().split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(clean(words[i]));
        }
        return sb.toString();
    }

    private static String clean(String word) {
        // Letters, digits and apostrophes of any script are kept. Locale.ROOT keeps lower-casing
        // independent of the device locale.
        return word.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}']", "");
    }
}
