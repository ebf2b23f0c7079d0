package app.data;

import android.util.Pair;

/**
 * Aligns two word sequences with the fewest edits (Levenshtein over words, compared without case).
 * The source is the old or recognized text, the target the new or expected text. Each operation is
 * "OK" (same word), "SUB" (source word replaced by a target word), "DEL" (source word not in the
 * target) or "INS" (target word not in the source).
 */
public class WordAligner {

    public static final String OK = "OK";
    public static final String SUB = "SUB";
    public static final String DEL = "DEL";
    public static final String INS = "INS";

    public static class AlignmentResult {
        /** One entry per operation, from the start of both sequences. */
        public String[] operations;
        /** Per operation the target word (lower case); for DEL the source word. */
        public String[] alignedWords;
        /** Per operation the source word (lower case), null for INS. */
        public String[] sourceWords;
        public int substitutions;
        public int deletions;
        public int insertions;
        int sourceLength;
        int targetLength;

        public int getSourceLength() {
            return sourceLength;
        }

        public int getTargetLength() {
            return targetLength;
        }

        public int getOperationCount() {
            return operations.length;
        }

        public int getEditCount() {
            return substitutions + deletions + insertions;
        }

        public int getMatchCount() {
            // Every operation that is not an edit is OK.
            return operations.length - getEditCount();
        }

        /**
         * first: the length of the run of edits (SUB, DEL, INS) that starts at index, or -1 when
         * index is a match or lies inside a run that started earlier. second: the length of the run
         * of matches that ends at index (0 when index is not a match). Example: OK OK SUB DEL OK
         * gives getRun(2) = (2, 0) and getRun(1) = (-1, 2).
         */
        public Pair<Integer, Integer> getRun(int index) {
            int editRun = -1;
            // An edit run is measured only from its first operation.
            if (!OK.equals(operations[index]) && (index == 0 || OK.equals(operations[index - 1]))) {
                editRun = 0;
                while (index + editRun < operations.length && !OK.equals(operations[index + editRun])) {
                    editRun++;
                }
            }
            int matchRun = 0;
            // Counts back from index while operations are OK. This is 0 when index itself is an
            // edit.
            while (index - matchRun >= 0 && OK.equals(operations[index - matchRun])) {
                matchRun++;
            }
            return new Pair<>(editRun, matchRun);
        }

        /**
         * Looks back from end over length operations for a sentence end (a target word ending in
         * '.', '!' or '?') and returns how many operations before end it lies, or -1 if none.
         */
        public int findRunBreak(int end, int length) {
            // k = 0 checks end itself, and the loop stops at index 0.
            for (int k = 0; k < length && end - k >= 0; k++) {
                String word = alignedWords[end - k];
                // Words are lower-cased but keep their punctuation. So "end." ends a sentence, and
                // "end." against "end" is a SUB.
                if (word != null && (word.endsWith(".") || word.endsWith("!") || word.endsWith("?"))) {
                    return k;
                }
            }
            return -1;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("source:").append(sourceLength).append(" target:").append(targetLength)
                    .append(" sub:").append(substitutions).append(" del:").append(deletions)
                    .append(" ins:").append(insertions).append('\n');
            for (int i = 0; i < operations.length; i++) {
                sb.append(operations[i]).append('\t')
                        .append(sourceWords[i] != null ? sourceWords[i] : "")
                        .append('\t')
                        .append(!DEL.equals(operations[i]) ? alignedWords[i] : "")
                        .append('\n');
            }
            return sb.toString();
        }
    }

    /**
     * Null words throw. An empty source gives only INS, and an empty target only DEL. Time and
     * memory grow with n * m.
     */
    public AlignmentResult align(String[] source, String[] target) {
        int n = source.length;
        int m = target.length;
        String[] s = new String[n];
        String[] t = new String[m];
        for (int i = 0; i < n; i++) {
            // toLowerCase() here uses the device's default locale.
            s[i] = source[i].toLowerCase();
        }
        for (int j = 0; j < m; j++) {
            t[j] = target[j].toLowerCase();
        }

        // cost[i][j]: edits to turn the first i source words into the first j target words
        int[][] cost = new int[n + 1][m + 1];
        // Turning i source words into none takes i deletions.
        for (int i = 0; i <= n; i++) {
            cost[i][0] = i;
        }
        // Building j target words from none takes j insertions.
        for (int j = 0; j <= m; j++) {
            cost[0][j] = j;
        }
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                int diagonal = cost[i - 1][j - 1] + (s[i - 1].equals(t[j - 1]) ? 0 : 1);
                int delete = cost[i - 1][j] + 1;
                int insert = cost[i][j - 1] + 1;
                cost[i][j] = Math.min(diagonal, Math.min(delete, insert));
            }
        }

        // trace back from the end, collecting operations in reverse
        String[] ops = new String[n + m];
        String[] words = new String[n + m];
        String[] srcWords = new String[n + m];
        int count = 0;
        int i = n;
        int j = m;
        AlignmentResult result = new AlignmentResult();
        while (i > 0 || j > 0) {
            // On ties the diagonal wins, then delete, then insert. Changing this order changes
            // which equally short alignment is returned. For example, source "a b" and target "b"
            // gives DEL OK.
            if (i > 0 && j > 0 && cost[i][j] == cost[i - 1][j - 1] + (s[i - 1].equals(t[j - 1]) ? 0 : 1)) {
                boolean same = s[i - 1].equals(t[j - 1]);
                ops[count] = same ? OK : SUB;
                if (!same) {
                    result.substitutions++;
                }
                words[count] = t[j - 1];
                srcWords[count] = s[i - 1];
                i--;
                j--;
            } else if (i > 0 && cost[i][j] == cost[i - 1][j] + 1) {
                ops[count] = DEL;
                result.deletions++;
                words[count] = s[i - 1];
                srcWords[count] = s[i - 1];
                i--;
            } else {
                ops[count] = INS;
                result.insertions++;
                words[count] = t[j - 1];
                srcWords[count] = null;
                j--;
            }
            count++;
        }

        result.operations = new String[count];
        result.alignedWords = new String[count];
        result.sourceWords = new String[count];
        // The traceback collected operations from the end, so they are reversed into start order.
        for (int k = 0; k < count; k++) {
            result.operations[k] = ops[count - 1 - k];
            result.alignedWords[k] = words[count - 1 - k];
            result.sourceWords[k] = srcWords[count - 1 - k];
        }
        result.sourceLength = n;
        result.targetLength = m;
        return result;
    }
}
