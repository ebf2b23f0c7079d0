/*
 * Renames the single-letter keys of a project JSON string to descriptive names and keeps its
 * nesting. replaceJsonKeys parses the string and renames the top-level fields. It passes each
 * element of the "l" array to handleSenteceItem and each element of the "m" array to
 * drillToStylePack, then serializes the result. drillToStylePack hands every word's style pack and
 * word item to handleStylePack and handleWordItem, and finishes with the sentence item. The three
 * handle methods edit the JSONObject they receive through put and remove, log any exception to
 * AnalyticsModel, and return that object or null.
 */
package com.calbetia.autocapCommon.Helpers.jsonHelpers;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonObfuscateHelper {


    /**
     * A missing sentenceWords, stylePack or textWordItem key throws here and skips the remaining
     * words and the textSentenceItem of this sentence. Errors inside the handlers are caught there
     * and do not stop this loop.
     */
    public void drillToStylePack(JSONObject o) {
        try {
            JSONArray sentenceWords = o.getJSONArray("sentenceWords");
            for (int i = 0; i < sentenceWords.length(); i++) {
                JSONObject wordObj =  sentenceWords.getJSONObject(i);
                handleStylePack(wordObj.getJSONObject("stylePack"));
                handleWordItem(wordObj.getJSONObject("textWordItem"));
            }
            handleSenteceItem(o.getJSONObject("textSentenceItem"));
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("" ,e);
        }
    }

    /**
     * Renames each word first, then moves the word array from "a" to "wordItems" and "c" to
     * "type". A word that fails in handleWordItem does not stop the loop. A missing "a" or "c"
     * stops this method with the earlier keys already renamed.
     */
    public JSONObject handleSenteceItem(JSONObject sentenceItem) {
        try {
            JSONArray wordItems = sentenceItem.getJSONArray("a");
            for (int j = 0; j < wordItems.length(); j++) {
                handleWordItem(wordItems.getJSONObject(j));
            }
            sentenceItem.put("wordItems", wordItems);
            sentenceItem.remove("a");
            sentenceItem.put("type", sentenceItem.get("c"));
            sentenceItem.remove("c");
            return sentenceItem;
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("" ,e);
        }
        return null;
    }

    /**
     * Keys b, k, m and n are renamed unchanged, d, f, h and i become colors through
     * StylePack.hexIntColor, and c, e, g and j are dropped without being copied. The color values
     * must be Integer objects, because (int) on the Object from get unboxes it. Any other type
     * throws ClassCastException, which is logged and leaves the pack half renamed.
     */
    public JSONObject handleStylePack(JSONObject stylePack) {
        try {
            stylePack.put("fontName", stylePack.get("b"));
            stylePack.remove("b");
            stylePack.put("fillColor", StylePack.hexIntColor((int) stylePack.get("d")));
            stylePack.remove("c");
            stylePack.remove("d");
            stylePack.put("borderColor", (StylePack.hexIntColor((int) stylePack.get("f"))));
            stylePack.remove("e");
            stylePack.remove("f");
            stylePack.put("shadowColor", StylePack.hexIntColor((int) stylePack.get("h")));
            stylePack.remove("g");
            stylePack.remove("h");
            stylePack.put("emphasizedColor", StylePack.hexIntColor((int) stylePack.get("i")));
            stylePack.remove("i");
            stylePack.remove("j");
            stylePack.put("showborder", stylePack.get("k"));
            stylePack.remove("k");
            stylePack.put("showFillShadow", stylePack.get("m"));
            stylePack.remove("m");
            stylePack.put("textSize", stylePack.get("n"));
            stylePack.remove("n");
            return stylePack;
        } catch (Exception e1) {
            AnalyticsModel.getInstance().logError("" ,e1);
        }

        return null;
    }

    /**
     * Renames nine keys in a fixed order, and keys d and e stay as they are. Example: for
     * {"a":1.5,"c":"hi"}, "a" becomes "starttime" and then get("b") throws. The object is left as
     * {"starttime":1.5,"c":"hi"} and null is returned.
     */
    public JSONObject handleWordItem(JSONObject wordItem) {
        try {
            wordItem.put("starttime", wordItem.get("a"));
            wordItem.remove("a");
            wordItem.put("time", wordItem.get("b"));
            wordItem.remove("b");
            wordItem.put("text", wordItem.get("c"));
            wordItem.remove("c");
            wordItem.put("duration", wordItem.get("f"));
            wordItem.remove("f");
            wordItem.put("x", wordItem.get("g"));
            wordItem.remove("g");
            wordItem.put("y", wordItem.get("h"));
            wordItem.remove("h");
            wordItem.put("displayWidth", wordItem.get("i"));
            wordItem.remove("i");
            wordItem.put("lineNumber", wordItem.get("j"));
            wordItem.remove("j");
            wordItem.put("empazised", wordItem.get("k"));
            wordItem.remove("k");
            return wordItem;
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("" ,e);
        }
        return null;
    }



    /**
     * Returns "" when src does not parse or any top-level key from "a" to "q" is missing. The
     * nested handlers' return values are not checked, so a sentence that fails still appears in
     * the output, partly renamed.
     */
    public String replaceJsonKeys(String src) {
        try {
            JSONObject srcJson = new JSONObject(src);
            srcJson.put("created_time_id", srcJson.get("a"));
            srcJson.remove("a");
            srcJson.put("originalMp4FilePath", srcJson.get("b"));
            srcJson.remove("b");
            srcJson.put("duration", srcJson.get("c"));
            srcJson.remove("c");
            srcJson.put("originalWidth", srcJson.get("d"));
            srcJson.remove("d");
            srcJson.put("originalHeight", srcJson.get("e"));
            srcJson.remove("e");
            srcJson.put("version", srcJson.get("f"));
            srcJson.remove("f");
            srcJson.put("vertical", srcJson.get("g"));
            srcJson.remove("g");
            srcJson.put("rotationDegree", srcJson.get("h"));
            srcJson.remove("h");
            srcJson.put("CustomTextLocation", srcJson.get("i"));
            srcJson.remove("i");
            srcJson.put("wordsList", srcJson.get("j"));
            srcJson.remove("j");
            srcJson.put("soundEventsList", srcJson.get("k"));
            srcJson.remove("k");
            JSONArray flatSentenceList = srcJson.getJSONArray("l");
            for (int i = 0; i < flatSentenceList.length(); i++) {
                JSONObject s = flatSentenceList.getJSONObject(i);
                handleSenteceItem(s);
            }
            srcJson.put("flatSentenceList", flatSentenceList);
            srcJson.remove("l");



            // Elements of "m" are wrappers holding sentenceWords and textSentenceItem, so they go
            // through drillToStylePack rather than handleSenteceItem.
            JSONArray displaySentences = srcJson.getJSONArray("m");
            for (int i = 0; i < displaySentences.length(); i++) {
                drillToStylePack(displaySentences.getJSONObject(i));
            }

            srcJson.put("editedDisplaySentences", displaySentences);
            srcJson.remove("m");



            srcJson.put("purchaseDetails", srcJson.get("n"));
            srcJson.remove("n");
            srcJson.put("fullText", srcJson.get("o"));
            srcJson.remove("o");
            srcJson.put("isRtlLanguage", srcJson.get("p"));
            srcJson.remove("p");
            srcJson.put("analizedLanguageCode", srcJson.get("q"));
            srcJson.remove("q");
            return srcJson.toString();
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("," ,e);

        }
        return "";


    }
}
