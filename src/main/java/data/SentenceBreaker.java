package data;

/**
 * Tells whether a word closes a sentence, i.e. ends with sentence-final punctuation.
 */
public class SentenceBreaker {

    public static boolean isSentenceEnd(String word) {
        if (word == null) {
            return false;
        }
        String w = word.trim();
        if (w.isEmpty()) {
            return false;
        }
        char last = w.charAt(w.length() - 1);
        return last == '.' || last == '?' || last == '!' || last == '\u2026'
                || last == '\u3002' || last == '\uff1f' || last == '\uff01';
    }
}
