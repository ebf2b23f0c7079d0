/*
 * Parses a user-statistics JSON string, renames keys "b" through "u" to descriptive names, and
 * serializes it again. fixJson stores the parsed object in the json field and then calls
 * changeRemoveKey once per key. changeRemoveKey therefore works only after fixJson has set that
 * field, and one instance should run only one fixJson at a time.
 */
package com.calbetia.autocapCommon.Helpers.jsonHelpers;

import org.json.JSONObject;

public class UserStatJsonObfuscationHelper {


    JSONObject json;

    /**
     * Any failure, such as a missing oldKey, is swallowed, so that key stays as it was and the
     * remaining renames still run.
     */
    public void changeRemoveKey(String oldKey, String newKey) {
        try {
            json.put(newKey, json.get(oldKey));
            json.remove(oldKey);
        } catch (Exception e1) {

        }
    }
    /**
     * Key "a" is never renamed, and "" comes back only when parsing or serializing throws.
     */
    public String fixJson(String src) {
        try {
            json = new JSONObject(src);
            changeRemoveKey("b", "userID");
            changeRemoveKey("c", "totalSessions");
            changeRemoveKey("d", "totalProjects");
            changeRemoveKey("e", "totalTranscodes");
            changeRemoveKey("f", "totalPurchases");
            changeRemoveKey("g", "totalShares");
            changeRemoveKey("h", "totalRemoveClicked");
            changeRemoveKey("i", "totalSavedProjects");
            changeRemoveKey("j", "totalSavedTranscodes");
            changeRemoveKey("k", "totalSentDuration");
            changeRemoveKey("l", "totalAnalizedDuration");
            changeRemoveKey("m", "subscritonType");
            changeRemoveKey("n", "subscritonStartDate");
            changeRemoveKey("o", "currentSessionTextEdit");
            changeRemoveKey("p", "currentSessionNewSentence");
            changeRemoveKey("q", "currentSessionTimeDrag");
            changeRemoveKey("r", "currentSessionUniqClick");
            changeRemoveKey("s", "currentSessionSentenceDeleted");
            changeRemoveKey("t", "clickedRate");
            changeRemoveKey("u", "logoPath");
            return json.toString();
        } catch (Exception e1) {
            return "";
        }


    }
}
